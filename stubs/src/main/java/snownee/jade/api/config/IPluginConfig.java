// Stand-in for Jade's IPluginConfig (Jade is not served by any registry), written from the mod's call sites:
// the settings handed to tooltip providers; the mod reads none.
package snownee.jade.api.config;

public interface IPluginConfig {
}
