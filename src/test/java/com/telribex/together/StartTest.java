/*
 * Covers the launcher path from IntroActivity to MainActivity: the version check and the device
 * login that stores the member index. It also covers the dialogs shown for a newer version, a
 * missing network or a failing server, and the start popup with its once-a-day rule. Each test
 * first resets and starts StubServer and destroys NetworkHelper, so config and network state do
 * not carry over between tests. dialog waits for a SweetAlert dialog with a given title, and click
 * presses its confirm or cancel button. restart runs the launcher again to reach a fresh
 * MainActivity, whose next started screen shows whether the popup came back.
 */
package com.telribex.together;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telribex.common.PopupActivity;
import com.telribex.together.fragment.PageSlidingTabStripFragment;
import com.telribex.util.NetworkHelper;
import com.telribex.util.SharedPreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

/** Jobs 1 and 3: the launcher's version check, device login and the way to MainActivity, its error dialogs and the start popup. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private final SharedPreferencesHelper perf = new SharedPreferencesHelper();

	@Before
	public void setUp() {
		StubServer.reset();
		StubServer.start();
		NetworkHelper.destroy();
	}

	/** The latest dialog once it shows the given title. */
	static Dialog dialog(String title) {
		// Waits until the latest dialog is showing with this title, since an earlier dialog may
		// still be the latest one; the assertion after it reports the mismatch if the wait ran
		// out.
		Robo.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& title.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString()));
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(title, ((TextView) d.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString());
		return d;
	}

	static void click(Dialog d, boolean confirm) {
		// confirm true presses the confirm button, false the cancel button.
		d.findViewById(confirm ? cn.pedant.SweetAlert.R.id.confirm_button : cn.pedant.SweetAlert.R.id.cancel_button).performClick();
	}

	@Test
	public void startStoresConfigLogsInAndOpensSixTabs() {
		MainActivity main = Robo.start();
		// These values come from StubServer's config answer; they are stored before MainActivity
		// opens.
		assertEquals("no", perf.getValue("pref.config_start_popup", ""));
		assertEquals("B", perf.getValue("pref.config_native_ad3", ""));
		assertEquals(3, perf.getValue("pref.config_popup_count", 0));
		assertEquals("com.telribex.together", perf.getValue("pref.appPackageName", ""));
		assertEquals(100, perf.getValue("pref.appVerCode", 0));
		assertEquals("1", perf.getValue("pref.midx", ""));
		Robo.waitFor(() -> main.findViewById(R.id.pager) != null);
		// Six tabs in the pager's adapter, checked once the pager exists.
		assertEquals(6, ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getCount());

		// recreated, it keeps the one tab fragment it restored
		MainActivity again = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().recreate().get();
		assertEquals(1, again.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof PageSlidingTabStripFragment).count());
	}

	@Test
	public void newerServerVersionAsksForTheUpdate() {
		// A server version above the app's 1.0.0 makes the launcher ask for an update.
		StubServer.setConfig("version", "1.0.1");
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		click(dialog("업데이트"), true);
		Intent market = Robo.nextStarted(intro);
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.telribex.together", market.getDataString());
		// Confirming opens the store page for the app's own package and finishes the launcher
		// without logging in, so no member index is stored.
		assertTrue(intro.isFinishing());
		assertEquals("", perf.getValue("pref.midx", ""));

		// "later" goes on with the login
		intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		// Cancel goes on to the login as if the versions matched.
		click(dialog("업데이트"), false);
		Robo.follow(intro, MainActivity.class);
		assertEquals("1", perf.getValue("pref.midx", ""));
	}

	@Test
	public void noNetworkShowsRetryAndExit() {
		StubServer.stop();
		// A launcher is built, but not set up, only to reach the application's
		// ConnectivityManager; clearing both network types leaves no network.
		ConnectivityManager cm = (ConnectivityManager) Robolectric.buildActivity(IntroActivity.class).get()
				.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		String title = intro.getString(R.string.dialog_msg_network_state_check);
		Dialog d = dialog(title);
		// The cancel button exits the launcher.
		click(d, false);
		assertTrue(intro.isFinishing());

		// retry, with the network back: the version check runs again and the start goes on
		intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		d = dialog(title);
		// The server and a connected mobile network come back before retry is pressed, so the
		// retried check succeeds.
		StubServer.start();
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		click(d, true);
		Robo.follow(intro, MainActivity.class);
		// No new dialog appeared after the retry: the latest one is still the network dialog.
		assertEquals(d, ShadowDialog.getLatestDialog());
	}

	@Test
	public void serverDownShowsMaintenance() {
		// With the server stopped, confirming the maintenance dialog finishes the launcher without
		// starting a screen or storing a member index.
		StubServer.stop();
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		click(dialog("서버 점검중입니다."), true);
		assertTrue(intro.isFinishing());
		assertNull(shadowOf(intro).getNextStartedActivity());
		assertEquals("", perf.getValue("pref.midx", ""));

		// the server up, but the device login answers an error: the same dialog, not a stuck screen
		StubServer.start();
		// Empties the device id the login reads, which StubServer answers with an error.
		Settings.Secure.putString(intro.getContentResolver(), Settings.Secure.ANDROID_ID, "");
		intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		click(dialog("서버 점검중입니다."), true);
		assertTrue(intro.isFinishing());
		assertNull(shadowOf(intro).getNextStartedActivity());
	}

	@Test
	public void startPopupStaysAwayForTheDayOnceTicked() {
		// With start_pop on, MainActivity starts PopupActivity with the banner page in start mode.
		StubServer.setConfig("start_pop", "yes");
		PopupActivity pop = Robo.follow(Robo.start(), PopupActivity.class);
		assertEquals("http://banner.example/api/toon.banner.php?mode=start", shadowOf((WebView) pop.findViewById(R.id.wv_popup)).getLastLoadedUrl());
		((CheckBox) pop.findViewById(R.id.cb_popup)).setChecked(true);
		pop.findViewById(R.id.bt_popup_cancel).performClick();
		assertTrue(pop.isFinishing());
		assertEquals(DateFormat.format("yyyyMMdd", System.currentTimeMillis()).toString(), perf.getValue("pref.popupLimitTime", ""));
		// A restart on the same day starts nothing after MainActivity, because today's date is
		// stored.
		assertNull(shadowOf(restart()).getNextStartedActivity());
	}

	/**
	 * Runs the launcher again and returns the MainActivity it starts; the preferences carry over
	 * from earlier in the test.
	 */
	private MainActivity restart() {
		return Robo.follow(Robolectric.buildActivity(IntroActivity.class).setup().get(), MainActivity.class);
	}

	@Test
	public void popupClosedUntickedComesBackButNotWhileAdsAreOff() {
		StubServer.setConfig("start_pop", "yes");
		Robo.follow(Robo.start(), PopupActivity.class).findViewById(R.id.bt_popup_cancel).performClick();
		// Closed unticked, the popup stores no date, so the next start shows it again.
		assertEquals("", perf.getValue("pref.popupLimitTime", ""));
		Robo.follow(restart(), PopupActivity.class);
		// A no_ad_time one hour ahead (now plus 3600000 ms) keeps the popup away even though no
		// date is stored.
		perf.put("pref.no_ad_time", System.currentTimeMillis() + 3600000);
		assertNull(shadowOf(restart()).getNextStartedActivity());
	}

	@Test
	public void emptyPopupUrlAsksTheInterstitial() {
		StubServer.setConfig("start_pop", "yes");
		// With an empty popup URL no PopupActivity starts; MainActivity goes to its interstitial,
		// and the test waits for that interstitial's failure log line.
		StubServer.setConfig("start_pop_url", "");
		MainActivity main = Robo.start();
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTrue(Robo.waitFor(() -> ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(l -> l.msg.equals("[Interstitial] All Failed."))));
	}
}
