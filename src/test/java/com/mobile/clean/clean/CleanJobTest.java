/*
 * Runs junk cleaning through CleanActivity as a user would. Files are written to external storage,
 * the media-indexed ones through MediaStandIn; then the activity is set up, and the test waits on
 * its pages: loading, result list, complete page, final result page. The test holds the clocks:
 * the computation scheduler is a TestScheduler and the Choreographer is paused, and until()
 * advances the main looper and that scheduler on each poll. file(), TOTAL_KEY, STORAGE and
 * MediaStandIn are shared with CleanRulesTest. The tall screen qualifier gives the lists room for
 * the rows the tests read through getChildAt.
 */
package com.mobile.clean.clean;

import static com.mobile.clean.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mobile.clean.R;
import com.mobile.clean.TestSupport;
import com.mobile.clean.activity.CleanActivity;
import com.mobile.clean.adapter.LoadingAdapter;
import com.mobile.clean.bean.ScanItem;
import com.mobile.clean.fragment.AdCompleteFragment;
import com.mobile.clean.fragment.CleanCompleteFragment;
import com.mobile.clean.fragment.CleanLoadingFragment;
import com.mobile.clean.fragment.NoPermissionFragment;
import com.mobile.clean.util.PreferenceStore;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Junk clean through CleanActivity, as a user runs it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class CleanJobTest {
    /**
     * The preference holding the total cleaned bytes, shared with CleanRulesTest.
     */
    static final String TOTAL_KEY = "com.prdsff.veryclean.key_total_clean_size";
    /**
     * Granted together, and passed back in the same order to onRequestPermissionsResult.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * One per test instance; setUp installs it as the computation scheduler, which drives the
     * complete page's 6 s countdown.
     */
    private final TestScheduler timer = new TestScheduler();
    private CleanActivity activity;

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        // the test moves the clocks: the complete page's 6 s countdown (computation scheduler), the frames
        RxJavaPlugins.setComputationSchedulerHandler(s -> timer);
        // With frames paused, animations advance only as the main looper's clock is moved.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /**
     * Creates a file of the given length under external storage, making any parent folders. The
     * content is never written; only the size matters to the scans.
     */
    static File file(String path, long size) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            raf.setLength(size);
        }
        return f;
    }

    /** The phone's media store as the app asks it (Robolectric's deletes by item uri only). */
    static class MediaStandIn extends ContentProvider {
        /**
         * Paths in the order they were added. A deleted entry becomes null rather than being
         * removed, so later ids stay valid and tests can compare the whole list after a clean.
         */
        final List<String> paths = new ArrayList<>();

        MediaStandIn() {
            // Registering under MediaStore.AUTHORITY sends the app's media store calls to this
            // object.
            ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, this);
        }

        /** A file the media scanner has indexed. */
        File add(String path, long size) throws Exception {
            File f = file(path, size);
            paths.add(f.getAbsolutePath());
            return f;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
            // args[0] is the path being looked up. An unknown path gives indexOf -1, hence id 0.
            // With paths [broken.apk, movie.mp4], a query for the apk answers 1.
            cursor.addRow(new Object[]{paths.indexOf(args[0]) + 1});
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Id 1 maps to slot 0; id 0, from an unknown path, maps to -1 and deletes nothing.
            int i = Integer.parseInt(args[0]) - 1;
            // Returns 1 only while the slot still holds a path; a second delete of the same id
            // finds null and returns 0.
            return i >= 0 && paths.set(i, null) != null ? 1 : 0;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Waits for the condition while the frames and the countdown clock run. */
    private void until(String what, Callable<Boolean> cond) throws Exception {
        TestSupport.waitFor(what, () -> {
            // The condition is checked before any clock moves, so a state already reached is not
            // advanced past.
            if (cond.call()) {
                return true;
            }
            // Each poll moves frames 50 ms and the countdown 500 ms; the wait fails after 5000 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            timer.advanceTimeBy(500, TimeUnit.MILLISECONDS);
            return false;
        }, 5000);
    }

    private Object shown() {
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        // A page counts as shown only once its view exists, so a fragment that was just added but
        // has no view yet does not count.
        return f != null && f.getView() != null ? f : null;
    }

    /**
     * Collects the text of every TextView under v, depth first, appending to out and returning it.
     */
    private static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    @Test
    public void scanListUncheckCleanCompleteAndTotal() throws Exception {
        // With storage permission granted, the scan starts at once instead of the no-permission
        // page showing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        TestSupport.install("com.example.cached", "Cached App");
        // The junk set up here: a 3000-byte cache file of an installed app, 2000 bytes in the
        // folder of an uninstalled package, a 1000-byte APK and a 10 MB video known to the media
        // store, and a 4000-byte ad file. The 500-byte text file below is not junk.
        File cache = file("Android/data/com.example.cached/cache/img.tmp", 3000);
        File residual = file("Android/data/com.example.gone/files/old.dat", 2000);
        MediaStandIn media = new MediaStandIn();
        File apk = media.add("Download/broken.apk", 1000);
        File big = media.add("Movies/movie.mp4", 10L << 20);
        File ad = file("splashad/banner.png", 4000);
        File keep = file("Download/notes.txt", 500);
        PreferenceStore.getInstance().putLong(TOTAL_KEY, 100000);

        activity = Robolectric.buildActivity(CleanActivity.class).setup().get();
        assertTrue(shown() instanceof CleanLoadingFragment);
        until("result list", () -> activity.findViewById(R.id.expandablelistview_clean_load_result) != null);
        ViewGroup steps = activity.findViewById(R.id.recyclerview_clean_loading_layout);
        // All five scan steps show their done mark.
        for (int i = 0; i < 5; i++) {
            assertEquals(View.VISIBLE, steps.getChildAt(i).findViewById(R.id.loading_ok).getVisibility());
        }
        ExpandableListView list = activity.findViewById(R.id.expandablelistview_clean_load_result);
        List<String> seen = texts(list, new ArrayList<>());
        // Sizes as shown: 4000 B is 3.9KB, 2000 B is 2.0KB, 3000 B is 2.9KB, and the APK, under 1
        // KB, is shown in bytes. broken.apk is not a real archive, so it is listed as damaged.
        assertTrue(seen.toString(), seen.containsAll(Arrays.asList("Ad junk", "splashad", "3.9KB", "Residual files",
                "com.example.gone", "2.0KB", "Cache junk", "Cached App", "2.9KB", "Obsolete APKs", "broken.apk",
                "Damaged, version ", "1000B", "Big files", "movie.mp4", "10.0MB")));
        // all but the big file checked
        assertEquals("Clean 9.8KB", text(activity, R.id.btn_clean_load_result_clean));
        int gone = 0;
        // Row order is not assumed: the residual row is found by the package name it shows.
        while (!texts(list.getChildAt(gone), new ArrayList<>()).contains("com.example.gone")) {
            gone++;
        }
        list.getChildAt(gone).findViewById(R.id.checked_view).performClick();
        // Unchecking the 2000-byte residual leaves 8000 B, shown as 7.8KB.
        assertEquals("Clean 7.8KB", text(activity, R.id.btn_clean_load_result_clean));

        activity.findViewById(R.id.btn_clean_load_result_clean).performClick();
        until("complete page", () -> shown() instanceof CleanCompleteFragment);
        // The complete page shows the same 8000 B as the button did.
        until("cleaned size", () -> text(activity, R.id.tvCleanSize).equals("7.8KB"));
        until("all cleaned", () -> shown() instanceof AdCompleteFragment);
        assertEquals("All cleaned up", text(activity, R.id.tvHint));
        // The cache file, the APK and the ad file are gone. The cache folder itself, the unchecked
        // residual, the unchecked big file and the text file stay.
        assertFalse(cache.exists() || apk.exists() || ad.exists());
        assertTrue(cache.getParentFile().exists() && residual.exists() && big.exists() && keep.exists());
        // The APK was deleted through the media store, which cleared its slot; the big file's
        // entry is untouched.
        assertEquals(Arrays.asList(null, big.getPath()), media.paths);
        // 100000 + 8000 = 108000.
        assertEquals(108000L, PreferenceStore.getInstance().getLong(TOTAL_KEY));
    }

    @Test
    public void withoutPermissionThenGranted() throws Exception {
        file("splashad/banner.png", 4000);
        activity = Robolectric.buildActivity(CleanActivity.class).setup().get();
        // Without storage permission, the no-permission page shows and a permission request is
        // made.
        assertTrue(shown() instanceof NoPermissionFragment);
        int request = shadowOf(activity).getLastRequestedPermission().requestCode;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // 0 is PackageManager.PERMISSION_GRANTED, given for both permissions; the request code
        // must match the one the activity used.
        activity.onRequestPermissionsResult(request, STORAGE, new int[]{0, 0});
        until("result list", () -> activity.findViewById(R.id.expandablelistview_clean_load_result) != null);
    }

    @Test
    public void leavingWhileScanningStopsTheScanTick() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        file("splashad/banner.png", 4000);
        TestScheduler scans = new TestScheduler();
        // Scan work on the io scheduler waits on this TestScheduler; triggerActions runs whatever
        // is queued at that point once.
        RxJavaPlugins.setIoSchedulerHandler(s -> scans);
        ActivityController<CleanActivity> controller = Robolectric.buildActivity(CleanActivity.class).setup();
        activity = controller.get();
        Object loading = shown();
        scans.triggerActions();
        // The activity is destroyed while the loading page is still ticking its progress.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The loading page's progress is read by reflection one second after leaving and again a
        // second later; equal values show the tick has stopped.
        int progress = ReflectionHelpers.getField(loading, "progress");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(progress, (int) ReflectionHelpers.getField(loading, "progress"));
    }

    @Test
    public void leavingWhileCleaningStopsTheFanAndKeepsTheEndFromTheClosedScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        file("splashad/banner.png", 4000);
        ActivityController<CleanActivity> controller = Robolectric.buildActivity(CleanActivity.class).setup();
        activity = controller.get();
        until("result list", () -> activity.findViewById(R.id.btn_clean_load_result_clean) != null);
        activity.findViewById(R.id.btn_clean_load_result_clean).performClick();
        until("complete page", () -> shown() instanceof CleanCompleteFragment);
        View fan = activity.findViewById(R.id.imfan);
        // The fan's rotation is read after the activity is destroyed; half a second of frames must
        // not change it.
        controller.pause().stop().destroy();
        float angle = fan.getRotation();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(angle, fan.getRotation(), 0f);
        // 7 s passes the complete page's 6 s countdown; after it runs out, the activity's
        // completeFragment field must be null.
        timer.advanceTimeBy(7, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ReflectionHelpers.getField(activity, "completeFragment"));
    }

    @Test
    public void aScanStepRowShowsItsOwnState() {
        ScanItem done = new ScanItem();
        done.scanned = true;
        List<ScanItem> steps = Arrays.asList(done, new ScanItem());
        // One holder is bound to the done step and then to the pending step, as happens when a row
        // is recycled.
        LoadingAdapter adapter = new LoadingAdapter(RuntimeEnvironment.getApplication(), steps);
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        // The second bind must undo the first: a leftover done mark or hidden progress bar would
        // show the earlier step's state.
        assertEquals(View.GONE, row.itemView.findViewById(R.id.loading_ok).getVisibility());
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.progressbar).getVisibility());
    }

    @Test
    public void nothingToCleanShowsAllCleaned() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Only a non-junk file exists, so the scan finds nothing and the activity goes straight to
        // the result page.
        file("Download/notes.txt", 500);
        activity = Robolectric.buildActivity(CleanActivity.class).setup().get();
        until("all cleaned", () -> shown() instanceof AdCompleteFragment);
        assertEquals("All cleaned up", text(activity, R.id.tvHint));
    }
}
