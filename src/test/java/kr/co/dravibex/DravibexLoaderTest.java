/*
 * Robolectric tests for DravibexLoader: setUp builds one loader with a listener that records
 * receive and fail callbacks into heard, and each test calls load, play, pause, resume or destroy
 * and checks heard, a container's children and the loader's fields. The field answer, set before a
 * load, decides its result, which reaches the listener only when idle runs the paused main looper,
 * so every load is followed by idle before its outcome is checked. Retries are checked on the
 * loader's timer and timerTask, and running the task directly replaces the timer's wait.
 */
package kr.co.dravibex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.mocoplex.adlib.AdError;
import com.mocoplex.adlib.platform.c;

import kr.co.dravibex.DravibexConstans.DravibexType;
import kr.co.dravibex.DravibexConstans.IconAlign;
import kr.co.dravibex.DravibexConstans.VRAlign;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/** DravibexLoader over the ad SDK stand-in (Dravibex answers each load with its field "answer"). */
@RunWith(RobolectricTestRunner.class)
public class DravibexLoaderTest {
	/** What the caller's listener heard: "received" or the AdError. */
	private final List<Object> heard = new ArrayList<>();
	/**
	 * Only receive and fail are recorded, in call order; the other callbacks are ignored, so heard
	 * holds just the outcomes of loads and plays.
	 */
	private final DravibexAdListener listener = new DravibexAdListener() {
		@Override public void onReceiveAd() { heard.add("received"); }
		@Override public void onFailedToReceiveAd(AdError error) { heard.add(error); }
		@Override public void onReceivedInteraction(String url) {}
		@Override public void onChangeStatus(DravibexConstans.AdStatus status) {}
		@Override public void onReceiveEvent(DravibexConstans.AdEvent e) {}
	};
	private Context ctx;
	private DravibexLoader ad;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		ad = new DravibexLoader(ctx, listener);
	}

	@After
	public void tearDown() {
		ad.destroyAd();
		// reloadMinutes is reached through c.a() rather than the loader, so it is set back to 0
		// here or the 3 from the retry test would reach the next test.
		c.a().h_2.reloadMinutes = 0;
	}

	/** Delivers the stand-in's pending answers (the main looper is paused). */
	private static void idle() {
		// Runs every task queued on the paused main looper; only then do answers reach the
		// listener and play find a received ad.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The pending retry is due in about ms milliseconds. */
	private void assertRetryIn(long ms) {
		assertNotNull("no retry scheduled", ad.timer);
		// left is the due time minus now, and the window is (ms - 2000, ms]: for 3 minutes, a
		// retry due 179,500 ms from now passes and one due 170,000 ms fails.
		long left = ad.timerTask.scheduledExecutionTime() - System.currentTimeMillis();
		assertTrue("retry in " + left + " ms, not " + ms, left <= ms && left > ms - 2000);
	}

	@Test
	public void loadsTakeTheirAlignOrItsFallBack() {
		// The assertions expect g to hold the type asked for, and w the align's name: upper case
		// for icons, LEFT when the icon align is null, lower case for virtual with default when
		// null.
		ad.loadIconAd("icon", IconAlign.RIGHT);
		assertEquals(DravibexType.ICON, ad.g);
		assertEquals("RIGHT", ad.w);
		ad.loadIconAd("icon", null);
		assertEquals("LEFT", ad.w);

		ad.loadBannerAd("banner");
		assertEquals(DravibexType.BANNER, ad.g);
		// A banner takes no align, yet w is expected to read BOTTOM.
		assertEquals("BOTTOM", ad.w);

		ad.loadVirtualAd("vr", VRAlign.RIGHT);
		assertEquals(DravibexType.VIRTUAL, ad.g);
		assertEquals("right", ad.w);
		ad.loadVirtualAd("vr", null);
		assertEquals("default", ad.w);
		// The two-argument loadVirtualAd leaves retryVirtualOnFail false; the three-argument form
		// with true sets it.
		assertFalse(ad.retryVirtualOnFail);
		ad.loadVirtualAd("vr", VRAlign.LEFT, true);
		assertEquals(DravibexType.VIRTUAL, ad.g);
		assertEquals("left", ad.w);
		assertEquals("vr", ad.c_3);
		assertTrue(ad.retryVirtualOnFail);
	}

	@Test
	public void playBeforeReadyTellsNotReady() {
		FrameLayout box = new FrameLayout(ctx);
		// The first play comes before any load and the second before idle, so both report
		// NOT_READY and box stays empty; answer null is the success case.
		ad.play(box);
		ad.answer = null;
		ad.loadBannerAd("banner");
		ad.play(box); // the answer is still on its way
		assertEquals(Arrays.asList(AdError.DRAVIBEX_NOT_READY_FOR_PLAY, AdError.DRAVIBEX_NOT_READY_FOR_PLAY), heard);
		assertEquals(0, box.getChildCount());

		idle();
		ad.play(box);
		// After idle the load's success is the third entry and play attaches one child; play adds
		// no callback itself, as the size stays 3.
		assertEquals("received", heard.get(2));
		assertEquals(3, heard.size());
		assertEquals(1, box.getChildCount());
	}

	@Test
	public void virtualRetryIsScheduledAfterSuccessAndThreeErrors() {
		// With retry off, the answer the loader starts with yields NO_AD, heard's first entry, and
		// schedules nothing; NOT_READY with retry on schedules nothing either.
		ad.loadVirtualAd("vr", null); // retry off
		idle();
		assertNull(ad.timer);
		ad.answer = AdError.DRAVIBEX_NOT_READY_FOR_PLAY; // any other error
		ad.loadVirtualAd("vr", null, true);
		idle();
		assertNull(ad.timer);
		assertEquals(Arrays.asList(AdError.NO_AD, AdError.DRAVIBEX_NOT_READY_FOR_PLAY), heard);

		ad.answer = null; // success, the SDK gave no minutes
		ad.loadVirtualAd("vr", null, true);
		idle();
		// Success with reloadMinutes still 0 falls back to a five-minute retry.
		assertRetryIn(5 * 60_000);

		c.a().h_2.reloadMinutes = 3;
		// With 3 minutes set, each of these three errors schedules a retry in 3 minutes and still
		// reaches the listener as the last entry.
		for (AdError error : new AdError[] {AdError.DRAVIBEX_NO_PAK, AdError.NO_AD, AdError.NETWORK_ERROR}) {
			ad.answer = error;
			ad.loadVirtualAd("vr", null, true);
			idle();
			assertRetryIn(3 * 60_000);
			assertEquals(error, heard.get(heard.size() - 1));
		}

		ad.setVRTestMode(true);
		ad.loadVirtualAd("vr", null, true);
		idle();
		// Test mode overrides the minutes with a 20-second retry.
		assertRetryIn(20_000);
	}

	@Test
	public void retryReloadsAsVirtualUntilDestroyAd() {
		ad.answer = null;
		ad.loadVirtualAd("vr", VRAlign.RIGHT, true);
		idle();
		// The reload reuses the virtual type and the name vr from the first load, gives a second
		// receive, and schedules a fresh task for the next retry.
		TimerTask due = ad.timerTask;
		due.run(); // the timer firing, without its wait
		idle();
		assertEquals(Arrays.asList("received", "received"), heard);
		assertEquals(DravibexType.VIRTUAL, ad.g);
		assertEquals("vr", ad.c_3);
		assertNotSame(due, ad.timerTask); // the next one is scheduled

		// timer and due are kept in locals because destroyAd clears both fields; scheduling on a
		// cancelled Timer throws IllegalStateException, which proves it was cancelled.
		Timer timer = ad.timer;
		due = ad.timerTask;
		ad.destroyAd();
		assertNull(ad.timer);
		assertNull(ad.timerTask);
		try {
			timer.schedule(due, 1);
			fail("timer not cancelled");
		} catch (IllegalStateException expected) {
		}
		// A task run after destroyAd reloads nothing: heard stays at the two earlier receives.
		due.run(); // a task already on its way reloads nothing
		idle();
		assertEquals(2, heard.size());
	}

	@Test
	public void pauseThenResumeReloadsBannerOrIcon() {
		// The README's caller (built in setUp with a listener): load, play once received, pause/resume, destroy.
		FrameLayout container = new FrameLayout(ctx);
		ad.answer = null;
		ad.loadBannerAd("banner");
		idle();
		ad.play(container);
		assertEquals(1, container.getChildCount());
		// pauseAd after play removes the view from container; resumeAd then reloads the same
		// banner, giving the second receive.
		ad.pauseAd(); // a played ad is dropped
		assertEquals(0, container.getChildCount());
		ad.resumeAd();
		idle();
		assertEquals(Arrays.asList("received", "received"), heard);
		assertEquals(DravibexType.BANNER, ad.g);
		assertEquals("banner", ad.c_3);

		ad.loadIconAd("icon", null);
		idle();
		// An icon loaded but not played is only set GONE on pause; the first resumeAd reloads it
		// and the second finds nothing pending, so heard grows by two, not three.
		ad.pauseAd(); // not played: only hidden
		assertEquals(View.GONE, ad.b.getVisibility());
		ad.resumeAd();
		ad.resumeAd(); // nothing pending any more
		idle();
		assertEquals(4, heard.size());
		assertEquals(DravibexType.ICON, ad.g);
		assertEquals("icon", ad.c_3);

		ad.loadVirtualAd("vr", null);
		idle();
		ad.pauseAd();
		// The virtual load adds the fifth entry and pause with resume adds none; after destroyAd,
		// b is null.
		ad.resumeAd(); // a virtual ad is not reloaded
		idle();
		assertEquals(5, heard.size());
		ad.destroyAd();
		assertNull(ad.b);
	}
}
