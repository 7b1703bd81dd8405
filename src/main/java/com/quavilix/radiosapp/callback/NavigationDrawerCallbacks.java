package com.quavilix.radiosapp.callback;

/**
 * Implemented by the activity that hosts NavigationDrawerFragment; gets the name of the chosen
 * region, or Favorites.
 */
public interface NavigationDrawerCallbacks {
    void onNavigationDrawerItemSelected(String categoryId);
}
