// Stand-in for Athena's AthenaQuad (Athena is not served by any registry), written from the mod's call
// sites: one whole face drawn with the model's texture of that index.
package earth.terrarium.athena.api.client.models;

public record AthenaQuad(int sprite) {
}
