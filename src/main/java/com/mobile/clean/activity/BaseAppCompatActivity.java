/*
 * Common base for the app's activities: in onCreate it enables vector resources, sets up the
 * action bar and reads the click_from extra. It routes storage permission results from
 * EasyPermissions, and notification-listener results, to empty hook methods that subclasses
 * override. It also offers a helper that colours the action bar and status bar.
 */
package com.mobile.clean.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.view.MenuItem;

import com.mobile.clean.R;
import com.mobile.clean.util.AppUtils;
import com.mobile.clean.util.Logger;
import com.mobile.clean.util.NotificationHelper;
import com.mobile.clean.util.StatusBarUtils;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public  abstract class BaseAppCompatActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
   /**
    * Up is shown unless a subclass returns false from isHomeAsUpEnabled. Elevation is set to 0
    * only on Lollipop and later.
    */
   protected void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (isHomeAsUpEnabled()) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setElevation(0.0f);
            }
        }
    }

    /**
     * 设置页面导航栏颜色
     */
    public void setStatusBarColor(@ColorRes int color){
      // Does nothing when there is no action bar, so the status bar colour is then left unchanged
      // too.
      ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(AppUtils.getAppContext(),color)));
            StatusBarUtils.setColor(this, ContextCompat.getColor(AppUtils.getAppContext(),color));
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Logger.debug("onPermissionsGranted");
        if (requestCode == WRITE_REQUEST_PERMISSION) {
            onStoragePermissionGranted();
        }
    }

    protected void onNotificationAccessChanged(boolean enabled) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Logger.debug("onPermissionsDenied");
        if (requestCode == WRITE_REQUEST_PERMISSION) {
            onStoragePermissionDenied();
        }
    }

    /**
     * Request code shared by checkPermissions and both permission callbacks to recognise the
     * storage request.
     */
    private static final int WRITE_REQUEST_PERMISSION = 2002;
    /**
     * Both write and read external storage must be held for checkPermissions to return true.
     */
    protected String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    protected String clickFrom;

    /**
     * clickFrom stays null when there is no intent or no extra. BaseAdActivity reads it on back
     * press.
     */
    protected void parseIntent() {
        Intent intent = getIntent();
        if (null != intent) {
            clickFrom = intent.getStringExtra("click_from");
            if (!TextUtils.isEmpty(clickFrom)) {
            }
        }

    }
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    /**
     * Returns true only when every permission is already held. Otherwise it requests them and
     * returns false, and the answer arrives later in onStoragePermissionGranted or
     * onStoragePermissionDenied.
     */
    protected boolean checkPermissions() {

        if (EasyPermissions.hasPermissions(this, permissions)) {
            Logger.debug("hasPermissions");
            return true;

        } else {
            Logger.debug("reuest permission");
            EasyPermissions.requestPermissions(this, this.getString(R.string.permission_sdcard_phone),
                    WRITE_REQUEST_PERMISSION, permissions);
        }

        return false;
    }

    protected void onStoragePermissionGranted() {

    }

    protected void onStoragePermissionDenied() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result for request 1002 is judged by the notification listener state and reported
        // through onNotificationAccessChanged. When it is false, permission_notify_failed is also
        // shown.
        if (requestCode == 1002) {
            if (!NotificationHelper.isListenerEnabled(this)) {
                onNotificationAccessChanged(false);
                es.dmoral.toasty.Toasty.error(this, getString(R.string.permission_notify_failed)).show();
            } else {
                onNotificationAccessChanged(true);
            }
        }

        Logger.debug("requestCode:" + requestCode + ";resultCode:" + resultCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before a subclass inflates its layout after super.onCreate, so vector drawables in
        // that layout can load.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setupActionBar();

        // Runs inside the base onCreate, so clickFrom is already set by the time subclass code
        // after super.onCreate runs.
        parseIntent();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing the result to EasyPermissions is what triggers onPermissionsGranted and
        // onPermissionsDenied above.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
