/*
 * Builds and sends a ShareSDK share as soon as it is constructed. The constructor stores the
 * inputs, turns "<br>" in the title and content into newlines, prepares a local fallback image,
 * then calls shareto. shareto picks the platform from the type string and fills
 * LaiwangCustomize.ShareParams the way that platform needs. It then hands the params to the
 * platform together with the caller's listener.
 */
package com.lemon.sz.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lemon.sz.BaseApplication;
import com.lemon.sz.mob.LaiwangCustomize;
import com.prilalor.LemonFood.R;

import java.io.File;
import java.io.FileOutputStream;

public class Share {
	Context context;
	PlatformActionListener paListener;

	String comefrom = "";
	String type = "";
	String title = "";
	String content = "";
	String imageurl = "";
	String imagepath = "";
	String weburl = "";
	String name = "";
	String imagePath = "";

	/**
	 * Directory where the fallback icon image is written and looked up.
	 */
	private String img_dir = Statics.SD_DIR_HEAD;

	public Share(Context context, PlatformActionListener paListener, String comefrom,
			String type, String title, String content, String imageurl,
			String weburl) {
		this.context = context;
		this.paListener = paListener;
		this.comefrom = comefrom;
		this.type = type;
		this.title = title;
		this.content = content;
		this.imageurl = imageurl;
		this.weburl = weburl;

		if (title != null && !"".equals(title)) {
			this.title = title.replaceAll("<br>", "\n");
		}
		if (content != null && !"".equals(content)) {
			this.content = content.replaceAll("<br>", "\n");
		}

		// imagepath is filled before shareto() reads it as the fallback image.
		imagepath = getImagePath();
		shareto();
	}

	private void shareto() {
		LaiwangCustomize.ShareParams sp = new LaiwangCustomize.ShareParams();

		// For Moments, non-empty content replaces the title unless comefrom is "recommend".
		if ("share_weixin_circle".equals(type)) {
			name = WechatMoments.NAME;
			if(!"".equals(content) && !"recommend".equals(comefrom)){
				title=content;
			}
			sp.setTitle(title);
			sp.setText(content);
			sp.setUrl(weburl);
			// A remote image URL takes priority; otherwise the local icon file from getImagePath
			// is shared.
			if (imageurl != null && !"".equals(imageurl)) {
				sp.setImageUrl(imageurl);
			} else {
				sp.setImagePath(imagepath);

			}
			// A comefrom of "share_img" sends a pure image; anything else is shared as a web page
			// linking to weburl.
			if ("share_img".equals(comefrom)) {
				sp.setShareType(Platform.SHARE_IMAGE);
			} else {
				sp.setShareType(Platform.SHARE_WEBPAGE);
			}
		} else if ("share_weixin".equals(type)) {
			name = Wechat.NAME;
			sp.setTitle(title);
			sp.setText(content);
			sp.setUrl(weburl);
			if (imageurl != null && !"".equals(imageurl)) {
				sp.setImageUrl(imageurl);
			} else {
				sp.setImagePath(imagepath);

			}
			if ("share_img".equals(comefrom)) {
				sp.setShareType(Platform.SHARE_IMAGE);
			} else {
				sp.setShareType(Platform.SHARE_WEBPAGE);
			}
		} else if ("share_qq".equals(type)) {
			name = QQ.NAME;
			sp.setTitle(title);
			sp.setText(content);

			if (imageurl != null && !"".equals(imageurl)) {
				sp.setImageUrl(imageurl);
			} else {
				sp.setImagePath(imagepath);

			}
			// QQ carries the link as the title URL rather than through setUrl.
			sp.setTitleUrl(weburl);
		} else if ("share_sina".equals(type)) {
			// Weibo gets no separate link, so the URL is folded into the text: title "A", content
			// "B" and weburl "u" give "A\nBu", and with empty content just "Au".
			if (content != null && !"".equals(content)) {
				content = title + "\n" + content + weburl;
			} else {
				content = title + weburl;
			}
			name = SinaWeibo.NAME;
			sp.setTitle(title);
			sp.setText(content);
			if (imageurl != null && !"".equals(imageurl)) {
				sp.setImageUrl(imageurl);
			} else {
				sp.setImagePath(imagepath);
			}
		}
		// Any exception from the platform lookup or the share call is caught and ignored, so such
		// failures do not reach the constructor's caller.
		try {
			Platform plat = ShareSDK.getPlatform(name);
			plat.setPlatformActionListener(paListener);
			plat.share(sp);

		} catch (Exception e) {
		}

	}

	private String getImagePath() {
		// The icon is written only once, as a JPEG at quality 100, and reused afterwards. Any
		// failure returns null, which then becomes the fallback image path.
		String imagePath = img_dir + "icon.jpg";
		if (!FileUtils.isFileExists(img_dir)) {
			FileUtils.createDirMul(img_dir);
		}
		try {
			File file = new File(imagePath);
			if (!file.exists()) {
				Bitmap pic = BitmapFactory.decodeResource(BaseApplication
						.getContext().getResources(), R.drawable.icon);

				FileOutputStream fos = new FileOutputStream(file);
				pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			imagePath = null;
		}

		return imagePath;
	}
}
