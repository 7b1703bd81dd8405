/*
 * Builds the drawer's list in code and routes its clicks: regions and the Favorites entry close
 * the drawer and pass their name to the hosting activity, while Contact us starts its own
 * activity. The activity must call setup after the view exists, because setup uses the adapter
 * made in onCreateView and ties the toolbar toggle to the DrawerLayout. isDrawerOpen, openDrawer
 * and closeDrawer act on the container view found in setup. refreshFavorites rebuilds the whole
 * list from CacheManager each time, so the counts follow the cache.
 */
package com.quavilix.radiosapp.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quavilix.radiosapp.R;
import com.quavilix.radiosapp.activity.ContactUsActivity;
import com.quavilix.radiosapp.activity.MainActivity;
import com.quavilix.radiosapp.callback.NavigationDrawerCallbacks;
import com.quavilix.radiosapp.model.NavigationDrawerSimpleItem;
import com.quavilix.radiosapp.model.Region;
import com.quavilix.radiosapp.service.StationList;
import com.quavilix.radiosapp.util.CacheManager;

/**
 * Lists Favorites, the regions of the cached station list and Contact us. Choosing a region or
 * Favorites closes the drawer and hands its name to the activity's NavigationDrawerCallbacks.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Set in onAttach; a host activity that does not implement NavigationDrawerCallbacks fails
     * there with a ClassCastException.
     */
    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    /**
     * The drawer's container view, looked up by id in setup; the open and close calls pass it to
     * DrawerLayout to say which drawer to move.
     */
    private View mFragmentContainerView;
    /**
     * Holds Region entries and one NavigationDrawerSimpleItem, so it is typed Object; each row
     * shows its item's toString, e.g. Bali (3).
     */
    private ArrayAdapter<Object> mAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        // A bare ListView has no background of its own, so the list is given white.
        listView.setBackgroundColor(Color.WHITE);
        mAdapter = new ArrayAdapter<Object>(getActivity(), android.R.layout.simple_list_item_1);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row's object, not its text, decides what selectItem does.
                selectItem(mAdapter.getItem(position));
            }
        });
        return listView;
    }

    public void setup(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // fragmentId must be the id of this fragment's container in the activity layout; the
        // drawer methods below all need the view found here.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close) {
            // Each time the drawer finishes opening, the host's keyboard is hidden; the cast means
            // the host must be a MainActivity.
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                ((MainActivity) getActivity()).hideKeyboard();
            }
        };
        mDrawerLayout.addDrawerListener(toggle);
        // Makes the toolbar icon match whether the drawer is open right now.
        toggle.syncState();
        // Fills the list now, which needs mAdapter from onCreateView.
        refreshFavorites();
        // The first region follows Favorites.
        if (mAdapter.getCount() > 2) {
            // Index 0 is Favorites, so index 1 is the first region. The check needs at least one
            // region besides Favorites and Contact us: with nothing cached the list has 2 entries
            // and nothing is selected.
            selectItem(mAdapter.getItem(1));
        }
    }

    private void selectItem(Object item) {
        // Contact us is the only NavigationDrawerSimpleItem that refreshFavorites adds, and its
        // action is the Intent built there; any other entry is handled as a Region.
        if (item instanceof NavigationDrawerSimpleItem) {
            startActivity((Intent) ((NavigationDrawerSimpleItem) item).getAction());
        } else {
            // Only region entries close the drawer; Contact us leaves it as it is behind the new
            // activity.
            closeDrawer();
            // For Favorites this is the localized favorites text, which StationListFragment
            // compares against to show the favorites list.
            mCallbacks.onNavigationDrawerItemSelected(((Region) item).getName());
        }
    }

    /**
     * Rebuilds the list, so the Favorites count is current.
     */
    public void refreshFavorites() {
        // Clearing first stops repeated refreshes from stacking duplicate rows.
        mAdapter.clear();
        // The favorites count comes from CacheManager as a string and is parsed here; text that is
        // not a number throws a NumberFormatException.
        mAdapter.add(new Region(getString(R.string.favorites),
                Integer.parseInt(CacheManager.getInstance().getFavoritesCount())));
        StationList stations = CacheManager.getInstance().getStationsCached();
        // With no cached station list, the drawer holds just Favorites and Contact us.
        if (stations != null) {
            mAdapter.addAll(stations.getRegions());
        }
        mAdapter.add(new NavigationDrawerSimpleItem(getString(R.string.contact_us),
                new Intent(getActivity(), ContactUsActivity.class)));
    }

    public boolean isDrawerOpen() {
        // False before setup has run, when there is no DrawerLayout yet; openDrawer and
        // closeDrawer need setup first.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    public void openDrawer() {
        mDrawerLayout.openDrawer(mFragmentContainerView);
    }

    public void closeDrawer() {
        mDrawerLayout.closeDrawer(mFragmentContainerView);
    }
}
