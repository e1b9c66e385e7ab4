/*
 * Draws a circular progress gauge with a full track ring, a percentage number with a smaller
 * percent sign, and a caption line below it. It also draws an arc for the progress so far and a
 * dot at the arc's end. Colours, sizes and the caption come from XML attributes, read once in the
 * constructor into fields that onDraw reads on every pass. setProgressWithAnimation drives
 * progress from 0 up to the given value over three seconds and redraws on each animator frame.
 * setMax and setShowText only change fields, which the next draw picks up.
 */
package com.mobile.clean.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.mobile.clean.R;
import com.mobile.clean.util.ActionLogger;

public class CircleProgress extends View {
  private int dotColor;
  private float dotRadius;
  private int trackColor;
  private float strokeWidth;
  private int targetProgress;
  /**
   * Divisor for the percentage text and for the arc and dot angles; it stays 100 unless setMax
   * changes it.
   */
  private int maxProgress;
  /**
   * Current value in the same units as maxProgress; it is a float, but the animator only ever
   * writes whole numbers into it.
   */
  private float progress;
  private float textSize;
  private int textColor;
  private String showText;
  private int showTextColor;
  private float showTextSize;
  private int hintColor;
  private float showTextOffset;
  private Paint textPaint;
  private Paint ringPaint;
  private Paint arcPaint;
  private Paint trackPaint;
  private Paint dotPaint;
  private int arcColor;
  ValueAnimator animator;

  public CircleProgress(Context context) {
    this(context, null);
  }

  public CircleProgress(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    maxProgress = 100;
    progress = 0;
    TypedArray typedArray = context.getTheme()
        .obtainStyledAttributes(attrs, R.styleable.CircleProgress, defStyleAttr, 0);
    // Only attributes actually present in the XML are visited, so any field with no matching
    // attribute keeps its Java default of 0, or null for showText.
    final int n = typedArray.getIndexCount();
    for (int i = 0; i < n; i++) {
      int attr = typedArray.getIndex(i);
      // cp_ringUnused has no case and is ignored.
      switch (attr) {
        case R.styleable.CircleProgress_cp_dotColor:
          dotColor = typedArray.getColor(attr, Color.WHITE);
          break;
        case R.styleable.CircleProgress_cp_dotRadius:
          dotRadius = typedArray.getDimension(attr, 32);
          break;
        case R.styleable.CircleProgress_cp_ringShadowColor:
          trackColor = typedArray.getColor(attr, Color.BLACK);
          break;
        case R.styleable.CircleProgress_cp_ringStrokeWidth:
          strokeWidth = typedArray.getDimension(attr, 13);
          break;
        case R.styleable.CircleProgress_cp_ringTopColor:
          arcColor = typedArray.getColor(attr, Color.WHITE);
          break;
        case R.styleable.CircleProgress_cp_showText:
          showText = typedArray.getString(attr);
          break;
        case R.styleable.CircleProgress_cp_showTextColor:
          showTextColor = typedArray.getColor(attr, Color.BLACK);
          break;
        case R.styleable.CircleProgress_cp_showTextOffset:
          showTextOffset = typedArray.getDimension(attr, 9);
          break;
        case R.styleable.CircleProgress_cp_showTextSize:
          showTextSize = typedArray.getDimension(attr, 17);
          break;
        case R.styleable.CircleProgress_cp_textHintColor:
          hintColor = typedArray.getColor(attr, Color.BLACK);
          break;
        case R.styleable.CircleProgress_cp_textNumColor:
          textColor = typedArray.getColor(attr, Color.BLACK);
          break;
        case R.styleable.CircleProgress_cp_textNumSize:
          textSize = typedArray.getDimension(attr, 32);
          break;
        default:
          break;
      }
    }
    // All values have been copied into fields by this point, so the shared TypedArray can go back
    // to the pool.
    typedArray.recycle();
    initPaints();
  }

