// Stand-in for Athena's AppearanceAndTintGetter (Athena is not served by any registry), written from the
// mod's call sites: the level around a block as a model sees it; the stand-in's models read nothing from it.
package earth.terrarium.athena.api.client.utils;

public interface AppearanceAndTintGetter {
}
