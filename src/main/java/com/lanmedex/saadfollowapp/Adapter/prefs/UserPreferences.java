/*
 * Wraps a private SharedPreferences file named User holding login state, name, guid, gender,
 * language, registration ID and a set of per-section string values. Every setter writes through
 * one shared editor and commits at once. saveLogin fills the login fields and resets eight section
 * values to "0"; logout clears every key and restarts MainActivity. Getters return fixed defaults
 * for missing keys, so after logout they read as if nothing was ever saved.
 */
package com.lanmedex.saadfollowapp.Adapter.prefs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lanmedex.saadfollowapp.Activity.MainActivity;

public class UserPreferences {

    // Shared Preferences
    final SharedPreferences pref;

    // Editor for Shared preferences
    final SharedPreferences.Editor editor;

    // Context
    final Context context;


    // Constructor
    public UserPreferences(Context context) {
        this.context = context;
        // Every UserPreferences object reads and writes this same User file, so values set through
        // one are seen through another.
        pref = this.context.getSharedPreferences("User", 0); // 0 - for private mode
        // One editor is kept for the object's lifetime and reused by every setter; each commit
        // applies whatever has been put on it so far.
        editor = pref.edit();
    }

    public String getGuid() {
        // Returns the literal "guid" until saveLogin stores a real one, and again after logout
        // clears it.
        return pref.getString("guid", "guid");
    }

    public void setRegId(String regID) {
        pref.edit().putString("regID", regID);
        editor.putString("regID", regID);
        // commit writes to storage before returning, so the value is stored by the time setRegId
        // returns.
        editor.commit();
    }

    public void saveLogin(String name, String guid, String gender) {
        // Storing login value as TRUE
        editor.putBoolean("IsLoggedIn", true);
        // Storing name in pref
        editor.putString("name", name);
        editor.putString("guid", guid);

        // Resets the eight section values news through exam to "0"; chat and vote keep whatever
        // they held before.
        editor.putString("news", "0");
        editor.putString("note", "0");
        editor.putString("advice", "0");
        editor.putString("massage", "0");
        editor.putString("late", "0");
        editor.putString("absence", "0");
        editor.putString("test", "0");
        editor.putString("exam", "0");
        editor.putString("gender", gender);

        // commit changes
        editor.commit();
    }

    /**
     * isFirstTimeLaunch defaults to true, so the flag reads false only after false has been stored
     * here.
     */
    public void setFirstTimeLaunch(boolean isFirstTime) {
        pref.edit().putBoolean("IsFirstTimeLaunch", isFirstTime);
        editor.putBoolean("IsFirstTimeLaunch", isFirstTime);
        editor.commit();
    }

    public String getRegId() {
        return pref.getString("regID", "0");
    }

    public void setAbsence(String absence) {
        pref.edit().putString("absence", absence);
        editor.putString("absence", absence);
        editor.commit();
    } public void setFirstLogIn(boolean logIn) {
        pref.edit().putBoolean("firstLogIn", logIn);
        editor.putBoolean("firstLogIn", logIn);
        editor.commit();
    }

    public String getAbsence() {
        // Section getters share the default "0", which saveLogin also writes, so a fresh login and
        // a missing key read alike.
        return pref.getString("absence", "0");
    }

    public void setAdvice(String advice) {
        pref.edit().putString("advice", advice);
        editor.putString("advice", advice);
        editor.commit();
    }

    public String getAdvice() {
        return pref.getString("advice", "0");
    }

    public void setChat(String chat) {
        pref.edit().putString("chat", chat);
        editor.putString("chat", chat);
        editor.commit();
    }

    public String getChat() {
        // chat is not reset by saveLogin, so its value survives a new login and only logout clears
        // it.
        return pref.getString("chat", "0");
    }

    public void setExam(String exam) {
        pref.edit().putString("exam", exam);
        editor.putString("exam", exam);
        editor.commit();
    }

    public String getExam() {
        return pref.getString("exam", "0");
    }

    public void setLate(String late) {
        pref.edit().putString("late", late);
        editor.putString("late", late);
        editor.commit();
    }

    public String getGender() {
        return pref.getString("gender", "0");
    }

    public void setMassage(String massage) {
        pref.edit().putString("massage", massage);
        editor.putString("massage", massage);
        editor.commit();
    }

    public String getLate() {
        return pref.getString("late", "0");
    }

    public void setNews(String news) {
        pref.edit().putString("news", news);
        editor.putString("news", news);
        editor.commit();
    }

    public String getMassage() {
        return pref.getString("massage", "0");
    }

    public void setNote(String note) {
        pref.edit().putString("note", note);
        editor.putString("note", note);
        editor.commit();
    }

    public String getNews() {
        return pref.getString("news", "0");
    }

    public void setTest(String test) {
        pref.edit().putString("test", test);
        editor.putString("test", test);
        editor.commit();
    }

    public String getNote() {
        return pref.getString("note", "0");
    }

    public void setVote(String vote) {
        pref.edit().putString("vote", vote);
        editor.putString("vote", vote);
        editor.commit();
    }

    public String getTest() {
        return pref.getString("test", "0");
    }

    public void setLang(String lang) {
        pref.edit().putString("lang", lang);
        editor.putString("lang", lang);
        editor.commit();
    }

    public String getVote() {
        // Like chat, vote keeps its value across saveLogin.
        return pref.getString("vote", "0");
    }

    public String getLang() {
        // Language falls back to "ar" when unset, including right after logout.
        return pref.getString("lang", "ar");
    }

    public String getName() {
        return pref.getString("name", "User");
    }

    public boolean isFirstTimeLaunch() {
        return pref.getBoolean("IsFirstTimeLaunch", true);
    }

    public void setLoggedIn(boolean loggedIn) {
        // Only IsLoggedIn changes; name, guid and the section values stay as stored.
        editor.putBoolean("IsLoggedIn", loggedIn);
        editor.commit();
    }

    //'IsLoggedIn' key store in preferences will give the status of user  Login
    public boolean isLoggedIn() {
        return pref.getBoolean("IsLoggedIn", false);
    }

    public void logout() {
        // Clearing out all data from Shared Preferences
        editor.clear();
        editor.commit();

        // Open the main activity
        Intent i = new Intent(context, MainActivity.class);
        // CLEAR_TOP removes activities above an existing MainActivity; NEW_TASK lets startActivity
        // run when context is not an Activity.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
