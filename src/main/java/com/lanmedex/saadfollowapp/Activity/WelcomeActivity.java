package com.lanmedex.saadfollowapp.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.lanmedex.saadfollowapp.Adapter.LocaleHelper;
import com.lanmedex.saadfollowapp.Adapter.PermissionHelper;
import com.lanmedex.saadfollowapp.Adapter.prefs.UserPreferences;
import com.lanmedex.saadfollowapp.R;

import java.util.Timer;
import java.util.TimerTask;

//splash screen that opens the main activity
public class WelcomeActivity extends AppCompatActivity {
  Timer timer;
  /**
   * Milliseconds the splash stays up before MainActivity opens; 2500 is 2.5 seconds.
   */
  static final Integer splashDelay = 2500;
  ImageView imageView;
  UserPreferences storeState;
  Context appContext;
  PermissionHelper navigator;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Window features must be requested before content is added, so this and the fullscreen flags
    // come before super.onCreate and setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_wellcome);
    storeState = new UserPreferences(getApplicationContext());
    appContext = getApplicationContext();
    navigator = new PermissionHelper(appContext);

    imageView = (ImageView) findViewById(R.id.img_logo);
    timer = new Timer();
    timer.schedule(new TimerTask() {
      @Override
      public void run() {
        // TimerTask runs on the Timer's background thread. Starting the activity and finish must
        // run on the UI thread.
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
            startActivity(intent);
            LocaleHelper.setLocale(getApplicationContext(),LocaleHelper.getLanguage(storeState),storeState);
            navigator.requestPermissions(WelcomeActivity.this);
            // Finishing removes the splash from the back stack, so Back from MainActivity does not
            // return here.
            finish();
          }
        });
      }

    }, splashDelay.intValue());
    Animation animation = AnimationUtils.loadAnimation(appContext, R.anim.dialog_root_show_amin);
    imageView.startAnimation(animation);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Leaving the splash before the delay ends opens nothing, and the timer's thread ends.
    timer.cancel();
  }

}
