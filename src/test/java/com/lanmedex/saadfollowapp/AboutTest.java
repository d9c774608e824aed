/*
 * Robolectric tests of the about and school screens, the one-shot task source and the sign-in
 * binder stub. The screen tests build the activity, gather the visible texts with the inherited
 * texts helper, and check the intents started by clicks through the activity's shadow. The stub
 * test writes parcels by hand in the layout the stub reads: the interface token, then an int flag
 * and the parcelable.
 */
package com.lanmedex.saadfollowapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import app.signin.internal.AccountRequest;
import app.signin.internal.SignInCallbacksStub;
import app.task.TaskCompletionSource;

import com.lanmedex.saadfollowapp.Activity.AboutActivity;
import com.lanmedex.saadfollowapp.Activity.SchoolActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AboutTest extends AppTest {

    @Test
    public void aboutShowsTheCompanyItsMapAndItsContacts() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Idling the main looper runs work posted during setup, so its text is in the view tree
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = texts(about.getWindow().getDecorView());
        // containsAll passes even when other texts are also shown, and it ignores their order.
        assertTrue(shown.containsAll(List.of("Vendor Software", "1.0", "info@vendor.example",
                "map: hybrid, camera 33.53603,36.29911\nmarker Vendor Software at 33.53603,36.29911")));

        about.findViewById(R.id.phone_1).performClick();
        // getNextStartedActivity consumes the recorded intent, so each click is checked against
        // its own next intent.
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + about.getString(R.string.phone_1), dial.getDataString());
        about.findViewById(R.id.imgPhone_2).performClick();
        dial = shadowOf(about).getNextStartedActivity();
        assertEquals("tel:" + about.getString(R.string.phone_2), dial.getDataString());

        about.findViewById(R.id.email).performClick();
        // The email intent is read from the started intent's EXTRA_INTENT extra, not from the
        // started intent itself.
        Intent email = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        assertArrayEquals(new String[] {"info@vendor.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));

        about.findViewById(R.id.website).performClick();
        assertEquals("http://www.vendor.example/", shadowOf(about).getNextStartedActivity().getDataString());
    }

    @Test
    public void schoolScreenShowsTheSchool() {
        SchoolActivity school = Robolectric.buildActivity(SchoolActivity.class).setup().get();
        assertTrue(texts(school.getWindow().getDecorView()).containsAll(List.of(
                school.getString(R.string.school_name), school.getString(R.string.school_details))));
    }

    @Test
    public void aTaskCompletesOnceAndKeepsItsResultOrException() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        source.setResult("done");
        // The second completion must throw IllegalStateException with this exact message; reaching
        // the next line means it did not throw.
        try {
            source.setException(new Exception("late"));
            throw new AssertionError("completed twice");
        } catch (IllegalStateException expected) {
            assertEquals("Task is already complete", expected.getMessage());
        }
        // trySetException reports the refusal by returning false instead of throwing, and neither
        // attempt replaces the stored result.
        assertFalse(source.trySetException(new Exception("late")));
        assertEquals("done", source.getTask().getResult());
        assertNull(source.getTask().getException());

        Exception first = new Exception("first");
        TaskCompletionSource<String> failing = new TaskCompletionSource<>();
        assertTrue(failing.trySetException(first));
        // assertSame checks that the very same exception object is kept, not a copy or a wrapper.
        assertSame(first, failing.getTask().getException());
        TaskCompletionSource<String> failed = new TaskCompletionSource<>();
        failed.setException(first);
        assertSame(first, failed.getTask().getException());
        assertNull(failed.getTask().getResult());
    }

    @Test
    public void signInCallbacksReadKnownTransactionsAndRefuseOthers() throws Exception {
        List<String> completed = new ArrayList<>();
        SignInCallbacksStub callbacks = new SignInCallbacksStub() {
            @Override
            public void onSignInComplete(AccountRequest request) {
                completed.add(request == null ? null : "request");
            }
        };
        // The stub's interface descriptor; enforceInterface compares the token written here with
        // it.
        String descriptor = "com.google.android.gms.signin.internal.ISignInCallbacks";
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        // The flag the stub reads before the account: 1 means a parcelable follows, and 0 would
        // mean null.
        data.writeInt(1);
        new AccountRequest("parent@example").writeToParcel(data, 0);
        // Rewinding to 0 lets onTransact read from the token onward, as it would after a real
        // binder call.
        data.setDataPosition(0);
        // Code 8 is the sign-in-complete call: it returns true and delivers a non-null request.
        assertTrue(callbacks.onTransact(8, data, reply, 0));
        assertEquals(List.of("request"), completed);

        data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        data.writeInt(0);
        data.setDataPosition(0);
        // Code 4 is also handled and returns true.
        assertTrue(callbacks.onTransact(4, data, Parcel.obtain(), 0));

        data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        data.setDataPosition(0);
        // An unknown code with a valid token returns false rather than throwing.
        assertFalse(callbacks.onTransact(42, data, Parcel.obtain(), 0));

        data = Parcel.obtain();
        data.writeInterfaceToken("another.Interface");
        data.setDataPosition(0);
        try {
            // A foreign token makes enforceInterface throw SecurityException before any argument
            // is read.
            callbacks.onTransact(8, data, Parcel.obtain(), 0);
            throw new AssertionError("a foreign token was read");
        } catch (SecurityException expected) {
        }
    }
}
