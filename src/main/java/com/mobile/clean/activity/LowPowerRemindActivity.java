/*
 * Shows a low-battery reminder built from the level that BatteryReceiver last stored, with a
 * countdown view and a popup menu. onCreate inflates the layout, initViews finds the views and
 * builds the popup, and setupDescription fills in the text, wires the three click targets and
 * starts the countdown. Tapping the countdown view closes the screen. The popup's enable option
 * turns off the "battery" reminder and closes the screen, and back is ignored.
 */
package com.mobile.clean.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mobile.clean.R;
import com.mobile.clean.core.RemindManager;
import com.mobile.clean.receiver.BatteryReceiver;
import com.mobile.clean.views.CountDownView;

public class LowPowerRemindActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private TextView descText;
    private CountDownView countDownView;
    private LinearLayout adContainer;
    private View popupView;
    private PopupWindow popupWindow;
    private TextView enableText;
    private FrameLayout moreLayout;
    private ImageView moreImage;

    private void initViews(){
        moreLayout = (FrameLayout) findViewById(R.id.fl_more);
        moreImage = findViewById(R.id.iv_more);
        descText = (TextView) findViewById(R.id.tv_desc);
        countDownView = (CountDownView) findViewById(R.id.countdownview);

        // Inflated with no parent, so width and height are set to wrap content on the popup
        // itself.
        popupView = LayoutInflater.from(this).inflate(R.layout.popup_low_power, null);
        enableText = (TextView) popupView.findViewById(R.id.tv_enable);
        popupWindow = new PopupWindow(popupView);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        //设置背景能让window点击外面消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        adContainer = (LinearLayout) findViewById(R.id.ll_ad_container);
    }

    @SuppressLint("StringFormatInvalid")
    private void setupDescription(){
        // The stored level is formatted into low_power_desc, and the separate percent string is
        // appended after it.
        int power = BatteryReceiver.batteryLevel;
        descText.setText(getString(R.string.low_power_desc, power) + getString(R.string.percent));
        // Listeners are attached here rather than in initViews. enableText exists only once
        // initViews has built the popup, so this method must run second.
        moreLayout.setOnClickListener(this);
        enableText.setOnClickListener(this);
        countDownView.setOnClickListener(this);
        countDownView.startCountdown(0L);

    }

    private void showPopup(){
        popupWindow.showAsDropDown(moreImage);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lowpower_remind);
        initViews();
        setupDescription();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Ad cleanup is guarded, so a failure there is only printed.
            if(adContainer != null){
                adContainer.removeAllViews();
                RemindManager.getInstance().disposeSubscriptions();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.fl_more){
            showPopup();
        } else if(view.getId() == R.id.countdownview){
            finish();
        } else if(view.getId() == R.id.tv_enable){
            // Always uses the fixed "battery" key, unlike DetailCleanActivity, which passes the
            // type from its intent.
            RemindManager.getInstance().disableRemind("battery");
            if(popupWindow.isShowing()){
                popupWindow.dismiss();
            }
            finish();
        }
    }
}
