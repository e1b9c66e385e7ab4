/*
 * Shows a short hint overlay: a hand image slides sideways, and the text names the app. The screen
 * closes on the confirm button, on any touch that reaches the activity, or when the shared
 * countdown finishes. The hand animation repeats forever and is cancelled together with the
 * countdown in onDestroy.
 */
package com.mobile.clean.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.clean.R;
import com.mobile.clean.util.ActionLogger;
import com.mobile.clean.util.CountdownTimer;

public class PermissionGuideActivity extends AppCompatActivity{

    private ImageView handImage;
    private TextView hintText;
    private Button confirmButton;
    private ObjectAnimator animator;

    public static void start(Context context, int type){
        Intent starter = new Intent(context, PermissionGuideActivity.class);
        starter.putExtra("type", type);
        context.startActivity(starter);
    }

    private void initViews(){
        handImage = (ImageView) findViewById(R.id.imgHand);
        // The 30 dp offset is converted to pixels, so the hand travels the same physical distance
        // on every screen density.
        float spaceWidth = ActionLogger.dpToPx(getResources(), 30);
        animator = ObjectAnimator.ofFloat(handImage, "translationX", 0, spaceWidth);
        // Repeats in the default restart mode, so each one-second pass jumps back to 0 and slides
        // again.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(1000);
        animator.start();

        hintText = (TextView) findViewById(R.id.tvHint);
        hintText.setText(getString(R.string.vist_hint, getString(R.string.app_name)));
        confirmButton = (Button) findViewById(R.id.permissionGuideConfirmButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The tick callback does nothing; only onFinish matters, and it closes the guide without
        // user action.
        CountdownTimer.getInstance().startCountdown(0L, 1000L, 4L, new CountdownTimer.TickListener<Long>() {
            @Override
            public void onTick(Long value) {
            }

            @Override
            public void onFinish() {
               finish();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_guide);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the shared countdown so it does not finish this screen after it is gone, and the
        // endless hand animation so it does not keep the screen's views.
        CountdownTimer.getInstance().cancel();
        animator.cancel();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes the touch, so any touch that no child view takes closes the
        // guide.
        finish();
        return true;
    }
}
