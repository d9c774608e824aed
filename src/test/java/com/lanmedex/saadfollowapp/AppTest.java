package com.lanmedex.saadfollowapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmedex.saadfollowapp.Activity.MainActivity;
import com.lanmedex.saadfollowapp.Activity.StartActivity;
import com.lanmedex.saadfollowapp.Adapter.AppController;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import school.SchoolServer;

/**
 * Runs the app under Robolectric against the stand-in school server, which the JVM's HTTP proxy
 * setting points the app's requests at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    public static final String GUID = "3F2504E0-4F89-41D3-9A0C-0305E82C3301";

    protected static SchoolServer server;

    @BeforeClass
    public static void startServer() {
        server = SchoolServer.start(0, Paths.get("stubs/server/data"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.port()));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void stopQueue() {
        AppController.getInstance().getRequestQueue().stop();
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the activity that the app starts next and brings it up as the system would. */
    public static <T extends Activity> T next(Class<T> type) {
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && intent[0].getComponent() != null && type.getName().equals(intent[0].getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent[0]).setup().get();
    }

    /** Logs in on the login screen as a user would and returns the screen that follows. */
    public static StartActivity login(String user, String password) {
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_username)).setText(user);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return next(StartActivity.class);
    }

    /** The section that the drawer shows in container_body. */
    public static Fragment section(StartActivity start) {
        return start.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    /** Selects a drawer item and returns the section it opens. */
    public static Fragment open(StartActivity start, int item) {
        ((NavigationView) start.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return section(start);
    }

    /** The fragment of a tab of the section shown. */
    public static <T extends Fragment> T tab(StartActivity start, Class<T> type) {
        List<Fragment> tabs = new ArrayList<>();
        waitFor(() -> {
            tabs.clear();
            tabs.addAll(section(start).getChildFragmentManager().getFragments());
            tabs.removeIf(fragment -> !type.isInstance(fragment));
            return !tabs.isEmpty();
        });
        return type.cast(tabs.get(0));
    }

    /** A section's list, once it has its rows. */
    public static RecyclerView list(Fragment fragment) {
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> fragment.getView() != null
                && (list[0] = fragment.getView().findViewById(R.id.rv)).getAdapter() != null);
        return list[0];
    }

    /** Pulls a section's list down to refresh it and returns the list once it has new rows. */
    public static RecyclerView refresh(Fragment fragment) throws Exception {
        RecyclerView list = list(fragment);
        RecyclerView.Adapter<?> before = list.getAdapter();
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(fragment.getView().findViewById(R.id.swipe_refresh_layout))).onRefresh();
        waitFor(() -> list.getAdapter() != before);
        return list;
    }

    /** Taps a row of a list and returns the screen it starts. */
    public static Intent tap(RecyclerView list, int position) {
        View row = list.getChildAt(position);
        float x = row.getLeft() + 1, y = row.getTop() + 1;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Turns the device's network off or on. */
    public static void setOnline(boolean online) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The rows of a table of the app's cache. */
    public static long rows(String table) {
        try (SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("std_mng.db", Context.MODE_PRIVATE, null)) {
            return DatabaseUtils.queryNumEntries(db, table);
        }
    }

    /** The texts of the visible text views under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
