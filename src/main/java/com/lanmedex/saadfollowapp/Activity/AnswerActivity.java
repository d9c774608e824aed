/*
 * Shows one question with its answers, lets the user vote, and keeps a local SQLite record of
 * which answers are marked as answered. On start, when online, it asks the server (Req_ID 3) for
 * the answers recorded for this GUID, marks them locally, and redraws the list with voting on only
 * if none came back. Offline, it shows the local list read-only. Voting posts the selected answer
 * twice, as Req_ID 2 and Req_ID 1, and the Req_ID 1 reply marks that answer locally.
 */
package com.lanmedex.saadfollowapp.Activity;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.model.Answer;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.lanmedex.saadfollowapp.Adapter.AppController;
import com.lanmedex.saadfollowapp.Adapter.NetworkChecker;
import com.lanmedex.saadfollowapp.Adapter.ServerUrls;
import com.lanmedex.saadfollowapp.Adapter.db.AnswerTable;
import com.lanmedex.saadfollowapp.Adapter.prefs.UserPreferences;
import com.lanmedex.saadfollowapp.Adapter.recycler.AnswerAdapter;
import com.lanmedex.saadfollowapp.Adapter.recycler.DividerItemDecoration;
import com.lanmedex.saadfollowapp.R;
import com.lanmedex.saadfollowapp.UI.ProgressDialogLayout.LoadingDialog;
import com.lanmedex.saadfollowapp.UI.wrapper.RecyclerWrapperAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnswerActivity extends AppCompatActivity {

    Context c;
    private ArrayList<Answer> answers;
    SQLiteDatabase db;
    TextView question;
    NetworkChecker netCheck;

    Answer an;
    Button vote;
    LoadingDialog pDialog;
    String query, sql;
    Cursor cr;
    RecyclerView recyclerView;
    AnswerAdapter adapter;
    RecyclerView.LayoutManager layoutManager;
    RecyclerWrapperAdapter adapterWrapper;

    /**
     * Static, so these outlive this activity and are shared by every instance; onCreate reloads
     * guid and qid from preferences and the intent each time.
     */
    public static String guid;
    public static String qid;
    public static UserPreferences guidProvider;

    Typeface mTypeface;

    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        setSupportActionBar(toolbar);

        getSupportActionBar().setElevation(10.0F);
        if (Build.VERSION.SDK_INT >= 21) {
            toolbar.setElevation(10);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // GET CONTEXT + NEW OBJECT OF NETWORK CHECKING AND USER GUID PROVIDER.
        c = getApplicationContext();
        netCheck = new NetworkChecker(c);
        guidProvider = new UserPreferences(c);
        guid = guidProvider.getGuid();

        // GET THE INTENT DATA.
        toolbar.setTitle(getIntent().getStringExtra("question"));
        mTypeface = Typeface.createFromAsset(getAssets(), "fonts/flat.ttf");
        question = (TextView) findViewById(R.id.textViewQuestion);
        question.setText(getIntent().getStringExtra("question"));
        question.setTypeface(mTypeface);

        qid = getIntent().getStringExtra("quesID");
        // Clears the static selection shared with AnswerAdapter, so an answer picked for an
        // earlier question is not sent with this one's vote.
        AnswerAdapter.selectedAnswer = null;

        // OPEN OR CREATE NEW DATABASE.
        db = openOrCreateDatabase("std_mng.db", Context.MODE_PRIVATE, null);

        vote = (Button) findViewById(R.id.btn_vote);
        vote.setTypeface(mTypeface);
        vote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both requests are queued together and Volley runs them asynchronously, so their
                // replies can arrive in either order; each reply ends by redrawing the list
                // read-only.
                if (netCheck.isConnected()) {
                    voteAnswer(qid);
                    syncAnswers();
                } else {
                    Toast.makeText(AnswerActivity.this, R.string.no_net, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // ATTACH PROGRESS DIALOG.
        pDialog = new LoadingDialog(AnswerActivity.this, getString(R.string.please_wait));
        pDialog.setCancelable(false);

        // ATTACH RECYCLER VIEW TO LIST.
        recyclerView = (RecyclerView) findViewById(R.id.rvAns);
        // LIST SIZE IS FIXED.
        recyclerView.setHasFixedSize(true);
        // USING LIST AS LINEAR LAYOUT.
        layoutManager = new LinearLayoutManager(c);
        recyclerView.setLayoutManager(layoutManager);
        // ADD DIVIDER TO SEPARATE ON LIST VIEW PATTERN.
        recyclerView.addItemDecoration(new DividerItemDecoration(c, LinearLayoutManager.VERTICAL));

        // Online, loadAnswers decides from the server reply whether voting is allowed; offline,
        // the stored list is shown and the button is disabled because a vote could not be sent.
        if (netCheck.isConnected()) {
            loadAnswers(qid);
        } else {
            Toast.makeText(AnswerActivity.this, R.string.no_net, Toast.LENGTH_SHORT).show();
            loadLocalAnswers(false);
            vote.setEnabled(false);
        }

    }

    private void voteAnswer(final String questionId) {
        // The progress dialog is shared, so when this request and syncAnswers both run, the first
        // reply to arrive dismisses it.
        showProgress();

        StringRequest corRequest = new StringRequest(Request.Method.POST, ServerUrls.votingUrl,

                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        hideProgress();
                        loadLocalAnswers(false);
                        vote.setEnabled(false);
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On failure the button stays enabled, so the user can try the vote again.
                hideProgress();

            }

        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("GUID", guid);
                params.put("Req_ID", "2");
                params.put("Question_ID", questionId);
                params.put("Answer_ID", AnswerAdapter.selectedAnswer);

                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(corRequest, "question");
    }

    private void loadLocalAnswers(boolean allowVoting) {

        // Any failure, such as a missing table, is swallowed and the previous list stays on
        // screen.
        try {

            // Column 1 is the answer text, 2 the answer id, 3 the question id and 4 an answered
            // flag in which "1" means true.
            query = AnswerTable.getSelectByQidSql(qid);
            openDatabase();
            cr = db.rawQuery(query, null);

            // A fresh list is built on each call, so repeated loads replace the list rather than
            // append to it.
            answers = new ArrayList<>();

            if (cr.moveToFirst()) {
                do {
                    an = new Answer();
                    an.setAnswerId(cr.getString(2));
                    an.setQuestionId(cr.getString(3));
                    an.setAnswerText(cr.getString(1));
                    // Any value other than "1" counts as not answered; a null flag throws, the
                    // catch swallows it, and the list on screen stays as it was.
                    an.setAnswered(cr.getString(4).equals("1") ? true : false);
                    answers.add(an);

                } while (cr.moveToNext());
            }

            // Because the database is closed here, any caller that writes afterwards must call
            // openDatabase first.
            cr.close();
            closeDatabase();
            showAnswers(answers, allowVoting);
        } catch (Exception e) {
        }
    }

    private void loadAnswers(final String questionId) {

        showProgress();
        StringRequest corRequest;
        corRequest = new StringRequest(Request.Method.POST, ServerUrls.votingUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        hideProgress();
                        try {

                            JSONObject jObj = new JSONObject(response);
                            // The reply carries a boolean status and a data field that is read as
                            // a string and parsed again as an array, for example
                            // {"status":true,"data":"[{\"Answer_ID\":\"5\"}]"}.
                            boolean status = jObj.getBoolean("status");

                            if (status) {
                                String data = jObj.getString("data");
                                JSONArray rows = new JSONArray(data);
                                if (rows.length() > 0) {
                                    // Each returned Answer_ID is marked answered, and the database
                                    // is reopened on every pass because loadLocalAnswers closes
                                    // it; two rows mean two writes and two redraws.
                                    for (int i = 0; i < rows.length(); ++i) {
                                        JSONObject o = rows.getJSONObject(i);
                                        sql = AnswerTable.getMarkAsAnsweredSql(o.getString("Answer_ID"));
                                        openDatabase();
                                        db.execSQL(sql);
                                        vote.setEnabled(false);
                                        loadLocalAnswers(false);
                                    }
                                } else {
                                    // An empty array means nothing is recorded for this GUID yet,
                                    // so the list is drawn with voting allowed.
                                    vote.setEnabled(true);
                                    loadLocalAnswers(true);
                                }
                            } else {
                                // A false status, or a reply that fails to parse in the catch
                                // below, falls back to the stored list with voting off.
                                vote.setEnabled(false);
                                loadLocalAnswers(false);
                            }
                        } catch (Exception e) {
                            vote.setEnabled(false);
                            loadLocalAnswers(false);
                        }
                        // This has no effect when the database is already closed, because
                        // closeDatabase checks isOpen first.
                        closeDatabase();
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                hideProgress();
                // A network failure shows the stored list read-only, the same as the offline path
                // in onCreate.
                vote.setEnabled(false);
                loadLocalAnswers(false);
            }

        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("GUID", guidProvider.getGuid());
                params.put("Question_ID", questionId);
                // Req_ID 3 is the lookup whose data array the listener above reads, with Answer_ID
                // fixed at "0".
                params.put("Answer_ID", "0");
                params.put("Req_ID", "3");

                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(corRequest, "TAG");
    }

    private void syncAnswers() {
        showProgress();
        StringRequest corRequest = new StringRequest(Request.Method.POST, ServerUrls.votingUrl,

                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        hideProgress();

                        // Reads the static selection again, so that selection must not be cleared
                        // before this reply arrives.
                        sql = AnswerTable.getMarkAsAnsweredSql(AnswerAdapter.selectedAnswer);
                        openDatabase();
                        db.execSQL(sql);
                        closeDatabase();
                        loadLocalAnswers(false);

                        vote.setEnabled(false);
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                hideProgress();

            }

        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("GUID", guid);
                params.put("Req_ID", "1");
                params.put("Answer_ID", AnswerAdapter.selectedAnswer);
                // Req_ID 1 carries the answer id alone, with Question_ID fixed at "0".
                params.put("Question_ID", "0");

                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(corRequest, "answer");
    }

    /**
     * Reassigns db because a closed SQLiteDatabase object cannot be reopened; this relies on db
     * having been set in onCreate.
     */
    private void openDatabase() {
        if (!db.isOpen()) {
            db = openOrCreateDatabase("std_mng.db", Context.MODE_PRIVATE, null);
        }
    }

    private void closeDatabase() {
        if (db.isOpen()) {
            db.close();
        }
    }

    protected void showAnswers(List<Answer> answers, boolean allowVoting) {

        // A new adapter and wrapper are built on every load, so the list uses the allowVoting
        // value from the latest call.
        adapter = new AnswerAdapter(c, answers, allowVoting);
        adapterWrapper = new RecyclerWrapperAdapter<>(adapter, recyclerView);
        recyclerView.setAdapter(adapterWrapper);
    }

    private void showProgress() {
        // The isShowing guards make repeated show or hide calls from overlapping requests
        // harmless.
        if (!pDialog.isShowing()) {
            pDialog.show();
        }
    }

    private void hideProgress() {
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }
}
