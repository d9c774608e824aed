/*
 * Shows one content item whose title, date, body, image URL, id and type all arrive as intent
 * extras. The image is read from a file in app storage when one exists; otherwise it is downloaded
 * with Volley when online. A failed load collapses the image view to zero size. Tapping the image
 * opens a dialog that can save the current bitmap bm to the device gallery. Back, from either the
 * toolbar or the device, finishes this screen and brings up StartActivity.
 */
package com.lanmedex.saadfollowapp.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import com.lanmedex.saadfollowapp.Adapter.AppController;
import com.lanmedex.saadfollowapp.Adapter.NetworkChecker;
import com.lanmedex.saadfollowapp.Adapter.prefs.UserPreferences;
import com.lanmedex.saadfollowapp.R;
import com.lanmedex.saadfollowapp.UI.ProgressDialogLayout.LoadingDialog;

import java.io.File;
import java.util.Date;

public class ContentImageActivity extends AppCompatActivity {
    TextView dateView, titleView, contentView;
    ImageView imageView;
    Bitmap bm;
    Typeface typeface;
    Toolbar toolbar;
    int contentType;
    Context context;
    String newsId, date, imageUrl, folder;
    NetworkChecker connectionChecker;
    LoadingDialog progressDialog;
    ImageRequest imageRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);

        context = getApplicationContext();
        new UserPreferences(context);

        // CHECK INTERNET CONNECTION.
        connectionChecker = new NetworkChecker(context);

        progressDialog = new LoadingDialog(ContentImageActivity.this, getString(R.string.please_wait));
        progressDialog.setCancelable(false);

        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/flat.ttf");

        // GET CONTENT ID.
        newsId = getIntent().getExtras().getString("id");

        dateView = (TextView) findViewById(R.id.textViewDate);
        dateView.setText(getIntent().getExtras().getString("date"));
        titleView = (TextView) findViewById(R.id.textViewFeed);
        titleView.setTypeface(typeface);
        getIntent().getExtras().getString("title");
        // date is kept because it also forms part of the local image file name built below.
        date = getIntent().getExtras().getString("date");
        titleView.setText(getIntent().getExtras().getString("title"));
        contentView = (TextView) findViewById(R.id.textViewContent);
        contentView.setText(getIntent().getExtras().getString("news"));
        contentView.setTypeface(typeface);

        imageView = (ImageView) findViewById(R.id.img_view);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // bm is null until an image loads, so an early tap opens the dialog with no
                // picture.
                showImageDialog(bm);
            }
        });

        imageUrl = getIntent().getExtras().getString("img_url");

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        getSupportActionBar().setElevation(10.0F);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                finish();
            }
        });

        if (Build.VERSION.SDK_INT >= 21) {
            toolbar.setElevation(10);
        }
        setTitle(getIntent().getExtras().getString("title"));

        setSupportActionBar(toolbar);
        // This replaces the listener set above; both call onBackPressed, which here also starts
        // StartActivity, before finish.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                finish();
            }
        });

        // Types 1 to 4 pick a subfolder; any other type leaves folder empty, so the file is looked
        // up directly in the files directory.
        folder = "";
        contentType = getIntent().getExtras().getInt("type");
        if (contentType == 1) {
            folder = "/news/";
        } else if (contentType == 2) {
            folder = "/advice/";
        } else if (contentType == 3) {
            folder = "/massage/";
        } else if (contentType == 4) {
            folder = "/note/";
        }
        // For type 2, id "15" and a date value d, the path is <files dir>/advice/d_15.jpg.
        File imgFile = new File(context.getFilesDir().getPath() + folder + date + "_" + newsId + ".jpg");
        if (imgFile.exists() && imgFile.canRead()) {
            loadLocalImage();
        } else {
            if (connectionChecker.isConnected()) {
                showProgress();
                // Spaces in the URL are escaped as %20; a max width and height of 0 mean Volley
                // decodes the image without scaling it down.
                imageRequest = new ImageRequest(imageUrl.replace(" ", "%20"), new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        hideProgress();
                        imageView.setImageBitmap(response);
                        bm = response;
                    }
                }, 0, 0, null, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideProgress();
                        // A failed download hides the image area by giving the view zero width and
                        // height, and bm stays null.
                        imageView.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
                    }
                });
                AppController.getInstance().addToRequestQueue(imageRequest);
            } else {
                // Offline with no stored file, the layout's default image stays and bm stays null.
                Toast.makeText(ContentImageActivity.this, R.string.no_net, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void loadLocalImage() {

        try {

            // Uses the same path checked in onCreate; decodeFile returns null for a file it cannot
            // decode, which collapses the view just as a failed download does.
            bm = BitmapFactory.decodeFile(context.getFilesDir().getPath() + folder + date + "_" + newsId + ".jpg");
            if (bm != null) {
                imageView.setImageBitmap(bm);
            } else {
                imageView.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
            }

        } catch (Exception e) {
        }
    }

    public void showImageDialog(Bitmap bitmap) {
        View mView = LayoutInflater.from(this).inflate(R.layout.image_view, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(new android.support.v7.view.ContextThemeWrapper(this, R.style.myDialog));

        builder.setView(mView);

        ImageView dialogImg = (ImageView) mView.findViewById(R.id.disImg);
        ImageView saveImg = (ImageView) mView.findViewById(R.id.saveImg);
        AlertDialog alert11 = builder.create();
        // The dialog is shown before its image is set; the view is already attached, so
        // setImageBitmap still updates it.
        alert11.show();
        dialogImg.setImageBitmap(bitmap);

        saveImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Date now = new Date();
                // Saves the activity's bm field with a title built from the current hour and
                // minute, and the app name as the description.
                MediaStore.Images.Media.insertImage(getContentResolver(), bm, now.getHours() + 2131689515 + ":" + now.getMinutes(),
                        getString(R.string.app_name));

                Toast.makeText(context, R.string.save_img, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A download still running when the screen goes must not call back into it.
        if (imageRequest != null) {
            imageRequest.cancel();
        }
        // Dismissing here keeps the progress dialog from staying attached to the destroyed
        // activity's window.
        hideProgress();
    }

    @Override
    public void onBackPressed() {
        // The default handling finishes this activity before StartActivity is started.
        super.onBackPressed();
        // SHOW THE START ACTIVITY, REUSING IT IF ON TOP.
        Intent i = new Intent(this, StartActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
    }
}
