// Stand-in for Blaze3D's RenderPipeline (the game is not served by any registry): the shaders, vertex
// format and fixed state one kind of draw uses. Nothing is compiled; the settings are kept.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

public final class RenderPipeline {
	private final Identifier location;
	private final String vertexShader;
	private final String fragmentShader;
	private final List<String> samplers;
	private final VertexFormat vertexFormat;
	private final VertexFormat.Mode vertexFormatMode;
	private final @Nullable ColorTargetState colorTargetState;
	private final @Nullable DepthStencilState depthStencilState;
	private final boolean cull;

	private RenderPipeline(Builder builder) {
		this.location = builder.location;
		this.vertexShader = builder.vertexShader;
		this.fragmentShader = builder.fragmentShader;
		this.samplers = List.copyOf(builder.samplers);
		this.vertexFormat = builder.vertexFormat;
		this.vertexFormatMode = builder.vertexFormatMode;
		this.colorTargetState = builder.colorTargetState;
		this.depthStencilState = builder.depthStencilState;
		this.cull = builder.cull;
	}

	public static Builder builder(Snippet... snippets) {
		Builder builder = new Builder();
		for (Snippet snippet : snippets) {
			snippet.applyTo(builder);
		}
		return builder;
	}

	public Identifier getLocation() {
		return location;
	}

	public String getVertexShader() {
		return vertexShader;
	}

	public String getFragmentShader() {
		return fragmentShader;
	}

	public List<String> getSamplers() {
		return samplers;
	}

	public VertexFormat getVertexFormat() {
		return vertexFormat;
	}

	public VertexFormat.Mode getVertexFormatMode() {
		return vertexFormatMode;
	}

	public @Nullable ColorTargetState getColorTargetState() {
		return colorTargetState;
	}

	public @Nullable DepthStencilState getDepthStencilState() {
		return depthStencilState;
	}

	public boolean isCull() {
		return cull;
	}

	@Override
	public String toString() {
		return location.toString();
	}

	/** Settings shared by several pipelines, applied first by {@link #builder}. */
	public record Snippet(@Nullable String vertexShader, @Nullable String fragmentShader, List<String> samplers) {
		void applyTo(Builder builder) {
			if (vertexShader != null) {
				builder.withVertexShader(vertexShader);
			}
			if (fragmentShader != null) {
				builder.withFragmentShader(fragmentShader);
			}
			samplers.forEach(builder::withSampler);
		}
	}

	public static final class Builder {
		private @Nullable Identifier location;
		private @Nullable String vertexShader;
		private @Nullable String fragmentShader;
		private final List<String> samplers = new ArrayList<>();
		private @Nullable VertexFormat vertexFormat;
		private VertexFormat.@Nullable Mode vertexFormatMode;
		private @Nullable ColorTargetState colorTargetState;
		private @Nullable DepthStencilState depthStencilState;
		private boolean cull = true;

		private Builder() {
		}

		public Builder withLocation(String location) {
			this.location = Identifier.withDefaultNamespace(location);
			return this;
		}

		public Builder withLocation(Identifier location) {
			this.location = location;
			return this;
		}

		public Builder withVertexShader(String shader) {
			this.vertexShader = shader;
			return this;
		}

		public Builder withFragmentShader(String shader) {
			this.fragmentShader = shader;
			return this;
		}

		public Builder withSampler(String sampler) {
			samplers.add(sampler);
			return this;
		}

		public Builder withVertexFormat(VertexFormat format, VertexFormat.Mode mode) {
			this.vertexFormat = format;
			this.vertexFormatMode = mode;
			return this;
		}

		public Builder withColorTargetState(ColorTargetState state) {
			this.colorTargetState = state;
			return this;
		}

		public Builder withDepthStencilState(DepthStencilState state) {
			this.depthStencilState = state;
			return this;
		}

		public Builder withCull(boolean cull) {
			this.cull = cull;
			return this;
		}

		/**
		 * Only shaders and samplers go into a snippet in this stub, unlike the game, whose
		 * snippets also carry settings such as the vertex format and blending.
		 */
		public Snippet buildSnippet() {
			return new Snippet(vertexShader, fragmentShader, List.copyOf(samplers));
		}

		/** Fails like the game does when a pipeline lacks its location, shaders or vertex format. */
		public RenderPipeline build() {
			if (location == null || vertexShader == null || fragmentShader == null || vertexFormat == null) {
				throw new IllegalStateException("Render pipeline " + location + " needs a location, both shaders and a vertex format");
			}
			return new RenderPipeline(this);
		}
	}
}
