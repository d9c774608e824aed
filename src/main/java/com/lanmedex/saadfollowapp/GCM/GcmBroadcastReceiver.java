/*
 * Receives GCM broadcasts and always forwards them to GcmNotificationIntentService under a wake
 * lock, then looks at the JSON payload in the "m" extra. Only payloads whose "Intent" field is 9
 * go further: they become a MessageRecord with type 0 and a timestamp. The record is inserted into
 * the "std_mng.db" database on a background thread when isAppInBackground reports true or
 * SharedState.enabled is false. Otherwise it goes straight into SharedState.cachedList.
 */
package com.lanmedex.saadfollowapp.GCM;

import android.support.v4.content.WakefulBroadcastReceiver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import app.fragment.SharedState;
import app.model.MessageRecord;
import com.lanmedex.saadfollowapp.Adapter.db.ChatTable;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

// Passes GCM messages on to GcmNotificationIntentService and stores incoming chat messages
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        try {

            // The same intent is redirected to the service, so the notification is shown whichever
            // branch follows, even when the payload below fails to parse.
            ComponentName comp = new ComponentName(context.getPackageName(), GcmNotificationIntentService.class.getName());
            startWakefulService(context,(intent.setComponent(comp)));
            setResultCode(-1);

            final JSONObject json;
            // A missing or non-JSON "m" extra throws and lands in the outer catch, so nothing is
            // stored.
            json = new JSONObject(intent.getStringExtra("m"));

            // only chat messages are handled here
            if (json.getInt("Intent") != 9)
                return;

            // Calendar supplies the year, and the Date getters supply the rest. Month gets +1
            // because Date.getMonth is zero-based. Nothing is zero-padded, so 9:05 is written as
            // "9:5".
            Date date = new Date();
            int year = Calendar.getInstance().get(Calendar.YEAR);
            final int month = date.getMonth() + 1;
            final int day = date.getDate();
            final int hour = date.getHours();
            final int minute = date.getMinutes();

            // Opened before the branch, but closed only by the background thread after its insert.
            final SQLiteDatabase db = context.openOrCreateDatabase("std_mng.db", Context.MODE_PRIVATE, null);

            // stored in the background, and in the foreground too while no chat list is shown
            if (GcmNotificationIntentService.isAppInBackground(context) || (!SharedState.enabled)) {

                // The insert runs off the main thread; any failure inside it is swallowed and the
                // record is lost.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            MessageRecord messageRecord = new MessageRecord(json.getString("msg"), year + "/" + month + "/" + day + " - " + hour + ":" + minute, 0);
                            String q = ChatTable.getInsertSql(messageRecord.getMessage(), messageRecord.getDate(), Integer.toString(messageRecord.getType()));
                            db.execSQL(q);
                            db.close();
                        } catch (Exception ex) {
                        }
                    }
                }.start();
            } else {
                // In this branch the record only reaches the in-memory list and is not written to
                // the database.
                MessageRecord messageRecord = new MessageRecord(json.getString("msg"), year + "/" + month + "/" + day + " - " + hour + ":" + minute, 0);
                SharedState.cachedList.bindItem(messageRecord);
            }

        } catch (Exception ex) {
        }
    }
}
