/*
 * Shows the news list in a swipe-to-refresh screen. onCreateView inflates and caches the root
 * view, onActivityCreated looks up the list, refresh and empty-text views and starts the first
 * load, and loadNews posts a form request whose JSON array reply goes to showNews. A network error
 * and a reply that is not an array both end in showNews with an empty array, so the empty text
 * replaces the old rows.
 */
package com.melrezo.drphone;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public final class NewsFragment extends Fragment {

	/**
	 * Overwritten by each newInstance call, so it refers to the most recently created fragment.
	 */
	private static NewsFragment sInstance;

	private int position;

	private View rootView;

	private SwipeRefreshLayout refreshLayout;

	private RecyclerView recyclerView;

	private MainNewsAdapter adapter;

	private TextView emptyView;

	public NewsFragment() {
	}

	public static NewsFragment newInstance(int position) {
		sInstance = new NewsFragment();
		sInstance.position = position;
		return sInstance;
	}

	/**
	 * Does not turn the refresh indicator on itself; it only turns it off when the reply or error
	 * arrives, so a first load shows no spinner unless a swipe started one.
	 */
	private void loadNews(String url) {
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Stopped before parsing so the indicator ends even when the body fails to parse.
				refreshLayout.setRefreshing(false);
				try {
					JSONArray news = new JSONArray(response);
					showNews(news);
				} catch (Exception ex) {
					showNews(new JSONArray());
				}
			}
		},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showNews(new JSONArray());
						refreshLayout.setRefreshing(false);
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
				// The form carries the shared key pair and sets the filename field to the news
				// entry of the table.
				Map<String, String> params = new HashMap<>();
				params.put(AppConstants.values[6],
						AppConstants.values[8]);
				params.put(AppConstants.values[7],
						AppConstants.values[21]);
				return params;
			}
		};
		// Requires the fragment to be attached, since getContext() is used to reach the
		// application context for the queue.
		RequestManager.getInstance(getContext().getApplicationContext())
				.addToRequestQueue(stringRequest);
	}

	public void showNews(JSONArray news) {
		// The empty text is shown exactly when the array has no entries, for example after any
		// failed load.
		if (news.length() > 0) {
			emptyView.setVisibility(View.GONE);
		} else emptyView.setVisibility(View.VISIBLE);
		// The layout manager is set only on the first call; later calls swap in a new adapter over
		// the new array rather than updating the old one.
		if (adapter == null) {
			adapter = new MainNewsAdapter(getContext(), news);
			RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(
					getActivity(),
					LinearLayoutManager.VERTICAL,
					false);
			recyclerView.setLayoutManager(layoutManager);
			recyclerView.setAdapter(adapter);
		} else {
			recyclerView.setAdapter(adapter = new MainNewsAdapter(getContext(), news));
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Relies on onCreateView having filled rootView, which the fragment lifecycle runs before
		// this callback.
		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_news);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_main_news);
		emptyView = (TextView) rootView.findViewById(R.id.tv_no_content);
		recyclerView.setHasFixedSize(true);
		recyclerView.setItemViewCacheSize(10);
		if (AppUtils.isNetworkAvailable(getContext())) {
			loadNews(AppConstants.values[0] +
					AppConstants.values[1] +
					AppConstants.values[5]);
		} else {
			// Retry calls loadNews directly without checking the network again; cancel only closes
			// the dialog.
			new AlertMessageDialog(
					getContext(),
					"",
					getContext().getString(R.string.error_internet_message),
					getContext().getString(R.string.retry),
					getContext().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							loadNews(AppConstants.values[0] +
									AppConstants.values[1] +
									AppConstants.values[5]);
						}
					},
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (AppUtils.isNetworkAvailable(getContext())) {
					loadNews(AppConstants.values[0] +
							AppConstants.values[1] +
							AppConstants.values[5]);
				} else {
					new AlertMessageDialog(
							getContext(),
							"",
							getContext().getString(R.string.error_internet_message),
							getContext().getString(R.string.retry),
							getContext().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									loadNews(AppConstants.values[0] +
											AppConstants.values[1] +
											AppConstants.values[5]);
								}
							},
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
				}

			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container,
							 Bundle savedInstanceState) {
		// The inflated view is kept across view recreation, so later calls return the same tree
		// with its existing list and adapter.
		if (rootView == null) {
			rootView = inflater.inflate(
					R.layout.fragment_main_news,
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
