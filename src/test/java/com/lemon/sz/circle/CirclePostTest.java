package com.lemon.sz.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.lemon.sz.CircleChildFragment;
import com.lemon.sz.MainTabActivity;
import com.lemon.sz.PraiseListActivity;
import com.lemon.sz.util.GlobalInfo;
import com.prilalor.LemonFood.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A post opened from the square, what is done there, and what the square shows after. */
@RunWith(RobolectricTestRunner.class)
public class CirclePostTest extends CircleScreens {

	@Test
	public void aPostWithItsCommentsPraiseReportAndPictures() throws Exception {
		// Fixed ids, so the posts, praises and follows below can name these users.
		user("21", "13900000021", "secret", "阿柠");
		user("22", "13900000022", "secret", "小檬");
		user("23", "13900000023", "secret", "大橙");
		// 小檬 posts in no topic, with two pictures. The viewer below relies on there being two.
		String post = share("22", "两碗面", null, null, 2);
		assertTrue(signIn("13900000021", "secret"));
		MainTabActivity tabs = openCircle();
		CircleChildFragment square = page(tabs, 2);
		// The square has loaded before the praise and comment are sent, so its row still holds the
		// old counts until the post screen returns.
		waitFor(() -> square.mCircleList.size() == 1);
		// Meanwhile 大橙 praises it and 小檬 comments on it, as the app sends them.
		ask("InsertRaidersPraise", "<ID>0</ID><USERID>23</USERID><PID>" + post
				+ "</PID><OperateType>Insert</OperateType><CATEGORY>0</CATEGORY>");
		ask("InsertRaidersReply", "<ID>0</ID><REPLYUSERID>0</REPLYUSERID><REPLYID>0</REPLYID>"
				+ "<USERID>22</USERID><RAIDERSID>" + post + "</RAIDERSID><OperateType>Insert</OperateType><CONTENT>刚出锅</CONTENT>");

		ListView rows = list(square.getView(), R.id.circlechild_list);
		row(rows, 0).performClick();
		CircleDetailsActivity details = openOver(tabs, CircleDetailsActivity.class);
		waitFor(() -> details.findViewById(R.id.loading_page_lilyt).getVisibility() == View.GONE);
		// 大橙's praise, sent straight to the server, is already on the post screen.
		assertEquals(1, details.mPraiseList.size());
		// Following its writer leaves the screen on the post.
		click(details, R.id.circlechild_item_lilyt_picture_attention);
		assertToast("已关注");
		assertNotNull(server.first("guanzhu", "USERID", "21", "USERIDGZ", "22"));

		// An empty comment is refused before anything is sent.
		click(details, R.id.circledetatils_comments);
		click(details, R.id.circledetatils_send);
		assertToast("请输入评论内容！");
		// Still only 小檬's comment: the empty one sent nothing.
		assertEquals(1, server.table("raidersreply").size());
		type(details, R.id.circledetatils_comment, "真香");
		click(details, R.id.circledetatils_send);
		assertToast("评论成功");
		ListView comments = (ListView) details.findViewById(R.id.recommenddetatils_commentlist);
		// Row 1 is 小檬's comment. Tapping it makes the next send a reply to it.
		comments.getAdapter().getView(1, null, comments).findViewById(R.id.commentlist_item_comment).performClick();
		idle();
		type(details, R.id.circledetatils_comment, "我也想吃");
		click(details, R.id.circledetatils_send);
		assertToast("回复成功");
		assertEquals("小檬", details.mCommentsList.get(1).REPLYLIST.get(0).REPLYNAME);
		// Adds 阿柠 to 大橙 as a praiser, hence the two rows of praisers below.
		click(details, R.id.circledetatils_praise);
		assertToast("已点赞");

		click(details, R.id.recommenddetatils_lilyt_praiselist);
		Activity praisers = openOver(details, PraiseListActivity.class);
		waitFor(() -> rows(praisers.findViewById(R.id.praiselist_list)) == 2);

		// The second picture tapped opens the viewer on it.
		GridView pictures = (GridView) details.findViewById(R.id.circlechild_item_lilyt_picture_gv);
		// Position 1 of two pictures, so the viewer opens on page 1 of 2.
		pictures.performItemClick(pictures.getAdapter().getView(1, null, pictures), 1, 1);
		Activity viewer = openOver(details, CircleImageShowActivity.class);
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());

		click(details, R.id.circledetatils_share);
		inDialog(R.id.moredialog_report);
		Complaints report = openOver(details, Complaints.class);
		ListView kinds = (ListView) report.findViewById(R.id.scores_list);
		// The kind at position 2 is sent as CATEGORY "3".
		kinds.getAdapter().getView(2, null, kinds).performClick();
		idle();
		type(report, R.id.complaints_et, "看着不舒服");
		// The report's thread reads the account (GlobalInfo) only after the tap has been handled
		// whole, as on a busy phone: the words go with the report all the same.
		synchronized (GlobalInfo.class) {
			click(report, R.id.complaints_send);
		}
		assertToast("举报成功，我们会尽快处理");
		assertEquals("3", server.first("complaint", "PID", post).get("CATEGORY"));
		assertEquals("看着不舒服", server.first("complaint", "PID", post).get("CONTENT"));

		// Back in the square the post shows the new praise and comment.
		click(details, R.id.img_back);
		// With a result, so the square reloads the post.
		backTo(tabs, details, true);
		View shown = row(rows, 0);
		// Two praises: 大橙's and 阿柠's.
		assertEquals("2赞", text(shown, R.id.circlechild_item_lilyt_picture_praisecount));
		assertEquals("2评论", text(shown, R.id.circlechild_item_lilyt_picture_commentcount));
		assertEquals(View.VISIBLE, shown.findViewById(R.id.circlechild_item_lilyt_picture_praiselist).getVisibility());
	}
}
