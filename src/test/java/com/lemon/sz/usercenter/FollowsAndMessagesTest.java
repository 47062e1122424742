/*
 * Builds a member's activity on the server through direct requests (a fan, praises, replies both
 * ways and a keep). It then signs in as that member and checks the user centre's counts and the
 * messenger, fans, comments and keeps screens. The rows made first decide every count. The screens
 * are opened in the order the counts change, since listing messages clears their new count.
 */
package com.lemon.sz.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lemon.sz.MainTabActivity;
import com.prilalor.LemonFood.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Follows, messages, one's comments and keeps. */
@RunWith(RobolectricTestRunner.class)
public class FollowsAndMessagesTest extends UserScreens {

	@Test
	public void whatOthersDoToMyShareArrivesAsMessagesOnce() throws Exception {
		String me = "1901", other = "1902";
		user(me, "13700000011", "pw", "吃货甲");
		user(other, "13700000012", "pw", "吃货乙");
		String mine = share(me, "红烧肉", null, null, 0);
		String theirs = share(other, "糖醋鱼", null, null, 0);
		// USERIDGZ is the member followed: the other member follows me, giving me the one fan
		// counted below.
		ask("InsertGuanzhu", "<ID>0</ID><USERID>" + other + "</USERID><USERIDGZ>" + me + "</USERIDGZ><OperateType>Insert</OperateType>");
		ask("InsertRaidersPraise", "<PID>" + mine + "</PID><USERID>" + other + "</USERID>");
		// My praise of my own share, which the praise count must leave out.
		ask("InsertRaidersPraise", "<PID>" + mine + "</PID><USERID>" + me + "</USERID>");
		ask("InsertRaidersReply", "<RAIDERSID>" + mine + "</RAIDERSID><USERID>" + other + "</USERID><CONTENT>看着好香</CONTENT><REPLYID>0</REPLYID>");
		ask("InsertRaidersReply", "<RAIDERSID>" + theirs + "</RAIDERSID><USERID>" + me + "</USERID><CONTENT>想吃</CONTENT><REPLYID>0</REPLYID>");
		ask("InsertFavorite", "<USERID>" + me + "</USERID><PID>" + theirs + "</PID><CATEGORY>0</CATEGORY><OperateType>Insert</OperateType>");
		assertTrue(signIn("13700000011", "pw"));
		MainTabActivity tabs = openUserCentre("吃货甲");
		// One comment and one praise by another member are new; praising one's own share is not news.
		assertEquals("1", text(tabs, R.id.usercenter_footer_my_comment_count));
		assertEquals("1", text(tabs, R.id.usercenter_footer_my_praise_count));
		assertEquals("1", text(tabs, R.id.usercenterfregment_attentioned_count));

		click(tabs, R.id.usercenter_footer_my_comment);
		MessengerActivity messenger = open(MessengerActivity.class, started(tabs, MessengerActivity.class));
		// Page 0 of the messenger is the comments page.
		ListView comments = list(page(messenger, 0).getView(), R.id.messenger_list);
		waitFor(() -> count(comments) == 1);
		assertEquals("评论了你的分享", text(row(comments, 0), R.id.messengerlist_item_type));
		// Listed messages are no longer new; the system's (the new fan), on a page not shown yet, are.
		JSONObject counts = ask("DsMenberInfo", "<USERID>" + me + "</USERID>");
		assertEquals("0", counts.getString("MESSAGEREPLYCOUNT"));
		assertEquals("1", counts.getString("MESSAGESYSTEMCOUNT"));

		// A fan followed back; taking it back is asked first, and cancelling keeps the follow.
		click(tabs, R.id.usercenterfregment_lilyt_attentioned);
		AttentionActivity fans = open(AttentionActivity.class, started(tabs, AttentionActivity.class));
		ListView list = list(fans.getWindow().getDecorView(), R.id.attention_list);
		waitFor(() -> count(list) == 1);
		row(list, 0).findViewById(R.id.attention_item_attention).performClick();
		// Following back writes a guanzhu row from me to the other member, and the label then
		// changes to 已关注.
		waitFor(() -> server.first("guanzhu", "USERID", me, "USERIDGZ", other) != null);
		waitFor(() -> "已关注".equals(text(row(list, 0), R.id.attention_item_attention)));
		row(list, 0).findViewById(R.id.attention_item_attention).performClick();
		// Idled first so the prompt is showing before it is cancelled.
		idle();
		inDialog(R.id.bnCancel);
		assertNotNull(server.first("guanzhu", "USERID", me, "USERIDGZ", other));

		// My comments, and the share I keep.
		click(tabs, R.id.usercenter_footer_my_reviews);
		MyCommentActivity reviews = open(MyCommentActivity.class, started(tabs, MyCommentActivity.class));
		ListView reviewed = list(reviews.getWindow().getDecorView(), R.id.commentfregment_list);
		waitFor(() -> count(reviewed) == 1);
		// The title is " :" followed by the share's text, with nothing before the colon.
		assertEquals(" :糖醋鱼", text(row(reviewed, 0), R.id.mycommentlist_item_title));
		click(tabs, R.id.usercenter_footer_my_collect);
		MyCollectActivity kept;
		synchronized (server) {
			// The kept posts can be scrolled before their first answer has come.
			kept = open(MyCollectActivity.class, started(tabs, MyCollectActivity.class));
			// Page 1 is the kept-circles page; the idle-scroll event is sent while still inside
			// the block, before its list has data.
			PullToRefreshListView waiting = (PullToRefreshListView) page(kept, 1).getView().findViewById(R.id.circlechild_list);
			waiting.onScrollStateChanged(waiting.getRefreshableView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		}
		MyCollectCircleFregment circles = page(kept, 1);
		// The list must still fill with exactly the one kept share after that early scroll.
		waitFor(() -> circles.mCircleList.size() == 1);
		assertEquals(theirs, circles.mCircleList.get(0).ID);
	}
}
