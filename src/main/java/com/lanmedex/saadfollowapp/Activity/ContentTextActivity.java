/*
 * Shows one text-only item from the intent extras "title", "date" and "news". The content layout
 * is used with its image view hidden, the title and body get the asset font, and the toolbar's up
 * arrow finishes the activity.
 */
package com.lanmedex.saadfollowapp.Activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.lanmedex.saadfollowapp.R;

/**
 * An item without image: its title, date and text.
 */
public class ContentTextActivity extends AppCompatActivity {

    Toolbar toolbar;
    Typeface typeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        // GONE takes the image view out of the layout, so it leaves no empty space above the text.
        findViewById(R.id.img_view).setVisibility(View.GONE);

        typeface = Typeface.createFromAsset(getAssets(), "fonts/flat.ttf");
        // The extras are read without a null check, so the activity must be started with an intent
        // that carries them.
        Bundle extras = getIntent().getExtras();

        TextView titleView = (TextView) findViewById(R.id.textViewFeed);
        titleView.setText(extras.getString("title"));
        titleView.setTypeface(typeface);
        ((TextView) findViewById(R.id.textViewDate)).setText(extras.getString("date"));
        TextView contentView = (TextView) findViewById(R.id.textViewContent);
        contentView.setText(extras.getString("news"));
        contentView.setTypeface(typeface);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(extras.getString("title"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
