/*
 * Shows the signed-in user's absence messages in a pull-to-refresh list. It prefers a fresh server
 * copy and falls back to a local SQLite cache. On create or refresh, fetchAbsences posts a Volley
 * request. A good reply clears the absence table, builds ListItems from the JSON rows, shows them,
 * queues a seen notice per row and re-caches the rows on a background thread. A false status, an
 * unparsable reply, a network error or being offline runs loadCachedAbsences instead, which reads
 * the table back. The database field is shared through openDatabase and closeDatabase, and
 * onCreate must set it, the dialog, the session and the checker before onCreateView runs.
 */
package app.fragment2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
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

import app.model.ListItem;

import com.lanmedex.saadfollowapp.R;
import com.lanmedex.saadfollowapp.Adapter.AppController;
import com.lanmedex.saadfollowapp.Adapter.NetworkChecker;
import com.lanmedex.saadfollowapp.Adapter.ServerUrls;
import com.lanmedex.saadfollowapp.Adapter.db.AbsenceTable;
import com.lanmedex.saadfollowapp.Adapter.prefs.UserPreferences;
import com.lanmedex.saadfollowapp.Adapter.recycler.DividerItemDecoration;
import com.lanmedex.saadfollowapp.Adapter.recycler.ListItemAdapter;
import com.lanmedex.saadfollowapp.UI.ProgressDialogLayout.LoadingDialog;
import com.lanmedex.saadfollowapp.UI.wrapper.RecyclerWrapperAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are shared between the lifecycle methods and the Volley callbacks, which Volley delivers
 * on the main thread by default.
 */
public class AbsenceFragment extends Fragment {
    /**
     * Application context set in onCreate; used for the layout manager, the divider and by the
     * background cache task to open the database.
     */
    Context context;
    ListItemAdapter adapter;
    /**
     * List built by the most recent fetch or cache load; each load replaces it with a new list.
     */
    ArrayList<ListItem> items;
    ListItem currentItem;
    // Recycler View object
    RecyclerView recyclerView;
    /**
     * Wrapper around adapter; a new one is built on every display.
     */
    RecyclerWrapperAdapter wrappedAdapter;
    // Layout Manager
    RecyclerView.LayoutManager layoutManager;
    //Pull to refresh
    SwipeRefreshLayout refreshLayout;
    //user session
    UserPreferences userSession;
    //database object and database queries
    String clearQuery, selectQuery, insertQuery;
    /**
     * Handle first opened in onCreate and shared by the fetch and cache-load paths; closeDatabase
     * closes it after each use, so code that uses it must call openDatabase first.
     */
    SQLiteDatabase database;
    /**
     * Cursor of the latest cache read; it is closed as soon as its rows are copied.
     */
    Cursor cursor;
    // loading dialog
    LoadingDialog progressDialog;
    //Network connection checker
    NetworkChecker connectionChecker;
    //SnackBar
    Snackbar snackbar;
    /**
     * Anchor view for snackbars, looked up in onCreateView.
     */
    View rootView;
    /**
     * Placeholder image that stays visible only when the list is empty.
     */
    ImageView backgroundImage;

    /**
     * Builds a fresh adapter for list and swaps it in. It then sets backgroundImage visible first,
     * so an earlier non-empty load cannot leave it hidden, and hides it again if there are items:
     * 0 items keeps it visible, 3 items hide it.
     */
    private void showAbsences(List<ListItem> list) {
        adapter = new ListItemAdapter(getActivity(), list);
        wrappedAdapter = new RecyclerWrapperAdapter(adapter, recyclerView);
        recyclerView.setAdapter(wrappedAdapter);
        backgroundImage.setVisibility(View.VISIBLE);
        if (adapter.getItemCount() != 0)
            backgroundImage.setVisibility(View.INVISIBLE);
    }

