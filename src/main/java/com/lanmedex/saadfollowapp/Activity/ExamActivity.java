/*
 * Lists the marks of one exam. onCreate titles the toolbar from extra "title" and reads the rows
 * for extra "ID" from the local std_mng.db mark table into MarkItems. It closes the cursor and
 * database, then hands the list to a MarkAdapter in a vertical RecyclerView with dividers.
 */
package com.lanmedex.saadfollowapp.Activity;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import app.model.MarkItem;

import com.lanmedex.saadfollowapp.Adapter.db.MarkTable;
import com.lanmedex.saadfollowapp.Adapter.recycler.DividerItemDecoration;
import com.lanmedex.saadfollowapp.Adapter.recycler.MarkAdapter;
import com.lanmedex.saadfollowapp.R;

import java.util.ArrayList;

/**
 * The marks of one exam (extras title and ID), as ExamFragment cached them in the mark table.
 */
public class ExamActivity extends AppCompatActivity {

    Toolbar toolbar;
    RecyclerView recyclerView;
    ArrayList<MarkItem> marks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getIntent().getStringExtra("title"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        marks = new ArrayList<>();
        // openOrCreateDatabase opens the file if it exists and creates an empty one otherwise, in
        // which case the mark table query has nothing to read.
        SQLiteDatabase database = openOrCreateDatabase("std_mng.db", Context.MODE_PRIVATE, null);
        Cursor cursor = database.rawQuery(MarkTable.getSelectByTypeSql(getIntent().getStringExtra("ID")), null);
        while (cursor.moveToNext()) {
            MarkItem mark = new MarkItem();
            // Columns are read by position: 2 is the subject name, 3 the highest mark and 4 the
            // mark, so the table must keep this column order.
            mark.setName(cursor.getString(2));
            mark.setHighMark(cursor.getString(3));
            mark.setMark(cursor.getString(4));
            marks.add(mark);
        }
        // Both are closed before the adapter is built, because the list already holds the row
        // values.
        cursor.close();
        database.close();

        recyclerView = (RecyclerView) findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(new MarkAdapter(this, marks));
    }
}
