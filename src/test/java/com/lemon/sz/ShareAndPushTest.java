package com.lemon.sz;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.Gson;
import com.lemon.sz.circle.CircleImageShowActivity;
import com.lemon.sz.circle.CircleScreens;
import com.lemon.sz.entity.CircleEntity;
import com.lemon.sz.util.Statics;
import com.lemon.sz.util.UEHandler;
import com.lemon.sz.view.ShareDialog;
import com.prilalor.LemonFood.R;
import com.umeng.message.PushAgent;

import java.io.File;
import java.io.Serializable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The push registration and alias of a member, the crash handler, sharing a picture. */
@RunWith(RobolectricTestRunner.class)
public class ShareAndPushTest extends CircleScreens {

	@Test
	public void theAppRegistersTheMemberForPushAndSharesAndSavesAPicture() throws Exception {
		String me = "2201";
		user(me, "13700000041", "pw", "吃货甲");
		String post = share(me, "红烧肉", null, null, 1);
		assertTrue(signIn("13700000041", "pw"));
		openApp();
		waitFor(() -> me.equals(PushAgent.getAlias("prilalor")));
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof UEHandler);

		// The picture of a post, opened as the circle's rows open it.
		CircleEntity shown = new Gson().fromJson(ask("DsRaidersReply", "<ID>" + post + "</ID><USERID>" + me
				+ "</USERID><P1>1</P1>").getJSONObject("ITEMLIST").toString(), CircleEntity.class);
		Bundle extras = new Bundle();
		extras.putString("comefrom", "circle");
		extras.putInt("position", 0);
		shown.IMGLIST.get(0).WIDTH = ""; // a picture whose size is not known
		extras.putSerializable("imagelist", (Serializable) shown.IMGLIST);
		CircleImageShowActivity picture = open(CircleImageShowActivity.class,
				new Intent().putExtras(extras).setClass(RuntimeEnvironment.getApplication(), CircleImageShowActivity.class));
		// Without its size the picture shows in a square as wide as the screen.
		ViewGroup.LayoutParams frame = picture.findViewById(R.id.circle_imagetag_frameLayout).getLayoutParams();
		assertTrue(frame.height > 0 && frame.height == frame.width);

		String name = shown.IMGLIST.get(0).PHOTOPATH.substring(shown.IMGLIST.get(0).PHOTOPATH.lastIndexOf('/') + 1);
		File saved = new File(Statics.SD_DIR_DOWNLOAD + name);
		saved.delete(); // the download folder outlives a test
		picture.findViewById(R.id.circle_imagetag_lilyt).performLongClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
		inDialog(R.id.sharedialog_view_saveimage);
		assertToast("图片已保存到lemonfood/download文件夹");
		assertTrue(saved.length() > 0);

		// Without a WeChat user the share fails quietly; with one it is done.
		Platform.setUser(Wechat.NAME, null, null, null);
		picture.findViewById(R.id.circle_imagetag_lilyt).performLongClick();
		inDialog(R.id.sharedialog_view_weixin);
		idle();
		assertNull(toast());
		Platform.setUser(Wechat.NAME, "wx-41", "吃货甲", "");
		picture.findViewById(R.id.circle_imagetag_lilyt).performLongClick();
		inDialog(R.id.sharedialog_view_weixin);
		assertToast("分享成功");
	}
}
