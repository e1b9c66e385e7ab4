/*
 * Shows a two-button confirmation dialog whose title, message and button labels can be set before
 * or after it is shown. Each setter stores its text in a field and also writes it to the view when
 * the view already exists. initViews, run from onCreate, copies the stored non-empty texts onto
 * the views, so values set before show() are applied at that point. Message text goes through
 * Html.fromHtml, so it may carry simple markup. Either button runs its optional listener and then
 * dismisses the dialog.
 */
package com.mobile.clean.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mobile.clean.R;

public class ConfirmDialog extends AlertDialog {

    private Context context;
    private TextView titleView;
    private TextView messageView;
    private TextView rightButton;
    private TextView leftButton;
    private OnConfirmClickListener rightClickListener;
    private OnConfirmClickListener leftClickListener;

    private String titleText;
    private String messageText;
    private String rightText;

    private String leftText;



    public ConfirmDialog(Context context) {
        super(context, R.style.dialog);

        this.context = context;

    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.message);
        leftButton = (TextView) findViewById(R.id.btn_confirm_left);
        rightButton = (TextView) findViewById(R.id.btn_confirm_right);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (leftClickListener != null) {
                    leftClickListener.onConfirm(view);
                }

                dismiss();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (rightClickListener != null) {
                    rightClickListener.onConfirm(view);
                }

                dismiss();
            }
        });

        // Null or empty fields leave the layout's default texts in place.
        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
        }

        if (!TextUtils.isEmpty(messageText)) {
            messageView.setText(Html.fromHtml(messageText));
        }

        if (!TextUtils.isEmpty(leftText)) {
            leftButton.setText(leftText);
        }

        if (!TextUtils.isEmpty(rightText)) {
            rightButton.setText(rightText);
        }


    }

    /**
     * Read at click time, so it may be set before or after show().
     */
    public void setRightClickListener(OnConfirmClickListener rightClickListener) {
        this.rightClickListener = rightClickListener;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
        if (titleView != null) {
            titleView.setText(this.titleText);
        }

    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
        if (messageView != null) {
            // Html.fromHtml turns markup such as <b>new</b> into styled text.
            messageView.setText(Html.fromHtml(this.messageText));
        }
    }

    public void setLeftButtonText(String leftButtonText) {
        this.leftText = leftButtonText;
        if (leftButton != null) {
            leftButton.setText(this.leftText);
        }
    }

    public void setRightButtonText(String rightButtonText) {
        this.rightText = rightButtonText;
        if (rightButton != null) {
            rightButton.setText(this.rightText);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_style_confirm);

        initViews();
    }

    /**
     * Callback for a button press. It receives the clicked button view and runs before the dialog
     * is dismissed.
     */
    public interface OnConfirmClickListener {
        void onConfirm(View view);
    }


}
