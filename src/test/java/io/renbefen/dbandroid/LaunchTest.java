/*
 * Checks the splash screen's two outcomes. On the default test screen it hands over to the game
 * screen after the toast delay and finishes. On a 320x470dp screen it stays, showing only the
 * incompatibility message.
 */
package io.renbefen.dbandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Collections;

public class LaunchTest extends AppTest {

    @Test
    public void wideScreenGoesFromTheSplashToTheGameScreen() throws Exception {
        Activity splash = AppHost.launch();
        assertTrue(splash instanceof SplashScreen);
        AppHost.pass(Settings.Delays.toastDuration);
        assertTrue(AppHost.follow(splash) instanceof DnbActivity);
        assertTrue(splash.isFinishing());
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp-mdpi")
    public void narrowScreenShowsTheIncompatibleDeviceMessage() throws Exception {
        Activity splash = AppHost.launch();
        AppHost.pass(3000);
        // Robolectric's shadow returns null when nothing was started, so the narrow screen never
        // leaves the splash even after 3000 ms of simulated time.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(Collections.singletonList(splash.getString(R.string.incompat_device)),
                AppHost.texts(splash.getWindow().getDecorView()));
    }
}
