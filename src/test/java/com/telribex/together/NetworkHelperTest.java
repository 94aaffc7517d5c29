/*
 * Checks that NetworkHelper reports the connection state of Robolectric's shadow
 * ConnectivityManager, and checks its network dialog. While the dialog is showing, a repeated call
 * adds no second one and the back key does not close it; its button does. After that, a new call
 * from the same screen or from another screen shows a new dialog. find() searches a dialog's view
 * tree depth-first by class and, if given, by text.
 */
package com.telribex.together;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telribex.util.NetworkHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Job 25: the connection check and the network dialog a screen shows once. */
@RunWith(RobolectricTestRunner.class)
public class NetworkHelperTest {
	@Test
	public void reportsTheConnectionAndShowsTheDialogOncePerScreen() {
		MainActivity main = Robo.start();
		// The helper is destroyed and initialised again, so the instance used below is bound to
		// this main screen.
		NetworkHelper.destroy();
		NetworkHelper.InitNetworkStater(main);
		NetworkHelper net = NetworkHelper.getInstance();
		assertTrue(net.isNetworkConnected());
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The mobile network is marked available but not connected.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, false));
		assertFalse(net.isNetworkConnected());

		int before = ShadowDialog.getShownDialogs().size();
		net.Alert_network_check(main);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		View content = d.getWindow().getDecorView();
		assertTrue(find(content, TextView.class, main.getString(R.string.dialog_msg_network_state_check)) != null);
		// A second call while the dialog shows adds no dialog, and back leaves it open: the count
		// rises by only one.
		net.Alert_network_check(main);
		d.onBackPressed();
		assertTrue(d.isShowing());
		assertEquals(before + 1, ShadowDialog.getShownDialogs().size());

		// Its one button closes it; the next call shows it again, as does a call from another screen.
		find(content, Button.class, null).performClick();
		assertFalse(d.isShowing());
		net.Alert_network_check(main);
		assertEquals(before + 2, ShadowDialog.getShownDialogs().size());
		// A dialog already closed on one screen does not stop another screen from showing its own.
		net.Alert_network_check(Robolectric.buildActivity(LoginIdActivity.class).setup().get());
		assertEquals(before + 3, ShadowDialog.getShownDialogs().size());
	}

	/** The first view of this class (with this text, if given) under v. */
	private static <T extends View> T find(View v, Class<T> cls, String text) {
		// Text is compared only when given, and the cast to TextView assumes cls is a TextView
		// type, as Button is.
		if (cls.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) return cls.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), cls, text);
				if (t != null) return t;
			}
		return null;
	}
}
