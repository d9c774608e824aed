package com.lanmedex.saadfollowapp.Adapter;

import android.app.Application;
import android.text.TextUtils;

import b.a.a.l;
import b.a.a.m;
import b.a.a.u.k;

/**
 * Application subclass that stores itself in the static instance during onCreate, so getInstance
 * returns null until the application has been created.
 */
public class AppController extends Application {

    public final String TAG = AppController.class.getSimpleName();

    private m requestQueue;

    private static AppController instance;

    public static synchronized AppController getInstance() {
        return instance;
    }

    /**
     * Created on first use and then reused for every later request.
     */
    public m getRequestQueue() {
        if (requestQueue == null)
            requestQueue = k.a(getApplicationContext());
        return requestQueue;
    }

    public <T> void addToRequestQueue(l<T> req) {
        req.b(TAG);
        getRequestQueue().a(req);
    }

    /**
     * A null or empty tag falls back to TAG, the same tag the one-argument overload uses.
     */
    public <T> void addToRequestQueue(l<T> req, String tag) {
        req.b(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().a(req);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
