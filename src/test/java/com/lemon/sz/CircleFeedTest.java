/*
 * Drives the circle tab's feeds end to end against the server fixture that CircleScreens provides.
 * Each test seeds users and posts, opens the app, waits for the fragments' lists to fill, and then
 * clicks row controls. It checks both the lists held by the fragments and the server's tables.
 * Several steps depend on what came before them: signing in precedes the praises, and following
 * precedes the check of tab 1.
 */
package com.lemon.sz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.friends.Wechat;

import com.lemon.sz.circle.CircleScreens;
import com.lemon.sz.entity.CircleEntity;
import com.lemon.sz.login.LoginActivity;
import com.lemon.sz.view.LuckyBagDialog;
import com.prilalor.LemonFood.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The feeds of the circle tab, and what a person does to their posts there. */
@RunWith(RobolectricTestRunner.class)
public class CircleFeedTest extends CircleScreens {
	/**
	 * A one-element label array attached to the steak post. Its KeyTitle 牛排 is what the square's
	 * tagInfos must later show for that post.
	 */
	static final String LABELS = "[{\"KeyIsRight\":1,\"KeyLabelType\":\"0\",\"KeyRect\":\"{{10,20},{100,30}}\","
			+ "\"KeyPhotoSize\":\"{640,480}\",\"KeyTitle\":\"牛排\"}]";

