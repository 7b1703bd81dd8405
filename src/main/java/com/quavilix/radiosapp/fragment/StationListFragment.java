/*
 * Builds a plain list of Station rows from arguments fixed at creation: the category picks the
 * favorites or one region of the cached list, the limit trims it and a flag appends a placeholder
 * row. The list is computed once in onCreateView, and the same List backs both the adapter and the
 * click handler, so a clicked position indexes that list directly. The hosting activity receives
 * every click through OnStationSelectListener, the placeholder row included.
 */
package com.quavilix.radiosapp.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quavilix.radiosapp.R;
import com.quavilix.radiosapp.model.Station;
import com.quavilix.radiosapp.service.StationList;
import com.quavilix.radiosapp.util.CacheManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the stations of one region, or the favorites. With moreStations set the list ends with a
 * "more stations" row; a limit above 0 caps the stations shown.
 */
public class StationListFragment extends Fragment {

    /**
     * Argument keys; newInstance writes them and getStations reads them.
     */
    private static final String ARG_CATEGORY = "category";
    private static final String ARG_MORE_STATIONS = "more_stations";
    private static final String ARG_LIMIT = "limit";

    public interface OnStationSelectListener {
        void onStationSelected(Station station);
    }

    /**
     * Set in onAttach; the host activity must implement OnStationSelectListener.
     */
    private OnStationSelectListener mListener;

    /**
     * Create through this factory: getStations reads the arguments, and a fragment built without
     * them has none to read.
     */
    public static StationListFragment newInstance(String category, boolean moreStations, int limit) {
        Bundle args = new Bundle();
        args.putString(ARG_CATEGORY, category);
        args.putBoolean(ARG_MORE_STATIONS, moreStations);
        args.putInt(ARG_LIMIT, limit);
        StationListFragment fragment = new StationListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mListener = (OnStationSelectListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Final so that the click listener below indexes the same list the adapter shows.
        final List<Station> stations = getStations();
        ListView listView = new ListView(getActivity());
        listView.setAdapter(new ArrayAdapter<Station>(getActivity(), android.R.layout.simple_list_item_1, stations));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mListener.onStationSelected(stations.get(position));
            }
        });
        return listView;
    }

    private List<Station> getStations() {
        String category = getArguments().getString(ARG_CATEGORY);
        int limit = getArguments().getInt(ARG_LIMIT);
        List<Station> stations = new ArrayList<>();
        // Favorites is recognised by the localized favorites text, the same string the drawer
        // passes as Favorites' name.
        if (getString(R.string.favorites).equals(category)) {
            stations.addAll(CacheManager.getInstance().getFavorites().getStationList());
        } else {
            StationList cached = CacheManager.getInstance().getStationsCached();
            // With nothing cached, a region gives an empty list, which leaves only the more row if
            // that row is asked for.
            if (cached != null) {
                stations.addAll(cached.getStationListByRegion(category));
            }
        }
        // For example, a limit of 3 with 7 stations keeps the first 3, while a limit of 0 or less
        // keeps them all. The copy gives a list that no longer depends on the larger one.
        if (limit > 0 && stations.size() > limit) {
            stations = new ArrayList<>(stations.subList(0, limit));
        }
        if (getArguments().getBoolean(ARG_MORE_STATIONS)) {
            // The placeholder is added after the limit, so it is never trimmed. Its id and name
            // are both the more_stations text, which is how a listener can tell it from a real
            // station.
            Station more = new Station();
            more.setId(getString(R.string.more_stations));
            more.setName(getString(R.string.more_stations));
            stations.add(more);
        }
        return stations;
    }

    public void hideKeyboard() {
        // Uses the decor view's window token, so the keyboard is hidden for the whole window
        // whichever view has focus.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
    }
}
