/*
 * Drives the login screen against the test school server and checks three outcomes. Good
 * credentials lead to StartActivity, with the user's name saved and the news rows loaded. A wrong
 * password gets the failure toast, leaves the screen open and saves no login. An empty field is
 * refused before any request goes out.
 */
package com.lanmedex.saadfollowapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.lanmedex.saadfollowapp.Activity.MainActivity;
import com.lanmedex.saadfollowapp.Activity.StartActivity;
import com.lanmedex.saadfollowapp.Adapter.prefs.UserPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    /**
     * Unlike AppTest.login, this returns the login screen itself and does not wait for a next
     * screen, so the refusal tests can inspect it.
     */
    private MainActivity typeLogin(String user, String password) {
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_username)).setText(user);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void goodCredentialsOpenTheNewsFromTheServer() {
        typeLogin("parent1", "pass1");
        StartActivity start = next(StartActivity.class);
        assertEquals("John Carter", new UserPreferences(start).getName());
        RecyclerView list = start.findViewById(R.id.rv);
        // The adapter is only set once the news reply arrives, so the wait covers both its arrival
        // and the three rows the server data gives.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        assertTrue(texts(list).contains("Sports day"));
    }

    @Test
    public void wrongPasswordIsRefusedAndStays() {
        MainActivity login = typeLogin("parent1", "nope");
        // The refusal comes only after the server answers, so the toast must be awaited here.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(login.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(new UserPreferences(login).isLoggedIn());
    }

    @Test
    public void emptyFieldSendsNothing() {
        // Taking the request count first lets the test prove the click sent nothing at all.
        int before = server.requests().size();
        MainActivity login = typeLogin("parent1", "");
        // No wait is needed: the empty field is caught during the click itself, before any network
        // call.
        assertEquals(login.getString(R.string.empty_field), ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.requests().size());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
