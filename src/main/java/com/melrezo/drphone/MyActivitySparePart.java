/*
 * Shows a two-column grid of spare-part products from the server, filtered by an initial id from
 * the launching intent plus a brand and a category picked from popup menus. requestProducts resets
 * the paging counters and queues a first-page request, and showProducts handles its response by
 * replacing the list. On the first non-empty page, showProducts also attaches the adapter and a
 * scroll listener that fetches further pages when the last cell comes into view. The fields
 * loadedCount, endReached, loading and nextPage carry the paging state between these Volley
 * callbacks, which Volley delivers on the main thread.
 */
package com.melrezo.drphone;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Brand and category filters are kept as id strings that start as "0", and each pick or pull to
 * refresh restarts loading from the first page.
 */
public class MyActivitySparePart extends MyActivityController {
    private RecyclerView productList;
    TextView brandText;
    TextView categoryText;
    private RelativeLayout brandLayout;
    private RelativeLayout categoryLayout;
    private TextView emptyText;
    SwipeRefreshLayout refreshLayout;

    /**
     * Brand choices parsed from the intent in onCreate; while it is null, opening the brand menu
     * throws inside the handler's try and no menu appears.
     */
    JSONArray brandArray;
    JSONArray categoryArray;
    /**
     * Set by an empty first page, a page answered with "-1", a failed page request or the count
     * checks below; while true the scroll listener queues nothing until requestProducts clears it.
     */
    boolean endReached;

    /**
     * Keeps page requests from overlapping: it is set before a page request is queued and cleared
     * in that request's finally blocks.
     */
    boolean loading;
    int firstVisibleItem;
    int visibleItemCount;
    int totalItemCount;
    GridLayoutManager layoutManager;
    /**
     * When true, showProducts and both page-request listeners skip all their work, including
     * stopping the spinners.
     */
    boolean finishing;
    SparePartAdapter adapter;
    /**
     * Sent with every list request next to brandId and categoryId; onCreate replaces it with the
     * menu id taken from the intent.
     */
    String initialId = "0";
    String brandId = "0";
    String categoryId = "0";
    private int offset = 0;
    /**
     * Count of products already held, sent as the offset parameter; reset to 0 for a first page
     * and raised to products.size() after each appended page.
     */
    int loadedCount=0;
    /**
     * String form of the server's paging flag; the scroll listener asks for more only while it
     * equals "1", so any other value stops further pages.
     */
    String nextPage="1";

