/*
 * Shows the running-app scan that comes before a memory boost, then the list of apps that can be
 * boosted. The lifecycle drives it in order: onAttach takes the host as a CleanResultListener,
 * onCreate reads the progress argument, onViewCreated binds views, and onActivityCreated wires the
 * button, builds the list, starts the scan and starts the circle animations. BoostManager streams
 * each found app into addApp, then sends the final list to onFinished, which swaps the header for
 * the result panels. The host then hears either onNothingToClean or onCleanStarted.
 */
package com.mobile.clean.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.clean.R;
import com.mobile.clean.adapter.RunningAppAdapter;
import com.mobile.clean.bean.AppEntry;
import com.mobile.clean.core.BoostManager;
import com.mobile.clean.util.AppUtils;
import com.mobile.clean.util.StorageUtils;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.animators.InterpolatedFadeInAnimator;

public class BoostLoadingFragment extends BaseContentFragment {

    /**
     * Percentage passed in through newInstance and shown as-is in usedText.
     */
    private int progress;
    private RecyclerView runningAppList;
    /**
     * Shared by the adapter, addApp, updateTotalSize and the boost button, so it must only be
     * changed in place, never replaced.
     */
    private List<AppEntry> appList = new ArrayList<>();
    private RunningAppAdapter adapter;
    /**
     * Bytes that a boost would free: during the scan it is the sum over distinct apps, and after
     * the scan or any checkbox change it is the sum over checked apps only.
     */
    private long totalSize = 0L;
    private LinearLayout boostLayout, countLayout, bottomLayout, rootLayout;
    private AppBarLayout appBarLayout;
    private RelativeLayout headerLayout;
    private TextView boostSizeText, appCountText, usedText;
    private Button boostButton;
    private int pendingCount = 0;
    private ImageView fanCircle, innerCircle, outerCircle;
    private CollapsingToolbarLayout collapsingToolbar;

