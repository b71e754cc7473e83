// Stand-in for Fabric API's QuadTransform (Fabric API is not served by any registry): changes or drops
// each quad an emitter emits.
package net.fabricmc.fabric.api.client.renderer.v1.mesh;

@FunctionalInterface
public interface QuadTransform {
	/** False drops the quad. */
	boolean transform(MutableQuadView quad);
}
