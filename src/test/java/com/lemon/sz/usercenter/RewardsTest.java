/*
 * Follows one member from earning to spending. Two shares give growth, a medal and 10 lemon coins,
 * and the lucky draw page's script call and link handling are checked. Then 4 coins go by red
 * packet to a followed friend, who opens it from the system messages. The server's user rows carry
 * the coins between the two sign-ins, so the sender's POINTS drop to 6 before the friend's become
 * 4.
 */
package com.lemon.sz.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.lemon.sz.MainTabActivity;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.view.MoreDialog;
import com.lemon.sz.view.RedPacketsDialog;
import com.prilalor.LemonFood.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Growth, medals, lemon coins and red packets. */
@RunWith(RobolectricTestRunner.class)
public class RewardsTest extends UserScreens {

	@Test
	public void sharesEarnGrowthAMedalAndCoinsThatARedPacketGives() throws Exception {
		String me = "2001", friend = "2002";
		user(me, "13700000021", "pw", "吃货甲");
		user(friend, "13700000022", "pw", "吃货乙");
		// The friend chosen below at group 0, child 0 of the friends list is the member followed
		// here.
		ask("InsertGuanzhu", "<ID>0</ID><USERID>" + me + "</USERID><USERIDGZ>" + friend + "</USERIDGZ><OperateType>Insert</OperateType>");
		share(me, "红烧肉", null, null, 0);
		share(me, "糖醋鱼", null, null, 0);
		assertTrue(signIn("13700000021", "pw"));
		MainTabActivity tabs = openUserCentre("吃货甲");
		ProgressBar grow = (ProgressBar) tabs.findViewById(R.id.usercenterfregment_grow_progress);
		// Two shares give a growth of 20, 10 each.
		waitFor(() -> grow.getProgress() == 20);

		// Two shares: 20 growth today, and the first medal of sharing.
		click(tabs, R.id.usercenterfregment_mygrade);
		LevelActivity level = open(LevelActivity.class, started(tabs, LevelActivity.class));
		waitFor(() -> "20成长".equals(text(level, R.id.level_grow_current)));
		assertEquals("+20", text(level, R.id.level_today_score));
		click(tabs, R.id.usercenterfregment_lilyt_medal);
		MedalActivity medals = open(MedalActivity.class, started(tabs, MedalActivity.class));
		waitFor(() -> "×1".equals(text(medals, R.id.medal_count)));

		// 我的积分 shows the 10 coins that they earned today; back is the user centre again.
		assertTrue(tabs.findViewById(R.id.usercenterfregment_score).isShown());
		click(tabs, R.id.usercenterfregment_score);
		ScoresActivity scores = openOver(tabs, ScoresActivity.class);
		waitFor(() -> "10".equals(text(scores, R.id.scores_total_scores)));
		assertEquals("10", text(scores, R.id.scores_today_scores));
		click(scores, R.id.img_back);
		backTo(tabs, scores, false);
		// The name shows that back left the user centre in place.
		assertEquals("吃货甲", text(tabs, R.id.usercenterfregment_name));

		// The lucky draw's page shares a prize through the share choices; a link to another site
		// opens in the browser, not beside the page's objects.
		click(tabs, R.id.usercenter_footer_punch_card);
		LuckDrawActivity draw = open(LuckDrawActivity.class, started(tabs, LuckDrawActivity.class));
		WebView wheel = (WebView) draw.findViewById(R.id.rule_webview);
		// The page calls rotary2 with the wheel's address, which opens the share choices.
		callFromPage(wheel, "rotary2", GlobalInfo.getDomain() + "H5/Rotary/Rotary.aspx");
		assertTrue(ShadowDialog.getLatestDialog() instanceof MoreDialog && ShadowDialog.getLatestDialog().isShowing());
		WebViewClient client = shadowOf(wheel).getWebViewClient();
		assertFalse(client.shouldOverrideUrlLoading(wheel, GlobalInfo.getDomain() + "H5/Rotary/Rule.aspx"));
		// Pages on the app's domain load in the view (false); another host is handed off (true) as
		// a started activity carrying the URL.
		assertTrue(client.shouldOverrideUrlLoading(wheel, "http://elsewhere.example/"));
		assertEquals("http://elsewhere.example/", shadowOf(draw).getNextStartedActivity().getDataString());

		// They earned 10 coins: more cannot be given; 4 go to the friend chosen.
		click(tabs, R.id.usercenter_footer_lemon_redpacktes);
		RedPacketsActivity packets = open(RedPacketsActivity.class, started(tabs, RedPacketsActivity.class));
		click(packets, R.id.redpackets_send_redpackets);
		SendRedPacketsActivity send = open(SendRedPacketsActivity.class, started(packets, SendRedPacketsActivity.class));
		click(send, R.id.send_redpackets_check_persons);
		FreindsActivity friends = openOver(send, FreindsActivity.class);
		ExpandableListView groups = (ExpandableListView) friends.findViewById(R.id.friends_explistview);
		waitFor(() -> groups.getExpandableListAdapter() != null);
		// The child view is built from the adapter and its row tapped, so group 0, child 0 is the
		// friend chosen.
		groups.getExpandableListAdapter().getChildView(0, 0, false, null, groups).findViewById(R.id.frends_child_relyt).performClick();
		idle();
		click(friends, R.id.tv_right);
		backTo(send, friends, true);
		type(send, R.id.send_redpackets_coins_et, "100");
		click(send, R.id.send_redpackets_confirm);
		// 100 is more than the 10 held, so the send is refused and the message gives the total.
		assertToast("输入柠檬币数量不能大于您的柠檬币总数量10");
		type(send, R.id.send_redpackets_coins_et, "4");
		click(send, R.id.send_redpackets_confirm);
		waitFor(send::isFinishing);
		// 10 held minus 4 sent leaves 6.
		assertEquals("6", server.first("user", "USERID", me).get("POINTS"));

		// The friend finds it among the system messages and opens it.
		assertTrue(signIn("13700000022", "pw"));
		// Opened with CATEGORY "3" and a system count of 2; the two system messages are on page 2,
		// and the red packet is at position 1.
		Intent intent = new Intent().putExtra("CATEGORY", "3").putExtra("MESSAGESYSTEMCOUNT", "2");
		MessengerActivity messages = open(MessengerActivity.class, intent.setClass(tabs, MessengerActivity.class));
		ListView system = list(page(messages, 2).getView(), R.id.messenger_list);
		waitFor(() -> count(system) == 2);
		system.performItemClick(null, 1, 0);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof RedPacketsDialog);
		inDialog(R.id.redpacketsdialog_confirm);
		waitFor(() -> "4柠檬币".equals(((android.widget.TextView) ShadowDialog.getLatestDialog()
				.findViewById(R.id.redpacketsdialog_coins)).getText().toString()));
		// Confirming the packet shows its 4 coins and credits them to the friend's POINTS.
		assertEquals("4", server.first("user", "USERID", friend).get("POINTS"));
	}
}
