/*
 * Draws a memory gauge: a faint full ring, a blue arc sweeping clockwise from twelve o'clock by
 * the percent, and the percent as centred text sized from the bounds. As a Drawable it draws
 * wherever setBounds puts it, and the intrinsic size is only the default. The paints are set once
 * in the constructor, and draw recomputes the geometry from the bounds on every call.
 */
package com.mobile.clean.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A ring filled to the used-memory percent with the number in its middle, e.g. "63%". Its
 * intrinsic size is 48 dp square, so it can be drawn into a bitmap.
 */
public class BoostIconView extends Drawable {
    private final int percent;
    private final int size;
    private final float strokeWidth;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();

    public BoostIconView(Context context, int percent) {
        this.percent = percent;
        float density = context.getResources().getDisplayMetrics().density;
        // Example: at density 3, size is 144 px and the stroke is 12 px.
        size = Math.round(48 * density);
        strokeWidth = 4 * density;

        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        // Grey with low alpha, so the coloured arc stands out against the full ring.
        trackPaint.setColor(Color.parseColor("#33888888"));

        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.parseColor("#1E88E5"));

        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        // The text takes the arc's colour, so any change to the arc colour must be made before
        // this line to carry over.
        textPaint.setColor(arcPaint.getColor());
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float half = strokeWidth / 2;
        // Inset by half the stroke, because a stroke is centred on the oval's edge and would
        // otherwise be clipped at the bounds.
        arcRect.set(bounds.left + half, bounds.top + half, bounds.right - half, bounds.bottom - half);
        canvas.drawOval(arcRect, trackPaint);
        // -90 degrees is twelve o'clock, and a positive sweep runs clockwise. Example: 63 percent
        // sweeps 63 × 360 / 100 = 226.8 degrees.
        canvas.drawArc(arcRect, -90, percent * 360f / 100, false, arcPaint);

        // 27 percent of the shorter side, so 144 px bounds give about 38.9 px text.
        float textSize = Math.min(bounds.width(), bounds.height()) * 0.27f;
        textPaint.setTextSize(textSize);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // ascent is negative and descent positive, so subtracting their mean puts the middle of
        // the glyphs on the vertical centre.
        float baseline = bounds.exactCenterY() - (metrics.ascent + metrics.descent) / 2;
        canvas.drawText(percent + "%", bounds.exactCenterX(), baseline, textPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        // Replaces each paint's alpha, including the track's own low alpha.
        trackPaint.setAlpha(alpha);
        arcPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        trackPaint.setColorFilter(colorFilter);
        arcPaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT because the ring leaves the corners and the middle transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