    /**
     * List handed to the adapter; cleared for each first page and appended to for each further
     * page.
     */
    ArrayList<JSONObject> products = new ArrayList<>();
    /**
     * Parses a first-page body: its values[40] entry becomes nextPage and its values[20] array
     * becomes the whole list.
     */
    final void showProducts(String response){
        if (!finishing) {
            try {

                JSONObject jsonObjectMain = new JSONObject(response);
                // This is assigned before the array is read, so a body that has the flag but no
                // array still updates nextPage while the list stays as it was.
                nextPage=""+jsonObjectMain.get(AppConstants.values[40]);
                JSONArray jsonArray = jsonObjectMain.getJSONArray(AppConstants.values[20]);
                // A response handled here is always a fresh first page, so once it parses the
                // earlier items are dropped rather than appended to.
                products.clear();
                if (jsonArray.length() > 0) {
                    emptyText.setVisibility(View.GONE);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        products.add(jsonObject);
                    }
                    // requestProducts has just reset loadedCount to 0, so a first page normally
                    // takes the else branch and records its size: 20 items give loadedCount 20,
                    // which the next page request sends as its offset.
                    if(jsonArray.length()<loadedCount)endReached=true;
                    else loadedCount=jsonArray.length();
                    // The adapter and the scroll listener are made only for the first non-empty
                    // page, so later first pages reuse them and no second listener is added.
                    if (adapter == null) {
                        adapter = new SparePartAdapter(this, products);
                        productList.setAdapter(adapter);

                        final String url = AppConstants.values[0] + AppConstants.values[1] + AppConstants.values[43];

                        productList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                if (dy > 0) //check for scroll down
                                {
                                    // A page is fetched only while the server's flag allows more,
                                    // paging has not ended, no page request is in flight and no
                                    // first-page refresh is showing.
                                    if (nextPage.equals("1")
                                            && !endReached
                                            && !loading
                                            && !refreshLayout.isRefreshing()) {

                                        visibleItemCount = layoutManager.getChildCount();
                                        totalItemCount = layoutManager.getItemCount();
                                        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                                        // Fires once the last cell is on screen: with 20 items,
                                        // first visible position 16 and 4 visible children, 16 + 4
                                        // = 20 reaches the total.
                                        if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                                            // Set before queuing, so scroll events that arrive
                                            // during the request fail the guard above.
                                            loading = true;
                                            try{

                                                // showLoading is paired with hideLoading in both
                                                // listeners' finally blocks.
                                                showLoading();

                                                // Uses the same endpoint and parameters as
                                                // requestProducts, with loadedCount sent as the
                                                // offset value.
                                                final StringRequest request = new StringRequest(Request.Method.POST, url,
                                                        new Response.Listener<String>() {
                                                            @Override
                                                            public void onResponse(String response) {
                                                                try {
                                                                    if(response!=null  &&   !response.equals("null")   &&  response.length()>0    )
                                                                    {
                                                                        if (!finishing) {
                                                                            try {
                                                                                // A "-1" body marks the end of paging instead of
                                                                                // adding items.
                                                                                if (response != null && response.length() > 0 && !response.equals("null") && !response.equals("-1")) {

                                                                                    JSONObject jsonObjectMain = new JSONObject(response);
                                                                                    nextPage=""+jsonObjectMain.get(AppConstants.values[40]);
                                                                                    JSONArray jsonArray = jsonObjectMain.getJSONArray(AppConstants.values[20]);
                                                                                    for (int i = 0; i < jsonArray.length(); i++) {
                                                                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                                                                        products.add(jsonObject);
                                                                                    }
                                                                                    // Items are only appended here, so an empty page
                                                                                    // leaves the size equal to loadedCount: with 20
                                                                                    // held, loadedCount stays 20 and this check does not
                                                                                    // end paging, while 20 new items raise it to 40.
                                                                                    if(products.size()<loadedCount)endReached=true;
                                                                                    else loadedCount=products.size();
                                                                                } else endReached = true;
                                                                            } catch (Exception e) {
                                                                            } finally {
                                                                                // Runs even when parsing throws, so the footer
                                                                                // spinner stops, a new page request becomes possible
                                                                                // and the grid redraws whatever was appended before
                                                                                // the failure.
                                                                                hideLoading();
                                                                                loading = false;
                                                                                adapter.notifyDataSetChanged();
                                                                            }
                                                                        }
                                                                    }
                                                                } catch (Exception e) {
                                                                }
                                                            }
                                                        },
                                                        new Response.ErrorListener() {
                                                            @Override
                                                            public void onErrorResponse(VolleyError error) {
                                                                // a failed page request ends paging
                                                                if (!finishing) {
                                                                    try {
                                                                        endReached = true;
                                                                    } finally {
                                                                        hideLoading();
                                                                        loading = false;
                                                                        adapter.notifyDataSetChanged();
                                                                    }
                                                                }
                                                            }


                                                        }) {
                                                    @Override
                                                    public Map<String, String> getHeaders() {
                                                        Map<String, String> headers = new HashMap<String, String>();
                                                        // Declares the body that Volley builds from
                                                        // getParams as form-encoded key-value pairs.
                                                        headers.put("Content-Type", "application/x-www-form-urlencoded");

                                                        return headers;
                                                    }

                                                    @Override
                                                    protected Map<String, String> getParams() {
                                                        // Volley calls this when it builds the body, so the
                                                        // filter ids and the offset are read at send time
                                                        // rather than when the request object was made.
                                                        Map<String, String> params = new HashMap<String, String>();
                                                        params.put(AppConstants.values[6], AppConstants.values[8]);
                                                        params.put(AppConstants.values[46],initialId);
                                                        params.put(AppConstants.values[47], brandId);
                                                        params.put(AppConstants.values[45], categoryId);
                                                        params.put(AppConstants.values[48], ""+loadedCount);


                                                        return params;
                                                    }
                                                };
                                                // Queued through the shared request manager; the
                                                // guard above stays closed until one of the
                                                // listeners clears loading.
                                                RequestManager.getInstance(MyActivitySparePart.this).addToRequestQueue(request);



                                        }catch (Exception e){
                                        }
                                        }
                                    }
                                }
                            }
                        });
                        }
                    else {

                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // An empty first page clears items left from an earlier filter and ends
                    // paging, so scrolling requests nothing until the next refresh or filter
                    // change.
                    products.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    endReached=true;
                    emptyText.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // The list is kept, so paging goes on from the items it holds.
                loadedCount=products.size();
            } finally {
                // Stops the pull-to-refresh spinner alike for a filled list, an empty list and a
                // parse failure.
                refreshLayout.setRefreshing(false);
            }
        }

    }

    /**
     * Starts a first-page load for the current initialId, brandId and categoryId; the reset and
     * the request run later on the main thread through refreshLayout.post.
     */
    public final void requestProducts(final String url){

        refreshLayout.post(
                new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(true);
                        // Clearing the counters first makes this request send offset 0 and lets
                        // showProducts record the new page size, and clearing endReached lets
                        // scrolling page again.
                        loadedCount=0;
                        offset=0;
                        endReached=false;
                        // Request for product array
                        final StringRequest request = new StringRequest(Request.Method.POST, url
                                ,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        // An empty body shows the generic error dialog and keeps
                                        // the current list, which paging goes on from.
                                        if (response.length() > 0) {
                                            // A "-1" body is passed on as an empty string. Parsing
                                            // that throws inside showProducts before the list is
                                            // cleared, so the list stays as it was and only the
                                            // spinner stops.
                                            if (!response.equals("-1"))
                                                showProducts(response);
                                            else

                                                showProducts("");
                                        } else {
                                            new AlertMessageDialog(MyActivitySparePart.this, "" , getString(R.string.unknown_error), (byte) 0).show();
                                            loadedCount=products.size();
                                        }
                                        // Stops the spinner after every response, including the
                                        // empty-body case where showProducts is not called.
                                        refreshLayout.setRefreshing(false);

                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {
                                                    // The list is kept, so the spinner stops and paging
                                                    // goes on from the items it holds.
                                                    refreshLayout.setRefreshing(false);
                                                    loadedCount=products.size();
                                                    new AlertMessageDialog(MyActivitySparePart.this, "" , getString(R.string.request_timeout), (byte) 0).show();
                                                }

                                            }) {
                                        // Same parameters as the page requests; loadedCount was
                                        // set to 0 just before this request was queued.
                                        @Override
                                        protected Map<String, String> getParams() {
                                            Map<String, String> params = new HashMap<String, String>();
                                            params.put(AppConstants.values[6], AppConstants.values[8]);
                                            params.put(AppConstants.values[46], initialId);
                                            params.put(AppConstants.values[47],brandId);
                                            params.put(AppConstants.values[45], categoryId);
                                            params.put(AppConstants.values[48], ""+loadedCount );


                                            return params;
                                        }
                            };
                            RequestManager.getInstance(MyActivitySparePart.this).addToRequestQueue(request);

                        }});

    }


    /**
     * Binds the views and handlers first, then reads the intent values; the layout manager, the
     * menu data and the first request all depend on that map.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spare_part);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.spare_part));

        brandText = (TextView) findViewById(R.id.tv_part_brand);
        categoryText = (TextView) findViewById(R.id.tv_part_category);
        brandLayout = (RelativeLayout) findViewById(R.id.relative_part_brand);
        categoryLayout = (RelativeLayout) findViewById(R.id.relative_part_category);
        productList = (RecyclerView) findViewById(R.id.recycler_part_product);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_product);
        emptyText = (TextView) findViewById(R.id.tv_no_content);

        // Tapping the brand row anchors the popup on the brand icon view rather than on the row
        // itself.
        brandLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBrands(findViewById(R.id.iv_part_brand));
            }

            public void showBrands(View v) {
                PopupMenu popup = null;
                try {
                    popup = new PopupMenu(v.getContext(), v);
                    // One menu item per brand, with values[26] giving the numeric item id and
                    // values[27] the label; a non-numeric id makes parseInt throw, and the catch
                    // below then shows no menu at all.
                    for (int i = 0; i < brandArray.length(); i++) {
                        JSONObject jsonObject = brandArray.getJSONObject(i);
                        String id = "" + jsonObject.get(AppConstants.values[26]);
                        String value = "" + jsonObject.get(AppConstants.values[27]);
                        popup.getMenu().add(Menu.FIRST, Integer.parseInt(id), Menu.NONE, value);
                    }
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @SuppressLint("SetTextI18n")
                        public boolean onMenuItemClick(MenuItem item) {
                            brandText.setText("" + item.getTitle());
                            // The item id becomes the brand id string, so id 12 becomes "12";
                            // categoryId keeps its earlier choice, so both filters apply together.
                            brandId = "" + item.getItemId();
                            if (AppUtils.isNetworkAvailable(MyActivitySparePart.this)) {
                                requestProducts(AppConstants.values[0] + AppConstants.values[1] + AppConstants.values[43]);
                            }
                            else {
                                new AlertMessageDialog(MyActivitySparePart.this, "" , getString(R.string.error_internet_message), (byte) 0).show();
                            }
                            return true;
                        }
                    });
                    popup.show();


                } catch (Exception e) {
                }
            }
        });

        categoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCategories(findViewById(R.id.iv_part_category));
            }

            public void showCategories(View v) {
                PopupMenu popup = null;
                try {
                    popup = new PopupMenu(v.getContext(), v);
                    // Built the same way as the brand menu; the chosen item id becomes categoryId
                    // while brandId is kept.
                    for (int i = 0; i < categoryArray.length(); i++) {
                        JSONObject jsonObject = categoryArray.getJSONObject(i);
                        String id = "" + jsonObject.get(AppConstants.values[26]);
                        String value = "" + jsonObject.get(AppConstants.values[27]);
                        popup.getMenu().add(Menu.FIRST, Integer.parseInt(id), Menu.NONE, value);
                    }
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            categoryText.setText("" + item.getTitle());
                            categoryId = "" + item.getItemId();
                            if (AppUtils.isNetworkAvailable(MyActivitySparePart.this)) {


                                requestProducts(AppConstants.values[0] + AppConstants.values[1] + AppConstants.values[43]);
                            }
                            else {
                                new AlertMessageDialog(MyActivitySparePart.this, "" , getString(R.string.error_internet_message), (byte) 0).show();
                            }
                            return true;
                        }
                    });

                    popup.show();

                } catch (Exception e) {
                }
            }
        });




        // A pull reloads the first page with the current filters; without a network only the
        // dialog is shown.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (AppUtils.isNetworkAvailable(MyActivitySparePart.this)) {

                    requestProducts(AppConstants.values[0] + AppConstants.values[1] + AppConstants.values[43]);
                }
                else {
                    new AlertMessageDialog(MyActivitySparePart.this, "" , getString(R.string.error_internet_message), (byte) 0).show();
                }
            }
        });

        // The launching intent's values arrive as a map; when it is null, nothing below runs, so
        // no layout manager is set, the menus have no data and no first request is made.
        HashMap<String,String> partMap=AppUtils.getIntentValues(getIntent());

        if(partMap!=null ){
            try{
                // Two columns; this same manager supplies the positions that the scroll listener
                // checks.
                layoutManager = new GridLayoutManager(MyActivitySparePart.this, 2);
                productList.setLayoutManager(layoutManager);
                productList.setHasFixedSize(false);

                String currentMenuId=partMap.get(AppConstants.values[26]);
                String currentTitle=partMap.get(AppConstants.values[27]);
                // Both arrays arrive as JSON text; a malformed one throws into the catch, which
                // shows an error before initialId is set or any request is made.
                brandArray=new JSONArray(partMap.get(AppConstants.values[44]));
                categoryArray=new JSONArray(partMap.get(AppConstants.values[45]));
                getSupportActionBar().setTitle(currentTitle);
                // Used as the values[46] parameter of every list request from here on.
                initialId=currentMenuId;
                if (AppUtils.isNetworkAvailable(MyActivitySparePart.this)) {

                    requestProducts(AppConstants.values[0] + AppConstants.values[1] + AppConstants.values[43]);
                }
                else {
                    new AlertMessageDialog(MyActivitySparePart.this, "" , getString(R.string.error_internet_message), (byte) 0).show();
                }


            }catch (Exception e){
                new AlertMessageDialog(MyActivitySparePart.this, "", getString(R.string.unexpected_error)).show();
            }
        }

    }
}
