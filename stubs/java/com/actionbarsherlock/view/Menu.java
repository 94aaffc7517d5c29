// Stand-in for ActionBarSherlock's Menu: wraps the platform menu; not the library.
package com.actionbarsherlock.view;

public class Menu {

    final android.view.Menu menu;

    private Menu(android.view.Menu menu) {
        this.menu = menu;
    }

    public static Menu wrap(android.view.Menu menu) {
        return menu == null ? null : new Menu(menu);
    }

    public MenuItem findItem(int id) {
        return MenuItem.wrap(menu.findItem(id));
    }
}
