/*
 * Runs the reminder pipeline the way the app triggers it, through Robolectric, and checks what
 * comes out. The first test backdates the last clean and sends a screen-off broadcast, then waits
 * for the clean notification and its RemindRecord row. The second re-runs the application's
 * startup and reads the JobScheduler's pending jobs to see that both services are scheduled. It
 * then starts RemindService's job by hand to see that the job schedules itself again. Each test
 * starts with the singletons reset and no activity counted as open.
 */
package com.mobile.clean.remind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

import com.mobile.clean.DateFormatHelper;
import com.mobile.clean.MainApplication;
import com.mobile.clean.TestSupport;
import com.mobile.clean.bean.RemindRecord;
import com.mobile.clean.service.MainSyncService;
import com.mobile.clean.service.RemindService;
import com.mobile.clean.util.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The reminder job as a phone runs it: the app starts in the background and the screen goes off. */
@RunWith(RobolectricTestRunner.class)
public class RemindJobTest {
    private Application app;

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        // activityCount 0 means no activity is counted as open; checkRemind shows nothing while it
        // is above 0, as the foreground test in RemindRulesTest shows.
        MainApplication.activityCount = 0;
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void screenOffInBackgroundAfterADayShowsCleanReminder() throws Exception {
        // 25 h ago is past the 24 h after which a clean reminder is due; 24 h minus a minute gives
        // nothing in RemindRulesTest.
        PreferenceStore.getInstance().putLong("last_clean_time", System.currentTimeMillis() - 25 * 3600000L);
        // The screen-off broadcast alone starts the check here, and the notification arrives
        // asynchronously, hence the polling below.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // 259 is the id of the clean reminder's notification; waitFor polls for up to 5000 ms
        // before failing with the given label.
        TestSupport.waitFor("clean notification", () -> shadowOf(nm).getNotification(259) != null, 5000);
        // Exactly one notification: a check posts a single reminder, and clean is chosen ahead of
        // boost.
        assertEquals(1, shadowOf(nm).size());
        // Each shown reminder is logged as a RemindRecord under today's date string, so only this
        // run's rows are found.
        List<RemindRecord> records = LitePal.where("date = ?", DateFormatHelper.formatCurrentDate())
                .find(RemindRecord.class);
        assertEquals(1, records.size());
        assertEquals("clean", records.get(0).getPosition());
    }

    /** The start schedules both jobs side by side, and the remind job schedules itself again when it runs. */
    @Test
    public void startSchedulesSyncAndRemindJobs() {
        JobScheduler js = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // JobIntentService keeps the enqueuer of the first test's app; drop it and start again
        ReflectionHelpers.<Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
        // Drops the jobs scheduled when the runner first created the app, so the pending list
        // below comes only from this onCreate.
        js.cancelAll();
        // Calling onCreate again re-runs the app's startup, which schedules the jobs.
        app.onCreate();
        List<String> services = new ArrayList<>();
        for (JobInfo job : js.getAllPendingJobs()) {
            services.add(job.getService().getClassName());
        }
        // The message lists the scheduled class names if the assertion fails.
        assertTrue(services.toString(), services.contains(MainSyncService.class.getName()));
        assertTrue(services.toString(), services.contains(RemindService.class.getName()));
        // from Android O the system runs the sync work by binding its service
        assertNotNull(Robolectric.setupService(MainSyncService.class).onBind(new Intent()));

        // Cleared again so that the only job pending afterwards is the one onStartJob schedules.
        js.cancelAll();
        RemindService service = Robolectric.setupService(RemindService.class);
        // JobParameters is normally supplied by the framework; here it is built directly with job
        // id 1 and every other field null or false.
        service.onStartJob(new JobParameters(null, null, 1, null, null, null, 0, false, false, false,
                null, null, null));
        // One pending job, and it is the remind job: running it scheduled its next run.
        assertEquals(1, js.getAllPendingJobs().size());
        assertEquals(RemindService.class.getName(), js.getAllPendingJobs().get(0).getService().getClassName());
    }
}
