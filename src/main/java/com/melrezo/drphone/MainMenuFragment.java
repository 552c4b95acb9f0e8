/*
 * Shows a vertical list of menu entries from a MainMenuAdapter that is built only from the
 * context, with no data passed in. The view is inflated only once and reused on later onCreateView
 * calls. The list itself is wired in onActivityCreated, which needs rootView to exist first.
 */
package com.melrezo.drphone;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class MainMenuFragment extends Fragment {
    private static MainMenuFragment instance;
    private int pageIndex;
    private View rootView;
    private RecyclerView menuRecycler;
    private MainMenuAdapter menuAdapter;
    /**
     * Stores the page number on the new fragment and keeps a reference to it in the static
     * instance field.
     */
    public static final MainMenuFragment newInstance(int page){
        instance = new MainMenuFragment();
        instance.pageIndex = page;
        return instance;
    }
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_main_menu, container, false);
        }

        return rootView;
    }
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each time this runs, a new adapter and layout manager are created, even when the same
        // cached view is reused.
        menuRecycler = (RecyclerView) rootView.findViewById(R.id.recycler_main_menu);
        menuAdapter = new MainMenuAdapter(getContext());
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        menuRecycler.setLayoutManager(mLayoutManager);
        menuRecycler.setAdapter(menuAdapter);
    }
    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
}
