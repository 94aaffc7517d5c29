package com.telribex.together.fragment;

import static com.telribex.together.fragment.ListTabsTest.items;
import static com.telribex.together.fragment.ListTabsTest.open;
import static com.telribex.together.fragment.ListTabsTest.opens;
import static com.telribex.together.fragment.ListTabsTest.row;
import static com.telribex.together.fragment.ListTabsTest.send;
import static com.telribex.together.fragment.ListTabsTest.settle;
import static com.telribex.together.fragment.ListTabsTest.shows;
import static com.telribex.together.fragment.ListTabsTest.tab;
import static com.telribex.together.fragment.ListTabsTest.udx;
import static com.telribex.together.fragment.ListTabsTest.watch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;

import com.android.volley.RequestQueue;
import com.telribex.common.AppController;
import com.telribex.together.AdWebviewActivity;
import com.telribex.together.MainActivity;
import com.telribex.together.R;
import com.telribex.together.Robo;
import com.telribex.together.model.NativeAdEntry;
import com.telribex.util.ApplicationManageUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

import stubserver.StubServer;

/** Job 15: the in-list ads of the tabs: the server's ad first or after Cauly's "no ad", its row, its click, the market report. */
@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {

	@Before
	public void reset() {
		StubServer.start();
		StubServer.reset();
		watch();
	}

	private static int adRow(Fragment tab) {
		List<Object> l = items(tab);
		for (int i = 0; i < l.size(); i++) if (l.get(i) instanceof NativeAdEntry) return i;
		return -1;
	}

	private static List<Fragment> listTabs(MainActivity main) {
		return Arrays.asList(tab(main, Tab1Fragment.class), tab(main, Tab2Fragment.class), tab(main, Tab3Fragment.class), tab(main, Tab5Fragment.class));
	}

	private static Set<String> modes(List<Fragment> tabs) {
		Set<String> s = new HashSet<>();
		for (Fragment t : tabs) for (Object o : items(t)) if (o instanceof NativeAdEntry) s.add(((NativeAdEntry) o).getAdMode());
		return s;
	}

	@Test
	public void serverAdFirstGoesToRowZeroOrThree() throws Exception {
		StubServer.setConfig("native_first", "yes");
		StubServer.setConfig("ad4", "B");
		for (String ep : new String[] {"10101", "10201", "10301"}) send("flag=add_lastview&udx=" + ep);
		MainActivity main = Robo.start();
		Tab4Fragment my = tab(main, Tab4Fragment.class);
		Tab1Fragment week = tab(main, Tab1Fragment.class);
		settle();
		assertEquals(3, adRow(my));		// "B": after the groups banner and two series
		assertEquals(0, adRow(week));	// "L": on top
		// A list of no more than three rows takes the ad on top.
		shows(my, R.id.ly_mw_mon, "101");
		assertEquals(0, adRow(my));
		assertEquals(3, items(my).size());
	}

	@Test
	public void caulyNoAdThenServerAdOpensByMode() {
		MainActivity main = Robo.start();
		List<Fragment> tabs = listTabs(main);
		settle();
		assertEquals(new HashSet<>(Arrays.asList("M", "R", "B")), modes(tabs));
		for (Fragment t : tabs) {
			for (Object o : items(t)) {
				if (!(o instanceof NativeAdEntry)) continue;
				NativeAdEntry ad = (NativeAdEntry) o;
				Intent i = open(main, row(t, x -> x == o));
				if (ad.getAdMode().equals("R")) {
					opens(i, AdWebviewActivity.class, "targetUrl", ad.getAdUrl());
				} else {
					assertEquals(Intent.ACTION_VIEW, i.getAction());
					assertEquals(ad.getAdMode().equals("M") ? "market://details?id=" + ad.getAdUrl() : ad.getAdUrl(), i.getDataString());
				}
			}
		}
	}

	@Test
	public void installedMarketAdIsReportedAndItsRowRemoved() throws Exception {
		MainActivity main = Robo.start();
		Tab5Fragment t = tab(main, Tab5Fragment.class);
		// The amateur list has two rows, so the tab puts its ad on top.
		String pack = marketAd(t, R.id.ly_tab5_amature, "109", "108");
		assertEquals("market://details?id=" + pack, open(main, row(t, o -> o instanceof NativeAdEntry)).getDataString());
		back(main, pack);
		assertEquals(-1, adRow(t));
		assertEquals(Arrays.asList("109", "108"), udx(t));
		// The server leaves the installed app out of the ads it serves.
		for (int i = 0; i < 3; i++) assertFalse(ad().contains(pack));
	}

	@Test
	public void onlyTheMarketAdRowAsksForTheReport() throws Exception {
		MainActivity main = Robo.start();
		List<String> reports = new ArrayList<>();
		AppController.getInstance().getRequestQueue().addRequestEventListener((r, e) -> {
			if (e == RequestQueue.RequestEvent.REQUEST_QUEUED && r.getUrl().contains("flag=android_ad_market_success")) reports.add(r.getUrl());
		});
		Tab3Fragment t = tab(main, Tab3Fragment.class);
		String pack = marketAd(t, R.id.ly_end_naver, "111", "113");
		open(main, row(t, o -> o instanceof NativeAdEntry));
		back(main, pack);
		assertEquals(1, reports.size());
		// The next list brings another ad: tapping it is no visit to the market.
		shows(t, R.id.ly_end_lezhin, "112");
		open(main, row(t, o -> o instanceof NativeAdEntry));
		back(main, pack);
		assertEquals(1, reports.size());
	}

	/** Lists the rows of `button` (few, so the ad goes on top) until the server's market ad comes; returns its app. */
	private static String marketAd(Fragment t, int button, String... rows) {
		String mode = "";
		for (int i = 0; i < 3 && !mode.equals("M"); i++) {
			shows(t, button, rows);
			mode = ((NativeAdEntry) items(t).get(0)).getAdMode();
		}
		assertEquals("M", mode);
		return ((NativeAdEntry) items(t).get(0)).getAdUrl();
	}

	/** The app `pack` is on the phone, and the user comes back to main: the screen pauses and resumes. */
	private static void back(MainActivity main, String pack) {
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = pack;
		app.activityInfo.name = pack + ".Main";
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pack), app);
		Instrumentation in = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		in.callActivityOnPause(main);
		in.callActivityOnResume(main);
		settle();
	}

	private static String ad() throws Exception {
		String url = "http://toonapi.example/api/toon.world.api.new.php?flag=new_and_native&loginid=&deviceid=" + ApplicationManageUtil.getDeviceId();
		try (Scanner s = new Scanner(new URL(url).openStream(), "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
	}
}
