/*
 * Shows a static screen, inflated from fragment_clean_no_permission, for when a needed permission
 * is missing; it does nothing beyond inflating that layout.
 */
package com.mobile.clean.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mobile.clean.R;

/**
 * 没有权限时展示的页面
 */
public class NoPermissionFragment extends BaseContentFragment {


    /**
     * Attaches an empty argument Bundle, so getArguments() returns non-null for this fragment.
     */
    public static NoPermissionFragment newInstance() {

        Bundle args = new Bundle();

        NoPermissionFragment fragment = new NoPermissionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_clean_no_permission, container, false);
    }
}
