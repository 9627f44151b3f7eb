// Stand-in for Minecraft's LivingEntityRenderer: its model and render layers, written from this mod's calls only; not Mojang's code.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, S, M> implements RenderLayerParent<S, M> {
	protected final M model;
	protected final List<RenderLayer<S, M>> layers = new ArrayList<>();

	protected LivingEntityRenderer(M model) {
		this.model = model;
	}

	@Override
	public M getModel() {
		return model;
	}

	/** Layers registered through Fabric arrive untyped; this renderer's own types are assumed. */
	@SuppressWarnings("unchecked")
	public void addLayer(RenderLayer<?, ?> layer) {
		layers.add((RenderLayer<S, M>) layer);
	}
}
