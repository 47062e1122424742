/*
 * Drives the registration and code sign-in screens under Robolectric and checks what reaches the
 * server's user table and the saved uid. The first test goes from login to the register screen and
 * through the country list. It then sends a wrong code and then the right one, hits the
 * head-picture check, and finally checks the stored fields and which password signs in. The second
 * test marks a +86 number as passing the smart check, so no code is typed. The unknown phone then
 * lands on the profile update screen, and the chosen nickname must reach both the user centre and
 * the server.
 */
package com.lemon.sz.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import cn.smssdk.SMSSDK;

import com.lemon.sz.FeedScreens;
import com.lemon.sz.MainTabActivity;
import com.lemon.sz.util.GlobalInfo;
import com.prilalor.LemonFood.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Registering with an SMS code, a country, a nickname and a head picture, or by signing in with a new phone. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends FeedScreens {

	@Test
	public void aNewUserRegistersFromTheLoginScreenAndThenSignsIn() throws Exception {
		final LoginActivity login = open(LoginActivity.class, new Intent());
		click(login, R.id.login_register);
		final RegisterActivity register = openOver(login, RegisterActivity.class);

		// A number under 中国香港 (+852), a country that the SMS service texts.
		click(register, R.id.register_country_lilyt);
		CountryListAvtivity countries = openOver(register, CountryListAvtivity.class);
		((ListView) countries.findViewById(R.id.countrylist_list)).performItemClick(null, 1, 1);
		backTo(register, countries, true);

		type(register, R.id.register_phone, "51230003");
		click(register, R.id.register_get_identifying_code);
		String code = SMSSDK.getCode("+852", "51230003");
		// Appending a digit makes the code wrong, so the first confirm must be refused with 验证码错误
		// before the real code is typed.
		type(register, R.id.register_identifying_code, code + "9");
		type(register, R.id.register_nickname, "柠檬新人");
		type(register, R.id.register_password, "pw3");
		click(register, R.id.register_confirm);
		until(() -> "验证码错误".equals(toast()));
		type(register, R.id.register_identifying_code, code);
		click(register, R.id.register_confirm);
		until(() -> "请选择头像！".equals(toast()));
		// With a right code but no head picture, confirm must be refused and the register screen
		// must stay open.
		assertFalse(register.isFinishing());

		takeHeadPicture(register, R.id.register_lilyt_head);
		click(register, R.id.register_confirm);
		// The user row is only read once the screen finishes.
		until(register::isFinishing);
		Map<String, Object> user = server.first("user", "MOBILE", "51230003");
		assertEquals("柠檬新人", user.get("GREETING"));
		assertEquals("中国香港", user.get("MOBILECOUNTRY"));
		// Only the Upload/ prefix of the stored picture path is checked.
		assertTrue(String.valueOf(user.get("PICTURE")).startsWith("Upload/"));
		// The uid in shared preferences must equal the new USERID, so registering leaves that user
		// signed in.
		assertEquals(user.get("USERID"), GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", ""));

		backTo(login, register, false);
		// pw2 was never set, so it must fail while the registered pw3 succeeds.
		assertFalse(signIn("51230003", "pw2"));
		assertTrue(signIn("51230003", "pw3"));
	}

	@Test
	public void aNewPhoneSignedInByCodeGivesItsNicknameAndHeadAndTheUserCentreShowsThem() throws Exception {
		// Set before the app opens, so asking for a code gives the 智能验证通过 toast and confirm needs
		// no typed code.
		SMSSDK.passSmartCheck("+86", "13700000004");
		MainTabActivity tabs = openApp();
		click(tabs, R.id.main_usercenter);
		final LoginActivity login = openOver(tabs, LoginActivity.class);
		click(login, R.id.login_identifying_code);
		type(login, R.id.login_phone, "13700000004");
		click(login, R.id.login_get_identifying_code);
		until(() -> "智能验证通过，无需填写验证码".equals(toast()));
		click(login, R.id.login_confirm);

		// The server does not know the phone: the user gives a nickname and a head picture.
		final UpDateUserInfoActivity update = openOver(login, UpDateUserInfoActivity.class);
		// An empty nickname must be refused before any other check passes.
		click(update, R.id.updateuserinfo_confirm);
		until(() -> "请输入昵称！".equals(toast()));
		type(update, R.id.updateuserinfo_nickname, "验证码用户");
		takeHeadPicture(update, R.id.updateuserinfo_lilyt_head);
		click(update, R.id.updateuserinfo_confirm);
		until(update::isFinishing);
		backTo(login, update, true);
		backTo(tabs, login, true);
		// The user centre name is polled until it shows the new nickname after both screens close.
		waitFor(() -> "验证码用户".equals(text(tabs, R.id.usercenterfregment_name)));
		assertEquals("验证码用户", server.first("user", "MOBILE", "13700000004").get("GREETING"));
	}
}