    /**
     * The progress value goes into the argument bundle so that it can be restored when the
     * fragment is recreated.
     */
    public static BoostLoadingFragment newInstance(int progress) {
        Bundle args = new Bundle();
        args.putInt("com.prdsff.veryclean.args_progress", progress);
        BoostLoadingFragment fragment = new BoostLoadingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set in onAttach; any host without CleanResultListener fails there with a ClassCastException.
     */
    private CleanResultListener callback;

    /**
     * Only a row that currently has a bound view holder is updated; an off-screen row gets null
     * and is skipped, although its entry already holds the raised count.
     */
    private void setItemText(int position, String text) {
        RecyclerView.ViewHolder v = runningAppList.findViewHolderForAdapterPosition(position);
        if (v != null) {
            if (v instanceof RunningAppAdapter.RunningAppViewHolder) {
                ((RunningAppAdapter.RunningAppViewHolder) v).processText.setText(text);
            }
        }
    }

    /**
     * Apps are matched by display name, so two entries with equal names count as one app with
     * several processes. A new app is added to totalSize once, not once per process.
     */
    private void addApp(AppEntry entry) {
        // An app that is already listed only gets its process count raised
        int index = -1;
        for (int i = 0; i < appList.size(); i++) {
            AppEntry item = appList.get(i);
            if (TextUtils.equals(item.getAppName(), entry.getAppName())) {
                index = i;
                item.setProcessCount(item.getProcessCount() + 1);
                break;
            }
        }
        if (index > -1) {
            AppEntry item = appList.get(index);
            setItemText(index, getString(R.string.running_process, item.getProcessCount()));
        } else {
            totalSize += entry.getSize();
            // The first three new apps each go to the top; after that, new apps go in at index 1,
            // so the row at index 0 stays put. Adding A, B, C, D, E gives [C, E, D, B, A].
            if (appList.size() < 3) {
                appList.add(0, entry);
                adapter.notifyItemInserted(0);
            } else {
                appList.add(1, entry);
                adapter.notifyItemInserted(1);
            }
        }
    }

    private void initListeners() {

        // A zero total means the scan found nothing, or that every app was unchecked, so the host
        // is sent to its empty path.
        boostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (totalSize == 0) {
                    if (callback != null) {
                        callback.onNothingToClean();
                    }
                } else {
                    // The boost works from this same list, so the checked flags the user set
                    // travel with it.
                    BoostManager.getInstance().setScannedApps(appList);
                    if (callback != null) {
                        rootLayout.setBackgroundColor(ContextCompat.getColor(AppUtils.getAppContext(), R.color.colorPrimary));
                        callback.onCleanStarted();
                    }
                }
            }
        });

        // The collapsing toolbar title stays hidden while it is expanded.
        collapsingToolbar.setExpandedTitleColor(Color.TRANSPARENT);

        // The adapter must exist before loadApps starts, because addApp notifies it. Views are
        // already bound in onViewCreated, which runs before onActivityCreated.
        setupRecycler();
        loadApps();
        startRotation();
    }

    private void bindViews(View v) {
        runningAppList = (RecyclerView) v.findViewById(R.id.rvRunningApp);

        appBarLayout = (AppBarLayout) v.findViewById(R.id.appBarLayout);
        headerLayout = (RelativeLayout) v.findViewById(R.id.rlHeader);
        boostLayout = (LinearLayout) v.findViewById(R.id.llBoost);
        countLayout = (LinearLayout) v.findViewById(R.id.llCount);
        rootLayout = (LinearLayout) v.findViewById(R.id.ll_layout);
        boostSizeText = (TextView) v.findViewById(R.id.tvBoostSize);
        appCountText = (TextView) v.findViewById(R.id.tvAppCount);
        bottomLayout = (LinearLayout) v.findViewById(R.id.llBottom);
        boostButton = (Button) v.findViewById(R.id.btnBoost);
        usedText = (TextView) v.findViewById(R.id.tvUsed);
        // progress is already set here, because onCreate runs before onViewCreated.
        usedText.setText(String.valueOf(progress));

        collapsingToolbar = (CollapsingToolbarLayout) v.findViewById(R.id.id_collapselayout);

        fanCircle = (ImageView) v.findViewById(R.id.f_circle);
        innerCircle = (ImageView) v.findViewById(R.id.i_circle);
        outerCircle = (ImageView) v.findViewById(R.id.c_circle);
    }

    private void setupRecycler() {
        runningAppList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        adapter = new RunningAppAdapter(activity, appList);
        // Each checkbox change recounts totalSize from the checked entries.
        adapter.setListener(new RunningAppAdapter.RunningAppListener() {
            @Override
            public void onChecked(boolean isChecked) {
                updateTotalSize();
            }
        });
        DividerItemDecoration itemDecoration = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(AppUtils.getAppContext().getResources().getDrawable(R.drawable.app_list_divider_shape));
        runningAppList.addItemDecoration(itemDecoration);

        // Rows fade in with a slight overshoot as the scan inserts them.
        InterpolatedFadeInAnimator animator = new InterpolatedFadeInAnimator(new OvershootInterpolator(1f));
        runningAppList.setItemAnimator(animator);
        runningAppList.getItemAnimator().setAddDuration(250);
        runningAppList.getItemAnimator().setRemoveDuration(500);
        // Lets the list scroll together with the collapsing app bar instead of inside it.
        runningAppList.setNestedScrollingEnabled(false);

        runningAppList.setAdapter(adapter);
    }

    private void loadApps() {
        // The streamed sizes start from zero for each scan.
        totalSize = 0;
        BoostManager.getInstance().startBoostScan(new BoostManager.BoostListener() {

            // One flag per scan: it records whether any item reached addApp while the fragment was
            // attached.
            private boolean hasResults = false;

            @Override
            public void onItem(AppEntry item) {
                // Callbacks that arrive after the fragment is detached are dropped, so no views or
                // resources are touched then.
                if (isAdded() && item != null) {
                    addApp(item);
                    hasResults = true;
                }
            }

            @Override
            public void onFinished(List<AppEntry> results) {
                if (isAdded()) {
                    stopRotation();
                    // If no streamed items arrived, the result panels are never shown.
                    if (!hasResults) {
                        if (callback != null) {
                            callback.onNothingToClean();
                        }
                    } else {
                        activity.setStatusBarColor(R.color.colorAccent);
                        rootLayout.setBackgroundColor(ContextCompat.getColor(AppUtils.getAppContext(), R.color.colorAccent));
                        appBarLayout.setExpanded(false, true);
                        boostLayout.setVisibility(View.VISIBLE);
                        countLayout.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.VISIBLE);
                        collapsingToolbar.setVisibility(View.GONE);
                        boostSizeText.setText(StorageUtils.formatSize(totalSize));
                        // This count is taken from the streamed list, before the final results
                        // replace it.
                        appCountText.setText(String.valueOf(appList.size()));

                        // The final list replaces the streamed one in place, and updateTotalSize
                        // then resets the shown size to the checked entries only.
                        if (results != null) {
                            appList.clear();
                            appList.addAll(results);
                            adapter.notifyDataSetChanged();
                            updateTotalSize();
                        } else {
                            if (appList == null || appList.isEmpty()) {
                                if (callback != null) {
                                    callback.onNothingToClean();
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Both point circles share one rotation resource, while the outer circle uses its own;
     * onFinished clears all three.
     */
    private void startRotation() {
        Animation fanAnim = AnimationUtils.loadAnimation(AppUtils.getAppContext(), R.anim.rotate_point_circle);
        fanCircle.setAnimation(fanAnim);
        Animation innerAnim = AnimationUtils.loadAnimation(AppUtils.getAppContext(), R.anim.rotate_point_circle);
        innerCircle.setAnimation(innerAnim);
        Animation outerAnim = AnimationUtils.loadAnimation(AppUtils.getAppContext(), R.anim.rotate_semi_circle);
        outerCircle.setAnimation(outerAnim);
    }

    private void stopRotation() {
        fanCircle.clearAnimation();
        innerCircle.clearAnimation();
        outerCircle.clearAnimation();
    }

    /**
     * The sum is rebuilt from scratch each time rather than adjusted, so toggling a row many times
     * cannot drift the total.
     */
    private void updateTotalSize() {
        totalSize = 0L;
        for (AppEntry item : appList) {
            if (item.isChecked()) {
                totalSize += item.getSize();
            }
        }
        boostSizeText.setText(StorageUtils.formatSize(totalSize));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initListeners needs the activity field and a live view, so it is skipped when the
        // fragment is not attached.
        if (isAdded()) {
            initListeners();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        callback = (CleanResultListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            progress = getArguments().getInt("com.prdsff.veryclean.args_progress");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_boost_loading, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

}
