/*
 * Loads product types, brands and categories for a list screen with swipe-to-refresh.
 * onActivityCreated finds the list and refresh views and starts loadProducts when the network is
 * up; loadProducts turns the spinner on, posts a form request, and hands the three arrays from the
 * JSON object reply to showProducts, which builds a ProductTypeAdapter from them. Failures pass
 * three empty arrays to showProducts and then show an error dialog, and a request error offers
 * retry or reset.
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
import org.json.JSONObject;

public final class ProductFragment extends Fragment {

	/**
	 * Replaced on each newInstance call; it holds the latest fragment created.
	 */
	private static ProductFragment sInstance;

	private int position;

	private View rootView;

	private RecyclerView recyclerView;

	private ProductTypeAdapter adapter;

	private SwipeRefreshLayout refreshLayout;

	public ProductFragment() {
	}

	public static ProductFragment newInstance(int position) {
		sInstance = new ProductFragment();
		sInstance.position = position;
		return sInstance;
	}

	private void loadProducts(final Context context, String url) {
		// A swipe has already switched the indicator on, so it is set here only for loads started
		// elsewhere, such as the first load or a retry.
		if (!refreshLayout.isRefreshing()) {
			refreshLayout.setRefreshing(true);
		}
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				refreshLayout.setRefreshing(false);
				try {
					// The literal reply -1 is treated as a server-side failure and reported with
					// the unknown-error message.
					if (!response.equals("-1")) {
						JSONObject object = new JSONObject(response);
						// All three keys must be present; if any is missing, getJSONArray throws
						// and the catch below shows empty lists with the unexpected-error message.
						JSONArray types = object.getJSONArray(AppConstants.values[38]);
						JSONArray brands = object.getJSONArray(AppConstants.values[44]);
						JSONArray categories = object.getJSONArray(AppConstants.values[45]);
						showProducts(types, brands, categories);
					} else {
						showProducts(new JSONArray(), new JSONArray(), new JSONArray());
						new AlertMessageDialog(
								context,
								"",
								getString(R.string.unknown_error),
								(byte) 0).show();
					}
				} catch (Exception ex) {
					showProducts(new JSONArray(), new JSONArray(), new JSONArray());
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
										// Retry reuses the captured context and the same URL, so
										// it restarts the whole load, spinner included.
										loadProducts(
												context,
												AppConstants.values[0] +
														AppConstants.values[1] +
														AppConstants.values[5]);
									}
								},
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										// Cancel does more than close: it also passes the context
										// to AppUtils.resetApp.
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
				// Requests the product-types data set under the shared key pair.
				params.put(AppConstants.values[7],
						AppConstants.values[37]);
				return params;
			}
		};
		RequestManager.getInstance(getActivity()).addToRequestQueue(
				stringRequest);
	}

	public void showProducts(JSONArray types, JSONArray brands, JSONArray categories) {
		// The first call installs a vertical layout manager; later calls replace the adapter with
		// one built from the new arrays.
		if (adapter == null) {
			adapter = new ProductTypeAdapter(getContext(), types, brands, categories);
			RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(
					getActivity(),
					LinearLayoutManager.VERTICAL,
					false);
			recyclerView.setLayoutManager(layoutManager);
			recyclerView.setAdapter(adapter);
		} else {
			recyclerView.setAdapter(adapter = new ProductTypeAdapter(getContext(), types, brands, categories));
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_main_product);
		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_product_type);
		if (AppUtils.isNetworkAvailable(getContext())) {
			loadProducts(
					getActivity(),
					AppConstants.values[0] +
							AppConstants.values[1] +
							AppConstants.values[5]);
		} else {
			// Without a network only a message is shown, with no retry listener, so the user must
			// swipe to try again.
			new AlertMessageDialog(
					getContext(),
					"",
					getContext().getString(R.string.error_internet_message),
					(byte) 0).show();
		}
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Each swipe repeats the network check before loading.
				if (AppUtils.isNetworkAvailable(getContext())) {
					loadProducts(
							getActivity(),
							AppConstants.values[0] +
									AppConstants.values[1] +
									AppConstants.values[5]);
				} else {
					new AlertMessageDialog(
							getContext(),
							"",
							getContext().getString(R.string.error_internet_message),
							(byte) 0).show();
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container,
							 Bundle savedInstanceState) {
		// Keeps the first inflated view, so a recreated view returns the same tree.
		if (rootView == null) {
			rootView = inflater.inflate(
					R.layout.fragment_main_product,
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
