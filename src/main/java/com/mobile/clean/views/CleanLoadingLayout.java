/*
 * Compound view for a scanning screen. It inflates its own layout and shows a five-row list of
 * scan categories, a progress bar, the path being scanned, and a size split into number and unit.
 * Worker code flips rows to scanned through markScanned or markAllScanned. These change the shared
 * item list directly and then post the adapter refresh to the UI thread through the given
 * Activity. The other setters touch child views directly, so they belong on the UI thread.
 */
package com.mobile.clean.views;

import android.app.Activity;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.clean.R;
import com.mobile.clean.adapter.LoadingAdapter;
import com.mobile.clean.bean.ScanItem;
import com.mobile.clean.util.ResourceStringProvider;
import com.mobile.clean.util.SizeFormatter;

import java.util.ArrayList;
import java.util.List;

public class CleanLoadingLayout extends ConstraintLayout {

    private static final String TAG = CleanLoadingLayout.class.getSimpleName();

    private TextView sizeText;
    private TextView unitText;
    private RecyclerView recyclerView;
    private ProgressSeek progressSeek;
    private TextView scanningText;
    private ImageView outerCircleIcon;//外层第一个圈
    private ImageView innerCircleIcon;//外层第二个圈
    private ImageView semiCircleIcon;//一圈有空缺的圆

    public CleanLoadingLayout(Context context) {
        this(context, null);
    }

    public CleanLoadingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CleanLoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this view as root attaches the layout's children, so bindViews must come
        // after it. setupList must follow bindViews because it uses recyclerView.
        inflate(context, R.layout.view_clean_loading, this);
        bindViews();
        setupList();
    }

    private LoadingAdapter adapter;
    /**
     * The row position in this list equals the item's type, from 0 to 4; the mark methods index
     * into it by position.
     */
    private List<ScanItem> items;

    /**
     * Only type and title are set here; the scanned flag keeps its default until a mark method
     * sets it.
     */
    private ScanItem createItem(int type, String title) {
        ScanItem scanItem = new ScanItem();
        scanItem.type = type;
        scanItem.title = title ;
        return scanItem;
    }

    private void setupList() {
        items = new ArrayList<>();
        items.add(createItem(0, ResourceStringProvider.getInstance(getContext()).getString(R.string.text_stor_upt_at_rubb)));
        items.add(createItem(1, ResourceStringProvider.getInstance(getContext()).getString(R.string.text_cac_rubb)));
        items.add(createItem(2, ResourceStringProvider.getInstance(getContext()).getString(R.string.text_invalid_ap)));
        items.add(createItem(3, ResourceStringProvider.getInstance(getContext()).getString(R.string.text_stor_upt_app_rubb)));
        items.add(createItem(4, ResourceStringProvider.getInstance(getContext()).getString(R.string.en_th_big_tips_title)));

        // The mark methods change items in this list and then notify this adapter to redraw the
        // rows.
        adapter = new LoadingAdapter(getContext(), items);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        final DividerItemDecoration dividerItem = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        // The vertical divider between rows uses the cleaning-screen divider drawable instead of
        // the theme default.
        dividerItem.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.shap_divider_cleaning));
        recyclerView.addItemDecoration(dividerItem);
        recyclerView.setAdapter(adapter);
    }

    private void bindViews() {
        sizeText = (TextView) findViewById(R.id.tv_clean_loading_layout_size);
        unitText = (TextView) findViewById(R.id.tv_clean_loading_layout_unit);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_clean_loading_layout);
        progressSeek = (ProgressSeek) findViewById(R.id.circleprogressbar_clean_loading);
        scanningText = (TextView) findViewById(R.id.tv_clean_loading_layout_scanning);
        outerCircleIcon = (ImageView) findViewById(R.id.f_circle);
        // Each ring loads its own Animation instance, even though the outer and inner rings use
        // the same resource.
        Animation outerRotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_point_circle);
        outerCircleIcon.setAnimation(outerRotate);
        Animation innerRotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_point_circle);
        innerCircleIcon = (ImageView) findViewById(R.id.i_circle);
        innerCircleIcon.setAnimation(innerRotate);
        semiCircleIcon = (ImageView) findViewById(R.id.c_circle);
        Animation semiRotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_semi_circle);
        semiCircleIcon.setAnimation(semiRotate);


    }


    /**
     * The flags are written on the calling thread. Only the adapter notification is moved to the
     * UI thread.
     */
    public void markAllScanned(Activity activity) {
        int size = items.size();
        for (int i = 0; i < size; i++) {
            ScanItem scanItem = items.get(i);
            scanItem.scanned = true;
        }

        // notifyDataSetChanged touches the RecyclerView, so it is posted to the Activity's UI
        // thread; this lets the method be called from a background scan.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void markScanned(Activity activity, int position) {
        // position must be 0 to 4; any other value throws IndexOutOfBoundsException before
        // anything is posted.
        ScanItem scanItem = items.get(position);
        scanItem.scanned = true;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void setProgress(float progress) {
        // The cast truncates, so 57.9 becomes 57.
        progressSeek.setProgress((int) progress);
    }

    public void setScanPath(String pathName) {
        scanningText.setText(pathName);
    }

    public void setText(long fileSize) {
        // SizeFormatter returns the number and the unit as separate strings. They go into two
        // TextViews, so each can be styled on its own.
        Pair<String, String> pair = SizeFormatter.formatSizeParts(fileSize);
        Log.d(TAG, "setText: " + pair.first + pair.second);
        sizeText.setText(pair.first);
        unitText.setText(pair.second);
    }
}
