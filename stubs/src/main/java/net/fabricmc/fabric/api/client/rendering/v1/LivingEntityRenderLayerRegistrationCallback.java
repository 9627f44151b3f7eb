// Stand-in for Fabric API's LivingEntityRenderLayerRegistrationCallback: the stand-in client fires it once for
// its player renderer, written from this mod's calls only; not Fabric's code.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

@FunctionalInterface
public interface LivingEntityRenderLayerRegistrationCallback {
	Event<LivingEntityRenderLayerRegistrationCallback> EVENT = new Event<>(listeners -> (entityType, entityRenderer, helper, context) ->
		listeners.forEach(listener -> listener.registerRenderLayers(entityType, entityRenderer, helper, context)));

	void registerRenderLayers(EntityType<? extends LivingEntity> entityType, LivingEntityRenderer<?, ?, ?> entityRenderer, RegistrationHelper registrationHelper, EntityRendererProvider.Context context);

	@FunctionalInterface
	interface RegistrationHelper {
		void register(RenderLayer<?, ?> layer);
	}
}
