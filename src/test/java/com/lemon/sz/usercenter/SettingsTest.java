package com.lemon.sz.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.tencent.qq.QQ;

import com.lemon.sz.MainTabActivity;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.SharedPreferencesUtil;
import com.lemon.sz.view.MoreDialog;
import com.prilalor.LemonFood.R;
import com.umeng.message.PushAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Settings, feedback, the rules, about, and signing out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends UserScreens {

	@Test
	public void feedbackABoundAccountAndSigningOutForgetsTheMember() throws Exception {
		String me = "2101";
		user(me, "13700000031", "pw", "吃货甲");
		assertTrue(signIn("13700000031", "pw"));
		MainTabActivity tabs = openUserCentre("吃货甲");
		click(tabs, R.id.usercenterfregment_setting);
		SettingActivity setting = open(SettingActivity.class, started(tabs, SettingActivity.class));

		// Empty feedback is not sent; what is sent is listed when the screen opens again.
		click(setting, R.id.setting_feedback);
		Intent feedback = started(setting, FeedBackActivity.class);
		FeedBackActivity opinions = open(FeedBackActivity.class, feedback);
		click(opinions, R.id.feedback_send);
		assertToast("请输入反馈内容");
		type(opinions, R.id.feedback_et, "希望多些甜品");
		click(opinions, R.id.feedback_send);
		assertToast("发送成功");
		FeedBackActivity again = open(FeedBackActivity.class, feedback);
		waitFor(() -> count(list(again.getWindow().getDecorView(), R.id.feedback_list)) == 1);

		// The rules page comes from the server, given as it is ('%' and '#' are no URL escapes in
		// it), and the version is the newest.
		java.util.Map<String, Object> rule = new java.util.HashMap<String, Object>();
		rule.put("TITLE", "#返现");
		rule.put("CONTENT", "每100柠檬币抵1元，最多抵订单的50%");
		server.insert("integralrule", rule);
		click(setting, R.id.setting_rule);
		RuleActivity rules = open(RuleActivity.class, started(setting, RuleActivity.class));
		android.webkit.WebView page = (android.webkit.WebView) rules.findViewById(R.id.rule_webview);
		waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("每日上限5次"));
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h3>#返现</h3><p>每100柠檬币抵1元，最多抵订单的50%</p>"));
		// The invite page's share button offers the share choices.
		click(setting, R.id.setting_invite);
		RuleActivity invite = open(RuleActivity.class, started(setting, RuleActivity.class));
		callFromPage((android.webkit.WebView) invite.findViewById(R.id.rule_webview), "share");
		assertTrue(ShadowDialog.getLatestDialog() instanceof MoreDialog && ShadowDialog.getLatestDialog().isShowing());
		click(setting, R.id.setting_update_version);
		assertToast("当前已是最新版本");
		click(setting, R.id.setting_about_us);
		AboutUsActivity about = open(AboutUsActivity.class, started(setting, AboutUsActivity.class));
		assertEquals("V1.0", text(about, R.id.aboutus_version));

		// Binding QQ keeps the QQ user's id with the member.
		Platform.setUser(QQ.NAME, "qq-31", "小Q", "");
		click(setting, R.id.setting_binding_qq);
		waitFor(() -> "已绑定".equals(text(setting, R.id.setting_binding_qq_tv)));
		assertEquals("qq-31", server.first("user", "USERID", me).get("QQAPPID"));

		// Signing out forgets what signing in kept, and the push alias.
		waitFor(() -> me.equals(PushAgent.getAlias("prilalor")));
		click(setting, R.id.setting_log_off);
		inDialog(R.id.tips_view_confirm);
		waitFor(() -> PushAgent.getAlias("prilalor") == null);
		SharedPreferencesUtil kept = GlobalInfo.getInstance().getSharePreferenceUtil();
		assertEquals("", kept.getString("uid", ""));
		assertEquals("", kept.getString("password", ""));
		assertNull(GlobalInfo.getInstance().mAccountInfo);
	}
}
