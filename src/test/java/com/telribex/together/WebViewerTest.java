/*
 * Tests AdWebviewActivity opened from a weekly series row and from a saved place on the my tab.
 * DetailViewTest's helpers open screens, find rows and count request URLs. find searches a view
 * tree depth first for a view of a class, and visit drives the WebViewClient as a followed link
 * and a finished load would. The first test saves a page as a bookmark, reopens it, and checks
 * that leaving stores the last page visited, which then shows on the saved row. The second covers
 * the URL bar, the history buttons, reload, the outside link, a failing save and a missing URL;
 * the third runs the shared link rules.
 */
package com.telribex.together;

import static com.telribex.together.DetailViewTest.EP;
import static com.telribex.together.DetailViewTest.answered;
import static com.telribex.together.DetailViewTest.follow;
import static com.telribex.together.DetailViewTest.myRow;
import static com.telribex.together.DetailViewTest.openFromWeekly;
import static com.telribex.together.DetailViewTest.requests;
import static com.telribex.together.DetailViewTest.sent;
import static com.telribex.together.DetailViewTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telribex.common.BookMark;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.List;

import stubserver.StubServer;

/** Job 18: the web viewer from a series row and from a saved place. */
@RunWith(RobolectricTestRunner.class)
public class WebViewerTest {
	@Before
	public void reset() {
		StubServer.reset();
	}

