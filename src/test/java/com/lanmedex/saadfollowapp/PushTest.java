/*
 * Tests push registration and push handling, with Play services presence set by installing a fake
 * com.google.android.gms package and registrations counted in the server's request log. Pushes are
 * fed in as the GCM receive broadcasts the system would deliver, and the started notification
 * service is then run by hand. StartActivity and the two tab fragments keep pending sections in
 * static fields, so every test resets them afterwards. Cases cover posting the registration id
 * only when new or undelivered, the Play services error dialog, and the notification, counter and
 * section a push yields. A final case stores chat pushes.
 */
package com.lanmedex.saadfollowapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import app.fragment.AttendeeFragment;
import app.fragment.ExamTabsFragment;
import app.fragment.NewsFragment;

import com.lanmedex.saadfollowapp.Activity.StartActivity;
import com.lanmedex.saadfollowapp.Adapter.AppController;
import com.lanmedex.saadfollowapp.Adapter.prefs.UserPreferences;
import com.lanmedex.saadfollowapp.GCM.GcmNotificationIntentService;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class PushTest extends AppTest {

    /**
     * The static fields outlive each test in the same JVM, so without this a later test's
     * StartActivity would open the section an earlier push left pending.
     */
    @After
    public void forgetPendingSection() {
        StartActivity.startPosition = -1;
        AttendeeFragment.pendingTab = -1;
        ExamTabsFragment.pendingTab = -1;
    }

    /**
     * The Play services stub reads this package: enabled gives SUCCESS, disabled gives
     * SERVICE_DISABLED, and with no install at all it reports SERVICE_MISSING.
     */
    static void installPlayServices(boolean enabled) {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.applicationInfo = new ApplicationInfo();
        gms.applicationInfo.packageName = gms.packageName;
        gms.applicationInfo.enabled = enabled;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
    }

    /**
     * ProgressDialog is a subclass of AlertDialog, so the loading spinner is excluded to count
     * only the error dialog.
     */
    static boolean errorDialogShown() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog));
    }

    static long registrations() {
        return server.requests().stream().filter(r -> r.contains("/API/SetRegID.php")).count();
    }

    @Test
    public void registrationIdIsPostedOnlyWhenItChanges() throws Exception {
        installPlayServices(true);
        StartActivity start = login("parent1", "pass1");
        UserPreferences prefs = new UserPreferences(start);
        // The id is "0" until registration succeeds, so this waits for a real id that the server
        // has also stored for this device's GUID.
        waitFor(() -> !prefs.getRegId().equals("0") && prefs.getRegId().equals(server.regId(GUID)));
        long posted = registrations();
        assertFalse(errorDialogShown());

        // A second start with an unchanged id must not post it again.
        Robolectric.buildActivity(StartActivity.class).setup();
        // The latest request naming Uploads is taken as the sign the second start has made its
        // calls; the sleep and idle then let any late registration post land before counting.
        waitFor(() -> server.requests().get(server.requests().size() - 1).contains("Uploads"));
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(posted, registrations());
    }

    @Test
    public void aRegistrationThatNeverReachedTheServerIsSentAtTheNextStart() throws Exception {
        // Logging in before Play services is installed means no registration happens during login.
        StartActivity start = login("parent1", "pass1");
        UserPreferences prefs = new UserPreferences(start);
        List<String> finished = new CopyOnWriteArrayList<>();
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(request -> finished.add(request.getUrl()));
        installPlayServices(true);
        String port = System.getProperty("http.proxyPort");
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
        // so the registration post through this proxy port is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", Integer.toString(closed.getLocalPort()));
        }
        try {
            Robolectric.buildActivity(StartActivity.class).setup();
            // The finished listener hears the request end even though it failed, which shows the
            // attempt was made.
            waitFor(() -> finished.stream().anyMatch(url -> url.endsWith("/API/SetRegID.php")));
        } finally {
            // Restored in finally so later requests, and later tests, reach the server again.
            System.setProperty("http.proxyPort", port);
        }
        long posted = registrations();
        Robolectric.buildActivity(StartActivity.class).setup();
        // The next start must notice the server never got the id and post it now.
        waitFor(() -> registrations() > posted && prefs.getRegId().equals(server.regId(GUID)));
    }

    @Test
    public void missingPlayServicesShowsTheErrorDialogAndDisabledShowsNothing() {
        StartActivity start = login("parent1", "pass1");
        // With no Play services package installed the stub reports SERVICE_MISSING, so the app
        // shows its error dialog and keeps the id at "0".
        assertTrue(errorDialogShown());
        assertEquals("0", new UserPreferences(start).getRegId());

        ShadowDialog.reset();
        // A disabled package gives SERVICE_DISABLED, for which the app is expected to show
        // nothing.
        installPlayServices(false);
        Robolectric.buildActivity(StartActivity.class).setup();
        assertFalse(errorDialogShown());
    }

    static Intent push(int code, String message) {
        Application app = RuntimeEnvironment.getApplication();
        // The message is placed into the JSON unescaped, so it must hold no quotes or backslashes;
        // for example code 2 gives {"Intent":2,"msg":"..."}.
        Intent received = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("m", "{\"Intent\":" + code + ",\"msg\":\"" + message + "\"}");
        app.sendBroadcast(received);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The idle lets the receiver run; the service it starts is returned so the test can run
        // that service itself.
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void aPushNotifiesRaisesItsCounterAndOpensItsSectionNext() {
        login("parent1", "pass1");
        // Code 2 is the lateness push: it should raise the late counter and point the next start
        // at the attendance section's second page.
        Intent started = push(2, "Adam arrived late today");
        assertEquals(GcmNotificationIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(GcmNotificationIntentService.class, started).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Adam arrived late today", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("1", new UserPreferences(RuntimeEnvironment.getApplication()).getLate());

        StartActivity next = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(section(next) instanceof AttendeeFragment);
        ViewPager tabs = section(next).getView().findViewById(R.id.viewPager);
        assertEquals(1, tabs.getCurrentItem());
    }

    @Test
    public void aPushOpensItsTabOnceThenTabsSwitchPagesAndTheNextStartShowsNews() {
        login("parent1", "pass1");
        // Each pair is a push code and the drawer item of the section it opens: 2 with attendance,
        // 4 with quizzes.
        int[][] pushes = {{2, R.id.nav_item_attendee}, {4, R.id.nav_item_quiz}};
        for (int[] push : pushes) {
            Robolectric.buildService(GcmNotificationIntentService.class, push(push[0], "New marks")).create().startCommand(0, 1);
            // The service records the push code as the start position, which the next
            // StartActivity reads.
            waitFor(() -> StartActivity.startPosition == push[0]);
            StartActivity next = Robolectric.buildActivity(StartActivity.class).setup().get();
            ViewPager pages = section(next).getView().findViewById(R.id.viewPager);
            assertEquals(1, pages.getCurrentItem());
            ((TabLayout) section(next).getView().findViewById(R.id.tabs)).getTabAt(0).select();
            assertEquals(0, pages.getCurrentItem());
            // Reopening the section from the drawer lands on page 0, showing the pending tab was
            // used only once.
            assertEquals(0, ((ViewPager) open(next, push[1]).getView().findViewById(R.id.viewPager)).getCurrentItem());
        }
        // After both pushes were consumed, a plain start falls back to the news section.
        assertTrue(section(Robolectric.buildActivity(StartActivity.class).setup().get()) instanceof NewsFragment);
    }

    @Test
    public void chatPushesAreStoredInForegroundAndBackground() {
        login("parent1", "pass1");
        push(9, "Hello from the teacher");
        // A process list with the app at IMPORTANCE_CACHED makes the app look backgrounded to code
        // that checks running processes, so the second push takes the background path.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo();
        background.processName = RuntimeEnvironment.getApplication().getPackageName();
        background.pkgList = new String[] {background.processName};
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager activityManager = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setProcesses(Collections.singletonList(background));
        push(9, "See you tomorrow");
        waitFor(() -> rows("chat") == 2);
    }
}
