/*
 * Drives the splash screen on Robolectric against the service that AppTestBase starts, and checks
 * three outcomes of its startup request. With no update it opens MainActivity no sooner than three
 * seconds after launch and stores the allow_ui and is_vn flags. With the installed versionCode set
 * to 0 an update dialog appears; its button opens the market, and backing out still leads to
 * MainActivity. With the service down it sets both flags to false and still moves on.
 */
package vn.ralnetra.apps.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class FrogSplashActivityTest extends AppTestBase {

    @Test
    public void opensMainActivityThreeSecondsAfterNoUpdate() {
        // Taken before setup, so the three-second bound counts from launch.
        long launched = SystemClock.uptimeMillis();
        FrogSplashActivity splash = Robolectric.buildActivity(FrogSplashActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        assertEquals("1.0", ((TextView) splash.findViewById(R.id.splash_logo_app_version)).getText().toString());

        // The answer schedules the next screen 3 s after it came, so no sooner than 3 s after launch.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        waitFor(() -> looper.getLastScheduledTaskTime().toMillis() >= launched + 3000);
        // Advances to 1 ms before the scheduled start; with the task at 5000 and now at 1200 it
        // idles 3799 ms, and the following 2 ms run the task.
        looper.idleFor(Duration.ofMillis(looper.getLastScheduledTaskTime().toMillis() - SystemClock.uptimeMillis() - 1));
        assertNull(shadow.peekNextStartedActivity());
        looper.idleFor(Duration.ofMillis(2));

        Intent next = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(splash);
        // Waits for is_vn before reading the flags instead of assuming they are written by the
        // time the next screen starts.
        waitFor(() -> pref.contains("is_vn"));
        assertTrue(pref.getBoolean("allow_ui", false));
        assertFalse(pref.getBoolean("is_vn", true));
    }

    private static FrogSplashActivity launchBehindAnUpdate() {
        Context app = RuntimeEnvironment.getApplication();
        // Lowering the installed versionCode to 0 is what brings up the update dialog in these
        // tests.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        FrogSplashActivity splash = Robolectric.buildActivity(FrogSplashActivity.class).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return splash;
    }

    @Test
    public void updateShowsTheServiceTextsAndItsButtonOpensTheMarket() {
        FrogSplashActivity splash = launchBehindAnUpdate();
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update available", shadowOf(update).getTitle().toString());
        assertEquals("A new version of the app is ready.", shadowOf(update).getMessage().toString());
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent market = shadowOf(splash).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=vn.ralnetra.apps.media", market.getDataString());
        assertTrue(splash.isFinishing());
        // Five more seconds bring no second start, so taking the update replaces the usual move to
        // MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void cancellingAnUpdateThatIsNotForcedOpensMain() {
        FrogSplashActivity splash = launchBehindAnUpdate();
        // Backing out of the dialog cancels it; the three seconds then let the delayed start of
        // MainActivity run.
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failingServiceStoresNoFlagsAndStillOpensMain() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Both flags start true, so reading false afterwards shows the failed request wrote them
        // rather than leaving earlier values.
        pref.edit().putBoolean("allow_ui", true).putBoolean("is_vn", true).commit();
        serviceDown();
        FrogSplashActivity splash = Robolectric.buildActivity(FrogSplashActivity.class).setup().get();

        // Steps of 100 ms let the looper reach the delayed start once the failed connection
        // reports back.
        waitFor(Duration.ofMillis(100), () -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertFalse(pref.getBoolean("allow_ui", true));
        assertFalse(pref.getBoolean("is_vn", true));
    }
}
