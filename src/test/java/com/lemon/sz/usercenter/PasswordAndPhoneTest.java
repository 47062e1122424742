/*
 * Checks password reset and profile changes of password and phone, proving each one by signing in
 * with the old and then the new details. Each test creates a user, then drives the screens and
 * waits for them to finish. typeSmsCode is given the button that requests a code, the field to
 * fill and the phone number the code goes to.
 */
package com.lemon.sz.usercenter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lemon.sz.login.AccountScreens;
import com.lemon.sz.login.ForgetPasswordActivity;
import com.lemon.sz.login.LoginActivity;
import com.prilalor.LemonFood.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A forgotten password reset by SMS code, and a signed-in user's new password and phone. */
@RunWith(RobolectricTestRunner.class)
public class PasswordAndPhoneTest extends AccountScreens {

	@Test
	public void aForgottenPasswordIsResetFromTheLoginScreen() throws Exception {
		user("710", "13700000011", "old1", "健忘");
		final LoginActivity login = open(LoginActivity.class, new Intent());
		click(login, R.id.login_retrieve_password);
		final ForgetPasswordActivity forget = openOver(login, ForgetPasswordActivity.class);
		type(forget, R.id.forgetpassword_phone, "13700000011");
		typeSmsCode(forget, R.id.forgetpassword_get_identifying_code, R.id.forgetpassword_identifying_code,
				"13700000011");
		type(forget, R.id.forgetpassword_password, "new1");
		click(forget, R.id.forgetpassword_confirm);
		// The reset screen finishing is what the test waits on before trying the passwords.
		until(forget::isFinishing);
		backTo(login, forget, false);
		// The old password must now fail and the new one must work, so the reset reached the
		// server.
		assertFalse(signIn("13700000011", "old1"));
		assertTrue(signIn("13700000011", "new1"));

		// The login screen still hears its own SMS codes after the reset screen closed.
		click(login, R.id.login_identifying_code);
		type(login, R.id.login_phone, "13700000011");
		// Here the code goes into R.id.login_password, the field used once code sign-in was chosen
		// above.
		typeSmsCode(login, R.id.login_get_identifying_code, R.id.login_password, "13700000011");
		click(login, R.id.login_confirm);
		until(login::isFinishing);
	}

	@Test
	public void aSignedInUserChangesPasswordAndThenPhoneFromTheProfile() throws Exception {
		user("720", "13700000021", "old2", "搬家");
		assertTrue(signIn("13700000021", "old2"));
		final UserInfoActivity profile = open(UserInfoActivity.class, new Intent());

		click(profile, R.id.userinfo_relyt_update_password);
		final UpdatePasswordActivity password = openOver(profile, UpdatePasswordActivity.class);
		// A wrong old password with matching new ones must be refused with 旧密码不正确! before the
		// right one is typed.
		type(password, R.id.updatapassword_old_password, "old2x");
		type(password, R.id.updatapassword_new_password, "new2");
		type(password, R.id.updatapassword_confirm_password, "new2");
		click(password, R.id.updatapassword_keep);
		until(() -> "旧密码不正确!".equals(toast()));
		type(password, R.id.updatapassword_old_password, "old2");
		click(password, R.id.updatapassword_keep);
		until(password::isFinishing);
		backTo(profile, password, false);
		// Both sign-ins go to the server, so the old password failing shows the change was stored
		// there.
		assertFalse(signIn("13700000021", "old2"));
		assertTrue(signIn("13700000021", "new2"));

		click(profile, R.id.userinfo_relyt_update_phone);
		final UpdatePhoneActivity phone = openOver(profile, UpdatePhoneActivity.class);
		type(phone, R.id.updataphone_phone, "13700000022");
		// The code is sent to the new number 13700000022, and the current password new2 confirms
		// the change.
		typeSmsCode(phone, R.id.updataphone_get_identifying_code, R.id.updataphone_identifying_code, "13700000022");
		type(phone, R.id.updataphone_password, "new2");
		click(phone, R.id.updataphone_confirm);
		until(phone::isFinishing);
		backTo(profile, phone, true);
		// The old number must no longer sign in, while the new number works with the same
		// password.
		assertFalse(signIn("13700000021", "new2"));
		assertTrue(signIn("13700000022", "new2"));
	}
}
