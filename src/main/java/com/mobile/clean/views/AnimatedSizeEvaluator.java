/*
 * Interpolates long sizes for a ValueAnimator, so a byte count can tick up or down on screen.
 */
package com.mobile.clean.views;

import android.animation.TypeEvaluator;

/**
 * Counts a size from start to end by the animation's fraction.
 */
public class AnimatedSizeEvaluator implements TypeEvaluator<Long> {

    @Override
    public Long evaluate(float fraction, Long startValue, Long endValue) {
        // Example: from 0 to 1,000 at fraction 0.25 gives 250. The cast truncates any fraction of
        // a byte.
        return startValue + (long) ((endValue - startValue) * fraction);
    }
}
