/*
 * A square close button that draws a close icon in its centre. Around the icon it draws a ring
 * that fills clockwise from the top as a countdown runs. startCountdown runs a CountDownTimer
 * whose ticks turn elapsed time into sweepAngle and redraw the view. When the timer finishes, the
 * view clicks itself, so the host's click listener runs as if tapped. A zero duration hides the
 * ring instead, and cancelTimer stops a running countdown.
 */
package com.mobile.clean.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.mobile.clean.R;

public class CountDownView extends View {
  private CountDownTimer timer;
  /**
   * One paint is reused for the icon, the background ring and the arc; each draw sets its colour
   * before use.
   */
  private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
  private float strokeWidth;
  private RectF arcBounds = new RectF();
  /**
   * Field initializers run after the View constructor, so getResources is already usable here.
   */
  private Bitmap closeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_close);
  private boolean showProgress = true;
  /**
   * The ring's fill in degrees from 0 to 360, written only by onTick.
   */
  private float sweepAngle;

  public CountDownView(Context context) {
    this(context, null);
  }

  public CountDownView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initPaint(context);
  }

  private float dpToPx(float dp, Context context) {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
        context.getResources().getDisplayMetrics());
  }

  /**
   * Only an EXACTLY spec passes its size through.
   */
  private int measureSize(int measureSpec) {
    int result = 0;

    int specMode = View.MeasureSpec.getMode(measureSpec);
    int specSize = View.MeasureSpec.getSize(measureSpec);
    if (specMode == View.MeasureSpec.EXACTLY) {
      result = specSize;
    } else if (specMode == View.MeasureSpec.AT_MOST) {
      // wrap_content,AT_MOST
      result = Math.min(result, specSize);
    }
    return result;
  }

  /**
   * 初始化进度画笔
   */
  private void initPaint(Context context) {
    // For example, 2.5dp becomes 5px on a density-2 screen. The same width is used for the stroke
    // and for insetting the ring.
    strokeWidth = dpToPx(2.5f, context);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(strokeWidth);
  }

  public void cancelTimer() {
    if (timer != null) {
      timer.cancel();
    }
  }

  public void startCountdown(final long countdownTimeMillis) {
    // A zero duration skips the timer and hides the ring.
    if (countdownTimeMillis < 0L) {
      throw new IllegalArgumentException("countdownTimeMillis < 0L");
    } else if (countdownTimeMillis == 0L) {
      showProgress = false;
      invalidate();
      return;
    }

    // A new countdown replaces a running one and shows the ring again.
    cancelTimer();
    showProgress = true;
    // The timer ticks every 500 ms.
    timer = new CountDownTimer(countdownTimeMillis, 500L) {
      @Override public void onFinish() {
        // Triggers the view's click handling as if it were tapped, so the host's close action runs
        // when time is up.
        performClick();
      }

      @Override public void onTick(long millisUntilFinished) {
        long elapsedTime = countdownTimeMillis - millisUntilFinished;
        // For example, a 5000 ms countdown with 3000 ms left has 2000 ms elapsed, which gives 144
        // degrees.
        sweepAngle = (float) elapsedTime * 360.0f / (float) countdownTimeMillis;
        invalidate();
      }
    };
    timer.start();
  }

  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    //绘制关闭图标
    float iconX = (getWidth() / 2f) - (closeIcon.getWidth() / 2f);
    float iconY = getHeight() / 2f - (closeIcon.getHeight() / 2f);
    paint.setColor(Color.WHITE);
    canvas.drawBitmap(closeIcon, iconX, iconY, paint);
    if (!showProgress) {
      return;
    }
    // The ring fits inside the horizontal padding; for example, a 100px view with no padding gives
    // radius 50.
    int radius = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
    int centerX = getPaddingLeft() + radius;
    // Using centerX for the vertical centre relies on onMeasure making the view square.
    int centerY = centerX;
    canvas.translate(centerX, centerY);
    //初始化圆的外接矩形
    float arcRadius = radius - strokeWidth;
    arcBounds.set(-arcRadius, -arcRadius, arcRadius, arcRadius);
    //画背景圆环
    paint.setColor(
        ContextCompat.getColor(getContext(), R.color.count_down_view_bg_color));
    canvas.drawCircle(0.0f, 0.0f, arcRadius, paint);
    //绘制圆形进度条
    paint.setColor(
        ContextCompat.getColor(getContext(), R.color.count_down_view_progress_color));
    paint.setStrokeCap(Paint.Cap.ROUND);//圆角样式
    // -90 degrees is 12 o'clock, so the progress arc grows clockwise from the top.
    canvas.drawArc(arcBounds, -90.0f, sweepAngle, false, paint);
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int sizeWidth = measureSize(widthMeasureSpec);
    // Height is forced to equal the measured width, which keeps the ring circular.
    int sizeHeight = sizeWidth;
    setMeasuredDimension(sizeWidth, sizeHeight);
  }
}
