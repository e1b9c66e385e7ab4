/*
 * Runs the main dashboard: a two-page pager shows memory and storage usage, and four tiles open
 * junk cleaning, phone boost, notification cleaning and the app manager. onCreate wires the views,
 * builds the pager pages and then handles any redirect carried in the launch extras. onResume
 * refreshes the usage numbers each time the screen returns. The last memory percentage is kept in
 * a field and passed to BoostActivity from both the memory page and the boost tile, and back shows
 * an exit confirmation instead of closing.
 */
package com.mobile.clean.activity;

import android.content.Context;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.eleven.clearlib.memory.MemoryStats;
import com.lwj.widget.viewpagerindicator.ViewPagerIndicator;
import com.mobile.clean.R;
import com.mobile.clean.adapter.PagerItemAdapter;
import com.mobile.clean.util.AppUtils;
import com.mobile.clean.util.BrowserUtils;
import com.mobile.clean.util.Logger;
import com.mobile.clean.util.NotificationHelper;
import com.mobile.clean.util.PermissionUtils;
import com.mobile.clean.util.SizeFormatter;
import com.mobile.clean.util.StorageInfo;
import com.mobile.clean.util.StorageUtils;
import com.mobile.clean.views.HomeUseageView;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private LinearLayout junkLayout, phoneBoostLayout, quietNotificationLayout, appManagerLayout;
    private ViewPager viewPager;

    private HomeUseageView memoryUsageView;
    private HomeUseageView storageUsageView;
    private List<View> pages = new ArrayList<>();
    private PagerItemAdapter pagerAdapter;
    private CoordinatorLayout coordinatorLayout;
    private ViewPagerIndicator viewPagerIndicator;
    /**
     * Set by refreshUsage and read at click time, so boost launches get the value from the latest
     * resume.
     */
    private int memoryPercent = 0;

    /**
     * Extras are forwarded so that handleRedirect can act on "pageName".
     */
    public static void start(Context context, Bundle bundle) {
        Intent starter = new Intent(context, HomeActivity.class);
        if (bundle != null) {
            starter.putExtras(bundle);
        }
        context.startActivity(starter);
    }

    /**
     * Logs every extra, then acts only on a non-empty "pageName". The value "redirectBrowser"
     * opens the "url" extra when it is an http or https address. Any other name is started as an
     * activity only when isOwnActivity accepts it, and all extras are forwarded. Any exception
     * from class loading or starting is printed, and the redirect is dropped.
     */
    private void handleRedirect() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            String pageName;
            if (bundle != null) {
                try {
                    for (String key : bundle.keySet()) {
                        Logger.log("Key: " + key + " Value: " + bundle.get(key));
                    }
                    pageName = bundle.getString("pageName");
                    if (!TextUtils.isEmpty(pageName)) {
                        if (TextUtils.equals("redirectBrowser", pageName)) {
                            String url = bundle.getString("url");
                            Logger.log("redirectBrowser：" + url);
                            if (isWebUrl(url)) {
                                BrowserUtils.openUrl(this, url);
                            }
                        } else if (isOwnActivity(pageName)) {
                            // Class.forName here initializes the class, which isOwnActivity
                            // avoided. By this point the name is known to be an Activity in this
                            // package.
                            Intent startIntent = new Intent(this, Class.forName(pageName));
                            startIntent.putExtras(bundle);
                            Logger.log("redirect to page：" + pageName);
                            startActivity(startIntent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Null or empty input gives false. A string without a scheme parses to a null scheme and also
     * gives false, as does a scheme such as ftp. Case is ignored, so "HTTPS" passes.
     */
    private boolean isWebUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    private boolean isOwnActivity(String className) {
        try {
            // The class is loaded without initialization, so the static initializers of rejected
            // names never run. It is accepted only when it subclasses Activity and its package
            // name equals this class's package name exactly, so a class in a subpackage such as
            // com.mobile.clean.activity.x is refused.
            Class<?> cls = Class.forName(className, false, getClassLoader());
            Package pkg = cls.getPackage();
            return Activity.class.isAssignableFrom(cls) && pkg != null
                    && TextUtils.equals(pkg.getName(), HomeActivity.class.getPackage().getName());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Page order fixes the pager indexes: memory is page 0 and storage is page 1. The pages get
     * their numbers later in refreshUsage, which runs from onResume after onCreate.
     */
    private void setupUsageViews() {
        memoryUsageView = new HomeUseageView(this);
        memoryUsageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BoostActivity.start(HomeActivity.this, memoryPercent);
            }
        });
        pages.add(memoryUsageView);

        storageUsageView = new HomeUseageView(this);
        storageUsageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CleanActivity.start(HomeActivity.this);
            }
        });
        pages.add(storageUsageView);

        pagerAdapter = new PagerItemAdapter(pages);
        viewPager.setAdapter(pagerAdapter);
        viewPagerIndicator.setViewPager(viewPager);
        onPagerReady();
    }

    private void onPagerReady() {

    }

    private void refreshUsage() {
        // memory
        long memorySize = MemoryStats.getTotalMemory();
        // Stored for the boost launches as well as shown on the memory page.
        memoryPercent = MemoryStats.getUsedPercent();
        memoryUsageView.setTitle(getString(R.string.memory) + "\n" + SizeFormatter.formatSize(memorySize));
        memoryUsageView.setProgress(memoryPercent);

        // storage
        StorageInfo external = StorageUtils.getExternalStorageInfo();
        StorageInfo internal = StorageUtils.getInternalStorageInfo(this);
        long freeSize = 0;
        long totalSize = 0;
        // When external storage is present, free and total sizes are summed across both volumes;
        // otherwise only internal storage counts.
        if (external != null) {
            freeSize = external.availableBytes + internal.availableBytes;
            totalSize = external.totalBytes + internal.totalBytes;
        } else {
            freeSize = internal.availableBytes;
            totalSize = internal.totalBytes;
        }
        storageUsageView.setTitle(getString(R.string.storge) + "\n" + SizeFormatter.formatSize(totalSize));
        // Multiplying before dividing keeps integer precision. For example, 64 GB total with 16 GB
        // free gives 48 GB × 100 / 64 GB = 75.
        int storagePercent = (int) ((totalSize - freeSize) * 100 / totalSize);
        storageUsageView.setProgress(storagePercent);

        // Refreshed here too, so the resident notification follows each resume of this screen.
        NotificationHelper.updateResidentNotification(this);
    }

    /**
     * All four tiles share this activity's onClick, which switches on the view id.
     */
    private void initViews() {
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorlayout_home);
        viewPager = (ViewPager) findViewById(R.id.vpUseage);
        viewPagerIndicator = (ViewPagerIndicator) findViewById(R.id.indicator_line);

        junkLayout = (LinearLayout) findViewById(R.id.ll_junkfiles_layout);
        junkLayout.setOnClickListener(this);
        phoneBoostLayout = (LinearLayout) findViewById(R.id.ll_phoneboost_layout);
        phoneBoostLayout.setOnClickListener(this);
        quietNotificationLayout = (LinearLayout) findViewById(R.id.ll_quietnotification_layout);
        quietNotificationLayout.setOnClickListener(this);
        appManagerLayout = (LinearLayout) findViewById(R.id.ll_appmanager_layout);
        appManagerLayout.setOnClickListener(this);
    }

    /**
     * When usage access is missing, opens the guide titled with the app-manager string and returns
     * false, so the caller must not open the app manager.
     */
    private boolean checkUsageAccess() {
        boolean granted = true;
        if (!PermissionUtils.hasPermission(this)) {
            PermissionGuideAppManagerActivity.start(this, R.string.permission_guide_app_manager);
            granted = false;
        }
        return granted;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // initViews must come first, because setupUsageViews needs the pager and the indicator.
        // handleRedirect runs last, so a redirected page opens on top of a fully built home
        // screen.
        initViews();
        checkPermissions();
        setupUsageViews();
        AppUtils.checkForUpdate(HomeActivity.this);
        handleRedirect();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        int id = item.getItemId();
        switch (id) {
            case R.id.action_setting:
                SettingsActivity.start(this);
                handled = true;
                break;

            // An item with id 1 is consumed with no action.
            case 1:
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_appmanager_layout:
                if (checkUsageAccess()) {
                    AppManagerActivity.start(this);
                }
                break;

            case R.id.ll_junkfiles_layout:
                CleanActivity.start(this);
                break;

            case R.id.ll_phoneboost_layout:
                BoostActivity.start(this, memoryPercent);
                break;

            case R.id.ll_quietnotification_layout:
                NotifyListActivity.start(this);
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The screen finishes only through the snackbar's OK action; if the snackbar times out,
        // the screen stays.
        showExitConfirm();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshUsage();
    }

    private void showExitConfirm() {
        Snackbar.make(coordinatorLayout, R.string.exit_confirm, Snackbar.LENGTH_LONG)
                .setAction(getString(android.R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                }).show();
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return false;
    }
}
