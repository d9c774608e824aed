/*
 * Checks each content section of StartActivity end to end against the server that AppTest starts:
 * the rows shown, the rows copied into the std_mng.db cache, the images saved under the files
 * directory, the seen reports the server records, the screens a tapped row starts, and the
 * fallback to cached rows without a network. Further tests call OfflineStore directly, close
 * ContentImageActivity during its download, and answer polls in AnswerActivity. The network is cut
 * in two ways: setOnline(false) makes the app's connectivity check fail before any request, while
 * pointing http.proxyPort at a closed or silent socket lets a request start and then fail or hang.
 */
package com.lanmedex.saadfollowapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;

import app.fragment2.AbsenceFragment;
import app.fragment2.ExamFragment;
import app.fragment2.LateFragment;
import app.fragment2.QuizFragment;

import com.lanmedex.saadfollowapp.Activity.AnswerActivity;
import com.lanmedex.saadfollowapp.Activity.ContentImageActivity;
import com.lanmedex.saadfollowapp.Activity.ContentTextActivity;
import com.lanmedex.saadfollowapp.Activity.ExamActivity;
import com.lanmedex.saadfollowapp.Activity.StartActivity;
import com.android.volley.Request;
import com.lanmedex.saadfollowapp.Adapter.AppController;
import com.lanmedex.saadfollowapp.Adapter.OfflineStore;
import com.lanmedex.saadfollowapp.Adapter.db.AnswerTable;
import com.lanmedex.saadfollowapp.Adapter.db.NewsTable;
import com.lanmedex.saadfollowapp.Adapter.db.NoteTable;
import com.lanmedex.saadfollowapp.Adapter.prefs.UserPreferences;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ListsTest extends AppTest {

    /**
     * Resolves a path under the app's files directory, where cached images sit in one folder per
     * section, named from the row's date and id as the checks below spell out.
     */
    static File file(String path) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), path);
    }

    static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void newsAndAdviceLoadCacheTheirImagesAndOpenTheirItems() throws Exception {
        StartActivity start = login("parent1", "pass1");
        RecyclerView news = list(section(start));
        // texts walks the list in layout order, so each row contributes its title and then its
        // date.
        assertEquals(Arrays.asList("School reopens after the winter break", "2026-12-01", "Sports day", "2026-12-05",
                "New library hours", "2026-12-08"), texts(news));
        // Caching finishes after the list shows, so the test waits for three news rows in the
        // table and the images of the first two rows.
        waitFor(() -> rows("news") == 3 && file("news/2026-12-01_1.jpg").exists() && file("news/2026-12-05_2.jpg").exists());
        // tap takes the child index as the row, so index 1 is the second row; it opens
        // ContentImageActivity with the image URL as the server gave it, space included, and the
        // third row opens ContentTextActivity.
        Intent item = tap(news, 1);
        assertEquals(ContentImageActivity.class.getName(), screen(item));
        assertEquals("http://app.vendor.example/Uploads/News/sports day.png", item.getStringExtra("img_url"));
        assertEquals(ContentTextActivity.class.getName(), screen(tap(news, 2)));

        // Offline, refresh must still swap in a new adapter, built from the cache with the same
        // texts, and show the no_net toast.
        setOnline(false);
        assertEquals(texts(news), texts(refresh(section(start))));
        assertEquals(start.getString(R.string.no_net), ShadowToast.getTextOfLatestToast());

        setOnline(true);
        // Advice goes through the same path; its item screen gets type 2, where the messages below
        // give 3 and the download test uses 1 for news.
        Fragment advice = open(start, R.id.nav_item_family);
        assertEquals(Arrays.asList("Healthy breakfast", "2026-12-02", "Screen time", "2026-12-06"), texts(list(advice)));
        waitFor(() -> rows("advice") == 2 && file("advice/2026-12-02_1.jpg").exists());
        item = tap(list(advice), 1);
        assertEquals(ContentImageActivity.class.getName(), screen(item));
        assertEquals(2, item.getIntExtra("type", 0));

        // The session now carries an id the server does not accept: the refreshed list keeps the
        // same rows and the advice table still has two rows, so that reply leaves the cache in
        // place.
        new UserPreferences(start).saveLogin("John Carter", "unknown", "1");
        assertEquals(texts(list(advice)), texts(refresh(advice)));
        assertEquals(2, rows("advice"));
    }

    @Test
    public void notesAndMessagesLoadSendSeenAndFallBackToTheCacheOnError() throws Exception {
        StartActivity start = login("parent1", "pass1");
        Fragment notes = open(start, R.id.nav_item_note);
        assertEquals(Arrays.asList("Adam did very well in the maths competition this week.", "2026-12-02",
                "Please sign and return the trip permission form.", "2026-12-07"), texts(list(notes)));
        // server.seen tells whether the app reported a given row as seen; both note rows must be
        // reported once they are listed.
        waitFor(() -> rows("note") == 2 && file("note/2026-12-02_1.jpg").exists()
                && server.seen(GUID, "5", "1") && server.seen(GUID, "5", "2"));
        Intent item = tap(list(notes), 1);
        assertEquals(ContentTextActivity.class.getName(), screen(item));
        assertEquals("Please sign and return the trip permission form.", item.getStringExtra("title"));

        Fragment messages = open(start, R.id.nav_item_massage);
        assertEquals(Arrays.asList("Dear parent, please find attached the class timetable for next term.", "2026-12-03",
                "The parents' meeting is moved to Thursday at 5 pm.", "2026-12-09"), texts(list(messages)));
        waitFor(() -> rows("massage") == 2 && file("massage/2026-12-03_1.jpg").exists());
        assertEquals(3, tap(list(messages), 0).getIntExtra("type", 0));

        // A ServerSocket bound to port 0 takes a free port and is closed straight away, so the
        // proxy port then refuses connections: the app sees a network but the request fails.
        String port = System.getProperty("http.proxyPort");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", Integer.toString(closed.getLocalPort()));
        }
        // http.proxyPort is a JVM-wide property that the later tests depend on, so it is restored
        // in the finally block.
        try {
            // On that failure the refreshed list must hold the cached rows, and the no_net text is
            // looked for among the screen's views instead of in a toast.
            assertEquals(texts(list(messages)), texts(refresh(messages)));
            waitFor(() -> texts(start.getWindow().getDecorView()).contains(start.getString(R.string.no_net)));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void aTapAfterServerAndCacheReloadsStartsExactlyOneScreen() throws Exception {
        StartActivity start = login("parent1", "pass1");
        int[] items = {R.id.navigation_item_home, R.id.nav_item_family, R.id.nav_item_note, R.id.nav_item_massage,
                R.id.nav_item_vote, R.id.nav_item_quiz};
        for (int item : items) {
            Fragment section = open(start, item);
            // In the exam section the list lives in the ExamFragment tab rather than in the
            // section itself.
            Fragment shown = item == R.id.nav_item_quiz ? tab(start, ExamFragment.class) : section;
            // An offline refresh followed by an online one reloads the list from the cache and
            // then from the server, rebuilding its adapter twice before the tap.
            setOnline(false);
            refresh(shown);
            setOnline(true);
            RecyclerView list = refresh(shown);
            // Drains every started intent still queued, so the tap below is judged on its own.
            while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            }
            // The tap must start one screen and leave nothing queued behind it.
            assertNotNull(tap(list, 1));
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
    }

    @Test
    public void cachedImagesOfRemovedRowsAreDeletedFromTheirFolder() throws Exception {
        // OfflineStore is used directly here without a login; the waits on the folder and on the
        // insert let its table and folder creation finish, the insert being retried while it
        // throws.
        Context context = RuntimeEnvironment.getApplication();
        OfflineStore store = new OfflineStore(context);
        store.createTables();
        store.createDirectories();
        waitFor(() -> file("note").isDirectory());
        SQLiteDatabase db = context.openOrCreateDatabase("std_mng.db", Context.MODE_PRIVATE, null);
        waitFor(() -> {
            try {
                db.execSQL(NoteTable.getInsertSql("7", "Old note", "2026-10-01", "old.png"));
                return true;
            } catch (RuntimeException notYet) {
                return false;
            }
        });
        // A file named from the inserted row's date and id is created, then deleteCachedFiles with
        // the note query removes it; the removal completes after the call returns, hence the wait.
        File cached = file("note/2026-10-01_7.jpg");
        assertTrue(cached.createNewFile());
        store.deleteCachedFiles(NoteTable.getSelectWithImageSql(), 4);
        waitFor(() -> !cached.exists());

        // Second phase: a news row and both images again, then twenty rounds that call the
        // deletion for the note and news queries without waiting, so the calls overlap.
        db.execSQL(NewsTable.getInsertSql("8", "Old news", "2026-10-02", "", "old.png"));
        File news = file("news/2026-10-02_8.jpg");
        assertTrue(cached.createNewFile() && news.createNewFile());
        List<Throwable> failures = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown on other threads are collected by a replaced default handler, restored
        // in the finally block, so an error inside an overlapping deletion fails the test.
        Thread.setDefaultUncaughtExceptionHandler((thread, failure) -> failures.add(failure));
        try {
            for (int i = 0; i < 20; i++) {
                store.deleteCachedFiles(NoteTable.getSelectWithImageSql(), 4);
                store.deleteCachedFiles(NewsTable.getSelectWithImageSql(), 1);
            }
            waitFor(() -> !cached.exists() && !news.exists());
            // The extra half second lets late calls from the loop finish and report any error
            // before the handler is restored.
            Thread.sleep(500);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertEquals(List.of(), failures);
    }

    @Test
    public void anImageScreenClosedDuringItsDownloadCancelsItAndClosesItsDialog() throws Exception {
        Intent item = new Intent(RuntimeEnvironment.getApplication(), ContentImageActivity.class)
                .putExtra("img_url", "http://app.vendor.example/Uploads/News/news_1.png").putExtra("id", "1")
                .putExtra("date", "2026-12-01").putExtra("title", "School reopens").putExtra("type", 1);
        List<Request<?>> finished = new CopyOnWriteArrayList<>();
        // Records each request the Volley queue finishes, cancelled ones included.
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(finished::add);
        String port = System.getProperty("http.proxyPort");
        // This socket listens but never answers, so the download connects and then hangs; the
        // ten-second timeout bounds accept, so a download that never connects fails the test
        // instead of blocking it.
        try (ServerSocket silent = new ServerSocket(0)) {
            silent.setSoTimeout(10000);
            System.setProperty("http.proxyPort", Integer.toString(silent.getLocalPort()));
            ActivityController<ContentImageActivity> screen = Robolectric.buildActivity(ContentImageActivity.class, item).setup();
            Dialog progress = ShadowDialog.getLatestDialog();
            try (Socket download = silent.accept()) {
                // Closing the screen while the connection hangs must dismiss the progress dialog
                // and cancel the request, which the finished listener later reports as cancelled.
                screen.pause().stop().destroy();
                assertFalse(progress.isShowing());
            }
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        waitFor(() -> !finished.isEmpty());
        assertTrue(finished.get(0).isCanceled());
    }

    @Test
    public void attendanceTabsLoadAbsencesAndLatenessAndReadTheCacheOffline() throws Exception {
        StartActivity start = login("parent1", "pass1");
        open(start, R.id.nav_item_attendee);
        AbsenceFragment absences = tab(start, AbsenceFragment.class);
        LateFragment lateness = tab(start, LateFragment.class);
        assertEquals(Arrays.asList("Adam was absent for the whole day.", "2026-11-20",
                "Adam was absent for the whole day (sick leave).", "2026-11-27"), texts(list(absences)));
        assertEquals(Arrays.asList("Adam arrived 15 minutes late.", "2026-11-18",
                "Adam arrived 25 minutes late.", "2026-11-25"), texts(list(lateness)));
        // The cache must hold both absence and lateness rows, and the server must record the seen
        // reports for each tab.
        waitFor(() -> rows("absence") == 2 && rows("late") == 2 && server.seen(GUID, "1", "2") && server.seen(GUID, "2", "2"));

        setOnline(false);
        assertEquals(texts(list(absences)), texts(refresh(absences)));
        assertEquals(texts(list(lateness)), texts(refresh(lateness)));
    }

    @Test
    public void examTabsLoadQuizzesAndExamsAndAnExamOpensItsMarks() throws Exception {
        StartActivity start = login("parent1", "pass1");
        open(start, R.id.nav_item_quiz);
        QuizFragment quizzes = tab(start, QuizFragment.class);
        ExamFragment exams = tab(start, ExamFragment.class);
        assertEquals(Arrays.asList("Maths quiz on fractions.", "2026-12-10",
                "English quiz on chapter 4 vocabulary.", "2026-12-14"), texts(list(quizzes)));
        assertEquals(Arrays.asList("First term midterm", "First term final"), texts(list(exams)));
        // mark holds five rows across the two exams while the first exam's screen lists three
        // subjects, so ExamActivity shows only the marks of the exam tapped.
        waitFor(() -> rows("quiz") == 2 && rows("test") == 2 && rows("mark") == 5
                && server.seen(GUID, "3", "1") && server.seen(GUID, "4", "2"));

        Intent item = tap(list(exams), 0);
        assertEquals(ExamActivity.class.getName(), screen(item));
        ExamActivity marks = Robolectric.buildActivity(ExamActivity.class, item).setup().get();
        assertEquals(Arrays.asList("Mathematics", "20", "18", "English", "20", "15", "Science", "20", "17"),
                texts(marks.findViewById(R.id.rv)));

        setOnline(false);
        assertEquals(texts(list(quizzes)), texts(refresh(quizzes)));
        assertEquals(texts(list(exams)), texts(refresh(exams)));
    }

    /**
     * Answers load after the screen starts, so this waits for the answer list's adapter before
     * returning.
     */
    static AnswerActivity answers(Intent question) {
        AnswerActivity screen = Robolectric.buildActivity(AnswerActivity.class, question).setup().get();
        waitFor(() -> ((RecyclerView) screen.findViewById(R.id.rvAns)).getAdapter() != null);
        return screen;
    }

    /**
     * Treats the child index as the position, which matches while every answer row is laid out, as
     * with the three-row lists here.
     */
    static RadioButton choice(AnswerActivity screen, int position) {
        return ((RecyclerView) screen.findViewById(R.id.rvAns)).getChildAt(position).findViewById(R.id.rba);
    }

    @Test
    public void aPollIsAnsweredOnceAndTheChoiceStaysMarked() {
        StartActivity start = login("parent2", "pass2");
        RecyclerView questions = list(open(start, R.id.nav_item_vote));
        assertEquals(Arrays.asList("Which day suits you best for the parents' meeting?", "2026-12-01",
                "Should the school trip go to the museum or the zoo?", "2026-12-04"), texts(questions));
        waitFor(() -> rows("question") == 2 && rows("answer") == 6);
        Intent question = tap(questions, 1);
        assertEquals("2", question.getStringExtra("quesID"));

        AnswerActivity screen = answers(question);
        Button vote = screen.findViewById(R.id.btn_vote);
        assertEquals(Arrays.asList("The museum", "The zoo", "No preference"), texts(screen.findViewById(R.id.rvAns)));
        assertTrue(vote.isEnabled());
        // Picking the second answer and voting sends the vote; once the server takes it, the
        // button is disabled and the choice stays checked.
        choice(screen, 1).performClick();
        vote.performClick();
        waitFor(() -> !vote.isEnabled() && choice(screen, 1).isChecked());
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("Req_ID=2") && r.contains("Answer_ID=5")));

        // Reopening the question reads the saved answer from the cache: the same choice comes
        // checked and voting stays disabled.
        AnswerActivity again = answers(question);
        waitFor(() -> choice(again, 1).isChecked());
        assertFalse(((Button) again.findViewById(R.id.btn_vote)).isEnabled());
        assertFalse(choice(again, 0).isChecked());
    }

    @Test
    public void anAnswersTextChoosesItAndTheNextQuestionStartsWithNothingChosen() throws Exception {
        StartActivity start = login("parent1", "pass1");
        RecyclerView questions = list(open(start, R.id.nav_item_vote));
        waitFor(() -> rows("answer") == 6);
        AnswerActivity first = answers(tap(questions, 0));
        // Choosing the first answer and then clicking the second answer's text must leave only the
        // second checked, so the text selects its radio button and clears the earlier choice.
        choice(first, 0).performClick();
        ((RecyclerView) first.findViewById(R.id.rvAns)).getChildAt(1).findViewById(R.id.textViewAnswer).performClick();
        assertFalse(choice(first, 0).isChecked());
        assertTrue(choice(first, 1).isChecked());
        first.findViewById(R.id.btn_vote).performClick();
        SQLiteDatabase db = first.openOrCreateDatabase("std_mng.db", Context.MODE_PRIVATE, null);
        // Voting marks exactly one answer row as answered in the cache and sends the question and
        // answer ids.
        waitFor(() -> DatabaseUtils.queryNumEntries(db, "answer", "isAns = '1'") == 1);
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("Req_ID=2") && r.contains("Question_ID=1")
                && r.contains("Answer_ID=2")));

        AnswerActivity second = answers(tap(questions, 1));
        Button vote = second.findViewById(R.id.btn_vote);
        assertTrue(vote.isEnabled());
        // The next question opens with no answer chosen and voting enabled.
        assertFalse(choice(second, 0).isChecked() || choice(second, 1).isChecked() || choice(second, 2).isChecked());
        int before = server.requests().size();
        vote.performClick();
        // Voting with nothing chosen must send nothing; the half-second pause and looper idle give
        // any request time to reach the server before the check.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(server.requests().subList(before, server.requests().size()).stream().noneMatch(r -> r.contains("Voting.php")));
        // The button stays enabled, so a choice can still be made and sent.
        assertTrue(vote.isEnabled());
    }

    @Test
    public void choosingAnotherAnswerClearsTheSavedChoice() {
        StartActivity start = login("parent1", "pass1");
        RecyclerView questions = list(open(start, R.id.nav_item_vote));
        waitFor(() -> rows("answer") == 6);
        // Marks answer 5 as answered straight in the cache; on the second question that is the
        // second row, which then opens checked.
        start.openOrCreateDatabase("std_mng.db", Context.MODE_PRIVATE, null).execSQL(AnswerTable.getMarkAsAnsweredSql("5"));
        AnswerActivity screen = answers(tap(questions, 1));
        assertTrue(choice(screen, 1).isChecked());
        // Choosing another answer must uncheck the saved one rather than leave two checked.
        choice(screen, 0).performClick();
        assertTrue(choice(screen, 0).isChecked());
        assertFalse(choice(screen, 1).isChecked());
    }

    @Test
    public void itemScreensShowTheCachedImageElseDownloadIt() {
        StartActivity start = login("parent1", "pass1");
        RecyclerView news = list(section(start));
        // Waits for the second row's image so the item screen can take it from the cache.
        waitFor(() -> file("news/2026-12-05_2.jpg").exists());
        Intent item = tap(news, 1);
        int before = server.requests().size();
        ContentImageActivity cached = Robolectric.buildActivity(ContentImageActivity.class, item).setup().get();
        ImageView image = cached.findViewById(R.id.img_view);
        assertNotNull(image.getDrawable());
        // With the cached file the image shows without any new request.
        assertEquals(before, server.requests().size());
        assertTrue(texts(cached.getWindow().getDecorView()).containsAll(Arrays.asList("Sports day", "2026-12-05",
                "Our annual sports day takes place on the main field. Parents are welcome to attend.")));
        // Tapping the image opens a dialog whose saveImg button saves it and shows the save_img
        // toast.
        image.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.saveImg).performClick();
        assertEquals(cached.getString(R.string.save_img), ShadowToast.getTextOfLatestToast());

        // With the file deleted the screen downloads the image, and the last request the server
        // saw is the GET for its path.
        assertTrue(file("news/2026-12-05_2.jpg").delete());
        ContentImageActivity downloaded = Robolectric.buildActivity(ContentImageActivity.class, item).setup().get();
        waitFor(() -> ((ImageView) downloaded.findViewById(R.id.img_view)).getDrawable() != null);
        assertTrue(server.requests().get(server.requests().size() - 1).endsWith("GET /Uploads/News/sports day.png"));

        // Offline and without the file, the screen shows the no_net toast and no image.
        setOnline(false);
        ContentImageActivity offline = Robolectric.buildActivity(ContentImageActivity.class, item).setup().get();
        assertEquals(offline.getString(R.string.no_net), ShadowToast.getTextOfLatestToast());
        assertNull(((ImageView) offline.findViewById(R.id.img_view)).getDrawable());

        // The third row opens ContentTextActivity, which shows its title, date and body text.
        ContentTextActivity text = Robolectric.buildActivity(ContentTextActivity.class, tap(news, 2)).setup().get();
        assertTrue(texts(text.getWindow().getDecorView()).containsAll(Arrays.asList("New library hours", "2026-12-08",
                "The library is now open until 4 pm from Sunday to Thursday.")));
    }
}
