/*
 * Exercises sign-up reached from the login screen against StubServer, which is reset before each
 * test. It covers the field checks, the id-availability check, the join request and the automatic
 * login after it. open walks from the drawer's login row to RegisterActivity, fill sets the three
 * fields, and dialogs are matched by title through LoginTest.dialog. The join test also counts the
 * recorded request URLs and reads the stored id and login type, then logs the new member out and
 * back in. The checks test walks the refusals in order: id, password, confirmation, then the
 * availability check.
 */
package com.telribex.together;

import static com.telribex.together.LoginTest.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.TextView;

import com.telribex.together.register.RegisterActivity;
import com.telribex.util.SharedPreferencesHelper;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Job 20: sign-up from the login screen, its checks, join and the automatic login. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	private final SharedPreferencesHelper perf = new SharedPreferencesHelper();

	@Before
	public void reset() {
		StubServer.reset();
	}

	/**
	 * Sets id, password and confirmation together, so each step of the checks starts from a known
	 * form.
	 */
	private static void fill(RegisterActivity reg, String id, String pw, String pw2) {
		((EditText) reg.findViewById(R.id.et_user_id)).setText(id);
		((EditText) reg.findViewById(R.id.et_user_pw)).setText(pw);
		((EditText) reg.findViewById(R.id.et_user_pw_2)).setText(pw2);
	}

	private static RegisterActivity open(MainActivity main) {
		// Drawer row 0 opens the login screen, whose registry control leads to sign-up.
		LoginTest.drawer(main, 0);
		LoginIdActivity login = Robo.follow(main, LoginIdActivity.class);
		login.findViewById(R.id.ly_registry).performClick();
		return Robo.follow(login, RegisterActivity.class);
	}

	@Test
	public void joinLogsInAndTheMemberCanLogInAgain() {
		MainActivity main = Robo.start();
		RegisterActivity reg = open(main);
		// The availability check passes first; the same id with matching passwords is then
		// accepted by join.
		fill(reg, "newbie", "secret1", "secret1");
		reg.findViewById(R.id.ly_check_id).performClick();
		dialog("사용할 수 있는 아이디입니다.");
		// The request URL list that the counts and the password search below read after the join.
		List<String> urls = DetailViewTest.requests();
		reg.findViewById(R.id.ly_register).performClick();
		Robo.waitFor(() -> "회원가입이 완료되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
		// the join and the login after it send the password in the body over https, not in the URL
		assertEquals(urls.toString(), 1, DetailViewTest.sent(urls, "https://webtoon-api.example/api/toon.world.api.new.php?flag=join"));
		assertEquals(urls.toString(), 1, DetailViewTest.sent(urls, "https://webtoon-api.example/api/toon.world.api.new.php?flag=id_login"));
		assertFalse(urls.toString(), urls.toString().contains("secret1"));
		// After the automatic login, sign-up starts MainActivity and stores the id and the login
		// type "id".
		assertEquals(MainActivity.class.getName(), Robo.nextStarted(reg).getComponent().getClassName());
		assertEquals("newbie", perf.getValue("pref.id", ""));
		assertEquals("id", perf.getValue("pref.loginType", ""));

		// The new member is known to the server: log out, then in again from the login screen.
		LoginTest.drawer(main, 0);
		LoginIdActivity login = Robo.follow(main, LoginIdActivity.class);
		assertEquals("newbie", ((TextView) login.findViewById(R.id.tv_service_id)).getText().toString());
		// Logout clears the stored id; the wait idles the looper until the id is empty, before
		// logging in again.
		login.findViewById(R.id.ly_logout).performClick();
		Robo.waitFor(() -> "".equals(perf.getValue("pref.id", "")));
		LoginTest.drawer(main, 0);
		login = Robo.follow(main, LoginIdActivity.class);
		// Logs in with the password chosen at sign-up.
		LoginTest.login(login, "newbie", "secret1");
		Robo.waitFor(() -> "로그인 되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("newbie", perf.getValue("pref.id", ""));
	}

	@Test
	public void checksBeforeJoin() {
		RegisterActivity reg = open(Robo.start());
		// An empty id is refused first, by join and by the availability check alike.
		fill(reg, "", "a", "a");
		reg.findViewById(R.id.ly_register).performClick();
		dialog("아이디를 입력해 주세요.");
		reg.findViewById(R.id.ly_check_id).performClick();
		dialog("아이디를 입력해 주세요.");
		fill(reg, "someone", "", "");
		reg.findViewById(R.id.ly_register).performClick();
		dialog("비밀번호를 입력해 주세요.");
		// Mismatched passwords get their own refusal before the availability check is asked for.
		fill(reg, "someone", "a", "b");
		reg.findViewById(R.id.ly_register).performClick();
		dialog("비밀번호를 확인해 주세요.");
		// Valid fields that have not been checked still ask for the check, so join cannot skip it.
		fill(reg, "someone", "a", "a");
		reg.findViewById(R.id.ly_register).performClick();
		dialog("아이디 중복체크를 해주시기 바랍니다.");

		// A taken id is refused and cleared; joining still asks for the check.
		fill(reg, "reader", "a", "a");
		reg.findViewById(R.id.ly_check_id).performClick();
		dialog("사용할 수 없는 아이디입니다.");
		// A refused id is cleared from the field.
		assertEquals("", ((EditText) reg.findViewById(R.id.et_user_id)).getText().toString());
		fill(reg, "reader", "a", "a");
		reg.findViewById(R.id.ly_register).performClick();
		dialog("아이디 중복체크를 해주시기 바랍니다.");
		assertEquals("", perf.getValue("pref.id", ""));

		// A checked id changed to a taken one: the server refuses the join, and the screen says so.
		fill(reg, "fresh", "a", "a");
		reg.findViewById(R.id.ly_check_id).performClick();
		dialog("사용할 수 있는 아이디입니다.");
		fill(reg, "reader", "a", "a");
		reg.findViewById(R.id.ly_register).performClick();
		// The join goes out even though the id changed after the check; the server's message sits
		// in the error dialog's content text, not in its title.
		assertEquals("이미 사용중인 아이디입니다.", LoginTest.text(dialog("Error..."), cn.pedant.SweetAlert.R.id.content_text));
		assertEquals("", perf.getValue("pref.id", ""));
	}
}
