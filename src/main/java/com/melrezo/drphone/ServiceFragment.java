/*
 * Fetches the list of services and shows it through ServiceAdapter2 with swipe-to-refresh.
 * onActivityCreated finds the views and calls loadServices when the network is up; loadServices
 * turns the spinner on, posts a form request naming the services data set, and passes the JSON
 * array reply to showServices. Failures show an empty list plus an error dialog; a request error
 * offers a retry that reloads or a cancel that resets the app.
 */
package com.melrezo.drphone;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public final class ServiceFragment extends Fragment {

	/**
	 * Each newInstance call overwrites this with the new fragment.
	 */
	private static ServiceFragment sInstance;

	private int position;

	private View rootView;

	private ServiceAdapter2 adapter;

	private SwipeRefreshLayout refreshLayout;

	private RecyclerView recyclerView;

	public ServiceFragment() {
	}

	public static ServiceFragment newInstance(int position) {
		sInstance = new ServiceFragment();
		sInstance.position = position;
		return sInstance;
	}

	/**
	 * Package-private, unlike the other loaders; the context parameter is used for dialogs, while
	 * getActivity() supplies the request queue.
	 */
	void loadServices(final Context context, String url) {
		// Switched on only if a swipe has not already done so.
		if (!refreshLayout.isRefreshing()) {
			refreshLayout.setRefreshing(true);
		}
		StringRequest stringRequest = new StringRequest(
				Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// A reply that comes after the fragment has left its screen is dropped.
				if (getContext() == null) return;
				// Reached only while the fragment is attached, so a late reply leaves the
				// indicator state untouched.
				refreshLayout.setRefreshing(false);
				try {
					// A body of exactly -1 means failure and gets the unknown-error dialog; any
					// other body must parse as a JSON array, or the catch shows the
					// unexpected-error dialog.
					if (!response.equals("-1")) {
						JSONArray services = new JSONArray(response);
						showServices(services);
					} else {
						showServices(new JSONArray());
						new AlertMessageDialog(
								context,
								"",
								getString(R.string.unknown_error),
								(byte) 0).show();
					}
				} catch (Exception ex) {
					showServices(new JSONArray());
					if (context != null) {
						new AlertMessageDialog(
								context,
								"",
								getString(R.string.unexpected_error),
								(byte) 0).show();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				refreshLayout.setRefreshing(false);
				if (null != context) {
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
										// Retry passes getActivity() rather than the captured
										// context, so the reload uses whatever activity the
										// fragment is attached to when the button is pressed.
										loadServices(
												getActivity(),
												AppConstants.values[0] +
														AppConstants.values[1] +
														AppConstants.values[5]);
									}
								},
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										// Cancel also passes the context to AppUtils.resetApp
										// after closing the dialog.
										AppUtils.resetApp(context);
									}
								}).show();
					} catch (Exception ex) {
						// the dialog could not be shown; ignored
					}
				}
			}
		}) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> params = new HashMap<>();
				params.put("Content-Type", "application/x-www-form-urlencoded");
				return params;
			}

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();
				params.put(AppConstants.values[6],
						AppConstants.values[8]);
				// The filename field selects the services entry of the shared table.
				params.put(AppConstants.values[7],
						AppConstants.values[29]);
				return params;
			}
		};
		RequestManager.getInstance(getActivity()).addToRequestQueue(
				stringRequest);
	}

	public void showServices(JSONArray services) {
		// Only the first call sets the layout manager; each later call builds a fresh
		// ServiceAdapter2 for the new array.
		if (adapter == null) {
			adapter = new ServiceAdapter2(getContext(), services);
			RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(
					getActivity(),
					LinearLayoutManager.VERTICAL,
					false);
			recyclerView.setLayoutManager(layoutManager);
			recyclerView.setAdapter(adapter);
		} else {
			recyclerView.setAdapter(adapter = new ServiceAdapter2(getContext(), services));
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_main_service);
		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_main_service);
		if (AppUtils.isNetworkAvailable(getContext())) {
			loadServices(
					getActivity(),
					AppConstants.values[0] +
							AppConstants.values[1] +
							AppConstants.values[5]);
		} else {
			// This dialog uses the three-argument form with no retry listener passed, so reloading
			// needs a swipe.
			new AlertMessageDialog(
					getContext(),
					"",
					getContext().getString(R.string.error_internet_message)).show();
		}
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (AppUtils.isNetworkAvailable(getContext())) {
					loadServices(
							getActivity(),
							AppConstants.values[0] +
									AppConstants.values[1] +
									AppConstants.values[5]);
				} else {
					new AlertMessageDialog(
							getContext(),
							"",
							getContext().getString(R.string.error_internet_message)).show();
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container,
							 Bundle savedInstanceState) {
		// The inflated view is cached and returned again if the view is recreated.
		if (rootView == null) {
			rootView = inflater.inflate(
					R.layout.fragment_main_service,
					container,
					false);
		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
