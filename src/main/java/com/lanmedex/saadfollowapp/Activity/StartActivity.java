package com.lanmedex.saadfollowapp.Activity;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import app.fragment.AdviceFragment;
import app.fragment.AttendeeFragment;
import app.fragment.ExamTabsFragment;
import app.fragment.MessageFragment;
import app.fragment.NewsFragment;
import app.fragment.NoteFragment;
import app.fragment.VotingFragment;

import com.lanmedex.saadfollowapp.Adapter.AppController;
import com.lanmedex.saadfollowapp.Adapter.LocaleHelper;
import com.lanmedex.saadfollowapp.Adapter.NetworkChecker;
import com.lanmedex.saadfollowapp.Adapter.OfflineStore;
import com.lanmedex.saadfollowapp.Adapter.ServerUrls;
import com.lanmedex.saadfollowapp.Adapter.db.ChatTable;
import com.lanmedex.saadfollowapp.Adapter.prefs.UserPreferences;
import com.lanmedex.saadfollowapp.GCM.GcmNotificationIntentService;
import com.lanmedex.saadfollowapp.R;
import com.lanmedex.saadfollowapp.UI.CustomTypefaceSpan;
import com.lanmedex.saadfollowapp.UI.ProgressDialogLayout.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Main screen after login. It hosts one section fragment at a time in container_body, shows unread
 * counts from UserPreferences as title suffixes in the drawer menu, and handles language change
 * and logout.
 */
public class StartActivity extends AppCompatActivity {

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private Toolbar toolbar;
    private FrameLayout containerLayout;
    private Context appContext;
    private Typeface typeface;
    private UserPreferences session;
    private LoadingDialog loadingDialog;
    Snackbar snackbar;
    private SQLiteDatabase database;
    private NetworkChecker connectionHelper;
    private String signupSql;
    private GoogleCloudMessaging gcmRegistrar;
    private String regId = "";
    private int selectedPosition;
    private String stateKey = "";
    /**
     * Static and read in onCreate. -1 opens the home page; any other value is passed to
     * showFragment as a section code once, then set back to -1.
     */
    public static int startPosition = -1;
    private TextView schoolNameView;
    private TextView usernameView;




    //apply Font to navigation menu
    private void applyFontToItem(MenuItem mi) {
        Typeface font = this.typeface;
        SpannableString mNewTitle = new SpannableString(mi.getTitle());
        // The span covers the whole title, 0 to length. INCLUSIVE_INCLUSIVE lets text inserted at
        // either end take the font too. The title becomes a SpannableString, so every later
        // setTitle with a plain String drops the font until this runs again.
        mNewTitle.setSpan(new CustomTypefaceSpan("", font), 0, mNewTitle
                .length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(mNewTitle);
    }

    //showFragment for some incoming push notifications
    private void showFragment(int position) {
        // Section codes: 0 news, 1 family, 2 and 3 attendee, 4 and 5 exam tabs, 6 note, 7 message,
        // 8 vote. Any other value falls back to news. The drawer listener stores the same codes in
        // selectedPosition. Each case writes "0" to its section's counters, because
        // updateMenuBadges parses them with Integer.parseInt.
        String _title = "";
        Fragment _fragment;
        // Cleared on every path, before the switch, whatever the position.
        GcmNotificationIntentService.unreadCount = 0;
        String fragmentName = getString(R.string.app_name);
        switch (position) {
            case 0:
                _fragment = new NewsFragment();
                session.setNews("0");
                _title = getString(R.string.nav_item_home);
                break;
            case 1:
                _fragment = new AdviceFragment();
                session.setAdvice("0");
                _title = getString(R.string.nav_item_family);
                break;
            case 2:
                _fragment = new AttendeeFragment();
                // Codes 2 and 3 build the same fragment and differ only in this value. It goes
                // through a static field rather than fragment arguments, so it must be set before
                // the transaction below runs.
                AttendeeFragment.pendingTab = 2;
                session.setAbsence("0");
                session.setLate("0");
                 _title = getString(R.string.nav_item_attendee);
                break;
            case 3:
                _fragment = new AttendeeFragment();
                AttendeeFragment.pendingTab = 3;
                session.setAbsence("0");
                session.setLate("0");
                _title = getString(R.string.nav_item_attendee);
                break;
            case 4:
                _fragment = new ExamTabsFragment();
                session.setTest("0");
                session.setExam("0");
                // As with attendee, 4 and 5 differ only in the static pendingTab handed to the
                // fragment.
                ExamTabsFragment.pendingTab = 4;
                _title = getString(R.string.nav_item_quiz);
                break;
            case 5:
                _fragment = new ExamTabsFragment();
                session.setTest("0");
                session.setExam("0");
                ExamTabsFragment.pendingTab = 5;
                _title = getString(R.string.nav_item_quiz);
                break;
            case 6:
                _fragment = new NoteFragment();
                session.setNote("0");
                _title = getString(R.string.nav_item_note);
                break;
            case 7:
                _fragment = new MessageFragment();
                session.setMassage("0");
                _title = getString(R.string.nav_item_massage);
                break;
            case 8:
                _fragment = new VotingFragment();
                session.setVote("0");
                _title = getString(R.string.nav_item_vote);
                break;

            default:
                _fragment = new NewsFragment();
                session.setNews("0");
                _title = getString(R.string.nav_item_home);
                break;
        }
        fragmentName = _title;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container_body, _fragment);
        fragmentTransaction.commit();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(fragmentName);
    }

