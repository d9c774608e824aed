/*
 * Shows a list of private messages that comes from a POST request to the server and is mirrored in
 * a local SQLite table, so the list can also be shown offline. When the view is built, and on each
 * swipe-to-refresh, a connected device calls loadMessages and an offline one calls loadFromCache.
 * A successful response empties the table, rebuilds item_list, shows it through showItems, stores
 * the rows in the background and hands image files to OfflineStore. A rejected or unparsable
 * response, or a request error, falls back to loadFromCache. The database field, item_list and the
 * progress dialog are shared by these paths, and openDatabase reopens the connection whenever an
 * earlier path closed it.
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

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import app.model.AdviceItem;

import com.lanmedex.saadfollowapp.R;
import com.lanmedex.saadfollowapp.Activity.ContentImageActivity;
import com.lanmedex.saadfollowapp.Activity.ContentTextActivity;
import com.lanmedex.saadfollowapp.Adapter.AppController;
import com.lanmedex.saadfollowapp.Adapter.NetworkChecker;
import com.lanmedex.saadfollowapp.Adapter.OfflineStore;
import com.lanmedex.saadfollowapp.Adapter.ServerUrls;
import com.lanmedex.saadfollowapp.Adapter.db.MassageTable;
import com.lanmedex.saadfollowapp.Adapter.prefs.UserPreferences;
import com.lanmedex.saadfollowapp.Adapter.recycler.DividerItemDecoration;
import com.lanmedex.saadfollowapp.Adapter.recycler.AdviceItemAdapter;
import com.lanmedex.saadfollowapp.Adapter.recycler.OnItemClickListener;
import com.lanmedex.saadfollowapp.Adapter.recycler.RecyclerItemClickListener;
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
 * Android calls onCreate before onCreateView, so context, networkChecker, progressDialog, database
 * and offlineStore are already set when the view is built and the first load starts.
 */
public class MessageFragment extends Fragment{

    //Data Objects
    String insertquery,selectquery,deletequery;
    /**
     * The fragment's own connection, opened in onCreate; closeDatabase shuts it after each load
     * and openDatabase reopens it before the next use.
     */
    SQLiteDatabase database;
    /**
     * Holds a query result only while loadFromCache walks it, and is closed before the list is
     * shown.
     */
    Cursor cursor;
    /**
     * The application context taken in onCreate, shared by the helpers, the layout manager, the
     * tap listener and the background save.
     */
    Context context;

    //Views
    ImageView background;
    RecyclerView recyclerView;
    RecyclerItemClickListener itemClickListener;
    RecyclerView.LayoutManager layoutManager;
    LoadingDialog progressDialog;
    NetworkChecker networkChecker;
    SwipeRefreshLayout swipeRefresh;
    OfflineStore offlineStore;

    //Adapters and Wrappers
    AdviceItemAdapter adapter;
    RecyclerWrapperAdapter wrapperAdapter;

    //ArrayLists and Items
    ArrayList<AdviceItem> item_list;
    /**
     * Scratch reference to the row being filled while item_list is rebuilt; every row gets a new
     * AdviceItem, so entries already added are not changed.
     */
    AdviceItem item;

    //Register Shared Preferences'
    UserPreferences userPreferences;

    /**
     * Root of the layout that the error snackbars attach to.
     */
    View rootView;
    Snackbar snackbar;

    /**
     * Builds the list, wires swipe refresh and starts the first load; the network check picks the
     * server or the local table, and both paths end in showItems.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_massage, container, false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setElevation(10.0F);

        background = (ImageView) view.findViewById(R.id.imgBG);
        rootView = view.findViewById(R.id.MassageFragment);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv);
        recyclerView.setHasFixedSize(true);

        // context is the application context set in onCreate, which has already run.
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
        swipeRefresh = (SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh_layout);
        // Setup refresh listener which triggers new data loading
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_dark,
                android.R.color.holo_blue_light, android.R.color.holo_blue_bright);
        try {
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // An offline refresh still ends the spinner, because loadFromCache calls
                    // setRefreshing(false).
                    if (networkChecker.isConnected()) {
                        loadMessages();
                    }else {
                        Toast.makeText(getActivity().getApplicationContext(), MessageFragment.this.getString(R.string.no_net), Toast.LENGTH_SHORT).show();
                        loadFromCache();
                    }
                }
            });
        }catch (Exception ex){}

        // Runs on every view creation, so coming back to this fragment fetches again when online.
        if (networkChecker.isConnected()) {
            loadMessages();
        }else {
            loadFromCache();
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.no_net), Toast.LENGTH_SHORT).show();
        }


        return view;
    }

        /**
         * Sets up the non-view helpers once per fragment instance; the dialog is non-cancelable,
         * so only hideProgress in the response or error listener removes it.
         */
        @Override
      public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            context = getActivity().getApplicationContext();
            userPreferences = new UserPreferences(context);
            //Check Network State
            networkChecker = new NetworkChecker(context);

