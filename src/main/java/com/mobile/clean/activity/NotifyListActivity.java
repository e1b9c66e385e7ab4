/*
 * Shows the notification list once notification-listener access is granted. onCreate calls
 * checkPermissionAndLoad, which either opens the system listener settings or binds the service,
 * asks it to collect notifications and shows the list fragment. When the base class reports that
 * access changed, a grant restarts the service and sets a flag that onResumeFragments consumes,
 * and a refusal finishes the screen. When the list fragment reports nothing left to clean, a
 * result fragment carrying the ad view replaces it.
 */
package com.mobile.clean.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mobile.clean.R;
import com.mobile.clean.fragment.AdCompleteFragment;
import com.mobile.clean.fragment.CleanResultListener;
import com.mobile.clean.fragment.NotifyListFragment;
import com.mobile.clean.service.NotifyManagerService;
import com.mobile.clean.util.NotificationHelper;

/**
 * Lists notifications for cleaning and needs notification-listener access.
 */
public class NotifyListActivity extends BaseAdActivity implements CleanResultListener {
    public static final String TAG = NotifyListActivity.class.getSimpleName();

    private AdCompleteFragment completeFragment;
    private NotifyListFragment listFragment;
    private boolean permissionGranted = false;

    public static void start(Context context) {
        Intent starter = new Intent(context, NotifyListActivity.class);
        context.startActivity(starter);
    }

    private void checkPermissionAndLoad() {
        if (!NotificationHelper.isListenerEnabled(this)) {
            NotificationHelper.openNotificationListenerSettings(this);
        } else {
            startNotifyService();
            setupActionBar();
            // The fragment is created once and reused by both paths that show it.
            if (listFragment == null) {
                listFragment = NotifyListFragment.newInstance();
            }
            replaceFragment(listFragment);
        }
    }

    private void startNotifyService() {
        // bind service
        if (!NotifyManagerService.isListenerConnected) {
            // Rebinds only when the listener is not connected. The collect action below is sent
            // either way, so the list gets fresh data.
            NotifyManagerService.rebindListener(this);
        }
        //collect notifications
        NotifyManagerService.sendCollectAction(this);
    }

    @Override
    protected void onNotificationAccessChanged(boolean enabled) {
        super.onNotificationAccessChanged(enabled);
        if (enabled) {
            startNotifyService();
            // The fragment swap is left to onResumeFragments, where committing a transaction is
            // allowed after returning from the settings screen.
            permissionGranted = true;
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notifylist_activity);
        checkPermissionAndLoad();
    }

    /**
     * Shows the list once after the grant; later resumes keep whatever page is showing.
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (permissionGranted) {
            permissionGranted = false;
            setupActionBar();
            if (listFragment == null) {
                listFragment = NotifyListFragment.newInstance();
            }
            replaceFragment(listFragment);
        }
    }

    @Override
    public void onCleanStarted() {

    }

    @Override
    public void onNothingToClean() {
        // Clears the posted notifications before showing the result page.
        NotifyManagerService.sendCancelAction(this);
        if (completeFragment == null) {
            completeFragment = AdCompleteFragment.newInstance(TAG);
        }

        // If the base class has no ad view, the result fragment shows only the hint.
        if (adView != null) {
            completeFragment.setContentView(adView);
        }
        completeFragment.setHint(getString(R.string.all_cleaned));

        // commitAllowingStateLoss avoids an exception if state was already saved, at the cost of
        // the swap being lost on restore.
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.fragment_bottom_in, R.anim.fragment_top_out)
                .replace(R.id.fl_container, completeFragment)
                .commitAllowingStateLoss();
    }
}
