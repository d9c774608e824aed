/*
 * Drives the logged-in StartActivity through its navigation drawer, toolbar menu and back key. The
 * tests check which fragment each drawer item puts in container_body, how the section counters in
 * UserPreferences reset and show as badges on drawer titles, how a language choice restarts the
 * app through MainActivity, how logout depends on the network and the server's reply, and which
 * screens the about items start. Each test logs in through AppTest.login against the server and
 * proxy that AppTest sets up, and most wait with list(section(start)) until the first section has
 * its rows before acting.
 */
package com.lanmedex.saadfollowapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.ImageButton;
import android.widget.RadioButton;

import app.fragment.AdviceFragment;
import app.fragment.AttendeeFragment;
import app.fragment.ExamTabsFragment;
import app.fragment.MessageFragment;
import app.fragment.NewsFragment;
import app.fragment.NoteFragment;
import app.fragment.VotingFragment;

import com.lanmedex.saadfollowapp.Activity.AboutActivity;
import com.lanmedex.saadfollowapp.Activity.MainActivity;
import com.lanmedex.saadfollowapp.Activity.SchoolActivity;
import com.lanmedex.saadfollowapp.Activity.StartActivity;
import com.lanmedex.saadfollowapp.Adapter.db.ChatTable;
import com.lanmedex.saadfollowapp.Adapter.prefs.UserPreferences;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DrawerTest extends AppTest {

    /**
     * The drawer's menu; its item titles are where the counter badges appear.
     */
    static Menu drawer(StartActivity start) {
        return ((NavigationView) start.findViewById(R.id.nav_view)).getMenu();
    }

    @Test
    public void eachDrawerItemOpensItsSectionAndClearsItsCounters() {
        StartActivity start = login("parent1", "pass1");
        // Waits for the news list so the first load has finished before any counter is set below.
        list(section(start));
        UserPreferences prefs = new UserPreferences(start);
        // These arrays and the two lists below are parallel by index: entry i pairs a drawer item
        // with the fragment class it must show, the title it must set, and its counter's getter
        // and setter; for i = 1 that is nav_item_attendee, AttendeeFragment, its title string and
        // getLate/setLate.
        int[] items = {R.id.nav_item_family, R.id.nav_item_attendee, R.id.nav_item_quiz, R.id.nav_item_note,
                R.id.nav_item_massage, R.id.nav_item_vote, R.id.navigation_item_home};
        Class<?>[] sections = {AdviceFragment.class, AttendeeFragment.class, ExamTabsFragment.class, NoteFragment.class,
                MessageFragment.class, VotingFragment.class, NewsFragment.class};
        int[] titles = {R.string.nav_item_family, R.string.nav_item_attendee, R.string.nav_item_quiz, R.string.nav_item_note,
                R.string.nav_item_massage, R.string.nav_item_vote, R.string.nav_item_home};
        List<Supplier<String>> counters = Arrays.asList(prefs::getAdvice, prefs::getLate, prefs::getExam, prefs::getNote,
                prefs::getMassage, prefs::getVote, prefs::getNews);
        List<Consumer<String>> setters = Arrays.asList(prefs::setAdvice, prefs::setLate, prefs::setExam, prefs::setNote,
                prefs::setMassage, prefs::setVote, prefs::setNews);
        for (int i = 0; i < items.length; i++) {
            // Every counter is set back to "1" before each item, so the checks after opening it
            // show that only that section's counter dropped to "0".
            for (Consumer<String> setter : setters) {
                setter.accept("1");
            }
            list(open(start, items[i]));
            Fragment shown = start.getSupportFragmentManager().findFragmentById(R.id.container_body);
            assertEquals(sections[i], shown.getClass());
            assertEquals(start.getString(titles[i]), start.getSupportActionBar().getTitle());
            assertEquals("0", counters.get(i).get());
            // Checks that the next entry's counter still reads "1"; the modulo wraps the last
            // index, 6, to 0, so opening home is checked against the advice counter.
            assertEquals("1", counters.get((i + 1) % items.length).get());
        }

        DrawerLayout drawerLayout = start.findViewById(R.id.nav_drawer);
        Toolbar toolbar = start.findViewById(R.id.toolbar);
        // Clicks each ImageButton in the toolbar, which includes the drawer toggle, instead of
        // finding the toggle by id.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // The drawer slides open under animation, so each pass advances the main looper 100 ms and
        // calls computeScroll to move the drawer, until the start drawer is visible or waitFor's
        // ten seconds run out.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            drawerLayout.computeScroll();
            return drawerLayout.isDrawerVisible(GravityCompat.START);
        });

        // With the drawer open, back is expected to start the home screen and leave StartActivity
        // running rather than finish it.
        start.onBackPressed();
        Intent home = shadowOf(start).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(start.isFinishing());
    }

    @Test
    public void countersShowAsBadgesOnTheDrawerTitles() {
        login("parent1", "pass1");
        // Counters are written after login through the application context, and a new
        // StartActivity is built so its drawer reads them when it is created.
        UserPreferences prefs = new UserPreferences(RuntimeEnvironment.getApplication());
        prefs.setNews("3");
        prefs.setLate("2");
        prefs.setAbsence("1");
        prefs.setTest("1");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        list(section(start));
        Menu menu = drawer(start);
        assertEquals(start.getString(R.string.nav_item_home) + " ( 3 )", menu.findItem(R.id.navigation_item_home).getTitle().toString());
        // The attendee badge is expected to add the late and absence counters, 2 + 1 = 3; the quiz
        // badge shows the test counter, 1, and the note title, whose counter this test leaves
        // unset, has no badge.
        assertEquals(start.getString(R.string.nav_item_attendee) + " ( 3 )", menu.findItem(R.id.nav_item_attendee).getTitle().toString());
        assertEquals(start.getString(R.string.nav_item_quiz) + " ( 1 )", menu.findItem(R.id.nav_item_quiz).getTitle().toString());
        assertEquals(start.getString(R.string.nav_item_note), menu.findItem(R.id.nav_item_note).getTitle().toString());

        // Opening the attendee section clears its counters, so its title goes back to the plain
        // string.
        menu.performIdentifierAction(R.id.nav_item_attendee, 0);
        assertEquals(start.getString(R.string.nav_item_attendee), menu.findItem(R.id.nav_item_attendee).getTitle().toString());
    }

    /**
     * Opens the settings dialog, clicks the radio button for the language, then waits for the
     * restart the app performs: MainActivity first, then a new StartActivity, which is returned
     * once its first list has loaded so the caller acts on the live screen.
     */
    static StartActivity chooseLanguage(StartActivity start, int language) {
        shadowOf(start).clickMenuItem(R.id.action_settings);
        ShadowDialog.getLatestDialog().findViewById(language).performClick();
        next(MainActivity.class);
        StartActivity restarted = next(StartActivity.class);
        list(section(restarted));
        return restarted;
    }

    @Test
    public void languageIsChosenAndTheAppRestartsInIt() {
        StartActivity start = login("parent1", "pass1");
        list(section(start));
        StartActivity arabic = chooseLanguage(start, R.id.ar);
        // The title in Arabic shows the restarted activity took its strings from the chosen
        // locale.
        assertEquals("الأخبار", arabic.getSupportActionBar().getTitle());

        StartActivity english = chooseLanguage(arabic, R.id.en);
        // The choice is stored in UserPreferences as the language code.
        assertEquals("en", new UserPreferences(english).getLang());
        assertEquals("News", english.getSupportActionBar().getTitle());
        // Reopening the dialog shows the en button checked, so the dialog starts from the saved
        // language.
        shadowOf(english).clickMenuItem(R.id.action_settings);
        assertTrue(((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.en)).isChecked());
    }

    @Test
    public void logoutClearsTheSessionOnlyWhenTheServerAgrees() {
        StartActivity start = login("parent1", "pass1");
        list(section(start));
        UserPreferences prefs = new UserPreferences(start);
        SQLiteDatabase db = start.openOrCreateDatabase("std_mng.db", Context.MODE_PRIVATE, null);
        // A chat row is put in the cache so the last phase can show that logout empties the chat
        // table.
        db.execSQL(ChatTable.getInsertSql("hello", "2026/12/01", "0"));

        // The current network info is kept for restoring later; a null active network makes the
        // app see no connection.
        ConnectivityManager connectivity = (ConnectivityManager) start.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Offline, logout must send no request, keep the session and only show the desc_log_out
        // toast.
        int before = server.requests().size();
        shadowOf(start).clickMenuItem(R.id.action_signup);
        assertEquals(before, server.requests().size());
        assertTrue(prefs.isLoggedIn());
        assertEquals(start.getString(R.string.desc_log_out), ShadowToast.getTextOfLatestToast());
        shadowOf(connectivity).setActiveNetworkInfo(online);

        // Next the session carries an id the server does not know: the request goes out with
        // RegID=0, but the server keeps no registration for that id, and both the session and the
        // screen stay open.
        prefs.saveLogin("John Carter", "unknown", "1");
        shadowOf(start).clickMenuItem(R.id.action_signup);
        waitFor(() -> server.requests().size() > before);
        waitFor(() -> !start.isFinishing() && prefs.isLoggedIn() && server.requests().get(server.requests().size() - 1).contains("RegID=0"));
        assertNull(server.regId("unknown"));

        // With the known GUID the server stores RegID 0 for it, the session ends, the cached chat
        // rows are deleted and MainActivity starts with exactly NEW_TASK and CLEAR_TOP, since
        // getFlags is compared by equality.
        prefs.saveLogin("John Carter", GUID, "1");
        shadowOf(start).clickMenuItem(R.id.action_signup);
        waitFor(() -> !prefs.isLoggedIn());
        assertEquals("0", server.regId(GUID));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "chat"));
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, login.getFlags());
    }

    @Test
    public void aboutMenusOpenTheirScreens() {
        StartActivity start = login("parent1", "pass1");
        // The developer item starts AboutActivity and the about item starts SchoolActivity.
        shadowOf(start).clickMenuItem(R.id.action_developer);
        assertEquals(AboutActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        shadowOf(start).clickMenuItem(R.id.action_about);
        assertEquals(SchoolActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }
}
