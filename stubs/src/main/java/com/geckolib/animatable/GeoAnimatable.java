// Stand-in for GeckoLib's GeoAnimatable: what every animatable gives GeckoLib, its controllers and its instance
// cache, written from this mod's calls only; not GeckoLib's code.
package com.geckolib.animatable;

import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;

public interface GeoAnimatable {
	void registerControllers(AnimatableManager.ControllerRegistrar controllers);

	AnimatableInstanceCache getAnimatableInstanceCache();
}