  /**
   * 初始化画笔 *
   */
  private void initPaints() {
    trackPaint = new Paint();
    trackPaint.setAntiAlias(true);
    ringPaint = new Paint();
    ringPaint.setAntiAlias(true);
    arcPaint = new Paint();
    arcPaint.setAntiAlias(true);
    textPaint = new Paint();
    textPaint.setAntiAlias(true);
    dotPaint = new Paint();
    dotPaint.setAntiAlias(true);
  }

  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    int centreX = getWidth() / 2;
    int centreY = getHeight() / 2;
    // Worked radius example with strokeWidth 10: a 600x400 view gives 270 first, then
    // centreY-based 180, and the cap 600/3-20 is also 180. A 900x800 view gives 380 first, then
    // centreY-based 380, and the cap 900/3-20 lowers it to 280.
    int r = (int) (centreX - strokeWidth * 3);
    if (centreX > centreY) {
      r = (int) (centreY - strokeWidth * 2);
      if (r > (int) (getWidth() / 3 - strokeWidth * 2)) {
        r = (int) (getWidth() / 3 - strokeWidth * 2);
      }
    }
    // 画进度外层的阴影圆环
    trackPaint.setColor(trackColor);
    trackPaint.setStyle(Paint.Style.STROKE); //空心
    trackPaint.setStrokeWidth(strokeWidth);
    trackPaint.setAntiAlias(true);
    canvas.drawCircle(centreX, centreY, r, trackPaint);

    // 内部文字
    textPaint.setStrokeWidth(0);
    textPaint.setColor(textColor);
    textPaint.setTextSize(textSize);
    textPaint.setTypeface(Typeface.MONOSPACE);//设置字体

    // Truncates toward zero, so progress 37 of max 200 shows 18.
    int percent = (int) ((progress / (float) maxProgress) * 100);

    String text = percent == 0 ? "0" : (percent + "");//数字

    float textWidth = textPaint.measureText(text);   //文本宽度

    textPaint.setTextAlign(Paint.Align.LEFT);
    textPaint.setTextSize(textSize);

    // The number is left-aligned from half its measured width left of centre, which centres it
    // horizontally; its baseline sits textSize/6 below the centre.
    canvas.drawText(text, centreX - textWidth / 2, centreY + textSize / 6, textPaint);
    textPaint.setStrokeWidth(3);
    textPaint.setTextSize(textSize / 3);
    // The percent sign is drawn at a third of the number's size, starting exactly at the number's
    // right edge, with a slightly higher baseline.
    canvas.drawText("%", centreX + textWidth / 2, centreY + textSize / 8, textPaint);
    textPaint.setColor(showTextColor);
    textPaint.setTextSize(showTextSize);
    // This runs on every draw pass, so it fires once per frame while the animation is running.
    ActionLogger.log(26, getContext());
    textPaint.setTextAlign(Paint.Align.CENTER);
    // The caption is centred and placed below the number by a third of the number's size plus the
    // configured offset.
    canvas.drawText(showText, centreX, centreY + textSize / 3 + showTextOffset, textPaint);

    // 画圆弧 ，画圆环的进度
    arcPaint.setStyle(Paint.Style.STROKE);
    arcPaint.setStrokeWidth(strokeWidth);
    arcPaint.setColor(arcColor);
    RectF oval =
        new RectF(centreX - r, centreY - r, centreX + r, centreY + r); // 用于定义的圆弧的形状和大小的界限

    SweepGradient sweepGradient = new SweepGradient(canvas.getWidth() / 2, canvas.getHeight() / 2,
        new int[] { Color.rgb(0x82, 0xd5, 0x83), Color.rgb(0x96, 0xfb, 0xc4), Color.rgb(0x82, 0xd5, 0x83) },
        null);
    Matrix matrix = new Matrix();
    matrix.setRotate(-90,canvas.getWidth() / 2,canvas.getHeight() / 2);
    sweepGradient.setLocalMatrix(matrix);
    // Android measures angles clockwise from 3 o'clock, so the arc starts at the bottom of the
    // ring. For example, progress 25 of 100 sweeps 90 degrees and ends at 9 o'clock.
    canvas.drawArc(oval, 90, 360 * progress / maxProgress, false, arcPaint);

