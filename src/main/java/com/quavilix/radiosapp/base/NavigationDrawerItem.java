package com.quavilix.radiosapp.base;

/**
 * An entry that can be listed in the navigation drawer.
 */
public interface NavigationDrawerItem {
    int getNavDrawerType();
}
