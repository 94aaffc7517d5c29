/*
 * Drives the drawer's Q&A and notice rows from a started MainActivity under Robolectric. The Q&A
 * test follows the QnaActivity the drawer starts, then checks what its WebView loads as the write,
 * update, list and cancel controls are pressed, and as the page's JavaScript bridge reports a
 * post. assertButtons checks that the write control and the update/list pair take turns being
 * shown. The notice test reads the drawer's version row, follows the PopupActivity it starts,
 * checks how its links are handled, and checks what closing it leaves under "pref.popupLimitTime".
 */
package com.telribex.together;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.format.DateFormat;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.telribex.common.PopupActivity;
import com.telribex.util.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 21 and 22: the drawer's Q&A and notice/version rows. */
@RunWith(RobolectricTestRunner.class)
public class QnaNoticeTest {
	/**
	 * Reads the preferences the screens store, so the tests can check the member index and the
	 * popup date they leave behind.
	 */
	private final SharedPreferencesHelper perf = new SharedPreferencesHelper();

	@Test
	public void qnaListAndWritePages() {
		MainActivity main = Robo.start();
		// Drawer row 2 starts QnaActivity; Robo.follow waits for that intent and builds the screen
		// with it.
		LoginTest.drawer(main, 2);
		QnaActivity qna = Robo.follow(main, QnaActivity.class);
		WebView wv = qna.findViewById(R.id.wv_qna);
		// The list URL carries the member index stored during the start, so the start must have
		// logged in; an empty index would leave the URL ending in midx=.
		String midx = perf.getValue("pref.midx", "");
		assertFalse(midx.isEmpty());
		String list = "http://api.example/api/toon.world.qna.list.php?midx=" + midx;
		assertEquals(list, shadowOf(wv).getLastLoadedUrl());
		// a link to another site opens outside, away from the page's bridge
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://elsewhere.example/"));
		// The link goes to an outside activity as its data, while the WebView's last load stays
		// the list page.
		assertEquals("http://elsewhere.example/", shadowOf(qna).getNextStartedActivity().getDataString());
		assertEquals(list, shadowOf(wv).getLastLoadedUrl());

		// The write control loads the new-post page for the same member and swaps which controls
		// are visible.
		qna.findViewById(R.id.ly_qna_write).performClick();
		assertEquals("http://api.example/api/toon.world.qna.write.new.php?midx=" + midx, shadowOf(wv).getLastLoadedUrl());
		assertButtons(qna, View.GONE, View.VISIBLE);
		qna.findViewById(R.id.ly_qna_update).performClick();
		// Update submits the page's form through a javascript: URL, not through a request made by
		// the app.
		assertEquals("javascript:fwrite_submit();", shadowOf(wv).getLastLoadedUrl());
		// The page's script after a post: its message as a toast, the buttons back to the list's.
		QnaActivity.WebViewInterface page = (QnaActivity.WebViewInterface) shadowOf(wv).getJavascriptInterface("Android");
		// The bridge is registered under the name Android; calling its methods directly acts as
		// the page's script would.
		page.callAndroid("문의가 등록되었습니다.");
		page.callSubmit();
		// Idles the main looper until the write control shows again; the toast and the buttons are
		// checked only after that.
		Robo.waitFor(() -> qna.findViewById(R.id.ly_qna_write).getVisibility() == View.VISIBLE);
		assertEquals("문의가 등록되었습니다.", ShadowToast.getTextOfLatestToast());
		assertButtons(qna, View.VISIBLE, View.GONE);

		// From the write page, list goes back to the list URL and restores the list's controls
		// without any post.
		qna.findViewById(R.id.ly_qna_write).performClick();
		qna.findViewById(R.id.ly_qna_list).performClick();
		assertEquals(list, shadowOf(wv).getLastLoadedUrl());
		assertButtons(qna, View.VISIBLE, View.GONE);
		qna.findViewById(R.id.ly_qna_cancel).performClick();
		assertTrue(qna.isFinishing());
	}

	/**
	 * Checks the two states of the bottom bar, each given as a View visibility constant: the write
	 * control alone, or update and list together.
	 */
	private static void assertButtons(QnaActivity qna, int write, int updateAndList) {
		assertEquals(write, qna.findViewById(R.id.ly_qna_write).getVisibility());
		assertEquals(updateAndList, qna.findViewById(R.id.ly_qna_update).getVisibility());
		assertEquals(updateAndList, qna.findViewById(R.id.ly_qna_list).getVisibility());
	}

	@Test
	public void noticeRowShowsVersionAndOpensTheNoticePage() {
		MainActivity main = Robo.start();
		ListView drawer = main.findViewById(R.id.left_drawer);
		// Builds drawer row 4 straight from the adapter; its counter text carries the version
		// label.
		View row = drawer.getAdapter().getView(4, null, drawer);
		assertEquals("버전정보 1.0.0", ((TextView) row.findViewById(R.id.counter)).getText().toString());

		// Closed with the box unticked: nothing kept; ticked: today's date.
		LoginTest.drawer(main, 4);
		PopupActivity notice = Robo.follow(main, PopupActivity.class);
		WebView wv = notice.findViewById(R.id.wv_popup);
		// The notice page is the banner URL with no mode, unlike the start popup, which adds
		// mode=start.
		assertEquals("http://banner.example/api/toon.banner.php", shadowOf(wv).getLastLoadedUrl());
		// a video link goes to its app; a market link with no app for it leaves the notice as it is
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "vnd.youtube:abc");
		// A vnd.youtube link goes to an outside activity with the link as its data.
		assertEquals("vnd.youtube:abc", shadowOf(notice).getNextStartedActivity().getDataString());
		// With activity checking on, starting an intent that no installed app handles fails, which
		// is how the market link finds no app.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "market://details?id=com.example.reader");
		assertEquals("http://banner.example/api/toon.banner.php", shadowOf(wv).getLastLoadedUrl());
		notice.findViewById(R.id.bt_popup_cancel).performClick();
		assertTrue(notice.isFinishing());
		// Closed unticked, the popup stores nothing, so the empty default comes back.
		assertEquals("", perf.getValue("pref.popupLimitTime", ""));
		LoginTest.drawer(main, 4);
		notice = Robo.follow(main, PopupActivity.class);
		((CheckBox) notice.findViewById(R.id.cb_popup)).setChecked(true);
		notice.findViewById(R.id.bt_popup_cancel).performClick();
		assertTrue(notice.isFinishing());
		assertEquals(DateFormat.format("yyyyMMdd", System.currentTimeMillis()).toString(), perf.getValue("pref.popupLimitTime", ""));
	}
}
