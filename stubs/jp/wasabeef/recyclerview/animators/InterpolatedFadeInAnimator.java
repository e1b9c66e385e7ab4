package jp.wasabeef.recyclerview.animators;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.animation.Interpolator;

/**
 * Stand-in for one of the recyclerview-animators item animators (the served versions are AndroidX
 * or pre-2016 RecyclerView): the support library's DefaultItemAnimator with the given interpolator
 * on the fade-in of added items.
 */
public class InterpolatedFadeInAnimator extends DefaultItemAnimator {
    final Interpolator interpolator;

    public InterpolatedFadeInAnimator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        boolean result = super.animateAdd(holder);
        // The item's view animator keeps this until DefaultItemAnimator resets it for the next
        // animation, so the pending fade-in runs with it.
        holder.itemView.animate().setInterpolator(interpolator);
        return result;
    }
}
