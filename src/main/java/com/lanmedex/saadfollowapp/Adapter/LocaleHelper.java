/*
 * Switches the app language. setLocale builds a Locale from the language code, writes it into the
 * resources configuration and starts MainActivity, and only then saves the code in
 * UserPreferences, which getLanguage reads back. The static locale field keeps the last one set.
 */
package com.lanmedex.saadfollowapp.Adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.lanmedex.saadfollowapp.Activity.MainActivity;
import com.lanmedex.saadfollowapp.Adapter.prefs.UserPreferences;

import java.util.Locale;

public class LocaleHelper {

    static Locale locale;

    public static String getLanguage(UserPreferences userPref) {
        return userPref.getLang();
    }

    public static void setLocale(Context context, final String lang, UserPreferences userPref) {
        locale = new Locale(lang);

        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();

        Configuration config = resources.getConfiguration();
        config.locale = locale;
        resources.updateConfiguration(config, dm);

        Intent intent = new Intent(context, MainActivity.class);
        // Starting an activity from a context that may not be an Activity needs this flag.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        userPref.setLang(lang);
    }
}
