package vn.ralnetra.apps.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

public class FrogSplashActivityTest extends AppTestBase {

    @Test
    public void opensMainActivityThreeSecondsAfterNoUpdate() {
        long launched = SystemClock.uptimeMillis();
        FrogSplashActivity splash = Robolectric.buildActivity(FrogSplashActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        assertEquals("1.0", ((TextView) splash.findViewById(R.id.splash_logo_app_version)).getText().toString());

        // The answer schedules the next screen 3 s after it came, so no sooner than 3 s after launch.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        waitFor(() -> looper.getLastScheduledTaskTime().toMillis() >= launched + 3000);
        looper.idleFor(Duration.ofMillis(looper.getLastScheduledTaskTime().toMillis() - SystemClock.uptimeMillis() - 1));
        assertNull(shadow.peekNextStartedActivity());
        looper.idleFor(Duration.ofMillis(2));

        Intent next = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(splash);
        waitFor(() -> pref.contains("is_vn"));
        assertTrue(pref.getBoolean("allow_ui", false));
        assertFalse(pref.getBoolean("is_vn", true));
    }
}
