/*
 * Shows a list of notes from the server and falls back to a local SQLite cache when offline or
 * when a request fails. onCreate prepares the context, preferences, network checker, dialog, file
 * syncer and database handle, and onCreateView then builds the list and starts the first load, so
 * onCreate must run first. A successful fetch wipes the note table, rebuilds the list, reports
 * each note as seen, shows it, and stores the raw JSON back in the table on a background task.
 * Separate threads delete old image files and download new ones. The notes field is shared by the
 * display and the click handler.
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

import app.model.AdviceItem;

import com.lanmedex.saadfollowapp.Activity.ContentImageActivity;
import com.lanmedex.saadfollowapp.Activity.ContentTextActivity;
import com.lanmedex.saadfollowapp.Adapter.AppController;
import com.lanmedex.saadfollowapp.Adapter.NetworkChecker;
import com.lanmedex.saadfollowapp.Adapter.OfflineStore;
import com.lanmedex.saadfollowapp.Adapter.ServerUrls;
import com.lanmedex.saadfollowapp.Adapter.db.NoteTable;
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

public class NoteFragment extends Fragment {
    RecyclerView recyclerView;
    RecyclerItemClickListener itemClickListener;
    RecyclerView.LayoutManager layoutManager;
    OfflineStore dataSyncer;
    RecyclerWrapperAdapter wrappedAdapter;
    LoadingDialog progressDialog;
    SwipeRefreshLayout swipeRefresh;
    Context appContext;
    SQLiteDatabase database;
    NetworkChecker connectivityChecker;
    /**
     * The list currently on screen. The click handler looks up tapped rows by position in this
     * field, so it must be the list last passed to showNotes.
     */
    ArrayList<AdviceItem> notes;
    /**
     * Scratch item reused while building the list in fetchNotes and loadCachedNotes.
     */
    AdviceItem currentNote;
    Cursor cursor;
    /**
     * insertQuery is also written from the cacheNotes background task.
     */
    String selectQuery, insertQuery, refreshQuery;
    View rootView;
    Snackbar snackbar;
    UserPreferences userSession;
    ImageView backgroundImage;
    AdviceItemAdapter noteAdapter;//Custom adapter

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_note, container, false);
//raise the action bar
        ((AppCompatActivity) getActivity()).getSupportActionBar().setElevation(10f);
        backgroundImage = (ImageView) view.findViewById(R.id.imgBG);
        // Anchor view for the error Snackbars in fetchNotes.
        rootView = view.findViewById(R.id.NoteFragment);
//setup recycler view
        recyclerView = (RecyclerView) view.findViewById(R.id.rv);
        recyclerView.setHasFixedSize(true);
//set recycler layout
        layoutManager = new LinearLayoutManager(appContext);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(appContext, LinearLayoutManager.VERTICAL));
//initialize swipe refresh
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_dark, android.R.color.holo_blue_light, android.R.color.holo_blue_bright);
        try {
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The same choice as the first load below: fetch when connected, otherwise
                    // show a toast and display the cache.
                    if (connectivityChecker.isConnected()) {
                        fetchNotes();
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.no_net), Toast.LENGTH_SHORT).show();
                        loadCachedNotes();
                    }
                }
            });
        } catch (Exception e) {
        }
        // Runs each time the view is created, so returning to this fragment loads again.
        if (connectivityChecker.isConnected()) {
            fetchNotes();
        } else {
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.no_net), Toast.LENGTH_SHORT).show();
            loadCachedNotes();
        }
        return view;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
//get application context
        appContext = getActivity().getApplicationContext();
//make user session object
        userSession = new UserPreferences(appContext);
//make network checker
        connectivityChecker = new NetworkChecker(appContext);
//make dialog
        progressDialog = new LoadingDialog(getActivity(), getString(R.string.please_wait));
        progressDialog.setCancelable(false);
//make data syncer
        dataSyncer = new OfflineStore(appContext);
