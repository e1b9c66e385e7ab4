/*
 * Runs the boost flow. If PermissionUtils reports the needed access as missing, it first opens a
 * permission guide screen for a result. Once access is there, it shows a loading fragment seeded
 * with the percent from the intent. The loading fragment reports back through CleanResultListener,
 * which swaps in either the boost complete fragment or an ad completion page with the boosted
 * hint.
 */
package com.mobile.clean.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mobile.clean.R;
import com.mobile.clean.fragment.AdCompleteFragment;
import com.mobile.clean.fragment.BoostCompleteFragment;
import com.mobile.clean.fragment.BoostLoadingFragment;
import com.mobile.clean.fragment.CleanResultListener;
import com.mobile.clean.util.NotificationHelper;
import com.mobile.clean.util.PermissionUtils;

public class BoostActivity extends BaseAdActivity implements CleanResultListener {

    public static final String TAG = BoostActivity.class.getSimpleName();
    private BoostLoadingFragment progressFragment;
    private AdCompleteFragment completeFragment;
    /**
     * Set in onActivityResult and cleared in onResumeFragments, so the fragment swap is done in
     * onResumeFragments rather than in onActivityResult.
     */
    private boolean returnedFromPermissionGuide = false;

    public static void start(Context context, int percent) {
        Intent intent = new Intent(context, BoostActivity.class);
        intent.putExtra("progress", percent);
        context.startActivity(intent);
    }

    private void showProgressFragment() {
        // Defaults to 0 when the activity is started without the progress extra.
        int percent = getIntent().getIntExtra("progress", 0);
        // Created once and reused if the progress screen is shown again.
        if (progressFragment == null) {
            progressFragment = BoostLoadingFragment.newInstance(percent);

        }
        replaceFragment(progressFragment);
    }

    @Override
    public void onCleanStarted() {
        setStatusBarColor(R.color.colorPrimary);
        replaceFragment(BoostCompleteFragment.newInstance());
    }

    @Override
    public void onNothingToClean() {
        setStatusBarColor(R.color.colorPrimary);
        if (completeFragment == null) {
            // Created once and reused. The ad view is attached only when a subclass has set
            // adView.
            completeFragment = AdCompleteFragment.newInstance(TAG);
        }
        if (adView != null) {
            completeFragment.setContentView(adView);
        }
        completeFragment.setHint(getString(R.string.boosted));
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fragment_bottom_in, R.anim.fragment_top_out)
                .replace(R.id.fl_container, completeFragment)
                .commitAllowingStateLoss();
        // Also refreshes the resident notification when there was nothing to boost.
        NotificationHelper.updateResidentNotification(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 17 is the request code used in onCreate. If access is still missing after the guide, the
        // activity closes.
        if (requestCode == 17) {
            if (!PermissionUtils.hasPermission(this)) {
                finish();
            } else {
                returnedFromPermissionGuide = true;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boost);
        if (!PermissionUtils.hasPermission(this)) {
            Intent intent = new Intent(this, PermissionGuideAppManagerActivity.class);
            intent.putExtra("com.prdsff.veryclean.extra_page_title", R.string.text_pho_sd);
            startActivityForResult(intent, 17);
        } else {
            initAd();
            showProgressFragment();
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (returnedFromPermissionGuide) {
            returnedFromPermissionGuide = false;
            initAd();
            showProgressFragment();
        }
    }
}
