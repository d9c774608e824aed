package app.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import b.a.a.n;
import b.a.a.q;
import b.a.a.r;
import b.a.a.s;
import b.a.a.u.j;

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
import com.lanmedex.saadfollowapp.Adapter.recycler.AdviceAdapter;
import com.lanmedex.saadfollowapp.Adapter.recycler.DividerItemDecoration;
import com.lanmedex.saadfollowapp.Adapter.recycler.OnItemClickListener;
import com.lanmedex.saadfollowapp.Adapter.recycler.RecyclerItemClickListener;
import com.lanmedex.saadfollowapp.UI.ProgressDialogLayout.LoadingDialog;
import com.lanmedex.saadfollowapp.UI.recycler.RecyclerWrapperAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VotingFragment extends android.support.v4.app.g {

    Context context;
    UserPreferences guidProvider;
    NetworkChecker networkChecker;
    LoadingDialog progressDialog;

    String selectSql, questionSql, answerSql, clearAnswersSql, insertSql;
    SQLiteDatabase database;
    Cursor cursor;

    ArrayList<Question> questions;
    Question question;

    ArrayList<Answer> answers;
    Answer answer;

    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    ImageView backgroundImage;
    AdviceAdapter adapter;
    Snackbar snackbar;
    RecyclerWrapperAdapter wrappedAdapter;
    RecyclerView.o layoutManager;

    View rootView;

    private void showQuestions(List<Question> contents) {
        adapter = new AdviceAdapter(d(), contents);

        wrappedAdapter = new RecyclerWrapperAdapter(adapter, recyclerView);
        recyclerView.setAdapter(wrappedAdapter);

        recyclerView.a(new RecyclerItemClickListener(context, recyclerView, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Question _q = questions.get(position);
                Intent intent = new Intent(k(), AnswerActivity.class);
                intent.putExtra("question", _q.getContent());
                intent.putExtra("quesID", _q.getId());
                a(intent);
                d().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
        if (adapter.a() != 0)
            backgroundImage.setVisibility(View.INVISIBLE);
    }

    private void saveAnswers(JSONArray ja) {
        final JSONArray jA = ja;
        try {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    openDatabase();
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
                    closeDatabase();
                }
            };
            Thread thread = new Thread(runnable);
            thread.start();
        } catch (Exception e) {

        }
    }

    private void saveQuestions(JSONArray ja) {
        final JSONArray jArr = ja;
        try {
            Runnable background = new Runnable() {
                @Override
                public void run() {
                    openDatabase();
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
                    closeDatabase();
                }
            };
            Thread thread = new Thread(background);
            thread.start();
        } catch (Exception e) {

        }
    }

    private void closeDatabase() {
        if (database.isOpen())
            database.close();
    }

    private void fetchAnswers() {
        if (swipeRefreshLayout.b())
            hideProgress();
        else
            showProgress();
        j stringRequest = new j(1, ServerUrls.requestUrl, new n.b<String>() {
            @Override
            public void a(String response) {
                hideProgress();
                swipeRefreshLayout.setRefreshing(false);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("status")) {
                        clearAnswersSql = AnswerTable.getDeleteSql();
                        openDatabase();
                        database.execSQL(clearAnswersSql);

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
                closeDatabase();
            }
        }, new n.a() {
            @Override
            public void a(s error) {
                hideProgress();
                if (error instanceof r || error instanceof b.a.a.j || error instanceof b.a.a.h)
                    snackbar = Snackbar.a(rootView, R.string.no_net, Snackbar.LENGTH_SHORT);
                else if (error instanceof b.a.a.k || error instanceof q)
                    snackbar = Snackbar.a(rootView, R.string.error, Snackbar.LENGTH_SHORT);
                else if (error instanceof b.a.a.a) {
                    snackbar = Snackbar.a(rootView, R.string.error, Snackbar.LENGTH_SHORT);
                } else
                    snackbar = Snackbar.a(rootView, R.string.error, Snackbar.LENGTH_SHORT);
            }
        }) {
            @Override
            protected Map<String, String> g() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("GUID", guidProvider.getGuid());
                params.put("Req_ID", "10");
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "answers");
    }

    private void fetchQuestions() {
        if (swipeRefreshLayout.b())
            hideProgress();
        else
            showProgress();
        j stringRequest = new j(1, ServerUrls.requestUrl, new n.b<String>() {
            @Override
            public void a(String response) {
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
                        showQuestions(questions);
                        saveQuestions(ja);

                    } else
                        loadQuestionsFromDb();
                } catch (Exception e) {
                    loadQuestionsFromDb();
                }
                closeDatabase();
            }
        }, new n.a() {
            @Override
            public void a(s error) {
                loadQuestionsFromDb();
                hideProgress();
                if (error instanceof r || error instanceof b.a.a.j || error instanceof b.a.a.h)
                    snackbar = Snackbar.a(rootView, R.string.no_net, Snackbar.LENGTH_SHORT);
                else if (error instanceof b.a.a.k || error instanceof q)
                    snackbar = Snackbar.a(rootView, R.string.error, Snackbar.LENGTH_SHORT);
                else if (error instanceof b.a.a.a) {
                    snackbar = Snackbar.a(rootView, R.string.error, Snackbar.LENGTH_SHORT);
                } else
                    snackbar = Snackbar.a(rootView, R.string.error, Snackbar.LENGTH_SHORT);
            }
        }) {
            @Override
            protected Map<String, String> g() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("GUID", guidProvider.getGuid());
                params.put("Req_ID", "9");
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "vote");
    }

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
            closeDatabase();
            showQuestions(questions);
        } catch (Exception e) {
        }
    }

    private void hideProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    private void openDatabase() {
        if (!database.isOpen())
            database = d().openOrCreateDatabase("std_mng.db", Context.MODE_PRIVATE, null);
    }

    private void showProgress() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_voting, container, false);
        ((android.support.v7.app.d) d()).i().a(10.0F);
        backgroundImage = (ImageView) view.findViewById(R.id.imgBG);

        rootView = view.findViewById(R.id.VotingFragment);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.a(new DividerItemDecoration(context, 1));

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_dark, android.R.color.holo_blue_light, android.R.color.holo_blue_bright);
        try {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.j() {
                @Override
                public void a() {
                    if (networkChecker.isConnected()) {
                        fetchQuestions();
                        fetchAnswers();
                    } else {
                        Toast.makeText(d().getApplicationContext(), VotingFragment.this.a(R.string.no_net), Toast.LENGTH_SHORT).show();
                        loadQuestionsFromDb();
                    }
                }
            });
        } catch (Exception e) {
        }
        if (networkChecker.isConnected()) {
            fetchQuestions();
            fetchAnswers();
        } else {
            Toast.makeText(d().getApplicationContext(), a(R.string.no_net), Toast.LENGTH_SHORT).show();
            loadQuestionsFromDb();
        }

        return view;
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        context = d().getApplicationContext();
        guidProvider = new UserPreferences(context);
        networkChecker = new NetworkChecker(context);
        progressDialog = new LoadingDialog(d(), a(R.string.please_wait));
        progressDialog.setCancelable(false);
        database = d().openOrCreateDatabase("std_mng.db", Context.MODE_PRIVATE, null);
    }
}
