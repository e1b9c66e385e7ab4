/*
 * Plays an animated clean-up screen for either killed background apps or cleared notifications,
 * chosen by the "detBoost" or "detNotify" type read from the launch intent. onCreate reads the
 * type, then calls initViews, which needs the type to pick a cached ad view, and then setup, which
 * loads the items, triggers the real cleaning and starts the removal loop. progressRunnable
 * removes the first list item every delay milliseconds on the shared handler until the list is
 * empty, and then showResult swaps the progress layout for the result layout. The user leaves
 * through the countdown view or the popup's enable option, because back is ignored; onDestroy
 * removes pending callbacks.
 */
package com.mobile.clean.activity;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mobile.clean.R;
import com.mobile.clean.adapter.ChildCleanAdapter;
import com.mobile.clean.bean.AppEntry;
import com.mobile.clean.bean.AppLabel;
import com.mobile.clean.bean.NotifyItem;
import com.mobile.clean.core.BoostManager;
import com.mobile.clean.core.RemindManager;
import com.mobile.clean.service.NotifyManagerService;
import com.mobile.clean.util.SafeHandler;
import com.mobile.clean.views.CountDownView;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.animators.FadeInOutAnimator;

public class DetailCleanActivity extends Activity implements View.OnClickListener {

    private ImageView dustImage;
    private LinearLayout progressLayout;
    private TextView hintText;
    private RecyclerView recyclerView;
    private ChildCleanAdapter adapter;
    private LinearLayout resultLayout;
    private ImageView successImage;
    private CountDownView countDownView;
    private String type;
    /**
     * Replaced in setup by loadItems. The same list is handed to the adapter, and progressRunnable
     * tests it to decide when to stop.
     */
    private List<AppLabel> cleanItems = new ArrayList<>();
    private SafeHandler timer = new SafeHandler();
    /**
     * Interval between item removals. The remove animation is set to half of it, so with 500 ms
     * each fade lasts 250 ms and ends before the next removal.
     */
    private long delay = 500L;
    private LinearLayout adContainer;
    private View popupView;
    private PopupWindow popupWindow;
    private FrameLayout moreLayout;
    private ImageView moreImage;
    private TextView enableText;
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // The loop ends only when cleanItems reports empty. This runnable never removes from
            // cleanItems directly, so it relies on adapter.removeItem(0) draining the list given
            // to the adapter. With an unknown type the list is empty from the start, and the
            // result shows after the first delay.
            if (!cleanItems.isEmpty()) {
                adapter.removeItem(0);
                timer.postDelayed(progressRunnable, delay);
            }else {
                showResult();
            }
        }
    };
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };


    private void initViews() {
        moreLayout = findViewById(R.id.fl_more);
        moreImage = findViewById(R.id.iv_more);
        countDownView = (CountDownView) findViewById(R.id.countdownview);
        successImage = (ImageView) findViewById(R.id.imgSuccess);
        progressLayout = (LinearLayout) findViewById(R.id.rl_clean_inprogress);
        resultLayout = (LinearLayout) findViewById(R.id.ll_clean_result);
        hintText = (TextView) findViewById(R.id.tvHint);
        dustImage = (ImageView) findViewById(R.id.iv_dust);
        adContainer = findViewById(R.id.llAdContainer);
        recyclerView = findViewById(R.id.recyclerview);
        initPopup();
        //show ct commond ad
        View ctView = RemindManager.getInstance().getCachedView(type);
        if (ctView != null) {
            adContainer.removeAllViews();
            adContainer.addView(ctView);
            RemindManager.getInstance().saveRecord(type);
        }
    }

    private void setup() {

        moreLayout.setOnClickListener(this);
        enableText.setOnClickListener(this);
        countDownView.setOnClickListener(this);
        // Must run before the adapter is built, because the adapter is given this list.
        cleanItems = loadItems();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Boost removals use FadeInAnimator and notification removals use FadeInOutAnimator; any
        // other type also gets FadeInOutAnimator.
        if(TextUtils.equals(type, "detBoost")){
            recyclerView.setItemAnimator(new jp.wasabeef.recyclerview.animators.FadeInAnimator());
        }else {
            recyclerView.setItemAnimator(new FadeInOutAnimator());
        }

        recyclerView.getItemAnimator().setRemoveDuration(delay / 2);

        adapter = new ChildCleanAdapter(this, cleanItems);
        recyclerView.setAdapter(adapter);
        // The real kill or cancel happens at once. The list removals that follow only replay the
        // loaded snapshot on screen, and the first one comes after one delay.
        startDustAnimation();
        startCleaning();
        timer.postDelayed(progressRunnable, delay);
        updateHint();

    }

    /**
     * Types other than the two known ones keep the layout's default hint.
     */
    private void updateHint(){
        if(TextUtils.equals("detBoost", type)){
            hintText.setText(R.string.auto_boost);
        }else if(TextUtils.equals("detNotify", type)){
            hintText.setText(R.string.auto_clear_notification);
        }
    }

    private void showResult(){
        // Stops the looping dust animation started in setup before the progress layout is hidden.
        dustImage.clearAnimation();
        progressLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
        successImage.setVisibility(View.VISIBLE);
        if(TextUtils.equals("detBoost", type)){
            hintText.setText(R.string.boost_success);
        }else if(TextUtils.equals("detNotify", type)){
            hintText.setText(R.string.all_cleaned);
        }

    }

    private void initPopup(){
        // Inflated with no parent, so the popup's size is set explicitly to wrap content below.
        // enableText lives in this popup view, which is why setup can attach its listener only
        // after initViews has called this method.
        popupView = LayoutInflater.from(this).inflate(R.layout.popup_low_power, null);
        enableText = (TextView) popupView.findViewById(R.id.tv_enable);
        popupWindow = new PopupWindow(popupView);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        //设置背景能让window点击外面消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

    }

    /**
     * Builds a fresh snapshot as AppLabel entries of icon, name and package. A null or empty
     * source, or an unknown type, yields an empty list.
     */
    private List<AppLabel> loadItems() {

        List<AppLabel> items = new ArrayList<>();

        if (TextUtils.equals(type, "detBoost")) {
            List<AppEntry> kills = BoostManager.getInstance().getResults();
            if (kills != null && !kills.isEmpty()) {
                for (AppEntry entry : kills) {
                    items.add(new AppLabel(entry.getIcon(), entry.getAppName(), entry.getPackageName()));
                }
            }
        } else if (TextUtils.equals(type, "detNotify")) {
            List<NotifyItem> notifications = NotifyManagerService.notificationList;
            if (notifications != null && !notifications.isEmpty()) {
                for (NotifyItem entry : notifications) {
                    items.add(new AppLabel(entry.getSmallIcon(), entry.getTitle(), entry.getPackageName()));
                }
            }
        }

        return items;
    }

    private void startDustAnimation() {
        Animation dustAnimation = AnimationUtils.loadAnimation(this, R.anim.translate_dust);
        dustImage.startAnimation(dustAnimation);
    }

    private void startCleaning(){
        // Unknown types clean nothing.
        if (TextUtils.equals(type, "detBoost")) {
            BoostManager.getInstance().killResults();
        }else if (TextUtils.equals(type, "detNotify")) {
            NotifyManagerService.sendCancelAction(this);
        }
    }

    /**
     * The back key is swallowed, so the screen closes only through the countdown view or the
     * popup's enable option.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.fl_more){
            popupWindow.showAsDropDown(moreImage);
        } else if(view.getId() == R.id.countdownview){
            finish();
        } else if(view.getId() == R.id.tv_enable){
            // Turns off the reminder for this screen's type, and dismisses the popup before
            // finishing so its window does not outlive the activity.
            RemindManager.getInstance().disableRemind(type);
            if(popupWindow.isShowing()){
                popupWindow.dismiss();
            }
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_clean);
        // Without an intent, type stays null and the screen behaves as for an unknown type.
        if (getIntent() != null) {
            type = getIntent().getStringExtra("com.prdsff.veryclean.extra_type");
        }
        // initViews must come before setup, because setup attaches a listener to enableText, which
        // initViews creates through initPopup.
        initViews();
        setup();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ad cleanup and callback removal are guarded, so a failure there is only printed.
        // Removing progressRunnable keeps a pending tick from touching views after destroy.
        try {
            if(adContainer != null){
                adContainer.removeAllViews();
                RemindManager.getInstance().disposeSubscriptions();
            }
            timer.removeCallbacks(finishRunnable);
            timer.removeCallbacks(progressRunnable);
        }catch (Exception e){
            e.printStackTrace();
        }
        if (countDownView != null) {
            countDownView.cancelTimer();
        }
    }
}
