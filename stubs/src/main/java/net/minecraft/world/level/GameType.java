// Stand-in for Minecraft's GameType: a player's game mode and the abilities it gives.
package net.minecraft.world.level;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Arrays;
import java.util.Locale;

import net.minecraft.world.entity.player.Abilities;

/**
 * The four modes, named in lower case. Setting abilities gives flight, instant building,
 * invulnerability and building rights by mode, and forces spectators to fly.
 */
public enum GameType {
	SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

	public static final Codec<GameType> CODEC = Codec.STRING.comapFlatMap(name -> Arrays.stream(values()).filter(type -> type.getName().equals(name)).findFirst()
			.map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Unknown game mode: " + name)), GameType::getName);

	public String getName() {
		return name().toLowerCase(Locale.ROOT);
	}

	public boolean isCreative() {
		return this == CREATIVE;
	}

	public void updatePlayerAbilities(Abilities abilities) {
		abilities.mayfly = this == CREATIVE || this == SPECTATOR;
		abilities.instabuild = this == CREATIVE;
		abilities.invulnerable = this == CREATIVE || this == SPECTATOR;
		abilities.mayBuild = this != ADVENTURE && this != SPECTATOR;
		if (this == SPECTATOR) {
			abilities.flying = true;
		} else if (!abilities.mayfly) {
			abilities.flying = false;
		}
	}
}