	/** The first view under root that is a `type` (and, for a button, says text). */
	private static <T extends View> T find(View root, Class<T> type, String text) {
		// The root is matched first and then children in order, depth first. Text is compared only
		// when it is non-null, through a TextView cast, so a text needs a TextView type.
		if (type.isInstance(root) && (text == null || ((TextView) root).getText().toString().equals(text))) return type.cast(root);
		// Children are walked only when root is a ViewGroup; the first match found below wins.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T v = find(((ViewGroup) root).getChildAt(i), type, text);
			if (v != null) return v;
		}
		return null;
	}

	private static void visit(WebView web, String url) {
		WebViewClient c = shadowOf(web).getWebViewClient();
		// The viewer must handle the link itself and return true; onPageFinished then runs the
		// steps a finished load would.
		assertTrue(c.shouldOverrideUrlLoading(web, url));
		c.onPageFinished(web, url);
	}

	@Test
	public void savesAPageAndRemembersTheLastPageOfASavedPlace() {
		MainActivity main = Robo.start();
		List<String> urls = requests();
		AdWebviewActivity w = openFromWeekly(main, "114", AdWebviewActivity.class).get();
		WebView web = w.findViewById(R.id.wv_ad_view);
		assertEquals(EP + "114", shadowOf(web).getLastLoadedUrl());
		visit(web, EP + "114/2");
		assertEquals(EP + "114/2", shadowOf(web).getLastLoadedUrl());
		// Exactly one send_url request carries the visited page, URI-encoded, as chk_url, and the
		// URL bar shows that page.
		assertEquals(1, sent(urls, "flag=send_url&chk_url=" + Uri.encode(EP + "114/2")));
		assertEquals(EP + "114/2", ((EditText) w.findViewById(R.id.et_url)).getText().toString());

		w.findViewById(R.id.ly_bookmark).performClick();
		// The bookmark form is the latest dialog, prefilled with the page's title and its current
		// URL.
		BookMark dialog = (BookMark) ShadowDialog.getLatestDialog();
		assertEquals(web.getTitle(), dialog.getText("title"));
		assertEquals(EP + "114/2", dialog.getText("url"));
		View form = dialog.getWindow().getDecorView();
		// The form's first EditText gets the new title, and the button found by its label saves
		// it.
		find(form, EditText.class, null).setText("웹 연재관 2화");
		find(form, Button.class, "저장하기").performClick();
		toast("북마크에 저장되었습니다.");
		assertFalse(dialog.isShowing());
		w.findViewById(R.id.ly_close).performClick();
		assertTrue(w.isFinishing());
		// Closing a page opened from the weekly list sends no save_bookmark_last.
		assertEquals(0, sent(urls, "flag=save_bookmark_last"));

		// the saved place opens from the "my" tab; leaving it keeps its last page
		View row = myRow(main, R.id.ly_tab3_savelist, e -> e.getMainTitle().equals("웹 연재관 2화") && e.getUrl().equals(EP + "114/2"));
		// Opens the saved row found by its title and URL.
		row.findViewById(R.id.my_etc_row).performClick();
		AdWebviewActivity saved = follow(main, AdWebviewActivity.class).get();
		WebView savedWeb = saved.findViewById(R.id.wv_ad_view);
		assertEquals(EP + "114/2", shadowOf(savedWeb).getLastLoadedUrl());
		visit(savedWeb, EP + "114/1");
		saved.findViewById(R.id.ly_close).performClick();
		// Leaving after another visit sends save_bookmark_last with the encoded title and URL of
		// that page, and the server's reply must have come back before the row is read again.
		assertEquals(1, sent(urls, "flag=save_bookmark_last&bk_subject=" + Uri.encode(savedWeb.getTitle()) + "&bk_url=" + Uri.encode(EP + "114/1")));
		assertTrue(answered(urls, "flag=save_bookmark_last"));
		row = myRow(main, R.id.ly_tab3_savelist, e -> (EP + "114/1").equals(e.getLastUrl()));
		// The saved row now shows its last page; the text ends in " > " and that page's title.
		assertEquals(View.VISIBLE, row.findViewById(R.id.ly_last_subs).getVisibility());
		assertTrue(((TextView) row.findViewById(R.id.tv_last_subs)).getText().toString().endsWith(" > " + savedWeb.getTitle()));
		row.findViewById(R.id.ly_last_subs).performClick();
		// The last-page control opens the viewer at the stored last URL, not at the saved one.
		assertEquals(EP + "114/1", shadowOf((WebView) follow(main, AdWebviewActivity.class).get().findViewById(R.id.wv_ad_view)).getLastLoadedUrl());
	}

	@Test
	public void urlBarAndButtons() throws Exception {
		MainActivity main = Robo.start();
		AdWebviewActivity w = openFromWeekly(main, "114", AdWebviewActivity.class).get();
		assertEquals(R.drawable.btn_check_to_off, DetailViewTest.resId(w.findViewById(R.id.iv_setup_two)));	// the phone's auto-rotate is off
		WebView web = w.findViewById(R.id.wv_ad_view);
		EditText bar = w.findViewById(R.id.et_url);
		View go = w.findViewById(R.id.ly_success_url);
		// A blank bar only toasts.
		bar.setText(" ");
		go.performClick();
		assertEquals("검색어를 입력해 주세요!", ShadowToast.getTextOfLatestToast());
		bar.setText("toonapi.example/toon/101");
		go.performClick();
		assertEquals("http://toonapi.example/toon/101", shadowOf(web).getLastLoadedUrl());
		bar.setText("https://toonapi.example/toon/102");
		bar.onEditorAction(EditorInfo.IME_ACTION_GO);
		assertEquals("https://toonapi.example/toon/102", shadowOf(web).getLastLoadedUrl());
		// Text that is not a URL becomes a Google search, URL-encoded as UTF-8.
		bar.setText("하늘 정원");
		go.performClick();
		assertEquals("https://www.google.co.kr/search?q=" + URLEncoder.encode("하늘 정원", "utf-8"), shadowOf(web).getLastLoadedUrl());
		w.findViewById(R.id.ly_delete_url).performClick();
		assertEquals("", bar.getText().toString());

		// back and next follow the WebView's history, else say where the page is
		w.findViewById(R.id.ly_back).performClick();
		// With no history, back and next only toast.
		assertEquals("처음페이지 입니다.", ShadowToast.getTextOfLatestToast());
		w.findViewById(R.id.ly_next).performClick();
		assertEquals("가장 마지막 페이지입니다.", ShadowToast.getTextOfLatestToast());
		// Two history entries give one step back and then one step forward, each counted once.
		shadowOf(web).pushEntryToHistory(EP + "114");
		shadowOf(web).pushEntryToHistory(EP + "114/1");
		w.findViewById(R.id.ly_back).performClick();
		w.findViewById(R.id.ly_next).performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertEquals(1, shadowOf(web).getGoForwardInvocations());
		w.findViewById(R.id.ly_refresh).performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());
		// The outside-link control opens the series page in an outside activity through
		// ACTION_VIEW.
		w.findViewById(R.id.ly_outlink).performClick();
		Intent out = shadowOf(w).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		assertEquals(EP + "114", out.getDataString());

		// a save with the server down goes back to the start screen
		StubServer.stop();
		w.findViewById(R.id.ly_bookmark).performClick();
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class, "저장하기").performClick();
		assertEquals(IntroActivity.class.getName(), Robo.nextStarted(w).getComponent().getClassName());
		assertTrue(w.isFinishing());

		// no URL: the message, and the screen closes
		AdWebviewActivity none = Robolectric.buildActivity(AdWebviewActivity.class, new Intent().putExtra("targetUrl", "")).setup().get();
		assertEquals("URL이 전달되지 않았습니다.", DetailViewTest.sweetTitle());
		ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
		assertTrue(none.isFinishing());
	}

	@Test
	public void linkRules() {
		MainActivity main = Robo.start();
		AdWebviewActivity w = openFromWeekly(main, "114", AdWebviewActivity.class).get();
		// The link rules shared with the detail screen run against this WebView, with send_url as
		// the flag its visits report.
		DetailViewTest.checkLinkRules(w, w.findViewById(R.id.wv_ad_view), requests(), "send_url");
	}
}
