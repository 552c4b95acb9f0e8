/*
 * Shows one product's details from a JSON object passed in the launching intent and then loads
 * related products from the server. onCreate parses that object into the id, code, title, price,
 * image array, description and spec. It fills the banner slider and text views and calls
 * fetchRelatedProducts. productId and productCode are fields because that request's getParams
 * reads them when Volley sends it. Replies go to showRelated, which shows the array as a
 * horizontal row. A failed or unparsable reply resets the row to empty and shows a dialog, and a
 * network error offers a retry or closing the screen.
 */
package com.melrezo.drphone;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import ss.com.bannerslider.Slider;

public class MyActivityProductDetail extends MyActivityController {

    /**
     * Both stay empty until onCreate parses the intent JSON, and the related-products request
     * posts them.
     */
    private String productId = "";
    private String productCode = "";

    public Slider slider;
    private TextView titleView,priceView,descView,specView;
    private LinearLayout descContainer;

    private RecyclerView relatedRecycler;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        relatedRecycler = (RecyclerView) findViewById(R.id.recycler_related_product);

        titleView = (TextView) findViewById(R.id.tv_product_detail_title);
        priceView = (TextView) findViewById(R.id.tv_product_detail_price);

        descView = (TextView) findViewById(R.id.tv_product_detail_desc);
        descContainer = (LinearLayout) findViewById(R.id.linea_product_desc);

        slider = (Slider) findViewById(R.id.slider_product_detail);

        specView = (TextView) findViewById(R.id.tv_product_detail_spec);

        /*get parameters*/
        HashMap<String,String> params = AppUtils.getIntentValues(getIntent());
        // Without intent values nothing is filled and no related request is made.
        if(params != null){
            try{
                // Any missing key but the price from here on aborts the rest of the block,
                // including the related-products fetch; a missing price is shown empty.
                JSONObject json = new JSONObject(params.get(AppConstants.values[20]));

                productId = ""+json.get(AppConstants.values[26]);
                String title = ""+json.get(AppConstants.values[27]);
                String price = json.optString(AppConstants.values[36]);
                // Concatenation turns a numeric code into its string form, so 1001 becomes "1001".
                productCode = ""+json.get(AppConstants.values[49]);

                // The whole image array goes to ProductBannerAdapter. A missing or non-array value
                // throws here, before any text view is filled.
                JSONArray images = json.getJSONArray(AppConstants.values[22]);
                ProductBannerAdapter adapter = new ProductBannerAdapter(MyActivityProductDetail.this,images);
                /*fill data*/
                slider.setAdapter(adapter);
                // Opens the slider on the first image.
                slider.setSelectedSlide(0);
                // The click callback has an empty body, so tapping a slide does nothing.
                slider.setOnSlideClickListener(new ss.com.bannerslider.b.b() {
                    @Override
                    public void a(int i) {
                    }
                });

                titleView.setText(title);
                priceView.setText(price);

                // The product title doubles as the toolbar title.
                getSupportActionBar().setTitle(title);

                // Description and spec each sit in their own try, so a missing key hides only that
                // view instead of stopping the related-products fetch.
                try{
                    String description = ""+json.get(AppConstants.values[75]);
                    // A JSON null counts as empty, so it hides the section rather than showing
                    // the text "null".
                    if(!description.isEmpty() && !json.isNull(AppConstants.values[75])){
                        descContainer.setVisibility(View.VISIBLE);
                        descView.setText(description);
                    }else descContainer.setVisibility(View.GONE);
                }catch (Exception e){
                    descContainer.setVisibility(View.GONE);
                }

                // The spec has no separate container, so only its TextView is shown or hidden. The
                // same JSON-null check as the description keeps the text "null" off screen.
                try{
                    String spec = ""+json.get(AppConstants.values[31]);
                    if(!spec.isEmpty() && !json.isNull(AppConstants.values[31])){
                        specView.setVisibility(View.VISIBLE);
                        specView.setText(spec);
                    }else specView.setVisibility(View.GONE);
                }catch (Exception e){
                    specView.setVisibility(View.GONE);
                }

                /*load related*/
                String url =  AppConstants.values[0] + AppConstants.values[1] + AppConstants.values[50];
                // Reached only when every required key above was present.
                fetchRelatedProducts(MyActivityProductDetail.this,url);

            }catch (Exception e){ }
        }
    }

    /**
     * Shows the loading indicator, then posts productId and productCode. Each listener hides the
     * indicator before it does anything else. Because the error dialog's Retry calls this method
     * again, one failing product can loop through several attempts, each with its own indicator
     * and dialog.
     */
    private void fetchRelatedProducts(final Context context,String url) {
        /*start progress dialog*/
        showLoading();
        StringRequest request = new StringRequest(com.android.volley.Request.Method.POST,url,new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                /*hide progress dialog*/
                hideLoading();
                /*response handler*/
                try{
                    if(!response.equals("-1")){
                        JSONObject json  = new JSONObject(response);
                        // The reply must hold an array under the same key the intent used for the
                        // product JSON. Anything else falls into the catch below.
                        showRelated(json.getJSONArray(AppConstants.values[20]));
                    }
                    else{
                        // Passing an empty array still replaces the adapter, so any earlier
                        // related items are cleared before the error dialog shows.
                        showRelated(new JSONArray());
                        AlertMessageDialog msg  = new AlertMessageDialog(context,"",getString(R.string.unknown_error),(byte) 0);
                        msg.show();
                    }
                }catch(Exception e){
                    // Also reached when the body is not JSON. The list is reset as in the "-1"
                    // case, but with a different message.
                    showRelated(new JSONArray());
                    AlertMessageDialog msg  = new AlertMessageDialog(context,"",getString(R.string.unexpected_error),(byte) 0);
                    msg.show();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                /*hide progress dialog*/
                hideLoading();
                // Retry calls fetchRelatedProducts again with the same URL. Cancel closes the screen.
                AlertMessageDialog msg  = new AlertMessageDialog(context,"",getString(R.string.request_timeout),getString(R.string.retry),getString(R.string.cancel),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String url =  AppConstants.values[0] + AppConstants.values[1] + AppConstants.values[50];
                        fetchRelatedProducts(MyActivityProductDetail.this,url);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AppUtils.closeActivity(context);
                    }
                });
                msg.show();
            }
        }){
            @Override
            public Map<String, String> getHeaders(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("Content-Type","application/x-www-form-urlencoded");
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                // Built at send time, so these are the values parsed in onCreate, or empty strings
                // if parsing never reached them.
                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.values[6],AppConstants.values[8]);
                params.put(AppConstants.values[26],productId);
                params.put(AppConstants.values[49],productCode);
                return params;
            }
        };
        RequestManager.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Replaces the adapter and layout manager on every call. The horizontal LinearLayoutManager
     * lays the items out in one scrolling row, and an empty array gives an empty row.
     */
    public void showRelated(JSONArray related){
        RelatedProductAdapter adapter = new RelatedProductAdapter(MyActivityProductDetail.this,related);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,false);
        relatedRecycler.setLayoutManager(manager);
        relatedRecycler.setAdapter(adapter);
    }
}