    /**
     * Inserts each JSON row's MSG and Date into the absence table on an AsyncTask. The task uses
     * its own database handle, so it does not depend on the shared field that fetchAbsences
     * closes. It relies on the caller having cleared the table first.
     */
    private void cacheAbsences(final JSONArray array) {
        //save the absence into database
        try {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    SQLiteDatabase database = context.openOrCreateDatabase("std_mng.db", Context.MODE_PRIVATE, null);
                    //make insertQuery to insert the absence
                    JSONObject object;
                    for (int i = 0; i < array.length(); i++) {
                        // Each row has its own try, so a row missing MSG or Date, or a failed
                        // insert, skips only that row.
                        try {
                            object = array.getJSONObject(i);
                            insertQuery = AbsenceTable.getInsertSql(object.getString("MSG"), object.getString("Date"));
                            database.execSQL(insertQuery);
                        } catch (Exception e) {
                        }
                    }
                    // Closes only this task's handle; the shared database field is untouched.
                    database.close();
                    return null;
                }
            }.execute();
        } catch (Exception e) {
        }

    }

    /**
     * Tells the server that record id was seen by posting UID, IntentID and RID to seenUrl. The
     * thread only builds and queues the request; Volley sends it on its own threads. Both reply
     * and error are ignored, so a failed notice is not retried.
     */
    private void notifyServer(final String id) {
        Thread thread = new Thread() {

            @Override
            public void run() {
                super.run();
                Response.Listener<String> listener = new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                };
                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                };
                StringRequest stringRequest = new StringRequest(Request.Method.POST, ServerUrls.seenUrl, listener, errorListener) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        // getParams is read when Volley builds the request body, not when the
                        // request is queued.
                        params.put("UID", userSession.getGuid());
                        params.put("IntentID", "1");
                        params.put("RID", id);
                        return params;
                    }
                };
                // Queued without a tag, unlike the list requests.
                AppController.getInstance().addToRequestQueue(stringRequest);
            }
        };
        thread.start();
    }

    /**
     * Closes the shared handle only if it is open, so repeated calls do nothing.
     */
    private void closeDatabase() {
        if (database.isOpen())
            database.close();
    }

    /**
     * Requests the absence list for the current user. A user swipe already shows the refresh
     * spinner, so the blocking dialog is dismissed in that case; otherwise the dialog is shown
     * until a reply or error arrives.
     */
    private void fetchAbsences() {
        if (refreshLayout.isRefreshing())
            hideProgress();
        else
            showProgress();
        //define listener to get response from the server
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Both indicators stop before parsing, so they end even when parsing fails.
                hideProgress();
                refreshLayout.setRefreshing(false);
                //parse response to json object
                JSONObject object;
                try {
                    object = new JSONObject(response);
                    //check if the status is false or true
                    if (object.getBoolean("status")) {
                        //clear current records in database
                        clearQuery = AbsenceTable.getDeleteSql();
                        // Reopens the shared handle, which an earlier load may have closed, then
                        // deletes the cached rows so this reply replaces them.
                        openDatabase();
                        database.execSQL(clearQuery);
                        //extract list of items json array
                        String data = object.getString("data");

                        //prepare json array to hold list of absences
                        JSONArray array = new JSONArray(data);
                        // Each row becomes a ListItem named from MSG and dated from Date. Its ID
                        // is used only for the seen notice, and one notice is queued per row as it
                        // is read.
                        items = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            object = array.getJSONObject(i);
                            currentItem = new ListItem();
                            currentItem.setName(object.getString("MSG"));
                            currentItem.setDate(object.getString("Date"));
                            notifyServer(object.getString("ID"));
                            //add current item to the list
                            items.add(currentItem);
                        }
                        // The list is shown before caching; cacheAbsences writes on a background
                        // thread and does not delay the display.
                        showAbsences(items);
                        cacheAbsences(array);
                    } else
                        loadCachedAbsences();
                } catch (JSONException e) {
                    // An unparsable reply, or a row missing a field, shows the cached rows
                    // instead.
                    loadCachedAbsences();
                }
                // Runs on every path; when the fallback has already closed the handle, the isOpen
                // check makes this a no-op.
                closeDatabase();
            }
        };
        // Shows the cached rows first, which also stops the refresh spinner, then a short
        // snackbar. Timeouts and connection failures use no_net; server, auth, parse and any other
        // error use the generic error string.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadCachedAbsences();
                hideProgress();
                if (error instanceof TimeoutError) {
                    //show no network
                    snackbar = Snackbar.make(rootView, R.string.no_net, Snackbar.LENGTH_SHORT);
                } else if (error instanceof NoConnectionError || error instanceof NetworkError) {
                    snackbar = Snackbar.make(rootView, R.string.no_net, Snackbar.LENGTH_SHORT);
                } else if (error instanceof ServerError) {
                    //show problem in server
                    snackbar = Snackbar.make(rootView, R.string.error, Snackbar.LENGTH_SHORT);
                } else if (error instanceof AuthFailureError) {
                    //show error about problem in authentication
                    snackbar = Snackbar.make(rootView, R.string.error, Snackbar.LENGTH_SHORT);
                } else if (error instanceof ParseError) {
                    //show parse error
                    snackbar = Snackbar.make(rootView, R.string.error, Snackbar.LENGTH_SHORT);
                } else {
                    snackbar = Snackbar.make(rootView, R.string.error, Snackbar.LENGTH_SHORT);
                }
                snackbar.show();

            }
        };
        //create string request object
        StringRequest request = new StringRequest(Request.Method.POST, ServerUrls.requestUrl, listener, errorListener) {
            // The GUID identifies the user. Req_ID distinguishes this post from the other requests
            // ExamFragment sends to the same requestUrl.
            protected Map<String, String> getParams() {
                //request parameters
                Map<String, String> data = new HashMap<>();
                //get user GUID
                data.put("GUID", userSession.getGuid());
                data.put("Req_ID", "1");
                return data;
            }
        };
        //add the request to the request queue
        AppController.getInstance().addToRequestQueue(request, "absence");
    }

    /**
     * Rebuilds items from every row of the absence table, taking the name from column 1 and the
     * date from column 2. It then stops the spinner, releases the cursor and handle, and shows the
     * list. An empty table gives an empty list, which leaves the placeholder visible. Any
     * exception is swallowed and the screen is left unchanged.
     */
    private void loadCachedAbsences() {
        //load the absence from database
        try {
            //make selectQuery to select absences from database and place them in arraylist object
            selectQuery = AbsenceTable.getSelectAllSql();
            openDatabase();
            //run the selectQuery
            cursor = database.rawQuery(selectQuery, null);
            items = new ArrayList<>();
            // moveToFirst is false for an empty result, so the do-while body never runs on zero
            // rows.
            if (cursor.moveToFirst()) {
                do {
                    currentItem = new ListItem();
                    currentItem.setName(cursor.getString(1));
                    currentItem.setDate(cursor.getString(2));
                    //add current item to the list
                    items.add(currentItem);
                } while (cursor.moveToNext());
            }
            refreshLayout.setRefreshing(false);
            cursor.close();
            closeDatabase();
            showAbsences(items);
        } catch (Exception e) {
        }

    }

    /**
     * The isShowing check means a second call does not dismiss twice.
     */
    private void hideProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Reassigns the shared field when the earlier handle was closed; the new handle is opened
     * through the activity rather than the application context.
     */
    private void openDatabase() {
        if (!database.isOpen())
            database = getActivity().openOrCreateDatabase("std_mng.db", Context.MODE_PRIVATE, null);
    }

    /**
     * The isShowing check stops repeated calls from showing the dialog again.
     */
    private void showProgress() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * Sets up the list, divider and swipe colours and wires the refresh listener. It then starts
     * the first load at once: a fetch when online, otherwise a no_net toast and the cache.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_absence, container, false);
        backgroundImage = (ImageView) v.findViewById(R.id.imgBG);
        rootView = v.findViewById(R.id.AbsenceFragment);
        recyclerView = (RecyclerView) v.findViewById(R.id.rv);
        // Tells RecyclerView that adapter changes do not change its own size.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // add a divider after each item for more clarity
        recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        //setup refresh layout
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_dark,
                android.R.color.holo_blue_light,
                android.R.color.holo_blue_bright);
        try {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A swipe while offline reads the cache, and loadCachedAbsences stops the
                    // spinner.
                    if (connectionChecker.isConnected())
                        fetchAbsences();
                    else {
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.no_net), Toast.LENGTH_SHORT).show();
                        loadCachedAbsences();
                    }
                }
            });
        } catch (Exception e) {
        }
        // The first load starts here, so every field it uses must already be set; onCreate runs
        // earlier in the fragment lifecycle.
        if (connectionChecker.isConnected())
            fetchAbsences();
        else {
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.no_net), Toast.LENGTH_SHORT).show();
            loadCachedAbsences();
        }

        return v;

    }

    /**
     * Creates the objects that onCreateView and the loaders rely on; the Fragment lifecycle calls
     * this before onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opts the fragment into options-menu callbacks.
        setHasOptionsMenu(true);
        getActivity();
        context = getActivity().getApplicationContext();
        //initialize the network checker
        connectionChecker = new NetworkChecker(context);
        userSession = new UserPreferences(context);
        // The dialog is not cancelable, so only hideProgress can close it.
        progressDialog = new LoadingDialog(getActivity(), getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        // First handle to the shared database; later loads close it and reopen it.
        database = getActivity().openOrCreateDatabase("std_mng.db", Context.MODE_PRIVATE, null);

    }
}
