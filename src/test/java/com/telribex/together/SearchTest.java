/*
 * Checks search from the action bar. search types into the menu's search field and fires the
 * keyboard search action, Robo.follow catches the SearchResultsActivity that starts, rows waits
 * for the result list to show a given count, and open clicks a row and returns the intent it
 * starts. Rows open differently by type: a detail screen with id and title, a market link, or the
 * web viewer with a target URL. A blank query only toasts, and a query with no results offers a
 * Google search.
 */
package com.telribex.together;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Job 5: the action bar's search, its results screen, the rows by type and the "search Google" fall-back. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	@Before
	public void setUp() {
		StubServer.reset();
	}

	/** Types the query into the screen's action bar search field and presses the keyboard's search key. */
	private static void search(Activity a, String query) {
		// The options menu exists only after the activity has set it up, so the wait idles the
		// looper until it does.
		Robo.waitFor(() -> shadowOf(a).getOptionsMenu() != null);
		EditText field = (EditText) shadowOf(a).getOptionsMenu().findItem(R.id.menu_search).getActionView();
		field.setText(query);
		// Only the search editor action is sent; no key event is needed to submit.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	private static ListView rows(SearchResultsActivity results, int n) {
		ListView list = (ListView) results.findViewById(R.id.lv_search_detail);
		// Waits for the list to be shown with exactly n rows; false from waitFor fails the test.
		assertTrue(Robo.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == n));
		return list;
	}

	/** Clicks row i and returns the screen it starts. */
	private static Intent open(SearchResultsActivity results, ListView list, int i) {
		// Builds the row view from the adapter and clicks its inner row layout.
		list.getAdapter().getView(i, null, list).findViewById(R.id.ly_search_row).performClick();
		return Robo.nextStarted(results);
	}

	@Test
	public void searchShowsTheServersRows() {
		MainActivity main = Robo.start();
		search(main, "별");
		SearchResultsActivity results = Robo.follow(main, SearchResultsActivity.class);
		assertEquals("별", results.getIntent().getStringExtra("searchQuery"));
		// The adapter's items are JSONObjects; t_subject holds the title.
		assertEquals("검은 별", ((JSONObject) rows(results, 1).getAdapter().getItem(0)).optString("t_subject"));
	}

	@Test
	public void emptyQueryOnlyToasts() {
		MainActivity main = Robo.start();
		search(main, "  ");
		assertEquals("검색어를 입력해 주세요!", ShadowToast.getTextOfLatestToast());
		// Spaces alone count as empty, so nothing starts.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void rowsOpenByTheirType() {
		MainActivity main = Robo.start();
		search(main, "만화");
		SearchResultsActivity results = Robo.follow(main, SearchResultsActivity.class);
		// This query gives two rows of different kinds.
		ListView list = rows(results, 2);
		Intent detail = open(results, list, 0);
		assertEquals(DetailViewActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("108", detail.getStringExtra("udx"));
		assertEquals("동네 만화가", detail.getStringExtra("title"));
		Intent market = open(results, list, 1);
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.example.comicreader", market.getDataString());

		// a new query from the results screen
		search(results, "연재");
		// Searching again from the results screen refills its own list; rows then waits for the
		// single new row.
		list = rows(results, 1);
		Intent web = open(results, list, 0);
		assertEquals(AdWebviewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://toonapi.example/toon/114", web.getStringExtra("targetUrl"));
	}

	@Test
	public void noResultOffersGoogle() {
		MainActivity main = Robo.start();
		search(main, "없는 제목");
		SearchResultsActivity results = Robo.follow(main, SearchResultsActivity.class);
		View none = results.findViewById(R.id.ly_search_none);
		assertTrue(Robo.waitFor(() -> none.getVisibility() == View.VISIBLE));
		results.findViewById(R.id.btn_go_google).performClick();
		Intent web = Robo.nextStarted(results);
		assertNotNull(web);
		assertEquals(AdWebviewActivity.class.getName(), web.getComponent().getClassName());
		// The fall-back URL carries the query UTF-8 percent-encoded, with its space as a plus.
		assertEquals("https://www.google.co.kr/search?q=%EC%97%86%EB%8A%94+%EC%A0%9C%EB%AA%A9", web.getStringExtra("targetUrl"));
	}
}
