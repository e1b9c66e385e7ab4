/*
 * Wraps a CircleProgress inflated from its own layout and forwards progress and caption to it.
 */
package com.mobile.clean.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.mobile.clean.R;

public class HomeUseageView extends RelativeLayout {
  private CircleProgress circleProgress;

  public HomeUseageView(Context context) {
    this(context, null);
  }

  public HomeUseageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public HomeUseageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    initView(attrs);
  }

  private void initView(AttributeSet attrs) {
    View.inflate(getContext(), R.layout.view_useage, this);
    circleProgress = (CircleProgress) findViewById(R.id.circle_progress);
  }

  public void setProgress(int progress) {
    // Each call restarts the three-second animation from 0 up to progress.
    circleProgress.setProgressWithAnimation(progress);
  }

  public void setTitle(String string) {
    // The caption appears on the gauge's next redraw.
    circleProgress.setShowText(string);
  }
}
