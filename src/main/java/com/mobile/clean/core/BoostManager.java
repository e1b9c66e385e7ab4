/*
 * Finds third-party apps that are running or were used recently, lets the caller pick which to
 * stop, and then stops them. startBoostScan chooses the source by API level: usage stats for the
 * last hour above Marshmallow, and the process list otherwise. queryAndEmit turns each entry into
 * an AppEntry on a computation thread and hands the entries to the listener one by one on the main
 * thread. scannedApps is filled only through setScannedApps, so boost acts on whatever list the
 * caller stored there, and it saves the boost time that later scans use to drop apps not used
 * since then. prepareResults, getResults and killResults keep a second list, resultApps, for
 * stopping apps without a scan screen.
 */
package com.mobile.clean.core;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;

import com.eleven.clearlib.thread.ThreadPool;
import com.mobile.clean.MainApplication;
import com.mobile.clean.bean.AppEntry;
import com.mobile.clean.core.process.ProcessLister;
import com.mobile.clean.core.process.models.AndroidProcess;
import com.mobile.clean.util.AppUtils;
import com.mobile.clean.util.Logger;
import com.mobile.clean.util.PreferenceStore;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BoostManager {
    /**
     * Created anew by each startBoostScan, and queryAndEmit adds its subscription to it, so
     * queryAndEmit has to run after that assignment.
     */
    private io.reactivex.disposables.CompositeDisposable disposables;
    private PackageManager packageManager;
    /**
     * Holds the apps the caller chose from a scan. When it is non-empty, startBoostScan returns it
     * without scanning, and boost and killResults clear it. Its iterators walk a snapshot, so the
     * main thread may change it while boost iterates on a worker thread.
     */
    private List<AppEntry> scannedApps;
    /**
     * Filled by prepareResults and never cleared in this class, so once it holds entries, later
     * prepareResults calls keep the old ones.
     */
    private List<AppEntry> resultApps;
    private Context context;
    /**
     * Lower bound on last-used time for usage-stats entries. It is 0 when the last boost is over
     * an hour old, and the saved last boost time otherwise.
     */
    private long startTime;
    private SimpleArrayMap<String, String> labelCache;
    /**
     * Created lazily by getInstance with double-checked locking; volatile makes the fully built
     * object visible to other threads.
     */
    private static volatile BoostManager instance;
    /**
     * getPackageManager is called on MainApplication.appContext here, so that field must be set
     * before the first getInstance call.
     */
    private BoostManager() {
        this.labelCache = new ArrayMap<>();
        this.context = MainApplication.appContext;
        this.packageManager = this.context.getPackageManager();
        this.scannedApps = new CopyOnWriteArrayList<>();
        this.resultApps = new CopyOnWriteArrayList<>();
    }

    /**
     * Returns null for skipped packages, for system apps, and for apps last used before
     * startTime, which are apps not used since the last boost. startBoostScan sets
     * startTime before this runs.
     */
    private AppEntry createItemFromStats(UsageStats stats, SimpleArrayMap<String, String> labelCache) {
        AppEntry item = null;
        String packageName = stats.getPackageName();
        ApplicationInfo appInfo = AppUtils.getApplicationInfo(packageName, this.packageManager);
        // The skip check comes first, so appInfo is known to be non-null in the branch below.
        if(shouldSkipPackage(packageName, appInfo)) {
            return null;
        } else {
            // Only non-system apps are offered; a system app falls through with item still null.
            if((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                // Example: if the last boost was saved 20 minutes ago, startTime is that moment.
                // An app last used 25 minutes ago is then logged with exclude and dropped, while
                // one used 5 minutes ago is kept.
                if(stats.getLastTimeUsed() < startTime) {
                    Logger.log("pkg=" + packageName + ",firstTimestamp=" + new Date(stats.getFirstTimeStamp()) + ",lastTimestamp=" + new Date(stats.getLastTimeStamp()) + ",lastTimeUsed=" + new Date(stats.getLastTimeUsed()) + ",exclude");
                } else {
                    Logger.log("pkg=" + packageName + ",firstTimestamp=" + new Date(stats.getFirstTimeStamp()) + ",lastTimestamp=" + new Date(stats.getLastTimeStamp()) + ",lastTimeUsed=" + new Date(stats.getLastTimeUsed()));
                    item = createItem(appInfo);
                }
            }
            return item;
        }
    }

    /**
     * Builds the entry from the label, the icon, the package name and the length of the APK file
     * at publicSourceDir. The size counts only that file, not the app's data or cache.
     */
    private AppEntry createItem(ApplicationInfo appInfo) {
        AppEntry item = new AppEntry();
        item.setAppName((String) appInfo.loadLabel(packageManager));
        item.setIcon(appInfo.loadIcon(packageManager));
        item.setPackageName(appInfo.packageName);
        String dir = appInfo.publicSourceDir;
        float size = (float) new File(dir).length();
        // APKs larger than 200 MB count with half their size
        item.setSize(size > 2.097152E8F ? (long)(size / 2.0F):(long)size);
        return item;
    }


    /**
     * Same filtering as createItemFromStats but without the last-used check, so every non-system
     * package that is not skipped yields an entry.
     */
    private AppEntry createItemForPackage(String packageName, SimpleArrayMap<String, String> labelCache) {
        ApplicationInfo appInfo = AppUtils.getApplicationInfo(packageName, this.packageManager);
        return !shouldSkipPackage(packageName, appInfo) && (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0?this.createItem(appInfo):null;
    }

    public static BoostManager getInstance() {
        if (instance == null) {
            synchronized (BoostManager.class) {
                if (instance == null) {
                    instance = new BoostManager();
                }
            }
        }
        return instance;
    }

    /**
     * Shares its preference key with CleanManager, so boost sizes and clean sizes add up in one
     * running total.
     */
    private void saveTotalCleanSize(long size) {
        PreferenceStore.getInstance().putLong("com.prdsff.veryclean.key_total_clean_size", size);
    }

    /**
     * With useStats the list must hold UsageStats, and otherwise AndroidProcess. A mismatch throws
     * ClassCastException inside subscribe, which RxJava routes to onError.
     */
    private <T> void queryAndEmit(final List<T> list, final BoostListener listener, final boolean useStats) {
        Observable.create(new ObservableOnSubscribe<AppEntry>() {
            @Override
            public void subscribe(ObservableEmitter<AppEntry> emitter) {
                for(Object element : list) {
                    AppEntry item;
                    // The Lollipop check guards the UsageStats API. startBoostScan passes stats
                    // only above Marshmallow, so that path always passes it.
                    if (useStats && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        item = createItemFromStats((UsageStats)element, labelCache);
                    } else {
                        String packageName = ((AndroidProcess)element).processName;
                        // A process name such as com.example.app:remote is cut at the colon to
                        // com.example.app. Several processes of one app each produce their own
                        // entry, since nothing removes duplicates.
                        item = createItemForPackage(packageName.split(":")[0], labelCache);
                    }

                    if (item != null) {
                        emitter.onNext(item);
                        // Pauses half a second after each emitted entry so the list fills in
                        // visibly; skipped entries cost no wait. With 10 kept apps the scan takes
                        // at least 5 seconds.
                        SystemClock.sleep(500L);
                    }
                }

                emitter.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.computation()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<AppEntry>() {
            public void emitItem(AppEntry item) {
                listener.onItem(item);
            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                disposables.add(disposable);
            }

            @Override
            public void onError(Throwable e) {
                // A failed scan still ends, so the scan screen does not wait forever.
                listener.onFinished(null);
            }

            @Override
            public void onComplete() {
                // Reports null rather than a list; on this path the caller gets the results only
                // through onItem.
                listener.onFinished(null);
            }

            @Override
            public void onNext(AppEntry item) {
                emitItem(item);
            }
        });
    }

    /**
     * Skips packages that have no ApplicationInfo, this app itself, and any uid below 1000.
     */
    private boolean shouldSkipPackage(String packageName, ApplicationInfo appInfo) {
        return appInfo == null || packageName.equals(this.context.getPackageName()) || appInfo.uid < 1000;
    }

    private long getTotalCleanSize() {
        // Defaults to 1 when nothing is saved, so the first boost adds its sizes to 1.
        return PreferenceStore.getInstance().getLong("com.prdsff.veryclean.key_total_clean_size", 1L);
    }

    // spreads the kills of all scanned apps over about two seconds
    private long getKillDelay() {
        // Example: with 8 scanned apps the delay is 2000 / 8 = 250 ms per app. Integer division
        // gives 0 above 2000 apps, and with no scanned apps the delay stays at 100 ms.
        long delay = 100L;
        if(this.scannedApps != null && this.scannedApps.size() != 0) {
            delay = 2000 / (long)this.scannedApps.size();
        }
        return delay;
    }

    private boolean isBoostScanDue() {
        // 30000 ms: a new scan runs only when the last boost is more than 30 seconds old.
        return getTimeSinceLastBoost() > 30000L;
    }

    private boolean isLastBoostOverHour() {
        // 3600000 ms is one hour, the same length as the usage-stats query window.
        return getTimeSinceLastBoost() > 3600000L;
    }

    private long getTimeSinceLastBoost() {
        // With no saved boost time, the default 0 makes the result the full epoch time, so both
        // checks above pass.
        long lastBoostTime = PreferenceStore.getInstance().getLong("last_boost_time", 0L);
        return System.currentTimeMillis() - lastBoostTime;
    }

    public void startBoostScan(final BoostListener listener) {
        if(scannedApps.size() > 0) {
            // A stored selection is handed back at once as the result.
            listener.onFinished(scannedApps);
        } else {
            // Within 30 seconds of a boost, the scan ends at once with no items.
            if(!isBoostScanDue()) {
                listener.onFinished(null);
                return;
            }
            try {
                this.disposables = new io.reactivex.disposables.CompositeDisposable();
                // Usage stats are used only from API 24 up; lower levels read the process list
                // instead.
                if(Build.VERSION_CODES.M < Build.VERSION.SDK_INT) {
                    UsageStatsManager usageStatsManager = (UsageStatsManager) this.context.getSystemService(Context.USAGE_STATS_SERVICE);
                    long time = System.currentTimeMillis();
                    if(isLastBoostOverHour()) {
                        this.startTime = 0L;
                    } else {
                        // time minus the elapsed span equals the saved last_boost_time, give or
                        // take the milliseconds between the two clock reads.
                        this.startTime = time - this.getTimeSinceLastBoost();
                    }

                    Logger.log("mStart=" + (new Date(startTime)).toString() + ", time=" +(new Date(time)).toString());
                    // The window is always the last hour.
                    List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, time - 3600000L, time);
                    this.queryAndEmit(stats, listener, true);
                } else {
                    List<AndroidProcess> processList = ProcessLister.listProcesses();
                    this.queryAndEmit(processList, listener, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces rather than merges: the caller's list becomes the set that boost will act on.
     */
    public void setScannedApps(List<AppEntry> apps) {
        this.scannedApps.clear();
        this.scannedApps.addAll(apps);
    }

    /**
     * Does nothing when resultApps already holds entries. Otherwise it copies scannedApps, or,
     * with none stored, queries in the background. The background path returns before the list is
     * filled, so a getResults call right after may still be empty.
     */
    public void prepareResults() {
        if(this.resultApps == null || this.resultApps.size() <= 0) {
            if(this.scannedApps != null && this.scannedApps.size() > 0) {
                this.resultApps.addAll(this.scannedApps);
            } else {
                ThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {

                        List stats;
                        long time;
                        // Unlike the scan, no last-used cutoff applies here: every non-system app
                        // seen in the last hour is added.
                        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                            UsageStatsManager usageStatsManager = (UsageStatsManager)context.getSystemService(Context.USAGE_STATS_SERVICE);
                            time = System.currentTimeMillis();
                            stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, time - 3600000L, time);
                            if(stats != null && stats.size() != 0) {
                                Iterator statsIterator = stats.iterator();

                                while(statsIterator.hasNext()) {
                                    UsageStats stat = (UsageStats)statsIterator.next();
                                    String packageName = stat.getPackageName();
                                    AppEntry app = createItemForPackage(packageName, labelCache);
                                    if(app != null) {
                                        resultApps.add(app);
                                    }
                                }
                            }
                        } else {
                            stats = ProcessLister.listProcesses();
                            if(stats != null && stats.size() != 0) {
                                Iterator processIterator = stats.iterator();

                                while(processIterator.hasNext()) {
                                    AndroidProcess p = (AndroidProcess)processIterator.next();
                                    String processName = p.processName;
                                    AppEntry item = createItemForPackage(processName.split(":")[0], labelCache);
                                    if(item != null) {
                                        resultApps.add(item);
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Stops each checked app in scannedApps on a computation thread, emitting it to the listener
     * before its stop calls; unchecked apps are skipped silently.
     */
    public void boost(final BoostListener listener) {
        // Computed on the calling thread from the list size at the moment of the call.
        final long delay = getKillDelay();
        Observable.create(new ObservableOnSubscribe<AppEntry>() {
            @Override
            public void subscribe(ObservableEmitter<AppEntry> emitter) {
                ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
                long totalClean = getTotalCleanSize();
                // The copy-on-write iterator walks a snapshot, so changes made to scannedApps
                // during the loop are not seen.
                Iterator<AppEntry> iterator = scannedApps.iterator();

                while(true) {
                    AppEntry app;
                    // The do-while skips unchecked apps. The loop exits from inside it, once the
                    // iterator runs out.
                    do {
                        if (!iterator.hasNext()) {
                            // Clearing makes the next startBoostScan scan again instead of
                            // returning this selection. The saved time holds off new scans for 30
                            // seconds and sets the next scan's last-used cutoff.
                            scannedApps.clear();
                            saveTotalCleanSize(totalClean);
                            PreferenceStore.getInstance().putLong("last_boost_time", System.currentTimeMillis());
                            SystemClock.sleep(300L);
                            emitter.onComplete();
                            return;
                        }

                        app = iterator.next();
                    } while(!app.isChecked());

                    // Adds the APK size as counted by createItem, which is halved above 200 MB.
                    totalClean += app.getSize();
                    emitter.onNext(app);
                    am.killBackgroundProcesses(app.getPackageName());

                    // forceStopPackage is a hidden API, reached by reflection
                    try {
                        // Any failure here, such as a missing method or permission, is printed,
                        // and the loop goes on to the next app.
                        Method method = am.getClass().getMethod("forceStopPackage", String.class);
                        method.setAccessible(true);
                        method.invoke(am, app.getPackageName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Paces the stops so that the whole list takes about two seconds.
                    SystemClock.sleep(delay);
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.computation()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<AppEntry>() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
                if (listener != null) {
                    listener.onFinished(null);
                }
            }

            @Override
            public void onNext(AppEntry app) {
                emitItem(app);
            }

            private void emitItem(AppEntry app) {
                if (listener != null) {
                    listener.onItem(app);
                }
            }
        });
    }

    public List<AppEntry> getResults() {
        // Returns the live list, not a copy; it can still grow while a background task from
        // prepareResults runs.
        return this.resultApps;
    }

    /**
     * Stops every app in resultApps, checked or not, on a pool thread. resultApps itself is kept,
     * while scannedApps is cleared so that the next startBoostScan scans again.
     */
    public void killResults() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
                String packageName;
                for (AppEntry app : resultApps) {
                    packageName = app.getPackageName();
                    am.killBackgroundProcesses(packageName);

                    try {
                        Method method = am.getClass().getMethod("forceStopPackage", String.class);
                        method.setAccessible(true);
                        method.invoke(am, packageName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                scannedApps.clear();
            }
        });
    }

    /**
     * onItem receives each entry as it is found or stopped. onFinished receives a list only when
     * startBoostScan returns a stored selection, and null in every other case.
     */
    public interface BoostListener {
        void onItem(AppEntry item);

        void onFinished(List<AppEntry> itemList);
    }
}
