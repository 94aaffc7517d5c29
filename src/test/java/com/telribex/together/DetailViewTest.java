/*
 * Robolectric tests that drive the app from MainActivity into the episode viewer against
 * StubServer, then check the viewer's page loads, toasts, dialogs, stored preferences and the
 * Volley requests it sends. Static helpers open screens (openFromWeekly, myRow, tab, follow),
 * record request URLs (requests, sent, answered) and wait for results (loaded, toast). Every test
 * calls Robo.start() on top of a freshly reset stub server.
 */
package com.telribex.together;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.telribex.common.AppController;
import com.telribex.together.fragment.PageSlidingTabStripFragment;
import com.telribex.together.model.DailyEntry;
import com.telribex.together.model.MyEtcEntry;
import com.telribex.util.SharedPreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import stubserver.StubServer;

/** Jobs 16 and 17: list rows, a search result and a push open the episode viewer, which shows and acts on the server's episode. */
@RunWith(RobolectricTestRunner.class)
public class DetailViewTest {
	/**
	 * Base of the stub server's episode pages; the tests expect each page at EP plus series and
	 * episode, such as EP + "103/1".
	 */
	static final String EP = "http://toonapi.example/toon/";

	@Before
	public void reset() {
		// Reset before each test because failedAnswersShowTheErrorDialog stops the server.
		StubServer.reset();
	}

	// ---- helpers, also used by WebViewerTest ----

	/** Clicks the row of series udx on the weekly tab's Wednesday (page 2) and builds the screen it starts. */
	static <T extends Activity> ActivityController<T> openFromWeekly(MainActivity main, String udx, Class<T> cls) {
		View tab = tab(main, 2).getView();
		tab.findViewById(R.id.tv_day_3).performClick();
		ListView lv = tab.findViewById(R.id.lv_daily);
		int at = waitRow(lv, o -> o instanceof DailyEntry && ((DailyEntry) o).getUdx().equals(udx));
		// Builds a fresh row view from the adapter and clicks its row layout, relying on getView
		// to attach the listener that starts the next screen.
		lv.getAdapter().getView(at, null, lv).findViewById(R.id.ly_daily_row).performClick();
		return follow(main, cls);
	}

	/** The "my" tab (page 0): shows the list of `button` and returns the row view of the first entry passing test. */
	static View myRow(MainActivity main, int button, Predicate<MyEtcEntry> test) {
		View tab = tab(main, 0).getView();
		tab.findViewById(button).performClick();
		ListView lv = tab.findViewById(R.id.lv_my_webtoon);
		int at = waitRow(lv, o -> o instanceof MyEtcEntry && test.test((MyEtcEntry) o));
		return lv.getAdapter().getView(at, null, lv);
	}

	static Fragment tab(MainActivity main, int page) {
		Fragment pager = main.getSupportFragmentManager().findFragmentByTag(PageSlidingTabStripFragment.TAG);
		// Waits until the pager holds at least six child fragments, so a page that is not yet
		// created is not reported as missing.
		Robo.waitFor(() -> pager.getChildFragmentManager().getFragments().size() >= 6);
		// Pages are told apart by their "position" argument; the default of -1 keeps a fragment
		// without that argument from matching any page.
		for (Fragment f : pager.getChildFragmentManager().getFragments())
			if (f.getArguments().getInt("position", -1) == page) return f;
		throw new AssertionError("no page " + page);
	}

	private static int waitRow(ListView lv, Predicate<Object> test) {
		int[] at = {-1};
		Robo.waitFor(() -> {
			ListAdapter a = lv.getAdapter();
			// The assignment stores the index, and because i is never negative the comparison is
			// always true, which ends the wait at the first match.
			for (int i = 0; a != null && i < a.getCount(); i++) if (test.test(a.getItem(i))) return (at[0] = i) >= 0;
			return false;
		});
		// at[0] stays -1 if the wait ended without a match, so the test fails here with a message.
		assertTrue("row not shown", at[0] >= 0);
		return at[0];
	}

