// Stand-in for GeckoLib's PlayState, written from this mod's calls only; not GeckoLib's code.
package com.geckolib.animation.object;

public enum PlayState {
	CONTINUE,
	STOP
}