	@Test
	public void picksSquareAndFollowingFeeds() throws Exception {
		user("11", "13900000011", "secret", "阿柠");
		user("12", "13900000012", "secret", "小檬");
		user("13", "13900000013", "secret", "大橙");
		String steak = share("12", "周末的牛排", null, LABELS, 2);
		String noodles = share("12", "一碗牛肉面", null, null, 0);
		String tea = share("13", "下午茶", null, null, 1);
		// The server row is edited before the tab opens, so the picks page shows the steak post on
		// its first load.
		server.first("raiders", "ID", steak).put("ZD", "0"); // the editors pick it

		MainTabActivity tabs = openCircle();
		CircleChildFragment picks = page(tabs, 0), following = page(tabs, 1), square = page(tabs, 2);
		// The pages load side by side, so a single wait checks all of them together.
		waitFor(() -> square.mCircleList.size() == 3 && picks.mCircleList.size() == 1 && following.mUserList.size() == 2);
		assertEquals(steak, picks.mCircleList.get(0).ID);
		// The square lists posts newest first, in the reverse of the order they were shared.
		assertEquals(Arrays.asList(tea, noodles, steak), ids(square.mCircleList));
		// tagInfosList runs parallel to mCircleList, so index 2 holds the labels of the steak
		// post.
		assertEquals("牛排", square.tagInfosList.get(2).get("tagInfos").get(0).tag_name);
		assertEquals("小檬", following.mUserList.get(0).GREETING);
		assertEquals(0, following.mCircleList.size());

		// A praise before signing in opens the sign-in screen and praises nothing.
		ListView rows = list(square.getView(), R.id.circlechild_list);
		// row() builds a fresh view from the adapter, so the click runs the adapter's handler for
		// that position.
		row(rows, 0).findViewById(R.id.circlechild_item_lilyt_picture_praise_lilyt).performClick();
		started(tabs, LoginActivity.class);
		assertTrue(server.table("raiderspraise").isEmpty());

		assertTrue(signIn("13900000011", "secret"));
		idle();
		// Signing in refreshes the square; the clicks wait until then so that the rows see the
		// signed-in user.
		waitFor(() -> !square.list.isRefreshing());
		// Row 0 is tea and row 1 is noodles. Following from the noodles row follows user 12.
		row(rows, 0).findViewById(R.id.circlechild_item_lilyt_picture_praise_lilyt).performClick();
		assertToast("已点赞");
		row(rows, 1).findViewById(R.id.circlechild_item_lilyt_picture_dislike_lilyt).performClick();
		assertToast("已吐槽");
		row(rows, 1).findViewById(R.id.circlechild_item_lilyt_picture_attention).performClick();
		assertToast("已关注");
		// Following marks every post of that user (and moves them up to the one followed).
		assertEquals(Arrays.asList("1", "1", "1"), Arrays.asList(post(square, tea).PRAISE, post(square, noodles).OPPOSE,
				post(square, steak).GUANZHU));
		assertEquals(Arrays.asList(tea, steak, noodles), ids(square.mCircleList));
		// The tags move along with their post, so steak's labels now sit at index 1.
		assertEquals("牛排", square.tagInfosList.get(1).get("tagInfos").get(0).tag_name);
		choose(tabs, 1);
		waitFor(() -> following.mCircleList.size() == 2);
		// The following page now holds only user 12's posts, in the same order the square gives
		// them.
		assertEquals(Arrays.asList(noodles, steak), ids(following.mCircleList));

		// Keeping the tea, then sharing it to WeChat through the ShareSDK stand-in.
		row(rows, 0).findViewById(R.id.circlechild_item_lilyt_picture_share_lilyt).performClick();
		inDialog(R.id.moredialog_collect);
		assertToast("已收藏！");
		// The favorite row for user 11 records the kept post in PID.
		assertEquals(tea, server.first("favorite", "USERID", "11").get("PID"));
		Platform.setUser(Wechat.NAME, "wx11", "阿柠", "");
		row(rows, 0).findViewById(R.id.circlechild_item_lilyt_picture_share_lilyt).performClick();
		inDialog(R.id.moredialog_weixin);
		// The share record is written after the dialog closes, so the test waits for it.
		waitFor(() -> server.find("share", "PID", tea, "CATEGORY", "2").size() == 1);

		// One's own post goes from the square once deleted.
		String mine = share("11", "我的午餐", null, null, 0);
		// Choosing the square again reloads it with the new post, which is newest and therefore
		// sits at row 0.
		choose(tabs, 2);
		waitFor(() -> square.mCircleList.size() == 4);
		// On one's own post the same menu item leads to a confirm dialog rather than a favorite.
		row(rows, 0).findViewById(R.id.circlechild_item_lilyt_picture_share_lilyt).performClick();
		inDialog(R.id.moredialog_collect);
		inDialog(R.id.tips_view_confirm);
		assertToast("已删除");
		assertEquals(Arrays.asList(tea, noodles, steak), ids(square.mCircleList));
		// Row 0 is tea again, and it was praised earlier, so its praise list shows.
		assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.circlechild_item_lilyt_picture_praiselist).getVisibility());
		assertNull(server.first("raiders", "ID", mine));
	}

	@Test
	public void theSquareLoadsOlderPostsPageByPage() throws Exception {
		user("14", "13900000014", "secret", "小柚");
		List<String> posted = new ArrayList<String>();
		for (int i = 0; i < 12; i++) {
			// Inserting at 0 keeps posted newest first, which matches the order of the feed.
			posted.add(0, share("14", "第" + i + "顿", null, null, 0));
		}
		// The square's posts can be scrolled before their first answer has come.
		MainTabActivity tabs = openApp();
		CircleChildFragment square;
		synchronized (server) {
			click(tabs, R.id.main_tab_circle);
			square = page(tabs, 2);
			// This idle-scroll event arrives while the list is still empty, and it must not break
			// the paging that follows.
			square.list.onScrollStateChanged(square.list.getRefreshableView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		}
		// The first page holds 10 posts, and loadFooter fetches the remaining 2.
		waitFor(() -> square.mCircleList.size() == 10);
		square.loadFooter();
		waitFor(() -> square.mCircleList.size() == 12);
		assertEquals(posted, ids(square.mCircleList));
	}

	@Test
	public void theLuckyBagGivesEachPrizeOnceForSixPullsInTime() throws Exception {
		Map<String, Object> me = user("15", "13900000015", "secret", "小桔");
		assertTrue(signIn("13900000015", "secret"));
		CircleChildFragment picks = page(openCircle(), 0);
		// The bag only shows once the picks page has loaded for a signed-in user.
		waitFor(() -> picks.iv_luckybag.getVisibility() == View.VISIBLE);

		// Two pulls before the 20 s run out win nothing, nor do pulls after the game.
		picks.iv_luckybag.performClick();
		pull(picks, 2);
		// 21 seconds on the looper's clock passes the game's 20 s, so the panel closes with only 2
		// of the 6 pulls made.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		assertEquals(View.GONE, picks.lilyt_luckybag.getVisibility());
		ShadowToast.reset();
		pull(picks, 4);
		assertNull(toast());
		// The pulls start refreshes; later games wait for them to end.
		until(() -> !picks.list.isRefreshing());

		// Six pulls in time win the coins, then the coupon; then none is left and the bag goes.
		assertEquals("50", play(picks, R.id.luckybagdialog_content));
		// The 50 coins are credited to the member's POINTS.
		assertEquals("50", me.get("POINTS"));
		assertEquals("满100减20优惠券", play(picks, R.id.luckybagdialog_title));
		assertEquals("201", server.first("order", "USERID", "15").get("SERVICEID"));
		assertEquals("本轮福袋已结束\n下次早点来", play(picks, R.id.luckybagdialog_content));
		assertEquals(View.GONE, picks.iv_luckybag.getVisibility());
	}

	/** Plays the lucky-bag game (the bag, six pulls); the text id of the dialog it ends with, which it closes. */
	static String play(CircleChildFragment feed, int id) throws Exception {
		feed.iv_luckybag.performClick();
		pull(feed, 6);
		// Each game ends in a LuckyBagDialog, which is cancelled so the next game starts without
		// one.
		until(() -> ShadowDialog.getLatestDialog() instanceof LuckyBagDialog && ShadowDialog.getLatestDialog().isShowing());
		String shown = text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), id);
		inDialog(R.id.luckybagdialog_cancel);
		return shown;
	}

	/** Pulls the feed's list down from its top, times over, as a finger does. */
	static void pull(CircleChildFragment feed, int times) {
		for (int i = 0; i < times; i++) {
			// All five events of a pull share one timestamp t. The finger goes down at y=100,
			// moves through 140 and 200 to 260, and lifts there, a 160 px drag at x=50.
			long t = SystemClock.uptimeMillis();
			for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 100 }, { MotionEvent.ACTION_MOVE, 140 },
					{ MotionEvent.ACTION_MOVE, 200 }, { MotionEvent.ACTION_MOVE, 260 }, { MotionEvent.ACTION_UP, 260 } }) {
				feed.list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
			}
			// Letting the looper run after each pull handles it before the next one starts.
			idle();
		}
	}

	static CircleEntity post(CircleChildFragment feed, String id) {
		// A linear search by ID that returns null when the feed lacks the post.
		for (CircleEntity post : feed.mCircleList) {
			if (post.ID.equals(id)) {
				return post;
			}
		}
		return null;
	}

	static List<String> ids(List<CircleEntity> posts) {
		// IDs are kept in list order so that order assertions compare like with like.
		List<String> ids = new ArrayList<String>();
		for (CircleEntity post : posts) {
			ids.add(post.ID);
		}
		return ids;
	}
}
