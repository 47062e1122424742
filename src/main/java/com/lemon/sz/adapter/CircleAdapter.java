/*
 * Binds a list of CircleEntity posts to feed rows. For each position, getView fills in the author,
 * labels, text, images and counts, a nested comment list and a strip of praiser avatars, and
 * attaches the row's click targets. Three more lists passed to the constructor (tag infos,
 * comments, praises) are read at the same position as the posts, so they must stay aligned with
 * the post list. Praise, dislike, reply, share, follow and plain row taps are not handled here;
 * each is sent to the supplied Handler as message what 5, with the position in arg1 and a "tag"
 * string in the data Bundle. Navigation taps start activities directly. A post with one image is
 * sized to the screen width by setImageView, and topic or brand names become clickable spans
 * through appendText.
 */
package com.lemon.sz.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.sz.CommentsActivity;
import com.lemon.sz.ImageLoader.AnimateFirstDisplayListener;
import com.lemon.sz.PraiseListActivity;
import com.lemon.sz.circle.CircleImageShowActivity;
import com.lemon.sz.circle.TopicActivity;
import com.lemon.sz.entity.CircleEntity;
import com.lemon.sz.entity.CircleImageEntity;
import com.lemon.sz.entity.CommentsEntity;
import com.lemon.sz.entity.PraiseEntity;
import com.lemon.sz.login.LoginActivity;
import com.lemon.sz.panicbuying.BrandDetailsActivity;
import com.lemon.sz.showpicture.TagInfo;
import com.lemon.sz.showpicture.TagInfoModel;
import com.lemon.sz.showpicture.TagsView;
import com.lemon.sz.usercenter.PersonalInfoActivity;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.MyToast;
import com.lemon.sz.util.Tools;
import com.lemon.sz.view.RoundImageView;
import com.prilalor.LemonFood.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Rows are recycled through a ViewHolder kept as the view's tag, so getView sets visibility and
 * content on every call, not only when a view is inflated.
 */
public class CircleAdapter extends BaseAdapter {

	Context mContext;
	/**
	 * The posts shown, held by reference, so changes the caller makes appear after
	 * notifyDataSetChanged.
	 */
	List<CircleEntity> list;
	private LayoutInflater lInflater;
	CircleEntity mCircleEntity;
	/**
	 * Per-position maps whose "tagInfos" key holds the tags drawn over a single large image,
	 * indexed by the same position as list.
	 */
	List<HashMap<String, List<TagInfoModel>>> tagInfosList;
	/**
	 * Per-position maps keyed "comments"; once this list is non-empty it must have an entry for
	 * every shown position, or get(position) throws.
	 */
	List<HashMap<String, List<CommentsEntity>>> mCommentsList;
	/**
	 * Per-position maps keyed "praise", with the same indexing rule as the comments list.
	 */
	List<HashMap<String, List<PraiseEntity>>> mPraiseList;
	/**
	 * Receives every action message (what 5) and the delayed runnable posted after a span tap, so
	 * it must not be null.
	 */
	Handler mHandler;
	private ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener;
	TagInfo tagInfo;
	Boolean isPraise = false;
	Boolean isLike = false;
	Boolean isAttention = false;
	/**
	 * Screen mode set by the caller: "2" leaves tv_choice visibility untouched, "3" hides the
	 * follow button and "4" shows distance instead of time.
	 */
	String comefrom = "";
	/**
	 * Set to "Insert" just before each praise, dislike or follow message and copied into that
	 * message's Bundle.
	 */
	String type = "";
	private boolean scrollState = false;
	/**
	 * options uses the square placeholder for post images and options2 the head placeholder for
	 * avatars; both cache in memory and on disk.
	 */
	private DisplayImageOptions options;
	private DisplayImageOptions options2;
	/**
	 * width and height both equal the screen width in pixels. This is the box a single image is
	 * scaled to, and its square size when the post gives no image size.
	 */
	int width_screen;
	int width;
	int height;

