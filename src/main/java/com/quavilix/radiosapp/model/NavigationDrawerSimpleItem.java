/*
 * Navigation drawer entry pairing a display name with one action, either an Intent or a Fragment,
 * depending on which constructor built it. It reports the same drawer type code as Station.
 */
package com.quavilix.radiosapp.model;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.quavilix.radiosapp.base.NavigationDrawerItem;

public class NavigationDrawerSimpleItem implements NavigationDrawerItem {

    private String name;
    private Intent intent;
    private Fragment fragment;

    public NavigationDrawerSimpleItem(final String name, final Intent action) {
      this.name = name;
      this.intent = action;
    }

    public NavigationDrawerSimpleItem(final String name, final Fragment fragment) {
        this.name = name;
        this.fragment = fragment;
    }

    /**
     * Returns the Intent when one was given, otherwise the Fragment, so callers must check the
     * runtime type before acting on it.
     */
    public Object getAction() {
        return intent == null ? fragment : intent;
    }

    public String getName() {
      return name;
    }

    public void setName(String name) {
      this.name = name;
    }
    
    @Override
    public int getNavDrawerType() {
      return 1;
    }
    
    @Override
    public String toString() {
      return name;
    }
  }
