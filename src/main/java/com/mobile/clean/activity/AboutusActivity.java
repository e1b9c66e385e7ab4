/*
 * Shows an about screen: after the layout is inflated, it fills in the app name and the installed
 * version name from the package manager. It also underlines the service policy text and sets this
 * activity as that text's click listener.
 */
package com.mobile.clean.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mobile.clean.R;

public class AboutusActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private TextView appNameView;
    private TextView versionView;
    private TextView policyView;
    /**
     * Static entry point, so callers can open the screen without building the intent themselves.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AboutusActivity.class);
        context.startActivity(intent);
    }
    private void initViews() {
        appNameView = (TextView) findViewById(R.id.aboutus_app_name);
        versionView = (TextView) findViewById(R.id.aboutus_app_version);
        appNameView.setText(R.string.app_name);
        try {
            // Looks up this app's own package. If the lookup fails, the exception is only printed
            // and the version view keeps whatever text the layout gave it.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
            versionView.setText(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
             e.printStackTrace();
        }
        policyView = (TextView) findViewById(R.id.aboutus_service_policy);
        // setFlags replaces every paint flag with the underline flag alone, so any flag the paint
        // already had is cleared.
        policyView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        policyView.setOnClickListener(this);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);
        // Must come after setContentView, because findViewById only finds views in the layout that
        // has been inflated.
        initViews();
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }
}
