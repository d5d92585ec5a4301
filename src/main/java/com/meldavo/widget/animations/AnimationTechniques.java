package com.meldavo.widget.animations;

import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * The view animations MegAnimator plays.
 */
public enum AnimationTechniques {

    /** The view comes down from above its place to its place, fading in. */
    SlideInDown {
        @Override
        Animator[] getAnimators(View target) {
            int distance = target.getHeight() + target.getTop();
            return new Animator[]{ObjectAnimator.ofFloat(target, "alpha", 0, 1),
                    ObjectAnimator.ofFloat(target, "translationY", -distance, 0)};
        }
    },

    /** The view goes up from its place until it is out of sight, fading out. */
    SlideOutUp {
        @Override
        Animator[] getAnimators(View target) {
            ViewGroup parent = (ViewGroup) target.getParent();
            int distance = parent == null ? target.getBottom() : target.getBottom() + parent.getPaddingTop();
            return new Animator[]{ObjectAnimator.ofFloat(target, "alpha", 1, 0),
                    ObjectAnimator.ofFloat(target, "translationY", 0, -distance)};
        }
    };

    abstract Animator[] getAnimators(View target);
}