	static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> cls) {
		// Takes the intent Robo.nextStarted reports for from, checks its target class and builds
		// that activity from the same intent through the full setup lifecycle; the controller is
		// returned so a test can later drive pause, stop and destroy.
		Intent next = Robo.nextStarted(from);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup();
	}

	/** URLs of the app's Volley requests from now on, as they are queued, and "done URL" as they are answered. */
	static List<String> requests() {
		// Synchronized list; sent and answered hold its lock while streaming it, as iterating a
		// synchronized list requires.
		List<String> urls = Collections.synchronizedList(new ArrayList<>());
		AppController.getInstance().getRequestQueue().addRequestEventListener((r, event) -> {
			// Queued requests are stored as the bare URL and finished ones with a "done " prefix,
			// so one list holds both and the helpers below tell them apart by prefix.
			if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) urls.add(r.getUrl());
			if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) urls.add("done " + r.getUrl());
		});
		return urls;
	}

	static long sent(List<String> urls, String part) {
		synchronized (urls) {
			// Counts only queued entries whose URL contains part; "done ..." entries fail the http
			// prefix test, so an answered request is not counted twice.
			return urls.stream().filter(u -> u.startsWith("http") && u.contains(part)).count();
		}
	}

	static boolean answered(List<String> urls, String part) {
		// Returns the wait's result, so a caller can assert that the answer arrived.
		return Robo.waitFor(() -> { synchronized (urls) { return urls.stream().anyMatch(u -> u.startsWith("done ") && u.contains(part)); } });
	}

	static void loaded(WebView web, String url) {
		// Waits for the shadow WebView's last loadUrl to match, then asserts so that a timeout
		// fails with both URLs shown.
		Robo.waitFor(() -> url.equals(shadowOf(web).getLastLoadedUrl()));
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
	}

	static void toast(String text) {
		Robo.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	static int resId(View v) {
		// Gives the drawable resource a view's background was created from, so icon states can be
		// compared by id.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	static String sweetTitle() {
		View t = ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.title_text);
		// Null when the latest dialog has no SweetAlert title view; callers first check that a
		// dialog exists, since getLatestDialog can be null.
		return t == null ? null : ((TextView) t).getText().toString();
	}

	/** The intent: and market: rules every WebViewClient of the app shares, and the report of a followed http link. */
	static void checkLinkRules(Activity a, WebView web, List<String> urls, String flag) {
		WebViewClient c = shadowOf(web).getWebViewClient();
		// With activity checking on, startActivity throws when no activity resolves the intent, so
		// the first market: link below takes the fallback path.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// market: with no store app -> the store's web page
		assertFalse(c.shouldOverrideUrlLoading(web, "market://details?id=com.example.reader"));
		// The client loads the store's web page itself yet returns false.
		assertEquals("http://play.google.com/store/apps/details?id=com.example.reader", shadowOf(web).getLastLoadedUrl());
		handles("market");
		assertTrue(c.shouldOverrideUrlLoading(web, "market://details?id=com.example.reader"));
		// getNextStartedActivity consumes the intent, so each assertion below sees only the launch
		// just made.
		assertEquals("market://details?id=com.example.reader", shadowOf(a).getNextStartedActivity().getDataString());
		// intent: the app's own scheme when installed, else its store page
		String intent = "intent://scan/#Intent;scheme=zxing;package=com.example.reader;end";
		assertTrue(c.shouldOverrideUrlLoading(web, intent));
		// No app views zxing links yet, so the intent falls back to the store page of its package.
		assertEquals("market://details?id=com.example.reader", shadowOf(a).getNextStartedActivity().getDataString());
		handles("zxing");
		// The zxing viewer is registered under com.example.zxing, not the intent's package, so the
		// launch expected here depends on the scheme alone.
		assertTrue(c.shouldOverrideUrlLoading(web, intent));
		assertEquals("zxing://scan/", shadowOf(a).getNextStartedActivity().getDataString());
		// An intent: URL that cannot be parsed is consumed, but the WebView is still given it as
		// is.
		assertTrue(c.shouldOverrideUrlLoading(web, "intent:broken"));
		assertEquals("intent:broken", shadowOf(web).getLastLoadedUrl());
		// other schemes are left to the WebView; an http link is loaded and reported once
		assertFalse(c.shouldOverrideUrlLoading(web, "mailto:reader@mail.example"));
		assertTrue(c.shouldOverrideUrlLoading(web, EP + "101/2"));
		// The same link is followed twice: both loads happen, but only one report with this flag
		// and the encoded URL is expected.
		assertTrue(c.shouldOverrideUrlLoading(web, EP + "101/2"));
		assertEquals(EP + "101/2", shadowOf(web).getLastLoadedUrl());
		assertEquals(urls.toString(), 1, sent(urls, "flag=" + flag + "&chk_url=" + Uri.encode(EP + "101/2")));
		// a page whose certificate fails is not loaded, even on the dialog's confirm
		List<String> answers = new ArrayList<>();
		// The SslError is passed as null; the test only records which answers the handler
		// receives.
		c.onReceivedSslError(web, new SslErrorHandler() {
			@Override public void proceed() { answers.add("proceed"); }
			@Override public void cancel() { answers.add("cancel"); }
		}, null);
		// Pressing confirm on the certificate dialog must still not lead to proceed.
		StartTest.click(StartTest.dialog("유효하지 않은 인증서"), true);
		assertFalse(answers.toString(), answers.contains("proceed"));
	}

	/** An installed app that views links of the scheme. */
	private static void handles(String scheme) {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// A made-up app under com.example.<scheme>, so repeated calls for one scheme reuse the
		// same component.
		ComponentName app = new ComponentName("com.example." + scheme, "com.example." + scheme + ".Viewer");
		pm.addActivityIfNotPresent(app);
		IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
		f.addDataScheme(scheme);
		// Implicit starts always need DEFAULT, and with BROWSABLE added as well the filter matches
		// view intents whether or not they carry that category.
		f.addCategory(Intent.CATEGORY_DEFAULT);
		f.addCategory(Intent.CATEGORY_BROWSABLE);
		pm.addIntentFilterForActivity(app, f);
	}

	// ---- job 16 ----

	@Test
	public void weeklyRowSearchResultAndPushOpenTheViewer() {
		MainActivity main = Robo.start();
		DetailViewActivity viewer = openFromWeekly(main, "103", DetailViewActivity.class).get();
		assertEquals("103", viewer.getIntent().getStringExtra("udx"));
		loaded(viewer.findViewById(R.id.wv_detail_view), EP + "103/1");
		assertEquals("철의 기사 1화", ((TextView) viewer.findViewById(R.id.tv_title)).getText().toString());
		// cookie mode "C": cookies and the desktop browser's agent
		assertTrue(CookieManager.getInstance().acceptCookie());
		assertTrue(((WebView) viewer.findViewById(R.id.wv_detail_view)).getSettings().getUserAgentString().contains("Windows NT"));

		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		// The search box is the menu item's action view; IME_ACTION_SEARCH plays the keyboard's
		// search key.
		EditText search = (EditText) menu.findItem(R.id.menu_search).getActionView();
		search.setText("검은");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		SearchResultsActivity results = Robo.follow(main, SearchResultsActivity.class);
		ListView lv = results.findViewById(R.id.lv_search_detail);
		Robo.waitFor(() -> lv.getAdapter().getCount() > 0);
		// The first result for this query is expected to open series 102 at its first episode.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.ly_search_row).performClick();
		loaded(follow(results, DetailViewActivity.class).get().findViewById(R.id.wv_detail_view), EP + "102/1");

		Intent push = new Intent().putExtra("udx", "10502").putExtra("type", "week");
		// A push carries the episode udx and type; the intro screen is expected to pass it through
		// MainActivity to the viewer, which opens episode 2 of series 105.
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, push).setup().get();
		MainActivity pushed = Robo.follow(intro, MainActivity.class);
		loaded(follow(pushed, DetailViewActivity.class).get().findViewById(R.id.wv_detail_view), EP + "105/2");
		assertFalse(CookieManager.getInstance().acceptCookie());	// cookie mode "N"
	}

	// ---- job 17 ----

	@Test
	public void viewerMovesBookmarksReportsAndSavesTheLastView() {
		MainActivity main = Robo.start();
		// Reads stored preference keys by their string names to check what the viewer wrote.
		SharedPreferencesHelper perf = new SharedPreferencesHelper();
		// Registered before the viewer opens, so its first reports are captured.
		List<String> urls = requests();
		ActivityController<DetailViewActivity> c = openFromWeekly(main, "103", DetailViewActivity.class);
		DetailViewActivity v = c.get();
		WebView web = v.findViewById(R.id.wv_detail_view);
		View mark = v.findViewById(R.id.iv_bookmark);
		loaded(web, EP + "103/1");
		// One episode shown so far, and the ad flag not yet set.
		assertEquals(1, perf.getValue("pref.detail_ad_view", 0));
		assertFalse(perf.getValue("pref.detail_ad_item", false));

		// Episode 1 has no previous episode, so an alert shows instead of a load.
		v.findViewById(R.id.ly_prev).performClick();
		assertEquals("이전화가 없습니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		v.findViewById(R.id.ly_bookmark).performClick();
		toast("책갈피에 추가되었습니다.");
		assertEquals(R.drawable.ico_bottom_bookmark_on, resId(mark));
		v.findViewById(R.id.ly_next).performClick();
		loaded(web, EP + "103/2");
		// The bookmark icon follows the episode on screen: on for episode 1, off for 2, and on
		// again after going back to 1.
		assertEquals(R.drawable.ico_bottom_bookmark, resId(mark));
		v.findViewById(R.id.ly_prev).performClick();
		loaded(web, EP + "103/1");
		assertEquals(R.drawable.ico_bottom_bookmark_on, resId(mark));
		v.findViewById(R.id.ly_bookmark).performClick();
		toast("책갈피에서 삭제되었습니다.");
		assertEquals(R.drawable.ico_bottom_bookmark, resId(mark));
		v.findViewById(R.id.ly_next).performClick();
		loaded(web, EP + "103/2");
		v.findViewById(R.id.ly_next).performClick();
		loaded(web, EP + "103/3");
		v.findViewById(R.id.ly_next).performClick();
		assertEquals("다음화가 없습니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// the ad counter: one per episode shown, the ad flag at every popup_count-th
		assertEquals(5, perf.getValue("pref.detail_ad_view", 0));
		assertTrue(perf.getValue("pref.detail_ad_item", false));

		// a followed link is reported, and the out-link and the last view take it
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, EP + "103"));
		// The report carries the encoded link and udx=10303, the id the test expects for the
		// episode on screen.
		assertEquals(1, sent(urls, "flag=chk_url&chk_url=" + Uri.encode(EP + "103") + "&udx=10303"));
		v.findViewById(R.id.iv_outlink).performClick();
		// The out-link button sends the last followed link, EP + "103", out in an ACTION_VIEW
		// intent.
		Intent out = shadowOf(v).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		assertEquals(EP + "103", out.getDataString());
		v.findViewById(R.id.ly_refresh).performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());

		web.scrollTo(0, 300);
		v.findViewById(R.id.ly_back).performClick();
		assertTrue(v.isFinishing());
		// After the screen is torn down, exactly one last-view report with x 0 and y 300 is
		// expected.
		c.pause().stop().destroy();
		assertEquals(1, sent(urls, "flag=add_lastview&udx=10303&b_url=" + Uri.encode(EP + "103") + "&b_x=0&b_y=300"));
		// Waits for the answer so the recent-views list queried next already holds the entry.
		assertTrue(answered(urls, "flag=add_lastview"));
		myRow(main, R.id.ly_tab3_viewlist, e -> e.getUdx().equals("10303") && e.getUrl().equals(EP + "103")).findViewById(R.id.my_etc_row).performClick();
		// The recent view opens the viewer at the place left.
		WebView again = follow(main, DetailViewActivity.class).get().findViewById(R.id.wv_detail_view);
		loaded(again, EP + "103/3");
		// The shadow WebView only records loads, so the test fires onPageFinished itself to make
		// the viewer restore the saved scroll.
		shadowOf(again).getWebViewClient().onPageFinished(again, EP + "103/3");
		assertEquals(300, again.getScrollY());
	}

	@Test
	public void settingSwitchesFlipAndStayForTheNextOpening() {
		MainActivity main = Robo.start();
		SharedPreferencesHelper perf = new SharedPreferencesHelper();
		DetailViewActivity v = openFromWeekly(main, "103", DetailViewActivity.class).get();
		assertEquals(R.drawable.btn_check_to_off, resId(v.findViewById(R.id.iv_setup_two)));	// the phone's auto-rotate is off
		int[] ids = {R.id.ly_setup_one, R.id.ly_setup_two, R.id.ly_setup_three, R.id.ly_setup_four, R.id.ly_setup_five};
		// Four switches report ON and the fifth reports OFF; each toast is read right after its
		// click.
		String[] toasts = {"화면꺼짐 방지 ON", "자동 화면회전 ON", "하단터치 스크롤 ON", "전체화면 보기 ON", "스크롤메뉴 열기 OFF"};
		for (int i = 0; i < ids.length; i++) {
			v.findViewById(ids[i]).performClick();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
		}
		// Expected stored values after the five clicks; every default here is the opposite, so a
		// key that was never written also fails.
		assertFalse(perf.getValue("pref.blackoutonoff", true));
		assertTrue(perf.getValue("pref.autoscrollonoff", false));
		assertFalse(perf.getValue("pref.fullscreenoff", true));
		assertFalse(perf.getValue("pref.scrollview", true));
		assertEquals(View.VISIBLE, v.findViewById(R.id.ly_auto_scroll).getVisibility());
		v.findViewById(R.id.ly_back).performClick();

		// Reopening shows that the switches persist: the window flags, the auto-scroll click
		// handling and the switch icons come from the saved values.
		DetailViewActivity again = openFromWeekly(main, "103", DetailViewActivity.class).get();
		int flags = again.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(again.findViewById(R.id.ly_auto_scroll).hasOnClickListeners());
		assertEquals(R.drawable.btn_check_to_on, resId(again.findViewById(R.id.iv_setup_two)));
		assertEquals(R.drawable.btn_check_to_off, resId(again.findViewById(R.id.iv_setup_five)));
		// The first switch now reports OFF and stores true, the reverse of the first run.
		again.findViewById(R.id.ly_setup_one).performClick();
		assertEquals("화면꺼짐 방지 OFF", ShadowToast.getTextOfLatestToast());
		assertTrue(perf.getValue("pref.blackoutonoff", false));
	}

	@Test
	public void failedAnswersShowTheErrorDialog() {
		MainActivity main = Robo.start();
		// a pushed episode the server does not have
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, new Intent().putExtra("udx", "10399").putExtra("type", "week")).setup().get();
		DetailViewActivity gone = follow(Robo.follow(intro, MainActivity.class), DetailViewActivity.class).get();
		Robo.waitFor(() -> ShadowDialog.getLatestDialog() != null && "문제발생".equals(sweetTitle()));
		assertEquals("문제발생", sweetTitle());
		// Confirming the error dialog closes the viewer.
		ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
		assertTrue(gone.isFinishing());

		// server down: the bookmark shows the error dialog, a move goes back to the start screen
		DetailViewActivity v = openFromWeekly(main, "103", DetailViewActivity.class).get();
		loaded(v.findViewById(R.id.wv_detail_view), EP + "103/1");
		StubServer.stop();
		// Clears the earlier error dialog so that it cannot satisfy the wait below.
		ShadowDialog.reset();
		v.findViewById(R.id.ly_bookmark).performClick();
		Robo.waitFor(() -> ShadowDialog.getLatestDialog() != null && "문제발생".equals(sweetTitle()));
		assertEquals("문제발생", sweetTitle());
		// A move with the server down restarts from IntroActivity and finishes the viewer.
		v.findViewById(R.id.ly_next).performClick();
		assertEquals(IntroActivity.class.getName(), Robo.nextStarted(v).getComponent().getClassName());
		assertTrue(v.isFinishing());
	}

	@Test
	public void linkRules() {
		MainActivity main = Robo.start();
		DetailViewActivity v = openFromWeekly(main, "103", DetailViewActivity.class).get();
		WebView web = v.findViewById(R.id.wv_detail_view);
		loaded(web, EP + "103/1");
		// Runs the shared link rules with the viewer's report flag, chk_url.
		checkLinkRules(v, web, requests(), "chk_url");
	}
}
