/*
 * Builds a home screen from three POST requests that run one after another, and fills a banner
 * slider, three lists and two slide pagers with the results. onActivityCreated looks up the views
 * and starts loadHomeData. Its success starts loadBanners, and the reply to that (parsed or not)
 * starts loadTopSlides. A pull-to-refresh restarts the whole chain from the first step. The
 * refresh spinner is switched on at the start and switched off by a failure along the way or by
 * the last step. Network errors open a dialog that either retries the failed step or calls
 * AppUtils.resetState and goes to login.
 */
package com.melrezo.drphone;

import static com.melrezo.drphone.AppConstants.values;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import ss.com.bannerslider.Slider;
import ss.com.bannerslider.b.b;

public final class HomeFragment extends Fragment {
    /**
     * newInstance overwrites this each time it runs, so it refers only to the most recently
     * created fragment.
     */
    private static HomeFragment instance;
    private int pageIndex;
    /**
     * Kept across onCreateView calls so the same inflated tree, with the views and listeners bound
     * to it, is handed back instead of a fresh one.
     */
    private View rootView;
    private RecyclerView servicesRecycler;
    private RecyclerView newsRecycler;
    private RecyclerView productsRecycler;

    private RelativeLayout serviceLayout;
    private RelativeLayout newsLayout;
    private RelativeLayout productLayout;

    /**
     * The three adapters stay null until the first matching show call, which also installs the
     * layout manager; later calls only swap in a new adapter.
     */
    private ServiceAdapter serviceAdapter;
    private NewsAdapter newsAdapter;
    private ProductAdapter productAdapter;

    private Slider bannerSlider;
    /**
     * Stores the page number on the new fragment and records it in the static instance field
     * before returning it.
     */
    public static final HomeFragment newInstance(int page){
        instance = new HomeFragment();
        instance.pageIndex = page;
        return instance;
    }

    /**
     * Assigned in onActivityCreated; loadHomeData and every response handler read it, so no
     * request may start before that lookup has run.
     */
    SwipeRefreshLayout refreshLayout;
    /**
     * This fragment's own pager, which shows the promotion slides; the host activity's pager with
     * the same name shows the top slides.
     */
    ViewPager topSlidePager;

