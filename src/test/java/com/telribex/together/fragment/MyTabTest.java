/*
 * Robolectric tests for the my tab, Tab4Fragment. readSome first records reads, a bookmark and
 * saved places on StubServer through the same request the app sends, then the app starts and each
 * sub-tab's list or empty message is checked. Helpers come from ListTabsTest, and reset calls
 * watch before Robo.start so settle counts every request. empty checks that the no-rows view with
 * its message has replaced the list; toast settles first so the latest toast is the one the
 * delete's answer caused.
 */
package com.telribex.together.fragment;

import static com.telribex.together.fragment.ListTabsTest.open;
import static com.telribex.together.fragment.ListTabsTest.opens;
import static com.telribex.together.fragment.ListTabsTest.row;
import static com.telribex.together.fragment.ListTabsTest.rowOf;
import static com.telribex.together.fragment.ListTabsTest.send;
import static com.telribex.together.fragment.ListTabsTest.settle;
import static com.telribex.together.fragment.ListTabsTest.shows;
import static com.telribex.together.fragment.ListTabsTest.tab;
import static com.telribex.together.fragment.ListTabsTest.udx;
import static com.telribex.together.fragment.ListTabsTest.watch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.telribex.together.AdWebviewActivity;
import com.telribex.together.DetailViewActivity;
import com.telribex.together.GroupListActivity;
import com.telribex.together.MainActivity;
import com.telribex.together.R;
import com.telribex.together.Robo;
import com.telribex.together.model.GroupBanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.StubServer;

