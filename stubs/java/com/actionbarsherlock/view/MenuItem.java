// Stand-in for ActionBarSherlock's MenuItem: wraps the platform menu item; not the library.
package com.actionbarsherlock.view;

import android.view.View;

/**
 * Each call makes a new wrapper, so two wrappers of one platform item are different objects; in
 * ActionBarSherlock, MenuItem is an interface the library implements.
 */
public class MenuItem {

    private final android.view.MenuItem item;

    private MenuItem(android.view.MenuItem item) {
        this.item = item;
    }

    public static MenuItem wrap(android.view.MenuItem item) {
        return item == null ? null : new MenuItem(item);
    }

    public interface OnActionExpandListener {
        boolean onMenuItemActionExpand(MenuItem item);

        boolean onMenuItemActionCollapse(MenuItem item);
    }

    public int getItemId() {
        return item.getItemId();
    }

    public View getActionView() {
        return item.getActionView();
    }

    public MenuItem setVisible(boolean visible) {
        item.setVisible(visible);
        return this;
    }

    public boolean collapseActionView() {
        return item.collapseActionView();
    }

    public MenuItem setOnActionExpandListener(final OnActionExpandListener listener) {
        item.setOnActionExpandListener(listener == null ? null : new android.view.MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(android.view.MenuItem menuItem) {
                return listener.onMenuItemActionExpand(wrap(menuItem));
            }

            @Override
            public boolean onMenuItemActionCollapse(android.view.MenuItem menuItem) {
                return listener.onMenuItemActionCollapse(wrap(menuItem));
            }
        });
        return this;
    }
}
