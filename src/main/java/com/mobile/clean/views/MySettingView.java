/*
 * Builds a reusable settings row from an inflated layout: an icon, a title, a description and, on
 * the right, either an arrow or a switch, chosen by the msv_showArrow attribute. XML attributes
 * are read once in initView. A click on the switch runs toggle, which flips the stored flag,
 * pushes it to the switch and notifies the CheckListener. setChecked updates the flag without
 * notifying.
 */
package com.mobile.clean.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.clean.R;

/**
 * 自定义settingView item, 通用
 */

public class MySettingView extends RelativeLayout {

    private ImageView icon;
    private TextView title;
    private TextView description;
    private SwitchCompat checkBox;
    private ImageView arrow;
    /**
     * Starts true, but the switch is not synced to it until toggle, setChecked or setToggleState
     * runs.
     */
    private boolean checked = true;
    private CheckListener listener;

    public MySettingView(Context context) {
        this(context, null);
    }

    public MySettingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MySettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        View.inflate(getContext(), R.layout.setting_item_view, this);
        icon = (ImageView) findViewById(R.id.setting_item_img_id);
        title = (TextView) findViewById(R.id.setting_item_title);
        description = (TextView) findViewById(R.id.setting_item_description);
        checkBox = (SwitchCompat) findViewById(R.id.setting_item_checkbox);
        arrow = (ImageView) findViewById(R.id.iv_arrow);

        // Clicks go through toggle, so the stored flag decides the new value, not the switch's own
        // state. With checked still at its initial true, the first click leaves the switch off.
        checkBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        //read custom XML attrs (indices into R.styleable.MySettingView)
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MySettingView);
        // With no icon attribute the id is 0, which leaves the image empty.
        int iconResId = typedArray.getResourceId(R.styleable.MySettingView_msv_icon, 0);
        String titleText, descriptionText;
        titleText = typedArray.getString(R.styleable.MySettingView_msv_title);
        descriptionText = typedArray.getString(R.styleable.MySettingView_msv_description);
        // Defaults to true, so a row without this attribute shows the arrow and hides the switch;
        // false reverses both.
        boolean isShowArrow = typedArray.getBoolean(R.styleable.MySettingView_msv_showArrow, true);
        //set item view
        icon.setImageResource(iconResId);
        title.setText(titleText);
        description.setText(descriptionText);
        arrow.setVisibility(isShowArrow? VISIBLE:GONE);
        checkBox.setVisibility(isShowArrow? GONE:VISIBLE);
        // Must come after the last get call, since the array may be reused once recycled.
        typedArray.recycle();
    }

    /**
     * Example: checked true becomes false, the switch is set off, and the listener, if set,
     * receives false.
     */
    public void toggle() {
        checked = !checked;
        setToggleState(checked);
        if (listener != null) {
            listener.onCheckChanged(checked);
        }
    }

    public void setCheckListener(CheckListener listener) {
        this.listener = listener;
    }

    /**
     * Syncs both the flag and the switch but never calls the listener.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        setToggleState(checked);
    }

    /**
     * Changes only the switch, and checked keeps its value, so a later toggle flips from the
     * stored flag rather than from what the switch shows.
     */
    public void setToggleState(boolean isOpen) {
        checkBox.setChecked(isOpen);
    }

    /**
     * Called after each toggle with the new state.
     */
    public interface CheckListener {
        void onCheckChanged(boolean checked);
    }
}