/** Job 9: the "my" tab's subscriptions, saved places, recent views and bookmarks. */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest {
	/**
	 * The subscriptions list's empty message, expected for every weekday with no subscribed series
	 * and at launch when nothing was read.
	 */
	private static final String NONE = "구독중인 웹툰이 없습니다.\n\n오른쪽으로 슬라이딩 하셔서 원하시는 웹툰을 구독하세요.";

	@Before
	public void reset() {
		StubServer.start();
		StubServer.reset();
		watch();
	}

	/** What the viewer and the web viewer leave: 101 read to its last episode 5, 102 to 1 of 4, a bookmark, a saved place. */
	static void readSome() throws Exception {
		// Episode udx values append a two-digit episode to the series, as the comment above reads:
		// 10105 is 101's episode 5 and 10201 is 102's episode 1; save_bookmark_last carries udx 1,
		// which the saved list later shows as its row.
		send("flag=add_lastview&udx=10105");
		send("flag=add_lastview&udx=10201");
		send("flag=bookmark&udx=10203");
		send("flag=save_bookmark&bk_subject=Links&bk_url=http://toonapi.example/link/1");
		send("flag=save_bookmark_last&udx=1&bk_subject=Dict&bk_url=http://toonapi.example/link/2");
	}

	/**
	 * Reads the color of the ColorDrawable behind the row's inner my_webtoon_row view, where read
	 * state shows.
	 */
	private static int color(View v) {
		return ((ColorDrawable) v.findViewById(R.id.my_webtoon_row).getBackground()).getColor();
	}

	/**
	 * settle first, because a delete's toast appears only once the server answers; ShadowToast
	 * gives the most recent toast, so an earlier one does not count.
	 */
	private static void toast(String text) {
		settle();
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	private static void empty(Tab4Fragment t, int button, String message) {
		// The message view is found before any click and read after settle; button 0 checks the
		// list already shown.
		TextView no = t.getView().findViewById(R.id.tv_my_webtoon_no);
		if (button != 0) t.getView().findViewById(button).performClick();
		settle();
		assertEquals(message, no.getText().toString());
		// Both visibility checks together mean the no-rows view replaced the list rather than
		// sitting beside it.
		assertEquals(View.VISIBLE, t.getView().findViewById(R.id.lv_my_webtoon_no).getVisibility());
		assertEquals(View.GONE, t.getView().findViewById(R.id.lv_my_webtoon).getVisibility());
	}

	@Test
	public void subscriptionsByDayGreyedWhenReadAndOpened() throws Exception {
		readSome();
		MainActivity main = Robo.start();
		Tab4Fragment t = tab(main, Tab4Fragment.class);
		shows(t, 0, "101", "102");
		// 101 was read to its last episode and gets trans_dark; 102, read to 1 of 4, stays
		// transparent.
		assertEquals(main.getResources().getColor(R.color.trans_dark), color(rowOf(t, "101")));
		assertEquals(main.getResources().getColor(R.color.transparent), color(rowOf(t, "102")));
		opens(open(main, rowOf(t, "102")), DetailViewActivity.class, "udx", "102");
		// The groups banner has no udx, so its row is found by item type.
		assertEquals(GroupListActivity.class.getName(), open(main, row(t, o -> o instanceof GroupBanner)).getComponent().getClassName());

		// days, rows and buttons are parallel arrays; "" in rows means that day expects the empty
		// message, so wed gives NONE while mon gives only 101, and days[i] names the failing day
		// in the message.
		String[] days = {"mon", "tue", "wed", "thu", "fri", "sat", "sun", "etc"}, rows = {"101", "102", "", "101", "", "", "", ""};
		int[] buttons = {R.id.ly_mw_mon, R.id.ly_mw_tue, R.id.ly_mw_wed, R.id.ly_mw_thu, R.id.ly_mw_fri, R.id.ly_mw_sat, R.id.ly_mw_sun, R.id.ly_mw_etc};
		for (int i = 0; i < days.length; i++) {
			t.getView().findViewById(buttons[i]).performClick();
			settle();
			if (rows[i].isEmpty()) empty(t, 0, NONE);
			else assertEquals(days[i], Arrays.asList(rows[i]), udx(t));
		}
		// ly_tab3_list goes back to the full list after the day filters.
		shows(t, R.id.ly_tab3_list, "101", "102");
	}

	@Test
	public void savedRecentAndBookmarksOpenAndDelete() throws Exception {
		readSome();
		MainActivity main = Robo.start();
		Tab4Fragment t = tab(main, Tab4Fragment.class);
		// The saved place is row udx 1: its title is the save_bookmark subject, while its
		// ly_last_subs line ends with the last-place subject Dict and opens link/2, and the row as
		// a whole opens link/1.
		shows(t, R.id.ly_tab3_savelist, "1");
		View saved = rowOf(t, "1");
		assertEquals("Links", ((TextView) saved.findViewById(R.id.tv_my_etc_title)).getText().toString());
		assertTrue(((TextView) saved.findViewById(R.id.tv_last_subs)).getText().toString().endsWith(" > Dict"));
		saved.findViewById(R.id.ly_last_subs).performClick();
		opens(shadowOf(main).getNextStartedActivity(), AdWebviewActivity.class, "targetUrl", "http://toonapi.example/link/2");
		opens(open(main, saved), AdWebviewActivity.class, "targetUrl", "http://toonapi.example/link/1");
		saved.findViewById(R.id.ly_recycle_bin).performClick();
		toast("삭제되었습니다.");
		empty(t, R.id.ly_tab3_savelist, "북마크한 웹툰이 없습니다.");

		shows(t, R.id.ly_tab3_bookmark, "10203");
		rowOf(t, "10203").findViewById(R.id.ly_recycle_bin).performClick();
		// Checked before toast settles, so the row leaves the adapter without waiting for the
		// server's answer.
		assertEquals(Arrays.asList(), udx(t));
		toast("삭제되었습니다.");
		empty(t, R.id.ly_tab3_bookmark, "책갈피한 웹툰이 없습니다.");

		// Recent views come newest first: 10201 was sent after 10105.
		shows(t, R.id.ly_tab3_viewlist, "10201", "10105");
		opens(open(main, rowOf(t, "10201")), DetailViewActivity.class, "udx", "10201");
		StubServer.stop();
		// With the server stopped the delete fails: the failure toast shows, yet 10105 stays out
		// of the adapter, so a row removed before the answer is not put back.
		rowOf(t, "10105").findViewById(R.id.ly_recycle_bin).performClick();
		toast("삭제에 실패하였습니다. 지속되면 문의해주시기 바랍니다.");
		assertEquals(Arrays.asList("10201"), udx(t));
		StubServer.start();
	}

	@Test
	public void emptyListsShowTheirMessage() {
		// Nothing was sent, so every sub-tab is empty; the first check reads the list shown at
		// launch without a click.
		Tab4Fragment t = tab(Robo.start(), Tab4Fragment.class);
		// Each sub-tab's label is the app's own word for its list.
		assertEquals("북마크 책갈피", ((TextView) t.getView().findViewById(R.id.tv_tab3_savelist)).getText() + " " + ((TextView) t.getView().findViewById(R.id.tv_tab3_bookmark)).getText());
		empty(t, 0, NONE);
		empty(t, R.id.ly_tab3_savelist, "북마크한 웹툰이 없습니다.");
		empty(t, R.id.ly_tab3_viewlist, "최근 본 웹툰이 없습니다.");
		empty(t, R.id.ly_tab3_bookmark, "책갈피한 웹툰이 없습니다.");
	}
}