//open or create database
        database = getActivity().openOrCreateDatabase("std_mng.db", Context.MODE_PRIVATE, null);
    }

    private void fetchNotes() {

        // When a swipe started the fetch, its own spinner already shows progress, so the blocking
        // dialog is kept hidden.
        if (swipeRefresh.isRefreshing()) {
            hideProgress();
        } else {
            showProgress();
        }

        // POST to ServerUrls.requestUrl. Volley sends the map from getParams below as the form
        // body.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ServerUrls.requestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideProgress();
                swipeRefresh.setRefreshing(false);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // If status is false, the cached notes are shown instead. If status or data is
                    // missing, a JSONException is thrown and also leads to the cache.
                    if (jsonObject.getBoolean("status")) {
//delete previously downloaded files  in background
                        refreshQuery = NoteTable.getDeleteSql();
                        // The file cleanup runs on its own thread. It is passed the image-row
                        // query and the same type value 4 used for image downloads and the image
                        // screen extra.
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                dataSyncer.deleteCachedFiles(NoteTable.getSelectWithImageSql(), 4);
                            }
                        }.start();
//delete previous data
                        openDatabase();
                        database.execSQL(refreshQuery);
//retrieve message objects from fetched data
                        String data = jsonObject.getString("data");
                        JSONArray dataArray = new JSONArray(data);
                        // For example, a data array of three objects gives three AdviceItems and
                        // three seen requests, one per note.
                        notes = new ArrayList<>();
                        for (int i = 0; i < dataArray.length(); i++) {
                            jsonObject = dataArray.getJSONObject(i);
                            currentNote = new AdviceItem();
                            currentNote.setId(jsonObject.getString("ID"));
                            currentNote.setMessage(jsonObject.getString("MSG"));
                            currentNote.setDate(jsonObject.getString("Date"));
                            currentNote.setImage(jsonObject.getString("IMG"));
// mark the note as read
                            markAsRead(jsonObject.getString("ID"));
                            notes.add(currentNote);
                        }
//show notes to user
                        showNotes(notes);
//cache notes in local DB
                        cacheNotes(dataArray);
