// Stand-in for ActionBarSherlock's SherlockFragmentActivity: a support FragmentActivity whose
// action bar and options menu are handed to the app through the Sherlock types; not the library.
package com.actionbarsherlock.app;

import android.support.v4.app.FragmentActivity;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

public class SherlockFragmentActivity extends FragmentActivity {

    public ActionBar getSupportActionBar() {
        return ActionBar.wrap(getActionBar());
    }

    public MenuInflater getSupportMenuInflater() {
        return new MenuInflater(getMenuInflater());
    }

    @Override
    public final boolean onCreateOptionsMenu(android.view.Menu menu) {
        super.onCreateOptionsMenu(menu);
        return onCreateOptionsMenu(Menu.wrap(menu));
    }

    @Override
    public final boolean onOptionsItemSelected(android.view.MenuItem item) {
        return onOptionsItemSelected(MenuItem.wrap(item));
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }
}
