// Stand-in for the Fabric loader's Mixin service bootstrap: names the service class; nothing else to prepare.
package net.fabricmc.loader.impl.launch;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

public class AgentMixinServiceBootstrap implements IMixinServiceBootstrap {
	@Override
	public String getName() {
		return AgentMixinService.NAME;
	}

	@Override
	public String getServiceClassName() {
		return AgentMixinService.class.getName();
	}

	@Override
	public void bootstrap() {
	}
}
