// Stand-in for ActionBarSherlock's SherlockFragment: a support Fragment whose options menu is
// handed to the app through the Sherlock types; not the library.
package com.actionbarsherlock.app;

import android.support.v4.app.Fragment;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

public class SherlockFragment extends Fragment {

    @Override
    public final void onCreateOptionsMenu(android.view.Menu menu, android.view.MenuInflater inflater) {
        onCreateOptionsMenu(Menu.wrap(menu), new MenuInflater(inflater));
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }
}