    int xDotPosition = 0;
    int yDotPosition = 0;

    // 0.017453292519943295 为角度转弧度的系数（Math.PI/180）
    int offestProgress = progress == 0 ? 360 / maxProgress : (int) progress * 360 / maxProgress;
    // Each branch places the dot at the screen angle 90 plus offestProgress, which is the arc's
    // end. Offset 90 lands at 9 o'clock, 180 at the top, 270 at 3 o'clock and 360 back at the
    // bottom. An offset outside 1 to 360, such as progress above max, matches no branch, and the
    // dot stays at 0,0.
    if (offestProgress > 0 && offestProgress <= 90) {
      double angle = (270 - offestProgress) * 0.017453292519943295;
      xDotPosition = centreX + (int) (r * Math.cos(angle));
      yDotPosition = centreY - (int) (Math.sin(angle) * r);
    } else if (offestProgress > 90 && offestProgress <= 180) {
      offestProgress += 90;
      double angle = offestProgress * 0.017453292519943295;
      xDotPosition = centreX + (int) (r * Math.cos(angle));
      yDotPosition = (int) (Math.sin(angle) * r) + centreY;
    } else if (offestProgress > 180 && offestProgress <= 270) {
      double angle = offestProgress * 0.017453292519943295;
      xDotPosition = centreX - (int) (r * Math.sin(angle));
      yDotPosition = (int) (Math.cos(angle) * r) + centreY;
    } else if (offestProgress > 270 && offestProgress <= 360) {
      offestProgress -= 90;
      double angle = offestProgress * 0.017453292519943295;
      xDotPosition = centreX - (int) (r * Math.cos(angle));
      yDotPosition = centreY - (int) (Math.sin(angle) * r);
    }
    dotPaint.setColor(dotColor);
    dotPaint.setStyle(Paint.Style.FILL);
    dotPaint.setAntiAlias(true);
    dotPaint.setShadowLayer(10, 0, 0, Color.GRAY);
    // The dot is drawn last, so it sits on top of the arc; its grey shadow layer blurs 10 pixels
    // all around it.
    canvas.drawCircle(xDotPosition, yDotPosition, dotRadius, dotPaint);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
    int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
    int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
    int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
    int resWidth;
    int resHeight;
    // With an EXACTLY spec the given size is used. Any other mode takes half the width and three
    // quarters of the height offered, so an AT_MOST width of 1080 measures 540.
    if (widthSpecMode == MeasureSpec.EXACTLY) {
      resWidth = widthSpecSize;
    } else {
      resWidth = widthSpecSize / 2;
    }
    if (heightSpecMode == MeasureSpec.EXACTLY) {
      resHeight = heightSpecSize;
    } else {
      resHeight = heightSpecSize * 3 / 4;
    }
    setMeasuredDimension(resWidth, resHeight);
  }

  /**
   * 设置最大值
   */
  public synchronized void setMax(int maxProgress) {
    // Zero passes this check; the new max only shows on the next redraw.
    if (maxProgress < 0) {
      throw new IllegalArgumentException("maxProgress not less than 0");
    }
    this.maxProgress = maxProgress;
  }

  /** 缓慢增加到指定的progress */
  public void setProgressWithAnimation(int progress) {
    this.targetProgress = progress;
    // Each call starts a fresh animation from 0, so a second call restarts the sweep from empty
    // rather than continuing from the current value.
    animator = ValueAnimator.ofInt(0, progress);
    animator.setDuration(3000);
    animator.setInterpolator(new LinearInterpolator());
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override public void onAnimationUpdate(ValueAnimator animation) {
        // The animator was built with ofInt, so its value is an Integer, and each frame asks for a
        // redraw with it.
        CircleProgress.this.progress = (int) animation.getAnimatedValue();
        invalidate();
      }
    });
    animator.start();
  }

  public void setShowText(String showText) {
    // No redraw is requested here; the caption shows on the next draw pass.
    this.showText = showText;
  }

}
