/*
 * Draws a horizontal progress bar made of three parts: a full-width line, a gradient line over the
 * first progress percent of the width, and a bitmap marker centred on the end of that line.
 * onMeasure sizes the view from the spec and falls back to 10 px wide and the marker's height
 * tall. setProgress stores a percentage and invalidates, and onDraw converts it to pixels through
 * getProgressPx.
 */
package com.mobile.clean.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.mobile.clean.R;
import com.mobile.clean.util.ActionLogger;

public class ProgressSeek extends View {

    private Paint linePaint;
    private Paint progressPaint;
    private LinearGradient gradient;
    private static final String TAG = ProgressSeek.class.getSimpleName();
    private static final int startColor = Color.parseColor("#479CF6");
    private static final int endColor = Color.parseColor("#9BD0F6");
    private Bitmap pointBitmap;
    private int progress;
    private Paint bitmapPaint;

    public ProgressSeek(Context context) {
        super(context);
        this.init(context);
    }

    public ProgressSeek(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public ProgressSeek(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context);
    }

    private float dpToPx(float dp, Context context) {
        // Scales dp by the display density: 2 dp at density 3.0 gives 6 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    private int measureWidth(int widthMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        // Used as is for UNSPECIFIED. Under AT_MOST, as with wrap_content, the width is at most 10
        // px.
        int wMeasured = 10;
        switch (widthMode) {
            case MeasureSpec.AT_MOST:
                wMeasured = Math.min(wMeasured, widthSize);
                break;
            case MeasureSpec.EXACTLY:
                wMeasured = widthSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                break;
        }

        return wMeasured;
    }

    private void init(Context context) {

        pointBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.progress_point);

        // Fixed in canvas coordinates from x 0 to the width returned by
        // ActionLogger.getScreenWidth, so a short progress line shows only the start of the colour
        // range. CLAMP fills anything past the end with the end colour.
        gradient = new LinearGradient(0, 0, ActionLogger.getScreenWidth(context), 0, startColor, endColor, Shader.TileMode.CLAMP);

        this.linePaint = new Paint();
        this.linePaint.setStrokeWidth(this.dpToPx(2.0F, context));
        this.linePaint.setColor(Color.parseColor("#018AE9"));
        this.linePaint.setDither(true);
        this.linePaint.setAntiAlias(true);

        this.progressPaint = new Paint();
        this.progressPaint.setStrokeWidth(this.dpToPx(2.0F, context));
        this.progressPaint.setDither(true);
        this.progressPaint.setAntiAlias(true);

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    private int measureHeight(int heightMeasureSpec) {
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Starts at the marker's natural height, so the marker fits unless the parent caps or
        // fixes the height.
        int hMeasured = pointBitmap.getHeight();

        switch (heightMode) {
            case MeasureSpec.AT_MOST:
                hMeasured = Math.min(hMeasured, heightSize);
                break;
            case MeasureSpec.EXACTLY:
                hMeasured = heightSize;
                break;
            case MeasureSpec.UNSPECIFIED:

                break;
        }
        return hMeasured;
    }

    private int getProgressPx() {
        // Progress is a percentage of the current width and is not clamped: 40 at width 500 gives
        // 200 px, while 120 gives 600 px, past the right edge.
        return (int) (progress * getWidth() / 100f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Moving the origin to the vertical middle lets both lines draw at y 0 with the marker
        // centred on them.
        canvas.translate(0, getHeight() / 2);
        canvas.drawLine(0, 0, getWidth(), 0, linePaint);

        progressPaint.setShader(gradient);
        canvas.drawLine(0, 0, getProgressPx(), 0, progressPaint);

        // Shifting by half the bitmap width centres the marker on the progress end, so at 0 half
        // the marker falls left of the view.
        float pointLeft = getProgressPx() - pointBitmap.getWidth() / 2;
        float pointTop = -pointBitmap.getHeight() / 2;
        canvas.drawBitmap(pointBitmap, pointLeft, pointTop, bitmapPaint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size set by this call is overwritten by setMeasuredDimension below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int wMeasureSize = measureWidth(widthMeasureSpec);
        int hMeasureSize = measureHeight(heightMeasureSpec);
        this.setMeasuredDimension(wMeasureSize, hMeasureSize);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // Schedules a redraw, and onDraw reads the new value when it runs.
        this.invalidate();
    }
}
