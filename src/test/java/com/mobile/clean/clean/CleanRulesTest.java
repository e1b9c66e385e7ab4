/*
 * Calls CleanScanner's five scans directly and checks what each category holds, then passes scan
 * results to CleanManager.finishClean and checks what is deleted and what is added to the total
 * cleaned size. The scanner's listener adds every reported size to found and every failure path to
 * folders. setUp resets the singletons that the scans and the clean share, and installs
 * "com.example.cached" for each test. Files come from CleanJobTest.file, and media-indexed ones
 * from CleanJobTest.MediaStandIn.
 */
package com.mobile.clean.clean;

import static com.mobile.clean.clean.CleanJobTest.file;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.eleven.clearlib.CleanScanner;
import com.eleven.clearlib.model.CleanCategory;
import com.eleven.clearlib.model.CleanItem;
import com.mobile.clean.TestSupport;
import com.mobile.clean.core.CleanManager;
import com.mobile.clean.util.CountdownTimer;
import com.mobile.clean.util.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

/** What the five scans find, and what a clean deletes. */
@RunWith(RobolectricTestRunner.class)
public class CleanRulesTest {
    /**
     * Big-file threshold: a file of exactly this size counts, one byte less does not.
     */
    private static final long BIG = CleanScanner.BIG_FILE_SIZE;
    private final CleanScanner scanner = CleanScanner.getInstance();
    /**
     * The sum of every size the scanner reports through onSizeUpdated.
     */
    private long found;
    /**
     * The paths the scanner passes to onFailed.
     */
    private final HashSet<String> folders = new HashSet<>();
    private boolean finished;

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        TestSupport.install("com.example.cached", "Cached App");
        scanner.setListener(new CleanScanner.Listener() {
            @Override
            public void onSizeUpdated(long size) {
                found += size;
            }

            @Override
            public void onFailed(String path) {
                folders.add(path);
            }
        });
    }

    /**
     * Finds the item whose first file has the given name; if there is none, the test fails.
     */
    private static CleanItem item(CleanCategory category, String firstFile) {
        for (CleanItem item : category.getItems()) {
            if (item.getFiles().get(0).getName().equals(firstFile)) {
                return item;
            }
        }
        throw new AssertionError("no " + firstFile);
    }

    /** The items by their first file, sorted, the unchecked ones marked. */
    private static String names(CleanCategory category) {
        // A TreeSet gives a sorted, duplicate-free string to compare.
        TreeSet<String> names = new TreeSet<>();
        for (CleanItem item : category.getItems()) {
            names.add(item.getFiles().get(0).getName() + (item.isChecked() ? "" : " (unchecked)"));
        }
        return names.toString();
    }

    /** Cleans the given results and waits for the clean to end. */
    private void clean(List<CleanCategory> results) throws Exception {
        // setResults must come before finishClean, which cleans those results.
        CleanManager.getInstance().setResults(results);
        CleanManager.getInstance().finishClean(new CountdownTimer.TickListener<CleanCategory>() {
            @Override
            public void onTick(CleanCategory category) {
            }

            @Override
            public void onFinish() {
                finished = true;
            }
        });
        // Polls up to 5000 ms for onFinish; a clean that never ends fails here.
        TestSupport.waitFor("clean", () -> finished, 5000);
    }

    @Test
    public void scansSortJunkIntoCategories() throws Exception {
        File a = file("Android/data/com.example.cached/cache/a.tmp", 100);
        // sub is the folder holding b.tmp; the cache item lists the folder rather than the file.
        File sub = file("Android/data/com.example.cached/cache/sub/b.tmp", 200).getParentFile();
        file("Android/data/com.example.cached/files/app.db", 50);
        File gone = file("Android/data/com.example.gone/files/x.dat", 300).getParentFile().getParentFile();
        File ads = file("media/AdCache/x.png", 400).getParentFile();
        file("media/ads/y.png", 30);
        file("media/splashad", 20);
        // video.mkv and huge.apk are exactly BIG; small.mkv is one byte short.
        file("Download/video.mkv", BIG);
        file("Download/small.mkv", BIG - 1);
        file("Download/huge.apk", BIG);
        // old.apk belongs to the installed package, new.apk to one that is not installed; both are
        // 10 bytes.
        for (String[] p : new String[][]{{"old", "com.example.cached", "2.0"}, {"new", "com.example.new", "1.1"}}) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(
                    file("Download/" + p[0] + ".apk", 10).getPath(), TestSupport.pkg(p[1], null, p[2]));
        }

        CleanCategory caches = scanner.scanAppCache();
        assertEquals(1, caches.getItems().size());
        CleanItem cache = caches.getItems().get(0);
        assertTrue(cache.isChecked());
        assertEquals("com.example.cached", cache.getPackageName());
        // The cache item holds a.tmp and the sub folder, 100 + 200 = 300 bytes; files/app.db is
        // not cache.
        assertEquals(new HashSet<>(Arrays.asList(a, sub)), new HashSet<>(cache.getFiles()));
        assertEquals(300, cache.getSize());
        assertEquals("[com.example.gone]", names(scanner.scanRedundant()));
        // Only the AdCache folder is listed; media/ads and the splashad file are not.
        assertEquals("[AdCache]", names(scanner.scanAds()));
        // Big files are listed unchecked; huge.apk is left to the APK scan.
        assertEquals("[video.mkv (unchecked)]", names(scanner.scanBigFiles()));
        CleanCategory apks = scanner.scanApk();
        assertEquals("[huge.apk, new.apk, old.apk]", names(apks));
        // huge.apk has no archive info registered, so it counts as damaged.
        assertEquals(CleanItem.APK_DAMAGED, item(apks, "huge.apk").getApkState());
        assertEquals(CleanItem.APK_INSTALLED, item(apks, "old.apk").getApkState());
        assertEquals(CleanItem.APK_NOT_INSTALLED, item(apks, "new.apk").getApkState());
        assertEquals("1.1", item(apks, "new.apk").getVersionName());
        // 300 of cache + 300 of residual + 400 of ads + BIG for video.mkv + BIG for huge.apk + 10
        // + 10 for the two registered APKs.
        assertEquals(300 + 300 + 400 + BIG * 2 + 20, found);
        // The failure paths include the folders holding AdCache and com.example.gone.
        assertTrue(folders.contains(ads.getParent()) && folders.contains(gone.getParent()));
    }

    @Test
    public void cleanDeletesOnlyCheckedFilesAndFolders() throws Exception {
        CleanJobTest.MediaStandIn media = new CleanJobTest.MediaStandIn();
        File a = file("Android/data/com.example.cached/cache/a.tmp", 100);
        File sub = file("Android/data/com.example.cached/cache/sub/b.tmp", 200).getParentFile();
        File gone = file("Android/data/com.example.gone/x.dat", 300).getParentFile();
        File left = file("Android/data/com.example.left/y.dat", 50);
        File ads = file("AdCache/x.png", 400).getParentFile();
        File apk = media.add("Download/a.apk", 10);
        File kept = media.add("Download/b.apk", 20);
        File big = media.add("Movies/m.mp4", BIG);
        List<CleanCategory> results = Arrays.asList(scanner.scanAppCache(), scanner.scanRedundant(),
                scanner.scanAds(), scanner.scanApk(), scanner.scanBigFiles());
        // results follow the scan order above: index 1 holds residuals, 3 APKs and 4 big files.
        item(results.get(1), "com.example.left").setChecked(false);
        item(results.get(3), "b.apk").setChecked(false);
        // Big files start unchecked, so this one is checked to make the clean delete it.
        item(results.get(4), "m.mp4").setChecked(true);
        PreferenceStore.getInstance().putLong(CleanJobTest.TOTAL_KEY, 1000);

        clean(results);

        for (File f : new File[]{a, sub, gone, ads, apk, big}) {
            assertFalse(f + " deleted", f.exists());
        }
        // The cache folder remains though its contents go, and unchecked items stay.
        assertTrue(a.getParentFile().exists() && left.exists() && kept.exists());
        // Deleted media entries become null; the unchecked b.apk keeps its path.
        assertEquals(Arrays.asList(null, kept.getPath(), null), media.paths);
        // The checked items' sizes are added: 100 + 200 + 300 + 400 + 10 + BIG.
        assertEquals(1000 + 100 + 200 + 300 + 400 + 10 + BIG, PreferenceStore.getInstance().getLong(CleanJobTest.TOTAL_KEY));
    }

    @Test
    public void cleanThatFailsStillEnds() throws Exception {
        // A checked item built with a null argument; the clean must still reach onFinish.
        CleanItem broken = new CleanItem("x", "x", null, 10, true);
        clean(Arrays.asList(new CleanCategory("ad", Arrays.asList(broken), 0)));
    }
}
