package com.telribex.together;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.telribex.together.fragment.PageSlidingTabStripFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (mvn test -Dtest=AppStart; not part of the test run): the launcher
 * against the server stand-in, up to MainActivity, printing the screen reached and its tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() {
		MainActivity main = Robo.start();
		Robo.waitFor(() -> false);
		Fragment pager = main.getSupportFragmentManager().findFragmentByTag(PageSlidingTabStripFragment.TAG);
		System.out.println("Reached " + main.getClass().getSimpleName() + " (" + main.getTitle() + ")");
		for (Fragment tab : pager.getChildFragmentManager().getFragments()) {
			System.out.println("  tab " + tab.getClass().getSimpleName() + ": " + rows(tab.getView()) + " rows");
		}
	}

	private static int rows(View v) {
		if (v instanceof AbsListView) return ((AbsListView) v).getAdapter() == null ? 0 : ((AbsListView) v).getAdapter().getCount();
		int n = 0;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) n += rows(((ViewGroup) v).getChildAt(i));
		return n;
	}
}
