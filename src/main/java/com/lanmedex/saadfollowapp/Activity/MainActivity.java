/*
 * onCreate checks the stored session first and skips the layout entirely when a user is logged in.
 * Otherwise login validates input and connectivity, shows a non-cancelable wait dialog and queues
 * a Volley POST. The success and error listeners each dismiss the dialog before they parse or
 * report. On success the session is written through UserPreferences before OfflineStore builds the
 * tables and folders, and then openStart replaces this screen.
 */
package com.lanmedex.saadfollowapp.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.lanmedex.saadfollowapp.Adapter.AppController;
import com.lanmedex.saadfollowapp.Adapter.NetworkChecker;
import com.lanmedex.saadfollowapp.Adapter.OfflineStore;
import com.lanmedex.saadfollowapp.Adapter.ServerUrls;
import com.lanmedex.saadfollowapp.Adapter.prefs.UserPreferences;
import com.lanmedex.saadfollowapp.R;
import com.lanmedex.saadfollowapp.UI.ProgressDialogLayout.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen. A logged-in user goes straight on to StartActivity. Otherwise the user name and
 * password are posted to the login URL; on success the session is saved, the cache tables and
 * image folders are made and StartActivity opens.
 */
public class MainActivity extends AppCompatActivity {

    EditText userNameView, passwordView;
    Button loginButton;
    UserPreferences session;
    NetworkChecker connectionChecker;
    LoadingDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new UserPreferences(getApplicationContext());
        // Returning right after openStart keeps setContentView and the view lookups from running
        // for a screen that is already finishing.
        if (session.isLoggedIn()) {
            openStart();
            return;
        }
        setContentView(R.layout.activity_main);

        connectionChecker = new NetworkChecker(getApplicationContext());
        progressDialog = new LoadingDialog(this, getString(R.string.please_wait));
        // Not cancelable, so the user cannot dismiss it while a request is in flight; only the two
        // Volley listeners dismiss it.
        progressDialog.setCancelable(false);

        userNameView = (EditText) findViewById(R.id.edit_username);
        passwordView = (EditText) findViewById(R.id.edit_password);
        loginButton = (Button) findViewById(R.id.btn_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        // The user name is trimmed but the password is not, so a password is sent with its spaces
        // as typed, and a name of only spaces counts as empty.
        final String userName = userNameView.getText().toString().trim();
        final String password = passwordView.getText().toString();
        if (userName.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, R.string.empty_field, Toast.LENGTH_SHORT).show();
            return;
        }
        // Checked before the dialog is shown, so no request is queued when there is no active
        // network.
        if (!connectionChecker.isConnected()) {
            Toast.makeText(this, R.string.no_net, Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, ServerUrls.loginUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before parsing, so neither a JSONException nor a refused login leaves
                // the dialog on screen.
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("status")) {
                        // Only the first element of data is used. A missing or empty array, or a
                        // missing Name, GUID or Gender key, throws JSONException and shows the
                        // generic error without saving anything.
                        JSONObject user = jsonObject.getJSONArray("data").getJSONObject(0);
                        // The session is saved first, so it is already stored even if creating the
                        // tables or folders throws.
                        session.saveLogin(user.getString("Name"), user.getString("GUID"), user.getString("Gender"));
                        OfflineStore offlineStore = new OfflineStore(getApplicationContext());
                        offlineStore.createTables();
                        offlineStore.createDirectories();
                        openStart();
                    } else {
                        Toast.makeText(MainActivity.this, R.string.login_failed, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(MainActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // Timeouts and connection failures share the no-network message; any other Volley
                // error gets the generic one.
                if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof NetworkError) {
                    Toast.makeText(MainActivity.this, R.string.no_net, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MainActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("UserName", userName);
                params.put("Password", password);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(request, "login");
    }

    private void openStart() {
        startActivity(new Intent(this, StartActivity.class));
        // finish removes the login screen from the back stack, so pressing back in StartActivity
        // does not return here.
        finish();
    }
}
