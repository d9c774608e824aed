/*
 * Shows a list of advice entries fetched from the server and keeps a local SQLite copy for offline
 * use. On view creation, and on each swipe-to-refresh, it posts a request when the network is up
 * and otherwise reads the cached table. A successful reply wipes the table and the cached files,
 * shows the new items, reinserts the rows on a background task and downloads their images. The
 * database field is opened in onCreate, reopened on demand by openDatabase and closed after each
 * load. Tapping a row opens a detail screen with that item's fields.
 */
package app.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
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

import app.model.AdviceItem;

import com.android.volley.Response;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.StringRequest;
import com.lanmedex.saadfollowapp.Activity.ContentTextActivity;

import com.lanmedex.saadfollowapp.Activity.ContentImageActivity;
import com.lanmedex.saadfollowapp.Adapter.AppController;
import com.lanmedex.saadfollowapp.Adapter.NetworkChecker;
import com.lanmedex.saadfollowapp.Adapter.OfflineStore;
import com.lanmedex.saadfollowapp.Adapter.ServerUrls;
import com.lanmedex.saadfollowapp.Adapter.db.AdviceTable;
import com.lanmedex.saadfollowapp.Adapter.prefs.UserPreferences;
import com.lanmedex.saadfollowapp.Adapter.recycler.DividerItemDecoration;
import com.lanmedex.saadfollowapp.Adapter.recycler.AdviceItemAdapter;
import com.lanmedex.saadfollowapp.Adapter.recycler.OnItemClickListener;
import com.lanmedex.saadfollowapp.Adapter.recycler.RecyclerItemClickListener;
import com.lanmedex.saadfollowapp.R;
import com.lanmedex.saadfollowapp.UI.ProgressDialogLayout.LoadingDialog;
import com.lanmedex.saadfollowapp.UI.wrapper.RecyclerWrapperAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdviceFragment extends Fragment {

    View rootView;
    ImageView backgroundImage;
    View adviceView;

    RecyclerView recyclerView;
    RecyclerItemClickListener itemClickListener;
    AdviceItemAdapter adviceAdapter;
    RecyclerView.LayoutManager layoutManager;
    SwipeRefreshLayout swipeRefresh;
    Context context;
    Snackbar snackbar;
    LoadingDialog progressDialog;
    NetworkChecker networkStatus;
    UserPreferences guidProvider;
    /**
     * Holds the list from the most recent load, from server or cache. The click listener indexes
     * into this field, so it must be the same list passed to showAdvice.
     */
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
        // A new adapter and wrapper are built on every call, so each load replaces the whole list
        // rather than updating the old one.
        adviceAdapter = new AdviceItemAdapter(getActivity(), adviceItems);
        recyclerWrapperAdapter = new RecyclerWrapperAdapter<>(adviceAdapter, recyclerView);
        recyclerView.setAdapter(recyclerWrapperAdapter);
        // Each load replaces the listener of the last one, so that one tap opens one screen.
        recyclerView.removeOnItemTouchListener(itemClickListener);
        recyclerView.addOnItemTouchListener(itemClickListener = new RecyclerItemClickListener(context,
                recyclerView,
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The position indexes the adviceItems field, not the parameter. Both
                        // callers pass that same list, so the row tapped and the item read match.
                        AdviceItem item = AdviceFragment.this.adviceItems.get(position);
                        Intent intent = new Intent(getContext(), ContentImageActivity.class);
                        // The image URL is the upload base URL with the stored image name
                        // appended. The bare name is also passed on its own.
                        intent.putExtra("img_url", ServerUrls.adviceUploadUrl + item.getImage());
                        intent.putExtra("img_name", item.getImage());
                        intent.putExtra("news", item.getContent());
                        intent.putExtra("date", item.getDate());
                        intent.putExtra("title", item.getTitle());
                        intent.putExtra("id", item.getId());
                        intent.putExtra("type", 2);
                        startActivity(intent);
                        // Called right after startActivity so the slide animation applies to the
                        // screen just launched.
                        getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                    }
                })
        );

        // Made visible first so that an empty list, for example zero rows from an empty cache,
        // leaves the background image showing.
        backgroundImage.setVisibility(View.VISIBLE);
        // Hide the background image when the list has items
        if (adviceAdapter.getItemCount() != 0)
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
                    // Uses its own connection rather than the database field, so the closeDatabase
                    // call at the end of the response handler does not affect these inserts.
                    SQLiteDatabase database = context.openOrCreateDatabase("std_mng.db", Context.MODE_PRIVATE, null);
                    for (int i = 0; i < adviceArray.length(); i++) {
                        // Each row is inserted inside its own try. A missing key or a failing
                        // insert skips only that row; for example, an object lacking IMG is
                        // dropped and the loop goes on to the next one.
                        try {
                            JSONObject object = adviceArray.getJSONObject(i);
                            insertQuery = AdviceTable.getInsertSql(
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
                    database.close();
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
        // Checks isOpen first, so a second call does nothing. That happens when loadCachedAdvice
        // has already closed the connection. The field is never null because onCreate sets it.
        if (database.isOpen())
            database.close();
    }

    /**
     * This method get all advice from server
     */

    private void fetchAdvice() {

        // A swipe already shows the refresh spinner, so the blocking dialog is dismissed in that
        // case. A load started from onCreateView shows the dialog instead.
        if (swipeRefresh.isRefreshing())
            dismissProgress();
        else
            showProgress();

        // Method 1 is a Volley POST, so the map returned by getParams is sent as the form body.
        StringRequest stringRequest = new StringRequest(1, ServerUrls.requestUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String s) {
                dismissProgress();
                swipeRefresh.setRefreshing(false);
                try {

                    // The reply is a JSON object with a boolean status and a data field. The data
                    // field's string value is itself a JSON array, which is parsed again below.
                    JSONObject object = new JSONObject(s);
                    boolean status = object.getBoolean("status");

                    // Only a true status replaces the cache. A false status, or a reply that fails
                    // to parse, falls back to the rows already stored.
                    if (status) {
                        clearQuery = AdviceTable.getDeleteSql();
                        new Thread(){
                            @Override
                            public void run() {
                                super.run();
                                // Clears previously cached files on a separate thread, using the
                                // image-select query to find them, while the main thread goes on
                                // rebuilding the table.
                                cacheWriter.deleteCachedFiles(AdviceTable.getSelectWithImageSql(), 2);
                            }
                        }.start();

                        openDatabase();
                        // The table is emptied here on the main thread before saveToDatabase
                        // queues its inserts, so this delete cannot remove the new rows.
                        database.execSQL(clearQuery);

                        String data = object.getString("data");
                        JSONArray adviceArray = new JSONArray(data);
                        adviceItems = new ArrayList<>();

                        // Builds items from the same keys the insert uses, so the list shown and
                        // the rows saved match one for one.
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

                        // Shown before saving, so the list appears without waiting for the
                        // background inserts.
                        showAdvice(adviceItems);
                        saveToDatabase(adviceArray);
                        new Thread(){
                            @Override
                            public void run() {
                                super.run();
                                // Image downloads start only after the list is shown, so rows can
                                // appear before their images are stored.
                                cacheWriter.downloadImages(adviceItems, 2);
                            }
                        }.start();
                    } else
                        loadCachedAdvice();
                } catch (JSONException e) {
                    loadCachedAdvice();
                }

                // Closes the connection opened above. If the code fell back to loadCachedAdvice,
                // that method has already closed it and this call does nothing.
                closeDatabase();
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Any request failure shows the cached rows first, then drops the dialog and
                // reports the error.
                loadCachedAdvice();
                dismissProgress();
                int res_id = R.string.error;
                // Timeout, no-connection and network errors show the no-network text. Parse,
                // server, auth and all other errors keep the generic error text, so only this
                // branch changes the message.
                if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof NetworkError) {
                    res_id = R.string.no_net;
                    snackbar = Snackbar.make(adviceView, res_id, Snackbar.LENGTH_SHORT);
                } else if (error instanceof ParseError) {
                    snackbar = Snackbar.make(adviceView, res_id, Snackbar.LENGTH_SHORT);
                } else if (error instanceof ServerError) {
                    snackbar = Snackbar.make(adviceView, res_id, Snackbar.LENGTH_SHORT);
                } else if (error instanceof AuthFailureError) {
                    snackbar = Snackbar.make(adviceView, res_id, Snackbar.LENGTH_SHORT);
                } else {
                    snackbar = Snackbar.make(adviceView, res_id, Snackbar.LENGTH_SHORT);
                }
                snackbar.show();
            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Sends the stored GUID together with the fixed request id 5.
                params.put("GUID", guidProvider.getGuid());
                params.put("Req_ID", "5");
                return params;
            }
        };
        // Queued on the shared app request queue under the tag advice.
        AppController.getInstance().addToRequestQueue(stringRequest, "advice");
    }

    /**
     * Get advice from the local database
     */
    private void loadCachedAdvice() {
        // Any failure here is swallowed, such as a missing table. The recycler then keeps whatever
        // it showed before.
        try {
            selectQuery = AdviceTable.getSelectAllSql();
            // Reopens the connection if an earlier load closed it.
            openDatabase();
            cursor = database.rawQuery(selectQuery, null);
            adviceItems = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    adviceItem = new AdviceItem();
                    // Columns are read by index: 1 id, 2 title, 3 content, 4 date, 5 image. This
                    // depends on the column order of the select-all query, and index 0 is never
                    // read.
                    adviceItem.setId(cursor.getString(1));
                    adviceItem.setTitle(cursor.getString(2));
                    adviceItem.setDate(cursor.getString(4));
                    adviceItem.setImage(cursor.getString(5));
                    adviceItem.setContent(cursor.getString(3));
                    adviceItems.add(adviceItem);
                } while (cursor.moveToNext());
            }
            // Stops the swipe spinner here because offline refreshes and server failures both end
            // in this method.
            swipeRefresh.setRefreshing(false);
            // The cursor and connection are closed before the list is shown; the items already
            // hold the strings read from the cursor.
            cursor.close();
            closeDatabase();
            showAdvice(adviceItems);
        } catch (Exception ignored) {}
    }

    private void dismissProgress() {
        // Guarded, so repeated calls never dismiss the dialog twice.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    private void openDatabase() {
        // Only reopens when closed. The field is non-null here because onCreate opens it before
        // any view exists.
        if (!database.isOpen())
            database = getActivity().openOrCreateDatabase("std_mng.db", Context.MODE_PRIVATE, null);
    }

    private void showProgress() {
        // Guarded, so a second fetch while loading does not show the dialog again.
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_family, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setElevation(10f);
        backgroundImage = (ImageView) rootView.findViewById(R.id.imgBG);
        adviceView = rootView.findViewById(R.id.AdviceFragment);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
        recyclerView.setHasFixedSize(true);
        // Uses the application context stored in onCreate, which runs before onCreateView.
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_dark, android.R.color.holo_blue_light, android.R.color.holo_blue_bright);

        try {
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    // A refresh without network shows the cached rows, so the spinner is stopped
                    // by loadCachedAdvice rather than by a server reply.
                    if (networkStatus.isConnected())
                        fetchAdvice();
                    else {
                        Toast.makeText(getActivity().getApplicationContext(), R.string.no_net, Toast.LENGTH_SHORT).show();
                        loadCachedAdvice();
                    }
                }
            });
        } catch (Exception ignored) {}

        // The first load follows the same rule as a refresh: the server when connected, otherwise
        // the cache plus a no-network toast.
        if (networkStatus.isConnected())
            fetchAdvice();
        else {
            loadCachedAdvice();
            Toast.makeText(getActivity().getApplicationContext(), R.string.no_net, Toast.LENGTH_SHORT).show();
        }

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context outlives the activity and is used for the helpers below. The
        // dialog and the database still use the activity.
        context = getActivity().getApplicationContext();
        networkStatus = new NetworkChecker(context);
        guidProvider = new UserPreferences(context);
        progressDialog = new LoadingDialog(getActivity(), getString(R.string.please_wait));
        // Not cancellable, so it stays up until dismissProgress runs on a reply or an error.
        progressDialog.setCancelable(false);
        // Opened once here so that openDatabase and closeDatabase always find a non-null field.
        database = getActivity().openOrCreateDatabase("std_mng.db", Context.MODE_PRIVATE, null);
        cacheWriter = new OfflineStore(context);
    }
}
