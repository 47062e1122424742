/*
 * Shows one post and lets the user act on it: author header, text with an optional topic or brand
 * link, a scaled single image with tag overlay or an image grid, a praise avatar strip and a
 * comment list. The actions are praise, dislike, follow, collect, comment, reply, delete, report,
 * save and share. initWidget ends in load, which runs getData on a worker thread. getData, putData
 * and saveImage report back through mHandler message codes, and the handler changes views on the
 * main thread. The fields tag, comment_tag and OperateType decide which request putData builds and
 * how handler case 2 applies its success, so they must be set before putData runs. On leaving,
 * finishSuccess hands the changed entity, its list position and a result type back to the caller.
 */
package com.lemon.sz.circle;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lemon.sz.BaseActivity;
import com.lemon.sz.CommentsActivity;
import com.lemon.sz.ImageLoader.AnimateFirstDisplayListener;
import com.lemon.sz.PraiseListActivity;
import com.lemon.sz.adapter.CircleImagesAdapter;
import com.lemon.sz.adapter.CircleMoreAdapter;
import com.lemon.sz.adapter.CommentAdapter;
import com.lemon.sz.entity.CircleEntity;
import com.lemon.sz.entity.CircleImageEntity;
import com.lemon.sz.entity.CommentsEntity;
import com.lemon.sz.entity.PraiseEntity;
import com.lemon.sz.entity.TagInfoEntity;
import com.lemon.sz.listener.DialogOnClickInterface;
import com.lemon.sz.login.LoginActivity;
import com.lemon.sz.md5.MD5Util;
import com.lemon.sz.panicbuying.BrandDetailsActivity;
import com.lemon.sz.showpicture.TagInfoModel;
import com.lemon.sz.showpicture.TagsView;
import com.lemon.sz.usercenter.PersonalInfoActivity;
import com.lemon.sz.util.Constant;
import com.lemon.sz.util.FileUtils;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.ImageUtils;
import com.lemon.sz.util.LogDebug;
import com.lemon.sz.util.MyToast;
import com.lemon.sz.util.Share;
import com.lemon.sz.util.Statics;
import com.lemon.sz.util.Tools;
import com.lemon.sz.view.KeyboardListenRelativeLayout;
import com.lemon.sz.view.MoreDialog;
import com.lemon.sz.view.MyListView;
import com.lemon.sz.view.RoundImageView;
import com.lemon.sz.view.TipsDialog;
import com.lemon.sz.volley.BaseCommDataParser;
import com.lemon.sz.volley.VolleyPostJsonInfo;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleDetailsActivity extends BaseActivity implements
		Response.Listener<JSONObject>, Response.ErrorListener {

	/**
	 * comefrom decides how initData reads its extras and which failure code getData sends. id is
	 * the post id used in every request; it is reassigned from the entity when the share menu
	 * opens.
	 */
	String comefrom = "", id = "", title = null, content = null,
			imageurl = null, weburl = null;
	/**
	 * tag picks the request kind in putData and the branch in handler case 2: comment, praise,
	 * dislike, attention or collection. comment_tag narrows comment requests to write_comment,
	 * reply_first, reply_other, del_comment or del_reply, and OperateType is the Insert or Delete
	 * sent with them. RETURNMESSAGE carries toast text from worker threads to the handler.
	 * CATEGORY goes with the detail request and stays "3" unless initData reads it from the
	 * intent.
	 */
	String RETURNMESSAGE = "", comment_count = "", comment_content = "",
			tag = "", comment_tag = "write_comment", OperateType = "",CATEGORY = "3";
	/**
	 * replyuserid and replyid name a reply target and comment_id a deletion target; all three are
	 * set in handler case 5. type is the result that finishSuccess returns: refresh, attention or
	 * remove. SHARE_CATEGORY holds the chosen more-menu key until addPionts remaps it to a code.
	 */
	String replyuserid = "", replyid = "", comment_id = "", type = "refresh",SHARE_CATEGORY = "";
	/**
	 * position is the caller's list index and is returned unchanged. comment_position and
	 * reply_position come from CommentAdapter messages and index mCommentsList and a comment's
	 * REPLYLIST.
	 */
	int position = 0, comment_position = 0, reply_position = 0;

	LinearLayout lilyt_praise, lilyt_praisecount, lilyt_line, lilyt_bottom,lilyt_loading,
			lilyt_bottom_right,lilyt_share;
	TextView tv_count, tv_name, tv_level, tv_time, tv_title, tv_title2,
			tv_topic, tv_praisecount, tv_dislikecount, tv_commentcount,tv_top,tv_choice,
			tv_picture_counts,tv_address,tv_attention,tv_share,tv_comment_count,tv_reply,tv_loadingtips;
	RoundImageView head;
	ImageView iv_back, praise, img, iv_praise, iv_dislike, iv_comment, 
			iv_send, iv_no_comment,iv_share,iv_vip,iv_collection,iv_level,iv_loading;
	RelativeLayout relyt_back, relyt_et;
	KeyboardListenRelativeLayout relativeLayout;
	FrameLayout framelyt;
	TagsView tagImageView;// 标签
	EditText et_comment;
	/**
	 * Local copy of server state. setData sets these from the entity, and the click handlers flip
	 * them before the request is sent. Case 10 flips isPraise or isLike back on failure. Praise
	 * and dislike exclude each other: each click is refused while the other flag is set.
	 */
	Boolean isAttention = false,isCollection = false,isPraise = false,
			isLike = false,isShowEditText = false;

	/**
	 * width and height both start at the screen width, so a single image with no size data fills a
	 * square as wide as the screen.
	 */
	int width_screen;
	int width;
	int height;

	MoreDialog moreDialog;
	TipsDialog tipsDialog;
	
	CircleEntity mCircleEntity;
	CommentsEntity comments;
	List<CircleImageEntity> imageslist;
	/**
	 * Tag overlays per image. Each map holds the key tagInfos with a list or null, and
	 * setImageView reads only the first entry.
	 */
	List<HashMap<String, List<TagInfoModel>>> tagInfosList;
	List<PraiseEntity> mPraiseList;
	List<CommentsEntity> mCommentsList;
	CommentAdapter adapter;
	CircleImagesAdapter imagesadapter;
	GridView gv;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private DisplayImageOptions options2;
	private ImageLoadingListener animateFirstListener;
	private MyListView mListView;
	private MyListView imagesListView;
	private AnimationDrawable animationDrawable;

	@Override
	public void initData() {
		// getExtras must return a bundle, because comefrom and id are read from it
		// unconditionally.
		Bundle bundle = getIntent().getExtras();
		comefrom = bundle.getString("comefrom");
		id = bundle.getString("id");
		// Entry points that pass only an id and CATEGORY get their post from getData alone. The
		// others also pass the list position and a serialized CircleEntity, which handler case 6
		// can show if loading fails. The two empty branches below change nothing.
		if ("mycomment".equals(comefrom) || "messenger".equals(comefrom)
				|| "banner".equals(comefrom)||"search".equals(comefrom)
				||"push".equals(comefrom)) {
			CATEGORY = getIntent().getStringExtra("CATEGORY");
		} else {
			mCircleEntity = new CircleEntity();
			position = bundle.getInt("position");
			mCircleEntity = (CircleEntity) bundle
					.getSerializable("mCircleEntity");
			if ("circle".equals(comefrom) || "topic".equals(comefrom)
					||"share".equals(comefrom)) {
			} else if ("personalinfo".equals(comefrom)) {
			}
		}
		// Defaults so that a first send from the keyboard is a new top-level comment.
		tag = "comment";
		comment_tag = "write_comment";
		OperateType = "Insert";

		mPraiseList = new ArrayList<PraiseEntity>();
		imageslist = new ArrayList<CircleImageEntity>();
		tagInfosList = new ArrayList<HashMap<String, List<TagInfoModel>>>();

		// The shared Constant screen sizes are overwritten each time this screen starts.
		Constant.SCREEN_HEIGHT = Tools.getScreenHeight(mContext);
		Constant.SCREEN_WIDTH = Tools.getScreenWidth(mContext);
		width_screen = Tools.getScreenWidth(mContext);
		width = width_screen;
		height = width;

		// Universal中图片加载的控件
		imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();
		// options is for post images, with the square placeholder for loading, empty and failed
		// cases; options2 is for avatars, with the head placeholder. Both cache in memory and on
		// disk and honour EXIF orientation.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_square) // resource
				.showImageForEmptyUri(R.drawable.default_square) // resource or
																	// drawable
				.showImageOnFail(R.drawable.default_square) // resource or
															// drawable
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.build();
		options2 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head)
				.showImageForEmptyUri(R.drawable.head)
				.showImageOnFail(R.drawable.head).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();

	}

	@Override
	public void initWidget() {
		// Views are bound before load is called at the end, because load calls startAnima, which
		// uses lilyt_loading, tv_loadingtips and iv_loading at once.
		setContentView(R.layout.circledetails);
		
		lilyt_loading = (LinearLayout) findViewById(R.id.loading_page_lilyt);
		lilyt_loading.setOnClickListener(this);
		iv_loading = (ImageView) findViewById(R.id.loading_page_gif);
		tv_loadingtips = (TextView) findViewById(R.id.loading_page_tv);
		
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("详情");
		
		gv = (GridView) findViewById(R.id.circlechild_item_lilyt_picture_gv);
		head = (RoundImageView) findViewById(R.id.circlechild_item_lilyt_picture_head);
		head.setOnClickListener(this);
		framelyt = (FrameLayout) findViewById(R.id.circlechild_item_frameLayout);
		framelyt.setOnClickListener(this);
		tagImageView = (TagsView) findViewById(R.id.circlechild_item_image_layout);
		img = (ImageView) findViewById(R.id.circlechild_item_lilyt_picture_img);
		iv_vip = (ImageView) findViewById(R.id.circlechild_item_lilyt_picture_vip);
		iv_level = (ImageView) findViewById(R.id.circlechild_item_lilyt_picture_level);
		praise = (ImageView) findViewById(R.id.circlechild_item_lilyt_picture_praise_img);
		tv_name = (TextView) findViewById(R.id.circlechild_item_lilyt_picture_name);
		tv_name.setOnClickListener(this);
		tv_level = (TextView) findViewById(R.id.circlechild_item_lilyt_picture_level_tv);
		tv_picture_counts = (TextView) findViewById(R.id.circlechild_item_lilyt_picture_tv_picture_counts);
		tv_time = (TextView) findViewById(R.id.circlechild_item_lilyt_picture_time);
		tv_title2 = (TextView) findViewById(R.id.circlechild_item_lilyt_picture_title);
		tv_address = (TextView) findViewById(R.id.circlechild_item_lilyt_picture_address);
		tv_attention = (TextView) findViewById(R.id.circlechild_item_lilyt_picture_attention);
		tv_attention.setOnClickListener(this);
		tv_attention.setVisibility(View.GONE);
		tv_topic = (TextView) findViewById(R.id.circlechild_item_lilyt_picture_topic);
		tv_topic.setOnClickListener(this);
		tv_top = (TextView) findViewById(R.id.circlechild_item_lilyt_picture_top);
		tv_choice = (TextView) findViewById(R.id.circlechild_item_lilyt_picture_choice);

		iv_praise = (ImageView) findViewById(R.id.circledetatils_praise);
		iv_praise.setOnClickListener(this);
		iv_share = (ImageView) findViewById(R.id.circledetatils_share);
		iv_share.setOnClickListener(this);
		iv_dislike = (ImageView) findViewById(R.id.circledetatils_dislike);
		iv_dislike.setOnClickListener(this);
		iv_comment = (ImageView) findViewById(R.id.circledetatils_comments);
		iv_comment.setOnClickListener(this);

		lilyt_line = (LinearLayout) findViewById(R.id.circlechild_item_lilyt_picture_line_lilyt);
		lilyt_bottom = (LinearLayout) findViewById(R.id.circlechild_item_lilyt_picture_bottom_lilyt);
		lilyt_praise = (LinearLayout) findViewById(R.id.recommenddetatils_lilyt_praiselist);
		lilyt_praise.setOnClickListener(this);
		lilyt_praisecount = (LinearLayout) findViewById(R.id.lilyt_praisecount);
		tv_praisecount = (TextView) findViewById(R.id.praisecount);
		tv_dislikecount = (TextView) findViewById(R.id.dislikecount);
		tv_commentcount = (TextView) findViewById(R.id.commentcount);
		iv_no_comment = (ImageView) findViewById(R.id.recommenddetatils_no_comment);
		mListView = (MyListView) findViewById(R.id.recommenddetatils_commentlist);

		relyt_back = (RelativeLayout) findViewById(R.id.circledetatils_bottom_back_relyt);
		relyt_et = (RelativeLayout) findViewById(R.id.circledetatils_bottom_et_relyt);
		iv_send = (ImageView) findViewById(R.id.circledetatils_send);
		iv_send.setOnClickListener(this);
		et_comment = (EditText) findViewById(R.id.circledetatils_comment);
		
		// 软键盘的前往按钮
		et_comment
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only the GO action sends; returning false keeps the editor's default
						// handling. Blank input, which trims to an empty string, only shows a
						// toast.
						if (actionId == EditorInfo.IME_ACTION_GO) {
							comment_content = et_comment.getText().toString()
									.trim();
							if (!"".equals(comment_content)) {
								tag = "comment";
								putData();
							} else {
								MyToast.makeText(mContext, "请输入评论内容！",2000L).show();
							}
						}
						return false;
					}
				});
		
		relativeLayout = (KeyboardListenRelativeLayout) findViewById(R.id.circledetatils_keyboardRelativeLayout);
		relativeLayout
				.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
					@Override
					public void onKeyboardStateChanged(int state) {
						// State -3 reopens the input bar only if the comment button opened it
						// earlier. State -2 drops back to the back bar. A pending reply target is
						// discarded only while iv_send is enabled, that is while no send is
						// waiting, so a reply in flight keeps its comment_tag for the response.
						// Removing focusability stops a stray tap from reopening the keyboard
						// until the comment button or a reply turns it back on.
						switch (state) {
						case -3:
							if (isShowEditText) {
								relyt_back.setVisibility(View.GONE);
								relyt_et.setVisibility(View.VISIBLE);
							}
							break; 
						case -2:
							OperateType = "Insert";
							if (iv_send.isEnabled() && ("reply_first".equals(comment_tag)
									|| "reply_other".equals(comment_tag))) {
								comment_tag = "write_comment";
							}
							et_comment.setHint("说点什么...");
							relyt_back.setVisibility(View.VISIBLE);
							relyt_et.setVisibility(View.GONE);
							et_comment.setFocusable(false);
							et_comment.setFocusableInTouchMode(false);
							break;
						default:
							break;
						}
					}// onKeyboardStateChanged(int state)
				});

		tv_title2.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Copies the post text with each <br> turned into a newline and the result
				// trimmed. Returning false lets any other long-click handling run as well.
				String content = mCircleEntity.CONTENT.replaceAll("<br>", "\n");
				MyToast.makeText(mContext, "已经复制文字:"+content, 2000L).show();
				ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE); 
				cmb.setText(content.trim()); 
				cmb.getText();
				return false;
			}
		});
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Grid taps open the image viewer at the tapped index with request code 2, so
				// onActivityResult resets the bottom bar when the viewer returns.
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("comefrom", "circle");
				bundle.putInt("position", position);
				bundle.putSerializable("imagelist", (Serializable) mCircleEntity.IMGLIST);
				intent.putExtras(bundle);
				intent.setClass(mContext, CircleImageShowActivity.class);
				CircleDetailsActivity.this.startActivityForResult(intent, 2);

				et_comment.setFocusable(false);
				et_comment.setFocusableInTouchMode(false);
			}
		});

		load();

	}
	
	/**
	 * Fills the header, text, counters, action icons and image area from mCircleEntity; handler
	 * cases 1 and 6 call it on the main thread. It also derives isAttention, isCollection,
	 * isPraise and isLike from the entity's string flags, so the local flags match what the server
	 * or caller last supplied.
	 */
	private void setData() {
		lilyt_line.setVisibility(View.GONE);
		lilyt_bottom.setVisibility(View.GONE);
		
		if (mCircleEntity != null && !"".equals(mCircleEntity)) {
			
			// Narrow screens leave less room for the name beside the TOP and ZD markers and the
			// category-4 case, so each combination trims the name width. For a 720-pixel screen
			// with TOP "1", ZD "0" and CATEGORY "4", the name gets 5 ems. With only TOP "1" set it
			// gets 8. Wider screens allow 15.
			if (Tools.getScreenWidth(mContext) <= 720) {
				if ("1".equals(mCircleEntity.TOP)
						&& "0".equals(mCircleEntity.ZD)&&"4".equals(mCircleEntity.CATEGORY)) {
					tv_name.setMaxEms(5);
				} else if ("1".equals(mCircleEntity.TOP)
						&& "0".equals(mCircleEntity.ZD)) {
					tv_name.setMaxEms(7);
				} else if ("1".equals(mCircleEntity.TOP)&&"4".equals(mCircleEntity.CATEGORY)) {
					tv_name.setMaxEms(7);
				} else if ("0".equals(mCircleEntity.ZD)&&"4".equals(mCircleEntity.CATEGORY)) {
					tv_name.setMaxEms(7);
				} else {
					tv_name.setMaxEms(8);
				}
			}else {
				tv_name.setMaxEms(15);
			}
			tv_name.setText(mCircleEntity.NAME);
			tv_level.setText("Lv." + mCircleEntity.LEVEL);
			tv_time.setText(mCircleEntity.ADDTIME);
			if ("1".equals(mCircleEntity.TALENT)) {
				iv_vip.setVisibility(View.VISIBLE);
			} else {
				iv_vip.setVisibility(View.GONE);
			}

			if (mCircleEntity.CONTENT != null
					&& !"".equals(mCircleEntity.CONTENT)) {
				tv_title2.setText(mCircleEntity.CONTENT.replaceAll("<br>", "\n"));
				tv_title2.setVisibility(View.VISIBLE);
			} else {
				tv_title2.setVisibility(View.GONE);
			}
			// Both blocks reset the text to the content before appending, so when PARENTTITLE and
			// BRAND are both set the brand link replaces the topic link. The leading spaces
			// separate the link from the content. The brand text has five of them so that
			// appendText can put its icon on the fourth.
			if (mCircleEntity.PARENTTITLE != null
					&& !"".equals(mCircleEntity.PARENTTITLE)) {
				tv_title2.setVisibility(View.VISIBLE);
				String content = mCircleEntity.CONTENT.replaceAll("<br>", "\n");
				tv_title2.setText(content);
				String text = "    #"+mCircleEntity.PARENTTITLE;
				appendText("topic",tv_title2, position,text);
			}
			if (mCircleEntity.BRAND != null
					&& !"".equals(mCircleEntity.BRAND)) {
				tv_title2.setVisibility(View.VISIBLE);
				String content = mCircleEntity.CONTENT.replaceAll("<br>", "\n");
				tv_title2.setText(content);
				String text = "     "+mCircleEntity.BRAND;
				appendText("brand",tv_title2, position,text);
			}
			lilyt_praisecount.setVisibility(View.GONE);
			// Each counter shows only when it is neither empty nor "0". The row lilyt_praisecount
			// is hidden first and reappears if any of the three counters shows.
			if (!"".equals(mCircleEntity.PRAISE)
					&& !"0".equals(mCircleEntity.PRAISE)) {
				tv_praisecount.setText(mCircleEntity.PRAISE + "赞");
				tv_praisecount.setVisibility(View.VISIBLE);
				lilyt_praisecount.setVisibility(View.VISIBLE);
			} else {
				tv_praisecount.setText("");
				tv_praisecount.setVisibility(View.GONE);
			}
			if (!"".equals(mCircleEntity.OPPOSE)
					&& !"0".equals(mCircleEntity.OPPOSE)) {
				tv_dislikecount.setText(mCircleEntity.OPPOSE + "吐槽");
				tv_dislikecount.setVisibility(View.VISIBLE);
				lilyt_praisecount.setVisibility(View.VISIBLE);
			} else {
				tv_dislikecount.setText("");
				tv_dislikecount.setVisibility(View.GONE);
			}
			if (!"".equals(mCircleEntity.REPLYCOUNT)
					&& !"0".equals(mCircleEntity.REPLYCOUNT)) {
				tv_commentcount.setText(mCircleEntity.REPLYCOUNT + "评论");
				tv_commentcount.setVisibility(View.VISIBLE);
				lilyt_praisecount.setVisibility(View.VISIBLE);
			} else {
				tv_commentcount.setText("");
				tv_commentcount.setVisibility(View.GONE);
			}

			String USERID = mCircleEntity.USERID;
			// The follow button never appears on the user's own post. GUANZHU "0" means not
			// followed, and any other value counts as followed. When logged out the same rule
			// applies without the ownership check.
			if (Tools.isLogined() && GlobalInfo.getInstance().mAccountInfo != null) {
				String uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
				if(uid.equals(USERID)){
					tv_attention.setVisibility(View.GONE);
				} else {
					if (!"0".equals(mCircleEntity.GUANZHU)) {
						isAttention = true;
						tv_attention.setVisibility(View.GONE);
					} else {
						isAttention = false;
						tv_attention.setVisibility(View.VISIBLE);
					}
				}
			} else {
				if (!"0".equals(mCircleEntity.GUANZHU)) {
					isAttention = true;
					tv_attention.setVisibility(View.GONE);
				} else {
					isAttention = false;
					tv_attention.setVisibility(View.VISIBLE);
				}
			}
			if (mCircleEntity.FAVORITEID!=null
					&& "1".equals(mCircleEntity.FAVORITEID)) {
				isCollection = true;
			} else {
				isCollection = false;
			}
			
			if ("1".equals(mCircleEntity.TOP)) {
				tv_top.setVisibility(View.VISIBLE);
			}else {
				tv_top.setVisibility(View.GONE);
			}
			
			if ("0".equals(mCircleEntity.ZD)) {
				tv_choice.setVisibility(View.VISIBLE);
			}else {
				tv_choice.setVisibility(View.GONE);
			}
			
			// A non-empty FRAISEID marks the post as praised by this user, and OPPOSESTATUS "1"
			// marks it as disliked; the icons are chosen to match.
			if (mCircleEntity.FRAISEID!=null
					&& !"".equals(mCircleEntity.FRAISEID)) {
				isPraise = true;
				iv_praise.setImageResource(R.drawable.praise_recommend_press);
			} else {
				isPraise = false;
				iv_praise.setImageResource(R.drawable.praise_recommend);
			}
			if (mCircleEntity.OPPOSESTATUS!=null
					&& "1".equals(mCircleEntity.OPPOSESTATUS)) {
				isLike = true;
				iv_dislike.setImageResource(R.drawable.dislike_select);
			} else {
				isLike = false;
				iv_dislike.setImageResource(R.drawable.dislike);
			}

			if (mCircleEntity.ADDRESS!=null
					&& !"".equals(mCircleEntity.ADDRESS)) {
				tv_address.setText(mCircleEntity.ADDRESS);
				tv_address.setVisibility(View.VISIBLE);
			} else {
				tv_address.setVisibility(View.GONE);
			}
			
			if (mCircleEntity.PICTURE!=null
					&& !"".equals(mCircleEntity.PICTURE)) {
				imageLoader.displayImage(mCircleEntity.PICTURE,
						head, options2, animateFirstListener);
			} else {
				head.setImageResource(R.drawable.head);
			}
		}
		// Two or four images use two columns, and three, five or more use three; for example, six
		// images give two rows of three. Exactly one image goes to the sized single frame instead
		// of the grid, and the count label appears only for more than one.
		if(mCircleEntity.IMGLIST!=null
				&&mCircleEntity.IMGLIST.size()>0){
			int count = mCircleEntity.IMGLIST.size();
			if (count>1) {
				tv_picture_counts.setText(count+"");
				tv_picture_counts.setVisibility(View.VISIBLE);
				
				framelyt.setVisibility(View.GONE);
				gv.setVisibility(View.VISIBLE);
				if(count==2||count==4){
					gv.setNumColumns(2);
				} else if(count>=3){
					gv.setNumColumns(3);
				}
				CircleMoreAdapter adapter = new CircleMoreAdapter(mContext,mCircleEntity.IMGLIST);
				gv.setAdapter(adapter);
			} else if (count==1) {
				framelyt.setVisibility(View.VISIBLE);
				tv_picture_counts.setVisibility(View.GONE);
				gv.setVisibility(View.GONE);
				setImageView(framelyt,img,mCircleEntity.IMGLIST.get(0));
			} else {
				framelyt.setVisibility(View.GONE);
				gv.setVisibility(View.GONE);
			}
		} else {
			framelyt.setVisibility(View.GONE);
		}
	}
	/**
	 * Parses a brace-wrapped, comma-separated list such as "{640,480}" into its first row numbers,
	 * here [640.0, 480.0]. The loop repeats the brace removal, but nothing changes after the first
	 * pass. str must have at least row parts, and each of those must parse as a float, or the call
	 * throws.
	 */
	public float[] stringToArray(String str, int row) {
		float[] arrayConvert = new float[row];
		for (int i = 0; i < str.length(); i++) {
			str = str.replace("{", "").replace("}", "");
		}
		String[] strArray = str.split(",");

		for (int i = 0; i < row; i++) {
			arrayConvert[i] = Float.parseFloat(strArray[i]);
		}
		return arrayConvert;
	}
	
	/**
	 * Same parsing as stringToArray but into doubles. setImageView uses it for the stored "{w,h}"
	 * size of a single image.
	 */
	public double[] stringToArray2(String str, int row) {
		double[] arrayConvert = new double[row];
		for (int i = 0; i < str.length(); i++) {
			str = str.replace("{", "").replace("}", "");
		}
		String[] strArray = str.split(",");
		for (int i = 0; i < row; i++) {
			arrayConvert[i] = Double.parseDouble(strArray[i]);
		}
		return arrayConvert;
	}
	/**
	 * Clickable spans draw underlined in the link colour by default. This override gives the topic
	 * or brand text a fixed colour and removes the underline.
	 */
	public class NoUnderlineSpan extends UnderlineSpan {

	     @Override
	     public void updateDrawState(TextPaint ds) {
	           ds.setColor(Color.parseColor("#3c5477"));
	           ds.setUnderlineText(false);
	      }
	}
	/**
	 * Pressed look for the link: the same drawing without underline, in the title text colour from
	 * the photo-selector resources, shown during the 500 ms before navigation.
	 */
	public class NoUnderlineSpan2 extends UnderlineSpan {

	     @Override
	     public void updateDrawState(TextPaint ds) {
	           ds.setColor(mContext.getResources().getColor(com.photoselector.R.color.tvcolor_title));
	           ds.setUnderlineText(false);
	      }
	}
	/**
	 * 把文字显示处理，处理话题或品牌
	 * @param type :topic-->话题   brand-->品牌
	 * @param tv_title :显示的TextView
	 * @param position  :位置
	 * @param parenttitle :标题
	 * */
	private void appendText(final String type,final TextView tv_title, final int position,String parenttitle) {
		// content is captured here so the click handler can rebuild the text as content plus link
		// without reading the entity again.
		final String content = mCircleEntity.CONTENT.replaceAll("<br>", "\n");
			final String topic = parenttitle;
		tv_title.setLineSpacing(0, 1.2f);
        final SpannableString spanStr = new SpannableString(topic);
        NoUnderlineSpan mNoUnderlineSpan = new NoUnderlineSpan();
        // The size span covers the whole link text at 0.8 of the normal size. For a brand, the
        // icon replaces the character at index 3, which is a space given the five-space prefix
        // that setData adds.
        spanStr.setSpan(new RelativeSizeSpan(0.8f), 0, topic.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);//字体大小
        if("brand".equals(type)){
        	Drawable d = mContext.getResources().getDrawable(R.drawable.brand_labels);
            d.setBounds(0, 0, d.getIntrinsicWidth(),d.getIntrinsicHeight());
            ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
            spanStr.setSpan(span,3,4,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, topic.length(),  Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // On tap, the same SpannableString gets the pressed colour and is appended again so the
        // change shows. After 500 ms, mHandler restores the normal colour and opens the topic page
        // with PARENTID, or the brand page with CHAINED and BRAND. The new task flag lets the
        // start work from mContext.
        spanStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            	// widget is the TextView that holds the span, so this lookup matches that view
            	// itself through its own id.
            	final TextView tv_content = (TextView) widget.findViewById(R.id.circlechild_item_lilyt_picture_title);
            	NoUnderlineSpan2 mNoUnderlineSpan2 = new NoUnderlineSpan2();
            	spanStr.setSpan(mNoUnderlineSpan2, 0, topic.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);//文字颜色
                tv_content.setText(content);
                tv_content.append(spanStr);
             // 跳转到话题页或品牌页
       			Runnable mRunnable = new Runnable() {
                    @Override
                    public void run() {
                    	NoUnderlineSpan mNoUnderlineSpan = new NoUnderlineSpan();
                    	spanStr.setSpan(mNoUnderlineSpan, 0, topic.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);//文字颜色
                    	tv_content.setText(content);
                        tv_content.append(spanStr);
                        
                        if ("topic".equals(type)) {
                        	Intent intent= new Intent();
                        	intent.putExtra("comefrom", "circle");
                        	intent.putExtra("id", mCircleEntity.PARENTID);
                        	intent.setClass(mContext, TopicActivity.class);
                        	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        					mContext.startActivity(intent);
                        } else {
                        	Intent intent= new Intent();
                        	intent.putExtra("comefrom", "circle");
                        	intent.putExtra("ID", mCircleEntity.CHAINED);
                        	intent.putExtra("SERVICENAME", mCircleEntity.BRAND);
                        	intent.setClass(mContext, BrandDetailsActivity.class);
                        	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        					mContext.startActivity(intent);
                        }
                    }
                };
                mHandler.postDelayed(mRunnable,500);
            }
        }, 0, topic.length(),  Spanned.SPAN_EXCLUSIVE_INCLUSIVE);   
        // setMovementMethod is what routes taps to the ClickableSpan; without it the link text
        // would not respond to touches.
        spanStr.setSpan(mNoUnderlineSpan, 0, topic.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);//文字颜色
        tv_title.append(spanStr);
        tv_title.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	/**
	 * Sizes the single-image frame to the screen width and keeps the image's aspect ratio; without
	 * WIDTH data the frame stays square. Both branches scale by screen width over image width. On
	 * a 1080-pixel screen, 640x480 scales by 1.6875 and 2000x1500 by 0.54, and both give 1080x810.
	 */
	private void setImageView(FrameLayout framelyt,ImageView img,CircleImageEntity circleImageEntity){
		
		if(circleImageEntity.PHOTOPATH!=null
				&&!"".equals(circleImageEntity.PHOTOPATH)){
			framelyt.setVisibility(View.VISIBLE);
			int width2 = width;
			int height2 = height;
			String IMGSIZE = circleImageEntity.WIDTH;
			if(IMGSIZE!= null&&!"".equals(IMGSIZE)){
				
				double pic []= stringToArray2(IMGSIZE,2);
				String WIDTH = (int) pic[0]+"",HEIGHT = (int) pic[1]+"";
				if(!"".equals(WIDTH)){
					width2 = Integer.parseInt(WIDTH);
				}
				if(!"".equals(HEIGHT)){
					height2 = Integer.parseInt(HEIGHT);
				}
			} 
			if (width2 > width) {
				float scale = width* 1.0f / width2;
				width2 = (int) (width2 * scale);
				height2 = (int) (height2 * scale);
			} else {
				float scale = width * 1.0f / width2;
				width2 = (int) (width2 * scale);
				height2 = (int) (height2 * scale);
			}
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width2, height2);
			framelyt.setLayoutParams(layoutParams);
			
			if (circleImageEntity.PHOTOPATH != null
					&& !"".equals(circleImageEntity.PHOTOPATH)) {
				imageLoader.displayImage(circleImageEntity.PHOTOPATH,
						img, options);
			} else {
				img.setImageResource(R.drawable.default_square);
			}
		}else {
			framelyt.setVisibility(View.GONE);
		}
		// The overlay comes from tagInfosList entry 0, which getData fills in image order starting
		// with the first image. An entry whose list is null or empty hides the overlay.
		if (tagInfosList!=null&&tagInfosList.size()>0
				&&tagInfosList.get(0).get("tagInfos") != null
				&&tagInfosList.get(0).get("tagInfos").size() > 0) {
			//设置标签
			tagImageView.setTagInfoModels(tagInfosList.get(0).get("tagInfos"));
			tagImageView.setVisibility(View.VISIBLE);
		} else {
			tagImageView.setVisibility(View.GONE);
		}
	}

	/**
	 * Finishes without setting a result, unlike finishSuccess.
	 */
	@Override
	public void pre(View v) {
		CircleDetailsActivity.this.finish();
	}

	/**
	 * Click dispatch, matched by view identity. One Intent is created up front and used by
	 * whichever branch starts an activity.
	 */
	@Override
	public void widgetOnClick(View view) {
		Intent intent = new Intent();
		if (view == iv_back) {
			finishSuccess();
		} else if (view == head) {
			intent.putExtra("USERID", mCircleEntity.USERID);
			intent.setClass(mContext, PersonalInfoActivity.class);
			startActivity(intent);
			
		} else if (view == tv_name) {
			intent.putExtra("USERID", mCircleEntity.USERID);
			intent.setClass(mContext, PersonalInfoActivity.class);
			startActivity(intent);
		}  else if (view == framelyt) {
			// The frame is disabled for one second after the viewer opens, so a quick second tap
			// cannot start the viewer twice.
			framelyt.setEnabled(false);

			Bundle bundle = new Bundle();
			bundle.putString("comefrom", "circle");
			bundle.putInt("position", 0);
			bundle.putSerializable("imagelist", (Serializable) mCircleEntity.IMGLIST);
			intent.putExtras(bundle);
			intent.setClass(mContext, CircleImageShowActivity.class);
			CircleDetailsActivity.this.startActivityForResult(intent, 2);

			Runnable mRunnable = new Runnable() {
				@Override
				public void run() {
					framelyt.setEnabled(true);
				}
			};
			mHandler.postDelayed(mRunnable, 1000);
		} else if (view == iv_share) {// 更多
			// The menu offered depends on ownership and collection state: circle_mine for the
			// author, circle_collect or circle_uncollect for other logged-in users, and circle
			// when logged out. id is refreshed from the entity here, so later requests and the
			// share link use the loaded post id.
			id = mCircleEntity.ID;
			content = mCircleEntity.CONTENT;
			imageurl = mCircleEntity.PHOTOPATH;
			String USERID = mCircleEntity.USERID;
			String type = "circle";
			if (Tools.isLogined() && GlobalInfo.getInstance().mAccountInfo != null) {
				String uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
				if(uid.equals(USERID)){
					type = "circle_mine";
				} else if (!isCollection) {
					type = "circle_collect";
				} else {
					type = "circle_uncollect";
				}
			} else {
				type = "circle";
			}
			moreDialog = new MoreDialog(mContext, moreDialogOnClick, type);
			moreDialog.show();
		} else if (view == tv_attention) {// 关注
			// The flag and label change before the request: Insert follows and Delete unfollows.
			// Handler case 2 then sets GUANZHU to "1" and the result type to attention.
			if (Tools.isLogined()) {
				if (!isAttention) {
					tv_attention.setVisibility(View.GONE);
					isAttention = true;
					tv_attention.setText("已关注");
					tag = "attention";
					OperateType = "Insert";
					putData();
				} else {
					isAttention = false;
					tv_attention.setText("关注 ");
					tag = "attention";
					OperateType = "Delete";
					putData();
				}
			} else {
				Intent intnet = new Intent();
				intnet.setClass(mContext, LoginActivity.class);
				mContext.startActivity(intnet);
			}
		} else if (view == iv_collection) {// 收藏
			if (Tools.isLogined()) {
				if (!isCollection) {
					isCollection = true;
					tag = "collection";
					OperateType = "Insert";
					putData();
				} else {
					isCollection = false;
					tag = "collection";
					OperateType = "Insert";
					putData();
				}
			} else {
				Intent intnet = new Intent();
				intnet.setClass(mContext, LoginActivity.class);
				mContext.startActivity(intnet);
			}
		} else if (view == iv_praise) {// 点赞
			// Praise is refused while the dislike is active. The icon and isPraise change before
			// the request, and iv_praise stays disabled until handler case 2 or 10 re-enables it.
			// Insert is sent in both directions, and the success toast is chosen from isPraise.
			if (Tools.isLogined()) {
				if (!isLike) {
					iv_praise.setEnabled(false);
					if (!isPraise) {
						isPraise = true;
						iv_praise.setImageResource(R.drawable.praise_recommend_press);
						tag = "praise";
						OperateType = "Insert";
						putData();
					} else {
						isPraise = false;
						iv_praise.setImageResource(R.drawable.praise_recommend);
						tag = "praise";
						OperateType = "Insert";
						putData();
					}
					type = "refresh";
				} else {
					MyToast.makeText(mContext, mContext.getResources().getString(R.string.isdislike), 2000L)
							.show();
				}
			} else {
				Intent intnet = new Intent();
				intnet.setClass(mContext, LoginActivity.class);
				mContext.startActivity(intnet);
			}
		} else if (view == iv_dislike) {// 吐槽
			// Dislike mirrors praise: it is refused while praised, the icon flips before the
			// request, and iv_dislike waits for case 2 or 10. putData always sends Insert for this
			// tag.
			if (Tools.isLogined()) {
				if (!isPraise) {
					iv_dislike.setEnabled(false);
					if (!isLike) {
						isLike = true;
						iv_dislike.setImageResource(R.drawable.dislike_select);
					} else {
						isLike = false;
						iv_dislike.setImageResource(R.drawable.dislike);
					}
					tag = "dislike";
					OperateType = "Insert";
					putData();
					type = "refresh";
				} else {
					MyToast.makeText(mContext, mContext.getResources().getString(R.string.ispraise), 2000L).show();
				}
				
			} else {
				Intent intnet = new Intent();
				intnet.setClass(mContext, LoginActivity.class);
				mContext.startActivity(intnet);
			}
		} else if (view == iv_comment) {// 评论
			// Opening the bar sets isShowEditText, so keyboard state -3 keeps the bar visible. It
			// also makes the field focusable again after the keyboard listener or the image viewer
			// turned that off.
			if (Tools.isLogined()) {
				isShowEditText = true;
				relyt_back.setVisibility(View.GONE);
				relyt_et.setVisibility(View.VISIBLE);
				et_comment.setFocusable(true);
	    		et_comment.setFocusableInTouchMode(true);
	    		et_comment.requestFocus();  
				InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
				inputManager.showSoftInput(et_comment, 0);
			} else {
				Intent intnet = new Intent();
				intnet.setClass(mContext, LoginActivity.class);
				mContext.startActivity(intnet);
			}
		} else if (view == tv_topic) {// 话题跳转
			intent.putExtra("id", mCircleEntity.PARENTID);
			intent.setClass(mContext, TopicActivity.class);
			mContext.startActivity(intent);
		} else if (view == iv_send) {
			// iv_send stays disabled until the response message re-enables it, so a second tap
			// cannot send the same comment twice. On empty input it is re-enabled at once.
			iv_send.setEnabled(false);
			comment_content = et_comment.getText().toString().trim();
			if (comment_content != null && !"".equals(comment_content)) {
				tag = "comment";
				putData();
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(et_comment.getWindowToken(), 0);
			} else {
				MyToast.makeText(mContext, "请输入评论内容！", 2000L).show();
				iv_send.setEnabled(true);
			}

		} else if (view == lilyt_praise) {
			Bundle bundle = new Bundle();
			bundle.putString("comefrom", "circle");
			bundle.putSerializable("PID", id);
			intent.putExtras(bundle);
			intent.setClass(mContext, PraiseListActivity.class);
			startActivity(intent);
		} else if (view == lilyt_loading) {
			// The loading page doubles as a retry button. It is disabled while a fetch runs and
			// does nothing without a connection.
			if(Tools.checkConnection(mContext)){
				load();
			} else {
				return;
			}
		}
	}
	/**
	 * Downloads the post's main picture on a worker thread into the download directory, under the
	 * name after the last slash: for example .../photos/abc.jpg becomes abc.jpg there. It then
	 * posts code 4 so the toast shows on the main thread.
	 */
	private void saveImage(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String dir = Statics.SD_DIR_DOWNLOAD;
				if (!FileUtils.isFileExists(dir)) {
					FileUtils.createDirMul(dir);
				}
				String imgurl = mCircleEntity.PHOTOPATH;
				String filePath = dir+imgurl.substring(imgurl.lastIndexOf("/") + 1);
				File file=new File(filePath);
				if(!FileUtils.isFileExists(dir)){
					FileUtils.createDirMul(dir);
				}
				ImageUtils.getBitmapByUri(imgurl,file);
				RETURNMESSAGE = "图片已保存到lemonfood/download文件夹";
				mHandler.sendEmptyMessage(4);
			}
		}).start();
	}
	
	/**
	 * Request code 2 is the image viewer, started from the grid or the single image. On return the
	 * bottom bar goes back to the back button and isShowEditText is cleared.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		 switch (requestCode) {
		 case 2:
			 relyt_back.setVisibility(View.VISIBLE);
			 relyt_et.setVisibility(View.GONE);
			 isShowEditText = false;
			 break;
		 }
	 
	}
	/**
	 * Returns true only when v is an EditText and the event point lies strictly outside its window
	 * rectangle; points on an edge count as outside. For example, a field at top 1500 and 120 high
	 * gives true for y 1400. Any other view gives false.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击EditText的事件，忽略它。
				return false;
			} else {
				return true;
			}
		}
		// 如果焦点不是EditText则忽略
		return false;
	}

	/**
	 * 多种隐藏软件盘方法的其中一种
	 * @param token
	 */
	private void hideSoftInput(IBinder token) {
		// A null token does nothing. Otherwise the keyboard is hidden and the bar returns to
		// new-comment mode with the default hint.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
			OperateType = "Insert";
			et_comment.setHint("说点什么...");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key hands the result over through finishSuccess, and super still receives the
		// key afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			finishSuccess();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns result code 2 with type, the caller's position and the current entity. The entity
	 * carries the updated counts and flags, so the list screen can refresh the item, update follow
	 * state or remove it.
	 */
	public void finishSuccess() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		bundle.putInt("position",position);
		bundle.putSerializable("mCircleEntity", mCircleEntity);
		intent.putExtras(bundle);
		CircleDetailsActivity.this.setResult(2, intent);
		CircleDetailsActivity.this.finish();
	}

	/**
	 * Message codes: 0 load failed or empty, 1 loaded, 2 action succeeded, 3 post deleted, 4 plain
	 * toast, 5 comment item action from CommentAdapter, 6 load failed but entity was passed in, 10
	 * failed action: undo the praise/dislike flip, re-enable buttons and toast.
	 */
	@SuppressLint({ "HandlerLeak", "NewApi" })
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				startAnima("no_content");
				lilyt_loading.setEnabled(true);
				break;
			// getData sets the entity and lists before it sends this code. When REPLYCOUNT is 20
			// or more, a footer is added that opens CommentsActivity for this post id.
			case 1: {
				lilyt_loading.setEnabled(true);
				lilyt_loading.setVisibility(View.GONE);
				setData();
				if (mCommentsList.size()>0) {
					iv_no_comment.setVisibility(View.GONE);
					if(mCircleEntity.REPLYCOUNT!=null
							&&!"".equals(mCircleEntity.REPLYCOUNT)){
						int count = Integer.parseInt(mCircleEntity.REPLYCOUNT);
						if (count >= 20) {
							View v = LayoutInflater.from(mContext).inflate(R.layout.addmore, null);
							mListView.addFooterView(v);
							v.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(mContext,
											CommentsActivity.class);
									intent.putExtra("comefrom","circle");
									intent.putExtra("id",id);
									startActivity(intent);
								}
							});
						}
					}
					adapter = new CommentAdapter(mContext,
							mCommentsList,mHandler);
					mListView.setAdapter(adapter);
					mListView.setVisibility(View.VISIBLE);
				} else {
					iv_no_comment.setVisibility(View.VISIBLE);
				}
				
				// Child 0 of lilyt_praise is a container holding the praise icon, and avatars
				// follow from index 1. Later praise updates rely on this when they insert at 1 and
				// remove at n+1. Screens wider than 720 pixels show up to 12 avatars, others up to
				// 10.
				RoundImageView head = new RoundImageView(mContext,null);
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
						Tools.dp2px(mContext, 22),Tools.dp2px(mContext, 22));
				params2.setMargins(0, 0, 0, 0);
				head.setLayoutParams(params2);
				head.setImageResource(R.drawable.praise);
				RelativeLayout relyt2 = new RelativeLayout(mContext);
				relyt2.setLayoutParams(params2);
				relyt2.setGravity(Gravity.CENTER);
				tv_count = new TextView(mContext);
				tv_count.setGravity(Gravity.CENTER);
				tv_count.setTextSize(14);// 设置字号
				tv_count.setTextColor(0xff727272);// 设置字体颜色
				tv_count.setText(mCircleEntity.PRAISE);
				
				relyt2.addView(head, params2);
				lilyt_praise.addView(relyt2);
				
				if(mPraiseList != null&&mPraiseList.size()>0){
					lilyt_praise.setVisibility(View.VISIBLE);
					int count = 0;
					if (Tools.getScreenWidth(mContext)>720) {
						if (mPraiseList.size() > 12) {
							count = 12;
						} else {
							count = mPraiseList.size();
						}
					} else {
						if (mPraiseList.size() > 10) {
							count = 10;
						} else {
							count = mPraiseList.size();
						}
					}
					for (int i = 0; i < count; i++) {
						final int position = i;
						RoundImageView head2 = new RoundImageView(mContext,null);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								Tools.dp2px(mContext, 22),Tools.dp2px(mContext, 22));
						params.setMargins(10, 0, 0, 0);
						head2.setLayoutParams(params);
						if (mPraiseList.get(i).PICTURE != null
								&& !"".equals(mPraiseList.get(position).PICTURE)) {
							imageLoader.displayImage(
									mPraiseList.get(position).PICTURE,
									head2, options2, animateFirstListener);
						} else {
							head2.setImageResource(R.drawable.head);
						}
						lilyt_praise.addView(head2);
					}
				} else {
					lilyt_praise.setVisibility(View.GONE);
				}
				
				break;
			}
			case 2:
				iv_praise.setEnabled(true);
				iv_dislike.setEnabled(true);
				iv_send.setEnabled(true);
				MyToast.makeText(mContext, RETURNMESSAGE, 2000L).show();
				if ("comment".equals(tag)) {
					if ("write_comment".equals(comment_tag)) {
						// REPLYCOUNT goes up by one, for example "4" to "5", while an empty value
						// becomes "0". Case 1 creates the adapter only for a non-empty list, so it
						// is rebuilt while the list holds one or two items. From three items on,
						// the existing adapter is notified.
						mCommentsList.add(0, comments);
						int count = 0;
						if(!"".equals(mCircleEntity.REPLYCOUNT)){
							count = Integer.parseInt(mCircleEntity.REPLYCOUNT)+1;
						}
						mCircleEntity.REPLYCOUNT = count+"";
						if(mCommentsList.size()>2){
							adapter.notifyDataSetChanged();
							iv_no_comment.setVisibility(View.GONE);
						} else {
							iv_no_comment.setVisibility(View.GONE);
							adapter = new CommentAdapter(mContext, mCommentsList,mHandler);
							mListView.setAdapter(adapter);
							mListView.setVisibility(View.VISIBLE);
						}
						type = "refresh";
							
					} else if ("del_comment".equals(comment_tag)) {
						// comment_position was set by case 5 before the confirm dialog. The count
						// drops by one but never below zero.
						mCommentsList.remove(comment_position);
						if (mCommentsList.size() >= 1) {
							adapter.notifyDataSetChanged();
							iv_no_comment.setVisibility(View.GONE);
						} else {
							iv_no_comment.setVisibility(View.VISIBLE);
							adapter.notifyDataSetChanged();
							mListView.setVisibility(View.VISIBLE);
							
						}
						int count = 0;
						if(!"".equals(mCircleEntity.REPLYCOUNT)){
							count = Integer.parseInt(mCircleEntity.REPLYCOUNT);
							if (count > 0) {
								count = count - 1;
							}
						}
						mCircleEntity.REPLYCOUNT = count+"";
						type = "refresh";
						
					} else if ("del_reply".equals(comment_tag)) {
						mCommentsList.get(comment_position).REPLYLIST.remove(reply_position);
						adapter.notifyDataSetChanged();
						
					} else {
						// Any other comment_tag is a reply, and the new entry goes first in the
						// target comment's replies.
						mCommentsList.get(comment_position).REPLYLIST.add(0,comments);
						adapter.notifyDataSetChanged();
					}
					// After any comment success the input clears and the bar returns to
					// new-comment mode.
					et_comment.setText("");
					comment_tag = "write_comment";
					OperateType = "Insert";
				} else if ("praise".equals(tag)) {
					type = "refresh";
					// Example: with PRAISE "5" and isPraise true, the count becomes "6". The
					// user's avatar is inserted right after the icon, and a PraiseEntity goes to
					// the front of mPraiseList, so list index n matches child n+1. On unpraise,
					// the loop keeps the last index holding this user id and removes that entry
					// and child n+1, or child 1 if the user is not found. At zero praises both
					// rows hide.
					int count = 0;
					if(!"".equals(mCircleEntity.PRAISE)){
						count = Integer.parseInt(mCircleEntity.PRAISE);
					}
					if (isPraise) {
						iv_praise.setImageResource(R.drawable.praise_recommend_press);
							RoundImageView head = new RoundImageView(mContext,null);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									Tools.dp2px(mContext, 22),Tools.dp2px(mContext, 22));
							params.setMargins(10, 0, 0, 0);
							head.setLayoutParams(params);
							head.setImageResource(R.drawable.head);
							if(GlobalInfo.getInstance().mAccountInfo!=null
									&&GlobalInfo.getInstance().mAccountInfo.userEntity != null
									&&!"".equals(GlobalInfo.getInstance().mAccountInfo.userEntity.PICTURE)){
								imageLoader.displayImage(GlobalInfo.getInstance().mAccountInfo.userEntity.PICTURE,
										head, options2, animateFirstListener);
							}
							lilyt_praise.addView(head,1);
							lilyt_praise.setVisibility(View.VISIBLE);
							
							mCircleEntity.FRAISEID = "1";
						count ++;
						mCircleEntity.PRAISE = count+"";
						tv_count.setText(mCircleEntity.PRAISE);
						PraiseEntity mPraiseEntity = new PraiseEntity();
						if(GlobalInfo.getInstance().mAccountInfo!=null
								&&GlobalInfo.getInstance().mAccountInfo.userEntity != null
								&&!"".equals(GlobalInfo.getInstance().mAccountInfo.userEntity.PICTURE)){
							mPraiseEntity.PICTURE = GlobalInfo.getInstance().mAccountInfo.userEntity.PICTURE;
							mPraiseEntity.USERID = GlobalInfo.getInstance().mAccountInfo.userEntity.USERID+"";
						}
						if (mPraiseList!=null) {
							mPraiseList.add(0, mPraiseEntity);
						} else {
							mPraiseList = new ArrayList<PraiseEntity>();
							mPraiseList.add(0, mPraiseEntity);
						}
					} else {
						iv_praise.setImageResource(R.drawable.praise_recommend);
						int n = 0;
						String uid = "";
						if(GlobalInfo.getInstance().mAccountInfo!=null){
							uid = GlobalInfo.getInstance().mAccountInfo.USERID+"";
						}else{
							uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
						}
						Boolean isShowHead = false;
						if (mPraiseList!=null&&mPraiseList.size()>0) {
	
							for (int i = 0; i < mPraiseList.size(); i++) {
								if (uid.equals(mPraiseList.get(i).USERID)) {
									n = i;
									isShowHead = true;
								}
							}
							if(isShowHead){
								if(n<mPraiseList.size()){
									mPraiseList.remove(n);
									if (n + 1 < lilyt_praise.getChildCount()) {
										lilyt_praise.removeViewAt(n+1);
									}
								}
							} else {
								lilyt_praise.removeViewAt(1);
							}
						}
						mCircleEntity.FRAISEID = "";
						if (count>0) {
							count = count -1;
							mCircleEntity.PRAISE = count+"";
							tv_count.setText(mCircleEntity.PRAISE);
							if(count==0){
								lilyt_praise.setVisibility(View.GONE);
								lilyt_praisecount.setVisibility(View.GONE);
							}
						}else {
							lilyt_praise.setVisibility(View.GONE);
							lilyt_praisecount.setVisibility(View.GONE);
						}
					}
					if(!"".equals(mCircleEntity.PRAISE)&& !"0".equals(mCircleEntity.PRAISE)){
						tv_praisecount.setText(mCircleEntity.PRAISE+"次赞");
						tv_praisecount.setVisibility(View.VISIBLE);
						lilyt_praisecount.setVisibility(View.VISIBLE);
					}else {
						tv_praisecount.setText("");
						tv_praisecount.setVisibility(View.GONE);
					}
				} else if ("dislike".equals(tag)) {
					// Any OPPOSESTATUS other than "0", null included, counts as disliked and is
					// cleared; the count drops by one but not below zero. For example, "3" with
					// status "0" gives "4" and status "1".
					int count = 0;
					if(!"".equals(mCircleEntity.OPPOSE)){
						count = Integer.parseInt(mCircleEntity.OPPOSE);
					}
					if ("0".equals(mCircleEntity.OPPOSESTATUS)) {
						mCircleEntity.OPPOSESTATUS = "1";
						count ++;
						mCircleEntity.OPPOSE = count+"";
					} else {
						mCircleEntity.OPPOSESTATUS = "0";
						if(count>0){
							count = count -1;
							mCircleEntity.OPPOSE = count+"";
						}
					}
					if(!"".equals(mCircleEntity.OPPOSE)&&!"0".equals(mCircleEntity.OPPOSE)){
						tv_dislikecount.setText(mCircleEntity.OPPOSE+"人吐槽");
						tv_dislikecount.setVisibility(View.VISIBLE);
						lilyt_praisecount.setVisibility(View.VISIBLE);
					}else {
						tv_dislikecount.setText("");
						tv_dislikecount.setVisibility(View.GONE);
					}
				} else if ("attention".equals(tag)) {
					// GUANZHU becomes "1" on every successful follow request, whether Insert or
					// Delete, and the caller is told the follow state changed.
					mCircleEntity.GUANZHU = "1";
					type = "attention";
				} else if ("collection".equals(tag)) {
					type = "refresh";
					if (isCollection) {
						mCircleEntity.FAVORITEID = "1";
					} else {
						mCircleEntity.FAVORITEID = "0";
					}
				}
				break;

			case 3:
				MyToast.makeText(mContext, RETURNMESSAGE, 2000L)
						.show();
				// Deleting a post opened from the circle, topic or share list asks the caller to
				// remove it. Other entry points keep the current type.
				if ("circle".equals(comefrom)) {
					type = "remove";
				} else if (("topic".equals(comefrom))) {
					type = "remove";
				} else if (("share".equals(comefrom))) {
					type = "remove";
				}
				finishSuccess();
				break;
			case 4:
				MyToast.makeText(mContext, RETURNMESSAGE, 2000L)
						.show();
				break;

			// CommentAdapter sends this with the action under the data key tag, the comment index
			// in arg1 and, for replies, reply_position. Deletions only record the target and open
			// a confirm dialog. Replies set the target ids and hint and open the keyboard, so the
			// next send takes putData's reply branch. For reply_other, the target id is the
			// reply's REPLYID, not its ID.
			case 5:
					if(Tools.isLogined()){
						comment_tag = msg.getData().getString("tag");
						comment_position = msg.arg1;
						if ("del_comment".equals(comment_tag)) {
							comment_id = mCommentsList.get(msg.arg1).ID;
							tipsDialog = new TipsDialog(mContext,mDialogOnClick,"del_comment");
							tipsDialog.show();
						} else if ("del_reply".equals(comment_tag)) {
							reply_position = msg.getData().getInt("reply_position");
							comment_id = mCommentsList.get(msg.arg1).REPLYLIST.get(reply_position).ID;
							tipsDialog = new TipsDialog(mContext,mDialogOnClick,"del_reply");
							tipsDialog.show();
							
						} else {
							if ("reply_first".equals(comment_tag)) {
								et_comment.setHint("回复"+mCommentsList.get(msg.arg1).GREETING);
								replyuserid = mCommentsList.get(msg.arg1).USERID;
								replyid = mCommentsList.get(msg.arg1).ID;
								OperateType = "Insert";
							} else if ("reply_other".equals(comment_tag)) {
								reply_position = msg.getData().getInt("reply_position");
								et_comment.setHint("回复"+mCommentsList.get(msg.arg1).REPLYLIST.get(reply_position).GREETING);
								replyuserid = mCommentsList.get(msg.arg1).REPLYLIST.get(reply_position).USERID;
								replyid = mCommentsList.get(msg.arg1).REPLYLIST.get(reply_position).REPLYID;
								OperateType = "Insert";
							}
							et_comment.setFocusable(true);
					    	et_comment.setFocusableInTouchMode(true);
					    	et_comment.requestFocus();  
							InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
							inputManager.showSoftInput(et_comment, 0);
						}
					}else {
						Intent intnet = new Intent();
						intnet.setClass(mContext, LoginActivity.class);
						mContext.startActivity(intnet);
					}
				break;

			// Loading failed but the caller passed its entity. The strip lists every avatar in
			// mPraiseList without the 10 or 12 limit, and setData then shows the passed entity.
			case 6:
				lilyt_loading.setEnabled(true);
				lilyt_loading.setVisibility(View.GONE);
				RoundImageView head3 = new RoundImageView(mContext,null);
				LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
						Tools.dp2px(mContext, 22),Tools.dp2px(mContext, 22));
				params3.setMargins(0, 0, 0, 0);
				head3.setLayoutParams(params3);
				head3.setImageResource(R.drawable.praise);
				RelativeLayout relyt = new RelativeLayout(mContext);
				relyt.setLayoutParams(params3);
				relyt.setGravity(Gravity.CENTER);
				tv_count = new TextView(mContext);
				tv_count.setGravity(Gravity.CENTER);
				tv_count.setTextSize(14);// 设置字号
				tv_count.setTextColor(0xff727272);// 设置字体颜色
				tv_count.setText(mCircleEntity.PRAISE);
				relyt.addView(head3, params3);
				lilyt_praise.addView(relyt);
					
				if(mPraiseList != null&&mPraiseList.size()>0){
					lilyt_praise.setVisibility(View.VISIBLE);
					for (int i = 0; i < mPraiseList.size(); i++) {
						final int position = i;
						RoundImageView head2 = new RoundImageView(mContext,null);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								Tools.dp2px(mContext, 22),Tools.dp2px(mContext, 22));
						params.setMargins(10, 0, 0, 0);
						head2.setLayoutParams(params);
						if (mPraiseList.get(position) .PICTURE != null
								&& !"".equals(mPraiseList.get(position).PICTURE)) {
							imageLoader.displayImage(mPraiseList.get(position).PICTURE,
									head2, options2, animateFirstListener);
						} else {
							head2.setImageResource(R.drawable.head);
						}
						lilyt_praise.addView(head2);
					}
				} else {
					lilyt_praise.setVisibility(View.GONE);
				}
				setData();
				break;
			// Only the praise and dislike flags are flipped back here; follow and collection flags
			// keep the values set before the request.
			case 10:
				if ("praise".equals(tag)) {
					isPraise = !isPraise;
					iv_praise.setImageResource(isPraise ? R.drawable.praise_recommend_press : R.drawable.praise_recommend);
				} else if ("dislike".equals(tag)) {
					isLike = !isLike;
					iv_dislike.setImageResource(isLike ? R.drawable.dislike_select : R.drawable.dislike);
				}
				iv_praise.setEnabled(true);
				iv_dislike.setEnabled(true);
				iv_send.setEnabled(true);
				MyToast.makeText(mContext, RETURNMESSAGE, 2000L).show();
				break;
			default:
				break;
			}

		};
	};

	// 对话框确定网络请求
	private DialogOnClickInterface mDialogOnClick = new DialogOnClickInterface() {

		@Override
		public void onConfirmClick(String result) {
			// Deleting a comment or reply reuses the comment request with OperateType Delete and
			// the comment_id recorded in case 5. Deleting the post goes through postData instead.
			tipsDialog.dismiss();
			if ("del_comment".equals(result)) {
				tag = "comment";
				comment_tag = "del_comment";
				OperateType = "Delete";
				putData();
			} else if ("del_reply".equals(result)) {
				tag = "comment";
				comment_tag = "del_reply";
				OperateType = "Delete";
				putData();
			} else if("del_circle".equals(result)){
				postData();
			}
		}
	};
	// 推荐的更多对话框的按钮控制
	private DialogOnClickInterface moreDialogOnClick = new DialogOnClickInterface() {

		@Override
		public void onConfirmClick(String result) {
			moreDialog.dismiss();
			// The result key picks the action and is also kept in SHARE_CATEGORY. Keys other than
			// save_image, report, delet and collect are treated as a share target.
			SHARE_CATEGORY = result;
			if("save_image".equals(result)){
				saveImage();
			}else if ("report".equals(result)) {
				if(Tools.isLogined()){
					Intent intent = new Intent();
					intent.putExtra("comefrom", "circle");
					intent.putExtra("id", id);
					intent.putExtra("name", mCircleEntity.NAME);
					intent.setClass(mContext, Complaints.class);
					startActivity(intent);
				} else {
					Intent intnet = new Intent();
	   	            intnet.setClass(mContext, LoginActivity.class);
	   	            mContext.startActivity(intnet);
					return;
				}
				
			} else if ("delet".equals(result)) {
				if(Tools.isLogined()){
					tipsDialog = new TipsDialog(mContext,mDialogOnClick,"del_circle");
					tipsDialog.show();
				} else {
					Intent intnet = new Intent();
	   	            intnet.setClass(mContext, LoginActivity.class);
	   	            mContext.startActivity(intnet);
					return;
				}
				
			} else if ("collect".equals(result)) {
				if(Tools.isLogined()){
					if (!isCollection) {
						isCollection = true;
						tag = "collection";
						OperateType = "Insert";
						putData();
					} else {
						isCollection = false;
						tag = "collection";
						OperateType = "Insert";
						putData();
					}
				} else {
					Intent intnet = new Intent();
	   	            intnet.setClass(mContext, LoginActivity.class);
	   	            mContext.startActivity(intnet);
				}
				
			} else {
				title = "加入柠檬美食，记录你的吃货人生！";
				imageurl = mCircleEntity.PHOTOPATH;
				String USERID = "";
				if(GlobalInfo.getInstance().mAccountInfo!=null){
					USERID = GlobalInfo.getInstance().mAccountInfo.USERID+"";
				}else {
					USERID = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
				}
				// The share link carries the post and user ids passed through encryptAES, with
				// plus signs turned into %2B so they survive in the query string. If encryption
				// throws, weburl keeps its previous value.
				String t = "ID="+id+"&USERID="+USERID;
				try {
					t = MD5Util.encryptAES(t);
					t = t.replace("+", "%2B");
					weburl = GlobalInfo.getDomain() + "App/Details.aspx?t="+t;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Share is only constructed here, with paListener, whose callbacks do nothing.
				// addPionts then reports the share whatever its outcome.
				Share share = new Share(mContext, paListener, "circle",result, title, content, imageurl, weburl);
				addPionts();
			}
		}
	};
	private PlatformActionListener paListener = new PlatformActionListener() {

		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> res) {
		}

		@Override
		public void onError(Platform platform, int action, Throwable t) {
		}

		@Override
		public void onCancel(Platform platform, int action) {
		}
	};


	/**
	 * 动画切换 type不同值的时候调用不同的方法
	 * 
	 * @param type
	 * @return: void
	 */
	private void startAnima(String type) {
		// no_internet stops the current animation first, which relies on getdata having created
		// it, as load does. no_content puts a static image in place of the animation.
		if ("getdata".equals(type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(R.string.loading_tips));
			iv_loading.setBackgroundResource(R.anim.loading_data_gif);
			animationDrawable = (AnimationDrawable) iv_loading.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		} else if ("no_internet".equals(type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(R.string.loading_no_internet));
			animationDrawable.stop();
			iv_loading.setBackgroundResource(R.anim.loading_no_internet_gif);
			animationDrawable = (AnimationDrawable) iv_loading.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		} else if ("no_content".equals(type)) {
			lilyt_loading.setVisibility(View.VISIBLE);
			tv_loadingtips.setText(getResources().getString(R.string.loading_no_content));
			iv_loading.setBackgroundResource(R.drawable.nodata_no_content); 
		}
	}
	/**
	 * 请求网络
	 * 
	 * @return: void
	 */
	private void load() {
		// The loading animation starts before the connection check. The retry view is disabled
		// only when a request is actually sent, and handler cases 0, 1 and 6 enable it again.
		startAnima("getdata");
		if (Tools.checkConnection(mContext)) {
			lilyt_loading.setEnabled(false);
			getData();
		} else {
			startAnima("no_internet");
		}
	}
	/**********************************************************************************
	 *  获取网络数据
	 * */
	private void getData(){
		new Thread(new Runnable() {

			@Override
			public void run() {
				
				// The user id comes from the in-memory account or, failing that, the saved uid.
				// The request is an XML fragment with the post, user, platform, CATEGORY and P1
				// fixed at 1.
				String uid = "";
				if(GlobalInfo.getInstance().mAccountInfo!=null){
					uid = GlobalInfo.getInstance().mAccountInfo.USERID+"";
				}else{
					uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
				}
				String type = "DsRaidersReply";
				StringBuffer content = new StringBuffer();
				content.append("<ID>"+id+"</ID>");
				content.append("<USERID>"+uid+"</USERID>");
				content.append("<Type>Android</Type>");
				content.append("<CATEGORY>"+CATEGORY+"</CATEGORY>");
				content.append("<P1>1</P1>");
				String result = WebServiceHelper.Xml(type,content.toString());
				if (result == null || "".equals(result)) {
					RETURNMESSAGE = "数据异常，请重试";
					mHandler.sendEmptyMessage(0);
				} else {
					result.replaceAll("<br>", "\n").replaceAll("\t","&nbsp");
					try {
						
						String RETURNVALUE = "";
						Gson gson = null;
						JSONObject object = null;
						// mCommentsList is replaced before parsing, so handler case 1 always finds
						// a list, which is empty when COMMENTS is an empty string.
						mCommentsList = new ArrayList<CommentsEntity>();
						object = new JSONObject(result);
						if (object!=null) {
							RETURNVALUE = object.get("RETURNVALUE").toString();
							gson = new Gson();
							// RETURNVALUE "0" means success. Each of the three sections is skipped
							// when its value is an empty string. A missing key makes get throw
							// JSONException, which ends in code 0.
							if ("0".equals(RETURNVALUE)) {
								JSONArray jsonArray = null;
								if (!"".equals(object.get("COMMENTS").toString())) {
									jsonArray = object.getJSONArray("COMMENTS");
									for (int i = 0; i < jsonArray.length(); i++) {
										CommentsEntity comments = new CommentsEntity();
										comments = gson.fromJson(jsonArray.get(i).toString(), CommentsEntity.class);
										JSONObject object2 = new JSONObject(jsonArray.get(i).toString());
										comments.REPLYLIST = new ArrayList<CommentsEntity>();
										// Each comment's REPLY array becomes its REPLYLIST, one
										// parsed entity per element; an empty string leaves
										// REPLYLIST empty.
										if (object2.get("REPLY")!= null && !"".equals(object2.get("REPLY").toString())) {
											JSONArray jsonArray0 = object2.getJSONArray("REPLY");
											CommentsEntity comments2 = new CommentsEntity();
							    			for (int j = 0; j < jsonArray0.length(); j++) {
								    			comments2 = gson.fromJson(jsonArray0.get(j).toString(), CommentsEntity.class);
												comments.REPLYLIST.add(comments2);
											}
										} else {
											if(comments.REPLYLIST!=null)
												comments.REPLYLIST.clear();
										}
										
										mCommentsList.add(comments);
									}
								}
								
								if (object.get("PRAISEPICTURE")!= null
										&& !"".equals(object.get("PRAISEPICTURE").toString())) {
									jsonArray = object.getJSONArray("PRAISEPICTURE");
									mPraiseList = new ArrayList<PraiseEntity>();
									PraiseEntity mPraiseEntity = new PraiseEntity();
									for (int i = 0; i < jsonArray.length(); i++) {
										mPraiseEntity = gson.fromJson(jsonArray.get(i).toString(), PraiseEntity.class);
										mPraiseList.add(mPraiseEntity);
									}
								}
								if (object.get("ITEMLIST") != null
										&& !"".equals(object.get("ITEMLIST").toString())) {
									mCircleEntity = new CircleEntity();
									// ITEMLIST replaces any entity the caller passed. Its IMGLIST
									// is also parsed into imageslist, and each image's KEYLABEL
									// into tag overlays.
									mCircleEntity = gson.fromJson(object.get("ITEMLIST").toString(), CircleEntity.class);
									JSONObject object2 = new JSONObject(object.get("ITEMLIST").toString());
									
									if (object2.get("IMGLIST")!= null && !"".equals(object2.get("IMGLIST").toString())) {
										jsonArray = object2.getJSONArray("IMGLIST");
										imageslist = new ArrayList<CircleImageEntity>();
										CircleImageEntity mImagesEntity = new CircleImageEntity();
										for (int i = 0; i <jsonArray.length(); i++) {
											mImagesEntity = gson.fromJson(jsonArray.get(i).toString(), CircleImageEntity.class);
											imageslist.add(mImagesEntity);
											
											if (mImagesEntity.KEYLABEL!=null
													&&!"".equals(mImagesEntity.KEYLABEL)) {
												String KEYWORDS = "";
												try {
													// KEYLABEL is decrypted with decryptAES into a JSON
													// array of tag objects. If that throws, a null entry
													// is added and KEYWORDS stays empty.
													KEYWORDS = MD5Util.decryptAES(mImagesEntity.KEYLABEL);
												} catch (Exception e) {
													e.printStackTrace();
							           				//设置标签
							           				HashMap<String, List<TagInfoModel>> map = new HashMap<String, List<TagInfoModel>>();
							           				map.put("tagInfos", null);
							           				tagInfosList.add(map);
												}
												if(KEYWORDS!=null
														&&!"".equals(KEYWORDS)){
													JSONArray jsonArray3 = new JSONArray(KEYWORDS);
													if (jsonArray3.length() > 0) {
														List<TagInfoModel> tagInfos = new ArrayList<TagInfoModel>();
														TagInfoEntity mTagInfoEntity = new TagInfoEntity();
														for (int j = 0; j <jsonArray3.length(); j++) {
															mTagInfoEntity = gson.fromJson(jsonArray3.get(j).toString(), TagInfoEntity.class);
															TagInfoModel infoModel = new TagInfoModel();
															infoModel.tag_name = mTagInfoEntity.KeyTitle;
															infoModel.tag_isRight = mTagInfoEntity.KeyIsRight;
															infoModel.tag_type = mTagInfoEntity.KeyLabelType;
															// Example: KeyPhotoSize "{640,640}" gives pic_w and
															// pic_h 640. KeyRect "{120.5,300,80,24}" gives x 120
															// after the int cast, y 300, w 80 and h 24.
															float pic [] = stringToArray(mTagInfoEntity.KeyPhotoSize,2);
															infoModel.pic_w = pic[0];
															infoModel.pic_h = pic[1];
															float rect [] = stringToArray(mTagInfoEntity.KeyRect,4);
															infoModel.x = (int)rect[0];
															infoModel.y = (int)rect[1];
															infoModel.w = rect[2];
															infoModel.h = rect[3];
															tagInfos.add(infoModel);
														}
														HashMap<String, List<TagInfoModel>> map = new HashMap<String, List<TagInfoModel>>();
														map.put("tagInfos", tagInfos);
														tagInfosList.add(map);
													} else {
														//设置标签
														HashMap<String, List<TagInfoModel>> map = new HashMap<String, List<TagInfoModel>>();
														map.put("tagInfos", null);
														tagInfosList.add(map);
													}
												}else {
													//设置标签
													HashMap<String, List<TagInfoModel>> map = new HashMap<String, List<TagInfoModel>>();
													map.put("tagInfos", null);
													tagInfosList.add(map);
												}
												
											} else {
												//设置标签
												HashMap<String, List<TagInfoModel>> map = new HashMap<String, List<TagInfoModel>>();
												map.put("tagInfos", null);
												tagInfosList.add(map);
											}
										}
									}
								}
								mHandler.sendEmptyMessage(1);
							} else {
								// On a server error, entry points that carried no entity get the
								// empty page through code 0. The others get code 6, which shows
								// the passed entity.
								if("mycomment".equals(comefrom)||"messenger".equals(comefrom)
										||"banner".equals(comefrom)||"search".equals(comefrom)
										||"push".equals(comefrom)){
									mHandler.sendEmptyMessage(0);
								} else {
									mHandler.sendEmptyMessage(6);
								}
							}
						} else {
							RETURNMESSAGE = "数据异常，请重试";
							mHandler.sendEmptyMessage(0);
						}
					} catch (JSONException e) {
						RETURNMESSAGE = "数据异常，请重试";
						mHandler.sendEmptyMessage(0);
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	// 点赞，评论，收藏，删除等操作
	private void putData() {

		// Builds and sends one action request on a worker thread. tag, comment_tag, OperateType,
		// comment_content and the reply ids are read when the thread runs, not when putData is
		// called. Success sets RETURNMESSAGE and sends 2; an empty reply, a non-zero RETURNVALUE
		// or bad JSON sends 10.
		new Thread(new Runnable() {

		@Override
		public void run() {
				String type = "";
				
				String uid = "";
				if(GlobalInfo.getInstance().mAccountInfo!=null){
					uid = GlobalInfo.getInstance().mAccountInfo.USERID+"";
				}else{
					uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
				}
				String Comefrom = "1"; //1安卓

//				生成令牌
				String Userid = uid;
	    		// The token pads the user id with leading zeros to ten characters, then appends
	    		// the current time in seconds and the platform code 1. For uid 123 it starts
	    		// 0000000123 and ends in 1. Ids of ten or more characters are used as they are.
	    		// Only new comments and replies send the token.
	    		if(Userid.length()<10){
	    			int length = 10-Userid.length();
	    			for(int i= 0;i<length;i++){
	    				Userid = "0"+Userid;
	    			}
	    		}
				Long tsLong = System.currentTimeMillis()/1000;
	    		String Time = tsLong.toString();
	    		String TIMESTAMP = Userid+Time+Comefrom;

				StringBuffer content = new StringBuffer();
				if ("comment".equals(tag)) {
					type = "InsertRaidersReply";
					if ("write_comment".equals(comment_tag)) {
						OperateType = "Insert";
						// A new top-level comment sends id 0 and no reply target.
						content.append("<ID>0</ID>");
						content.append("<REPLYUSERID>0</REPLYUSERID>");
						content.append("<REPLYID>0</REPLYID>");
						content.append("<TIMESTAMP>"+TIMESTAMP+"</TIMESTAMP>");
					} else if ("del_comment".equals(comment_tag)) {//删除评论
						OperateType = "Delete";
						// Comment and reply deletions both send the recorded comment_id as the id
						// to delete.
						content.append("<ID>"+comment_id+"</ID>");
						content.append("<REPLYUSERID>0</REPLYUSERID>");
						content.append("<REPLYID>0</REPLYID>");
					} else if ("del_reply".equals(comment_tag)) {//删除回复
						OperateType = "Delete";
						content.append("<ID>"+comment_id+"</ID>");
						content.append("<REPLYUSERID>0</REPLYUSERID>");
						content.append("<REPLYID>0</REPLYID>");
					} else {
						// A reply names its target user and id from handler case 5.
						content.append("<ID>0</ID>");
						content.append("<REPLYUSERID>"+replyuserid+"</REPLYUSERID>");
						content.append("<REPLYID>"+replyid+"</REPLYID>");
						content.append("<TIMESTAMP>"+TIMESTAMP+"</TIMESTAMP>");
					}
					content.append("<USERID>"+uid+"</USERID>");
					content.append("<RAIDERSID>"+id+"</RAIDERSID>");
					content.append("<Type>Android</Type>");
					content.append("<OperateType>"+OperateType+"</OperateType>");
					// 评论内容转义后再拼入XML
					content.append("<CONTENT>"+TextUtils.htmlEncode(comment_content)+"</CONTENT>");

				} else if ("praise".equals(tag)) { // 点赞
					// Praise and collection send CATEGORY 0. The dislike branch forces OperateType
					// to Insert whatever the flag state.
					type = "InsertRaidersPraise";
					content.append("<ID>0</ID>");
					content.append("<USERID>"+uid+"</USERID>");
					content.append("<PID>"+id+"</PID>");
					content.append("<Type>Android</Type>");
					content.append("<OperateType>"+OperateType+"</OperateType>");
					content.append("<CATEGORY>0</CATEGORY>");

				} else if ("dislike".equals(tag)) { // 吐槽
					OperateType = "Insert";
					type = "InsertRaidersOppose";
					content.append("<ID>0</ID>");
					content.append("<USERID>"+uid+"</USERID>");
					content.append("<PID>"+id+"</PID>");
					content.append("<Type>Android</Type>");
					content.append("<OperateType>"+OperateType+"</OperateType>");
				} else if ("attention".equals(tag)) { // 关注
					type = "InsertGuanzhu";
					content.append("<ID>0</ID>");
					content.append("<USERID>"+uid+"</USERID>");
					content.append("<USERIDGZ>"+mCircleEntity.USERID+"</USERIDGZ>");
					content.append("<Type>Android</Type>");
					content.append("<OperateType>"+OperateType+"</OperateType>");
				} else if ("collection".equals(tag)) { // 收藏
					type = "InsertFavorite";
					content.append("<ID>0</ID>");
					content.append("<USERID>"+uid+"</USERID>");
					content.append("<PID>"+id+"</PID>");
					content.append("<Type>Android</Type>");
					content.append("<OperateType>"+OperateType+"</OperateType>");
					content.append("<CATEGORY>0</CATEGORY>");

				}

				// A tag matching none of the branches leaves type empty and sends an empty body.
				String result = WebServiceHelper.Xml(type,content.toString());

				if (result == null || "".equals(result)) {
					RETURNMESSAGE = "操作失败!";
					mHandler.sendEmptyMessage(10);
				} else {
					try {
						JSONObject object = new JSONObject(result);
						if (object!=null) {
							String RETURNVALUE = "";
							RETURNVALUE = object.get("RETURNVALUE").toString();
							if ("0".equals(RETURNVALUE)) {
								if ("comment".equals(tag)) {
									if ("write_comment".equals(comment_tag)) {
										RETURNMESSAGE = "评论成功";
										Gson gson = new Gson();
										comments = new CommentsEntity();
										// The whole response object is mapped onto a
										// CommentsEntity, which case 2 inserts into the list or
										// into the replies.
										comments = gson.fromJson(object.toString(), CommentsEntity.class);
									} else if ("del_comment".equals(comment_tag)) {//删除评论
										RETURNMESSAGE = "删除评论成功";
									} else if ("del_reply".equals(comment_tag)) {//删除回复
										RETURNMESSAGE = "删除回复成功";
									} else {
										RETURNMESSAGE = "回复成功";
										Gson gson = new Gson();
										comments = new CommentsEntity();
										comments = gson.fromJson(object.toString(), CommentsEntity.class);
									}
								} else if ("praise".equals(tag)) {
									if (isPraise) {
										RETURNMESSAGE = "已点赞";
									} else {
										RETURNMESSAGE = "已取消点赞";
									}

								} else if ("dislike".equals(tag)) {
									if (isLike) {
										RETURNMESSAGE = "已添加吐槽";
									} else {
										RETURNMESSAGE = "已取消吐槽";
									}
								} else if ("attention".equals(tag)) {
									if ("Insert".equals(OperateType)) {
										RETURNMESSAGE = "已关注";
									} else {
										RETURNMESSAGE = "已取消关注";
									}
								} else if ("collection".equals(tag)) {
									if (isCollection) {
										RETURNMESSAGE = "已收藏！";
									} else {
										RETURNMESSAGE = "已取消收藏！";
									}
								}

								mHandler.sendEmptyMessage(2);
							} else {
								RETURNMESSAGE = "操作失败!";
								mHandler.sendEmptyMessage(10);
							}
						}
					} catch (JSONException e) {
						RETURNMESSAGE = "操作失败!";
						mHandler.sendEmptyMessage(10);
						e.printStackTrace();
					}
				}
			}
		}).start();

	}
	// 删除数据
	private void postData() {
		// Deletes the post through a Volley form POST rather than the XML service. This activity
		// receives the response in onResponse or onErrorResponse. The device release and model go
		// along with the ids.
		String uid = "";
		if(GlobalInfo.getInstance().mAccountInfo!=null){
			uid = GlobalInfo.getInstance().mAccountInfo.USERID+"";
		}else{
			uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
		}
		String url = "Ajax/MobileFile.ashx";
		Map<String, String> params = new HashMap<String, String>();
		params.put("TYPE", "InsertRaiders");
		params.put("OperateType", "DeleteStatus");
		params.put("ID", id);
		params.put("USERID", uid);
		params.put("PHONEVERSION", Constant.VERSION_RELEASE);
		params.put("PHONEMODEL", Constant.MODEL);
		 
		VolleyPostJsonInfo.volleyPostRequest(mContext, Request.Method.POST,url, params,this, this);

	}

	@Override
	public void onResponse(JSONObject response) {
		String RETURNVALUE;
		BaseCommDataParser baseParser;
		try {
			baseParser = new BaseCommDataParser();
			// A non-zero parse result means the common envelope reported an error, which is logged
			// and toasted without reaching the handler. Otherwise RETURNVALUE "0" sends code 3,
			// which closes the screen, and any other value sends code 4 for a toast.
			if (0 != baseParser.parse(response)) {
				LogDebug.e(baseParser.getMessage());
				LogDebug.toast(baseParser.getMessage());
			} else {
				RETURNVALUE = response.get("RETURNVALUE").toString();
				if ("0".equals(RETURNVALUE)) {
					RETURNMESSAGE = "已删除";
					mHandler.sendEmptyMessage(3);
				} else {
					RETURNMESSAGE = "操作失败";
					mHandler.sendEmptyMessage(4);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogDebug.toast(e.getMessage());
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Network or server errors are only logged and toasted, and the screen stays open.
		error.printStackTrace();
		LogDebug.toast(error.toString());
	}
	/**
	 * 增加积分
	 * */
	private void addPionts(){
		// Maps the share key to the code sent with the points request: share_weixin becomes 2,
		// share_sina 3, share_weixin_circle 4 and share_qq 5. Any other key is sent unchanged.
		if ("share_weixin".equals(SHARE_CATEGORY)) {
			SHARE_CATEGORY = "2";
		} else if ("share_sina".equals(SHARE_CATEGORY)) {
			SHARE_CATEGORY = "3";
		} else if ("share_weixin_circle".equals(SHARE_CATEGORY)) {//朋友圈
			SHARE_CATEGORY = "4";
		} else if ("share_qq".equals(SHARE_CATEGORY)) {
			SHARE_CATEGORY = "5";
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				String uid = "";
				if(GlobalInfo.getInstance().mAccountInfo!=null){
					uid = GlobalInfo.getInstance().mAccountInfo.USERID+"";
				}else{
					uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
				}

				StringBuffer content = new StringBuffer();
				// The request reuses InsertFavorite with the share code as CATEGORY. The reply is
				// parsed but its value is not used, and nothing reaches the handler. This thread
				// also writes the shared OperateType field.
				String type = "InsertFavorite";
				OperateType = "Insert";
				content.append("<ID>0</ID>");
				content.append("<USERID>"+uid+"</USERID>");
				content.append("<PID>"+id+"</PID>");
				content.append("<Type>Android</Type>");
				content.append("<OperateType>"+OperateType+"</OperateType>");
				content.append("<CATEGORY>"+SHARE_CATEGORY+"</CATEGORY>");

				String result = WebServiceHelper.Xml(type,content.toString());

				if (result != null && !"".equals(result)) {
					try {
						JSONObject object = new JSONObject(result);
						if (object!=null) {
							String RETURNVALUE = "";
							RETURNVALUE = object.get("RETURNVALUE").toString();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
}
