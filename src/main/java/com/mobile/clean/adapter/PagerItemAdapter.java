/*
 * PagerAdapter over a fixed list of prebuilt views, where each page's key object is its own View.
 */
package com.mobile.clean.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class PagerItemAdapter extends PagerAdapter {

    private List<View> views;

    public PagerItemAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the view here lets instantiateItem add it again later, because addView throws
        // IllegalStateException for a view that already has a parent.
        container.removeView(views.get(position));
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity check works because instantiateItem returns the view itself as the page key.
        return view == object;
    }

}
