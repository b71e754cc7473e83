#!/usr/bin/env bash
# Starts the example: the stand-in game with the mod, in target/run. Each line of standard input is
# the player's: "/command", a number of ticks, or chat. What reaches the player is printed.
set -euo pipefail
cd "$(dirname "$0")"
for jdk in /usr/lib/jvm/temurin-25-jdk-amd64 /usr/lib/jvm/temurin-25-jdk-arm64; do
	[ -x "$jdk/bin/java" ] && export JAVA_HOME="$jdk" && break
done
mvn -q -B process-classes dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >&2
exec "$JAVA_HOME/bin/java" -javaagent:target/spacefold-1.0.0-agent.jar -Dfabric.development=true \
	-cp "target/classes:$(cat target/classpath.txt)" net.minecraft.client.main.Main target/run
