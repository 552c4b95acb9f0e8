/*
 * Lists notifications of one type for the user id stored in a JSON preference, in a RecyclerView
 * with swipe-to-refresh and loading on scroll. onCreate reads the user id and the type from the
 * Intent extras, then calls requestNotifications, which resets the paging counters and posts the
 * first request. parseResponse replaces the items list with the returned array and, on its first
 * non-empty result, creates the adapter and attaches a scroll listener. That listener sends
 * further requests when the end of the list is visible and appends the results to the same items
 * list. The shared fields loading, endReached, hasMore and loadedCount decide whether another page
 * may be requested.
 */
package com.melrezo.drphone;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyActivityNotificationPromotion extends MyActivityController {
	
	private RecyclerView recyclerView;
	private TextView emptyView;
	
	SwipeRefreshLayout refreshLayout;
	int totalItemCount;
	int visibleItemCount;
	LinearLayoutManager layoutManager;
	int firstVisiblePosition;
	/**
	 * True while a scroll-triggered request is in flight, which blocks a second one from starting.
	 */
	boolean loading;
	boolean finished;
	/**
	 * Set once the server reports no more data, returns no new items, or the load
	 * fails; stops further page requests until a refresh.
	 */
	boolean endReached;
	
	NotificationAdapter adapter;
	
	/**
	 * Sent with every request and compared with each response to detect the end. After a refresh
	 * it holds the first page's size; after each scroll load it holds the total number of items.
	 */
	int loadedCount = 0;
	/**
	 * The list object handed to the adapter. Every clear or add here must be followed by
	 * notifyDataSetChanged.
	 */
	ArrayList<JSONObject> items = new ArrayList<JSONObject>();
	
	/**
	 * Reset to 0 on each refresh and read by the first-page request when it is sent.
	 */
	private int pageIndex = 0;
	
	/**
	 * The server's more-data flag kept as text. Only the exact value "1" lets the scroll listener
	 * ask for more, so it starts as "1".
	 */
	String hasMore = "1";
	String userId = "";
	String notificationType = "";
	private final String defaultType = "0";
	
	/**
	 * Restarts the list from the top. Posting to refreshLayout defers the work until the view is
	 * attached, so the spinner can show even when this is called from onCreate. getParams reads
	 * the counters when Volley sends the request, after the resets below have run.
	 */
	public final void requestNotifications(final String url)
	{
		refreshLayout.post(new Runnable() {
			
			@Override
			public void run() {
				
				refreshLayout.setRefreshing(true);
				loadedCount = 0;
				pageIndex = 0;
				endReached = false;
				
				StringRequest request = new StringRequest(StringRequest.Method.POST, url, new Response.Listener<String>() {
					
					@Override
					public void onResponse(String response) {
						// An empty body shows the unknown_error dialog and leaves the current list
						// unchanged.
						if(response.length() > 0) {
							if(!response.equals("-1")) {
								parseResponse(response);
							} else {
								// "-1" from the server is taken as no data: an empty last page.
								parseResponse("{\"" + AppConstants.values[40] + "\":\"0\",\"" + AppConstants.values[89] + "\":[]}");
							}
						} else {
							AlertMessageDialog dialog = new AlertMessageDialog(MyActivityNotificationPromotion.this, "", getString(R.string.unknown_error), (byte) 0);
							dialog.show();
						}
						// The spinner is also stopped here, so it stops even when the body is
						// empty and parseResponse never runs.
						refreshLayout.setRefreshing(false);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						AlertMessageDialog dialog = new AlertMessageDialog(MyActivityNotificationPromotion.this, "", getString(R.string.request_timeout), (byte) 0);
						dialog.show();
						refreshLayout.setRefreshing(false);
					}
				}) {
					@Override
					protected Map<String, String> getParams() {
						HashMap<String, String> params = new HashMap<String, String>();
						params.put(AppConstants.values[6], AppConstants.values[8]);
						params.put(AppConstants.values[26], userId);
						params.put(AppConstants.values[84], "" + pageIndex);
						params.put(AppConstants.values[46], notificationType);
						params.put(AppConstants.values[48], "" + loadedCount);
						
						return params;
					}
				};
				
				RequestManager.getInstance(MyActivityNotificationPromotion.this).addToRequestQueue(request);
			}
		});
	}
	
	/**
	 * Handles only first-page responses. It replaces the list, records the server's flag and
	 * updates loadedCount. Because requestNotifications first resets loadedCount to 0, a non-empty
	 * page sets loadedCount to its own length; for example, 10 items give 10. An empty array
	 * clears the list, shows emptyView and sets endReached.
	 */
	final void parseResponse(final String response)
	{
		if(!finished) {
			try {
				// Cleared in place so that the list object passed to the adapter stays the same
				// one.
				items.clear();
				JSONObject responseObject = new JSONObject(response);
				hasMore = "" + responseObject.get(AppConstants.values[40]);
				JSONArray data = responseObject.getJSONArray(AppConstants.values[89]);
				if(data.length() > 0) {
					emptyView.setVisibility(View.GONE);
					for(int i=0;i<data.length();i++) {
						JSONObject dataObject = data.getJSONObject(i);
						items.add(dataObject);
					}
					
					if(data.length() < loadedCount) {
						endReached = true;
					} else {
						loadedCount = data.length();
					}
					
					// The adapter and scroll listener are created together, only while adapter is
					// null, so the listener is added at most once and later refreshes only notify.
					if(adapter == null) {
						adapter = new NotificationAdapter(MyActivityNotificationPromotion.this, items, notificationType);
						recyclerView.setAdapter(adapter);
						final String url = AppConstants.values[0] + AppConstants.values[1] + AppConstants.values[86];
						recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
							
							@Override
							public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
								// Only downward scrolls are checked. The nested tests require the
								// server flag "1", no end reached, and neither a page load nor a
								// refresh in progress.
								if(dy > 0) {
									if(hasMore.equals("1")) {
										if(!endReached) {
											if(!loading && !refreshLayout.isRefreshing()) {
												// For example, 4 visible children starting at
												// position 6 of 10 items gives 4 + 6 >= 10, so the
												// next page is requested.
												visibleItemCount = layoutManager.getChildCount();
												totalItemCount = layoutManager.getItemCount();
												firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
												
												// load the next items once the end of the list is visible
												if((visibleItemCount + firstVisiblePosition) >= totalItemCount) {
													loading = true;
													try {
														showLoading();
														StringRequest request = new StringRequest(StringRequest.Method.POST, url, new Response.Listener<String>() {

															@Override
															public void onResponse(String response) {
																// A body that is empty or the text "null" only hides
																// the loader and clears loading. endReached is left
																// unchanged, so a later scroll may try again.
																if(response != null && !response.equals("null") && response.length() > 0) {
																		try {
																			if(!finished) {
																				try {
																					if(!response.equals("-1")) {
																						JSONObject responseObject = new JSONObject(response);
																						hasMore = "" + responseObject.get(AppConstants.values[40]);
																						JSONArray data = responseObject.getJSONArray(AppConstants.values[89]);
																						for(int i=0;i<data.length();i++) {
																							JSONObject dataObject = data.getJSONObject(i);
																							items.add(dataObject);
																						}
																						// Here loadedCount tracks the whole list. With 10
																						// items held, 5 more bring the size to 15 > 10, so
																						// loadedCount becomes 15. If nothing arrives, the
																						// size stays 10 <= 10 and paging stops until a
																						// refresh.
																						if(items.size() <= loadedCount) {
																							endReached = true;
																						} else {
																							loadedCount = items.size();
																						}
																					} else {
																						endReached = true;
																					}
																				} catch(Exception e) {
																				} finally {
																					// Also runs after a parse failure, so the loader is
																					// hidden and loading cleared whatever the body held.
																					hideLoading();
																					loading = false;
																					adapter.notifyDataSetChanged();
																				}
																			}
																		} catch(Exception e) {
																			// errors while updating the list are ignored
																		}
																} else {
																	hideLoading();
																	loading = false;
																}
															}
														}, new Response.ErrorListener() {

															@Override
															public void onErrorResponse(VolleyError error) {
																// A network error stops paging until the next
																// refresh resets endReached.
																if(!finished) {
																	endReached = true;
																	hideLoading();
																	loading = false;
																	adapter.notifyDataSetChanged();
																}
															}
														}) {
															@Override
															public Map<String, String> getHeaders() {
																// Declares the body as form-encoded, matching the
																// map that getParams returns.
																HashMap<String, String> headers = new HashMap<String, String>();
																headers.put("Content-Type", "application/x-www-form-urlencoded");
																return headers;
															}
															@Override
															protected Map<String, String> getParams() {
																HashMap<String, String> params = new HashMap<String, String>();
																params.put(AppConstants.values[6], AppConstants.values[8]);
																params.put(AppConstants.values[26], userId);
																// Scroll requests always send 0 for this parameter
																// and rely on loadedCount to move forward.
																params.put(AppConstants.values[84], "" + 0);
																params.put(AppConstants.values[46], notificationType);
																params.put(AppConstants.values[48], "" + loadedCount);
																return params;
															}
														};

														RequestManager.getInstance(MyActivityNotificationPromotion.this).addToRequestQueue(request);
													} catch(Exception e) {
													}
												}
											}
										}
									}
								}
							}
						});
					} else {
						adapter.notifyDataSetChanged();
					}
				} else {
					// When no adapter exists yet, a new one is set on the view but not stored in
					// adapter. The next non-empty response therefore still creates the stored
					// adapter and adds the scroll listener.
					items.clear();
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					} else {
						recyclerView.setAdapter(new NotificationAdapter(this, items, notificationType));
					}
					endReached = true;
					emptyView.setVisibility(View.VISIBLE);
				}
			} catch(Exception e) {
				// Any parse error, such as a missing key or a body that is not JSON, shows
				// unexpected_error, and pressing OK calls AppUtils.restartApp.
				AlertMessageDialog dialog = new AlertMessageDialog(this, "", getString(R.string.unexpected_error), getString(R.string.ok), null, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AppUtils.restartApp(MyActivityNotificationPromotion.this);
					}
				}, null);
				dialog.show();
			} finally {
				// Stops the spinner whatever the outcome of parsing.
				refreshLayout.setRefreshing(false);
			}
		}	
	}

	/**
	 * Nothing is requested, and no swipe listener is attached, if the stored preference is not
	 * valid JSON, lacks the user id, or the Intent carries no extras.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_notification_promotion);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(R.string.title_activity_my_notification_type);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		recyclerView = (RecyclerView) findViewById(R.id.recycler_noti_promotion);
		emptyView = (TextView) findViewById(R.id.tv_no_content);
		
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_notification);
		
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(false);
		
		String prefsString = AppUtils.getPreference(this, AppConstants.values[17]);
		try {
			JSONObject prefsObject = new JSONObject(prefsString);
			userId = "" + prefsObject.get(AppConstants.values[26]);
			
			HashMap<String, String> extras = AppUtils.getIntentValues(getIntent());
			if(extras != null) {
				notificationType = extras.get(AppConstants.values[46]);
				
				requestNotifications(AppConstants.values[0] + AppConstants.values[1] + AppConstants.values[86]);
				// Each swipe calls requestNotifications with the same URL, which resets paging and
				// replaces the list.
				refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					
					@Override
					public void onRefresh() {
						requestNotifications(AppConstants.values[0] + AppConstants.values[1] + AppConstants.values[86]);
					}
				});
			}
		} catch(JSONException e) {
		}
	}
}
