/*
 * Runs the final cleaning screen: a spinning fan, a cloud of icons for what is being removed, and
 * a counter of freed bytes. bindViews reads the result list from CleanManager, builds the icons,
 * starts the fan, starts the cloud and then starts the clean. Each category that CleanManager
 * reports adds its checked sizes to totalBytes. When the clean ends, the screen stays up for at
 * least six seconds from its start, then reports to the host through onNothingToClean, unless the
 * fragment has been detached.
 */
package com.mobile.clean.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.eleven.clearlib.model.CleanCategory;
import com.eleven.clearlib.model.CleanItem;
import com.mobile.clean.MainApplication;
import com.mobile.clean.R;
import com.mobile.clean.core.CleanManager;
import com.mobile.clean.util.AppUtils;
import com.mobile.clean.util.CountdownTimer;
import com.mobile.clean.util.Logger;
import com.mobile.clean.util.SizeFormatter;
import com.mobile.clean.views.random_layout.AnimatedRandomLayout;

import java.util.ArrayList;
import java.util.List;

public class CleanCompleteFragment extends BaseContentFragment {

    private List<CleanCategory> cleanItems;
    /**
     * Running sum for this instance; it is never reset, so it only grows while ticks arrive.
     */
    private long totalBytes;
    private TextView sizeText;
    private ImageView fanView;
    private AnimatedRandomLayout cloudLayout;
    private CleanResultListener callback;
    /**
     * Built once per view, before setupCloud, because the cloud's item count and item views read
     * it.
     */
    private List<Drawable> drawables;
    private AnimatorSet fanAnimator;

