// Stand-in for ActionBarSherlock's ActionBar: forwards to the platform action bar; not the library.
package com.actionbarsherlock.app;

public class ActionBar {

    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    /** The wrapper of the platform bar, or null when the window has none. */
    static ActionBar wrap(android.app.ActionBar bar) {
        return bar == null ? null : new ActionBar(bar);
    }

    public void setDisplayHomeAsUpEnabled(boolean enabled) {
        bar.setDisplayHomeAsUpEnabled(enabled);
    }

    public void setDisplayShowHomeEnabled(boolean enabled) {
        bar.setDisplayShowHomeEnabled(enabled);
    }

    public void setHomeButtonEnabled(boolean enabled) {
        bar.setHomeButtonEnabled(enabled);
    }

    public void setTitle(CharSequence title) {
        bar.setTitle(title);
    }
}
