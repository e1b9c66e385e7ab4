/*
 * Animates 24 white dots that fall to the bottom of the view and respawn just above the top. An
 * endless ValueAnimator serves only as a frame clock: each update moves every dot by its speed
 * times the milliseconds since the last update, then invalidates. Dots are placed in onSizeChanged
 * and start moving in onAttachedToWindow. stopMoving ends the animation for good because nothing
 * clears stopped.
 */
package com.mobile.clean.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.Random;

/**
 * Dots falling down the view, so the rocket above them seems to climb. They move from when the
 * view is attached until stopMoving.
 */
public class MovingDotView extends View {
    private static final int DOT_COUNT = 24;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private final float[] dotX = new float[DOT_COUNT];
    private final float[] dotY = new float[DOT_COUNT];
    private final float[] dotRadius = new float[DOT_COUNT];
    // pixels per millisecond
    private final float[] dotSpeed = new float[DOT_COUNT];
    private ValueAnimator animator;
    /**
     * Reset when the animator starts, so the first step does not include time from before the
     * start.
     */
    private long lastFrameTime;
    private boolean stopped;
    /**
     * Both stay 0 until setRange, so until then every dot is placed at x 0.
     */
    private int rangeFrom;
    private int rangeTo;

    public MovingDotView(Context context) {
        this(context, null);
    }

    public MovingDotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setAlpha(200);
        // The animated value is never read. The one-second cycle, repeated forever, just keeps
        // updates arriving every frame.
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                long now = SystemClock.uptimeMillis();
                // Moving by elapsed time rather than a fixed step keeps the fall speed steady when
                // frames are dropped.
                moveDots(now - lastFrameTime);
                lastFrameTime = now;
                invalidate();
            }
        });
    }

    /**
     * The horizontal band the dots fall in, in view widths: 0 is the left edge, 1 the right edge.
     */
    public void setRange(int from, int to) {
        // Takes effect only as dots are reset. Existing dots keep their x until they fall out of
        // view, unless setRange is called before the first layout.
        rangeFrom = from;
        rangeTo = to;
    }

    public void stopMoving() {
        stopped = true;
        // Cancelling stops the updates, and onDraw then draws nothing because stopped is set.
        animator.cancel();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        for (int i = 0; i < DOT_COUNT; i++) {
            // anywhere=true scatters the dots over the full height, so the view does not start
            // empty.
            resetDot(i, true);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarting after a reattach resets lastFrameTime, so time spent detached is not turned
        // into fall distance.
        if (!stopped && !animator.isStarted()) {
            lastFrameTime = SystemClock.uptimeMillis();
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelled on detach so that updates stop invalidating a view that is no longer shown.
        animator.cancel();
        super.onDetachedFromWindow();
    }

    private void resetDot(int i, boolean anywhere) {
        float density = getResources().getDisplayMetrics().density;
        int width = getWidth();
        int height = getHeight();
        // Example: range 0 to 1 on a 1080 px view gives left 0 and span 1080.
        float left = rangeFrom * width;
        float span = (rangeTo - rangeFrom) * width;
        // Radius is 1 to 3 dp. Speed below works out to 0.4 to 1.2 px per ms on an 800 px tall
        // view.
        dotRadius[i] = density * (1 + random.nextFloat() * 2);
        dotX[i] = left + random.nextFloat() * span;
        // Respawned dots start one radius above the top edge, so they slide in rather than appear
        // suddenly.
        dotY[i] = anywhere ? random.nextFloat() * height : -dotRadius[i];
        // Half to one and a half view heights per second.
        dotSpeed[i] = height * (0.5f + random.nextFloat()) / 1000f;
    }

    private void moveDots(long deltaTime) {
        int height = getHeight();
        for (int i = 0; i < DOT_COUNT; i++) {
            dotY[i] += dotSpeed[i] * deltaTime;
            // A dot resets once its top edge passes the bottom. Example: at 0.4 px per ms, a 16 ms
            // frame moves it 6.4 px.
            if (dotY[i] - dotRadius[i] > height) {
                resetDot(i, false);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (stopped) {
            return;
        }
        for (int i = 0; i < DOT_COUNT; i++) {
            canvas.drawCircle(dotX[i], dotY[i], dotRadius[i], paint);
        }
    }
}