    //hide loading view
    private void hideLoading() {
        // Guarded because both the success and the error listener of the logout request call this,
        // and the dialog may already be gone.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void showLanguageDialog() {
        LayoutInflater inflater1 = LayoutInflater.from(this);
        View view1 = inflater1.inflate(R.layout.layout_language, null);
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setView(view1);
        builder.create().show();

        final RadioButton rb_ar = (RadioButton) view1.findViewById(R.id.ar);
        final RadioButton rb_en = (RadioButton) view1.findViewById(R.id.en);
        rb_ar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The locale is applied as soon as a button is clicked; there is no confirm step
                // in this dialog.
                LocaleHelper.setLocale(appContext, "ar", session);
            }
        });

        rb_en.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocaleHelper.setLocale(appContext, "en", session);
            }
        });
        // Only "ar" and "en" preselect a button. Any other stored value leaves both unchecked.
        if (session.getLang().equals("ar"))
            rb_ar.setChecked(true);

        if (session.getLang().equals("en"))
            rb_en.setChecked(true);
    }

    private void openDatabase() {
        // Precondition: onCreate has already assigned database. This only reopens a handle that
        // has been closed.
        if (!database.isOpen()) {
            database = openOrCreateDatabase("std_mng.db", MODE_PRIVATE, null);
        }
    }

    private void registerGcm() {
        //check for push notifications feature
        try {
            // 0: play services available
            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
                //check for duplicate registration
                //start gcm registration task
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            // Registration reqId
                            if (gcmRegistrar == null)
                                gcmRegistrar = GoogleCloudMessaging.getInstance(appContext);
                            regId = gcmRegistrar.register("YOUR_GCM_SENDER_ID");
                            final String projectNumber = regId;
                            Log.e("REG", "registration id received");

                            // The server is contacted only when the returned id differs from the
                            // stored one. The id is stored before the POST is queued, and a failed
                            // POST stores "0" instead, so the next launch sends the id again.
                            if (!session.getRegId().equals(projectNumber)) {
                                //if reg id changed then save it
                                session.setRegId(regId);
                                //registration Url
                                String setRegUrl = ServerUrls.setRegIdUrl;

                                //if reg id not registered to server then register it
                                StringRequest request = new StringRequest(1 /* POST */, setRegUrl, new
                                        Response.Listener<String>() {

                                            @Override
                                            public void onResponse(String response) {
                                            }
                                        }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        session.setRegId("0");
                                    }
                                }) {
                                    @Override
                                    protected Map<String, String> getParams() {
                                        Map<String, String> params = new HashMap<>();
                                        // Reads the regId field when Volley builds the body, not
                                        // the projectNumber local.
                                        params.put("RegID", regId);
                                        params.put("GUID", session.getGuid());
                                        return params;
                                    }
                                };
                                //add request to queue
                                AppController.getInstance().addToRequestQueue(request, "RegID");
                            }

                        } catch (final Exception ex) {
                            // This is where you can implement some fallback if google play services cannot be used for some reason
                        }
                    }
                }.start();
            // 3: play services disabled
            } else if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) != ConnectionResult.SERVICE_DISABLED) {
                GooglePlayServicesUtil.getErrorDialog(GooglePlayServicesUtil.isGooglePlayServicesAvailable(this), this, 1).show();
            }
        }catch (Exception e){
        }
    }

    //show home page
    private void showHomeFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container_body,
                new NewsFragment());
        fragmentTransaction.commit();
    }

    /**
     * Set up the drawer navigation icon on the toolbar
     */
    private void setupDrawerToggle() {
        // Must run after setupToolbar, which assigns toolbar and installs it as the support action
        // bar that the next calls use.
        if (toolbar != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            toolbar.setNavigationIcon(R.mipmap.ic_drawer);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
            });
        }
    }

    //setup Toolbar
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // Status bar color change (need API 21)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.getWindow().setNavigationBarColor(this.getResources().getColor(R.color.navigation_bar_color));
                this.getWindow().setStatusBarColor(this.getResources().getColor(R.color.status_bar_color));
            }
            getSupportActionBar().setElevation(10.0F);
        }
    }


    //show loading view
    private void showLoading() {
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    //add pendingNotificationNumber to navigation menu item
    public void updateMenuBadges() {
        // Every counter must hold a decimal integer string. An empty or non-numeric value makes
        // parseInt throw and aborts onCreate, which calls this method.
        int news = Integer.parseInt(session.getNews());
        int comment = Integer.parseInt(session.getAdvice());
        int late = Integer.parseInt(session.getLate());
        int absent = Integer.parseInt(session.getAbsence());
        int result = Integer.parseInt(session.getExam());
        int test = Integer.parseInt(session.getTest());
        int root = Integer.parseInt(session.getNote());
        int message = Integer.parseInt(session.getMassage());
        int voting = Integer.parseInt(session.getVote());
        int chat_new = Integer.parseInt(session.getChat());
        //change menu item
        Menu m = navigationView.getMenu();
        // Titles are matched against the plain resource strings. A title that already carries a "
        // ( n )" suffix no longer matches, so repeat calls never stack suffixes, but they also
        // never refresh a changed count. The drawer listener restores the plain title when an item
        // is selected.
        for (int i = 0; i < m.size(); i++) {
            MenuItem mi = m.getItem(i);
            if (news > 0 && mi.getTitle().equals(getString(R.string.nav_item_home))) {
                // With news = 3 the item reads nav_item_home + " ( 3 )".
                mi.setTitle(getString(R.string.nav_item_home) + " ( " + news + " )");
            }
            if (comment > 0 && mi.getTitle().equals(getString(R.string.nav_item_family))) {
                mi.setTitle(getString(R.string.nav_item_family)+ " ( " + comment + " )");
            }
            if (root > 0 && mi.getTitle().equals(getString(R.string.nav_item_note))) {
                mi.setTitle(getString(R.string.nav_item_note)+ " ( " + root + " )");
            }
            // One badge covers both counters, shown when either is positive. Late 2 and absent 1
            // give " ( 3 )". The quiz badge below sums test and result the same way.
            if ((absent > 0 || late > 0) && mi.getTitle().equals(getString(R.string.nav_item_attendee))) {
                mi.setTitle(getString(R.string.nav_item_attendee)+ " ( " + (late + absent) + " )");
            }
            if ((test > 0 || result > 0) && mi.getTitle().equals(getString(R.string.nav_item_quiz))) {
                mi.setTitle(getString(R.string.nav_item_quiz) + " ( " + (test + result) + " )");
            }
            if (message > 0 && mi.getTitle().equals(getString(R.string.nav_item_massage))) {
                mi.setTitle(getString(R.string.nav_item_massage) + " ( " + (message) + " )");
            }
            if (voting > 0 && mi.getTitle().equals(getString(R.string.nav_item_vote))) {
                mi.setTitle(getString(R.string.nav_item_vote)+ " ( " + voting + " )");
            }

            if (chat_new > 0 && mi.getTitle().equals(getString(R.string.nav_item_chat))) {
                mi.setTitle(getString(R.string.nav_item_chat) + " ( " + chat_new + " )");
            }
        }
        //apply fonts to navigation items
        for (int i = 0; i < m.size(); i++) {
            MenuItem mi = m.getItem(i);
            applyFontToItem(mi);
        }
    }

    //back pressed listener
    @Override
    public void onBackPressed() {
        // Back never finishes this activity. It opens the home screen, so the activity stays in
        // its task.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        //check if user already login or not?
        session = new UserPreferences(appContext);
        if (!session.isLoggedIn()) {
            //if not login go to login activity
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        setContentView(R.layout.activity_start);

        //network helper
        connectionHelper = new NetworkChecker(appContext);
        //offline data store
        OfflineStore offlineStore = new OfflineStore(appContext);

        //font packer
        typeface = Typeface.createFromAsset(getAssets(), "fonts/flat.ttf");

        //toolbar setup
        setupToolbar();

        //navigation drawer setup
        drawerLayout = (DrawerLayout) findViewById(R.id.nav_drawer);
        // Runs after setupToolbar (it needs the toolbar) and after drawerLayout is assigned, which
        // its click listener uses.
        setupDrawerToggle();

        //check for gcm registration actions
        registerGcm();
        //if came from push notification go to related pages
        if (startPosition != -1) {
            showFragment(startPosition);
            startPosition = -1;
        } else {
            //show home page
            showHomeFragment();
            //disable unread messages for new session
            GcmNotificationIntentService.unreadCount = 0;
        }

        //complete setup navigation drawer
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        //add header to navigation drawer
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View headerView = layoutInflater.inflate(R.layout.drawer_header, null);
        navigationView.addHeaderView(headerView);
        usernameView = (TextView) headerView.findViewById(R.id.username_nav);
        schoolNameView = (TextView) headerView.findViewById(R.id.school_name);
        schoolNameView.setTypeface(typeface);
        // Gender "1" selects file_name; every other value, including empty, selects file_girl.
        usernameView.setText((session.getGender().equals("1") ? getString(R.string.file_name) : getString(R.string.file_girl)) + " " + session.getName());
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextAppearance(this, R.style.AppTheme);

        // Built here so showLoading and hideLoading have a dialog once onCreate returns. Not
        // cancelable, so the user cannot dismiss it while the logout request is pending.
        loadingDialog = new LoadingDialog(this, getString(R.string.logging_out));
        loadingDialog.setCancelable(false);
        setSupportActionBar(toolbar);

        database = openOrCreateDatabase("std_mng.db", MODE_PRIVATE, null);


        containerLayout = (FrameLayout) findViewById(R.id.container_body);
        //navigation item listener
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            // Fields of the listener, kept across selections. Before any selection fragment is
            // null, so an id with no case below replaces nothing. After a selection, such an id
            // reuses the previous fragment and title.
            Fragment fragment = null;
            String fragmentName = getString(R.string.app_name);

            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // Resetting the title to the plain string also removes its badge suffix, so
                // updateMenuBadges can match it again.
                menuItem.setChecked(true);
                switch (menuItem.getItemId()) {
                    case R.id.navigation_item_home:
                        fragment = new NewsFragment();
                        fragmentName = getString(R.string.nav_item_home);
                        menuItem.setTitle(getString(R.string.nav_item_home));
                        session.setNews("0");
                        selectedPosition = 0;
                        break;
                    case R.id.nav_item_family:
                        fragment = new AdviceFragment();
                        fragmentName = getString(R.string.nav_item_family);
                        menuItem.setTitle(getString(R.string.nav_item_family));
                        session.setAdvice("0");
                        selectedPosition = 1;
                        break;
                    case R.id.nav_item_attendee:
                        fragment = new AttendeeFragment();
                        fragmentName = getString(R.string.nav_item_attendee);
                        menuItem.setTitle(getString(R.string.nav_item_attendee));
                        session.setAbsence("0");
                        session.setLate("0");
                        // The drawer stores only the first code of each pair: 2 for attendee, 4
                        // for quiz, never 3 or 5.
                        selectedPosition = 2;
                        break;
                    case R.id.nav_item_quiz:
                        fragment = new ExamTabsFragment();
                        fragmentName = getString(R.string.nav_item_quiz);
                        menuItem.setTitle(getString(R.string.nav_item_quiz));
                        session.setTest("0");
                        session.setExam("0");
                        selectedPosition = 4;
                        break;
                    case R.id.nav_item_note:
                        fragment = new NoteFragment();
                        fragmentName = getString(R.string.nav_item_note);
                        menuItem.setTitle(getString(R.string.nav_item_note));
                        session.setNote("0");
                        selectedPosition = 6;
                        break;
                    case R.id.nav_item_massage:
                        fragment = new MessageFragment();
                        fragmentName = getString(R.string.nav_item_massage);
                        menuItem.setTitle(getString(R.string.nav_item_massage));
                        session.setMassage("0");
                        selectedPosition = 7;
                        break;
                    case R.id.nav_item_vote:
                        fragment = new VotingFragment();
                        fragmentName = getString(R.string.nav_item_vote);
                        menuItem.setTitle(getString(R.string.nav_item_vote));
                        session.setVote("0");
                        selectedPosition = 8;
                        break;
                }
                if (fragment != null) {
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.container_body, fragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                    ActionBar actionBar = getSupportActionBar();
                    actionBar.setTitle(fragmentName);
                }
                // Fonts are reapplied because the setTitle above dropped the span on the selected
                // item.
                Menu m = navigationView.getMenu();
                for (int i = 0; i < m.size(); i++) {
                    MenuItem mi = m.getItem(i);
                    applyFontToItem(mi);
                }
                drawerLayout.closeDrawers();
                // Returning false tells NavigationView not to display the item as selected;
                // setChecked above has already checked it.
                return false;
            }
        });

        if (savedInstanceState != null) {
            savedInstanceState.getInt(stateKey, 0);
        }

        updateMenuBadges();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_start, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_developer) {
            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);
            return true;
        }

        if (id == R.id.action_about) {
            Intent intent = new Intent(this, SchoolActivity.class);
            startActivity(intent);
            return true;
        }

        if (id == R.id.action_settings) {
            //change the language
            showLanguageDialog();
            return true;
        }

        if (id == R.id.action_signup) {
            //logout from app
            if (connectionHelper.isConnected()) {//if online
                showLoading();
                // Logout reuses the registration endpoint, posting RegID "0" with the session
                // GUID.
                StringRequest request = new StringRequest(1 /* POST */, ServerUrls.setRegIdUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Hidden first so the dialog closes on every outcome, including a parse
                        // failure.
                        hideLoading();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The reply must be JSON with a boolean "status". Only true clears the
                            // chat table and the session. False does nothing and shows no message.
                            // A missing key or non-JSON body throws and shows the error snackbar.
                            if (jsonObject.getBoolean("status")) {
                                signupSql = ChatTable.getDeleteSql();
                                // The handle may have been closed since onCreate, so it is
                                // reopened before execSQL.
                                openDatabase();
                                database.execSQL(signupSql);
                                session.setLoggedIn(false);
                                session.logout();
                            }
                        } catch (Exception e) {
                            snackbar = Snackbar.make(containerLayout, R.string.error, Snackbar.LENGTH_SHORT);
                            snackbar.show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoading();
                        // Only this first group of error types shows no_net. Every other type,
                        // including unlisted ones, shows the generic error.
                        if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof NetworkError) {
                            snackbar = Snackbar.make(containerLayout, R.string.no_net, Snackbar.LENGTH_SHORT);
                            snackbar.show();
                        } else if (error instanceof ParseError || error instanceof ServerError) {
                            snackbar = Snackbar.make(containerLayout, R.string.error, Snackbar.LENGTH_SHORT);
                            snackbar.show();
                        } else if (error instanceof AuthFailureError) {
                            snackbar = Snackbar.make(containerLayout, R.string.error, Snackbar.LENGTH_SHORT);
                            snackbar.show();
                        } else {
                            snackbar = Snackbar.make(containerLayout, R.string.error, Snackbar.LENGTH_SHORT);
                            snackbar.show();
                        }
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> map = new HashMap<>();
                        map.put("GUID", session.getGuid());
                        map.put("RegID", "0");
                        return map;
                    }
                };
                //set tag
                AppController.getInstance().addToRequestQueue(request, "TAG");
            } else {//if not online show error to user
                snackbar = Snackbar.make(containerLayout, R.string.no_net, Snackbar.LENGTH_SHORT);
                snackbar.show();
                // When offline, the user gets both the snackbar and the checker's own message; no
                // request is queued.
                connectionHelper.showOfflineMessage(this, getString(R.string.desc_log_out));
            }
            return true;
        }

        if (id == android.R.id.home) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(stateKey, selectedPosition);
    }


}
