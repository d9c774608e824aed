/*
 * Shows the user's exams in a pull-to-refresh list, and a tap opens ExamActivity for the chosen
 * exam. When offline or when the reply cannot be parsed, it uses a local SQLite cache instead.
 * Online loads post two separate Volley requests: fetchExams replaces the exam table, shows the
 * items, queues a seen notice per exam and re-caches rows in the background. fetchMarks only
 * clears the mark table and refills it from its reply. Only exam rows are read back here. The
 * database field is shared through openDatabase and closeDatabase and is first opened in onCreate,
 * which also sets the context, checker and session that onCreateView needs.
 */
package app.fragment2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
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
import com.lanmedex.saadfollowapp.Activity.ExamActivity;
import com.lanmedex.saadfollowapp.Adapter.AppController;
import com.lanmedex.saadfollowapp.Adapter.NetworkChecker;
import com.lanmedex.saadfollowapp.Adapter.ServerUrls;
import com.lanmedex.saadfollowapp.Adapter.db.MarkTable;
import com.lanmedex.saadfollowapp.Adapter.db.TestTable;
import com.lanmedex.saadfollowapp.Adapter.prefs.UserPreferences;
import com.lanmedex.saadfollowapp.Adapter.recycler.ListItemAdapter;
import com.lanmedex.saadfollowapp.Adapter.recycler.OnItemClickListener;
import com.lanmedex.saadfollowapp.Adapter.recycler.RecyclerItemClickListener;
import com.lanmedex.saadfollowapp.UI.wrapper.RecyclerWrapperAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * No blocking dialog is used here; the swipe spinner is the only progress indicator.
 */
public class ExamFragment extends Fragment {
    /**
     * Host activity, set in both onCreate and onCreateView.
     */
    Activity activity;
    Context context;
    ListItemAdapter adapter;
    /**
     * List shown by the last load. The tap handler indexes into it by adapter position, so it must
     * be the same list that was passed to showExams.
     */
    ArrayList<ListItem> items;
    ListItem currentItem;
    // Recycler View object
    RecyclerView recyclerView;
    /**
     * Current tap listener, kept so that showExams can remove it before adding the next one.
     */
    RecyclerItemClickListener itemClickListener;
    RecyclerWrapperAdapter wrappedAdapter;
    // Layout Manager
    RecyclerView.LayoutManager layoutManager;
    //Network connection checker
    NetworkChecker connectionChecker;
    //user session
    UserPreferences userSession;
    //database object and database queries
    String clearQuery, clearMarksQuery, selectQuery, insertQuery, insertMarkQuery;
    /**
     * Shared handle opened in onCreate. fetchExams and loadCachedExams close it after use, and
     * openDatabase reopens it when needed.
     */
    SQLiteDatabase database;
    Cursor cursor;
    //Pull to refresh
    SwipeRefreshLayout refreshLayout;
    //SnackBar
    Snackbar snackbar;
    View rootView;
    /**
     * Placeholder image, visible only when the exam list is empty.
     */
    ImageView backgroundImage;

