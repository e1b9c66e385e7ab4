/*
 * Robolectric tests of the splash screen. setUp swaps RxJava's computation scheduler for a
 * TestScheduler, so the five-second wait runs only when advance moves the virtual clock and then
 * idles the main looper. One test checks the version text, the running animation and the hand-over
 * to HomeActivity with the launch extras. The other checks that back opens home at once and that
 * the wait does not open it again.
 */
package com.mobile.clean.home;

import static com.mobile.clean.TestSupport.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.mobile.clean.R;
import com.mobile.clean.TestSupport;
import com.mobile.clean.activity.HomeActivity;
import com.mobile.clean.activity.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

import io.reactivex.Scheduler;
import io.reactivex.functions.Function;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * A virtual clock that replaces every computation scheduler; its time moves only inside
     * advance.
     */
    private final TestScheduler clock = new TestScheduler();
    private Application app;

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        // the splash wait runs on the computation scheduler: drive it by hand
        RxJavaPlugins.setComputationSchedulerHandler(new Function<Scheduler, Scheduler>() {
            @Override
            public Scheduler apply(Scheduler scheduler) {
                return clock;
            }
        });
    }

    @After
    public void tearDown() {
        // Restores the default schedulers so the hand-driven clock does not reach later tests.
        RxJavaPlugins.reset();
    }

    @Test
    public void splashShowsVersionThenOpensHomeWithItsExtrasAfterFiveSeconds() throws Exception {
        // The splash passes pageName on to home unchanged; checking it is left to home.
        Intent launch = new Intent(app, SplashActivity.class).putExtra("pageName", "java.lang.String");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertEquals("1.0", version);
        assertEquals(version, text(splash, R.id.tvVersion));
        assertTrue(((AnimationDrawable) ((ImageView) splash.findViewById(R.id.ivGif)).getDrawable()).isRunning());

        // At 4.9 s nothing has started. The last 100 ms reach the 5 s wait, which starts home and
        // finishes the splash.
        advance(4900);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(splash.isFinishing());
        advance(100);
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("java.lang.String", home.getStringExtra("pageName"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backOpensHomeAtOnceAndTheWaitDoesNotOpenItAgain() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        controller.get().onBackPressed();
        assertEquals(HomeActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
        // After the screen is destroyed, running past the wait must not start home a second time.
        controller.pause().stop().destroy();
        advance(6000);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Moves virtual time, then idles the main looper so that work handed to the main thread is
     * handled before the assertions.
     */
    private void advance(long ms) {
        clock.advanceTimeBy(ms, TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
