// Stand-in for Minecraft's PermissionCheck: a test of a command source's permission level.
package net.minecraft.server.permissions;

public interface PermissionCheck {
	boolean check(int permissionLevel);

	/** Passes at the given permission or above. */
	record Require(Permission permission) implements PermissionCheck {
		@Override
		public boolean check(int permissionLevel) {
			return permissionLevel >= permission.level();
		}
	}
}
