/*
 * Lists gallery videos fetched by POST into a RecyclerView, and pull-to-refresh reloads the same
 * endpoint. onCreate and the refresh listener both check connectivity first; when offline they
 * offer a retry/cancel dialog in which cancel closes the screen. loadVideos controls the
 * SwipeRefreshLayout spinner itself, turning it on before queueing and off in both response
 * listeners. Each reply installs a fresh adapter, an empty one on the "-1" sentinel or a parse
 * error, while a request error keeps the shown list and offers a retry.
 */
package com.melrezo.drphone;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class MyActivityVideoGallery extends MyActivityController {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_gallery);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_activity_video_gallery);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_video_gallery);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_video);
        // Only the first load checks connectivity; the dialog's retry button calls loadVideos
        // directly without checking again, and a failure there comes back through the error
        // listener.
        if (AppUtils.isNetworkAvailable(this)) {
            loadVideos(AppConstants.values[0] + AppConstants.values[1] + AppConstants.values[5]);
        } else {
            AlertMessageDialog messageDialog = new AlertMessageDialog(this,
                    "",
                    getString(R.string.error_internet_message),
                    getString(R.string.retry),
                    getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            loadVideos(AppConstants.values[0] + AppConstants.values[1] + AppConstants.values[5]);
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();

                            AppUtils.closeActivity(MyActivityVideoGallery.this);
                        }
                    });

            messageDialog.show();
        }
        // A swipe repeats the same connectivity check and retry/cancel dialog as onCreate.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (AppUtils.isNetworkAvailable(MyActivityVideoGallery.this)) {
                    loadVideos(AppConstants.values[0] + AppConstants.values[1] + AppConstants.values[5]);
                } else {
                    AlertMessageDialog messageDialog = new AlertMessageDialog(MyActivityVideoGallery.this,
                            "",
                            getString(R.string.error_internet_message),
                            getString(R.string.retry),
                            getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                    loadVideos(AppConstants.values[0] + AppConstants.values[1] + AppConstants.values[5]);
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();

                                    AppUtils.closeActivity(MyActivityVideoGallery.this);
                                }
                            });

                    messageDialog.show();
                }
            }
        });

    }

    /**
     * Every call site here passes the same endpoint. The spinner is switched on only when it is
     * not already spinning, because a swipe gesture has already started it.
     */
    private void loadVideos(String url) {

        if (!refreshLayout.isRefreshing())
            refreshLayout.setRefreshing(true);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        String result = response;
                        // The spinner is stopped before parsing, so it clears on every reply,
                        // including ones that fail to parse.
                        refreshLayout.setRefreshing(false);

                        try {

                            // Any body other than the "-1" sentinel must be a JSON array; anything
                            // else throws into the catch below.
                            if (!result.equals("-1")){
                                JSONArray jsonArray = new JSONArray(result);

                                // Each load sets a new LinearLayoutManager and adapter, replacing
                                // the previous rows wholesale. setHasFixedSize tells RecyclerView
                                // that adapter changes do not resize the view itself.
                                recyclerView.setHasFixedSize(true);
                                VideoGalleryAdapter adapter = new VideoGalleryAdapter(MyActivityVideoGallery.this, jsonArray);
                                recyclerView.setLayoutManager(new LinearLayoutManager(MyActivityVideoGallery.this));
                                recyclerView.setAdapter(adapter);

                            }
                            else{

                                // The list is emptied before the error is shown, so rows from an
                                // earlier successful load do not remain under an error message.
                                recyclerView.setHasFixedSize(true);
                                VideoGalleryAdapter adapter = new VideoGalleryAdapter(MyActivityVideoGallery.this, new JSONArray());
                                recyclerView.setLayoutManager(new LinearLayoutManager(MyActivityVideoGallery.this));
                                recyclerView.setAdapter(adapter);

                                AlertMessageDialog messageDialog = new AlertMessageDialog(MyActivityVideoGallery.this,
                                        "",
                                        getString(R.string.unknown_error),
                                        (byte) 0);

                                messageDialog.show();

                            }
                        } catch (Exception ex) {

                            // A malformed body also empties the list but reports an unexpected
                            // error, which keeps it distinct from the "-1" sentinel's unknown
                            // error.
                            recyclerView.setHasFixedSize(true);
                            VideoGalleryAdapter adapter = new VideoGalleryAdapter(MyActivityVideoGallery.this, new JSONArray());
                            recyclerView.setLayoutManager(new LinearLayoutManager(MyActivityVideoGallery.this));
                            recyclerView.setAdapter(adapter);

                            AlertMessageDialog messageDialog = new AlertMessageDialog(MyActivityVideoGallery.this,
                                    "",
                                    getString(R.string.unexpected_error),
                                    (byte) 0);

                            messageDialog.show();
                        }

                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Unlike the reply paths, a request error leaves the current list in
                        // place; retry calls loadVideos again, which turns the spinner back on.
                        refreshLayout.setRefreshing(false);


                        AlertMessageDialog messageDialog = new AlertMessageDialog(MyActivityVideoGallery.this,
                                "",
                                getString(R.string.request_timeout),
                                getString(R.string.retry),
                                getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                        loadVideos(AppConstants.values[0] + AppConstants.values[1] + AppConstants.values[5]);
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();

                                        AppUtils.closeActivity(MyActivityVideoGallery.this);
                                    }
                                });

                        messageDialog.show();


                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // The body holds two fixed pairs from AppConstants and no user-specific data, so
                // every user gets the same list.
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.values[6], AppConstants.values[8]);
                params.put(AppConstants.values[7], AppConstants.values[54]);

                return params;
            }
        };
        RequestManager.getInstance(this).addToRequestQueue(stringRequest);
    }
}
