/*
 * Caches server content on the device: a private SQLite database named std_mng.db holds the
 * tables, and images live in four folders under the app's files directory. createTables and
 * createDirectories prepare that storage. downloadImages fetches each item's image through the
 * AppController queue and saves it as <date>_<id>.jpg in the folder that journal picks.
 * deleteCachedFiles runs a query and removes the files named by its rows, so both methods must
 * build file names the same way. The work runs on background threads, and the delete tasks share
 * the database, query, cursor and filePaths fields.
 */
package com.lanmedex.saadfollowapp.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import app.model.AdviceItem;

import com.lanmedex.saadfollowapp.Adapter.db.AbsenceTable;
import com.lanmedex.saadfollowapp.Adapter.db.MarkTable;
import com.lanmedex.saadfollowapp.Adapter.db.MassageTable;
import com.lanmedex.saadfollowapp.Adapter.db.NewsTable;
import com.lanmedex.saadfollowapp.Adapter.db.NoteTable;
import com.lanmedex.saadfollowapp.Adapter.db.QuestionTable;
import com.lanmedex.saadfollowapp.Adapter.db.QuizTable;
import com.lanmedex.saadfollowapp.Adapter.db.TestTable;
import com.lanmedex.saadfollowapp.Adapter.prefs.UserPreferences;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class OfflineStore {

    Context context;
    SQLiteDatabase database;
    String query;
    Cursor cursor;
    ArrayList<String> filePaths;
    Thread imageThread;
    Thread deleteThread;


    /**
     * Opens the shared database handle at once. The two threads are never started; they only give
     * the first deleteCachedFiles call a thread to join, and join on a thread that never ran
     * returns straight away.
     */
    public OfflineStore(Context context) {
        this.context = context;
        database = context.openOrCreateDatabase("std_mng.db",Context.MODE_PRIVATE,null);
        new NetworkChecker(this.context);
        new UserPreferences(this.context);

        imageThread = new Thread();
        deleteThread = new Thread();

    }

    /**
     * The isOpen guard means calling this on a handle that is already closed does nothing.
     */
    private void closeDatabase(){

        if(database.isOpen()){
            database.close();
        }

    }

    /**
     * Reopens the handle after an earlier delete task has closed it, so each task finds it open.
     */
    private void openDatabase(){

        if(!database.isOpen()){
            database = context.openOrCreateDatabase("std_mng.db",Context.MODE_PRIVATE,null);
        }

    }

    /**
     * Runs every table's create statement, in array order, on one new thread and returns before
     * they finish. It opens its own handle, db, so the close at the end does not touch the
     * database field.
     */
    public void createTables(){

        final String[] sqls = {AbsenceTable.getCreateTableSql(),
                com.lanmedex.saadfollowapp.Adapter.db.AdviceTable.getCreateTableSql(),
                com.lanmedex.saadfollowapp.Adapter.db.AnswerTable.getCreateTableSql(),
                com.lanmedex.saadfollowapp.Adapter.db.ChatTable.getCreateTableSql(),
                TestTable.getCreateTableSql(),
                com.lanmedex.saadfollowapp.Adapter.db.LateTable.getCreateTableSql(),
                MarkTable.getCreateTableSql(),
                MassageTable.getCreateTableSql(),
                NewsTable.getCreateTableSql(),
                NoteTable.getCreateTableSql(),
                QuestionTable.getCreateTableSql(),
                QuizTable.getCreateTableSql()};

        final SQLiteDatabase db = context.openOrCreateDatabase("std_mng.db",Context.MODE_PRIVATE,null);

        Runnable createRunnable = new Runnable() {
            @Override
            public void run() {

                for(String sql : sqls){

                    db.execSQL(sql);

                }
                db.close();
            }
        };

        Thread thread = new Thread(createRunnable);
        thread.start();

    }

    // journal selects the image folder: 1 news, 2 advice, 3 massage, 4 note
    public synchronized void deleteCachedFiles(final String tableSql, final int journal){

        // Because the method is synchronized, reading deleteThread and replacing it happen as one
        // step, so two callers cannot both chain onto the same previous thread.
        try{

            // Each call's thread waits for the one before it to end, because query,
            // cursor and filePaths are instance fields, shared with every other call.
            final Thread previous = deleteThread;
            deleteThread = new Thread(){

                @Override
                public void run() {
                    super.run();
                    try {
                        previous.join();
                    } catch (InterruptedException e) {
                        // If the wait is interrupted, the task ends without deleting anything.
                        return;
                    }
                    String dir = "";

                    switch (journal){
                        case 1: dir = "/news/";
                            break;
                        case 2: dir = "/advice/";
                            break;
                        case 3: dir = "/massage/";
                            break;
                        case 4:dir = "/note/";
                            break;
                        // Any other journal leaves dir empty, so the paths point straight into the
                        // files directory.
                        default:
                            dir = "";
                    }

                    query = tableSql;
                    openDatabase();
                    // tableSql is run as given, with no bound arguments.
                    cursor = database.rawQuery(query,null);
                    filePaths = new ArrayList<String>();

                    // An empty result skips the loop, and the cursor and database are still closed
                    // below.
                    if(cursor.moveToFirst()){

                        do{

                            // Must rebuild the names that downloadImages writes: the Date column
                            // (index 3 in note, 4 in the others) and column 1 as the id. For example,
                            // journal 1 with date "x" and "7" at index 1 gives <files>/news/x_7.jpg.
                            filePaths.add(context.getFilesDir().getPath() + dir + cursor.getString(cursor.getColumnIndex("Date")) + "_" +
                                    cursor.getString(1) + ".jpg");

                        }while(cursor.moveToNext());

                    }

                    for(int i = 0;i < filePaths.size();i++){

                        File file = new File(filePaths.get(i));

                        // Files that were never downloaded are skipped.
                        if(file.exists()){
                            file.delete();
                        }

                    }

                    cursor.close();
                    // Closing here is why openDatabase checks the handle and reopens it at the
                    // start of the next task.
                    closeDatabase();
                }

            };

            deleteThread.start();

        }catch(Exception exc){}

    }

    /**
     * Each call starts a new thread that only queues one request per item. The downloads and file
     * writes happen later in Volley's callbacks, and these calls are not chained the way delete
     * tasks are.
     */
    public void downloadImages(final List<AdviceItem> items, final int journal){

        try{

            imageThread = new Thread(){

                @Override
                public void run() {
                    super.run();
                    for(int i = 0;i < items.size();i++){
                        final AdviceItem item = items.get(i);

                        // Skips an item whose image is the text "null"; the items after it still
                        // get their request.
                        if(item.getImage().equals("null")){
                            continue;
                        }

                        String url = "";
                        final String dir;

                        if(journal == 1){
                            url = ServerUrls.newsUploadUrl + item.getImage();
                            dir = "/news/";
                        }else if(journal == 2){
                            url = ServerUrls.adviceUploadUrl + item.getImage();
                            dir = "/advice/";
                        }else if(journal == 3){
                            url = ServerUrls.privateMsgUploadUrl + item.getImage();
                            dir = "/massage/";
                        }else if(journal == 4){
                            url = ServerUrls.noteUploadUrl + item.getImage();
                            dir = "/note/";
                        }else{
                            // A journal outside 1 to 4 leaves both url and dir empty.
                            dir = "";
                        }

                        // The listener cannot capture the loop counter, so it gets a final copy of
                        // the index.
                        final int index = i;

                        // Only spaces are escaped: for example "a b.png" becomes "a%20b.png". The
                        // sizes 0 and 0 leave the bitmap unscaled, and null leaves the decode
                        // config to Volley.
                        ImageRequest imageRequest = new ImageRequest(url.replace(" ", "%20"), new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap response) {

                                try{
                                    // The folder must already exist, made by createDirectories;
                                    // otherwise opening the stream throws and the catch drops this
                                    // image.
                                    File file = new File(context.getFilesDir().getPath() + dir + items.get(index).getDate() +
                                            "_" +
                                            items.get(index).getId() + ".jpg");
                                    FileOutputStream outputStream = new FileOutputStream(file);
                                    // The bytes are written as PNG, which is lossless, so the
                                    // quality value of 100 has no effect.
                                    response.compress(Bitmap.CompressFormat.PNG,100,outputStream);
                                    outputStream.close();
                                }catch(Exception exc){}

                            }
                        }, 0, 0, null,

                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {

                                    }
                                });


                        // adding request to request queue
                        AppController.getInstance().addToRequestQueue(imageRequest);


                    }
                }
            };

            // The field is overwritten, so it refers only to the latest call's thread.
            imageThread.start();

        }catch(Exception exc){}

    }

    /**
     * mkdir makes one level, which is enough because the files directory already exists, and
     * folders that are already there are left alone. Call this before downloadImages writes any
     * file.
     */
    public void createDirectories(){

        File newsDir = new File(context.getFilesDir().getPath() + "/news/");
        File adviceDir = new File(context.getFilesDir().getPath() + "/advice/");
        File massageDir = new File(context.getFilesDir().getPath() + "/massage/");
        File noteDir = new File(context.getFilesDir().getPath() + "/note/");

        if(!adviceDir.exists()){
            adviceDir.mkdir();
        }

        if(!newsDir.exists()){
            newsDir.mkdir();
        }

        if(!massageDir.exists()){
            massageDir.mkdir();
        }

        if(!noteDir.exists()){
            noteDir.mkdir();
        }


    }

}