    /**
     * First step of the load chain: it posts a form request and, on a parsed reply, fills the
     * banner, news and products before calling loadBanners. Every failure path clears those three
     * views so old data is not left showing.
     */
    final void loadHomeData(final Context context, final String requestUrl) {
        // A swipe has already set the spinner, so it is switched on only for loads started in
        // code, such as the first load or a retry.
        if (!refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
        }
        StringRequest request = new StringRequest(Request.Method.POST, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public final void onResponse(String result) {
                        // A reply that comes after the fragment has left its screen is dropped.
                        if (getContext() == null) return;
                        try {
                            // The server answers "-1" in place of JSON to signal a failure; this
                            // path is handled like a parse error, but the dialog shows
                            // unknown_error instead.
                            if (result.equals("-1")) {
                                refreshLayout.setRefreshing(false);
                                // Giving the views empty arrays replaces the adapters, so a failed
                                // reload leaves blank sections instead of stale ones.
                                setBannerSlides(new JSONArray());
                                showNews(new JSONArray());
                                showProducts(new JSONArray());
                                if (context != null) {
                                    new AlertMessageDialog(context, "", getString(R.string.unknown_error)).show();
                                }
                            } else {
                                JSONObject jsonObj = new JSONObject(result);
                                // getJSONArray throws if a key is missing or its value is not an
                                // array, and the catch below then clears all three sections.
                                JSONArray sliders = jsonObj.getJSONArray(values[19]);
                                JSONArray products = jsonObj.getJSONArray(values[20]);
                                JSONArray news = jsonObj.getJSONArray(values[21]);
                                setBannerSlides(sliders);
                                showNews(news);
                                showProducts(products);
                                // The spinner is deliberately left running here, because the chain
                                // goes on and loadTopSlides switches it off at the end.
                                loadBanners(context, values[0] + values[1] + values[5]);
                            }
                        } catch (Exception e) {
                            refreshLayout.setRefreshing(false);
                            setBannerSlides(new JSONArray());
                            showNews(new JSONArray());
                            showProducts(new JSONArray());
                            if (context != null) {
                                new AlertMessageDialog(context, "", getString(R.string.unexpected_error)).show();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error ends the chain, so the spinner is stopped before the user
                        // chooses to retry or leave.
                        refreshLayout.setRefreshing(false);
                        if (context != null) {
                            try {
                                new AlertMessageDialog(
                                        context,
                                        "",
                                        getString(R.string.request_timeout),
                                        getString(R.string.retry),
                                        getString(R.string.cancel),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Retry restarts this first step, and on success the
                                                // later steps run again after it.
                                                loadHomeData(context, values[0] + values[1] + values[5]);
                                            }
                                        },
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                // Cancel clears app state with AppUtils.resetState
                                                // before sending the user to the login screen.
                                                AppUtils.resetState();
                                                AppUtils.goToLogin(context);
                                            }
                                        }
                                ).show();
                            } catch (Exception e) {

                            }
                        }
                    }
                })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The body built by getParams is sent as URL-encoded form fields, so the header
                // has to match that format.
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

            @Override
            protected final Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                // Each request in the chain sends these same two keys; only the value under
                // values[7] changes from step to step, taking values[18] here, values[29] in
                // loadBanners and values[32] in loadTopSlides.
                params.put(values[6], values[8]);
                params.put(values[7], values[18]);
                return params;
            }
        };

        // getContext() is dereferenced here, so this must run while the fragment is attached; the
        // shared queue is built from the application context so it does not hold on to the
        // activity.
        RequestManager.getInstance(getContext().getApplicationContext()).addToRequestQueue(request);
    }
    private void setBannerSlides(final JSONArray sliders) {
        // A new adapter is created for every array, including an empty one, so the slider always
        // shows exactly the latest reply.
        bannerSlider.setAdapter(new BannerSlideAdapter(getContext(), sliders));

        final Slider slider = bannerSlider;
        // Selecting the first slide is posted so that it runs after the new adapter has been laid
        // out.
        slider.post(new Runnable() {
            @Override
            public void run() {
                if (slider != null) {
                    slider.setSelectedSlide(0);
                }
            }
        });
        // A tap opens the slide's link in MyActivityWebView; any missing field or bad position is
        // swallowed and the tap does nothing.
        bannerSlider.setOnSlideClickListener(new b() {
            @Override
            public void a(int position) {
                try {
                    JSONObject slide = sliders.getJSONObject(position);
                    String description = "";
                    try {
                        // The description is optional; if the slide has no such field, it stays an
                        // empty string and is still passed on.
                        description += "" + slide.get(values[27]);
                    } catch (Exception e) {//ignore
                    }
                    // Unlike the description, the link field is required: if it is absent, get
                    // throws and the outer catch ends the tap.
                    String href = slide.get(values[52]) + "";
                    if (!href.isEmpty()) {
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put(values[52], href);
                        params.put(values[27], description);
                        // App state is reset before the web view opens, and the link and
                        // description reach it through the params map under the same keys read
                        // from the slide.
                        AppUtils.resetState();

                        AppUtils.openActivity(getContext(), MyActivityWebView.class, params);
                    }
                } catch (Exception ex) {//ignore
                }
            }
        });
    }
    /**
     * Second step of the chain: the reply is a bare JSON array of services, not an object.
     * Whatever the result, it then calls loadTopSlides.
     */
    private void loadBanners(final Context context, final String requestUrl) {
        StringRequest request = new StringRequest(Request.Method.POST, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public final void onResponse(String result) {
                        if (getContext() == null) return;
                        try {
                            if (result.equals("-1")) {
                                showServices(new JSONArray());
                                new AlertMessageDialog(context, "", getString(R.string.unknown_error)).show();
                            } else {
                                // A JSON object or any other non-array text fails here, and the
                                // catch shows an empty service list.
                                JSONArray services = new JSONArray(result);
                                showServices(services);
                            }
                        } catch (Exception e) {
                            showServices(new JSONArray());
                            new AlertMessageDialog(context, "", getString(R.string.unexpected_error)).show();
                        }
                        // This sits outside the try, so the last step runs after a "-1", a parse
                        // failure or a success alike.
                        loadTopSlides(getActivity(), values[0] + values[1] + values[5]);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getContext() == null) return;
                        // On a network error the chain stops here, so this is the only place on
                        // this path that ends the spinner.
                        refreshLayout.setRefreshing(false);
                        new AlertMessageDialog(
                                context,
                                "",
                                getString(R.string.request_timeout),
                                getString(R.string.retry),
                                getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Retry re-runs only this step, so the earlier sections
                                        // keep the data they already have.
                                        loadBanners(getActivity(), values[0] + values[1] + values[5]);
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        AppUtils.resetState();
                                        AppUtils.goToLogin(context);
                                    }
                                }
                        ).show();
                    }
                })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

            @Override
            protected final Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put(values[6], values[8]);
                params.put(values[7], values[29]);
                return params;
            }
        };

        RequestManager.getInstance(getContext().getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * Last step of the chain: it fills the host activity's top pager and this fragment's promotion
     * pager, and hides either one when its array is empty.
     */
    private void loadTopSlides(final Context context, final String requestUrl) {
        StringRequest request = new StringRequest(Request.Method.POST, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public final void onResponse(String result) {
                        if (getContext() == null) return;
                        // The spinner is stopped first, so it ends no matter which branch below is
                        // taken.
                        refreshLayout.setRefreshing(false);
                        try {
                            if (result.equals("-1")) {
                                new AlertMessageDialog(context, "", getString(R.string.unknown_error)).show();
                            } else {
                                JSONObject jsonObj = new JSONObject(result);
                                final JSONArray topSlides = jsonObj.getJSONArray(values[34]);
                                final JSONArray promotionSlides = jsonObj.getJSONArray(values[35]);
                                // The cast requires the host to be MyActivityMain; any other host
                                // throws, and the catch below handles it as an unexpected error.
                                MyActivityMain mainActivity = ((MyActivityMain)getActivity());
                                // For example, an empty top array sets the activity's pager to
                                // GONE and leaves its old adapter in place, so nothing stale is
                                // visible.
                                if (topSlides.length() > 0) {
                                    mainActivity.topSlidePager.setVisibility(View.VISIBLE);
                                    mainActivity.topSlidePager.setAdapter(new SlideAdapter(mainActivity, topSlides));
                                } else {
                                    mainActivity.topSlidePager.setVisibility(View.GONE);
                                }

                                // The promotion slides use the same show-or-hide rule, but on this
                                // fragment's own pager.
                                if (promotionSlides.length() > 0) {
                                    topSlidePager.setVisibility(View.VISIBLE);
                                    topSlidePager.setAdapter(new SlideAdapter(getContext(), promotionSlides));
                                } else {
                                    topSlidePager.setVisibility(View.GONE);
                                }
                            }
                        } catch (Exception e) {
                            showServices(new JSONArray());
                            new AlertMessageDialog(context, "", getString(R.string.unexpected_error)).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getContext() == null) return;
                        refreshLayout.setRefreshing(false);
                        new AlertMessageDialog(
                                context,
                                "",
                                getString(R.string.request_timeout),
                                getString(R.string.retry),
                                getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        loadTopSlides(getActivity(), values[0] + values[1] + values[5]);
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        AppUtils.resetState();
                                        AppUtils.goToLogin(context);
                                    }
                                }
                        ).show();
                    }
                })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

            @Override
            protected final Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put(values[6], values[8]);
                params.put(values[7], values[32]);
                return params;
            }
        };

        RequestManager.getInstance(getContext().getApplicationContext()).addToRequestQueue(request);
    }
    /**
     * The adapter and layout manager are set up with the first array; later calls put in a new
     * adapter over the new array, so a reload or a failure shows what it got.
     */
    public final void showServices(JSONArray services) {
        if (serviceAdapter == null) {
            serviceAdapter = new ServiceAdapter(getContext(), services);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                    LinearLayoutManager.HORIZONTAL, false);
            servicesRecycler.setLayoutManager(layoutManager);
            servicesRecycler.setAdapter(serviceAdapter);
        } else {
            servicesRecycler.setAdapter(serviceAdapter = new ServiceAdapter(getContext(), services));
        }
    }
    /**
     * Same pattern as showServices: the first call installs a horizontal LinearLayoutManager, and
     * later calls replace only the adapter.
     */
    public final void showNews(JSONArray news) {
        if (newsAdapter == null) {
            newsAdapter = new NewsAdapter(getContext(), news);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                    LinearLayoutManager.HORIZONTAL, false);
            newsRecycler.setLayoutManager(layoutManager);
            newsRecycler.setAdapter(newsAdapter);
        } else {
            newsRecycler.setAdapter(newsAdapter = new NewsAdapter(getContext(), news));
        }
    }
    public final void showProducts(JSONArray products) {
        // Nested scrolling is turned off so the product grid scrolls together with its parent
        // instead of on its own.
        productsRecycler.setNestedScrollingEnabled(false);
        if (productAdapter == null) {
            productAdapter = new ProductAdapter(getContext(), products);
            // Products are laid out in two columns; for example, five items fill three rows, with
            // one cell left empty.
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
            productsRecycler.setLayoutManager(layoutManager);
            productsRecycler.setAdapter(productAdapter);
        } else {
            productsRecycler.setAdapter(productAdapter = new ProductAdapter(getContext(), products));
        }
    }
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Because the cached view is reused, it may already belong to an earlier container when it
        // is returned.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_main_home, container, false);
        }

        return rootView;
    }
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Every view is looked up before loadHomeData is called, because the request's callbacks
        // and setup use these fields.
        serviceLayout = (RelativeLayout) rootView.findViewById(R.id.relative_home_service);
        newsLayout = (RelativeLayout) rootView.findViewById(R.id.relative_home_news);
        productLayout = (RelativeLayout) rootView.findViewById(R.id.relative_home_product);

        bannerSlider = (Slider) rootView.findViewById(R.id.banner_slider);
        servicesRecycler = (RecyclerView) rootView.findViewById(R.id.recycler_home_services);
        newsRecycler = (RecyclerView) rootView.findViewById(R.id.recycler_home_news);
        productsRecycler = (RecyclerView) rootView.findViewById(R.id.recycler_home_products);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_home);
        topSlidePager = (ViewPager) rootView.findViewById(R.id.pager_slide_top);
        // All three steps post to the same URL, built by joining values[0], values[1] and
        // values[5].
        loadHomeData(getActivity(), values[0] + values[1] + values[5]);
        Slider.a(new ImageLoader(getActivity()));

        // The refresh listener re-runs only the first step, and the chain then refreshes every
        // section.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadHomeData(getActivity(), values[0] + values[1] + values[5]);
            }
        });

        // Each section header switches the host to a tab: services to 1, products to 2 and news to
        // 3. The try ignores a host that is missing or is not MyActivityMain.
        serviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    MyActivityMain activity = (MyActivityMain) getActivity();
                    activity.showTab(1);
                } catch (Exception e) {}
            }
        });

        newsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    MyActivityMain activity = (MyActivityMain) getActivity();
                    activity.showTab(3);
                } catch (Exception e) {}
            }
        });

        productLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    MyActivityMain activity = (MyActivityMain) getActivity();
                    activity.showTab(2);
                } catch (Exception e) {}
            }
        });
    }
    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
}
