/*
 * Lists the installed non-system apps, except this app itself, in three tabbed AppListFragment
 * pages, and fills in each app's storage size afterwards. onCreate registers a package-removed
 * receiver, then loadApps reads the package list on an io thread. Back on the main thread, it
 * builds the pager tabs and starts querySizes. Sizes reach the tabs in two ways: on Android O and
 * later through the observable's onNext, and earlier through reflective getPackageSizeInfo
 * callbacks posted to messageHandler. appList, the three tab fields and disposables are shared
 * between these steps, and onDestroy unregisters the receiver and disposes the subscriptions.
 */
package com.mobile.clean.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.mobile.clean.R;
import com.mobile.clean.bean.AppInfo;
import com.mobile.clean.fragment.AppListFragment;
import com.mobile.clean.fragment.CachedFragmentPagerAdapter;
import com.mobile.clean.util.Logger;
import com.mobile.clean.util.SafeHandler;
import com.mobile.clean.util.StorageUtils;
import com.mobile.clean.views.SlidingTab;

import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class AppManagerActivity extends BaseAppCompatActivity {

    /**
     * Holds both the load subscription and the size-query subscription, so onDestroy can cancel
     * them together.
     */
    io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Reflective handle to getPackageSizeInfo. It stays null on Android O and later or when the
     * lookup fails, and querySizes then skips the per-app calls and only logs.
     */
    private Method packageSizeMethod = null;
    private String tag = AppManagerActivity.class.getSimpleName();
    /**
     * Replaced wholesale by the loaded list. The pager adapter hands this same list to each tab,
     * and querySizes walks it.
     */
    private List<AppInfo> appList = new ArrayList<>();

    /**
     * Receives the size results posted from the pre-O stats callbacks. A message with what 0
     * carries an AppInfo whose size is already set, and it is forwarded to each tab that exists.
     * Any other what returns false, so the message is not consumed here.
     */
    private SafeHandler messageHandler = new SafeHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 0) {
                AppInfo info = (AppInfo) message.obj;
                // The pager adapter creates the tabs only when pages are requested, so any tab may
                // still be null here; a null tab simply misses the update.
                if (null != secondTab) {
                    secondTab.updateAppSize(info);
                }
                if (null != firstTab) {
                    firstTab.updateAppSize(info);
                }

                if (null != thirdTab) {
                    thirdTab.updateAppSize(info);
                }
                return true;
            }
            return false;
        }
    });

    /**
     * Removes an uninstalled package from every tab that exists. The intent data is a package:
     * URI, so it must be non-null to yield a name.
     */
    private BroadcastReceiver packageRemovedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == context || null == intent) {
                return;
            }
            if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                if (null == intent.getData()) {
                    return;
                }
                // For example, data "package:com.example.app" gives the name "com.example.app".
                String pkgName = intent.getData().getSchemeSpecificPart();
                if (null != firstTab) {
                    firstTab.removeApp(pkgName);
                }

                if (null != secondTab) {
                    secondTab.removeApp(pkgName);
                }

                if (null != thirdTab) {
                    thirdTab.removeApp(pkgName);
                }

            }
        }
    };
    /**
     * Set by AppPagerAdapter.createFragment when the pager asks for each page; null until then.
     */
    private AppListFragment firstTab;
    private AppListFragment secondTab;
    private AppListFragment thirdTab;

    /**
     * Copies the fields the list needs out of a PackageInfo. userApp is false when FLAG_SYSTEM is
     * set, and inRom is false when FLAG_EXTERNAL_STORAGE is set. dataDir is stored as the cache
     * directory, and querySizes later passes it to StorageUtils on Android O and later.
     */
    private AppInfo toAppInfo(PackageInfo info, PackageManager mPackageManager) {
        AppInfo appInfo = new AppInfo();
        // loadIcon and loadLabel read resources through the package manager. loadApps calls this
        // from its io-thread callable.
        Drawable icon = info.applicationInfo.loadIcon(mPackageManager);
        appInfo.setCacheDir(info.applicationInfo.dataDir);
        appInfo.setAppIcon(icon);
        int iFlag = info.applicationInfo.flags;
        appInfo.setUid(info.applicationInfo.uid);
        if ((iFlag & ApplicationInfo.FLAG_SYSTEM) != 0) {
            appInfo.setUserApp(false);
        } else {
            appInfo.setUserApp(true);
        }

        if ((iFlag & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
            appInfo.setInRom(false);
        } else {
            appInfo.setInRom(true);
        }

        appInfo.setAppName(info.applicationInfo.loadLabel(mPackageManager).toString());
        appInfo.setPackname(info.packageName);
        appInfo.setVersion(info.versionName);
        appInfo.setLastUpdateTime(info.lastUpdateTime);
        return appInfo;
    }


    public static void start(Context context) {
        Intent intent = new Intent(context, AppManagerActivity.class);
        context.startActivity(intent);
    }

    private void registerPackageReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        //监听移除
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, so without this data scheme the filter would
        // match none of them.
        intentFilter.addDataScheme("package");
        registerReceiver(packageRemovedReceiver, intentFilter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_manager);
        // Paired with unregisterReceiver in onDestroy.
        registerPackageReceiver();
        initViews();
        loadApps();
    }

    private RelativeLayout contentLayout;
    private ProgressBar progressBar;

    private void initViews() {
        slidingTab = (SlidingTab) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.pagerFragmentTask);
        // Keeps up to two pages on each side of the current one alive, so with three tabs all
        // three fragments stay created once built.
        viewPager.setOffscreenPageLimit(2);
        contentLayout = (RelativeLayout) findViewById(R.id.rl_content);
        progressBar = (ProgressBar) findViewById(R.id.pb);
    }

    SlidingTab slidingTab;
    ViewPager viewPager;

    private void loadApps() {
        // The content stays hidden behind the progress bar until the package list arrives, or the
        // bar alone is hidden on error.
        contentLayout.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        disposables.add(io.reactivex.Observable.fromCallable(new Callable<List<AppInfo>>() {
                    @Override
                    public List<AppInfo> call() throws Exception {
                        return queryInstalledApps();
                    }

                    public List<AppInfo> queryInstalledApps() {
                        List<AppInfo> tempList = new ArrayList<>();
                        PackageManager packageManager = getPackageManager();

                        // Flag 0 asks only for basic package data; every field used later comes
                        // from applicationInfo and the package's own fields.
                        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);

                        for (PackageInfo packageInfo : packageInfos) {
                            // System apps are skipped here, so every AppInfo that reaches the tabs
                            // has userApp set to true.
                            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                                continue;
                            }
                            AppInfo appInfo = toAppInfo(packageInfo, packageManager);
                            // Leaves this app itself out of the list by comparing package names.
                            if (TextUtils.equals(getPackageName(), appInfo.getPackname())) {
                                continue;
                            }
                            tempList.add(appInfo);
                        }
                        return tempList;
                    }
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<List<AppInfo>>() {
                    @Override
                    public void accept(@NonNull List<AppInfo> appsInfos) throws Exception {
                        contentLayout.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.INVISIBLE);
                        // Must be assigned before setupTabs, because the adapter passes appList to
                        // each fragment it creates.
                        appList = appsInfos;
                        setupTabs();
                        // Before Android O the sizes are read through the hidden getPackageSizeInfo method
                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                            try {
                                // Looked up after the list loads and before querySizes, which
                                // reads it. A failed lookup only prints the exception.
                                packageSizeMethod = getPackageManager().getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                            } catch (NoSuchMethodException e) {
                                e.printStackTrace();
                            }
                        }
                        querySizes();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // The list could not be read: stop the spinner instead of crashing.
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }));
    }

    /**
     * Builds the adapter and styles the tab strip. The page count comes from the R.array.applist
     * string array.
     */
    private void setupTabs() {

        pagerAdapter = new AppPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // Converts 4 dp to pixels; for example, at a display density of 2.0 this gives 8 px.
        final int pageMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        slidingTab.setViewPager(viewPager);

        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        slidingTab.setShouldExpand(true);

        slidingTab.setDividerColor(Color.TRANSPARENT);

        slidingTab.setUnderlineHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1, metrics));
        slidingTab.setIndicatorHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1, metrics));
        // Converts 16 sp to pixels, scaled by both screen density and the user's font scale.
        slidingTab.setTextSize((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 16, metrics));
        slidingTab.setTextColor(Color.parseColor("#ffffff"));
        slidingTab.setIndicatorColor(Color.parseColor("#ffffff"));
        slidingTab.setSelectedTextColor(Color.parseColor("#ffffff"));
        slidingTab.setTabBackground(0);


    }

    AppPagerAdapter pagerAdapter;


    /**
     * Emits each app with its size filled in. On Android O and later, each size is computed in
     * turn on the io thread through StorageUtils and emitted with onNext. Before O, each app
     * starts an asynchronous getPackageSizeInfo call whose result arrives later through
     * messageHandler, so onComplete can be sent before those sizes come in.
     */
    private void querySizes() {

        io.reactivex.Observable.create(new ObservableOnSubscribe<AppInfo>() {
                              @Override
                              public void subscribe(final ObservableEmitter<AppInfo> emitter) throws IllegalAccessException, InvocationTargetException {
                                  if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                      for (final AppInfo app : appList) {
                                          app.setPkgSize(StorageUtils.getAppStorageSize(AppManagerActivity.this, new File(app.getCacheDir()), app.getPackname()));
                                          emitter.onNext(app);
                                      }
                                  } else {
                                      for (final AppInfo app : appList) {
                                          if (packageSizeMethod != null) {

                                              Logger.verbose("query size");
                                              // Invoked on the PackageManager instance. An
                                              // exception from the reflective call ends the stream
                                              // through onError, which only logs.
                                              packageSizeMethod.invoke(getPackageManager(), app.getPackname(), new IPackageStatsObserver.Stub() {
                                                  @Override
                                                  public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
                                                      Logger.verbose("onGetStatsCompleted:" + pStats.cacheSize + pStats.codeSize + pStats.dataSize);
                                                      // The size is the sum of the cache, code and data
                                                      // bytes; for example, 1000 + 20000 + 5000 gives
                                                      // 26000.
                                                      app.setPkgSize(pStats.cacheSize + pStats.codeSize + pStats.dataSize);
                                                      Message message = new Message();
                                                      message.what = 0;
                                                      message.obj = app;
                                                      // The callback does not touch the tabs itself; it
                                                      // hands the app to messageHandler with a 100 ms
                                                      // delay.
                                                      messageHandler.sendMessageDelayed(message, 100);

                                                  }
                                              });

                                          } else {
                                              Logger.verbose("mGetPackageSizeInfoMethod is null");
                                          }
                                      }

                                  }
                                  emitter.onComplete();

                              }
                          }
        ).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new Observer<AppInfo>() {

            @Override
            public void onError(Throwable e) {
                Logger.verbose(tag, "onError=" + e.getMessage());
            }

            @Override
            public void onSubscribe(Disposable d) {
                // Adding the subscription here lets onDestroy dispose it.
                disposables.add(d);
            }

            @Override
            public void onNext(AppInfo appInfo) {
                Logger.verbose("onNext:" + appInfo.getPkgSize());
                if (null != secondTab) {
                    secondTab.updateAppSize(appInfo);
                }
                if (null != firstTab) {
                    firstTab.updateAppSize(appInfo);
                }
                if (null != thirdTab) {
                    thirdTab.updateAppSize(appInfo);
                }
            }

            @Override
            public void onComplete() {
                Logger.verbose(tag, "onComplete()");
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate. dispose then cancels the pending load and size
        // queries, so their callbacks no longer reach this activity's views.
        if (null != packageRemovedReceiver) {
            unregisterReceiver(packageRemovedReceiver);
        }
        disposables.dispose();

    }

    /**
     * Pager adapter whose page count is the length of the titles array. Each requested position
     * creates a new AppListFragment, stores it in the matching tab field and registers it with the
     * cached adapter.
     */
    public class AppPagerAdapter extends CachedFragmentPagerAdapter {
        private final String[] titles;

        public AppPagerAdapter(FragmentManager fm) {
            super(fm);
            titles = getResources().getStringArray(R.array.applist);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            return createFragment(position);
        }

        public AppListFragment createFragment(int position) {
            AppListFragment fragment;
            // Position 0 maps to the first tab and 1 to the second. Every other position, 2
            // included, creates the third tab, and the index passed to setApps tells the fragment
            // which page it is.
            if (position == 0) {

                firstTab = new AppListFragment();
                registerFragment(firstTab);
                firstTab.setApps(0, appList);
                fragment = firstTab;

            } else if (position == 1) {
                secondTab = new AppListFragment();
                registerFragment(secondTab);
                secondTab.setApps(1, appList);
                fragment = secondTab;

            } else {

                thirdTab = new AppListFragment();
                registerFragment(thirdTab);
                thirdTab.setApps(2, appList);
                fragment = thirdTab;
            }

            return fragment;

        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }


    }


}