            progressDialog = new LoadingDialog(getActivity(),getString(R.string.please_wait));
            progressDialog.setCancelable(false);

            //Initialize database
            database = getActivity().openOrCreateDatabase("std_mng.db",Context.MODE_PRIVATE, null);
            offlineStore = new OfflineStore(this.context);
    }

    /**
     * Puts a new adapter over items, wrapped in RecyclerWrapperAdapter, and swaps the tap listener
     * for one that opens the tapped message.
     */
    private void showItems(List<AdviceItem> items) {
        adapter = new AdviceItemAdapter(getActivity(), items);
        wrapperAdapter = new RecyclerWrapperAdapter(adapter, recyclerView);
        recyclerView.setAdapter(wrapperAdapter);

        // Each load replaces the listener of the last one, so that one tap opens one screen.
        recyclerView.removeOnItemTouchListener(itemClickListener);
        recyclerView.addOnItemTouchListener(itemClickListener = new RecyclerItemClickListener(context, recyclerView, new OnItemClickListener() {

            @Override
            public void onItemLongClick(View view, int position) {

            }

            @Override
            public void onItemClick(View view, int position) {
                // The position is looked up in the item_list field, which is the same list both
                // loaders pass to showItems, so a tap matches the row shown.
                AdviceItem _ITEM = item_list.get(position);

                Intent intent;
                // An image value of the literal text "null" opens the text screen; any other value
                // is used as a file name under the private-message upload path. Example: image
                // "a.jpg" opens ContentImageActivity with img_url set to
                // ServerUrls.privateMsgUploadUrl followed by "a.jpg".
                if (!_ITEM.getImage().equals("null")) {
                    intent = new Intent(getContext(), ContentImageActivity.class);
                    intent.putExtra("img_url", ServerUrls.privateMsgUploadUrl + _ITEM.getImage());
                    intent.putExtra("img_name", _ITEM.getImage());
                    // Messages are stored with no separate body, so "news" is sent empty and the
                    // message text goes in "title".
                    intent.putExtra("news", "");
                    intent.putExtra("date", _ITEM.getDate());
                    intent.putExtra("title", _ITEM.getTitle());
                    intent.putExtra("id", _ITEM.getId());
                    // The same value 3 is the one this fragment passes to OfflineStore when
                    // clearing and downloading images.
                    intent.putExtra("type",3);
                } else {
                    intent = new Intent(getContext(), ContentTextActivity.class);

                    intent.putExtra("news", "");
                    intent.putExtra("date", _ITEM.getDate());
                    intent.putExtra("title", _ITEM.getTitle());
                    intent.putExtra("id", _ITEM.getId());
                }
                startActivity(intent);
                // Called right after startActivity so the slide animation applies to this
                // transition.
                getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        }));

        // Example: an empty response or empty table gives a count of 0 and the background stays
        // visible; one row or more hides it.
        background.setVisibility(View.VISIBLE);
        if (adapter.getItemCount() != 0) {
            background.setVisibility(View.INVISIBLE);
        }
    }

    //Save Data to Database
    private void saveToDatabase(JSONArray jsonArray) {
        // Runs the inserts on an AsyncTask, after onResponse has already emptied the table on the
        // main thread, so the new rows refill it rather than sit beside old ones.
        try {
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    // A connection of its own, separate from the field, so closing it at the end
                    // does not close the one used on the main thread.
                    SQLiteDatabase database = context.openOrCreateDatabase("std_mng.db", Context.MODE_PRIVATE, null);
                    JSONObject jsonObject;

                    // i is advanced in both branches, so a row with a missing key or a failed
                    // insert is skipped and the loop still ends. Example: of three rows, if the
                    // second lacks "IMG", rows one and three are still inserted.
                    int i = 0;
                    while (i < jsonArray.length()) {
                        try {
                            jsonObject = jsonArray.getJSONObject(i);
                            // The empty fourth argument is the content slot, since messages carry
                            // none.
                            insertquery = MassageTable.getInsertSql(
                                    jsonObject.getString("ID"),
                                    jsonObject.getString("MSG"),
                                    jsonObject.getString("Date"),
                                    "",
                                    jsonObject.getString("IMG"));

                            database.execSQL(insertquery);
                            i++;
                        } catch (Exception ex) {
                            i++;
                        }
                    }
                    database.close();
                    return null;
                }
            };

            task.execute();

        } catch (Exception ex) {
        }
    }

    /**
     * Guarded by isOpen, so it can run twice in one response, once inside loadFromCache and once
     * at the end of onResponse, without error.
     */
    private void closeDatabase() {
        if (database.isOpen()) {
            database.close();
        }
    }

    //Load Messages
    private void loadMessages() {

        // When the swipe spinner is already showing, the modal dialog is kept hidden; a load
        // started from onCreateView shows the dialog instead.
        if (swipeRefresh.isRefreshing())
            hideProgress();
        else
            showProgress();
        // The 1 is Volley's POST method; the form fields come from getParams below.
        StringRequest requestData = new StringRequest(
                1, // POST
                ServerUrls.requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Both indicators stop before parsing, so they end even when the body is
                        // not valid JSON.
                        hideProgress();
                        // stop refreshing
                        swipeRefresh.setRefreshing(false);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // On a false "status" the list is rebuilt from the local table
                            // instead.
                            if (jsonObject.getBoolean("status")) {

                                //Clear Cache
                                deletequery = MassageTable.getDeleteSql();
                                // Removes the cached image files listed by the with-image query,
                                // off the main thread.
                                new Thread(){
                                    @Override
                                    public void run() {
                                        super.run();
                                        offlineStore.deleteCachedFiles(MassageTable.getSelectWithImageSql(),3);
                                    }
                                }.start();

                                // The table is emptied here, before saveToDatabase is started
                                // further down.
                                openDatabase();
                                database.execSQL(deletequery);

                                //Receive data from server
                                JSONArray server_response = new JSONArray(jsonObject.getString("data"));
                                JSONObject jsonObject1;

                                // item_list is replaced rather than cleared, so the list held by
                                // the previous adapter is left as it was.
                                item_list = new ArrayList<AdviceItem>();
                                // A row missing ID, MSG, Date or IMG throws JSONException, which
                                // sends the whole response to loadFromCache.
                                for (int i = 0; i < server_response.length(); i++) {
                                    jsonObject1 = server_response.getJSONObject(i);

                                    item = new AdviceItem();
                                    item.setId(jsonObject1.getString("ID"));
                                    item.setTitle(jsonObject1.getString("MSG"));
                                    item.setDate(jsonObject1.getString("Date"));
                                    item.setImage(jsonObject1.getString("IMG"));

                                    item_list.add(item);
                                }

                                //Update Views
                                showItems(item_list);

                                //Save Communications Into Database
                                saveToDatabase(server_response);

                                // Fetches the images for the new list on another thread, with the
                                // same 3 used when clearing.
                                new Thread(){
                                    @Override
                                    public void run() {
                                        super.run();
                                        offlineStore.downloadImages(item_list,3);
                                    }
                                }.start();

                            } else {
                                //Load From Cache
                                loadFromCache();
                            }
                        } catch (JSONException ex) {
                            //Load From Cache
                            loadFromCache();
                        }
                        // Closes the connection opened above; when loadFromCache has already
                        // closed it, the isOpen check makes this a no-op.
                        closeDatabase();
                    }
                },
                new Response.ErrorListener() {
                    // The list is rebuilt from the local table first, then the dialog is dismissed
                    // and a snackbar shows the kind of failure.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //Load From Cache
                        loadFromCache();
                        hideProgress();
                        // Timeouts and connection failures show the no-network text; any other
                        // error, such as a server or parse error, shows the generic error text.
                        if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof NetworkError) {
                            snackbar = Snackbar.make(rootView,  R.string.no_net, Snackbar.LENGTH_SHORT);
                        } else {
                            snackbar = Snackbar.make(rootView, R.string.error, Snackbar.LENGTH_SHORT);
                        }
                        snackbar.show();
                    }
                })
        {
            // Sent as POST form fields: the GUID from user preferences and the fixed request id
            // "8".
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("GUID", userPreferences.getGuid());
                params.put("Req_ID", "8");
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(requestData, "massage");
    }

    //Load Massage From Cache
    private void loadFromCache(){
        // Reads every row of the message table into a new item_list and shows it; any exception,
        // such as a query on a missing table, is swallowed and leaves the previous list on screen.
        try {
            selectquery = MassageTable.getSelectAllSql();
            openDatabase();

            cursor = database.rawQuery(selectquery, null);
            item_list = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    item = new AdviceItem();

                    // Columns 1, 2, 4 and 5 are read as id, title, date and image; columns 0 and 3
                    // are not used for messages.
                    item.setId(cursor.getString(1));
                    item.setTitle(cursor.getString(2));
                    item.setDate(cursor.getString(4));
                    item.setImage(cursor.getString(5));

                    item_list.add(item);
                } while (cursor.moveToNext());
            }
            //Update Views
            // stop refreshing
            swipeRefresh.setRefreshing(false);
            // The cursor and connection are closed before showItems, which needs only the
            // in-memory list.
            cursor.close();
            closeDatabase();
            showItems(item_list);
        }catch (Exception ex){}
    }

    /**
     * Safe to call when nothing is showing, which happens on every refresh-started load.
     */
    private void hideProgress(){
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Reopens through the activity after a previous load closed the connection; the check keeps a
     * single open connection in the field.
     */
    private void openDatabase(){
        if (!database.isOpen()) {
            database = getActivity().openOrCreateDatabase("std_mng.db", Context.MODE_PRIVATE, null);
        }
    }

    /**
     * The isShowing check keeps repeated loads from showing the dialog twice.
     */
    private void showProgress(){
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }
}
