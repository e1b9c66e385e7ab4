/*
 * Base pager adapter that records the fragments a subclass registers through weak references, so
 * the list alone does not keep a fragment alive.
 */
package com.mobile.clean.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A {@link FragmentPagerAdapter} that keeps weak references to registered Fragment instances
 */
public abstract class CachedFragmentPagerAdapter extends FragmentPagerAdapter {
    /**
     * Entries whose fragment was collected stay in the list with get() returning null.
     */
    private List<WeakReference<Fragment>> fragmentRefs = new ArrayList<>();

    protected CachedFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Ignores null and any fragment already registered (compared by identity), so repeated calls
     * for the same instance keep one entry.
     */
    protected void registerFragment(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        for (WeakReference<Fragment> ref : fragmentRefs) {
            if (ref.get() == fragment) {
                return;
            }
        }
        fragmentRefs.add(new WeakReference<>(fragment));
    }
}
