/*
 * Robolectric tests of the settings and about screens. The first test stores an install time and a
 * cleaned-size counter, builds the settings screen and checks the counters, then clicks each row
 * and checks the dialog, toast or started intent that row produces. A native-graphics test checks
 * that the loading spinner restarts after being stopped and drawn. The last test flips the
 * resident-notification switch on two fresh screens, checking the stored preference and the posted
 * notification each time.
 */
package com.mobile.clean.home;

import static com.mobile.clean.TestSupport.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;

import com.mobile.clean.R;
import com.mobile.clean.TestSupport;
import com.mobile.clean.activity.AboutusActivity;
import com.mobile.clean.activity.SettingsActivity;
import com.mobile.clean.dialog.RateDialog;
import com.mobile.clean.util.AppUtils;
import com.mobile.clean.util.NotificationHelper;
import com.mobile.clean.util.PreferenceStore;
import com.mobile.clean.views.ProgressDialogView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private Application app;

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void settingsShowsCountersAndRunsEachRow() throws Exception {
        // The install time is set to three days and one minute ago, so the day counter reads 3
        // days. getDaysSince counts whole days, so 36 hours gives 1.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis() - 3 * 86400000L - 60000;
        // 150 << 20 bytes of total cleaned size should show as 150 with the unit MB.
        PreferenceStore.getInstance().putLong("com.prdsff.veryclean.key_total_clean_size", 150L << 20);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Runs the main looper 1.1 s ahead so that anything the screen posted with a delay up to
        // that point has run before the counters are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("3 days", text(settings, R.id.text_day));
        assertEquals(1, AppUtils.getDaysSince(settings, System.currentTimeMillis() - 36 * 3600000L));
        assertEquals("150", text(settings, R.id.text_mem_size));
        assertEquals("MB", text(settings, R.id.text_mem_unit));

        settings.findViewById(R.id.tv_setting_update).performClick();
        // The update check shows a dialog holding the spinner, then a toast, and then dismisses
        // the dialog. waitFor checks the condition for up to 5000 ms.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.findViewById(R.id.iv_loading).isShown());
        TestSupport.waitFor("latest-version toast",
                () -> "You have the latest version".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertFalse(loading.isShowing());

        settings.findViewById(R.id.tv_setting_emailus).performClick();
        assertMailComposer(shadowOf(app).getNextStartedActivity());

        // The feedback button in the rate dialog opens the same mail composer and closes the
        // dialog.
        settings.findViewById(R.id.tv_setting_rateus).performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate instanceof RateDialog && rate.isShowing());
        rate.findViewById(R.id.btnFB).performClick();
        assertMailComposer(shadowOf(app).getNextStartedActivity());
        assertFalse(rate.isShowing());

        settings.findViewById(R.id.tv_setting_aboutus).performClick();
        Intent about = shadowOf(app).getNextStartedActivity();
        assertEquals(AboutusActivity.class.getName(), about.getComponent().getClassName());
    }

    /** The update check's spinner, stopped and started again, as on a phone's real drawing. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void stoppedSpinnerSpinsAgain() {
        // a stopped spinner's image drops the rotation on its next draw
        ShadowView.setUseRealViewAnimations(true);
        ShadowView.setUseRealDrawTraversals(true);
        // Both view flags are static Robolectric settings, so the finally block turns them off
        // again for later tests.
        try {
            ProgressDialogView spinner = new ProgressDialogView(app);
            spinner.startLoading();
            spinner.stopLoading();
            // measure(0, 0) passes UNSPECIFIED specs, letting the view take its own size before
            // the layout and the two draws.
            spinner.measure(0, 0);
            spinner.layout(0, 0, spinner.getMeasuredWidth(), spinner.getMeasuredHeight());
            Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
            spinner.draw(canvas);
            spinner.draw(canvas);
            // Starting again must attach an animation to the image, even after the draws following
            // the stop dropped the old one.
            spinner.startLoading();
            assertNotNull(spinner.findViewById(R.id.iv_loading).getAnimation());
        } finally {
            ShadowView.setUseRealViewAnimations(false);
            ShadowView.setUseRealDrawTraversals(false);
        }
    }

    @Test
    public void aboutShowsNameAndVersion() {
        AboutusActivity about = Robolectric.buildActivity(AboutusActivity.class).setup().get();
        assertEquals("Phone Clean", text(about, R.id.aboutus_app_name));
        assertEquals("1.0", text(about, R.id.aboutus_app_version));
    }

    @Test
    public void residentSwitchIsStoredAndCancelsOrRestoresTheNotification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts the resident notification under id 102 before any settings screen is opened.
        NotificationHelper.updateResidentNotification(app);
        assertNotNull(shadowOf(nm).getNotification(102));

        SwitchCompat toggle = residentSwitch();
        assertTrue(toggle.isChecked());
        toggle.performClick();
        assertFalse(toggle.isChecked());
        assertNull(shadowOf(nm).getNotification(102));
        // The default passed is the opposite of the expected value, so the assertion holds only if
        // the switch actually wrote the key.
        assertFalse(app.getSharedPreferences("acdeb1cavce", 0).getBoolean("resident_state", true));

        // a new screen starts from the stored state
        toggle = residentSwitch();
        assertFalse(toggle.isChecked());
        toggle.performClick();
        assertTrue(toggle.isChecked());
        assertNotNull(shadowOf(nm).getNotification(102));
        assertTrue(app.getSharedPreferences("acdeb1cavce", 0).getBoolean("resident_state", false));
    }

    /**
     * Builds a fresh settings screen on each call and returns the checkbox nested inside the
     * notification row.
     */
    private static SwitchCompat residentSwitch() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        return settings.findViewById(R.id.setting_notification_toggle).findViewById(R.id.setting_item_checkbox);
    }

    /**
     * A mail composer is a SENDTO intent to a bare mailto: URI, with the app's name as its
     * subject.
     */
    private void assertMailComposer(Intent intent) {
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals(Uri.parse("mailto:"), intent.getData());
        assertEquals("Phone Clean", intent.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
