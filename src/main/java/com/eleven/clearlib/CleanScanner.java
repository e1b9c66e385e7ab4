/*
 * Scans external storage for five kinds of junk and returns each kind as a CleanCategory of
 * CleanItems. The Android/data scans take the package folders from listDataFolders and ask
 * PackageManager whether each package is installed. The other scans walk the whole storage tree
 * recursively, with a Visitor that decides for each entry whether to add an item and whether to
 * descend. Every item goes through addItem, which reports its size to the listener, and every
 * folder entered is reported through enterFolder. All file, package and media-store work runs on
 * the calling thread, and AppContext.init(Context) must have run first.
 */
package com.eleven.clearlib;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import com.eleven.clearlib.model.CleanCategory;
import com.eleven.clearlib.model.CleanItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Finds junk on external storage by walking its folders. Each scan returns one category; the
 * listener hears each size found and each folder entered.
 */
public class CleanScanner {
    /** Files of this size or more are big files. */
    public static final long BIG_FILE_SIZE = 10L * 1024 * 1024;
    /** Names of ad cache folders, compared in lower case. */
    private static final String[] AD_FOLDERS = {
            "adcache", ".adcache", "ad_cache", ".ad_cache", "ads_cache", "adscache",
            "splashad", ".splashad", "splash_ad", "ad_splash"
    };

    /**
     * Created lazily by getInstance, which is synchronized so two threads cannot create two
     * scanners.
     */
    private static CleanScanner instance;
    /**
     * Volatile, so a listener set on one thread is seen by a scan on another. Readers copy it to a
     * local before the null check, so it cannot become null between the check and the call.
     */
    private volatile Listener listener;

    private CleanScanner() {
    }

    public static synchronized CleanScanner getInstance() {
        if (instance == null) {
            instance = new CleanScanner();
        }
        return instance;
    }

    /**
     * Null silences the callbacks. Replacing the listener during a scan sends the remaining
     * callbacks to the new one.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** What the cache folder of each installed package under Android/data holds, one item per package. */
    public CleanCategory scanAppCache() {
        // A package yields an item only when it is installed and its cache subfolder lists at
        // least one entry.
        PackageManager pm = AppContext.context.getPackageManager();
        List<CleanItem> items = new ArrayList<>();
        for (File dir : listDataFolders()) {
            String packageName = dir.getName();
            File cache = new File(dir, "cache");
            // listFiles returns null when cache is missing or cannot be read, and the check below
            // treats that like an empty folder.
            File[] files = cache.listFiles();
            if (!isInstalled(pm, packageName) || files == null || files.length == 0) {
                continue;
            }
            // A cache folder is reported as entered only once it has passed the checks above.
            enterFolder(cache);
            String label = getAppLabel(pm, packageName);
            // The item's files are only the direct children of cache, but its size is the
            // recursive total of everything under cache. The app label serves as both name and
            // title.
            CleanItem item = new CleanItem(label, label, Arrays.asList(files), sizeOf(cache), true);
            item.setPackageName(packageName);
            addItem(items, item);
        }
        // CHECK_ALL matches the items, which are all created checked.
        return new CleanCategory("app_cache", items, CleanCategory.CHECK_ALL);
    }

    /** Folders under Android/data whose package is not installed. */
    public CleanCategory scanRedundant() {
        PackageManager pm = AppContext.context.getPackageManager();
        List<CleanItem> items = new ArrayList<>();
        for (File dir : listDataFolders()) {
            String packageName = dir.getName();
            // Installed packages are skipped. What remains is a folder whose package
            // PackageManager does not know, offered whole as one item sized by sizeOf.
            if (isInstalled(pm, packageName)) {
                continue;
            }
            enterFolder(dir);
            // With no installed app to read a label from, the package name serves as both name and
            // title.
            CleanItem item = new CleanItem(packageName, packageName, Collections.singletonList(dir), sizeOf(dir), true);
            item.setPackageName(packageName);
            addItem(items, item);
        }
        return new CleanCategory("redisual", items, CleanCategory.CHECK_ALL);
    }

    /** Every .apk file, with its state, version name and icon. */
    public CleanCategory scanApk() {
        final PackageManager pm = AppContext.context.getPackageManager();
        final List<CleanItem> items = new ArrayList<>();
        // The visitor always returns true, so the walk descends into every folder. Each file whose
        // name ends in .apk, in any letter case, becomes an item.
        walk(Environment.getExternalStorageDirectory(), new Visitor() {
            @Override
            public boolean visit(File file) {
                if (file.isFile() && isApk(file)) {
                    addItem(items, createApkItem(pm, file));
                }
                return true;
            }
        });
        return new CleanCategory("apk", items, CleanCategory.CHECK_ALL);
    }

    /** Files of BIG_FILE_SIZE or more, apks left to their own scan; not checked. */
    public CleanCategory scanBigFiles() {
        final List<CleanItem> items = new ArrayList<>();
        walk(Environment.getExternalStorageDirectory(), new Visitor() {
            @Override
            public boolean visit(File file) {
                // Example: a 12 MiB file passes because 12,582,912 ≥ 10,485,760, while a 9 MiB
                // file does not. A big .apk is left to scanApk so it is not listed twice.
                if (file.isFile() && !isApk(file) && file.length() >= BIG_FILE_SIZE) {
                    // Created unchecked, matching CHECK_NONE for the category.
                    CleanItem item = new CleanItem(file.getName(), file.getName(),
                            Collections.singletonList(file), file.length(), false);
                    item.setId(findMediaId(file));
                    addItem(items, item);
                }
                return true;
            }
        });
        return new CleanCategory("big_file", items, CleanCategory.CHECK_NONE);
    }

