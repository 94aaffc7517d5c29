package com.telribex.together;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telribex.util.SharedPreferencesHelper;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Job 19: the drawer's login row, id_login and logout against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private final SharedPreferencesHelper perf = new SharedPreferencesHelper();

	@Before
	public void reset() {
		StubServer.reset();
	}

	/** The drawer's row `row` of MainActivity, clicked as the user does. */
	static void drawer(MainActivity main, int row) {
		ListView list = main.findViewById(R.id.left_drawer);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	/** Waits for a SweetAlertDialog showing this title and returns it. */
	static Dialog shown(String title) {
		Robo.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& title.equals(text(ShadowDialog.getLatestDialog(), cn.pedant.SweetAlert.R.id.title_text)));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(title, d.isShowing() && title.equals(text(d, cn.pedant.SweetAlert.R.id.title_text)));
		return d;
	}

	/** As shown, then closes it, so the next wait needs a new dialog. */
	static Dialog dialog(String title) {
		Dialog d = shown(title);
		d.dismiss();
		return d;
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	static void login(LoginIdActivity login, String id, String pw) {
		((EditText) login.findViewById(R.id.et_login_user_id)).setText(id);
		((EditText) login.findViewById(R.id.et_login_user_pw)).setText(pw);
		login.findViewById(R.id.ly_login).performClick();
	}

	@Test
	public void memberLogsInAndOut() {
		MainActivity main = Robo.start();
		drawer(main, 0);
		LoginIdActivity login = Robo.follow(main, LoginIdActivity.class);
		List<String> urls = DetailViewTest.requests();
		login(login, "reader", "pass1234");
		Robo.waitFor(() -> "로그인 되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
		// the password goes in the body over https, not in the URL
		assertEquals(urls.toString(), 1, DetailViewTest.sent(urls, "https://api.example/api/toon.world.api.new.php?flag=id_login"));
		assertFalse(urls.toString(), urls.toString().contains("pass1234"));
		assertEquals("reader", perf.getValue("pref.id", ""));
		assertEquals("id", perf.getValue("pref.loginType", ""));
		assertEquals(MainActivity.class.getName(), Robo.nextStarted(login).getComponent().getClassName());
		assertTrue(login.isFinishing());

		// Logged in, the screen shows the id; logout clears it.
		drawer(main, 0);
		login = Robo.follow(main, LoginIdActivity.class);
		assertEquals(View.GONE, login.findViewById(R.id.ly_login1).getVisibility());
		assertEquals("reader", ((TextView) login.findViewById(R.id.tv_service_id)).getText().toString());
		login.findViewById(R.id.ly_logout).performClick();
		Robo.waitFor(() -> "로그아웃하였습니다.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", perf.getValue("pref.id", ""));
		assertEquals("", perf.getValue("pref.loginType", ""));
		assertEquals(MainActivity.class.getName(), Robo.nextStarted(login).getComponent().getClassName());
	}

	@Test
	public void refusedLogins() {
		MainActivity main = Robo.start();
		drawer(main, 0);
		LoginIdActivity login = Robo.follow(main, LoginIdActivity.class);
		login(login, " ", "pass1234");
		dialog("아이디를 입력해 주세요.");
		login(login, "reader", "");
		dialog("비밀번호를 입력해 주세요.");
		// A wrong password: the server's "fail" status; an unknown id: the server's error text.
		login(login, "reader", "wrong");
		assertEquals("아이디와 비밀번호를 확인해주세요.", text(dialog("Error..."), cn.pedant.SweetAlert.R.id.content_text));
		login(login, "nobody", "pass1234");
		assertEquals("등록되지 않은 아이디입니다.", text(dialog("Error..."), cn.pedant.SweetAlert.R.id.content_text));
		assertEquals("", perf.getValue("pref.id", ""));
		assertTrue(!login.isFinishing());
	}
}
