/*
 * Shows a list of message and date entries fetched from the server and mirrors them in a local
 * SQLite table, so the list can be shown when offline. Creating the view and each swipe-to-refresh
 * start a fetch when the network checker reports a connection, and otherwise read the table after
 * a toast. While a fetch runs, a non-cancelable loading dialog is shown unless the swipe spinner
 * is already active. A true status clears the table, builds the items, sends a read receipt per
 * message ID, shows the list and writes the messages in a background task. A false status, a JSON
 * error or a network failure shows the stored rows instead.
 */
package app.fragment2;

import android.app.Activity;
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

import app.model.ListItem;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.lanmedex.saadfollowapp.Adapter.AppController;
import com.lanmedex.saadfollowapp.Adapter.NetworkChecker;
import com.lanmedex.saadfollowapp.Adapter.ServerUrls;
import com.lanmedex.saadfollowapp.Adapter.db.QuizTable;
import com.lanmedex.saadfollowapp.Adapter.recycler.DividerItemDecoration;
import com.lanmedex.saadfollowapp.Adapter.recycler.ListItemAdapter;
import com.lanmedex.saadfollowapp.Adapter.prefs.UserPreferences;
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

public class QuizFragment extends Fragment {
    RecyclerView recyclerView;
    ListItemAdapter adapter;
    RecyclerView.LayoutManager layoutManager;
    ArrayList<ListItem> items;
    ListItem item;
    /**
     * Application context taken in onCreate, which runs before onCreateView. The layout manager,
     * the divider and the background insert task depend on it.
     */
    Context context;
    RecyclerWrapperAdapter wrapperAdapter;
    SwipeRefreshLayout swipeRefresh;
    /**
     * One handle shared by the fetch and load paths. closeDatabase may close it, so queries go
     * through openDatabase first.
     */
    SQLiteDatabase database;
    Cursor cursor;
    String selectQuery;
    String createQuery;
    String insertQuery;
    NetworkChecker networkChecker;
    UserPreferences userSession;
    ImageView backgroundImage;
    /**
     * Created once in onCreate; showProgress and dismissProgress guard on isShowing, so repeated
     * calls do not stack or fail.
     */
    LoadingDialog progressDialog;
    Snackbar snackbar;
    /**
     * Anchor view for the error Snackbar.
     */
    View rootView;
    Activity activity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quiz, container, false);
        // Reassigned to the current host each time the view is created.
        activity = getActivity();
        backgroundImage = (ImageView) view.findViewById(R.id.imgBG);
        // attachToRoot was false above, because the fragment manager adds the returned view to the
        // container.
        rootView = view.findViewById(R.id.QuizFragment);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv);

        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_dark,
                android.R.color.holo_blue_light, android.R.color.holo_blue_bright);
        try {
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Mirrors the initial load below, so a pull while offline still refreshes from
                    // the table, and loadFromDatabase ends the spinner.
                    if (networkChecker.isConnected()) {
                        fetchQuizMessages();
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), QuizFragment.this.getString(R.string.no_net)
                                , Toast.LENGTH_SHORT).show();
                        loadFromDatabase();
                    }
                }
            });
        } catch (Exception e) {
        }
        // Without a connection the list comes from the table, which has rows only after an earlier
        // successful fetch.
        if (networkChecker.isConnected()) {
            fetchQuizMessages();
        } else {
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.no_net)
                    , Toast.LENGTH_SHORT).show();
            loadFromDatabase();
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // The fragment is attached by the time onCreate runs, so activity is not null here.
        context = activity.getApplicationContext();
        networkChecker = new NetworkChecker(context);
        userSession = new UserPreferences(context);
        progressDialog = new LoadingDialog(getActivity(), getString(R.string.please_wait));
        // Not cancelable, so a back press does not hide the dialog while a request is pending;
        // only dismissProgress closes it.
        progressDialog.setCancelable(false);
        // Opens the shared database file in private mode, creating it if needed.
        database = getActivity().openOrCreateDatabase("std_mng.db", getActivity().MODE_PRIVATE, null);
    }

    private void showItems(List<ListItem> items) {
        // Each call builds a new adapter, so the previous list is replaced rather than merged. The
        // wrapper is set last and is what the RecyclerView ends up showing.
        adapter = new ListItemAdapter(getActivity(), items);
        recyclerView.setAdapter(adapter);
        wrapperAdapter = new RecyclerWrapperAdapter(adapter, recyclerView);
        recyclerView.setAdapter(wrapperAdapter);
        // The image is shown, then hidden only for a non-empty list; an empty list keeps it
        // visible.
        backgroundImage.setVisibility(View.VISIBLE);
        if (adapter.getItemCount() != 0) {
            backgroundImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The inserts run on an AsyncTask with their own handle opened from the application context,
     * closed once the loop ends. Each element's MSG and Date go through QuizTable.getInsertSql. An
     * element missing a key is skipped by the inner catch, and later elements are still inserted.
     */
    private void saveToDatabase(final JSONArray messages) {
        try {
            AsyncTask<Void, Void, Void> insertTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    SQLiteDatabase database = context.openOrCreateDatabase("std_mng.db", Context.MODE_PRIVATE, null);
                    for (int i = 0; i < messages.length(); i++) {
                        try {
                            JSONObject jsonObject = messages.getJSONObject(i);
                            String msg = jsonObject.getString("MSG");
                            String date = jsonObject.getString("Date");
                            insertQuery = QuizTable.getInsertSql(msg, date);
                            database.execSQL(insertQuery);
                        } catch (Exception e) {
                        }
                    }
                    database.close();
                    return null;
                }
            };
            // Returns at once; the table fills after the list is already on screen.
            insertTask.execute();
        } catch (Exception e) {
        }
    }

    // Tells the server in the background that the message was received
    private void sendReadReceipt(final String messageId) {
        // The thread only enqueues the request; Volley runs the call itself, and the empty
        // callbacks discard the result.
        Thread markSeen = new Thread() {
            @Override
            public void run() {
                super.run();
                StringRequest stringRequest = new StringRequest(Request.Method.POST, ServerUrls.seenUrl
                        , new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        // Sends the GUID as UID, the fixed IntentID "3" and the message ID as RID;
                        // LateFragment sends "2" as IntentID.
                        params.put("UID", userSession.getGuid());
                        params.put("IntentID", "3");
                        params.put("RID", messageId);
                        return params;
                    }
                };
                AppController.getInstance().addToRequestQueue(stringRequest);
            }
        };
        markSeen.start();
    }

    private void fetchQuizMessages() {
        // The swipe spinner already shows progress, so the dialog is only needed otherwise
        if (swipeRefresh.isRefreshing()) {
            dismissProgress();
        } else {
            showProgress();
        }
        // Posts the GUID with Req_ID "4"; Volley runs both callbacks on the main thread.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ServerUrls.requestUrl
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog and the spinner are cleared before parsing, so both end whichever
                // branch follows.
                dismissProgress();
                swipeRefresh.setRefreshing(false);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing or non-boolean status throws JSONException, which leads to the
                    // stored rows.
                    boolean status = jsonObject.getBoolean("status");
                    if (status) {
                        // Clear the stored messages before the new ones are saved
                        createQuery = QuizTable.getDeleteSql();
                        // Reopens the shared handle if an earlier load or fetch closed it.
                        openDatabase();
                        database.execSQL(createQuery);
                        String messages = jsonObject.getString("data");
                        final JSONArray jsonmessageArray = new JSONArray(messages);
                        items = new ArrayList<ListItem>();
                        // For example, three objects with MSG, Date and ID give three items and
                        // three receipts. A missing key throws JSONException, which stops the
                        // loop, and the catch calls loadFromDatabase.
                        for (int i = 0; i < jsonmessageArray.length(); i++) {
                            JSONObject messageObject = jsonmessageArray.getJSONObject(i);
                            item = new ListItem();
                            item.setMessage(messageObject.getString("MSG"));
                            item.setDate(messageObject.getString("Date"));
                            // A receipt is sent per message while parsing, before showItems runs.
                            sendReadReceipt(messageObject.getString("ID"));
                            items.add(item);

                        }

                        showItems(items);
                        // Unlike the delete above, the insert task uses its own handle, so the
                        // closeDatabase after the try does not affect it.
                        saveToDatabase(jsonmessageArray);
                    } else {
                        // A false status leaves the stored rows on screen.
                        loadFromDatabase();
                    }
                } catch (JSONException e) {
                    loadFromDatabase();
                }
                closeDatabase();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The table is read before the dialog is dismissed. The Snackbar then separates
                // timeouts and connection failures from other errors.
                loadFromDatabase();
                dismissProgress();
                // Connection problems get the no-network message, everything else the general error
                if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof NetworkError) {
                    snackbar = Snackbar.make(rootView, R.string.no_net, Snackbar.LENGTH_SHORT);
                } else {
                    snackbar = Snackbar.make(rootView, R.string.error, Snackbar.LENGTH_SHORT);
                }
                snackbar.show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("GUID", userSession.getGuid());
                // LateFragment sends "3" as Req_ID; the tag "quiz" labels this request in the
                // shared queue.
                params.put("Req_ID", "4");
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "quiz");

    }


    /**
     * Loads all rows, using column 1 as the message and column 2 as the date; column 0 is ignored.
     * It stops the spinner, closes the cursor and the handle, then shows the list. Any exception
     * is swallowed by the catch, so the list already on screen stays unchanged.
     */
    private void loadFromDatabase() {
        try {
            selectQuery = QuizTable.getSelectAllSql();
            openDatabase();
            cursor = database.rawQuery(selectQuery, null);
            items = new ArrayList();
            // moveToFirst is false for an empty table, so an empty list reaches showItems and the
            // background image stays visible.
            if (cursor.moveToFirst()) {
                do {
                    item = new ListItem();
                    item.setMessage(cursor.getString(1));
                    item.setDate(cursor.getString(2));
                    items.add(item);
                } while (cursor.moveToNext());
            }
            swipeRefresh.setRefreshing(false);
            cursor.close();
            closeDatabase();
            showItems(items);
        } catch (Exception e) {
        }
    }

    /**
     * The isOpen check makes a second call, such as the one after the fetch's try block, do
     * nothing.
     */
    private void closeDatabase() {
        if (database.isOpen()) {
            database.close();
        }
    }

    /**
     * Only a closed handle is replaced. The call goes through getActivity(), so the fragment must
     * be attached.
     */
    private void openDatabase() {
        if (!database.isOpen()) {
            database = getActivity().openOrCreateDatabase("std_mng.db", getActivity().MODE_PRIVATE, null);
        }
    }

    /**
     * Guarded so that a second fetch started while the dialog is up does not show it again.
     */
    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();

        }
    }

    /**
     * Also called on the swipe path, where the dialog may never have been shown; the check makes
     * that a no-op.
     */
    private void dismissProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
