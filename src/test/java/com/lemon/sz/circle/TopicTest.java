package com.lemon.sz.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lemon.sz.MainTabActivity;
import com.lemon.sz.login.LoginActivity;
import com.lemon.sz.view.MoreDialog;
import com.prilalor.LemonFood.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The topics tab, a topic's newest and most praised posts, and the list of all topics. */
@RunWith(RobolectricTestRunner.class)
public class TopicTest extends CircleScreens {

	@Test
	public void topicsHotFirstAndTheirPosts() throws Exception {
		user("31", "13900000031", "secret", "阿柠");
		user("32", "13900000032", "secret", "小檬");
		user("33", "13900000033", "secret", "大橙");
		String toast = share("32", "煎蛋吐司", "2", null, 1);
		String milk = share("33", "豆浆油条", "2", null, 0);
		share("32", "烤串", "3", null, 1);
		ask("InsertRaidersPraise", "<ID>0</ID><USERID>33</USERID><PID>" + toast
				+ "</PID><OperateType>Insert</OperateType><CATEGORY>0</CATEGORY>");

		// Two people posted in the breakfast topic, one in the night one: they come first, as hot.
		MainTabActivity tabs = openCircle();
		Fragment topics = page(tabs, 3);
		ListView list = list(topics.getView(), R.id.topiclist_list);
		waitFor(() -> rows(topics.getView().findViewById(R.id.topiclist_list)) == 2);
		GridView hot = hotTopics(list);
		assertEquals(2, hot.getAdapter().getCount());
		assertEquals("晒晒你的早餐", text(hot.getAdapter().getView(0, null, hot), R.id.topic_gv_item_title));
		assertEquals("家乡的味道", text(row(list, 0), R.id.topic_item_title));
		assertEquals("0人参加", text(row(list, 1), R.id.topic_item_count));

		// The topic's posts can be scrolled before its first answer has come.
		TopicActivity topic;
		synchronized (server) {
			hot.getAdapter().getView(0, null, hot).performClick();
			topic = openOver(tabs, TopicActivity.class);
			PullToRefreshListView posts = (PullToRefreshListView) topic.findViewById(R.id.topic_list);
			posts.onScrollStateChanged(posts.getRefreshableView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		}
		waitFor(() -> topic.mCircleList.size() == 2);
		assertEquals("2人参加", topic.tv_count.getText().toString());
		assertEquals(milk, topic.mCircleList.get(0).ID);
		topic.tv_hot.performClick();
		waitFor(() -> topic.mCircleList.size() == 2 && toast.equals(topic.mCircleList.get(0).ID));
		// Joining before signing in opens the sign-in screen.
		click(topic, R.id.topic_head_bottom);
		started(topic, LoginActivity.class);

		// The ended topic takes no more posts. Its 更多 menu shares it, or lists all topics as the
		// topics tab does, whose rows open their topic.
		row(list, 1).performClick();
		TopicActivity ended = openOver(tabs, TopicActivity.class);
		waitFor(() -> "春节年夜饭".equals(ended.tv_topic.getText().toString()));
		assertEquals(View.GONE, ended.findViewById(R.id.topic_head_bottom).getVisibility());
		menu(ended, R.id.topic_share);
		assertTrue(ShadowDialog.getLatestDialog() instanceof MoreDialog && ShadowDialog.getLatestDialog().isShowing());
		menu(ended, R.id.topic_history);
		TopicListActivity all = openOver(ended, TopicListActivity.class);
		waitFor(() -> rows(all.findViewById(R.id.topiclist_list)) == 2);
		ListView topicsAll = list(all.getWindow().getDecorView(), R.id.topiclist_list);
		assertEquals(2, hotTopics(topicsAll).getAdapter().getCount());
		row(topicsAll, 1).performClick();
		assertEquals(ended.getIntent().getStringExtra("id"), started(all, TopicActivity.class).getStringExtra("id"));
	}

	/** Taps 更多 on the topic, then the item of the menu that it shows. */
	static void menu(TopicActivity topic, int item) {
		click(topic, R.id.img_right);
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		menu.getContentView().findViewById(item).performClick();
		assertFalse(menu.isShowing());
	}

	static GridView hotTopics(ListView list) {
		for (int i = 0; i < list.getHeaderViewsCount(); i++) {
			View head = ((HeaderViewListAdapter) list.getAdapter()).getView(i, null, list).findViewById(R.id.topiclist_head_gv);
			if (head != null) {
				return (GridView) head;
			}
		}
		return null;
	}
}
