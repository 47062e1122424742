package com.lemon.sz.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.prilalor.LemonFood.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Asking with a picture, answering, rewarding an answer and taking one's own back. */
@RunWith(RobolectricTestRunner.class)
public class QuestionTest extends CircleScreens {

	@Test
	public void askAnswerRewardAndTakeBack() throws Exception {
		user("12001", "13900012001", "secret", "问问");
		user("12002", "13900012002", "secret", "答答");
		assertTrue(signIn("13900012001", "secret"));

		// The ask screen as the questions page opens it: words are needed, a picture comes from the picker.
		AskQuestionActivity ask = open(AskQuestionActivity.class, new Intent());
		// Sending with no words only shows the toast.
		click(ask, R.id.tv_right);
		assertToast("请输入提问内容");
		click(ask, R.id.askquestion_addimage);
		Intent picker = shadowOf(ask).getNextStartedActivityForResult().intent;
		// The picker is asked for a single picture.
		assertEquals(MultiImageSelectorActivity.MODE_SINGLE, picker.getIntExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, -1));
		File photo = File.createTempFile("oven", ".png");
		Files.copy(StubServer.class.getResourceAsStream("upload/banner.png"), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// The picker's answer is a list of file paths, here the one copied photo.
		shadowOf(ask).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
				MultiImageSelectorActivity.EXTRA_RESULT, new ArrayList<String>(Arrays.asList(photo.getPath()))));
		type(ask, R.id.askquestion_et, "烤箱怎么预热？");
		click(ask, R.id.tv_right);
		// The screen finishes once the question is sent. Its ID is then read from the server by
		// its words.
		until(ask::isFinishing);
		String oven = (String) server.first("question", "CONTENT", "烤箱怎么预热？").get("ID");

		// Another user answers on the question as a message opens it; an empty answer is not sent.
		assertTrue(signIn("13900012002", "secret"));
		QuestionDetailsActivity details = details(oven);
		assertEquals(View.VISIBLE, details.findViewById(R.id.question_item_img).getVisibility());
		assertEquals("问问", text(details, R.id.question_item_name));
		click(details, R.id.questiondetails_send);
		assertToast("请输入评论内容！");
		answer(details, "先空烤十分钟");

		// The asker answers too, rewards the other answer with a reply, and takes the own answer back.
		assertTrue(signIn("13900012001", "secret"));
		details = details(oven);
		answer(details, "我自己试试");
		ListView answers = (ListView) details.findViewById(R.id.questiondetails_commentlist);
		assertEquals(2, answers.getAdapter().getCount());
		// Answers come newest first, so index 1 is 答答's. Tapping another user's answer opens the
		// reply dialog with rewards.
		answers.getAdapter().getView(1, null, answers).findViewById(R.id.commentlist_item_content).performClick();
		idle();
		inDialog(R.id.reply_view_reward_10);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.reply_view_et)).setText("很有用");
		inDialog(R.id.reply_view_release);
		assertToast("回复成功");
		// Index 0 is the asker's own answer. Tapping it offers to delete it instead.
		answers.getAdapter().getView(0, null, answers).findViewById(R.id.commentlist_item_content).performClick();
		idle();
		inDialog(R.id.tips_view_confirm);
		assertToast("删除评论成功");

		// Opened again: one answer, with its reward and the reply.
		details = details(oven);
		assertEquals("1条回答", text(details, R.id.question_item_count));
		answers = (ListView) details.findViewById(R.id.questiondetails_commentlist);
		View left = answers.getAdapter().getView(0, null, answers);
		assertEquals("先空烤十分钟", text(left, R.id.commentlist_item_content));
		// The reward of 10 chosen in the reply dialog.
		assertEquals("+10", text(left, R.id.commentlist_item_poins));
		assertEquals("很有用", details.mCommentsList.get(0).REPLYLIST.get(0).CONTENT);
	}

	/** The question screen as a message of a new answer opens it, once it has loaded. */
	private static QuestionDetailsActivity details(String id) throws Exception {
		QuestionDetailsActivity details = open(QuestionDetailsActivity.class,
				new Intent().putExtra("comefrom", "messenger").putExtra("id", id));
		// The adapter is set only once the question has loaded.
		until(() -> details.adapter != null);
		return details;
	}

	/**
	 * Types the words and sends them as an answer, expecting the success toast.
	 */
	private static void answer(QuestionDetailsActivity details, String words) throws Exception {
		type(details, R.id.questiondetails_comment, words);
		click(details, R.id.questiondetails_send);
		assertToast("评论成功");
	}
}
