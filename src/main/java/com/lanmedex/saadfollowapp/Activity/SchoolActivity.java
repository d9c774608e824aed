/*
 * Shows the about-school screen. The layout supplies the name and details text, onCreate sets the
 * toolbar title from a string resource and wires the up arrow to finish, and the asset font is
 * applied to both text views.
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
 * About the school: its name and details.
 */
public class SchoolActivity extends AppCompatActivity {

    Toolbar toolbar;
    Typeface typeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.about_school);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The font is read from assets on each onCreate; the two TextViews keep their layout text
        // and only change typeface.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/flat.ttf");
        ((TextView) findViewById(R.id.txtSchoolName)).setTypeface(typeface);
        ((TextView) findViewById(R.id.txtSchoolDetails)).setTypeface(typeface);
    }
}
