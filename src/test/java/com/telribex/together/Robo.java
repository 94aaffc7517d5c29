package com.telribex.together;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Test helpers: the server stand-in, waiting on Volley with the main looper paused, following started screens. */
public final class Robo {
	private Robo() {}

	/** Idles the main looper until cond holds (at most about 10 s); returns whether it held. */
	public static boolean waitFor(BooleanSupplier cond) {
		for (int i = 0; i < 400; i++) {
			ShadowLooper.idleMainLooper();
			if (cond.getAsBoolean()) return true;
			try { Thread.sleep(25); } catch (InterruptedException e) { return false; }
		}
		return cond.getAsBoolean();
	}

	/** Waits for the screen `from` starts next, checks its class and builds it with that intent. */
	public static <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent next = nextStarted(from);
		assertNotNull("no screen started from " + from.getClass().getSimpleName(), next);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	public static Intent nextStarted(Activity from) {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The user's start: the launcher against the server stand-in, through the login, to MainActivity. */
	public static MainActivity start() {
		StubServer.start();
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		return follow(intro, MainActivity.class);
	}
}
