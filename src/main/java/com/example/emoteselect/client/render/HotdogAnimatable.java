/*
 * Provides the single animatable that GeckoLib drives for every emote draw, with one animation
 * manager per render id kept in its instance cache. A caller sets the current emote and animation,
 * triggers the render, then clears them. The one controller reads those fields while it runs, so
 * they must stay set for the whole pass. Restarts are requested from outside with resetAnimation,
 * and the controller consumes them the next time that id is drawn.
 */
package com.example.emoteselect.client.render;

import com.example.emoteselect.EmoteType;
import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.constant.DataTickets;
import com.geckolib.util.GeckoLibUtil;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Shared animation state for the emote geometry; each render id has its own animation. The layer
 * sets the current emote and animation right before a render pass and clears them after it.
 */
public final class HotdogAnimatable implements GeoAnimatable {
    public static final HotdogAnimatable INSTANCE = new HotdogAnimatable();

    /** Render ids whose animation starts again from the first frame when next drawn. */
    private final Set<Integer> pendingResets = ConcurrentHashMap.newKeySet();
    /** GeckoLib keeps one animation manager, with its own controller, per render id. */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private EmoteType currentEmote;
    private String currentAnimation;

    private HotdogAnimatable() {
    }

    /**
     * One controller plays the current animation of the pass, looped for infinite emotes. A
     * pending reset of the render id drawn restarts it from the first frame, once.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<HotdogAnimatable>("emote", 0, test -> {
            // The id is narrowed to int because the set holds Integer keys, and a value of another
            // boxed type would never equal one. remove returns true only once, so each request
            // restarts the animation one time.
            if (pendingResets.remove(test.getData(DataTickets.ANIMATABLE_INSTANCE_ID).intValue())) {
                test.controller().reset();
            }
            // currentEmote is dereferenced here, so it must not be null while a pass runs; emotes
            // that are not infinite play once instead of looping.
            return test.setAndContinue(currentEmote.infinite()
                    ? RawAnimation.begin().thenLoop(currentAnimation)
                    : RawAnimation.begin().thenPlay(currentAnimation));
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    public void resetAnimation(int renderId) {
        pendingResets.add(renderId);
    }

    public void setCurrentEmote(EmoteType emote) {
        currentEmote = emote;
    }

    public EmoteType currentEmote() {
        return currentEmote;
    }

    /**
     * Called after a pass so that a later draw cannot pick up a stale emote or animation.
     */
    public void clearCurrentEmote() {
        currentEmote = null;
        currentAnimation = null;
    }

    public void setCurrentAnimation(String animation) {
        currentAnimation = animation;
    }

    public String currentAnimation() {
        return currentAnimation;
    }
}
