// Stand-in for Minecraft's MultiBufferSource (the game is not served by any registry): hands out one
// vertex buffer per render type; drawing a batch keeps what was drawn for a reader.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.rendertype.RenderType;

public interface MultiBufferSource {
	static BufferSource immediate(ByteBufferBuilder memory) {
		return new BufferSource(memory);
	}

	VertexConsumer getBuffer(RenderType renderType);

	class BufferSource implements MultiBufferSource {
		private final ByteBufferBuilder memory;
		private final Map<RenderType, BufferBuilder> building = new LinkedHashMap<>();
		private final List<Draw> draws = new ArrayList<>();

		protected BufferSource(ByteBufferBuilder memory) {
			this.memory = memory;
		}

		@Override
		public VertexConsumer getBuffer(RenderType renderType) {
			return building.computeIfAbsent(renderType, type -> new BufferBuilder(memory, type.mode(), type.format()));
		}

		/** Draws every buffer started since the last batch. */
		public void endBatch() {
			for (var entry : building.entrySet()) {
				MeshData mesh = entry.getValue().build();
				if (mesh != null) {
					draws.add(new Draw(entry.getKey(), List.copyOf(entry.getValue().vertices())));
					mesh.close();
				}
			}
			building.clear();
		}

		/** What was drawn, in order, since the draws were last cleared. */
		public List<Draw> draws() {
			return draws;
		}

		public void clearDraws() {
			draws.clear();
		}
	}

	record Draw(RenderType renderType, List<BufferBuilder.Vertex> vertices) {
	}
}
