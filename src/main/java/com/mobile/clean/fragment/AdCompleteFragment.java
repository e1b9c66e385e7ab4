/*
 * Shows the completion screen after an ad, where the caller's tag decides which single suggestion
 * card is added and which done animation plays. The tag is stored in the argument Bundle by
 * newInstance and read back in onCreate. onViewCreated binds the views, builds the card, shows the
 * hint and moves the inherited contentView into the ad container. Tapping a card starts the next
 * task's activity and finishes the hosting activity, so clean leads to boost, boost to
 * notification cleaning, and notification cleaning back to clean. setHint must be called before
 * onViewCreated, because the hint is only read there.
 */
package com.mobile.clean.fragment;

import android.animation.LayoutTransition;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.eleven.clearlib.memory.MemoryStats;
import com.mobile.clean.R;
import com.mobile.clean.activity.BoostActivity;
import com.mobile.clean.activity.CleanActivity;
import com.mobile.clean.activity.NotifyListActivity;
import com.mobile.clean.util.ActionLogger;
import com.mobile.clean.util.AppUtils;
import com.mobile.clean.views.FunctionItemView;

/**
 * 广告展示完成的页面，主要负责根据调用方的tag展示点击后关闭自身的功能项，分别为“自动加速”，
 * “通知清理”，“自动清理”
 */
public class AdCompleteFragment extends BaseContentFragment implements
        View.OnClickListener {

    /**
     * Caller's page tag. A value that matches none of the three activity tags adds no card and
     * falls back to done_1.json.
     */
    private String argTag;
    private TextView hintView;
    /**
     * Copied into hintView only in onViewCreated, so calling setHint after the view exists does
     * not change the text already shown.
     */
    private String hint;
    /**
     * 点击功能项后会跳转到相应的页面
     */
    private LinearLayout functionContainer;
    // 广告
    private LinearLayout adContainer;
    private LottieAnimationView lottieView;

    /**
     * Hands the ad container to the base class hook; it is null until onViewCreated binds it.
     */
    @Override
    protected ViewGroup getContainer() {
        return adContainer;
    }

    /**
     * @param argTag 调用方页面的标记
     */
    public static AdCompleteFragment newInstance(String argTag) {

        Bundle args = new Bundle();
        // The tag lives in the argument Bundle rather than only in a field, so it is still there
        // when the fragment is recreated.
        args.putString("com.prdsff.veryclean.args_tag", argTag);

        AdCompleteFragment fragment = new AdCompleteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            argTag = getArguments().getString("com.prdsff.veryclean.args_tag");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_clean_ad_complete, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 广告
        adContainer = (LinearLayout) view.findViewById(R.id.llAdContainer);
        functionContainer = (LinearLayout) view.findViewById(R.id.llFunctionContainer);
        lottieView = (LottieAnimationView) view.findViewById(R.id.lottie_animation_view);

        // LayoutTransition animates the card as it is added to the container below.
        functionContainer.setLayoutTransition(new LayoutTransition());
        addFunctionItems();
        hintView = (TextView) view.findViewById(R.id.tvHint);
        hintView.setText(hint);
        // When the inherited contentView exists, it replaces whatever views the layout put in the
        // ad container.
        if (null != contentView) {
            adContainer.removeAllViews();
            adContainer.addView(contentView);
        }

        // The animation asset is chosen by the same tag as the card, so each caller gets its
        // matching done animation.
        lottieView.setAnimation(getAnimationFile());
        lottieView.playAnimation();
    }

    /**
     * 根据从哪个页面跳转过来的，而展示不同的最后完成页面
     */
    private void addFunctionItems() {
        // Clears the container first so it holds only the card added for this tag; each check
        // below is independent and adds at most one card.
        functionContainer.removeAllViews();
        // 清理后弹出
        if (TextUtils.equals(argTag, CleanActivity.TAG)) {
            FunctionItemView item = new FunctionItemView(activity);
            // The view tag is the key that onClick switches on, so it must match one of its case
            // strings exactly.
            item.setTag("com.prdsff.veryclean.key_auto_boost_enabled");
            // 设置相应数据
            item.setOnClickListener(this);
            item.setData(new FunctionItemView.ItemData(
                    R.color.complete_auto_boost, R.string.complete_auto_boost_title,
                    R.string.complete_auto_boost_desc,
                    R.string.complete_auto_boost_action,
                    R.drawable.complete_auto_boost));
            functionContainer.addView(item, buildItemLayoutParams());
        }

        if (TextUtils.equals(argTag, BoostActivity.TAG)) {
            FunctionItemView item = new FunctionItemView(activity);
            item.setTag("com.prdsff.veryclean.key_auto_clean_notification_enabled");
            // 设置相应数据
            item.setOnClickListener(this);
            item.setData(new FunctionItemView.ItemData(
                    R.color.complete_auto_clean_notification,
                    R.string.complete_auto_clean_notification_title,
                    R.string.complete_auto_clean_notification_desc,
                    R.string.complete_auto_clean_notification_action,
                    R.drawable.complete_auto_clean_notification));
            functionContainer.addView(item, buildItemLayoutParams());
        }

        if (TextUtils.equals(argTag, NotifyListActivity.TAG)) {
            FunctionItemView item = new FunctionItemView(activity);
            item.setTag("com.prdsff.veryclean.key_auto_clean_enabled");
            // 设置相应数据
            item.setOnClickListener(this);
            item.setData(new FunctionItemView.ItemData(
                    R.color.complete_auto_clean,
                    R.string.complete_auto_clean_title,
                    R.string.complete_auto_clean_desc,
                    R.string.complete_auto_clean_action,
                    R.drawable.complete_auto_clean));
            functionContainer.addView(item, buildItemLayoutParams());
        }
    }

    /**
     * Builds new params for every card with an 8 dp margin on each side, converted to pixels with
     * the app context, so each addView gets its own object instead of sharing one.
     */
    private LinearLayout.LayoutParams buildItemLayoutParams() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = ActionLogger.dpToPx(8,
                AppUtils.getAppContext());
        layoutParams.topMargin = ActionLogger.dpToPx(8,
                AppUtils
                        .getAppContext());
        layoutParams.rightMargin = ActionLogger.dpToPx(8,
                AppUtils
                        .getAppContext());
        layoutParams.bottomMargin = ActionLogger.dpToPx(8,
                AppUtils
                        .getAppContext());
        return layoutParams;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the string tag set in addFunctionItems; for the boost card the current
        // used-memory percent from MemoryStats is passed along.
        String tag = (String) v.getTag();
        switch (tag) {
            case "com.prdsff.veryclean.key_auto_clean_enabled":
                CleanActivity.start(activity);
                break;
            case "com.prdsff.veryclean.key_auto_boost_enabled":
                BoostActivity.start(activity, MemoryStats.getUsedPercent());
                break;
            case "com.prdsff.veryclean.key_auto_clean_notification_enabled":
                NotifyListActivity.start(activity);
                break;
            default:
                break;
        }
        // The hosting activity is finished after every click, even when no case matched, so this
        // screen closes once the next task is started.
        activity.finish();
    }

    private String getAnimationFile() {
        // done_1.json is the default, and the later checks overwrite it, so the CleanActivity
        // branch only restates the default.
        String file = "done_1.json";
        if (TextUtils.equals(argTag, CleanActivity.TAG)) {
            file = "done_1.json";
        }
        if (TextUtils.equals(argTag, BoostActivity.TAG)) {
            file = "done_2.json";
        }
        if (TextUtils.equals(argTag, NotifyListActivity.TAG)) {
            file = "done_3.json";
        }
        return file;
    }
}
