package com.melrezo.drphone;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue, bound to the application context.
 */
public final class RequestManager {

    private static RequestManager instance;

    private final Context appContext;
    private final RequestQueue requestQueue;

    private RequestManager(Context appContext) {
        this.appContext = appContext;
        this.requestQueue = Volley.newRequestQueue(appContext);
    }

    public static synchronized RequestManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A new application (a restarted process) gets a new queue.
        if (instance == null || instance.appContext != appContext) {
            instance = new RequestManager(appContext);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
