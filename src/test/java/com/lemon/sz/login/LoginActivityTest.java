/*
 * Signs in through LoginActivity against the stub server and checks where the account ends up. The
 * first test signs in by phone and password: empty, wrong and right passwords are tried in turn,
 * then the tab is checked for the signed-in user. The second test signs in through QQ, where a
 * first QQ sign-in goes through phone binding on RegisterActivity and a later one signs in
 * directly. Screens are opened over their parent with `openOver` and closed with `backTo`, so
 * results come back in Android's order.
 */
package com.lemon.sz.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.tencent.qq.QQ;

import com.lemon.sz.MainTabActivity;
import com.lemon.sz.database.UserTable;
import com.lemon.sz.util.GlobalInfo;
import com.prilalor.LemonFood.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Signing in from the user-centre tab, by phone and password or through QQ. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AccountScreens {

	@Test
	public void theUserCentreTabSignsInByPhoneAndPasswordAndShowsTheUser() throws Exception {
		user("700", "13700000001", "pw1", "老王");
		final MainTabActivity tab = open(MainTabActivity.class, new Intent());
		click(tab, R.id.main_usercenter);
		final LoginActivity login = openOver(tab, LoginActivity.class);

		type(login, R.id.login_phone, "13700000001");
		click(login, R.id.login_confirm);
		// With no password typed, the screen refuses right away, so the toast can be checked
		// without waiting.
		assertEquals("手机号和密码不为空", toast());
		type(login, R.id.login_password, "pw2");
		click(login, R.id.login_confirm);
		// A wrong password reaches the server, so the test waits for the error toast, and the
		// screen stays open.
		until(() -> "手机号或密码错误".equals(toast()));
		assertFalse(login.isFinishing());

		type(login, R.id.login_password, "pw1");
		click(login, R.id.login_confirm);
		until(login::isFinishing);
		assertEquals("success", shadowOf(login).getResultIntent().getStringExtra("login_flag"));
		// The id "700" given to the row in `user` is what ends up in the preferences, the account
		// and the local UserTable.
		assertEquals("700", GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", ""));
		assertEquals(700, GlobalInfo.getInstance().mAccountInfo.USERID);
		assertEquals("老王", UserTable.getInstence(login).search("700").GREETING);

		// The login result goes back to the tab, which then shows the user-centre fragment with
		// the greeting.
		backTo(tab, login, true);
		until(() -> tab.findViewById(R.id.usercenterfregment_name) != null);
		assertTrue(tab.getSupportFragmentManager().findFragmentByTag("UserCenterFregment2").isVisible());
		assertEquals("老王", ((TextView) tab.findViewById(R.id.usercenterfregment_name)).getText().toString());
	}

	@Test
	public void aNewQqUserBindsAPhoneOnceAndThenSignsInThroughQq() throws Exception {
		// Sets up QQ user "qq-77" with nickname "QQ小柠", which the server does not yet know.
		Platform.setUser(QQ.NAME, "qq-77", "QQ小柠", "");
		final LoginActivity login = open(LoginActivity.class, new Intent());
		click(login, R.id.login_qq);
		// An unknown QQ user is sent to RegisterActivity in binding mode rather than signed in.
		final RegisterActivity register = openOver(login, RegisterActivity.class);
		assertEquals("binding", register.getIntent().getStringExtra("comefrom"));
		type(register, R.id.register_phone, "13700000002");
		typeSmsCode(register, R.id.register_get_identifying_code, R.id.register_identifying_code, "13700000002");
		click(register, R.id.register_confirm);
		until(register::isFinishing);
		// The login screen, paused under the binding, does not act on the binding's SMS code.
		assertNull(shadowOf(login).getNextStartedActivity());
		backTo(login, register, true);
		assertEquals("success", shadowOf(login).getResultIntent().getStringExtra("login_flag"));
		// The binding stored the phone on the server row found by the QQ id.
		Map<String, Object> bound = server.first("user", "QQAPPID", "qq-77");
		assertEquals("13700000002", bound.get("MOBILE"));

		// The signed-in account is cleared, so the second QQ sign-in must find the bound user on
		// the server.
		GlobalInfo.getInstance().mAccountInfo = null;
		final LoginActivity again = open(LoginActivity.class, new Intent());
		click(again, R.id.login_qq);
		// A known QQ user is signed in without the binding screen, and the account carries the
		// bound row's id and the QQ nickname.
		until(again::isFinishing);
		assertEquals(bound.get("USERID"), String.valueOf(GlobalInfo.getInstance().mAccountInfo.USERID));
		assertEquals("QQ小柠", GlobalInfo.getInstance().mAccountInfo.userEntity.GREETING);
	}
}
