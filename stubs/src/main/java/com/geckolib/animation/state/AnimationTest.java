// Stand-in for GeckoLib's AnimationTest: what a controller's handler is given for one render pass, written from
// this mod's calls only; not GeckoLib's code.
package com.geckolib.animation.state;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.animation.object.PlayState;
import com.geckolib.constant.dataticket.DataTicket;
import java.util.Map;

public record AnimationTest<T extends GeoAnimatable>(AnimationController<T> controller, Map<DataTicket<?>, Object> data) {
	@SuppressWarnings("unchecked")
	public <D> D getData(DataTicket<D> ticket) {
		return (D) data.get(ticket);
	}

	public PlayState setAndContinue(RawAnimation animation) {
		controller.setAnimation(animation);
		return PlayState.CONTINUE;
	}
}
