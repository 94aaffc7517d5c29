/*
 * Robolectric tests drive the main screen's recommended, weekly, genre, completed and links tabs
 * against StubServer, checking which rows each list shows and which screen a row opens. reset
 * starts and clears the server and calls watch before each test, so the counter that settle polls
 * sees every Volley request the app queues. settle must follow any click that loads a list before
 * udx or items read the adapter. tab finds a fragment inside the pager, and list and items walk
 * its view tree to the adapter; shows, rowOf, open and opens combine these into one step per
 * check, and MyTabTest and NativeAdTest reuse them.
 */
package com.telribex.together.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.android.volley.RequestQueue;
import com.telribex.common.AppController;
import com.telribex.together.AdWebviewActivity;
import com.telribex.together.DetailViewActivity;
import com.telribex.together.MainActivity;
import com.telribex.together.R;
import com.telribex.together.Robo;
import com.telribex.together.model.CategoryEntry;
import com.telribex.together.model.DailyEntry;
import com.telribex.together.model.MyEtcEntry;
import com.telribex.together.model.MyWebToonEntry;
import com.telribex.util.ApplicationManageUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import stubserver.StubServer;

/** Jobs 10-14: the recommended, weekly, genre, completed and links tabs against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ListTabsTest {

	/**
	 * Order matters: the server is started and cleared before the app launches, and watch
	 * registers on the request queue before any test calls Robo.start, so no list request escapes
	 * the count.
	 */
	@Before
	public void reset() {
		StubServer.start();
		StubServer.reset();
		watch();
	}

	// ---- helpers, also used by MyTabTest and NativeAdTest ----

	private static AtomicInteger busy;

	/** Counts the app's Volley requests not yet answered (call before the app starts). */
	static void watch() {
		// Each call makes a fresh counter, and the lambda captures it as n, so a listener added by
		// an earlier call keeps updating its own old counter rather than the one settle reads.
		AtomicInteger n = busy = new AtomicInteger();
		// Queued adds one and finished subtracts one, so the count is 0 only when every queued
		// request has finished; other event kinds leave it unchanged.
		AppController.getInstance().getRequestQueue().addRequestEventListener((r, e) -> {
			if (e == RequestQueue.RequestEvent.REQUEST_QUEUED) n.incrementAndGet();
			if (e == RequestQueue.RequestEvent.REQUEST_FINISHED) n.decrementAndGet();
		});
	}

	/** Waits until every request the app has queued (lists and the ads they ask for) is answered. */
	static void settle() {
		// The count starts at 0, so if nothing has been queued yet the condition holds at once;
		// the assertion fails with its message when waitFor reports false.
		assertTrue("requests left unanswered", Robo.waitFor(() -> busy.get() == 0));
	}

	/**
	 * Looks up the pager fragment by its TAG, then takes the first of the pager's child fragments
	 * that is an instance of cls; a tab not among the children fails with AssertionError instead
	 * of returning null.
	 */
	static <T extends Fragment> T tab(MainActivity main, Class<T> cls) {
		Fragment pager = main.getSupportFragmentManager().findFragmentByTag(PageSlidingTabStripFragment.TAG);
		for (Fragment f : pager.getChildFragmentManager().getFragments()) if (cls.isInstance(f)) return cls.cast(f);
		throw new AssertionError("no " + cls.getSimpleName());
	}

	/**
	 * Depth-first search: returns v itself when it is a list, otherwise the first list found among
	 * its children in order, and null when the subtree holds none.
	 */
	static AbsListView list(View v) {
		if (v instanceof AbsListView) return (AbsListView) v;
		// The instanceof test in the loop condition stops at once for plain views, which have no
		// children to visit.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			AbsListView l = list(((ViewGroup) v).getChildAt(i));
			if (l != null) return l;
		}
		return null;
	}

	static List<Object> items(Fragment tab) {
		List<Object> out = new ArrayList<>();
		ListAdapter a = list(tab.getView()).getAdapter();
		// A list whose adapter is not set yet yields an empty result, because the loop condition
		// checks a for null before counting.
		for (int i = 0; a != null && i < a.getCount(); i++) out.add(a.getItem(i));
		return out;
	}

	/** The udx of each list row, ads and banners left out. */
	static List<String> udx(Fragment tab) {
		List<String> out = new ArrayList<>();
		// Items that are none of the four entry types get "" from udxOf and are dropped, which
		// leaves out ads and banners while keeping the order of the rest.
		for (Object o : items(tab)) if (!udxOf(o).isEmpty()) out.add(udxOf(o));
		return out;
	}

	/** Clicks `button` of the tab (when not 0); once answered, its rows are exactly `expected`. */
	static void shows(Fragment tab, int button, String... expected) {
		// button 0 means read the current list without clicking; performClick returns false when
		// the view has no click listener, so a button that does nothing fails here.
		if (button != 0) assertTrue(tab.getView().findViewById(button).performClick());
		// settle comes between the click and the check so the compared rows are the server's
		// answer, not the list from before; the comparison is ordered, so expected must follow
		// display order.
		settle();
		assertEquals(Arrays.asList(expected), udx(tab));
	}

	/** The view the adapter makes for the first row whose item passes test. */
	static View row(Fragment tab, Predicate<Object> test) {
		AbsListView l = list(tab.getView());
		// getView with a null convertView builds a fresh view for that position, so the result is
		// the adapter's own binding of the item rather than a row on screen.
		for (int i = 0; i < l.getAdapter().getCount(); i++) if (test.test(l.getAdapter().getItem(i))) return l.getAdapter().getView(i, null, l);
		throw new AssertionError("no such row");
	}

	static View rowOf(Fragment tab, String udx) {
		return row(tab, o -> udxOf(o).equals(udx));
	}

	private static String udxOf(Object o) {
		// Each entry class has its own getUdx; any other object, null included, maps to "", which
		// udx treats as not a row.
		return o instanceof DailyEntry ? ((DailyEntry) o).getUdx() : o instanceof CategoryEntry ? ((CategoryEntry) o).getUdx()
				: o instanceof MyWebToonEntry ? ((MyWebToonEntry) o).getUdx() : o instanceof MyEtcEntry ? ((MyEtcEntry) o).getUdx() : "";
	}

	/** Clicks the first view of `row` (itself included) that has a click listener; returns the screen it started. */
	static Intent open(MainActivity main, View row) {
		// clickable finds the row itself or its first descendant with a listener;
		// getNextStartedActivity then takes the newest started intent off the shadow's list, or
		// null when the click started nothing.
		View v = clickable(row);
		assertNotNull("nothing to click", v);
		v.performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	/** Taps the screen on the first row of list; returns the screen it started. */
	static Intent tap(MainActivity main, AbsListView list) {
		// Unlike open, which calls a listener directly, this sends a down/up pair through the
		// list's parent at 10 px inside the list's top-left corner, so a view drawn over the list
		// there takes the touch first.
		ViewGroup parent = (ViewGroup) list.getParent();
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
			parent.dispatchTouchEvent(MotionEvent.obtain(now, now, action, list.getLeft() + 10, list.getTop() + 10, 0));
		// The list's item click is posted from the up event, so the main looper is idled before
		// the started screen is read.
		ShadowLooper.idleMainLooper();
		return shadowOf(main).getNextStartedActivity();
	}

	/**
	 * Same depth-first order as list: the row itself wins over its children, so a row with its own
	 * listener is clicked as a whole even when a child has one too.
	 */
	private static View clickable(View v) {
		if (v.hasOnClickListeners()) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View c = clickable(((ViewGroup) v).getChildAt(i));
			if (c != null) return c;
		}
		return null;
	}

	static void opens(Intent i, Class<?> cls, String key, String value) {
		// The component is compared by class name, and the extra by its String.valueOf form, so a
		// numeric extra such as udx 102 matches "102" and a missing one reads as "null".
		assertEquals(cls.getName(), i.getComponent().getClassName());
		assertEquals(value, String.valueOf(i.getExtras().get(key)));
	}

	/** Sends one request to the server as this device does (the state the app's other screens leave). */
	static void send(String query) throws Exception {
		// loginid is left blank and deviceid is this device's id, so what the server records here
		// is tied to the same device the app later asks for; opening and closing the stream is
		// enough to send the request.
		new URL("http://toonapi.example/api/toon.world.api.new.php?" + query + "&loginid=&deviceid=" + ApplicationManageUtil.getDeviceId()).openStream().close();
	}

	// ---- job 10 ----

	@Test
	public void recommendedListsTheFourRankings() {
		Tab5Fragment t = tab(Robo.start(), Tab5Fragment.class);
		settle();
		// The first answer may repeat a series across rankings; leaving out 111, 112 and 113, ten
		// distinct udx values must appear.
		assertEquals(10, udx(t).stream().distinct().filter(u -> !u.matches("11[123]")).count());
		// Each button swaps in one ranking, checked in the server's order.
		shows(t, R.id.ly_tab5_new, "115", "114", "109", "108", "103", "110", "105", "106", "104", "102", "107", "101");
		shows(t, R.id.ly_tab5_publish, "111", "102", "104", "112", "101", "110", "103", "107", "113", "105", "114", "106", "115");
		shows(t, R.id.ly_tab5_amature, "109", "108");
	}

	// ---- job 11 ----

	@Test
	public void weeklyShowsTodayThenADayAndAPublisher() {
		MainActivity main = Robo.start();
		Tab1Fragment t = tab(main, Tab1Fragment.class);
		// week is indexed by Calendar.DAY_OF_WEEK after mapping: Calendar gives 1 for Sunday
		// through 7 for Saturday, and d == 1 ? 7 : d - 1 turns that into 1 for Monday through 7
		// for Sunday; a Wednesday (4) picks week[3], "103,114", a Sunday picks week[7], "106", and
		// index 0 is never used.
		String[] week = {"", "101,107", "102,110", "103,114", "101,115", "104,110", "105", "106"};
		int d = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		List<String> today = Arrays.asList(week[d == 1 ? 7 : d - 1].split(","));
		settle();
		// Sorted before comparing because only which series today shows is checked here, not their
		// order.
		assertEquals(today, udx(t).stream().sorted().collect(Collectors.toList()));

		shows(t, R.id.tv_day_8, "108", "109");
		// tv_day_9 opens the ly_select chooser instead of loading a list; picking ly_select_1
		// loads that list and hides the chooser again.
		t.getView().findViewById(R.id.tv_day_9).performClick();
		assertEquals(View.VISIBLE, t.getView().findViewById(R.id.ly_select).getVisibility());
		shows(t, R.id.ly_select_1, "102", "101");
		assertEquals(View.GONE, t.getView().findViewById(R.id.ly_select).getVisibility());
		opens(open(main, rowOf(t, "102")), DetailViewActivity.class, "udx", "102");
	}

	@Test
	public void weeklyRowOpensByItsType() {
		MainActivity main = Robo.start();
		Tab1Fragment t = tab(main, Tab1Fragment.class);
		t.getView().findViewById(R.id.tv_day_9).performClick();
		// One list can hold rows that open differently: 114 opens the web viewer at its link with
		// its title, 115 opens the market with ACTION_VIEW.
		shows(t, R.id.ly_select_12, "114");
		Intent web = open(main, rowOf(t, "114"));
		opens(web, AdWebviewActivity.class, "targetUrl", "http://toonapi.example/toon/114");
		assertEquals("웹 연재관", web.getStringExtra("title"));
		// The chooser closed after the first pick, so tv_day_9 is clicked again before the next
		// one.
		t.getView().findViewById(R.id.tv_day_9).performClick();
		shows(t, R.id.ly_select_13, "115");
		Intent market = open(main, rowOf(t, "115"));
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.example.comicreader", market.getDataString());
	}

	// ---- job 12 ----

	@Test
	public void genreListsByCategoryAndSort() {
		MainActivity main = Robo.start();
		Tab2Fragment t = tab(main, Tab2Fragment.class);
		shows(t, R.id.ly_cate_3, "112", "103");
		// Started again in the same process: the remembered category loads with its own sort.
		shows(tab(Robo.start(), Tab2Fragment.class), 0, "112", "103");
		// t still belongs to the first main screen, which keeps loading after the second start.
		shows(t, R.id.ly_cate_9, "108", "109");
		opens(open(main, rowOf(t, "109")), DetailViewActivity.class, "udx", "109");
	}

	// ---- job 13 ----

	@Test
	public void completedListsByPublisher() {
		MainActivity main = Robo.start();
		Tab3Fragment t = tab(main, Tab3Fragment.class);
		shows(t, R.id.ly_end_naver, "111", "113");
		shows(t, R.id.ly_end_lezhin, "112");
		opens(open(main, rowOf(t, "112")), DetailViewActivity.class, "udx", "112");
		// A publisher without completed series: the blank view covers the rows of the last answer.
		View blank = t.getView().findViewById(R.id.ly_blank_listview);
		t.getView().findViewById(R.id.ly_end_nate).performClick();
		settle();
		assertEquals(View.VISIBLE, blank.getVisibility());
		// tap is needed here rather than open: open would call the row's listener directly,
		// whatever covers it, while a real touch reaching the blank view starts nothing and gives
		// null.
		assertNull("a hidden row opened", tap(main, list(t.getView())));
		shows(t, R.id.ly_end_naver, "111", "113");
		assertEquals(View.GONE, blank.getVisibility());
		// The same tap now reaches the first row, so a screen is started.
		assertNotNull(tap(main, list(t.getView())));
	}

	// ---- job 14 ----

	@Test
	public void linksShowTheThreeGridsAndOpenATile() {
		MainActivity main = Robo.start();
		Tab6Fragment t = tab(main, Tab6Fragment.class);
		settle();
		// The links tab opens on a grid with three tiles; each pair in the loop gives a grid
		// button and its tile count, community 2 and movie 1.
		assertEquals(3, items(t).size());
		for (int[] c : new int[][] {{R.id.ly_tab6_community, 2}, {R.id.ly_tab6_movie, 1}}) {
			t.getView().findViewById(c[0]).performClick();
			settle();
			assertEquals(c[1], items(t).size());
		}
		// A grid picked before the last one's answer came: its own tiles only.
		t.getView().findViewById(R.id.ly_tab6_webtoon).performClick();
		// The second click comes before settle, so both requests are in flight; a count of 1 is
		// movie's, not webtoon's 3 or both added together.
		t.getView().findViewById(R.id.ly_tab6_movie).performClick();
		settle();
		assertEquals(1, items(t).size());
		// An always-true test picks the first tile, the only one left.
		Intent tile = open(main, row(t, o -> true));
		opens(tile, AdWebviewActivity.class, "targetUrl", "http://toonapi.example/link/6");
		assertEquals("애니 영화관", tile.getStringExtra("title"));
	}

}
