/*
 * Drives MainActivity's drawer rows, the options-menu publisher filter and order dialogs, the back
 * key and the review prompt under Robolectric. It checks the activities started, the preferences
 * written and the rows the tabs reload. Helpers find a tab in the pager fragment by class, find
 * the first list view in its view tree depth-first, and read its rows as publishers or titles
 * according to entry type. Dialog clicks and server answers arrive through the main looper, so
 * most checks poll with Robo.waitFor.
 */
package com.telribex.together;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.telribex.common.PopupActivity;
import com.telribex.together.fragment.PageSlidingTabStripFragment;
import com.telribex.together.fragment.Tab4Fragment;
import com.telribex.together.fragment.Tab5Fragment;
import com.telribex.together.model.DailyEntry;
import com.telribex.together.model.MyWebToonEntry;
import com.telribex.util.ApplicationManageUtil;
import com.telribex.util.SharedPreferencesHelper;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Jobs 4, 6, 7 and 8: the drawer's rows, the publisher filter and order dialogs, back twice and the review prompt. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	/**
	 * Reads the same shared preferences the app writes, so saved settings can be asserted
	 * directly.
	 */
	private final SharedPreferencesHelper perf = new SharedPreferencesHelper();

	@Before
	public void setUp() {
		StubServer.reset();
	}

	/**
	 * The row view is built by the adapter rather than taken from the screen, then item-clicked.
	 * It is returned so the push row's check box can be read after the click.
	 */
	private static View drawer(MainActivity main, int row) {
		ListView list = (ListView) main.findViewById(R.id.left_drawer);
		View v = list.getAdapter().getView(row, null, list);
		list.performItemClick(v, row, row);
		return v;
	}

	private static String started(MainActivity main) {
		return Robo.nextStarted(main).getComponent().getClassName();
	}

	/**
	 * Returns whether the latest toast came to show exactly this text before the wait gave up.
	 */
	private static boolean toast(String text) {
		return Robo.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void drawerRowsOpenTheirScreens() {
		MainActivity main = Robo.start();
		drawer(main, 0);
		assertEquals(LoginIdActivity.class.getName(), started(main));
		drawer(main, 1);
		// Drawer row 1 starts a share chooser; the text being shared sits in the intent the
		// chooser wraps.
		Intent chooser = Robo.nextStarted(main);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("http://goo.gl/6jp0FI", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		drawer(main, 2);
		assertEquals(QnaActivity.class.getName(), started(main));
		// Row 3 is skipped here because the push test below covers it.
		drawer(main, 4);
		PopupActivity notice = Robo.follow(main, PopupActivity.class);
		assertEquals("http://banner.example/api/toon.banner.php", shadowOf((WebView) notice.findViewById(R.id.wv_popup)).getLastLoadedUrl());
	}

	@Test
	public void pushRowSwitchesThroughTheServer() {
		MainActivity main = Robo.start();
		// The first click turns push off. The preference is read with a default of true, so false
		// proves it was written.
		CheckBox box = (CheckBox) drawer(main, 3).findViewById(R.id.push_check);
		assertFalse(box.isChecked());
		assertFalse(perf.getValue("pref.pushonoff", true));
		assertTrue(toast("PUSH 받지 않습니다.."));
		// The row is rebuilt so its box shows the new state. The default of false proves that the
		// second click wrote true.
		box = (CheckBox) drawer(main, 3).findViewById(R.id.push_check);
		assertTrue(box.isChecked());
		assertTrue(perf.getValue("pref.pushonoff", false));
		assertTrue(toast("신작/뉴스를 PUSH 통해서 알려드립니다."));

		// the server is gone: the network dialog, whose button restarts from the launcher
		StubServer.stop();
		// With the server stopped, the toggle request fails.
		drawer(main, 3);
		Dialog d = StartTest.dialog(main.getString(R.string.dialog_msg_network_state_check));
		StartTest.click(d, true);
		assertTrue(main.isFinishing());
		assertEquals(IntroActivity.class.getName(), started(main));
	}

	/**
	 * Searches the pager's child fragments by class and fails with the class name if none matches.
	 */
	private static Fragment tab(MainActivity main, Class<?> cls) {
		Fragment pager = main.getSupportFragmentManager().findFragmentByTag(PageSlidingTabStripFragment.TAG);
		for (Fragment f : pager.getChildFragmentManager().getFragments()) if (cls.isInstance(f)) return f;
		throw new AssertionError(cls.getSimpleName());
	}

	/**
	 * A depth-first search that returns v itself or its first AbsListView descendant, and null if
	 * there is none.
	 */
	private static AbsListView list(View v) {
		if (v instanceof AbsListView) return (AbsListView) v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			AbsListView l = list(((ViewGroup) v).getChildAt(i));
			if (l != null) return l;
		}
		return null;
	}

	/** The rows a tab shows of the given entry type (ad rows left out), as publisher or title. */
	private static List<String> rows(MainActivity main, Class<?> tab) {
		List<String> out = new ArrayList<>();
		View v = tab(main, tab).getView();
		AbsListView l = v == null ? null : list(v);
		// An empty list is returned while the tab has no view or no adapter yet, so waits can keep
		// polling this.
		if (l == null || l.getAdapter() == null) return out;
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			Object o = l.getAdapter().getItem(i);
			if (o instanceof DailyEntry) out.add(((DailyEntry) o).getPublisher());
			if (o instanceof MyWebToonEntry) out.add(((MyWebToonEntry) o).getMainTitle());
		}
		return out;
	}

	/**
	 * Asserts that the filter menu item was handled and returns the dialog it opened.
	 */
	private static AlertDialog filter(MainActivity main) {
		assertTrue(shadowOf(main).clickMenuItem(R.id.menu_filter));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The dialog's positive button; its click arrives through the main looper. */
	private static void ok(AlertDialog d) {
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waiting until the dialog closes makes sure the click has run before the stored values
		// are read.
		assertTrue(Robo.waitFor(() -> !d.isShowing()));
	}

	@Test
	public void publisherFilterIsSavedAndTabsReload() {
		MainActivity main = Robo.start();
		List<String> two = Arrays.asList("naver", "lezhin");
		AlertDialog d = filter(main);
		d.findViewById(R.id.cb_check_all).performClick();
		((CheckBox) d.findViewById(R.id.cb_01)).setChecked(true);
		((CheckBox) d.findViewById(R.id.cb_02)).setChecked(true);
		ok(d);
		// Each publisher ticked is saved with a URL-encoded separator, %7C, in front of it.
		assertEquals("%7Cnaver%7Clezhin", perf.getValue("pref.dayPub", "x"));
		// This waits until the "daily" tab has reloaded and shows only rows from the two
		// publishers chosen.
		assertTrue(Robo.waitFor(() -> !rows(main, Tab5Fragment.class).isEmpty() && two.containsAll(rows(main, Tab5Fragment.class))));

		// none ticked: nothing saved
		d = filter(main);
		// The dialog reopens with the saved state: "all" unticked and the second box ticked.
		assertFalse(((CheckBox) d.findViewById(R.id.cb_check_all)).isChecked());
		assertTrue(((CheckBox) d.findViewById(R.id.cb_02)).isChecked());
		d.findViewById(R.id.cb_check_all).performClick();
		// The two clicks on "all" tick everything and then untick everything, leaving no box
		// ticked.
		d.findViewById(R.id.cb_check_all).performClick();
		ok(d);
		assertEquals("%7Cnaver%7Clezhin", perf.getValue("pref.dayPub", "x"));

		// ticking "all" above already stored every box as ticked: OK now means no filter
		d = filter(main);
		// The last box is still ticked, which is the state the first "all" click stored.
		assertTrue(((CheckBox) d.findViewById(R.id.cb_25)).isChecked());
		ok(d);
		// OK with every box ticked saves an empty string, meaning no filter, and the tab then
		// shows other publishers again.
		assertEquals("", perf.getValue("pref.dayPub", "x"));
		assertTrue(Robo.waitFor(() -> !two.containsAll(rows(main, Tab5Fragment.class))));
	}

	@Test
	public void orderDialogSavesAndTabsReload() throws Exception {
		StubServer.start();
		// Each series is marked as read for this device's id, so the "my" tab lists these three.
		for (String udx : new String[] {"10101", "10201", "10501"}) {
			URL read = new URL("http://toonapi.example/api/toon.world.api.new.php?flag=add_lastview&udx=" + udx + "&deviceid=" + ApplicationManageUtil.getDeviceId());
			try (InputStream in = read.openStream()) { in.readAllBytes(); }
		}
		MainActivity main = Robo.start();
		assertTrue(Robo.waitFor(() -> rows(main, Tab4Fragment.class).equals(Arrays.asList("하늘 정원", "검은 별", "밤의 탐정"))));
		assertTrue(shadowOf(main).clickMenuItem(R.id.menu_order));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the order dialog is saved as pref.subOrder 1, and the toast names Korean
		// alphabetical order.
		shadowOf(d).clickOnItem(1);
		ok(d);
		assertEquals(1, perf.getValue("pref.subOrder", 0));
		assertTrue(toast("가나다순으로 정렬합니다."));
		assertTrue(Robo.waitFor(() -> rows(main, Tab4Fragment.class).equals(Arrays.asList("검은 별", "밤의 탐정", "하늘 정원"))));
	}

	@Test
	public void backTwiceLeaves() {
		MainActivity main = Robo.start();
		// The first back press only shows the toast and keeps the activity open; the second one
		// finishes it.
		main.onBackPressed();
		assertEquals("'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	/**
	 * Every dialog shown so far is scanned, not only the latest. A dialog without a SweetAlert
	 * title view gives null and is skipped.
	 */
	private static boolean reviewShown() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView t = (TextView) d.findViewById(cn.pedant.SweetAlert.R.id.title_text);
			if (t != null && t.getText().toString().equals("잠깐! 여기보세요")) return true;
		}
		return false;
	}

	@Test
	public void reviewPromptOnTheThirdVisit() {
		// Robo.start is the first visit, and each IntroActivity that leads to MainActivity adds
		// one more. The second visit shows no prompt and the third does, with pref.appVisite at 3.
		Robo.start();
		Robo.follow(Robolectric.buildActivity(IntroActivity.class).setup().get(), MainActivity.class);
		assertFalse(reviewShown());
		MainActivity main = Robo.follow(Robolectric.buildActivity(IntroActivity.class).setup().get(), MainActivity.class);
		assertEquals(3, perf.getValue("pref.appVisite", 0));
		StartTest.click(StartTest.dialog("잠깐! 여기보세요"), true);
		// Confirming the prompt opens this app's own store page.
		assertEquals("market://details?id=com.telribex.together", Robo.nextStarted(main).getDataString());
	}
}
