package com.lanmedex.saadfollowapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.lanmedex.saadfollowapp.Activity.MainActivity;
import com.lanmedex.saadfollowapp.Activity.StartActivity;
import com.lanmedex.saadfollowapp.Activity.WelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, as Robolectric hosts it beside the stand-in school server (run by the README's
 * start command, not by the test run): the launcher opens WelcomeActivity, its timer fires and the
 * login screen follows; with -Dlogin.user and -Dlogin.password the user logs in and the news list
 * follows. Each screen's visible texts are printed and a PNG of it is written to target/screens.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Robolectric.buildActivity(WelcomeActivity.class, launcher).setup();
        MainActivity login = next(MainActivity.class);
        show(login, "login");

        String user = System.getProperty("login.user");
        if (user != null) {
            ((EditText) login.findViewById(R.id.edit_username)).setText(user);
            ((EditText) login.findViewById(R.id.edit_password)).setText(System.getProperty("login.password", ""));
            login.findViewById(R.id.btn_login).performClick();
            StartActivity start = next(StartActivity.class);
            RecyclerView list = start.findViewById(R.id.rv);
            waitFor(() -> list.getAdapter() != null);
            show(start, "start");
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        for (String text : texts(decor)) {
            System.out.println(text);
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(" + file + ")");
    }
}
