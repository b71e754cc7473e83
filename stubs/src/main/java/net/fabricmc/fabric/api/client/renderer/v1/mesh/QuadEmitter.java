// Stand-in for Fabric API's QuadEmitter (Fabric API is not served by any registry): builds quads one at
// a time and emits them through the pushed transforms.
package net.fabricmc.fabric.api.client.renderer.v1.mesh;

public interface QuadEmitter extends MutableQuadView {
	/** Sends the quad through the transforms, then on, and starts a fresh quad. */
	QuadEmitter emit();

	void pushTransform(QuadTransform transform);

	void popTransform();
}
