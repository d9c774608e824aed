package com.lanmedex.saadfollowapp;

import static org.junit.Assert.assertTrue;

import com.lanmedex.saadfollowapp.Activity.MainActivity;
import com.lanmedex.saadfollowapp.Activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

    @Test
    public void splashOpensLoginScreen() {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        MainActivity login = next(MainActivity.class);
        assertTrue(texts(login.getWindow().getDecorView()).contains(login.getString(R.string.login)));
    }
}
