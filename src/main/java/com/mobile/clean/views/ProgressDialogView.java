/*
 * Shows a title text and a spinning image for a progress dialog. initView inflates the layout and
 * prepares a rotation from R.anim.rotate360. startLoading and stopLoading start and cancel that
 * one shared Animation instance, and the setters change the image and the title.
 */
package com.mobile.clean.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.clean.R;

public class ProgressDialogView extends RelativeLayout {

    private TextView titleView;
    private ImageView loadingView;
    private Animation rotateAnimation;

    public ProgressDialogView(Context context) {
        super(context);
        initView();
    }

    public ProgressDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * The rotation is attached to the loading image here; startLoading attaches it again, since a
     * cancelled animation is detached from the image on its next draw.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.dialog_progress_view, this);
        titleView = (TextView) findViewById(R.id.tv_title);
        loadingView = (ImageView) findViewById(R.id.iv_loading);
        rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate360);
        LinearInterpolator interpolator = new LinearInterpolator();
        // Replaces any interpolator set by the animation resource, so the angle changes at a
        // constant rate.
        rotateAnimation.setInterpolator(interpolator);
        loadingView.setAnimation(rotateAnimation);
    }

    public void startLoading() {
        loadingView.startAnimation(rotateAnimation);
    }

    public void stopLoading() {
        // The same instance stays in the field, and startLoading reattaches and restarts it.
        rotateAnimation.cancel();
    }

    public void setImage(int resId) {
        loadingView.setImageResource(resId);
    }

    public void setText(String text) {
        titleView.setText(text);
    }

    public void setTextVisible(boolean visible) {
        // GONE takes the title out of the layout instead of leaving blank space.
        titleView.setVisibility(visible ? VISIBLE : GONE);
    }


}
