/*
 * Runs the junk-scan screen. Once the activity exists, it starts CleanManager with scanCallback;
 * the callbacks add found sizes to selectedSize, mark rows on CleanLoadingLayout and restart a 200
 * ms tick loop on taskHandler. That loop animates the shown size and moves the progress bar toward
 * 90. When results arrive, the scan finishes through a quick 200 ms animation to 100, or directly,
 * and the ViewStub result view then lists the groups with their checked total. Check changes keep
 * selectedSize equal to the checked size, and the clean button hands the groups to CleanManager
 * and tells the host through CleanResultListener.
 */
package com.mobile.clean.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.eleven.clearlib.model.CleanCategory;
import com.eleven.clearlib.model.CleanItem;
import com.mobile.clean.R;
import com.mobile.clean.adapter.ExpandableCleanAdapter;
import com.mobile.clean.core.CleanManager;
import com.mobile.clean.util.Logger;
import com.mobile.clean.util.SafeHandler;
import com.mobile.clean.util.SizeFormatter;
import com.mobile.clean.views.AnimatedSizeEvaluator;
import com.mobile.clean.views.CleanLoadingLayout;

import java.io.File;
import java.util.List;

/**
 * 展示正在扫描时的动画和扫描到垃圾文件后的逻辑
 */
public class CleanLoadingFragment extends BaseContentFragment implements View.OnClickListener {

    private static final String TAG = CleanLoadingFragment.class.getSimpleName();
    private CleanLoadingLayout loadingLayout;

    /**
     * 扫描出的文件分组
     */
    private List<CleanCategory> trashGroups;

    private TextView trashSizeText;
    private TextView trashUnitText;
    private ExpandableListView resultList;
    private Button cleanButton;

    private ExpandableCleanAdapter groupAdapter;

    /**
     * Carries the tick loop and the scan-path updates; removing all of its callbacks stops the
     * loop.
     */
    private SafeHandler taskHandler = new SafeHandler();
    /**
     * Running total of found bytes during the scan. showScanResult then recomputes it as the size
     * of checked items, and check changes keep it in step.
     */
    private long selectedSize = 0L;
    /**
     * Size currently shown on the loading text; each tick animates from here to selectedSize, so
     * consecutive ticks continue from the value on screen.
     */
    private long displayedSize = 0L;

    /**
     * Animator of the latest tick; it is replaced on every tick and cancelled before the result is
     * shown.
     */
    private ValueAnimator sizeAnimator;
    /**
     * 扫描动画播放的进度
     */
    private int progress = 0;
    private CleanResultListener resultListener;


