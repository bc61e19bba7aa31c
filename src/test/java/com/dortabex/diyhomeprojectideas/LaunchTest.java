/*
 * Robolectric tests of the app's start. The launch intent must name SplashScreenActivity. When the
 * splash ad fails, the splash starts MainActivity and finishes, and the home screen shows the app
 * name and publisher in its toolbar. A splash left and destroyed before its ad answers must start
 * nothing.
 */
package com.dortabex.diyhomeprojectideas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Starts the app from its launcher activity: the splash hands on to the home screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashOpensHomeScreenWhenItsAdFails() {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent comes from the package manager, so this checks which activity the app
        // declares for its launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        // Advances the clock by the ad failure delay so that the failed ad's callback runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdRequest.FAILURE_DELAY_MS));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Builds the home screen from the intent the splash started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertEquals(context.getString(R.string.app_name), toolbar.getTitle());
        assertEquals(context.getString(R.string.publisher_name), toolbar.getSubtitle());
    }

    @Test
    public void splashLeftBeforeItsAdAnswersOpensNothing() {
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Back is pressed, and the splash is then torn down fully before the ad's failure callback
        // can run.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdRequest.FAILURE_DELAY_MS));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
