// Stand-in for Jade's IWailaPlugin (Jade is not served by any registry), written from the mod's call sites:
// a plugin listed under the "jade" entrypoint registers its providers on the common side, then the client side.
package snownee.jade.api;

public interface IWailaPlugin {
	default void register(IWailaCommonRegistration registration) {
	}

	default void registerClient(IWailaClientRegistration registration) {
	}
}
