package jp.wasabeef.recyclerview.animators;

import android.support.v7.widget.RecyclerView;
import android.view.animation.Interpolator;

/**
 * Stand-in for one of the recyclerview-animators item animators (the served versions are AndroidX
 * or pre-2016 RecyclerView): the support library's DefaultItemAnimator with the given interpolator
 * on the fade-in of added items and the fade-out of removed ones.
 */
public class InterpolatedFadeInOutAnimator extends InterpolatedFadeInAnimator {
    public InterpolatedFadeInOutAnimator(Interpolator interpolator) {
        super(interpolator);
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        boolean result = super.animateRemove(holder);
        holder.itemView.animate().setInterpolator(interpolator);
        return result;
    }
}
