/*
 * Runs a timed loop on the view's handler that takes views from an OnCreateItemViewListener,
 * places them in free grid cells and animates each one until its time runs out. start posts
 * looper, which calls step every looperDuration ms while running; onDetachedFromWindow stops it.
 * step ages the items in shownItems, removing expired ones, then calls addItem when there is room
 * under the limit and the spawn interval has passed. The grid size, counts, durations and listener
 * are read on every step, and the listener must be set before start.
 */
package com.mobile.clean.views.random_layout;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Shows item views at random cells of a rows x columns grid. At most itemShowCount items are on
 * screen; each fades in and out while drifting up over defaultDuration ms, moved on every
 * looperDuration step, and a new one comes every defaultDuration / itemShowCount ms.
 */
public class AnimatedRandomLayout extends FrameLayout {
    private int rows = 1;
    private int columns = 1;
    private int itemShowCount = 1;
    private long looperDuration = 16L;
    private long defaultDuration = 3000L;
    private OnCreateItemViewListener listener;
    private final Random random = new Random();
    private final List<ShownItem> shownItems = new ArrayList<>();
    /**
     * Counts every item ever added; taken modulo the listener's count, it cycles through the
     * listener's positions.
     */
    private int nextPos;
    /**
     * Starts at 0, so the first item normally appears on the first step that has a non-zero size.
     */
    private long lastAddTime;
    private boolean running;

    private final Runnable looper = new Runnable() {
        @Override
        public void run() {
            step();
            if (running) {
                postDelayed(this, looperDuration);
            }
        }
    };

    public AnimatedRandomLayout(Context context) {
        super(context);
    }

    public AnimatedRandomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRegularity(int rows, int columns) {
        this.rows = rows;
        this.columns = columns;
    }

    public void setItemShowCount(int itemShowCount) {
        this.itemShowCount = itemShowCount;
    }

    public void setLooperDuration(long looperDuration) {
        this.looperDuration = looperDuration;
    }

    public void setDefaultDruation(long defaultDuration) {
        this.defaultDuration = defaultDuration;
    }

    public void setOnCreateItemViewListener(OnCreateItemViewListener listener) {
        this.listener = listener;
    }

    public void start() {
        running = true;
        // Clearing a pending run first keeps repeated start calls from running two loops at once.
        removeCallbacks(looper);
        post(looper);
    }

    @Override
    protected void onDetachedFromWindow() {
        running = false;
        removeCallbacks(looper);
        super.onDetachedFromWindow();
    }

    private void step() {
        long now = SystemClock.uptimeMillis();
        // Integer cell sizes from the current view size; before layout they are 0, and the check
        // below then skips adding.
        int cellWidth = getWidth() / columns;
        int cellHeight = getHeight() / rows;
        Iterator<ShownItem> iterator = shownItems.iterator();
        while (iterator.hasNext()) {
            ShownItem item = iterator.next();
            // Fraction of defaultDuration elapsed: 750 ms into 3000 gives 0.25, so alpha is
            // sin(π·0.25), about 0.71. Alpha peaks at 0.5 and returns to 0 at 1, while the view
            // rises steadily up to half a cell height.
            float progress = (now - item.startTime) / (float) defaultDuration;
            if (progress >= 1f) {
                removeView(item.view);
                iterator.remove();
            } else {
                item.view.setAlpha((float) Math.sin(Math.PI * progress));
                item.view.setTranslationY(-progress * cellHeight / 2f);
            }
        }

        int count = listener.getItemCount();
        // The limit is the smaller of itemShowCount and the listener's count, so a count of 0
        // never reaches addItem. Spawns are spaced by integer division: 3000 ms over 3 items gives
        // one every 1000 ms.
        if (shownItems.size() < Math.min(itemShowCount, count) && cellWidth > 0 && cellHeight > 0
                && now - lastAddTime >= defaultDuration / itemShowCount) {
            addItem(now, count, cellWidth, cellHeight);
        }
    }

    private void addItem(long now, int count, int cellWidth, int cellHeight) {
        // Lists all cells and drops the occupied ones, so two items never share a cell; when
        // itemShowCount exceeds rows × columns and every cell is taken, nothing is added.
        List<Integer> freeCells = new ArrayList<>();
        for (int cell = 0; cell < rows * columns; cell++) {
            freeCells.add(cell);
        }
        for (ShownItem item : shownItems) {
            freeCells.remove(Integer.valueOf(item.cell));
        }
        if (freeCells.isEmpty()) {
            return;
        }
        int cell = freeCells.get(random.nextInt(freeCells.size()));
        // convertView is always null here, so the listener must build a fresh view each time.
        View view = listener.createItemView(nextPos % count, null);
        nextPos++;

        // A square of the cell's shorter side, centred in the cell: cells of 200×150 and cell 5
        // with 3 columns give column 2 and row 1, so left 400+25=425 and top 150.
        int size = Math.min(cellWidth, cellHeight);
        LayoutParams params = new LayoutParams(size, size);
        params.leftMargin = (cell % columns) * cellWidth + (cellWidth - size) / 2;
        params.topMargin = (cell / columns) * cellHeight + (cellHeight - size) / 2;
        // Starts invisible and unshifted, matching sin(0)=0 on its first animated step.
        view.setAlpha(0f);
        view.setTranslationY(0f);
        addView(view, params);
        shownItems.add(new ShownItem(view, cell, now));
        lastAddTime = now;
    }

    /**
     * The cell is kept to work out which cells are free, and startTime to compute progress.
     */
    private static class ShownItem {
        final View view;
        final int cell;
        final long startTime;

        ShownItem(View view, int cell, long startTime) {
            this.view = view;
            this.cell = cell;
            this.startTime = startTime;
        }
    }

    public interface OnCreateItemViewListener {
        int getItemCount();

        View createItemView(int pos, View convertView);
    }
}
