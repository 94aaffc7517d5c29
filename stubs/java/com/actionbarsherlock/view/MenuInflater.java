// Stand-in for ActionBarSherlock's MenuInflater: inflates through the platform inflater into the wrapped menu; not the library.
package com.actionbarsherlock.view;

public class MenuInflater {

    private final android.view.MenuInflater inflater;

    public MenuInflater(android.view.MenuInflater inflater) {
        this.inflater = inflater;
    }

    public void inflate(int menuRes, Menu menu) {
        inflater.inflate(menuRes, menu.menu);
    }
}
