/*
 * Walks recommendation 204 through its detail, comments and praise-list screens as two members in
 * turn. The first praises it, writes two comments and deletes one. The second replies to the
 * remaining comment, keeps the recommendation and opens the praise list. A plain reply then goes
 * to the server by a direct request. Each step reads the `server` tables and screens left by the
 * step before, so the steps rely on this order and on which member is signed in.
 */
package com.lemon.sz.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.lemon.sz.CommentsActivity;
import com.lemon.sz.FeedScreens;
import com.lemon.sz.PraiseListActivity;
import com.prilalor.LemonFood.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A recommendation's praise, keeping, comments and a reply, seen in its counts and lists. */
@RunWith(RobolectricTestRunner.class)
public class RecommendTest extends FeedScreens {

	/** A recommendation as a row of the feed opens it. */
	private static RecommendDetailsActivity details(String id) throws Exception {
		// The id extra selects the recommendation, and the wait below blocks until the loading
		// page is hidden, so callers get a screen that has finished loading.
		final RecommendDetailsActivity details = open(RecommendDetailsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RecommendDetailsActivity.class).putExtra("id", id));
		waitFor(() -> details.findViewById(R.id.loading_page_lilyt).getVisibility() == View.GONE);
		return details;
	}

	private static View row(CommentsActivity comments, int i) {
		return row(list(comments.getWindow().getDecorView(), R.id.comments_commentlist), i);
	}

	@Test
	public void praiseCommentsAndARepliesShowInItsCountsAndLists() throws Exception {
		user("900", "13900000900", "pw", "小吃货");
		user("901", "13900000901", "pw", "阿柠");
		assertTrue(signIn("13900000900", "pw"));
		RecommendDetailsActivity details = details("204");
		assertEquals("10", server.first("recommend", "ID", "204").get("READS"));
		click(details, R.id.recommenddetatils_praise);
		waitFor(() -> "已点赞！".equals(toast()));

		// The first comment, written on the comments screen; an empty one is not sent.
		click(details, R.id.recommenddetatils_comment_framelyt);
		final CommentsActivity comments = open(CommentsActivity.class, started(details, CommentsActivity.class));
		final TextView tips = (TextView) comments.findViewById(R.id.loading_page_tv);
		// The comments list starts empty, so the no-content text shows before the first send.
		waitFor(() -> comments.getString(R.string.loading_no_content).equals(tips.getText().toString()));
		click(comments, R.id.comments_send);
		// The empty-input toast is asserted at once rather than waited for, since no server answer
		// comes before it.
		assertEquals("请输入评论内容！", toast());
		type(comments, R.id.comments_input_et, "锅底很香");
		click(comments, R.id.comments_send);
		waitFor(() -> "评论成功！".equals(toast()));
		assertEquals(1, rows(comments.findViewById(R.id.comments_commentlist)));

		// Its writer opens the delete prompt on it and cancels: the next text is a new comment.
		row(comments, 0).findViewById(R.id.commentlist_item_comment).performClick();
		// After the cancel, the row count reaching 2 shows that the next text went in as a second
		// comment and not as an answer under row 0.
		inDialog(R.id.tips_view_cancel);
		type(comments, R.id.comments_input_et, "再加一份");
		click(comments, R.id.comments_send);
		waitFor(() -> rows(comments.findViewById(R.id.comments_commentlist)) == 2);
		// Confirmed, the prompt deletes it.
		row(comments, 0).findViewById(R.id.commentlist_item_comment).performClick();
		inDialog(R.id.tips_view_confirm);
		waitFor(() -> "删除评论成功！".equals(toast()));
		assertEquals(1, rows(comments.findViewById(R.id.comments_commentlist)));

		// Another user answers it, and keeps the recommendation.
		assertTrue(signIn("13900000901", "pw"));
		click(details, R.id.recommenddetatils_comment_framelyt);
		final CommentsActivity answer = open(CommentsActivity.class, started(details, CommentsActivity.class));
		waitFor(() -> rows(answer.findViewById(R.id.comments_commentlist)) == 1);
		row(answer, 0).findViewById(R.id.commentlist_item_comment).performClick();
		final EditText input = (EditText) answer.findViewById(R.id.comments_input_et);
		// Tapping another member's comment puts the input in reply mode, seen in the hint naming
		// the comment's writer, and not the delete prompt its writer gets.
		waitFor(() -> "回复小吃货".equals(input.getHint().toString()));
		type(answer, R.id.comments_input_et, "同意");
		click(answer, R.id.comments_send);
		waitFor(() -> "回复成功！".equals(toast()));
		ViewGroup replies = (ViewGroup) row(answer, 0).findViewById(R.id.commentlist_item_reply_lilyt);
		// A reply shows in the comment row's reply layout as the replier, 回复, the addressee, then
		// " :" and the text.
		assertEquals("阿柠 回复 小吃货 :同意", ((TextView) replies.getChildAt(0)).getText().toString());

		details = details("204");
		// A fresh detail screen shows the count: one comment left plus one reply gives "2".
		assertEquals("2", text(details, R.id.recommenddetatils_comment_count));
		click(details, R.id.recommenddetatils_share);
		inDialog(R.id.moredialog_collect);
		waitFor(() -> "已收藏！".equals(toast()));
		// Keeping writes a magazinefavorite row with PID 204 and the second member as USERID.
		assertEquals("901", server.first("magazinefavorite", "PID", "204").get("USERID"));

		// The page's praise link lists who praised it.
		WebView page = (WebView) details.findViewById(R.id.recommenddetatils_webview);
		Object link = shadowOf(page).getJavascriptInterface("magazinepraise");
		// The page's script interface is looked up by its registered name and called by
		// reflection, the way the page's script would call it.
		link.getClass().getMethod("clickOnAndroid").invoke(link);
		final PraiseListActivity praises = open(PraiseListActivity.class, started(details, PraiseListActivity.class));
		waitFor(() -> rows(praises.findViewById(R.id.praiselist_list)) == 1);
		assertEquals("小吃货", text(row(list(praises.getWindow().getDecorView(), R.id.praiselist_list), 0), R.id.praise_item_name));

		// A plain reply to the comment, addressed to no one, shows under it as well.
		String comment = String.valueOf(server.first("magazinereply", "RAIDERSID", "204", "REPLYID", "0").get("ID"));
		// REPLYUSERID 0 addresses the reply to no one; the server answers RETURNVALUE "0" here.
		assertEquals("0", ask("InsertMagazineReply", "<USERID>900</USERID><RAIDERSID>204</RAIDERSID><REPLYID>" + comment
				+ "</REPLYID><REPLYUSERID>0</REPLYUSERID><CONTENT>谢谢</CONTENT><OperateType>Insert</OperateType>")
				.getString("RETURNVALUE"));
		click(details, R.id.recommenddetatils_comment_framelyt);
		final CommentsActivity thread = open(CommentsActivity.class, started(details, CommentsActivity.class));
		waitFor(() -> rows(thread.findViewById(R.id.comments_commentlist)) == 1);
		replies = (ViewGroup) row(thread, 0).findViewById(R.id.commentlist_item_reply_lilyt);
		assertEquals(2, replies.getChildCount());
		// With a second reply present, the plain one is child 0 and has no 回复 part, only the
		// writer, " :" and the text.
		assertEquals("小吃货 :谢谢", ((TextView) replies.getChildAt(0)).getText().toString());
	}
}
