/*
 * Lists notification types in a RecyclerView and keeps their badge counts in step with the server.
 * onCreate reads memberId from the stored session JSON and builds the list once. When onResume
 * sees AppConstants.dataChanged set, it reads memberId again and posts a form request. A
 * successful reply writes AppConstants.trackingCount and AppConstants.promotionCount and then
 * rebuilds the list through showTypeList. memberId is a field because the request's getParams
 * reads it when Volley sends the request, not when the request is created.
 */
package com.melrezo.drphone;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Shows the notification type list and, on each resume after AppConstants.dataChanged is set,
 * refreshes the badge counts before rebuilding the list.
 */
public class MyActivityNotificationType extends MyActivityController {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Sent with the count request from onResume; it stays the empty string when no parsable
     * session is stored.
     */
    String memberId = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_notification_type);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.title_activity_my_notification_type);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        /*get session*/
        // If no session is stored or it isn't valid JSON, memberId keeps its previous value, which
        // starts as the empty string.
        String session = AppUtils.getPreference(MyActivityNotificationType.this, AppConstants.values[17]);
        try{
            JSONObject json = new JSONObject(session);
            memberId = ""+json.get(AppConstants.values[26]);
        }catch (Exception e){ }

        recyclerView = (RecyclerView) findViewById(R.id.recycler_promotion_type);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_notification_type);
        // Pull-to-refresh is disabled, so the list changes only through onCreate and a successful
        // onResume request.
        refreshLayout.setEnabled(false);
        // Builds the list from whatever counts AppConstants already holds, without waiting for any
        // request.
        showTypeList();
    }

    /*--- refresh or update data --*/
    @Override
    public void onResume() {
        super.onResume();
        // This is also checked on the first resume right after onCreate, so when the flag is
        // already set the list can be built twice.
        if(AppConstants.dataChanged) {
            /*get session*/
            // The session is read again because it may have changed since onCreate.
            String session = AppUtils.getPreference(MyActivityNotificationType.this, AppConstants.values[17]);
            try{
                JSONObject json = new JSONObject(session);
                memberId = ""+json.get(AppConstants.values[26]);
            }catch (Exception e){ }

            // The endpoint is the concatenation of three AppConstants.values entries, the same
            // pattern the other screens use.
            String url =  AppConstants.values[0] + AppConstants.values[1] + AppConstants.values[86];
            StringRequest sr = new StringRequest(com.android.volley.Request.Method.POST,url,new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    //response handler
                    try{
                        // A body of "-1" leaves counts and list untouched. Any other body must
                        // parse as JSON holding all three keys read below. If the tracking key is
                        // present but the promotion key is missing, trackingCount is updated,
                        // promotionCount is not, and showTypeList is skipped.
                        if(!response.equals("-1")){
                            JSONObject json  = new JSONObject(response);
                            new StringBuilder().append(json.get(AppConstants.values[91]));
                            // Concatenation stores counts as strings, so a JSON number 3 becomes
                            // "3".
                            AppConstants.trackingCount = ""+json.get(AppConstants.values[87]);
                            AppConstants.promotionCount = ""+json.get(AppConstants.values[88]);
                            showTypeList();
                        }
                    }
                    catch(Exception e){
                    }

                }
            }, new com.android.volley.Response.ErrorListener() {
                // Network errors are ignored, so the list keeps its current counts and no dialog
                // appears.
                @Override
                public void onErrorResponse(VolleyError error) {
                }

            }){
                @Override
                public Map<String, String> getHeaders(){
                    Map<String,String> headers = new HashMap<String, String>();
                    // Matches the form encoding Volley uses for the map returned by getParams.
                    headers.put("Content-Type","application/x-www-form-urlencoded");
                    return headers;
                }

                // Called by Volley at send time, so memberId is the value read from the session
                // just above.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put(AppConstants.values[6],AppConstants.values[8]);
                    params.put(AppConstants.values[26], memberId);
                    // The third field is always the literal "1".
                    params.put(AppConstants.values[84],"1");
                    return params;
                }
            };
            RequestManager.getInstance(this).addToRequestQueue(sr);
        }
    }

    /**
     * Creates a new adapter and layout manager on every call instead of updating the existing
     * ones, so each call replaces the whole list.
     */
    void showTypeList() {
        NotificationTypeAdapter adapter = new NotificationTypeAdapter(this);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapter);
    }
}
