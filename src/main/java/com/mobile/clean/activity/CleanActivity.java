/*
 * Runs the clean flow. With storage permissions it shows the loading fragment; without them it
 * shows a no-permission page, and the loading fragment appears once the permissions are granted.
 * Results from the loading fragment switch to the clean complete fragment, or to an ad completion
 * page with the all cleaned hint.
 */
package com.mobile.clean.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.mobile.clean.R;
import com.mobile.clean.fragment.AdCompleteFragment;
import com.mobile.clean.fragment.CleanCompleteFragment;
import com.mobile.clean.fragment.CleanLoadingFragment;
import com.mobile.clean.fragment.CleanResultListener;
import com.mobile.clean.fragment.NoPermissionFragment;

public class CleanActivity extends BaseAdActivity implements CleanResultListener {

    public static final String TAG = CleanActivity.class.getSimpleName();
    private CleanLoadingFragment cleanFragment;
    private AdCompleteFragment completeFragment;

    public static void start(Context context) {
        Intent intent = new Intent(context, CleanActivity.class);
        context.startActivity(intent);
    }

    private void showCleanFragment() {
        if (cleanFragment == null) {
            cleanFragment = new CleanLoadingFragment();
        }
        replaceFragment(cleanFragment);
    }

    @Override
    protected void onStoragePermissionGranted() {
        super.onStoragePermissionGranted();
        // The isAdded check keeps a second grant callback from replacing a loading fragment that
        // is already shown.
        if (cleanFragment == null || !cleanFragment.isAdded()) {
            showCleanFragment();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate and setContentView, because window features cannot be
        // added once the content is installed.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clean_activity);
        // When this returns false, checkPermissions has already started the permission request.
        if (checkPermissions()) {
            initAd();
            showCleanFragment();
        } else {
            replaceFragment(NoPermissionFragment.newInstance());
        }
    }

    @Override
    public void onCleanStarted() {
        setStatusBarColor(R.color.colorPrimaryDark);
        replaceFragment(CleanCompleteFragment.newInstance());
    }

    @Override
    public void onNothingToClean() {
        setStatusBarColor(R.color.colorPrimaryDark);
        // Created once and reused. The ad view is attached only when adView has been set.
        if (completeFragment == null) {
            completeFragment = AdCompleteFragment.newInstance(TAG);
        }
        if (adView != null) {
            completeFragment.setContentView(adView);
        }
        completeFragment.setHint(getString(R.string.all_cleaned));
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fragment_bottom_in, R.anim.fragment_top_out)
                .replace(R.id.fl_container, completeFragment)
                .commitAllowingStateLoss();
    }
}
