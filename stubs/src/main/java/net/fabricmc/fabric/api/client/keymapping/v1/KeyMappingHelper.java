// Stand-in for Fabric API's KeyMappingHelper (Fabric API is not served by any registry): adds a mod's
// key mapping to the game's options and reads the key it is bound to.
package net.fabricmc.fabric.api.client.keymapping.v1;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
	private static final List<KeyMapping> MOD_KEY_MAPPINGS = new ArrayList<>();

	private KeyMappingHelper() {
	}

	public static KeyMapping registerKeyMapping(KeyMapping keyMapping) {
		for (KeyMapping existing : MOD_KEY_MAPPINGS) {
			if (existing.getName().equals(keyMapping.getName())) {
				throw new IllegalArgumentException("Key mapping " + keyMapping.getName() + " is already registered");
			}
		}
		MOD_KEY_MAPPINGS.add(keyMapping);
		return keyMapping;
	}

	public static InputConstants.Key getBoundKeyOf(KeyMapping keyMapping) {
		return keyMapping.getBoundKey();
	}
}