    public static CleanCompleteFragment newInstance() {
        Bundle args = new Bundle();
        CleanCompleteFragment fragment = new CleanCompleteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void bindViews(View v) {
        cleanItems = CleanManager.getInstance().getResultList();
        drawables = buildDrawables();
        fanView = (ImageView) v.findViewById(R.id.imfan);
        sizeText = (TextView) v.findViewById(R.id.tvCleanSize);
        fanAnimator = new AnimatorSet();
        // A 4 second accelerating turn runs first, then an endless 1 second linear turn, so the
        // fan seems to spin up and then hold its speed.
        ObjectAnimator change = ObjectAnimator.ofFloat(fanView, "rotation", 0, 359);
        change.setDuration(4000);
        change.setInterpolator(new AccelerateInterpolator());
        ObjectAnimator clear = ObjectAnimator.ofFloat(fanView, "rotation", 0, 359);
        clear.setDuration(1000);
        clear.setInterpolator(new LinearInterpolator());
        clear.setRepeatCount(ValueAnimator.INFINITE);
        fanAnimator.play(clear).after(change);
        fanAnimator.start();
        cloudLayout = (AnimatedRandomLayout) v.findViewById(R.id.rl_cloud);
        setupCloud();
        // Cleaning starts only after sizeText is bound, because ticks write into it.
        observeClearing();
    }

    // Icons shown in the cleaning cloud; ad, residual and big file categories add one icon each at most
    private List<Drawable> buildDrawables() {
        List<Drawable> result = new ArrayList<>();
        boolean apkFlg = false;
        boolean residualFlg = false;
        boolean adFlg = false;
        boolean bigFileFlg = false;
        for (CleanCategory item : cleanItems) {
            switch (item.getType()) {
                // Each checked cached app adds its own launcher icon.
                case "app_cache":
                    List<CleanItem> list = item.getItems();
                    for (CleanItem subItem : list) {
                        if (subItem.isChecked()) {
                            result.add(AppUtils.getAppIcon(subItem.getPackageName(), AppUtils.getAppContext().getPackageManager()));
                        }
                    }
                    break;
                case "apk":
                    List<CleanItem> apkItems = item.getItems();
                    for (CleanItem tempItem : apkItems) {
                        Drawable tempDrawable = tempItem.getIcon();
                        // Within one apk list, entries without an icon share a single broken-apk
                        // icon, added once whether or not they are checked. Entries with an icon
                        // add it only when checked.
                        if (tempDrawable == null && !apkFlg) {
                            result.add(AppUtils.getAppContext().getResources().getDrawable(R.drawable.ic_apk_boken));
                            apkFlg = true;
                        } else if (tempDrawable != null && tempItem.isChecked()) {
                            result.add(tempItem.getIcon());
                        }
                    }
                    break;
                case "big_file":
                    // The flag holds across categories, so a second big_file category adds no
                    // second icon.
                    if (!bigFileFlg) {
                        List<CleanItem> bigFileItems = item.getItems();
                        if (bigFileItems != null && !bigFileItems.isEmpty()) {
                            for (CleanItem tempItem : bigFileItems) {
                                if (tempItem.isChecked()) {
                                    result.add(AppUtils.getAppContext().getResources().getDrawable(R.drawable.ic_big_file));
                                    bigFileFlg = true;
                                    break;
                                }
                            }
                        }
                    }
                    break;
                case "redisual":
                    if (!residualFlg) {
                        List<CleanItem> redisualItems = item.getItems();
                        if (redisualItems != null && !redisualItems.isEmpty()) {
                            for (CleanItem tempItem : redisualItems) {
                                if (tempItem.isChecked()) {
                                    result.add(AppUtils.getAppContext().getResources().getDrawable(R.drawable.ic_residual));
                                    residualFlg = true;
                                    break;
                                }
                            }
                        }
                    }
                    break;
                case "ad":
                    if (!adFlg) {
                        List<CleanItem> adItems = item.getItems();
                        if (adItems != null && !adItems.isEmpty()) {
                            for (CleanItem tempItem : adItems) {
                                if (tempItem.isChecked()) {
                                    result.add(AppUtils.getAppContext().getResources().getDrawable(R.drawable.ic_ad_file));
                                    adFlg = true;
                                    break;
                                }
                            }
                        }
                    }
                    break;
            }
        }
        return result;
    }


    private void setupCloud() {
        // The cloud's layout values are handed straight to AnimatedRandomLayout.
        cloudLayout.setRegularity(6, 8);
        cloudLayout.setItemShowCount(4);
        cloudLayout.setLooperDuration(10);
        cloudLayout.setDefaultDruation(6000);
        cloudLayout.setOnCreateItemViewListener(new AnimatedRandomLayout.OnCreateItemViewListener() {
            @Override
            public int getItemCount() {
                return drawables.size();
            }

            @Override
            public View createItemView(int pos, View convertView) {
                ImageView imageView = new ImageView(MainApplication.appContext);
                imageView.setImageDrawable(drawables.get(pos));
                return imageView;
            }
        });
        cloudLayout.start();
    }

    private void observeClearing() {
        // Taken before finishClean, so the six second floor counts the cleaning time itself.
        final long startTime = System.currentTimeMillis();
        CleanManager.getInstance().finishClean(new CountdownTimer.TickListener<CleanCategory>() {
            @Override
            public void onTick(CleanCategory item) {
                List<CleanItem> items = item.getItems();
                // Only checked items add to the counter, and the text is refreshed after each one.
                for (CleanItem subItem : items) {
                    if (subItem.isChecked()) {
                        totalBytes += subItem.getSize();
                        Logger.log("doNext: size=" + subItem.getSize() + ", mTotalSize=" + totalBytes);
                        sizeText.setText(SizeFormatter.formatSize(totalBytes));
                    }
                }
            }

            @Override
            public void onFinish() {
                long executeTime = System.currentTimeMillis() - startTime;
                Logger.log("clear execute time:" + executeTime);
                // Keep the animation on screen for at least six seconds
                if (executeTime > 6000L) {
                    notifyFinished();
                } else {
                    waitThenFinish(6000L - executeTime);
                }
            }
        });
    }

    private void waitThenFinish(long remainTime) {
        CountdownTimer countdownTimer = CountdownTimer.getInstance();
        // Per-tick values are ignored; only the end of the countdown matters here.
        countdownTimer.startCountdown(remainTime, 100, 1, new CountdownTimer.TickListener<Long>() {
            @Override
            public void onTick(Long item) {
            }

            @Override
            public void onFinish() {
                notifyFinished();
            }
        });
    }

    /**
     * Completion goes to the host through onNothingToClean, and does nothing once callback has
     * been cleared.
     */
    private void notifyFinished() {
        if (callback != null) {
            callback.onNothingToClean();
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        callback = (CleanResultListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The clean goes on after the host is gone; its end must not reach that host.
        callback = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The endless fan rotation has to be cancelled here, or it would keep running on a view
        // that is gone.
        fanAnimator.cancel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_clean_complete, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }
}
