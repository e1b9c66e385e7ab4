/*
 * Guides the user to grant usage access. The description names the page title passed to start, the
 * picture animates in, and then the settings button slides in and shakes. Tapping the button opens
 * the system usage-access settings with request code 18 and schedules, on the shared
 * CountdownTimer, a PermissionGuideActivity overlay over the settings screen. When that request
 * returns, this screen finishes whatever the outcome, so callers such as HomeActivity check access
 * again on their next attempt.
 */
package com.mobile.clean.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.clean.R;
import com.mobile.clean.util.CountdownTimer;

public class PermissionGuideAppManagerActivity extends BaseAppCompatActivity {

    private Animation picAnimation, buttonAnimation, shakeAnimation;
    private TextView descriptionText;
    private ImageView picImage;
    private Button appManagerButton;
    private Button animatedButton;
    private int pageTitle;

    public static void start(Context context, int pageTitle) {
        Intent starter = new Intent(context, PermissionGuideAppManagerActivity.class);
        starter.putExtra("com.prdsff.veryclean.extra_page_title", pageTitle);
        context.startActivity(starter);
    }

    private void initViews() {
        // The action bar title changes only for a non-zero title; the fallback below feeds only
        // the description.
        if (getSupportActionBar() != null && pageTitle != 0) {
            getSupportActionBar().setTitle(pageTitle);
        }
        appManagerButton = (Button) findViewById(R.id.permission_guide_appmanager_button);
        descriptionText = (TextView) findViewById(R.id.permissionGuideAppManagerDescription1);
        if (pageTitle == 0) {
            pageTitle = R.string.permission_guide_app_manager;
        }
        descriptionText.setText(getString(R.string.permission_guide_app_manager_description1, getString(pageTitle)));
        appManagerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                // Request code 18 is matched in onActivityResult.
                startActivityForResult(intent, 18);
                // Scheduled right after the settings screen is launched, so the overlay opens on
                // top of it once the countdown finishes.
                scheduleRedirect();
            }
        });
        picAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_permission_guide_pic_in);
        picImage = (ImageView) findViewById(R.id.permission_guide_appmanager_pic);
        picImage.startAnimation(picAnimation);
        picAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Chained from the end of the picture animation: the button becomes visible and
                // slides in, and the end of that slide starts the shake, so the three play one
                // after another.
                buttonAnimation = AnimationUtils.loadAnimation(PermissionGuideAppManagerActivity.this, R.anim.anim_permission_guide_button_in);
                animatedButton = (Button) findViewById(R.id.permission_guide_appmanager_button);
                animatedButton.startAnimation(buttonAnimation);
                animatedButton.setVisibility(View.VISIBLE);
                buttonAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        shakeAnimation = AnimationUtils.loadAnimation(PermissionGuideAppManagerActivity.this, R.anim.shake);
                        animatedButton.startAnimation(shakeAnimation);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void scheduleRedirect() {
        CountdownTimer.getInstance().startCountdown(500L, 500L, 4L, new CountdownTimer.TickListener<Long>() {
            @Override
            public void onTick(Long value) {
            }

            @Override
            public void onFinish() {
                // Passes type 1 as an extra. This activity is the context, although the settings
                // screen is in front by then.
                PermissionGuideActivity.start(PermissionGuideAppManagerActivity.this, 1);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_guide_appmanager);
        if (getIntent() != null) {
            // If the extra is absent, pageTitle stays 0 and initViews replaces it with the
            // default.
            pageTitle = getIntent().getIntExtra("com.prdsff.veryclean.extra_page_title", 0);
        }
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is ignored, so the screen closes after returning from settings whether or not
        // access was granted.
        if (requestCode == 18) {
            finish();
        }
    }
}
