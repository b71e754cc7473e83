// Stand-in for the Fabric loader's EnvType (Fabric is not served by any registry): which side runs.
package net.fabricmc.api;

public enum EnvType {
	CLIENT, SERVER
}
