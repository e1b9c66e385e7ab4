/*
 * Base fragment that keeps its host activity and accepts a content view before or after it is
 * added.
 */
package com.mobile.clean.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.mobile.clean.activity.BaseAppCompatActivity;

abstract public class BaseContentFragment extends Fragment {
    protected View contentView;
    protected BaseAppCompatActivity activity;
    protected ViewGroup getContainer() {
        return null;
    }
    public void setContentView(View view) {
        if (isAdded()) {

            // getContainer returns null here, so an added fragment changes nothing unless a
            // subclass supplies a container.
            if (getContainer() != null) {
                getContainer().removeAllViews();
                getContainer().addView(view);
            }
        } else {
            contentView = view;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseAppCompatActivity or this cast throws ClassCastException.
        activity= (BaseAppCompatActivity) context;
    }
}
