/*
 * Runs each GCM intent handed over by GcmBroadcastReceiver and turns it into one heads-up
 * notification. onHandleIntent picks the message type. showNotification parses the JSON and
 * records its "Intent" value in StartActivity.startPosition. It also bumps the matching counter in
 * UserPreferences and posts the notification, which opens WelcomeActivity. Two static fields are
 * shared with the rest of the process: a list of raw payloads and the unread counter that sets the
 * notification text. Every path ends with completeWakefulIntent, which releases the wake lock the
 * receiver took. isAppInBackground is static and is also used by the receiver to choose where chat
 * messages are stored.
 */
package com.lanmedex.saadfollowapp.GCM;

import android.support.v4.content.WakefulBroadcastReceiver;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import android.util.Log;

import com.lanmedex.saadfollowapp.Activity.StartActivity;
import com.lanmedex.saadfollowapp.Activity.WelcomeActivity;
import com.lanmedex.saadfollowapp.Adapter.prefs.UserPreferences;
import com.lanmedex.saadfollowapp.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

// Shows a notification for each received GCM message
public class GcmNotificationIntentService extends IntentService {

    /**
     * Raw "m" payloads of type "gcm" messages, appended in the order they arrive; it lives as long
     * as the process does.
     */
    public static final ArrayList<String> receivedMessages = new ArrayList<>();
    /**
     * Read before it is incremented, so the first notification shows the generic text and later
     * ones show the count.
     */
    public static int unreadCount = 0;

    public GcmNotificationIntentService() {
        super("GcmIntentService");
    }

    /**
     * From Lollipop on, the small icon uses ic_launcher_2; older versions use the launcher mipmap.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_launcher_2 : R.mipmap.ic_launcher;
    }

    /**
     * msg is either the raw "m" JSON or, for error types, the Bundle's toString; the latter fails
     * to parse, leaving msg_ empty.
     */
    private void showNotification(String msg) {

        try {
            String msg_ = "";

            Intent resultIntent = null;

            try {
                JSONObject json = new JSONObject(msg);
                int intent = json.getInt("Intent");
                StartActivity.startPosition = intent;
                msg_ = json.getString("msg");
                UserPreferences prefs = new UserPreferences(getApplicationContext());
                // Counters are stored as strings, so each one is parsed, incremented and written
                // back, for example "4" becomes "5". A non-numeric stored value throws into the
                // inner catch, but the notification is still posted.
                if (intent == 0) {
                    prefs.setNews(Integer.toString(Integer.parseInt(prefs.getNews()) + 1));
                } else if (intent == 1) {
                    prefs.setAdvice(Integer.toString(Integer.parseInt(prefs.getAdvice()) + 1));
                } else if (intent == 2) {
                    prefs.setLate(Integer.toString(Integer.parseInt(prefs.getLate()) + 1));
                } else if (intent == 3) {
                    prefs.setAbsence(Integer.toString(Integer.parseInt(prefs.getAbsence()) + 1));
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            Log.e("TAG", "TAG");
                        }
                    }.start();
                } else if (intent == 4) {
                    prefs.setExam(Integer.toString(Integer.parseInt(prefs.getExam()) + 1));
                } else if (intent == 5) {
                    prefs.setTest(Integer.toString(Integer.parseInt(prefs.getTest()) + 1));
                } else if (intent == 6) {
                    prefs.setNote(Integer.toString(Integer.parseInt(prefs.getNote()) + 1));
                } else if (intent == 7) {
                    prefs.setMassage(Integer.toString(Integer.parseInt(prefs.getMassage()) + 1));
                } else if (intent == 8) {
                    prefs.setVote(Integer.toString(Integer.parseInt(prefs.getVote()) + 1));
                } else if (intent == 9) {
                    prefs.setChat(Integer.toString(Integer.parseInt(prefs.getChat()) + 1));
                }
            } catch (Exception ex) {

            }
            // The whole raw payload travels to WelcomeActivity as the "msg" extra.
            resultIntent = new Intent(this, WelcomeActivity.class);
            resultIntent.putExtra("msg", msg);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its extras
            // always hold the latest message.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The app name doubles as both the channel id and the channel's visible name.
            String NOTIFICATION_CHANNEL_ID = getResources().getString(R.string.app_name);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
            mBuilder.setSmallIcon(getNotificationIcon());
            mBuilder.setLargeIcon((BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher)));
            mBuilder.setLights(Color.rgb(30, 136, 229), 1000, 100);
            mBuilder.setAutoCancel(true);
            mBuilder.setWhen(System.currentTimeMillis());
            mBuilder.setContentText(msg_);
            mBuilder.setContentTitle(msg_);
            mBuilder.setNumber(unreadCount);
            mBuilder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);      //Vibrate, play the default sound and flash the lights

            // From Android O on, a notification with no existing channel is not shown, so the
            // channel is created first; re-creating an existing id does not make a second channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH);
                if (mNotificationManager != null) {
                    mNotificationManager.createNotificationChannel(notificationChannel);
                }
            }

            // With unreadCount 0 the generic have_notification text is used; with 3 it reads
            // you_have, then "3", then new_notification. This replaces the content text set
            // earlier.
            String contentText = (unreadCount < 1 ? getString(R.string.have_notification) : getString(R.string.you_have) + " " + unreadCount + " " + getString(R.string.new_notification));
            mBuilder.setContentText(contentText);
            mBuilder.setContentIntent(pendingIntent);
            // The fixed id 0 makes each new message replace the previous notification instead of
            // stacking.
            mNotificationManager.notify(0, mBuilder.build());
        } catch (Exception err) {
        }

        // Incremented outside the try, so it counts even when building the notification failed.
        unreadCount++;
    }

    // Returns false when a foreground process belongs to this package, true otherwise
    public static boolean isAppInBackground(final Context context) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            final List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo runningProcess : runningAppProcesses) {
                if (runningProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (final String activeProcess : runningProcess.pkgList) {
                        if (activeProcess.equals(context.getPackageName()))
                            return false;
                    }
                }
            }
        } else {
            final List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(1);
            final ComponentName componentInfo = runningTaskInfo.get(0).topActivity;
            if (componentInfo.getPackageName().equals(context.getPackageName()))
                return false;
        }

        return true;
    }


    /**
     * "send_error" and "deleted_messages" intents are shown using the Bundle's text. "gcm" intents
     * are shown using their "m" extra and are also recorded. Other types are ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            Bundle extras = intent.getExtras();
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

            String messageType = gcm.getMessageType(intent);

            if (!extras.isEmpty()) {
                if ("send_error".equals(messageType)) {
                    showNotification(extras.toString());
                } else if ("deleted_messages".equals(messageType)) {
                    showNotification(extras.toString());
                } else if ("gcm".equals(messageType)) {

                    // "" + makes a missing "m" become the text "null", but the toString on the
                    // next line then throws and skips the recording.
                    showNotification("" + extras.get("m"));
                    receivedMessages.add(extras.get("m").toString());
                }
            }
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        } catch (Exception err) {
            // Repeated in the catch so the receiver's wake lock is released even when handling
            // fails.
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
    }
}
