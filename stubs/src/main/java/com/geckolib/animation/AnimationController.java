// Stand-in for GeckoLib's AnimationController: asks its handler each render pass which animation plays, and
// counts the starts of that animation (a new animation, or the same one after a reset), written from this
// mod's calls only; not GeckoLib's code.
package com.geckolib.animation;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animation.object.PlayState;
import com.geckolib.animation.state.AnimationTest;

public class AnimationController<T extends GeoAnimatable> {
	private final String name;
	private final AnimationStateHandler<T> handler;
	private RawAnimation animation;
	private boolean reset;
	private int starts;

	/**
	 * transitionTicks is ignored here, while GeckoLib uses it as the length of the blend into a
	 * new animation.
	 */
	public AnimationController(String name, int transitionTicks, AnimationStateHandler<T> handler) {
		this.name = name;
		this.handler = handler;
	}

	public String getName() {
		return name;
	}

	public void reset() {
		reset = true;
	}

	public void setAnimation(RawAnimation next) {
		// A null animation throws here, where GeckoLib stops the controller instead.
		if (reset || !next.equals(animation)) {
			starts++;
		}
		animation = next;
		reset = false;
	}

	/** Runs the handler for one render pass. */
	public PlayState process(AnimationTest<T> test) {
		return handler.handle(test);
	}

	/** The animation playing and how often it started, e.g. "loop hotdog, start 2". */
	@Override
	public String toString() {
		return animation + ", start " + starts;
	}

	@FunctionalInterface
	public interface AnimationStateHandler<A extends GeoAnimatable> {
		PlayState handle(AnimationTest<A> test);
	}
}
