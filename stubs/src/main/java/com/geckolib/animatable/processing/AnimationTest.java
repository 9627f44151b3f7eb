// Stand-in for GeckoLib's AnimationTest: what a controller's handler is given for one render pass, written from
// this mod's calls only; not GeckoLib's code.
package com.geckolib.animatable.processing;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animation.PlayState;
import com.geckolib.animation.RawAnimation;
import com.geckolib.constant.dataticket.DataTicket;
import java.util.Map;

public class AnimationTest<T extends GeoAnimatable> {
	private final AnimationController<T> controller;
	private final Map<DataTicket<?>, Object> data;

	public AnimationTest(AnimationController<T> controller, Map<DataTicket<?>, Object> data) {
		this.controller = controller;
		this.data = data;
	}

	public AnimationController<T> controller() {
		return controller;
	}

	@SuppressWarnings("unchecked")
	public <D> D getData(DataTicket<D> ticket) {
		return (D) data.get(ticket);
	}

	public PlayState setAndContinue(RawAnimation animation) {
		controller.setAnimation(animation);
		return PlayState.CONTINUE;
	}
}