    /**
     * 当扫描到垃圾文件时更新进度和显示的数字
     */
    private CleanManager.CleanProgressListener scanCallback = new CleanManager.CleanProgressListener() {
        @Override
        public void onSizeUpdated(long size) {
            // Only accumulates; the displayed number catches up on the next tick, which reads
            // selectedSize.
            Logger.log(TAG, "publishSize: size=" + size);
            selectedSize = selectedSize + size;
        }

        @Override
        public void onCategoryDone(CleanCategory category) {
            // Callbacks after detachment are ignored because the layout may be gone. Each category
            // type maps to a fixed row index from 0 to 4 in the loading layout, and any other type
            // throws IllegalArgumentException.
            if (isAdded()) {
                switch (category.getType()) {
                    case "ad":
                        loadingLayout.markScanned(activity, 0);
                        break;
                    case "app_cache":
                        loadingLayout.markScanned(activity, 1);
                        break;
                    case "apk":
                        loadingLayout.markScanned(activity, 2);
                        break;
                    case "redisual":
                        loadingLayout.markScanned(activity, 3);
                        break;
                    case "big_file":
                        loadingLayout.markScanned(activity, 4);
                        break;
                    default:
                        throw new IllegalArgumentException("unknown type.");
                }
            }
        }

        @Override
        public void onFailed(final String path) {
            Logger.print("publishScanPat：" + path);
            // Pending posts are dropped before the tick is posted again, so only one tick loop
            // runs. Every onFailed restarts it while the fragment is added, and the path update is
            // posted after the tick.
            if (!isAdded())
                return;
            taskHandler.removeCallbacksAndMessages(null);
            taskHandler.post(progressRunnable);
            taskHandler.post(new Runnable() {
                @Override
                public void run() {

                    loadingLayout.setScanPath(path);
                }
            });
        }

        @Override
        public void onResults(List<CleanCategory> groups) {
            if (!isAdded())
                return;
            // A null or empty result goes straight to onNothingToClean. Otherwise, a non-null
            // sizeAnimator means the tick loop ran at least once, so the bar and number are first
            // animated to their final values; if no tick ever ran, finishScan shows the result at
            // once.
            if (groups != null && !groups.isEmpty()) {
                trashGroups = groups;
                if (sizeAnimator != null) {
                    sizeAnimator.removeAllUpdateListeners();
                    sizeAnimator.cancel();
                    animateProgress();
                } else {
                    finishScan();
                }
            } else {
                if (resultListener != null) {
                    resultListener.onNothingToClean();
                }
            }
        }

        /**
         * 快速结束动画，展示结果
         */
        private void animateProgress() {
            // The local sizeAnimator shadows the field and does not update displayedSize. Example:
            // with progress 37, displayedSize 1000 and selectedSize 5000, both animators run
            // together for 200 ms, taking the text from 1000 to 5000 and the bar from 37 to 100,
            // and then finishScan runs.
            AnimatorSet animatorSet = new AnimatorSet();
            ValueAnimator sizeAnimator = ValueAnimator.ofObject(new AnimatedSizeEvaluator(), displayedSize, selectedSize);
            sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    long currentSizeValue = (long) animation.getAnimatedValue();
                    loadingLayout.setText(currentSizeValue);
                }
            });

            ValueAnimator progressAnimator = ValueAnimator.ofInt(progress, 100);
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int currentProgress = (int) animation.getAnimatedValue();
                    loadingLayout.setProgress(currentProgress);
                }
            });

            animatorSet.setDuration(200);
            animatorSet.playTogether(sizeAnimator, progressAnimator);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    finishScan();
                }
            });
            animatorSet.start();
        }


        // Sets the final values, cancels the tick animator and shows the results. It then clears
        // taskHandler so no further tick reposts itself.
        private void finishScan() {
            loadingLayout.setProgress(100.0F);
            loadingLayout.setText(selectedSize);
            loadingLayout.markAllScanned(activity);
            if (sizeAnimator != null) {
                sizeAnimator.removeAllUpdateListeners();
                sizeAnimator.cancel();
            }
            showScanResult(trashGroups);
            taskHandler.removeCallbacksAndMessages(null);
        }
    };

    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Cancelling the previous animator first keeps only one animator writing the text at a
            // time.
            if (sizeAnimator != null) {
                sizeAnimator.removeAllUpdateListeners();
                sizeAnimator.cancel();
            }
            sizeAnimator = ValueAnimator.ofObject(new AnimatedSizeEvaluator(), displayedSize,
                    selectedSize);

            sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    long currentSizeValue = (long) animation.getAnimatedValue();
                    loadingLayout.setText(currentSizeValue);
                    // Recording each frame's value lets the next tick start where this one left
                    // off, even when it is cancelled midway.
                    displayedSize = currentSizeValue;
                }
            });

            // One step per 200 ms tick, so climbing from 0 to the cap of 90 takes 90 ticks, about
            // 18 seconds; the last 10 are filled only when results arrive.
            progress = progress + 1;
            if (progress >= 90) {
                progress = 90;
            }
            loadingLayout.setProgress(progress);

            sizeAnimator.setDuration(200);
            sizeAnimator.start();


            // Reposts itself, so the loop runs until taskHandler's callbacks are removed by the
            // restart in onFailed, by finishScan or by onDestroyView.
            taskHandler.postDelayed(this, 200L);
        }
    };
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_clean_loading, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        bindViews(view);

    }

    private void bindViews(View view) {
        loadingLayout = (CleanLoadingLayout) view.findViewById(R.id.cleanloadinglayout);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The scan may still run; its tick must not keep animating the views that are gone.
        taskHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement CleanResultListener fails here with ClassCastException.
        resultListener = (CleanResultListener) context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (isAdded()) {
            // Resets the running total before the scan starts, so sizes from an earlier run are
            // not counted again.
            selectedSize = 0L;
            // 注册扫描回调
            CleanManager.getInstance().startClean(scanCallback);
        }

    }

    /**
     * 展示扫描垃圾文件后的结果，引入文件列表
     *
     * @param groups 文件分组
     */
    private void showScanResult(List<CleanCategory> groups) {

        // Discards the scan's running total and recomputes it from the items: checked sizes go to
        // selectedSize and all sizes to trashSize. Example: items of 300 checked and 200 unchecked
        // give selectedSize 300 and trashSize 500. A trashSize of 0 is treated as nothing to
        // clean.
        selectedSize = 0;
        long trashSize = 0;
        for (CleanCategory group : groups) {
            for (CleanItem item : group.getItems()) {
                if (item.isChecked()) {
                    selectedSize += item.getSize();
                }
                trashSize += item.getSize();
            }
        }
        if (trashSize > 0) {
            activity.setStatusBarColor(R.color.colorAccent);
            inflateResultView();
            showResultList(groups, selectedSize);
        } else {
            if (resultListener != null)
                resultListener.onNothingToClean();
        }
    }

    /**
     * 刷新选中的垃圾大小
     *
     * @param items  当前分组的条目
     * @param checkState 选中状态
     */
    private void setGroupSelection(List<CleanItem> items, int checkState) {
        // Must run before applyCheckState, because it reads the items' old state. CHECK_ALL is
        // taken to mean every item is checked, so all sizes are subtracted as they are about to be
        // unchecked; otherwise only unchecked sizes are added as they are about to be checked.
        // Example: items of 100 checked and 50 unchecked add 50, giving 150 once all are checked.
        if (checkState == CleanCategory.CHECK_ALL) {
            for (CleanItem item : items) {
                selectedSize -= item.getSize();
            }
        } else {
            for (CleanItem item : items) {
                if (!item.isChecked()) {
                    selectedSize += item.getSize();
                }
            }
        }
    }

    /**
     * 展示扫描到的文件列表
     *
     * @param groups    文件分组
     * @param checkedSize 选中文件的大小
     */
    private void showResultList(List<CleanCategory> groups, long checkedSize) {

        // Any exception while building the list is logged and swallowed.
        try {
            showSizeText(checkedSize);
            groupAdapter = new ExpandableCleanAdapter(activity, groups);
            resultList.setAdapter(groupAdapter);
            // Every group starts expanded; when called from finishScan, trashGroups is the same
            // list as groups.
            for (int i = 0; i < trashGroups.size(); i++) {
                resultList.expandGroup(i);
            }

            resultList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    CleanItem clickedItem = trashGroups.get(groupPosition).getItems().get(childPosition);
                    List<File> files = clickedItem.getFiles();
                    final StringBuilder sb = new StringBuilder();
                    sb.append(activity.getString(R.string.path)).append("\n");
                    // A single file is shown as its bare path, while several are numbered from 1,
                    // one per line, with no trailing newline. Example: two files give "1./a" and
                    // "2./b" on separate lines under the path label.
                    for (int i = 0; i < files.size(); i++) {
                        if (i == 0 && i == files.size() - 1) {
                            sb.append(files.get(i).getAbsolutePath());
                        } else if (i == files.size() - 1) {
                            sb.append(i + 1).append(".").append(files.get(i).getAbsolutePath());
                        } else {
                            sb.append(i + 1).append(".").append(files.get(i).getAbsolutePath()).append("\n");
                        }
                    }
                    // Returns true only when the dialog was shown, which marks the click as
                    // handled; while the fragment is not visible, no dialog opens.
                    boolean flag = false;
                    if (isVisible()) {
                        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_path_content, null);
                        View title = LayoutInflater.from(activity).inflate(R.layout.dialog_path_title, null);
                        TextView dialog_content = (TextView) view.findViewById(R.id.tv_path);
                        TextView dialog_title = (TextView) title.findViewById(R.id.tv_title);
                        dialog_content.setText(sb.toString());
                        dialog_title.setText(clickedItem.getTitle());
                        new AlertDialog.Builder(activity)
                                .setCustomTitle(title)
                                .setView(view)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                        flag = true;
                    }
                    return flag;
                }
            });

            groupAdapter.setListener(new ExpandableCleanAdapter.CheckListener() {
                @Override
                public void onGroupChecked(CleanCategory category) {
                    // Reads the group state before any item changes, then updates the total and
                    // the items in that order, and finally redraws the list and the size.
                    List<CleanItem> items = category.getItems();
                    int checkState = groupAdapter.getGroupCheckState(items);
                    setGroupSelection(items, checkState);
                    applyCheckState(items, checkState);
                    groupAdapter.notifyDataSetChanged();
                    showSizeText(selectedSize);
                }

                @Override
                public void onChildChecked(CleanItem item) {
                    updateSizeForItem(item);
                    groupAdapter.notifyDataSetChanged();
                    showSizeText(selectedSize);
                }
            });
        } catch (Exception e) {
            Logger.printError(e);
        }
    }


    private void showSizeText(long totalSize) {
        // Number and unit are shown in separate views, while the button text embeds the whole
        // formatted size.
        Pair<String, String> sizeParts = SizeFormatter.formatSizeParts(totalSize);
        trashSizeText.setText(sizeParts.first);
        trashUnitText.setText(sizeParts.second);
        cleanButton.setText(getString(R.string.onekey_clean, SizeFormatter.formatSize(totalSize)));
    }

    /**
     * Expects the item's checked flag to hold its new value already: a checked item adds its size
     * and an unchecked one subtracts it.
     */
    private void updateSizeForItem(CleanItem item) {
        if (item.isChecked()) {
            selectedSize += item.getSize();
        } else {
            selectedSize -= item.getSize();
        }
    }

    private void applyCheckState(List<CleanItem> items, int checkState) {
        if (checkState == CleanCategory.CHECK_ALL) {
            for (CleanItem item : items) {
                item.setChecked(false);
            }
        } else {
            for (CleanItem item : items) {
                if (!item.isChecked()) {
                    item.setChecked(true);
                }
            }
        }
    }

    private void inflateResultView() {
        // After the first inflate the ViewStub is removed from the hierarchy, so a second call
        // finds null and returns, keeping the views bound the first time.
        ViewStub resultViewStub = (ViewStub) rootView.findViewById(R.id.viewStub);
        if (null == resultViewStub) {
            Logger.log(TAG, "ViewStub已经inflate()过了");
            return;
        }

        resultViewStub.inflate();
        // The inflated layout is found under R.id.newId, and the result views are looked up inside
        // it.
        View newV = rootView.findViewById(R.id.newId);
        trashSizeText = (TextView) newV.findViewById(R.id.tv_clean_load_result_trash_size);
        resultList = (ExpandableListView) newV.findViewById(R.id.expandablelistview_clean_load_result);
        trashUnitText = (TextView) newV.findViewById(R.id.tv_clean_load_result_trash_unit);
        cleanButton = (Button) newV.findViewById(R.id.btn_clean_load_result_clean);
        cleanButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_clean_load_result_clean:
                // With nothing checked, the host is told there is nothing to clean instead of a
                // clean being started.
                if (selectedSize == 0L) {
                    if (resultListener != null)
                        resultListener.onNothingToClean();
                    return;
                }
                // The groups are handed to CleanManager before onCleanStarted, so the host can
                // read them as soon as it is notified.
                CleanManager.getInstance().setResults(groupAdapter.getGroups());
                if (resultListener != null)
                    resultListener.onCleanStarted();

                break;
        }
    }
}
