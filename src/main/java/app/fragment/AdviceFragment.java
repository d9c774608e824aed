package app.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.g;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.d;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import app.model.AdviceItem;

import b.a.a.Response;
import b.a.a.VolleyError;
import b.a.a.k;
import b.a.a.q;
import b.a.a.r;
import b.a.a.u.StringRequest;

import com.lanmedex.saadfollowapp.Activity.ContentImageActivity;
import com.lanmedex.saadfollowapp.Adapter.AppController;
import com.lanmedex.saadfollowapp.Adapter.NetworkChecker;
import com.lanmedex.saadfollowapp.Adapter.OfflineStore;
import com.lanmedex.saadfollowapp.Adapter.ServerUrls;
import com.lanmedex.saadfollowapp.Adapter.database.AdviceTable;
import com.lanmedex.saadfollowapp.Adapter.preferences.UserPreferences;
import com.lanmedex.saadfollowapp.Adapter.recycler.DividerItemDecoration;
import com.lanmedex.saadfollowapp.Adapter.recycler.NoteAdapter;
import com.lanmedex.saadfollowapp.Adapter.recycler.OnItemClickListener;
import com.lanmedex.saadfollowapp.Adapter.recycler.RecyclerItemClickListener;
import com.lanmedex.saadfollowapp.R;
import com.lanmedex.saadfollowapp.UI.ProgressDialogLayout.LoadingDialog;
import com.lanmedex.saadfollowapp.UI.widget.RecyclerWrapperAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdviceFragment extends g {

    View rootView;
    ImageView backgroundImage;
    View adviceView;

    RecyclerView recyclerView;
    NoteAdapter adviceAdapter;
    RecyclerView.o layoutManager;
    SwipeRefreshLayout swipeRefresh;
    Context context;
    Snackbar snackbar;
    LoadingDialog progressDialog;
    NetworkChecker networkStatus;
    UserPreferences guidProvider;
    ArrayList<AdviceItem> adviceItems;
    RecyclerWrapperAdapter recyclerWrapperAdapter;
    AdviceItem adviceItem;
    OfflineStore cacheWriter;
    SQLiteDatabase database;
    String clearQuery;
    String insertQuery;
    String selectQuery;
    Cursor cursor;

    /**
     * Show the advice list
     *
     * @param adviceItems The advice list
     */

    private void showAdvice(List<AdviceItem> adviceItems) {
        adviceAdapter = new NoteAdapter(d(), adviceItems);
        recyclerWrapperAdapter = new RecyclerWrapperAdapter<>(adviceAdapter, recyclerView);
        recyclerView.setAdapter(recyclerWrapperAdapter);
        recyclerView.a(new RecyclerItemClickListener(context,
                recyclerView,
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        AdviceItem item = AdviceFragment.this.adviceItems.get(position);
                        Intent intent = new Intent(k(), ContentImageActivity.class);
                        intent.putExtra("img_url", ServerUrls.adviceUploadUrl + item.getImage());
                        intent.putExtra("img_name", item.getImage());
                        intent.putExtra("news", item.getContent());
                        intent.putExtra("date", item.getDate());
                        intent.putExtra("title", item.getTitle());
                        intent.putExtra("id", item.getId());
                        intent.putExtra("type", 2);
                        a(intent);
                        d().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                    }
                })
        );

        // Hide the background image when the list has items
        if (adviceAdapter.a() != 0)
            backgroundImage.setVisibility(View.INVISIBLE);

    }

    /**
     * Save all advice items to the local database
     *
     * @param adviceArray all advice items
     */

    private void saveToDatabase(final JSONArray adviceArray) {
        try {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    openDatabase();
                    for (int i = 0; i < adviceArray.length(); i++) {
                        try {
                            JSONObject object = adviceArray.getJSONObject(i);
                            insertQuery = AdviceTable.getInsertQuery(
                                    object.getString("ID"),
                                    object.getString("Title"),
                                    object.getString("Date"),
                                    object.getString("Content"),
                                    object.getString("IMG")
                            );
                            database.execSQL(insertQuery);
                        } catch (Exception ignored) {
                        }
                    }
                    closeDatabase();
                    return null;
                }
            }.execute();
        } catch (Exception ignored) {
        }
    }

    /**
     * Close app database
     */
    private void closeDatabase() {
        if (database.isOpen())
            database.close();
    }

    /**
     * This method get all advice from server
     */

    private void fetchAdvice() {

        if (swipeRefresh.b())
            dismissProgress();
        else
            showProgress();

        StringRequest stringRequest = new StringRequest(1, ServerUrls.requestUrl, new Response.Listener<String>() {

            @Override
            public void a(String s) {
                dismissProgress();
                swipeRefresh.setRefreshing(false);
                try {

                    JSONObject object = new JSONObject(s);
                    boolean status = object.getBoolean("status");

                    if (status) {
                        clearQuery = AdviceTable.getClearQuery();
                        new Thread(){
                            @Override
                            public void run() {
                                super.run();
                                cacheWriter.saveQuery(AdviceTable.getOfflineQuery(), 2);
                            }
                        }.start();

                        openDatabase();
                        database.execSQL(clearQuery);

                        String data = object.getString("data");
                        JSONArray adviceArray = new JSONArray(data);
                        adviceItems = new ArrayList<>();

                        for (int i = 0; i < adviceArray.length(); i++) {
                            JSONObject jsonAdvice = adviceArray.getJSONObject(i);
                            adviceItem = new AdviceItem();
                            adviceItem.setId(jsonAdvice.getString("ID"));
                            adviceItem.setTitle(jsonAdvice.getString("Title"));
                            adviceItem.setDate(jsonAdvice.getString("Date"));
                            adviceItem.setImage(jsonAdvice.getString("IMG"));
                            adviceItem.setContent(jsonAdvice.getString("Content"));
                            adviceItems.add(adviceItem);
                        }

                        showAdvice(adviceItems);
                        saveToDatabase(adviceArray);
                        new Thread(){
                            @Override
                            public void run() {
                                super.run();
                                cacheWriter.saveItems(adviceItems, 2);
                            }
                        }.start();
                    } else
                        loadCachedAdvice();
                } catch (JSONException ignored) {
                }

                closeDatabase();
            }

        }, new Response.ErrorListener() {

            @Override
            public void a(VolleyError error) {
                loadCachedAdvice();
                dismissProgress();
                int res_id = R.string.error;
                if (error instanceof r || error instanceof b.a.a.j || error instanceof b.a.a.h) {
                    res_id = R.string.no_net;
                    snackbar = Snackbar.a(adviceView, res_id, Snackbar.LENGTH_SHORT);
                } else if (error instanceof k) {
                    snackbar = Snackbar.a(adviceView, res_id, Snackbar.LENGTH_SHORT);
                } else if (error instanceof q) {
                    snackbar = Snackbar.a(adviceView, res_id, Snackbar.LENGTH_SHORT);
                } else if (error instanceof b.a.a.a_2) {
                    snackbar = Snackbar.a(adviceView, res_id, Snackbar.LENGTH_SHORT);
                } else {
                    snackbar = Snackbar.a(adviceView, res_id, Snackbar.LENGTH_SHORT);
                }
            }

        }) {
            @Override
            protected Map<String, String> g() {
                Map<String, String> params = new HashMap<>();
                params.put("GUID", guidProvider.getGuid());
                params.put("Req_ID", "5");
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "advice");
    }

    /**
     * Get advice from the local database
     */
    private void loadCachedAdvice() {
        try {
            selectQuery = AdviceTable.getSelectQuery();
            openDatabase();
            cursor = database.rawQuery(selectQuery, null);
            adviceItems = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    adviceItem = new AdviceItem();
                    adviceItem.setId(cursor.getString(1));
                    adviceItem.setTitle(cursor.getString(2));
                    adviceItem.setDate(cursor.getString(4));
                    adviceItem.setImage(cursor.getString(5));
                    adviceItem.setContent(cursor.getString(3));
                    adviceItems.add(adviceItem);
                } while (cursor.moveToNext());
            }
            swipeRefresh.setRefreshing(false);
            closeDatabase();
            showAdvice(adviceItems);
        } catch (Exception ignored) {}
    }

    private void dismissProgress() {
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
        rootView = inflater.inflate(R.layout.fragment_family, container, false);
        ((d) d()).i().a(10f);
        backgroundImage = (ImageView) rootView.findViewById(R.id.imgBG);
        adviceView = rootView.findViewById(R.id.AdviceFragment);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.a(new DividerItemDecoration(context, 1));

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_dark, android.R.color.holo_blue_light, android.R.color.holo_blue_bright);

        try {
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.j() {

                @Override
                public void a() {
                    if (networkStatus.isConnected())
                        fetchAdvice();
                    else {
                        Toast.makeText(d().getApplicationContext(), R.string.no_net, Toast.LENGTH_SHORT).show();
                        loadCachedAdvice();
                    }
                }
            });
        } catch (Exception ignored) {}

        if (networkStatus.isConnected())
            fetchAdvice();
        else {
            loadCachedAdvice();
            Toast.makeText(d().getApplicationContext(), R.string.no_net, Toast.LENGTH_SHORT).show();
        }

        return rootView;
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        context = d().getApplicationContext();
        networkStatus = new NetworkChecker(context);
        guidProvider = new UserPreferences(context);
        progressDialog = new LoadingDialog(d(), a(R.string.please_wait));
        progressDialog.setCancelable(false);
        database = d().openOrCreateDatabase("std_mng.db", Context.MODE_PRIVATE, null);
        cacheWriter = new OfflineStore(context);
    }
}
