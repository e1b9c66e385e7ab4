/*
 * Base for screens that swap fragments into fl_container, with an ad view for subclasses and back
 * handling that can return to the home screen.
 */
package com.mobile.clean.activity;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.mobile.clean.R;

public abstract class BaseAdActivity extends BaseAppCompatActivity {
    protected View adView;

    protected void initAd() {
    }
    protected void replaceFragment(Fragment fragment) {
        // The replacement is committed even after state is saved, so it can be lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // clickFrom comes from the click_from extra. When it is set, HomeActivity is opened before
        // this screen finishes.
        if (!TextUtils.isEmpty(clickFrom)) {
            HomeActivity.start(this, null);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Up goes through onBackPressed here, not finish, so it gets the same home redirect.
        switch (menuItem.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