    /**
     * Installs a new adapter for list, replaces the tap listener and sets the placeholder image by
     * item count.
     */
    private void showExams(List<ListItem> list) {
        adapter = new ListItemAdapter(getActivity(), list);
        wrappedAdapter = new RecyclerWrapperAdapter(adapter, recyclerView);
        recyclerView.setAdapter(wrappedAdapter);
        // Each load replaces the listener of the last one, so that one tap opens one screen.
        recyclerView.removeOnItemTouchListener(itemClickListener);
        recyclerView.addOnItemTouchListener(
                itemClickListener = new RecyclerItemClickListener(context, recyclerView, new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        //open the selected exam
                        ListItem item = items.get(position);
                        Intent intent = new Intent(getContext(), ExamActivity.class);
                         // The opened activity receives the exam's name as title and its id as ID.
                         intent.putExtra("title", item.getName());
                        intent.putExtra("ID", item.getId());
                        startActivity(intent);
                        // Called after startActivity so that the slide animation applies to this
                        // transition.
                        getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }
                })
        );
        recyclerView.setAdapter(adapter);
        backgroundImage.setVisibility(View.VISIBLE);
        // 0 items keeps the image visible; 1 or more hide it.
        if(adapter.getItemCount()!=0)
            backgroundImage.setVisibility(View.INVISIBLE);
    }

    /**
     * Writes each exam row's ID and Name, with an empty third value, into the exam table. It runs
     * on a background thread with its own database handle, and relies on the caller clearing the
     * table first.
     */
    private void cacheExams(final JSONArray array) {
        //save the exams into database
        try {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    SQLiteDatabase database = context.openOrCreateDatabase("std_mng.db", Context.MODE_PRIVATE, null);
                    //make insertQuery to insert the exam
                    JSONObject object;
                    for (int i = 0; i < array.length(); i++) {
                        // Per-row try: a row lacking ID or Name, or a failed insert, skips only
                        // that row.
                        try {
                            object = array.getJSONObject(i);
                            insertQuery = TestTable.getInsertSql(object.getString("ID"), object.getString("Name"), "");
                            database.execSQL(insertQuery);
                        } catch (Exception e) {
                        }
                    }
                    database.close();
                    return null;
                }
            }.execute();
        } catch (Exception e) {

        }

    }

    /**
     * Writes mark rows built from Type, subject_Name, max_rate and rate into the mark table, in
     * the background and on its own handle.
     */
    private void cacheMarks(final JSONArray array) {
        //save the marks into database
        try {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    SQLiteDatabase database = context.openOrCreateDatabase("std_mng.db", Context.MODE_PRIVATE, null);
                    //make insertMarkQuery to insert the mark
                    JSONObject object;
                    // The try wraps the whole loop, so the first bad row or failed insert stops
                    // the remaining rows; the handle is still closed below.
                    try {
                        for (int i = 0; i < array.length(); i++) {
                            object = array.getJSONObject(i);
                            insertMarkQuery = MarkTable.getInsertSql(object.getString("Type"), object.getString("subject_Name"), object.getString("max_rate"), object.getString("rate"), object.getString("Type"));
                            database.execSQL(insertMarkQuery);
                        }
                    } catch (Exception e) {
                    }
                    database.close();
                    return null;
                }
            }.execute();
        } catch (Exception e) {

        }

    }

    /**
     * The same fire-and-forget seen notice as the absence screen, with IntentID 4; reply and error
     * are ignored.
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
                        params.put("UID", userSession.getGuid());
                        params.put("IntentID", "4");
                        params.put("RID", id);
                        return params;
                    }
                };
                AppController.getInstance().addToRequestQueue(stringRequest);
            }
        };
        thread.start();
    }

    /**
     * Closes the shared handle only when it is open, so repeated calls do nothing.
     */
    private void closeDatabase() {
        if (database.isOpen())
            database.close();
    }

    /**
     * Requests the exam list with Req_ID 2 for the current user, tagged exam in the request queue.
     */
    private void fetchExams() {
        //define listener to get response from the server
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The spinner is stopped before parsing, so it ends even if the reply is bad.
                    refreshLayout.setRefreshing(false);
                    //parse response to json object
                    JSONObject object = new JSONObject(response);
                    //check if the status is false or true
                    if (object.getBoolean("status")) {
                        //clear current records in database
                        clearQuery = TestTable.getDeleteSql();
                        // Reopens the handle if it was closed, then deletes the cached exams so
                        // this reply replaces them.
                        openDatabase();
                        database.execSQL(clearQuery);
                        //extract list of items json array
                        String data = object.getString("data");
                        //prepare json array to hold list of exams
                        JSONArray array = new JSONArray(data);
                        // Each row yields a ListItem with its id from ID and its name from Name;
                        // one seen notice is queued per row as it is read.
                        items = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            object = array.getJSONObject(i);
                            currentItem = new ListItem();
                            currentItem.setId(object.getString("ID"));
                            notifyServer(object.getString("ID"));
                            currentItem.setName(object.getString("Name"));
                            //add current item to the list
                            items.add(currentItem);
                        }
                        // The list is shown before caching; the cache write runs on its own
                        // thread.
                        showExams(items);
                        cacheExams(array);
                    }
                } catch (JSONException e) {
                    // Only a parse failure falls back to the cache; a false status leaves the
                    // current list on screen.
                    loadCachedExams();
                }
                // Runs on every path; once the fallback has closed the handle, the isOpen check
                // makes this a no-op.
                closeDatabase();
            }
        };
        // Shows the cached exams, then a snackbar: no_net for timeouts and connection failures,
        // and the generic error for server, auth, parse and other errors.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadCachedExams();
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
            protected Map<String, String> getParams() {
                //request parameters
                Map<String, String> data = new HashMap<>();
                //get user GUID
                data.put("GUID", userSession.getGuid());
                data.put("Req_ID", "2");
                return data;
            }
        };
        //add the request to the request queue
        AppController.getInstance().addToRequestQueue(request, "exam");
    }

    /**
     * Reads every row of the exam table, with the id from column 1 and the name from column 2. It
     * then stops the spinner, frees the cursor and handle, and shows the list. An empty table
     * gives an empty list and the placeholder image. Any exception is swallowed and the screen
     * stays as it was.
     */
    private void loadCachedExams() {
        //load the exams from database
        try {
            //make selectQuery to select exams from database and place them in arraylist object

            selectQuery = TestTable.getSelectAllSql();
            openDatabase();
            //run the selectQuery
            cursor = database.rawQuery(selectQuery, null);
            items = new ArrayList<>();
            // moveToFirst is false on zero rows, so the loop body is skipped.
            if (cursor.moveToFirst()) {
                do {
                    currentItem = new ListItem();
                    currentItem.setId(cursor.getString(1));
                    currentItem.setName(cursor.getString(2));

                    //add current item to the list
                    items.add(currentItem);
                } while (cursor.moveToNext());
            }
            refreshLayout.setRefreshing(false);
            cursor.close();
            closeDatabase();
            showExams(items);
        } catch (Exception e) {
        }

    }

    /**
     * Requests marks with Req_ID 11, tagged marks. Nothing is shown; the reply only refreshes the
     * mark table. A network error is ignored and leaves the cached marks as they were.
     */
    private void fetchMarks() {
        //define listener to get response from the server
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //parse response to json object
                JSONObject object;
                try {
                    object = new JSONObject(response);
                    //check if the status is false or true
                    if (object.getBoolean("status")) {
                        //clear current records in database
                        clearMarksQuery = MarkTable.getDeleteSql();
                        // Clears the old marks on the shared handle before cacheMarks refills the
                        // table.
                        openDatabase();
                        database.execSQL(clearMarksQuery);
                        //extract list of items json array
                        String data = object.getString("data");
                        //prepare json array to hold list of marks
                        JSONArray array = new JSONArray(data);
                        // The table was cleared synchronously above, so the background inserts
                        // always come after the delete.
                        cacheMarks(array);
                    }
                } catch (Exception e) {

                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        };
        //create string request object
        StringRequest request = new StringRequest(Request.Method.POST, ServerUrls.requestUrl, listener, errorListener) {
            protected Map<String, String> getParams() {
                //request parameters
                Map<String, String> data = new HashMap<>();
                //get user GUID
                data.put("GUID", userSession.getGuid());
                data.put("Req_ID", "11");
                return data;
            }
        };
        //add the request to the request queue
        AppController.getInstance().addToRequestQueue(request, "marks");
    }

    /**
     * Reassigns the shared field when its handle was closed, using the activity context.
     */
    private void openDatabase() {
        if (!database.isOpen())
            database = getActivity().openOrCreateDatabase("std_mng.db", Context.MODE_PRIVATE, null);
    }

    /**
     * Builds the list view and swipe colours, wires the refresh listener and starts the first load
     * at once.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_exam, container, false);
        activity = getActivity();
        backgroundImage = (ImageView) v.findViewById(R.id.imgBG);
        rootView = v.findViewById(R.id.ExamFragment);
        recyclerView = (RecyclerView) v.findViewById(R.id.rv);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // Default animations for item changes.
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        //setup refresh layout
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_dark,
                android.R.color.holo_blue_light,
                android.R.color.holo_blue_bright);
        try {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // An online refresh fires both requests. They complete independently, and only
                    // the exam reply changes the list.
                    if (connectionChecker.isConnected()) {
                        fetchExams();
                        fetchMarks();
                    } else {
                        // An offline refresh shows the cache; loadCachedExams also stops the
                        // spinner.
                        loadCachedExams();
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.no_net), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
        }
        // Initial load: both requests when online, otherwise a no_net toast and the cached exams.
        if (connectionChecker.isConnected()) {
            fetchExams();
            fetchMarks();
        } else {
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.no_net), Toast.LENGTH_SHORT).show();
            loadCachedExams();
        }
        return v;

    }

    /**
     * Sets the fields that onCreateView and the loaders rely on; the Fragment lifecycle runs it
     * before onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // Application context, used for the layout manager, the tap listener, the network checker,
        // the preferences and the background cache tasks.
        context = activity.getApplicationContext();
        //initialize the network checker
        connectionChecker = new NetworkChecker(context);
        userSession = new UserPreferences(context);
        // First handle to the shared database; later loads close it and reopen it.
        database = getActivity().openOrCreateDatabase("std_mng.db", Context.MODE_PRIVATE, null);

    }
}