//download attached images in background
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                dataSyncer.downloadImages(notes, 4);
                            }
                        }.start();
                    } else {
                        loadCachedNotes();
                    }
                } catch (JSONException e) {
                    loadCachedNotes();
                }
                // Runs on the success path and the failure path. If loadCachedNotes has already
                // closed the handle, the isOpen check skips a second close.
                closeDatabase();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every error first shows the cache and then a Snackbar. Timeout and connection
                // errors say no_net, and all other errors share R.string.error.
                loadCachedNotes();
                hideProgress();
                if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof NetworkError) {
                    snackbar = Snackbar.make(rootView, R.string.no_net, Snackbar.LENGTH_SHORT);
                } else if (error instanceof ServerError || error instanceof ParseError) {
                    snackbar = Snackbar.make(rootView, R.string.error, Snackbar.LENGTH_SHORT);
                } else if (error instanceof AuthFailureError) {
                    snackbar = Snackbar.make(rootView, R.string.error, Snackbar.LENGTH_SHORT);
                } else {
                    snackbar = Snackbar.make(rootView, R.string.error, Snackbar.LENGTH_SHORT);
                }
                snackbar.show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // The user GUID comes from stored preferences.
                params.put("GUID", userSession.getGuid());
                //Request for notes
                params.put("Req_ID", "7");
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(stringRequest, "note");
    }

    /**
     * Builds a fresh adapter on each call, so a reload replaces the whole list instead of merging
     * into it.
     */
    private void showNotes(List<AdviceItem> notes) {
//initialize adapter
        noteAdapter = new AdviceItemAdapter(getActivity(), notes);
//attach recycler wrapper adapter
        wrappedAdapter = new RecyclerWrapperAdapter(noteAdapter, recyclerView);
        recyclerView.setAdapter(wrappedAdapter);
//attach click listener on recycler view
        // Each load replaces the listener of the last one, so that one tap opens one screen.
        recyclerView.removeOnItemTouchListener(itemClickListener);
        recyclerView.addOnItemTouchListener(itemClickListener = new RecyclerItemClickListener(appContext, recyclerView, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
//handle click...
                AdviceItem clickedNote = NoteFragment.this.notes.get(i);
                Intent intent;
                // org.json returns the text "null" for a JSON null, and the cache stores that same
                // text, so "null" marks a note without an image.
                if (!clickedNote.getImage().equals("null")) {
//clicked note has image, show image
                    intent = new Intent(getContext(), ContentImageActivity.class);
                    // The full image URL is the upload base plus the file name. The bare name is
                    // also sent for local lookup.
                    intent.putExtra("img_url", ServerUrls.noteUploadUrl + clickedNote.getImage());
                    intent.putExtra("img_name", clickedNote.getImage());
                    intent.putExtra("date", clickedNote.getDate());
                    intent.putExtra("title", clickedNote.getMessage());
                    intent.putExtra("id", clickedNote.getId());
                    intent.putExtra("type", 4);
                } else {
//clicked note doesn't have image, show text
                    intent = new Intent(getContext(), ContentTextActivity.class);
                    intent.putExtra("date", clickedNote.getDate());
                    intent.putExtra("title", clickedNote.getMessage());
                    intent.putExtra("id", clickedNote.getId());
                }
//start activity
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }

            @Override
            public void onItemLongClick(View view, int i) {
            }
        }));
        // The background image is shown by default and hidden only when the list has items. For
        // example, an empty server response leaves it visible.
        backgroundImage.setVisibility(View.VISIBLE);
        if (noteAdapter.getItemCount() != 0) {
//there is item in the list, hide the image
            backgroundImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Inserts one row per JSON object on a background task. A row that fails to parse or insert is
     * skipped, and the loop continues. The table was already cleared on the main thread before
     * this runs.
     */
    private void cacheNotes(final JSONArray dataArray) {
        try {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // Uses its own handle, opened and closed here, independent of the fragment's
                    // database field.
                    SQLiteDatabase database = appContext.openOrCreateDatabase("std_mng.db", Context.MODE_PRIVATE, null);
                    for (int i = 0; i < dataArray.length(); i++) {
                        try {
                            JSONObject jsonObject = dataArray.getJSONObject(i);
                            insertQuery = NoteTable.getInsertSql(
                                    jsonObject.getString("ID"),
                                    jsonObject.getString("MSG"),
                                    jsonObject.getString("Date"),
                                    jsonObject.getString("IMG")
                            );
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
     * Reads every cached row into a new list and shows it. Any exception is swallowed, leaving the
     * screen as it was.
     */
    private void loadCachedNotes() {
        try {
//load notes from database
            selectQuery = NoteTable.getSelectAllSql();
            openDatabase();
            cursor = database.rawQuery(selectQuery, null);
            notes = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    currentNote = new AdviceItem();
                    // Columns 1 to 4 hold id, message, date and image, and column 0 is not read.
                    currentNote.setId(cursor.getString(1));
                    currentNote.setMessage(cursor.getString(2));
                    currentNote.setDate(cursor.getString(3));
                    currentNote.setImage(cursor.getString(4));
                    notes.add(currentNote);
                } while (cursor.moveToNext());
            }
            swipeRefresh.setRefreshing(false);
            cursor.close();
            closeDatabase();
            showNotes(notes);
        } catch (Exception e) {
        }
    }

    private void showProgress() {
        // The guard makes repeated calls harmless, for example a refresh fired while the dialog is
        // already up.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void openDatabase() {
        // Reuses the open handle and reopens only when the handle is closed, keeping a single
        // connection per fragment.
        if (!database.isOpen()) {
            database = getActivity().openOrCreateDatabase("std_mng.db", Context.MODE_PRIVATE, null);
        }
    }

    private void closeDatabase() {
        if (database.isOpen()) {
            database.close();
        }
    }

    /**
     * Reports one note as seen, fire and forget. Both listeners ignore the outcome, so a failed
     * report does not affect the list. The thread only enqueues the request, and Volley performs
     * the network work on its own threads.
     */
    private void markAsRead(final String noteId) {
//send seen request in background
        new Thread() {
            @Override
            public void run() {
                super.run();
                StringRequest stringRequest = new StringRequest(Request.Method.POST, ServerUrls.seenUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
//do nothing any ways
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
//do nothing any ways
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        // The same GUID as the notes request, sent under the key UID, with the
                        // note id in RID.
                        params.put("UID", userSession.getGuid());
                        params.put("IntentID", "5");
                        params.put("RID", noteId);
                        return params;
                    }
                };
                AppController.getInstance().addToRequestQueue(stringRequest);
            }
        }.start();

    }
}
