// Stand-in for Athena's AthenaModelAttributes (Athena is not served by any registry), written from the mod's
// call sites: how a model is drawn as a whole; the stand-in's models set no attribute.
package earth.terrarium.athena.api.client.models;

public record AthenaModelAttributes() {
}