    /** Folders named in AD_FOLDERS, anywhere on the storage. */
    public CleanCategory scanAds() {
        final List<CleanItem> items = new ArrayList<>();
        walk(Environment.getExternalStorageDirectory(), new Visitor() {
            @Override
            public boolean visit(File file) {
                // Names are matched whole after lowercasing, so "AdCache" matches but "adcache2"
                // does not.
                if (file.isDirectory() && isAdFolder(file.getName())) {
                    CleanItem item = new CleanItem(file.getName(), file.getName(),
                            Collections.singletonList(file), sizeOf(file), true);
                    addItem(items, item);
                    // Returning false stops walk from descending into a matched folder. An ad
                    // folder nested inside is therefore not counted again, since sizeOf already
                    // includes it.
                    return false;
                }
                return true;
            }
        });
        return new CleanCategory("ad", items, CleanCategory.CHECK_ALL);
    }

    private CleanItem createApkItem(PackageManager pm, File file) {
        String path = file.getAbsolutePath();
        // getPackageArchiveInfo reads the apk file itself. A null result, or one without
        // applicationInfo, gives an APK_DAMAGED item with an empty version name and no icon or
        // package name.
        PackageInfo info = pm.getPackageArchiveInfo(path, 0);
        List<File> files = Collections.singletonList(file);
        CleanItem item;
        if (info == null || info.applicationInfo == null) {
            item = new CleanItem(file.getName(), file.getName(), files, file.length(), true);
            item.setApkState(CleanItem.APK_DAMAGED);
            item.setVersionName("");
        } else {
            ApplicationInfo app = info.applicationInfo;
            // Pointing both source paths at the file lets loadLabel and loadIcon read resources
            // from the archive rather than from an installed copy.
            app.sourceDir = path;
            app.publicSourceDir = path;
            item = new CleanItem(app.loadLabel(pm).toString(), file.getName(), files, file.length(), true);
            item.setPackageName(info.packageName);
            item.setVersionName(info.versionName);
            item.setIcon(app.loadIcon(pm));
            // The archive's package name is checked against installed packages, so an apk of an
            // installed app reads APK_INSTALLED whatever its version.
            item.setApkState(isInstalled(pm, info.packageName) ? CleanItem.APK_INSTALLED : CleanItem.APK_NOT_INSTALLED);
        }
        item.setId(findMediaId(file));
        return item;
    }

    /**
     * Adds the item to the list and then reports that item's own size, not a running total.
     * Summing the sizes is left to the listener.
     */
    private void addItem(List<CleanItem> items, CleanItem item) {
        items.add(item);
        Listener l = listener;
        if (l != null) {
            l.onSizeUpdated(item.getSize());
        }
    }

    /**
     * Passes the folder's absolute path to the listener's onFailed, the callback every scan uses
     * for each folder it enters.
     */
    private void enterFolder(File dir) {
        Listener l = listener;
        if (l != null) {
            l.onFailed(dir.getAbsolutePath());
        }
    }

    /**
     * Returns only the directories directly under Android/data. A missing or unreadable
     * Android/data gives an empty list and no folder report.
     */
    private List<File> listDataFolders() {
        List<File> result = new ArrayList<>();
        File data = new File(Environment.getExternalStorageDirectory(), "Android/data");
        File[] children = data.listFiles();
        if (children != null) {
            enterFolder(data);
            for (File child : children) {
                if (child.isDirectory()) {
                    result.add(child);
                }
            }
        }
        return result;
    }

    /**
     * Depth-first walk: each child is shown to the visitor before the walk goes deeper, and a
     * folder is entered only when the visitor returns true. A folder that cannot be listed ends
     * its branch without an enterFolder report.
     */
    private void walk(File dir, Visitor visitor) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        enterFolder(dir);
        for (File child : children) {
            if (visitor.visit(child) && child.isDirectory()) {
                walk(child, visitor);
            }
        }
    }

    /**
     * Recursive byte total: a file counts its length, a folder the sum of its children, and a
     * folder that cannot be listed counts 0. Example: a folder holding a 3 KB file and a subfolder
     * with a 2 KB file gives 5 KB.
     */
    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static boolean isApk(File file) {
        return file.getName().toLowerCase(Locale.US).endsWith(".apk");
    }

    private static boolean isAdFolder(String name) {
        String lower = name.toLowerCase(Locale.US);
        for (String adName : AD_FOLDERS) {
            if (adName.equals(lower)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Relies on getPackageInfo throwing NameNotFoundException for an unknown package. Flags 0 asks
     * for no extra data.
     */
    private static boolean isInstalled(PackageManager pm, String packageName) {
        try {
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Falls back to the package name if the package disappears between the installed check and
     * this call.
     */
    private static String getAppLabel(PackageManager pm, String packageName) {
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    /** The file's _id in the media store, 0 when it has none. */
    private static long findMediaId(File file) {
        // Matches the _data column exactly against the absolute path, and the first matching row's
        // _id is returned.
        Cursor cursor = AppContext.context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{"_id"}, "_data=?", new String[]{file.getAbsolutePath()}, null);
        if (cursor == null) {
            return 0L;
        }
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        } finally {
            // Closed in finally, so the cursor is released even if reading the column throws.
            cursor.close();
        }
    }

    private interface Visitor {
        /** Returns whether to go into the file when it is a folder. */
        boolean visit(File file);
    }

    /**
     * Both callbacks run synchronously on the scanning thread, so a listener that touches views
     * must post its work to the main thread.
     */
    public interface Listener {
        void onSizeUpdated(long size);

        /** Called with each folder the scan enters. */
        void onFailed(String path);
    }
}
