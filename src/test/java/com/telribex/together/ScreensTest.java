/*
 * Smoke-tests startup. Each activity in the list is built and set up with an intent carrying all
 * the extras given here, and each of the seven tab fragments is attached to a bare
 * FragmentActivity. A crash during setup fails the test; beyond that, the assertions check only
 * that the activity was not destroyed and that the fragment has a view.
 */
package com.telribex.together;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.telribex.common.PopupActivity;
import com.telribex.together.fragment.Tab1Fragment;
import com.telribex.together.fragment.Tab2Fragment;
import com.telribex.together.fragment.Tab3Fragment;
import com.telribex.together.fragment.Tab4Fragment;
import com.telribex.together.fragment.Tab5Fragment;
import com.telribex.together.fragment.Tab6Fragment;
import com.telribex.together.fragment.Tab7Fragment;
import com.telribex.together.register.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Every screen of the manifest, and each tab fragment in a FragmentActivity, starts without a crash. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	@Test
	public void everyActivityStarts() {
		Class<?>[] screens = {IntroActivity.class, MainActivity.class, DetailViewActivity.class, AdWebviewActivity.class,
				SearchResultsActivity.class, LoginIdActivity.class, RegisterActivity.class, QnaActivity.class,
				GroupListActivity.class, GroupDetailActivity.class, PopupActivity.class};
		for (Class<?> screen : screens) {
			// A fresh intent for each screen, so nothing one screen adds to its intent reaches the
			// next.
			Intent intent = new Intent().putExtra("udx", "1").putExtra("type", "my").putExtra("title", "t")
					.putExtra("targetUrl", "http://toonapi.example/").putExtra("searchQuery", "a").putExtra("GroupID", "1")
					.putExtra("url", "http://banner.example/api/toon.banner.php");
			// The cast is unchecked; every entry in the array is an Activity subclass.
			@SuppressWarnings("unchecked")
			Activity a = Robolectric.buildActivity((Class<Activity>) screen, intent).setup().get();
			assertFalse(screen.getSimpleName(), a.isDestroyed());
		}
	}

	@Test
	public void everyTabFragmentStarts() {
		Fragment[] tabs = {Tab1Fragment.newInstance(0), Tab2Fragment.newInstance(1), Tab3Fragment.newInstance(2),
				Tab4Fragment.newInstance(3), Tab5Fragment.newInstance(4), Tab6Fragment.newInstance(5), Tab7Fragment.newInstance(6)};
		for (Fragment tab : tabs) {
			// A new host for each fragment, so fragments never share a container.
			FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
			// commitNow runs the transaction at once, so the fragment's view exists when it is
			// checked.
			host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
			assertFalse(tab.getClass().getSimpleName(), tab.getView() == null);
		}
	}
}
