/*
 * Checks the opening screens: the splash leads to login, and StartActivity sends a logged-out user
 * to login and finishes. A logged-in user passes through login to StartActivity in the saved
 * language. The splash asks for permissions only when some are not yet granted.
 */
package com.lanmedex.saadfollowapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.lanmedex.saadfollowapp.Activity.MainActivity;
import com.lanmedex.saadfollowapp.Activity.StartActivity;
import com.lanmedex.saadfollowapp.Activity.WelcomeActivity;
import com.lanmedex.saadfollowapp.Adapter.prefs.UserPreferences;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {

    @Test
    public void splashOpensLoginScreen() {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        MainActivity login = next(MainActivity.class);
        assertTrue(texts(login.getWindow().getDecorView()).contains(login.getString(R.string.login)));
    }

    @Test
    public void startScreenSendsALoggedOutUserToLoginAndCloses() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // With no saved login, StartActivity finishes at once and starts the login screen, which
        // the next line awaits.
        assertTrue(start.isFinishing());
        next(MainActivity.class);
    }

    @Test
    public void splashTakesALoggedInUserOnInTheSavedLanguageAndAsksForPermissions() {
        login("parent1", "pass1");
        // The language is saved after login, so the next start must pick it up from the
        // preferences.
        new UserPreferences(RuntimeEnvironment.getApplication()).setLang("ar");
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The login screen still comes first, but for a logged-in user it goes straight on to
        // StartActivity.
        next(MainActivity.class);
        StartActivity start = next(StartActivity.class);
        // An Arabic title for the news section shows the saved language was applied before the
        // screen was built.
        assertEquals("الأخبار", start.getSupportActionBar().getTitle());
        // containsAll checks only these two permissions, not the whole requested list.
        assertTrue(Arrays.asList(shadowOf(splash).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION)));
    }

    @Test
    public void splashAsksNoPermissionWhenAllAreGranted() {
        // Granting these nine beforehand leaves the splash nothing to request, so no permission
        // request is recorded at all.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.INTERNET, Manifest.permission.CALL_PHONE,
                Manifest.permission.WAKE_LOCK);
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        next(MainActivity.class);
        assertNull(shadowOf(splash).getLastRequestedPermission());
    }
}