	/**
	 * Stores the lists by reference and builds both image option sets; the screen width is read
	 * only once, here.
	 */
	public CircleAdapter(Context context, String comefrom,
			List<CircleEntity> data,
			List<HashMap<String, List<TagInfoModel>>> tagInfosList,
			List<HashMap<String, List<CommentsEntity>>> commentsList,
			List<HashMap<String, List<PraiseEntity>>> praiseList, Handler handler) {
		mContext = context;
		this.comefrom = comefrom;
		list = data;
		this.tagInfosList = tagInfosList;
		mCommentsList = commentsList;
		mPraiseList = praiseList;
		mHandler = handler;
		lInflater = LayoutInflater.from(mContext);
		// The loader is a shared singleton and must be configured before the first displayImage
		// call.
		imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_square) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.default_square)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.default_square) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true)
				// 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.build();
		options2 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.head)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.head) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true)
				// 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.build();
		width_screen = Tools.getScreenWidth(mContext);
		width = width_screen;
		height = width;
	}

	/**
	 * A null or empty list gives zero rows, so the list view shows nothing instead of failing.
	 */
	@Override
	public int getCount() {
		if (list != null && list.size() > 0)
			return list.size();
		else
			return 0;
	}

	public void setScrollState(boolean scrollState) {
		this.scrollState = scrollState;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * The position serves as the id, so ids do not stay fixed when items are inserted or removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds or reuses a row, attaches listeners that capture this position, then fills each
	 * section from list.get(position) and the parallel lists. Listeners are attached on every call
	 * because a recycled row must act for its new position, not the one it was inflated for.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = new ViewHolder();
		// findViewById runs only for a newly inflated row; the holder is then stored as the view's
		// tag so later binds can reuse it.
		if (convertView == null) {
			convertView = lInflater.inflate(
					R.layout.circlechild_item_picture, parent, false);
			viewholder.gv = (GridView) convertView
					.findViewById(R.id.circlechild_item_lilyt_picture_gv);
			viewholder.head = (RoundImageView) convertView
					.findViewById(R.id.circlechild_item_lilyt_picture_head);
			viewholder.vip = (ImageView) convertView
					.findViewById(R.id.circlechild_item_lilyt_picture_vip);
			viewholder.framelyt = (FrameLayout) convertView
					.findViewById(R.id.circlechild_item_frameLayout);
			viewholder.tagImageView = (TagsView) convertView
					.findViewById(R.id.circlechild_item_image_layout);
			viewholder.img = (ImageView) convertView
					.findViewById(R.id.circlechild_item_lilyt_picture_img);
			viewholder.dislike = (ImageView) convertView
					.findViewById(R.id.circlechild_item_lilyt_picture_dislike_img);
			viewholder.praise = (ImageView) convertView
					.findViewById(R.id.circlechild_item_lilyt_picture_praise_img);
			viewholder.tv_name = (TextView) convertView
					.findViewById(R.id.circlechild_item_lilyt_picture_name);
			viewholder.tv_level = (TextView) convertView
					.findViewById(R.id.circlechild_item_lilyt_picture_level_tv);
			viewholder.tv_time = (TextView) convertView
					.findViewById(R.id.circlechild_item_lilyt_picture_time);
			viewholder.tv_title = (TextView) convertView
					.findViewById(R.id.circlechild_item_lilyt_picture_title);
			viewholder.tv_address = (TextView) convertView
					.findViewById(R.id.circlechild_item_lilyt_picture_address);
			viewholder.tv_praise = (TextView) convertView
					.findViewById(R.id.circlechild_item_lilyt_picture_praise);
			viewholder.tv_reply = (TextView) convertView
					.findViewById(R.id.circlechild_item_lilyt_picture_reply);
			viewholder.tv_share = (TextView) convertView
					.findViewById(R.id.circlechild_item_lilyt_picture_share);
			viewholder.tv_attention = (TextView) convertView
					.findViewById(R.id.circlechild_item_lilyt_picture_attention);
			viewholder.tv_topic = (TextView) convertView
					.findViewById(R.id.circlechild_item_lilyt_picture_topic);
			viewholder.tv_top = (TextView) convertView
					.findViewById(R.id.circlechild_item_lilyt_picture_top);
			viewholder.tv_choice = (TextView) convertView
					.findViewById(R.id.circlechild_item_lilyt_picture_choice);
			viewholder.lilyt_praise = (LinearLayout) convertView
					.findViewById(R.id.circlechild_item_lilyt_picture_praise_lilyt);
			viewholder.lilyt_dislike = (LinearLayout) convertView
					.findViewById(R.id.circlechild_item_lilyt_picture_dislike_lilyt);
			viewholder.lilyt_reply = (LinearLayout) convertView
					.findViewById(R.id.circlechild_item_lilyt_picture_reply_lilyt);
			viewholder.lilyt_share = (LinearLayout) convertView
					.findViewById(R.id.circlechild_item_lilyt_picture_share_lilyt);
			viewholder.lilyt_praiselist = (LinearLayout) convertView
					.findViewById(R.id.circlechild_item_lilyt_picture_praiselist);
			viewholder.level = (ImageView) convertView
					.findViewById(R.id.circlechild_item_lilyt_picture_level);
			viewholder.tv_picture_counts = (TextView) convertView
					.findViewById(R.id.circlechild_item_lilyt_picture_tv_picture_counts);
			viewholder.lilyt_praisecount= (LinearLayout) convertView
					.findViewById(R.id.circlechild_item_lilyt_praisecount);
			viewholder.tv_praisecount = (TextView) convertView
					.findViewById(R.id.circlechild_item_lilyt_picture_praisecount);
			viewholder.tv_dislikecount = (TextView) convertView
					.findViewById(R.id.circlechild_item_lilyt_picture_dislikecount);
			viewholder.tv_commentcount = (TextView) convertView
					.findViewById(R.id.circlechild_item_lilyt_picture_commentcount);
			viewholder.list_comment = (ListView) convertView
					.findViewById(R.id.circlechild_item_lilyt_picture_commentlist);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		// Praise is sent only when OPPOSESTATUS is "0"; any other value, null included, shows the
		// isdislike toast. Users who are not logged in are sent to LoginActivity.
		viewholder.lilyt_praise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Tools.isLogined()) {
					if ("0".equals(list.get(position).OPPOSESTATUS)) {
						// 未吐槽过
						type = "Insert";
						// obtainMessage binds the message to mHandler, so sendToTarget delivers it
						// there. The receiver reads arg1 as the post index and the Bundle's tag
						// and type to choose the action.
						Message msg = mHandler.obtainMessage();
						msg.what = 5;
						msg.arg1 = position;
						Bundle bundleData = new Bundle();
						bundleData.putString("tag", "praise");
						bundleData.putString("type", type);
						msg.setData(bundleData);
						msg.sendToTarget();
					} else {
						MyToast.makeText(
								mContext,
								mContext.getResources().getString(
										R.string.isdislike),
								2000L).show();
					}
				} else {
					Intent intnet = new Intent();
					intnet.setClass(mContext, LoginActivity.class);
					mContext.startActivity(intnet);
				}
			}
		});
		viewholder.lilyt_dislike
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (Tools.isLogined()) {
							// Dislike is sent only when FRAISEID is the empty string; a non-empty
							// or null FRAISEID shows the ispraise toast instead.
							if ("".equals(list.get(position).FRAISEID)) {
								// 未点过赞
								type = "Insert";
								Message msg = mHandler.obtainMessage();
								msg.what = 5;
								msg.arg1 = position;
								Bundle bundleData = new Bundle();
								bundleData.putString("tag", "dislike");
								bundleData.putString("type", type);
								msg.setData(bundleData);
								msg.sendToTarget();
							} else {
								MyToast.makeText(
										mContext,
										mContext.getResources().getString(
												R.string.ispraise),
										2000L).show();
							}
						} else {
							Intent intnet = new Intent();
							intnet.setClass(mContext, LoginActivity.class);
							mContext.startActivity(intnet);
						}
					}
				});
		// Reply and share have no login check here, and their Bundle carries only the tag, with no
		// type.
		viewholder.lilyt_reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = mHandler.obtainMessage();
				msg.what = 5;
				msg.arg1 = position;
				Bundle bundleData = new Bundle();
				bundleData.putString("tag", "reply");
				msg.setData(bundleData);
				msg.sendToTarget();
			}
		});
		viewholder.lilyt_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = mHandler.obtainMessage();
				msg.what = 5;
				msg.arg1 = position;
				Bundle bundleData = new Bundle();
				bundleData.putString("tag", "share");
				msg.setData(bundleData);
				msg.sendToTarget();
			}
		});
		// Avatar and name both open the author's profile by USERID; FLAG_ACTIVITY_NEW_TASK lets
		// startActivity work when mContext is not an Activity.
		viewholder.head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("USERID", list.get(position).USERID);
				intent.setClass(mContext, PersonalInfoActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		});
		viewholder.tv_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("USERID", list.get(position).USERID);
				intent.setClass(mContext, PersonalInfoActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		});

		// Follow sends its message whenever the user is logged in; the button is hidden further
		// down for the user's own posts and for authors already followed.
		viewholder.tv_attention.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Tools.isLogined()) {
					type = "Insert";
					Message msg = mHandler.obtainMessage();
					msg.what = 5;
					msg.arg1 = position;
					Bundle bundleData = new Bundle();
					bundleData.putString("tag", "attention");
					bundleData.putString("type", type);
					msg.setData(bundleData);
					msg.sendToTarget();
				} else {
					Intent intnet = new Intent();
					intnet.setClass(mContext, LoginActivity.class);
					mContext.startActivity(intnet);
				}
			}
		});

		// Opens the topic page for this post's PARENTID.
		viewholder.tv_topic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("comefrom", "circle");
				intent.putExtra("id", list.get(position).PARENTID);
				intent.setClass(mContext, TopicActivity.class);
				mContext.startActivity(intent);
			}
		});

		// Opens the praise list for this post's ID, passed as a Serializable under "PID".
		viewholder.tv_praisecount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点赞列表

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("comefrom", "circle");
				bundle.putSerializable("PID", list.get(position).ID);
				intent.putExtras(bundle);
				intent.setClass(mContext, PraiseListActivity.class);
				mContext.startActivity(intent);
			}
		});

		// Opens the full comment list for this post's ID.
		viewholder.tv_commentcount
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 评论列表
						Intent intent = new Intent(mContext,
								CommentsActivity.class);
						intent.putExtra("comefrom", "circle");
						intent.putExtra("id", list.get(position).ID);
						mContext.startActivity(intent);
					}
				});

		// A long press copies the post text to the clipboard; returning false leaves the event
		// unconsumed.
		viewholder.tv_title.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Copies CONTENT with "<br>" turned into line breaks; a null CONTENT copies "".
				String content = list.get(position).CONTENT == null ? "" : list.get(position).CONTENT.replaceAll("<br>",
						"\n");
				MyToast.makeText(mContext, "已经复制文字:" + content,
						2000L).show();

				// 得到剪贴板管理器
				ClipboardManager cmb = (ClipboardManager) mContext
						.getSystemService(Context.CLIPBOARD_SERVICE);
				// The text is trimmed before copying, so whitespace and newlines from a leading or
				// trailing <br> are dropped, while the toast shows the untrimmed text.
				cmb.setText(content.trim());

				// 从剪贴板管理器中得到文本
				cmb.getText();
				return false;
			}
		});

		// A tap in the grid opens the viewer on the post's whole image list, starting at the
		// tapped index; a tap on the single large image starts it at 0.
		viewholder.gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int myposition, long id) {

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("comefrom", "circle");
				bundle.putInt("position", myposition);
				bundle.putSerializable("imagelist", (Serializable) list
						.get(position).IMGLIST);
				intent.putExtras(bundle);
				intent.setClass(mContext, CircleImageShowActivity.class);
				mContext.startActivity(intent);
			}
		});

		viewholder.framelyt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("comefrom", "circle");
				bundle.putInt("position", 0);
				bundle.putSerializable("imagelist", (Serializable) list
						.get(position).IMGLIST);
				intent.putExtras(bundle);
				intent.setClass(mContext, CircleImageShowActivity.class);
				mContext.startActivity(intent);
			}
		});

		// A tap anywhere else on the row sends tag "convertView", so the handler can act on the
		// post as a whole.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = mHandler.obtainMessage();
				msg.what = 5;
				msg.arg1 = position;
				Bundle bundleData = new Bundle();
				bundleData.putString("tag", "convertView");
				msg.setData(bundleData);
				msg.sendToTarget();
			}
		});

		// Follow button: a logged-in user never sees it on their own post. Otherwise it is hidden
		// when GUANZHU is non-null and not "0", which is also the rule for users who are not
		// logged in. The account id has "" added to it so it can be compared as a string with the
		// post's USERID.
		String USERID = list.get(position).USERID;
		if (Tools.isLogined()
				&& GlobalInfo.getInstance().mAccountInfo != null) {
			String uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
			if (uid.equals(USERID)) {
				viewholder.tv_attention.setVisibility(View.GONE);
			} else {
				if (list.get(position).GUANZHU != null
						&& !"0".equals(list.get(position).GUANZHU)) {
					isAttention = true;
					viewholder.tv_attention.setVisibility(View.GONE);
				} else {
					isAttention = false;
					viewholder.tv_attention.setVisibility(View.VISIBLE);
				}
			}
		} else {
			if (list.get(position).GUANZHU != null
					&& !"0".equals(list.get(position).GUANZHU)) {
				isAttention = true;
				viewholder.tv_attention.setVisibility(View.GONE);
			} else {
				isAttention = false;
				viewholder.tv_attention.setVisibility(View.VISIBLE);
			}
		}

		// TALENT "1" shows the vip mark and TOP "1" shows the tv_top label; any other value hides
		// them.
		if ("1".equals(list.get(position).TALENT)) {
			viewholder.vip.setVisibility(View.VISIBLE);
		} else {
			viewholder.vip.setVisibility(View.GONE);
		}

		if ("1".equals(list.get(position).TOP)) {
			viewholder.tv_top.setVisibility(View.VISIBLE);
		} else {
			viewholder.tv_top.setVisibility(View.GONE);
		}

		// With comefrom "2", tv_choice visibility is not set at all, so the row keeps whatever the
		// layout or the recycled row left.
		if (!"2".equals(comefrom)) {
			if ("0".equals(list.get(position).ZD)) {
				viewholder.tv_choice.setVisibility(View.VISIBLE);
			} else {
				viewholder.tv_choice.setVisibility(View.GONE);
			}
		}

		// A non-empty FRAISEID shows the pressed praise icon, and OPPOSESTATUS "1" shows the
		// selected dislike icon; otherwise the plain icons are used.
		if (list.get(position).FRAISEID != null
				&& !"".equals(list.get(position).FRAISEID)) {
			isPraise = true;
			viewholder.praise
					.setImageResource(R.drawable.praise_recommend_press);
		} else {
			isPraise = false;
			viewholder.praise.setImageResource(R.drawable.praise_recommend);
		}

		if (list.get(position).OPPOSESTATUS != null
				&& "1".equals(list.get(position).OPPOSESTATUS)) {
			isLike = true;
			viewholder.dislike.setImageResource(R.drawable.dislike_select);
		} else {
			isLike = false;
			viewholder.dislike.setImageResource(R.drawable.dislike);
		}

		// comefrom "4" shows "<" followed by FAR instead of ADDTIME. comefrom "3" also hides the
		// follow button, which overrides the follow rule above.
		if ("4".equals(comefrom)) {
			viewholder.tv_time.setText("<" + list.get(position).FAR);
		} else if ("3".equals(comefrom)) {
			viewholder.tv_time.setText(list.get(position).ADDTIME);
			viewholder.tv_attention.setVisibility(View.GONE);
		} else {
			viewholder.tv_time.setText(list.get(position).ADDTIME);
		}

		// On screens 720 px wide or less, the name width depends on how many of TOP "1", ZD "0"
		// and CATEGORY "4" hold. All three give 5 ems, any two give 7, and one or none give 8; for
		// example, TOP "1" with ZD "0" and CATEGORY "2" gives 7. Wider screens allow 15.
		if (Tools.getScreenWidth(mContext) <= 720) {
			if ("1".equals(list.get(position).TOP)
					&& "0".equals(list.get(position).ZD)
					&& "4".equals(list.get(position).CATEGORY)) {
				viewholder.tv_name.setMaxEms(5);
			}
			else if ("1".equals(list.get(position).TOP)
					&& "0".equals(list.get(position).ZD)) {
				viewholder.tv_name.setMaxEms(7);
			}
			else if ("1".equals(list.get(position).TOP)
					&& "4".equals(list.get(position).CATEGORY)) {
				viewholder.tv_name.setMaxEms(7);
			} else if ("0".equals(list.get(position).ZD)
					&& "4".equals(list.get(position).CATEGORY)) {
				viewholder.tv_name.setMaxEms(7);
			}
			else {
				viewholder.tv_name.setMaxEms(8);
			}
		} else {
			viewholder.tv_name.setMaxEms(15);
		}

		viewholder.tv_name.setText(list.get(position).NAME);
		viewholder.tv_level.setText("Lv." + list.get(position).LEVEL);

		// Each <br> in CONTENT becomes a newline; null or empty content hides the text view,
		// unless a topic or brand below shows it again.
		if (list.get(position).CONTENT != null
				&& !"".equals(list.get(position).CONTENT)) {
			String content = list.get(position).CONTENT.replaceAll("<br>", "\n");
			viewholder.tv_title.setText(content);
			viewholder.tv_title.setVisibility(View.VISIBLE);
		} else {
			viewholder.tv_title.setVisibility(View.GONE);
		}

		// Topic and brand branches each reset the text to CONTENT before appending, so when both
		// are set only the brand suffix remains; a null CONTENT is treated as empty.
		if (list.get(position).PARENTTITLE != null
				&& !"".equals(list.get(position).PARENTTITLE)) {
			viewholder.tv_title.setVisibility(View.VISIBLE);
			String content = list.get(position).CONTENT == null ? "" : list.get(position).CONTENT.replaceAll("<br>", "\n");
			viewholder.tv_title.setText(content); 
			String text = "    #" + list.get(position).PARENTTITLE;
			appendText("topic", viewholder.tv_title, position, text) ;
		}

		if (list.get(position).BRAND != null
				&& !"".equals(list.get(position).BRAND)) {
			viewholder.tv_title.setVisibility(View.VISIBLE);
			String content = list.get(position).CONTENT == null ? "" : list.get(position).CONTENT.replaceAll("<br>", "\n");
			viewholder.tv_title.setText(content);
			String text = "     " + list.get(position).BRAND;
			appendText("brand", viewholder.tv_title, position, text) ;
		}

		viewholder.tv_praise.setText(list.get(position).PRAISE);
		viewholder.tv_reply.setText(list.get(position).REPLYCOUNT);
		// The address is shown only when it is non-null and non-empty.
		if (list.get(position).ADDRESS != null
				&& !"".equals(list.get(position).ADDRESS)) {
			viewholder.tv_address.setText(list.get(position).ADDRESS);
			viewholder.tv_address.setVisibility(View.VISIBLE);
		} else {
			viewholder.tv_address.setVisibility(View.GONE);
		}


		// With two or more images they go in a grid: 2 columns for 2 or 4 images, 3 otherwise, so
		// 5 images give 3 columns plus a "5" count label. One image is shown at full width through
		// setImageView. With none, or a null list, the grid, frame and count are all hidden.
		if (list.get(position).IMGLIST != null) {
			int count = list.get(position).IMGLIST.size();
			if (count > 1) {
				viewholder.tv_picture_counts.setText(count + "");
				viewholder.tv_picture_counts.setVisibility(View.VISIBLE);
				viewholder.framelyt.setVisibility(View.GONE);
				viewholder.gv.setVisibility(View.VISIBLE);

				if (count == 2 || count == 4) {// 显示两列
					viewholder.gv.setNumColumns(2);
				} else if (count >= 3) {// 显示三列
					viewholder.gv.setNumColumns(3);
				}
				// A new grid adapter is made on each bind so the grid shows this post's images and
				// not those of the recycled row.
				CircleMoreAdapter adapter = new CircleMoreAdapter(mContext,
						list.get(position).IMGLIST);
				viewholder.gv.setAdapter(adapter);

			} else if (count == 1) {
				// 显示大图
				viewholder.framelyt.setVisibility(View.VISIBLE);
				viewholder.tv_picture_counts.setVisibility(View.GONE);
				viewholder.gv.setVisibility(View.GONE);
				setImageView(viewholder.framelyt, viewholder.img,list.get(position).IMGLIST.get(0),viewholder.tagImageView, position);
			} else {
				viewholder.tv_picture_counts.setVisibility(View.GONE);
				viewholder.gv.setVisibility(View.GONE);
				viewholder.framelyt.setVisibility(View.GONE);
			}

		} else {
			viewholder.tv_picture_counts.setVisibility(View.GONE);
			viewholder.gv.setVisibility(View.GONE);
			viewholder.framelyt.setVisibility(View.GONE);
		}
		// A post with no PICTURE gets the default head drawable, so the recycled row's avatar is
		// not left in place.
		if (list.get(position).PICTURE != null
				&& !"".equals(list.get(position).PICTURE)) {
			imageLoader.displayImage(list.get(position).PICTURE,
					viewholder.head, options2);
		} else {
			viewholder.head.setImageResource(R.drawable.head);
		}
		
		
		// The count bar starts hidden, and each count that is non-empty and not "0" turns it back
		// on. The bar therefore shows if at least one count has a value; for example, PRAISE "3",
		// OPPOSE "0" and REPLYCOUNT "" show only "3赞".
		viewholder.lilyt_praisecount.setVisibility(View.GONE);
		if (!"".equals(list.get(position).PRAISE) && !"0".equals(list.get(position).PRAISE)) {
			viewholder.tv_praisecount.setText(list.get(position).PRAISE + "赞");
			viewholder.tv_praisecount.setVisibility(View.VISIBLE);
			viewholder.lilyt_praisecount.setVisibility(View.VISIBLE);
		} else {
			viewholder.tv_praisecount.setText("");
			viewholder.tv_praisecount.setVisibility(View.GONE);
		}

		if (!"".equals(list.get(position).OPPOSE) && !"0".equals(list.get(position).OPPOSE)) {
			viewholder.tv_dislikecount.setText(list.get(position).OPPOSE
					+ "吐槽");
			viewholder.tv_dislikecount.setVisibility(View.VISIBLE);
			viewholder.lilyt_praisecount.setVisibility(View.VISIBLE);
		} else {
			viewholder.tv_dislikecount.setText("");
			viewholder.tv_dislikecount.setVisibility(View.GONE);
		}

		if (!"".equals(list.get(position).REPLYCOUNT) && !"0".equals(list.get(position).REPLYCOUNT)) {
			viewholder.tv_commentcount.setText(list.get(position).REPLYCOUNT
					+ "评论");
			viewholder.tv_commentcount.setVisibility(View.VISIBLE);
			viewholder.lilyt_praisecount.setVisibility(View.VISIBLE);
		} else {
			viewholder.tv_commentcount.setText("");
			viewholder.tv_commentcount.setVisibility(View.GONE);
		}
		// A new list and adapter are made on each bind: the adapter is attached first, then told
		// of the data after addAll. This keeps a recycled row's comments from appearing under
		// another post.
		List<CommentsEntity> commentsList = new ArrayList<CommentsEntity>();
		if (commentsList != null)
			commentsList.clear();
		CircleCommentAdapter adapter = new CircleCommentAdapter(mContext,
				commentsList, mHandler);
		viewholder.list_comment.setAdapter(adapter);
		// The comments come from the "comments" entry at this position; if it is missing or empty,
		// the nested list is hidden.
		if (mCommentsList != null && mCommentsList.size() > 0) {
			if (mCommentsList.get(position).get("comments") != null
					&& mCommentsList.get(position).get("comments").size() > 0) {
				commentsList.addAll(mCommentsList.get(position).get("comments"));
				adapter.notifyDataSetChanged();
				viewholder.list_comment.setVisibility(View.VISIBLE);
			} else {
				viewholder.list_comment.setVisibility(View.GONE);
			}
		} else {
			viewholder.list_comment.setVisibility(View.GONE);
		}

		// A recycled row still holds the previous post's avatars, so the strip is emptied before
		// it is refilled.
		viewholder.lilyt_praiselist.removeAllViews();
		if (mPraiseList != null && mPraiseList.size() > 0) {
			if (mPraiseList.get(position).get("praise") != null
					&& mPraiseList.get(position).get("praise").size() > 0) {
				// The first child is the praise icon in a 22 dp box wrapped in a RelativeLayout,
				// followed by the avatars.
				RoundImageView head2 = new RoundImageView(mContext,
						null);
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
						Tools.dp2px(mContext, 22),
						Tools.dp2px(mContext, 22));
				params2.setMargins(0, 0, 0, 0);
				head2.setLayoutParams(params2);
				head2.setImageResource(R.drawable.praise);
				RelativeLayout relyt2 = new RelativeLayout(mContext);
				relyt2.setLayoutParams(params2);
				relyt2.setGravity(Gravity.CENTER);
				TextView tv_count = new TextView(mContext);
				tv_count.setGravity(Gravity.CENTER);
				tv_count.setTextSize(14);
				tv_count.setTextColor(0xff727272);
				relyt2.addView(head2, params2);
				viewholder.lilyt_praiselist.addView(relyt2);

				List<PraiseEntity> praiseList = new ArrayList<PraiseEntity>();
				if (praiseList != null)
					praiseList.clear();
				praiseList.addAll(mPraiseList.get(position).get("praise"));
				// Avatars are capped at 12 on screens wider than 720 px and at 10 otherwise; for
				// example, 15 praisers on a 1080 px screen show 12.
				int count = 0;
				if (Tools.getScreenWidth(mContext) > 720) {
					if (praiseList.size() > 12) {
						count = 12;
					} else {
						count = praiseList.size();
					}
				} else {
					if (praiseList.size() > 10) {
						count = 10;
					} else {
						count = praiseList.size();
					}
				}

				for (int i = 0; i < count; i++) {
					int j = i;
					final RoundImageView head = new RoundImageView(
							mContext, null);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							Tools.dp2px(mContext, 22),
							Tools.dp2px(mContext, 22));
					// Unlike the dp-based size, this margin is in pixels: 10 px before each
					// avatar.
					params.setMargins(10, 0, 0, 0);
					head.setLayoutParams(params);

					if (praiseList.get(j).PICTURE != null
							&& !"".equals(praiseList.get(j).PICTURE)) {
						imageLoader.displayImage(
								praiseList.get(j).PICTURE, head,
								options2);
					} else {
						head.setImageResource(R.drawable.head);
					}

					viewholder.lilyt_praiselist.addView(head);

				}

				viewholder.lilyt_praiselist.setVisibility(View.VISIBLE);
			} else {
				viewholder.lilyt_praiselist.setVisibility(View.GONE);
			}
		} else {
			viewholder.lilyt_praiselist.setVisibility(View.GONE);
		}

		return convertView;
	}
	
	
	/**
	 * Sizes the single-image frame so its width is the screen width and its height keeps the
	 * image's aspect ratio. It then loads PHOTOPATH into img and shows the tag overlay when this
	 * position has tags. An empty or null PHOTOPATH hides the frame.
	 */
	private void setImageView(final FrameLayout framelyt,final ImageView img,final CircleImageEntity  circleImageEntity,final TagsView tagImageView,final int  position) {
		// 判断是否有原图地址
		if (circleImageEntity.PHOTOPATH != null
				&& !"".equals(circleImageEntity.PHOTOPATH)) {
 			framelyt.setVisibility(View.VISIBLE);

			int width2 = 0;
			int height2 = 0;
 
			// WIDTH holds both dimensions as text such as "{640,480}", which stringToArray parses
			// and which is then cut to ints; a value it cannot parse throws.
			String IMGSIZE = circleImageEntity.WIDTH;
			// 获取图片原图大小
			if (IMGSIZE != null && !"".equals(IMGSIZE)) {
 
				double[] pic = stringToArray(IMGSIZE, 2);
				String WIDTH = (int) pic[0] + "";
				String HEIGHT = (int) pic[1] + "";
				width2 = "".equals(WIDTH) ? width : Integer.parseInt(WIDTH);
				height2 = "".equals(HEIGHT) ? height : Integer
						.parseInt(HEIGHT);
	 
			} else {
				// When no size is given, the frame is a square of screen width.
				width2 = width;
				height2 = height;
			}

			// Both branches scale by width / width2, so both make the frame as wide as the screen,
			// give or take float rounding. On a 1080 px screen, 540x720 scales by 2.0 to
			// 1080x1440, and 2160x1080 scales by 0.5 to 1080x540.
			if (width2 > width) {
				float scale = (float) width * 1.0f / width2;
				width2 = (int) (width2 * scale);
				height2 = (int) (height2 * scale);
			} else {
				float scale = (float) width * 1.0f / width2;
				width2 = (int) (width2 * scale);
				height2 = (int) (height2 * scale);
			}

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					width2, height2);
			framelyt.setLayoutParams(layoutParams);
			
 
			// 加载原图地址
			if (circleImageEntity.PHOTOPATH != null
					&& !"".equals(circleImageEntity.PHOTOPATH)) { 
				imageLoader.displayImage(
						circleImageEntity.PHOTOPATH,
						img, options);
				
				// Tags come from tagInfosList at the post's position; with no entries the overlay
				// is hidden so a recycled row's tags do not show.
				if (tagInfosList != null && tagInfosList.size() > 0
						&& tagInfosList.get(position).get("tagInfos") != null
						&& tagInfosList.get(position).get("tagInfos").size() > 0) {
					tagImageView.setTagInfoModels(tagInfosList.get(position).get(
							"tagInfos"));
					tagImageView.setVisibility(View.VISIBLE);
				} else {
					tagImageView.setVisibility(View.GONE);
				}
			} else {
				img.setImageResource(R.drawable.default_square);
			} 
		} else {
			framelyt.setVisibility(View.GONE);
		}
	}
	
	 /**
	  * Appends parenttitle to tv_title as a smaller, coloured, clickable span. The caller must
	  * first set tv_title to the post content, because a tap redraws the text as content plus this
	  * span only. For "brand" a label icon replaces one leading space; for "topic" no icon is
	  * added.
	  */
	 private void appendText(final String type, final TextView tv_title,final int position,final String parenttitle) {
		  final String content = list.get(position).CONTENT == null ? "" : list.get(position).CONTENT.replaceAll("<br>", "\n");
	      final String topic = parenttitle;
	      // Sets 1.2 times line spacing for the whole text view, not just the span.
	      tv_title.setLineSpacing(0, 1.2f);
	      final SpannableString spanStr = new SpannableString(topic);           
	      NoUnderlineSpan mNoUnderlineSpan =new NoUnderlineSpan() ;
	      // Draws the whole span at 80% of the view's text size.
	      spanStr.setSpan(new RelativeSizeSpan(0.8f), 0, topic.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	      
	      if ("brand".equals(type)) {
	    	  Drawable d = mContext.getResources().getDrawable(R.drawable.brand_labels);
	    	  d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
	    	  ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
	    	  // Index 3 falls inside the five spaces the brand caller puts before BRAND, so the
	    	  // icon replaces a space and the name stays whole.
	    	  spanStr.setSpan(span, 3, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		  }
	      
	      spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")),0, topic.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
	      spanStr.setSpan(new ClickableSpan(){   
	           @Override   
	           public void onClick(View widget) {   
	        	   // widget is the TextView that holds the span, and findViewById returns the view
	        	   // itself when its own id matches, so tv_content is that title view.
	        	   final TextView tv_content =(TextView)widget.findViewById(R.id.circlechild_item_lilyt_picture_title);
	        	   // NoUnderlineSpan2 recolours the span with the title colour as a pressed state;
	        	   // the text is rebuilt so the new span is drawn.
	        	   NoUnderlineSpan2 mNoUnderlineSpan2 =new NoUnderlineSpan2() ;
	        	   spanStr.setSpan(mNoUnderlineSpan2, 0, topic.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
	        	   tv_content.setText(content);
	        	   tv_content.append(spanStr);
	        	   // 短暂显示点击颜色后恢复，再跳转
	        	   Runnable mRunnable=new Runnable() {
			            @Override
			            public void run() {
			            	NoUnderlineSpan mNoUnderlineSpan =new NoUnderlineSpan() ;
			            	spanStr.setSpan(mNoUnderlineSpan, 0, topic.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
			            	tv_content.setText(content);
			            	tv_content.append(spanStr);
			            	// "topic" opens TopicActivity by PARENTID; any other type opens brand
			            	// details with CHAINED as ID and BRAND as the name.
			            	if ("topic".equals(type)) { 
				 	    			 Intent intent = new Intent();
				 	    			 intent.putExtra("comefrom", "circle");
				 	    			intent.putExtra("id", list.get(position).PARENTID);
				 	    			intent.setClass(mContext, TopicActivity.class);
				 	    			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				 	    			mContext.startActivity(intent); 
				 	    	} else {
						   		 //进入详情
				 	    		Intent intent = new Intent();
				 				intent.putExtra("comefrom", "circle");
				 				intent.putExtra("ID", list.get(position).CHAINED);
				 				intent.putExtra("SERVICENAME", list.get(position).BRAND);
				 				intent.setClass(mContext, BrandDetailsActivity.class);
				 				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				 				mContext.startActivity(intent);  
				 	    	} 
			            }
			        };
			        // After 500 ms the runnable restores the resting colour and opens the target
			        // screen. It runs on mHandler's thread, the same handler that receives the
			        // action messages.
			        mHandler.postDelayed(mRunnable, 500); 
	           }
	      }, 0, topic.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);   
	      // Added last over the same range, this span sets the text colour to #3c5477 and turns
	      // off the underline.
	      spanStr.setSpan(mNoUnderlineSpan, 0, topic.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
	      tv_title.append(spanStr);   
	      // LinkMovementMethod passes touches on the text to the ClickableSpan; without it, taps
	      // on the span do nothing.
	      tv_title.setMovementMethod(LinkMovementMethod.getInstance());   
	}
	
	/**
	 * Draws span text in #3c5477 with no underline; it marks topic and brand links at rest.
	 */
	public class NoUnderlineSpan extends UnderlineSpan {
	 
		   @Override
		   public void updateDrawState(TextPaint ds) {
		 
		     ds.setColor(Color.parseColor("#3c5477"));
		     ds.setUnderlineText(false);
		   }
	 }
	
	/**
	 * Like NoUnderlineSpan but uses the tvcolor_title resource colour, read at draw time; it is
	 * the brief pressed state after a tap.
	 */
	public class NoUnderlineSpan2 extends UnderlineSpan {
		 
		   @Override
		   public void updateDrawState(TextPaint ds) {
		 
		     ds.setColor(mContext.getResources().getColor(com.photoselector.R.color.tvcolor_title));
		     ds.setUnderlineText(false);
		   }
	 }

	/**
	 * Caches the row's child views and is stored as the row view's tag, so recycled rows skip
	 * findViewById.
	 */
	class ViewHolder {
		TextView tv_name;
		TextView tv_level;
		LinearLayout lilyt_picture;
		LinearLayout lilyt_praiselist;
		TextView tv_title;
		RoundImageView head;
		TextView tv_time;
		ImageView img;
		FrameLayout framelyt;
		TagsView tagImageView;
		TextView tv_address;
		TextView tv_praise;
		ImageView praise;
		TextView tv_reply;
		TextView tv_share;
		TextView tv_attention;
		TextView tv_topic;
		TextView tv_top;
		TextView tv_choice;
		LinearLayout lilyt_praise;
		LinearLayout lilyt_dislike;
		LinearLayout lilyt_reply;
		LinearLayout lilyt_share;
		ImageView dislike;
		ListView list_comment;
		ImageView level;
		ImageView vip;
		GridView gv;
		TextView tv_picture_counts;
		LinearLayout lilyt_praisecount;
		TextView tv_praisecount;
		TextView tv_dislikecount;
		TextView tv_commentcount;
	}

	/**
	 * Removes every { and }, splits on commas and parses the first row fields as doubles; for
	 * example, "{640,480}" with row 2 gives [640.0, 480.0]. Extra fields are ignored. Fewer than
	 * row fields throws ArrayIndexOutOfBoundsException, and a field that is not a number throws
	 * NumberFormatException.
	 */
	public double[] stringToArray(String str, int row) {
		// 创建arrayConvert，列数为row
		double[] arrayConvert = new double[row];
		// 去掉字符串中的大括号
		for (int i = 0; i < str.length(); i++) {
			str = str.replace("{", "").replace("}", "");
		}
		// Double.parseDouble ignores surrounding spaces, so "{640, 480}" parses the same way.
		String[] strArray = str.split(",");
		for (int j = 0; j < row; j++) {
			arrayConvert[j] = Double.parseDouble(strArray[j]);
		}
		return arrayConvert;
	}
}
