/*
 * Exercises the group list screen, the Tab7Fragment that pages groups by the same rule, and the
 * group detail screen, under Robolectric against StubServer. record() adds a Volley request-event
 * listener that logs each group-list request as it is queued and as it finishes, into the shared
 * asked and answered lists. It also flags overlap when a page is queued while an earlier one is
 * still unanswered, and the tests compare those logs with the pages they expect. openList()
 * reaches the list as a member does: it first records a read on the server so the "my" tab shows a
 * group banner row. The detail tests hold a request's network dispatch on a CountDownLatch, which
 * controls when its answer arrives relative to layout or to the screen being destroyed.
 */
package com.telribex.together;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.telribex.common.AppController;
import com.telribex.together.fragment.PageSlidingTabStripFragment;
import com.telribex.together.fragment.Tab4Fragment;
import com.telribex.together.fragment.Tab7Fragment;
import com.telribex.together.model.GroupBanner;
import com.telribex.util.NetworkHelper;
import com.telribex.util.SharedPreferencesHelper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

/** Jobs 23 and 24: the hot group list from the "my" tab's banner row, its pages, and a group's detail. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
	/**
	 * asked keeps the now_page number of each queued list request, in order, while answered keeps
	 * the URL of each finished one. When asked is longer than answered, a request is still
	 * pending.
	 */
	private final List<String> asked = new ArrayList<>(), answered = new ArrayList<>();
	/**
	 * Set by |= in the listener, so once any request has overlapped another it stays true for the
	 * rest of the test.
	 */
	private boolean overlap;

	/**
	 * Each test starts from StubServer's reset state; the tests that stop the server or change its
	 * data build on this.
	 */
	@Before
	public void reset() {
		StubServer.reset();
	}

	/** The group list requests the app sends and those answered, in order; whether one was sent while another was pending. */
	private void record() {
		// The listener sees every request on the app's queue, so it filters by URL first.
		AppController.getInstance().getRequestQueue().addRequestEventListener((req, event) -> {
			// Detail and other requests are ignored, so the two lists count only list pages.
			if (!req.getUrl().contains("/open/groups/list/")) return;
			if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
				// This is checked before the add. Page 1 queued at 0 asked and 0 answered gives
				// false, and page 2 queued after page 1 finished (1 and 1) gives false. Page 2
				// queued while page 1 is pending (1 and 0) sets it true.
				overlap |= asked.size() > answered.size();
				// The whole URL is replaced by the captured digits, so "...now_page=2&..." is
				// stored as "2". A URL without now_page does not match and is stored unchanged.
				asked.add(req.getUrl().replaceAll(".*now_page=(\\d+).*", "$1"));
			}
			// Only the size of answered is ever read.
			if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) answered.add(req.getUrl());
		});
	}

	/** A member who reads a series has a subscription, so the "my" tab shows its groups banner row; it opens the list. */
	private GroupListActivity openList() throws Exception {
		// The server must be running before the direct read below, which goes straight to it
		// rather than through the app.
		StubServer.start();
		try (InputStream in = new URL("http://toonapi.example/api/toon.world.api.new.php?flag=add_lastview&udx=10101&loginid=reader").openStream()) {
			// Reading the whole body lets the request complete before the app starts and loads the
			// "my" tab.
			in.readAllBytes();
		}
		// Set before Robo.start, so the app starts as the member whose read was just recorded.
		new SharedPreferencesHelper().put("pref.id", "reader");
		MainActivity main = Robo.start();
		// Installed once the main screen is up; from here on, every group-list request is logged.
		record();
		Fragment pager = main.getSupportFragmentManager().findFragmentByTag(PageSlidingTabStripFragment.TAG);
		// The first child fragment of the pager is expected to be the "my" tab; the next line
		// checks this.
		Fragment my = pager.getChildFragmentManager().getFragments().get(0);
		assertTrue(my instanceof Tab4Fragment);
		ListView list = my.getView().findViewById(R.id.lv_my_webtoon);
		// More than one row means the tab's load has arrived with both the banner row and at least
		// one series.
		assertTrue(Robo.waitFor(() -> list.getAdapter().getCount() > 1));
		int banner = 0;
		while (!(list.getAdapter().getItem(banner) instanceof GroupBanner)) banner++;
		// getView builds a fresh row for the banner item, and a click on its ads_row opens the
		// group list.
		list.getAdapter().getView(banner, null, list).findViewById(R.id.ads_row).performClick();
		return Robo.follow(main, GroupListActivity.class);
	}

	/**
	 * Reads the text of the TextView with this id inside a row or other view.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void hotListPageByPageOpensDetail() throws Exception {
		GroupListActivity groups = openList();
		ListView list = groups.findViewById(R.id.scroll);
		// Page 1 (4 groups) leaves fewer than 20 rows below the visible ones, so page 2 follows; page 3, past the end, is empty.
		assertTrue(Robo.waitFor(() -> answered.size() >= 3));
		// The first three requests asked pages 1, 2 and 3, in that order.
		assertEquals("[1, 2, 3]", asked.subList(0, 3).toString());
		// Each page was queued only after the one before it had been answered.
		assertFalse(overlap);
		// Page 1 gives 4 rows, page 2 gives 1 and the empty page 3 gives 0, so 4 + 1 + 0 = 5 rows.
		assertEquals(5, list.getAdapter().getCount());
		// The empty page ends the list: a scroll to its end asks no further page.
		assertTrue(Robo.waitFor(() -> asked.size() == answered.size()));
		// A new listener on the same activity, scrolled to first 0, 5 visible, 5 total, shows the
		// very end of the list. Because the list has ended, it must not ask for page 4.
		groups.new EndlessScrollListener().onScroll(list, 0, 5, 5);
		assertEquals("[1, 2, 3]", asked.toString());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("주말 등산 모임", text(row, R.id.tv_group_name));
		assertEquals("함께 산에 올라요", text(row, R.id.tv_group_info));
		assertEquals("3", text(row, R.id.tv_group_cnt));
		assertEquals("서울", text(row, R.id.tv_locale));
		// Row 4, the last one, is the single group that came on page 2.
		assertEquals("웹툰 작가 지망생", text(list.getAdapter().getView(4, null, list), R.id.tv_group_name));

		row.findViewById(R.id.layout_group_item).performClick();
		GroupDetailActivity detail = Robo.follow(groups, GroupDetailActivity.class);
		// The detail screen receives the first row's group id as the GroupID extra; the default of
		// 0 would mean the extra was missing.
		assertEquals(1, detail.getIntent().getIntExtra("GroupID", 0));
	}

	/** The scroll rule, before the list has ended (page 1 failed): a next page only within 20 rows of the end, and none while one is pending. */
	@Test
	public void listScrollAsksTheNextPageNearTheEnd() {
		// The server is started and then stopped, so the screen's page 1 request fails and the
		// list does not end.
		StubServer.start();
		StubServer.stop();
		try {
			// Installed before the activity is built, so its first page request is logged too.
			record();
			GroupListActivity groups = Robolectric.buildActivity(GroupListActivity.class).setup().get();
			ListView list = groups.findViewById(R.id.scroll);
			// Without the activity's own listener, layout-driven scroll callbacks cannot queue
			// requests; only the explicit onScroll calls below do.
			list.setOnScrollListener(null);	// only the scrolls below
			// This waits until the failed page has been answered and nothing is pending, so the
			// counts below start from a settled state.
			assertTrue(Robo.waitFor(() -> answered.size() > 0 && asked.size() == answered.size()));
			int sent = asked.size();
			GroupListActivity.EndlessScrollListener scroll = groups.new EndlessScrollListener();
			// With first 0, 10 visible and 40 total, 40 - (0 + 10) = 30 rows remain below the
			// visible ones. That is more than 20, so no request is sent.
			scroll.onScroll(list, 0, 10, 40);
			assertEquals(sent, asked.size());
			// The next two scrolls leave 40 - (10 + 10) = 20 rows and then 40 - (11 + 10) = 19
			// rows below the visible ones.
			scroll.onScroll(list, 10, 10, 40);
			scroll.onScroll(list, 11, 10, 40);
			// Between them exactly one page is asked for, so the second scroll adds nothing,
			// whether the threshold or the pending request holds it back.
			assertEquals(sent + 1, asked.size());
			// The page asked for is page 1 again, because that page failed and the list never
			// advanced past it.
			assertEquals("1", asked.get(sent));
			assertFalse(overlap);
		} finally {
			// Restarted in finally, so the server is up again even if an assertion fails.
			StubServer.start();
		}
	}

	@Test
	public void tab7LoadsItsPagesInAFragmentActivity() {
		StubServer.start();
		// A bare FragmentActivity host shows that the tab loads its pages without the main screen
		// around it.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		record();
		Tab7Fragment tab = Tab7Fragment.newInstance(6);
		// commitNow creates the fragment's view at once, so the next line can read it.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
		ListView list = tab.getView().findViewById(R.id.scroll);
		assertTrue(Robo.waitFor(() -> answered.size() >= 3));
		// Pages 1 to 3 are requested in order here, as on the list screen.
		assertEquals("[1, 2, 3]", asked.subList(0, 3).toString());
		assertEquals(5, list.getAdapter().getCount());
		// Row 1 is the second group of page 1.
		assertEquals("영화 보는 밤", text(list.getAdapter().getView(1, null, list), R.id.tv_group_name));
		// The empty page 3 ends the list: a scroll to its end asks no further page.
		assertTrue(Robo.waitFor(() -> asked.size() == answered.size()));
		// The same end rule holds for the tab: at the very end of a list that has ended, no page 4
		// is requested.
		tab.new EndlessScrollListener().onScroll(list, 0, 5, 5);
		assertEquals("[1, 2, 3]", asked.toString());
		// Back from the back stack, the tab loads its list anew, not a second copy.
		FragmentManager fm = host.getSupportFragmentManager();
		// Replacing the tab and adding the change to the back stack destroys the tab's view while
		// keeping the fragment.
		fm.beginTransaction().replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
		fm.executePendingTransactions();
		// Popping the back stack restores the tab with a new view, and that view reloads pages 1
		// to 3.
		fm.popBackStackImmediate();
		// Six answers means the three from the first load plus the three from the reload.
		assertTrue(Robo.waitFor(() -> answered.size() >= 6));
		// The view is looked up again because it was recreated. The row count is still 5 rather
		// than 10, so the reload replaced the rows instead of adding to them.
		assertEquals(5, ((ListView) tab.getView().findViewById(R.id.scroll)).getAdapter().getCount());
	}

	/** A group the app cannot read ends its page there: the rows before it show, and the next page follows. */
	@Test
	public void unreadableGroupKeepsTheRowsBeforeIt() throws Exception {
		// The default data is read from stubs/data.json, relative to the test's working directory.
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data.json")), StandardCharsets.UTF_8));
		// The second group of the data loses its "intro" field.
		data.getJSONArray("groups").getJSONObject(1).remove("intro");
		Path file = Files.createTempFile("groups", ".json");
		Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
		// The property is set before the server is reset and started below, so those calls come
		// after it points at the edited copy.
		System.setProperty("stub.data", file.toString());
		try {
			StubServer.reset();
			StubServer.start();
			record();
			// The tab and the list screen are both built here, so their requests interleave on the
			// same queue; six answers means three pages each.
			FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
			Tab7Fragment tab = Tab7Fragment.newInstance(6);
			host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
			GroupListActivity groups = Robolectric.buildActivity(GroupListActivity.class).setup().get();
			assertTrue(Robo.waitFor(() -> answered.size() >= 6));
			for (ListView list : new ListView[] {tab.getView().findViewById(R.id.scroll), groups.findViewById(R.id.scroll)}) {
				// Row 0 is the first group. Page 1 stops at the group without "intro", so the rest
				// of page 1 is dropped, and page 2's single group is appended. That gives 1 + 1 =
				// 2 rows.
				assertEquals(2, list.getCount());
				// Row 1 carries the same name as row 4 of the full list, which is the group from
				// page 2.
				assertEquals("웹툰 작가 지망생", text(list.getAdapter().getView(1, null, list), R.id.tv_group_name));
			}
		} finally {
			// The property is cleared before the reset, so the server returns to its default data;
			// the temporary file is then deleted.
			System.clearProperty("stub.data");
			StubServer.reset();
			Files.delete(file);
		}
	}

	@Test
	public void detailShowsTheGroupAndJoinAsksForTheApp() throws Exception {
		GroupListActivity groups = openList();
		ListView list = groups.findViewById(R.id.scroll);
		assertTrue(Robo.waitFor(() -> list.getAdapter().getCount() > 0));
		// As over a real network, the answer comes after the screen is laid out (the member row's width counts).
		CountDownLatch laidOut = new CountDownLatch(1);
		// A second listener holds the detail request before it goes to the network, for at most 10
		// seconds, until laidOut is counted down.
		AppController.getInstance().getRequestQueue().addRequestEventListener((req, event) -> {
			if (event == RequestQueue.RequestEvent.REQUEST_NETWORK_DISPATCH_STARTED && req.getUrl().contains("/detail/"))
				try { laidOut.await(10, TimeUnit.SECONDS); } catch (InterruptedException e) { }
		});
		list.getAdapter().getView(0, null, list).findViewById(R.id.layout_group_item).performClick();
		GroupDetailActivity detail = Robo.follow(groups, GroupDetailActivity.class);
		View v = detail.getWindow().getDecorView();
		// The answer is released only once the member row has a width, so it is applied to a
		// screen that is already laid out.
		assertTrue(Robo.waitFor(() -> detail.findViewById(R.id.layout_join_member_list).getWidth() > 0));
		laidOut.countDown();
		// The title is filled only when the answer arrives, so this has to wait rather than read
		// it at once.
		assertTrue(Robo.waitFor(() -> "주말 등산 모임".equals(text(v, R.id.layout_title))));
		assertEquals("함께 산에 올라요", text(v, R.id.textview_intro_title));
		assertEquals("매주 토요일 아침 서울 근교 산행", text(v, R.id.textview_intro_text));
		assertEquals("3명", text(v, R.id.textview_join_member_count));
		assertEquals("서울 강남구", text(v, R.id.textview_group_location));
		// Three child views in the member list match the count of 3 shown above.
		assertEquals(3, ((LinearLayout) detail.findViewById(R.id.layout_join_member_list)).getChildCount());

		detail.findViewById(R.id.button_join_group).performClick();
		Dialog join = LoginTest.shown("동호회 모아 가입!");
		// Confirming the join dialog starts a view intent for an app store page.
		join.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
		Intent market = Robo.nextStarted(detail);
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertTrue(market.getDataString().startsWith("market://details?id=com.leanus.android.moa"));
		detail.findViewById(R.id.button_join_group).performClick();
		join = LoginTest.shown("동호회 모아 가입!");
		// The second time the dialog is cancelled instead; the check at the end shows that nothing
		// is started.
		join.findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));	// its closing animation
		assertFalse(join.isShowing());
		assertTrue(shadowOf(detail).getNextStartedActivity() == null);

		// The back control finishes the detail screen.
		detail.findViewById(R.id.ly_back).performClick();
		assertTrue(detail.isFinishing());
	}

	/** Left before its answer came, the detail screen loads nothing into its destroyed views. */
	@Test
	public void detailLeftBeforeItsAnswerLoadsNothing() {
		StubServer.start();
		// left holds every request's dispatch until the screen is gone; done is counted down when
		// a request finishes.
		CountDownLatch left = new CountDownLatch(1), done = new CountDownLatch(1);
		// This listener does not filter by URL, so it holds the detail request along with any
		// other.
		AppController.getInstance().getRequestQueue().addRequestEventListener((req, event) -> {
			if (event == RequestQueue.RequestEvent.REQUEST_NETWORK_DISPATCH_STARTED)
				try { left.await(10, TimeUnit.SECONDS); } catch (InterruptedException e) { }
			if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) done.countDown();
		});
		Intent intent = new Intent(AppController.getInstance(), GroupDetailActivity.class).putExtra("GroupID", 1);
		// The screen runs through setup to destroyed while its request is still held.
		Robolectric.buildActivity(GroupDetailActivity.class, intent).setup().pause().stop().destroy();
		// Releasing the request after destroy makes its answer arrive for views that no longer
		// exist.
		left.countDown();
		// Waiting for FINISHED makes the answer's delivery run inside the test.
		assertTrue(Robo.waitFor(() -> done.getCount() == 0));
	}

	@Test
	public void failedDetailShowsTheNetworkOrMaintenanceDialog() {
		Robo.start();
		ConnectivityManager cm = (ConnectivityManager) AppController.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkHelper.destroy();
		Intent intent = new Intent(AppController.getInstance(), GroupDetailActivity.class).putExtra("GroupID", 2);
		// With the server stopped, every detail request fails, so only the phone's network state
		// decides which dialog is shown.
		StubServer.stop();
		try {
			// The mobile network is reported as available but not connected, which leads to the
			// network dialog.
			shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, false));
			GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class, intent).setup().get();
			Dialog d = LoginTest.shown(detail.getString(R.string.dialog_msg_network_state_check));
			d.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
			// The network dialog's confirm restarts the app from IntroActivity and finishes the
			// detail screen.
			assertEquals(IntroActivity.class.getName(), Robo.nextStarted(detail).getComponent().getClassName());
			assertTrue(detail.isFinishing());

			// Now the network is connected but the server is still down, so the same failure shows
			// the maintenance dialog instead.
			shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true));
			detail = Robolectric.buildActivity(GroupDetailActivity.class, intent).setup().get();
			d = LoginTest.shown("서버 점검중입니다.");
			d.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
			assertTrue(detail.isFinishing());
		} finally {
			// Restarted in finally, as in the scroll test.
			StubServer.start();
		}
	}
}
