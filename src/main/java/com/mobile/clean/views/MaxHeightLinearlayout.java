/*
 * A LinearLayout whose height is capped at maxHeight during measuring. The cap comes from an XML
 * pixel dimension or, if that is absent, from a ratio of the display height, 0.6 unless set.
 * clampMaxHeight fixes the cap once in the constructor, after the attributes are read.
 */
package com.mobile.clean.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.mobile.clean.R;

public class MaxHeightLinearlayout extends LinearLayout {
  private float maxHeightRatio = 0.6f;
  /**
   * Zero means no pixel limit was given; clampMaxHeight then replaces it with the ratio-based
   * value.
   */
  private float maxHeight = 0;

  public MaxHeightLinearlayout(Context context) {
    super(context);

    // No attributes here, so the cap is always 60% of the display height.
    clampMaxHeight();
  }

  public MaxHeightLinearlayout(Context context, AttributeSet attrs) {
    super(context, attrs);

    // Attributes must be read first so that clampMaxHeight sees the XML ratio and dimension.
    readAttributes(context, attrs);

    clampMaxHeight();
  }

  public MaxHeightLinearlayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    readAttributes(context, attrs);

    clampMaxHeight();
  }

  private int getScreenHeight(Context context) {
    final WindowManager windowManager =
        (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    //noinspection deprecation
    return windowManager.getDefaultDisplay().getHeight();
  }

  private void clampMaxHeight() {
    // For example, with a 2000px display and ratio 0.6, no dimension gives a cap of 1200. A 1500px
    // dimension is lowered to 1200, and an 800px dimension stays 800.
    if (maxHeight <= 0) {
      // Default to a max of 60% of the screen height
      maxHeight = maxHeightRatio * getScreenHeight(getContext());
    } else {
      // Only take 60% of the screen if the height was defined in pixels
      maxHeight = Math.min(maxHeight, maxHeightRatio * getScreenHeight(getContext()));
    }
  }

  private void readAttributes(Context context, AttributeSet attrs) {
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightView);

    final int n = typedArray.getIndexCount();
    for (int i = 0; i < n; i++) {
      int attr = typedArray.getIndex(i);

      if (attr == R.styleable.MaxHeightView_mhv_HeightRatio) {
        maxHeightRatio = typedArray.getFloat(attr, 0.6f);
      } else if (attr == R.styleable.MaxHeightView_mhv_HeightDimen) {
        maxHeight = typedArray.getDimension(attr, 0);
      }
    }

    typedArray.recycle();
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int mode = MeasureSpec.getMode(heightMeasureSpec);
    int height = MeasureSpec.getSize(heightMeasureSpec);

    // A given size is capped and its mode kept; an unspecified height may grow up to maxHeight.
    switch (mode) {
      case MeasureSpec.EXACTLY:
        if (height > maxHeight) {
          height = (int) maxHeight;
        }
        break;
      case MeasureSpec.UNSPECIFIED:
        height = (int) maxHeight;
        mode = MeasureSpec.AT_MOST;
        break;
      case MeasureSpec.AT_MOST:
        if (height > maxHeight) {
          height = (int) maxHeight;
        }
        break;
    }
    // For example, with a cap of 1200, an AT_MOST 1800 spec becomes AT_MOST 1200. An UNSPECIFIED
    // spec also becomes AT_MOST 1200. The cap is truncated to whole pixels.
    int heightSpec = MeasureSpec.makeMeasureSpec(height, mode);

    super.onMeasure(widthMeasureSpec, heightSpec);
  }
}
