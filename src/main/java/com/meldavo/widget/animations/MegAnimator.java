/*
 * Plays an AnimationTechniques constant on a view through a builder chain: duration() and
 * withListener() set fields and return the same instance, and playOn() runs all of the technique's
 * animators together in one AnimatorSet.
 */
package com.meldavo.widget.animations;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;

/**
 * Plays an AnimationTechniques animation on a view:
 * MegAnimator.with(technique).duration(ms).withListener(listener).playOn(view).
 */
public class MegAnimator {

    private AnimationTechniques technique;
    /**
     * The duration in milliseconds if duration() is never called.
     */
    private long duration = 1000;
    private Animator.AnimatorListener listener;

    private MegAnimator(AnimationTechniques technique) {
        this.technique = technique;
    }

    public static MegAnimator with(AnimationTechniques technique) {
        return new MegAnimator(technique);
    }

    public MegAnimator duration(long duration) {
        this.duration = duration;
        return this;
    }

    public MegAnimator withListener(Animator.AnimatorListener listener) {
        this.listener = listener;
        return this;
    }

    public void playOn(View target) {
        AnimatorSet animatorSet = new AnimatorSet();
        // The distances come from the view's layout at this moment, so call this after layout. For
        // example, SlideInDown on a view with top 0 and height 100 starts at translationY -100.
        animatorSet.playTogether(technique.getAnimators(target));
        animatorSet.setDuration(duration);
        if (listener != null) {
            animatorSet.addListener(listener);
        }
        animatorSet.start();
    }
}
