package com.lemon.sz.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import cn.smssdk.SMSSDK;

import com.lemon.sz.util.GlobalInfo;
import com.prilalor.LemonFood.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 3: registering with an SMS code, a country, a nickname and a head picture. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends AccountScreens {

	@Test
	public void aNewUserRegistersFromTheLoginScreenAndThenSignsIn() throws Exception {
		final LoginActivity login = open(LoginActivity.class, new Intent());
		click(login, R.id.login_register);
		final RegisterActivity register = openOver(login, RegisterActivity.class);

		click(register, R.id.register_country_lilyt);
		CountryListAvtivity countries = openOver(register, CountryListAvtivity.class);
		((ListView) countries.findViewById(R.id.countrylist_list)).performItemClick(null, 0, 0);
		backTo(register, countries, true);

		type(register, R.id.register_phone, "13700000003");
		typeSmsCode(register, R.id.register_get_identifying_code, R.id.register_identifying_code, "13700000003");
		String code = SMSSDK.getCode("+86", "13700000003");
		type(register, R.id.register_identifying_code, code + "9");
		type(register, R.id.register_nickname, "柠檬新人");
		type(register, R.id.register_password, "pw3");
		click(register, R.id.register_confirm);
		until(() -> "验证码错误".equals(toast()));
		type(register, R.id.register_identifying_code, code);
		click(register, R.id.register_confirm);
		until(() -> "请选择头像！".equals(toast()));
		assertFalse(register.isFinishing());

		takeHeadPicture(register, R.id.register_lilyt_head);
		click(register, R.id.register_confirm);
		until(register::isFinishing);
		Map<String, Object> user = server.first("user", "MOBILE", "13700000003");
		assertEquals("柠檬新人", user.get("GREETING"));
		assertEquals("中国大陆", user.get("MOBILECOUNTRY"));
		assertTrue(String.valueOf(user.get("PICTURE")).startsWith("Upload/"));
		assertEquals(user.get("USERID"), GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", ""));

		backTo(login, register, false);
		assertFalse(signIn("13700000003", "pw2"));
		assertTrue(signIn("13700000003", "pw3"));
	}

	@Test
	public void aPhoneSignedInByCodeCompletesItsAccountAndSignsInByCodeAgain() throws Exception {
		final UpDateUserInfoActivity update = open(UpDateUserInfoActivity.class,
				new Intent().putExtra("phone", "13700000004"));
		click(update, R.id.updateuserinfo_confirm);
		until(() -> "请输入昵称！".equals(toast()));
		type(update, R.id.updateuserinfo_nickname, "验证码用户");
		takeHeadPicture(update, R.id.updateuserinfo_lilyt_head);
		click(update, R.id.updateuserinfo_confirm);
		until(update::isFinishing);
		String id = String.valueOf(server.first("user", "MOBILE", "13700000004").get("USERID"));

		GlobalInfo.getInstance().mAccountInfo = null;
		final LoginActivity login = open(LoginActivity.class, new Intent());
		click(login, R.id.login_identifying_code);
		type(login, R.id.login_phone, "13700000004");
		typeSmsCode(login, R.id.login_get_identifying_code, R.id.login_password, "13700000004");
		click(login, R.id.login_confirm);
		until(login::isFinishing);
		assertEquals(id, String.valueOf(GlobalInfo.getInstance().mAccountInfo.USERID));
		assertEquals("验证码用户", GlobalInfo.getInstance().mAccountInfo.userEntity.GREETING);
	}
}
