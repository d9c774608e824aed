/*
 * Shows a list of voting questions from the server, keeps them and their answers in a local SQLite
 * database, and falls back to that database when offline or when a request fails. onCreate sets up
 * the shared helpers and database handle. onCreateView builds the list, then either sends the
 * question and answer POST requests or reads cached questions. This happens once on creation and
 * again on each swipe refresh. Each successful response clears its table through the shared
 * handle, rebuilds the list in memory, and hands the raw JSON array to a new thread that inserts
 * the rows. Tapping a question opens the answer screen.
 */
package app.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.model.Answer;
import app.model.Question;

import com.lanmedex.saadfollowapp.R;
import com.lanmedex.saadfollowapp.Activity.AnswerActivity;
import com.lanmedex.saadfollowapp.Adapter.AppController;
import com.lanmedex.saadfollowapp.Adapter.NetworkChecker;
import com.lanmedex.saadfollowapp.Adapter.ServerUrls;
import com.lanmedex.saadfollowapp.Adapter.db.AnswerTable;
import com.lanmedex.saadfollowapp.Adapter.db.QuestionTable;
import com.lanmedex.saadfollowapp.Adapter.prefs.UserPreferences;
import com.lanmedex.saadfollowapp.Adapter.recycler.QuestionAdapter;
import com.lanmedex.saadfollowapp.Adapter.recycler.DividerItemDecoration;
import com.lanmedex.saadfollowapp.Adapter.recycler.OnItemClickListener;
import com.lanmedex.saadfollowapp.Adapter.recycler.RecyclerItemClickListener;
import com.lanmedex.saadfollowapp.UI.ProgressDialogLayout.LoadingDialog;
import com.lanmedex.saadfollowapp.UI.wrapper.RecyclerWrapperAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VotingFragment extends Fragment {

    /**
     * Application context set in onCreate; the save threads and the list setup read it, so
     * onCreate must run before either.
     */
    Context context;
    UserPreferences guidProvider;
    NetworkChecker networkChecker;
    LoadingDialog progressDialog;

    /**
     * Holds the SQL text last built by each step; answerSql and insertSql are assigned on the save
     * threads, not the UI thread.
     */
    String selectSql, questionSql, answerSql, clearAnswersSql, insertSql;
    /**
     * Shared handle opened in onCreate, closed after each response or cache read, and reopened on
     * demand by openDatabase.
     */
    SQLiteDatabase database;
    Cursor cursor;

    /**
     * Backing list for the adapter; tap positions index into this field, so it must be the same
     * list passed to showQuestions.
     */
    ArrayList<Question> questions;
    Question question;

    ArrayList<Answer> answers;
    Answer answer;

    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    RecyclerItemClickListener itemClickListener;
    ImageView backgroundImage;
    QuestionAdapter adapter;
    Snackbar snackbar;
    RecyclerWrapperAdapter wrappedAdapter;
    RecyclerView.LayoutManager layoutManager;

    View rootView;

    /**
     * Builds a new adapter and wrapper on every call instead of updating the old one, so each
     * fetch or cache read fully replaces what is on screen.
     */
    private void showQuestions(List<Question> contents) {
        adapter = new QuestionAdapter(getActivity(), contents);

        wrappedAdapter = new RecyclerWrapperAdapter(adapter, recyclerView);
        recyclerView.setAdapter(wrappedAdapter);

        // Each load replaces the listener of the last one, so that one tap opens one screen.
        recyclerView.removeOnItemTouchListener(itemClickListener);
        recyclerView.addOnItemTouchListener(itemClickListener = new RecyclerItemClickListener(context, recyclerView, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Both callers pass the questions field as contents, so the tapped position
                // selects the same question that row displays.
                Question _q = questions.get(position);
                Intent intent = new Intent(getContext(), AnswerActivity.class);
                intent.putExtra("question", _q.getContent());
                intent.putExtra("quesID", _q.getId());
                startActivity(intent);
                // The slide animation is set after startActivity so it applies to this transition.
                getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
        // The background image shows only for an empty list: with 0 items it stays visible, with 3
        // items it is hidden.
        backgroundImage.setVisibility(View.VISIBLE);
        if (adapter.getItemCount() != 0)
            backgroundImage.setVisibility(View.INVISIBLE);
    }

    /**
     * Inserts the answer rows on a new thread so the response handler returns at once;
     * fetchAnswers has already emptied the table. A row missing a key throws inside the loop and
     * is skipped, while the rest are still inserted. Every row gets "0" as its last argument.
     */
    private void saveAnswers(JSONArray ja) {
        final JSONArray jA = ja;
        try {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Opens its own connection because the caller closes the shared handle right
                    // after starting this thread.
                    SQLiteDatabase database = context.openOrCreateDatabase("std_mng.db", Context.MODE_PRIVATE, null);
                    for (int i = 0; i < jA.length(); i++) {
                        try {
                            JSONObject jo = jA.getJSONObject(i);
                            answerSql = AnswerTable.getInsertSql(
                                    jo.getString("Content"),
                                    jo.getString("Questions_ID"),
                                    jo.getString("ID"),
                                    "0"
                            );
                            database.execSQL(answerSql);
                        } catch (Exception e) {
                        }
                    }
                    database.close();
                }
            };
            Thread thread = new Thread(runnable);
            thread.start();
        } catch (Exception e) {

        }
    }

    /**
     * Does the same as saveAnswers for questions, storing each one's ID, Content and Date on a new
     * thread with its own connection. Rows that fail to parse are skipped one by one.
     */
    private void saveQuestions(JSONArray ja) {
        final JSONArray jArr = ja;
        try {
            Runnable background = new Runnable() {
                @Override
                public void run() {
                    SQLiteDatabase database = context.openOrCreateDatabase("std_mng.db", Context.MODE_PRIVATE, null);
                    for (int i = 0; i < jArr.length(); i++) {
                        try {
                            JSONObject obj = jArr.getJSONObject(i);
                            insertSql = QuestionTable.getInsertSql(
                                    obj.getString("ID"),
                                    obj.getString("Content"),
                                    obj.getString("Date")
                            );
                            database.execSQL(insertSql);
                        } catch (Exception e) {
                        }
                    }
                    database.close();
                }
            };
            Thread thread = new Thread(background);
            thread.start();
        } catch (Exception e) {

        }
    }

    /**
     * Closes only if open. This makes the call after a cache read harmless: loadQuestionsFromDb
     * has already closed the handle when fetchQuestions calls this again.
     */
    private void closeDatabase() {
        if (database.isOpen())
            database.close();
    }

    /**
     * Posts request id 10 for the answer list. If the swipe spinner is already running, the dialog
     * is hidden so only one indicator shows. A response with status false leaves the answer table
     * as it was.
     */
    private void fetchAnswers() {
        if (swipeRefreshLayout.isRefreshing())
            hideProgress();
        else
            showProgress();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ServerUrls.requestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideProgress();
                swipeRefreshLayout.setRefreshing(false);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("status")) {
                        clearAnswersSql = AnswerTable.getDeleteSql();
                        // Reopens the shared handle, which an earlier response or cache read may
                        // have closed.
                        openDatabase();
                        database.execSQL(clearAnswersSql);

                        // The data field is read as a string and parsed a second time as a JSON
                        // array.
                        String data = jsonObject.getString("data");
                        JSONArray ja = new JSONArray(data);

                        answers = new ArrayList<Answer>();
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jo = ja.getJSONObject(i);
                            answer = new Answer();
                            answer.setContent(jo.getString("Content"));
                            answer.setQuestionId(jo.getString("Questions_ID"));
                            answer.setId(jo.getString("ID"));
                            answer.setChecked(false);
                            answers.add(answer);
                        }
                        saveAnswers(ja);
                    }
                } catch (Exception e) {
                }
                // Runs on every successful HTTP response, whether status was true or false or
                // parsing threw.
                closeDatabase();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                // Timeout and connection failures show the no-network message. Parse, server, auth
                // and all other errors show the generic error message.
                if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof NetworkError)
                    snackbar = Snackbar.make(rootView, R.string.no_net, Snackbar.LENGTH_SHORT);
                else if (error instanceof ParseError || error instanceof ServerError)
                    snackbar = Snackbar.make(rootView, R.string.error, Snackbar.LENGTH_SHORT);
                else if (error instanceof AuthFailureError) {
                    snackbar = Snackbar.make(rootView, R.string.error, Snackbar.LENGTH_SHORT);
                } else
                    snackbar = Snackbar.make(rootView, R.string.error, Snackbar.LENGTH_SHORT);
                snackbar.show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Form fields sent with the POST: the stored device GUID and the request id that
                // selects answers.
                params.put("GUID", guidProvider.getGuid());
                params.put("Req_ID", "10");
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "answers");
    }

    /**
     * Works like fetchAnswers with request id 9, but it also shows the questions. Status false, a
     * parse exception or a Volley error all fall back to the cached questions.
     */
    private void fetchQuestions() {
        if (swipeRefreshLayout.isRefreshing())
            hideProgress();
        else
            showProgress();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ServerUrls.requestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideProgress();
                swipeRefreshLayout.setRefreshing(false);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("status")) {
                        questionSql = QuestionTable.getDeleteSql();
                        openDatabase();
                        database.execSQL(questionSql);

                        String data = jsonObject.getString("data");
                        JSONArray ja = new JSONArray(data);
                        questions = new ArrayList<Question>();
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jo = ja.getJSONObject(i);
                            question = new Question();
                            question.setContent(jo.getString("Content"));
                            question.setDate(jo.getString("Date"));
                            question.setId(jo.getString("ID"));
                            questions.add(question);
                        }
                        // The list is shown before the save thread starts, so the screen does not
                        // wait for the inserts.
                        showQuestions(questions);
                        saveQuestions(ja);

                    } else
                        loadQuestionsFromDb();
                } catch (Exception e) {
                    // A malformed response shows whatever is currently in the question table.
                    loadQuestionsFromDb();
                }
                closeDatabase();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The cached questions appear before the snackbar, so a user without a connection
                // still sees the last saved list.
                loadQuestionsFromDb();
                hideProgress();
                if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof NetworkError)
                    snackbar = Snackbar.make(rootView, R.string.no_net, Snackbar.LENGTH_SHORT);
                else if (error instanceof ParseError || error instanceof ServerError)
                    snackbar = Snackbar.make(rootView, R.string.error, Snackbar.LENGTH_SHORT);
                else if (error instanceof AuthFailureError) {
                    snackbar = Snackbar.make(rootView, R.string.error, Snackbar.LENGTH_SHORT);
                } else
                    snackbar = Snackbar.make(rootView, R.string.error, Snackbar.LENGTH_SHORT);
                snackbar.show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("GUID", guidProvider.getGuid());
                params.put("Req_ID", "9");
                return params;
            }
        };
        // Queued under the tag "vote", separate from the "answers" request.
        AppController.getInstance().addToRequestQueue(stringRequest, "vote");
    }

    /**
     * Reads every cached question row, with column 1 as id, 2 as content and 3 as date. Column 0
     * is not read. It stops the swipe spinner and closes the cursor and handle before showing the
     * list. An empty table gives an empty list, which leaves the background image visible. Any
     * exception leaves the screen and spinner as they were.
     */
    private void loadQuestionsFromDb() {
        try {
            selectSql = QuestionTable.getSelectAllSql();
            openDatabase();
            cursor = database.rawQuery(selectSql, null);
            questions = new ArrayList<Question>();
            if (cursor.moveToFirst()) {
                do {
                    question = new Question();
                    question.setContent(cursor.getString(2));
                    question.setDate(cursor.getString(3));
                    question.setId(cursor.getString(1));

                    questions.add(question);
                } while (cursor.moveToNext());
            }
            swipeRefreshLayout.setRefreshing(false);
            cursor.close();
            closeDatabase();
            showQuestions(questions);
        } catch (Exception e) {
        }
    }

    /**
     * Dismisses only a showing dialog, so both fetches can call this without conflict.
     */
    private void hideProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Needs the fragment attached, since it opens through getActivity(); an already open handle is
     * reused.
     */
    private void openDatabase() {
        if (!database.isOpen())
            database = getActivity().openOrCreateDatabase("std_mng.db", Context.MODE_PRIVATE, null);
    }

    /**
     * Shows the dialog only if hidden, so two fetches started together show it once.
     */
    private void showProgress() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * Inflates the layout and wires the list and swipe refresh, then loads data at once. If
     * connected it fetches from the server, otherwise it shows a toast and reads the cache.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_voting, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setElevation(10.0F);
        backgroundImage = (ImageView) view.findViewById(R.id.imgBG);

        rootView = view.findViewById(R.id.VotingFragment);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLayoutManager(layoutManager);
        // Adds a vertical divider between rows.
        recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_dark, android.R.color.holo_blue_light, android.R.color.holo_blue_bright);
        try {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A refresh with a connection starts both requests. Each one's success handler
                    // stops the spinner.
                    if (networkChecker.isConnected()) {
                        fetchQuestions();
                        fetchAnswers();
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), VotingFragment.this.getString(R.string.no_net), Toast.LENGTH_SHORT).show();
                        // Without a connection, the cache read stops the spinner.
                        loadQuestionsFromDb();
                    }
                }
            });
        } catch (Exception e) {
        }
        // The initial load uses the same connected-or-cache choice as a swipe refresh.
        if (networkChecker.isConnected()) {
            fetchQuestions();
            fetchAnswers();
        } else {
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.no_net), Toast.LENGTH_SHORT).show();
            loadQuestionsFromDb();
        }

        return view;
    }

    /**
     * Must run before onCreateView, which uses the network checker, the dialog and the database
     * handle created here. The dialog is not cancelable, so only hideProgress removes it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity().getApplicationContext();
        guidProvider = new UserPreferences(context);
        networkChecker = new NetworkChecker(context);
        progressDialog = new LoadingDialog(getActivity(), getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        database = getActivity().openOrCreateDatabase("std_mng.db", Context.MODE_PRIVATE, null);
    }
}
