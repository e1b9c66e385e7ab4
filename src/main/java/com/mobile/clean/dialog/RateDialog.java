/*
 * Shows a full-width rating dialog with a star bar, a cancel button that closes it, and a feedback
 * button that calls BrowserUtils.sendFeedback and then closes it. onCreate sets the layout and
 * widens the window. initViews then finds the views and sizes the rating bar to the height of the
 * star bitmap, making the bar one star tall.
 */
package com.mobile.clean.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.mobile.clean.R;
import com.mobile.clean.util.BrowserUtils;

public class RateDialog extends AlertDialog {

    private Context context;
    private RatingBar ratingBar;
    private Button cancelButton;
    private Button feedbackButton;

    public RateDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
    }

    /**
     * Fixes the bar height to the star bitmap's height, with width WRAP_CONTENT. If decoding
     * fails or gives height 0, the layout is left as it is.
     */
    private void applyStarSize() {
        int height = 0;
        try {
            // Decodes the whole bitmap only to read its height. A null result from decodeResource
            // throws on getHeight and lands in the catch, which leaves height at 0.
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.star_stroke);
            height = bitmap.getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (height != 0) {
            // The cast requires the rating bar's parent in view_rate to be a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ratingBar.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = height;
            ratingBar.setLayoutParams(params);
        }
    }

    /**
     * Must run after setContentView, because it looks up views in the dialog's layout.
     */
    public void initViews() {
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        feedbackButton = (Button) findViewById(R.id.btnFB);
        applyStarSize();
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
            }
        });
        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowserUtils.sendFeedback(context);
                if (isShowing()) {
                    dismiss();
                }
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_rate);
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams p = dialogWindow.getAttributes();
            // Stretches the dialog window to the full screen width before the views are bound.
            p.width = ViewGroup.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(p);
        }
        initViews();
    }


}
