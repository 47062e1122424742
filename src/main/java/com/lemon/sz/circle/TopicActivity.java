/*
 * Shows one topic: a header with the topic's title, picture, author and text, followed by a
 * pull-to-refresh list of the posts filed under it. The list can switch between a newest tab
 * (CATEGORY "0") and a hottest tab ("1"), and between a CircleAdapter layout and a ShareAdapter
 * layout. Page loads run on plain threads that store the raw reply in result and post codes to
 * mHandler, which parses the reply on the main thread into per-tab caches and the shown lists.
 * Post actions go through the same handler: adapters post code 5, and putData or the delete reply
 * post 2, 3 or 0 back. The shown posts and their praise, comment and tag lists are kept
 * index-aligned, so one position means the same post in each.
 */
package com.lemon.sz.circle;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lemon.sz.BaseActivity;
import com.lemon.sz.CircleChildFragment;
import com.lemon.sz.ImageLoader.AnimateFirstDisplayListener;
import com.lemon.sz.adapter.CircleAdapter;
import com.lemon.sz.adapter.ShareAdapter;
import com.lemon.sz.entity.CircleEntity;
import com.lemon.sz.entity.CommentsEntity;
import com.lemon.sz.entity.PraiseEntity;
import com.lemon.sz.entity.TagInfoEntity;
import com.lemon.sz.entity.TopicHeadEntity;
import com.lemon.sz.listener.DialogOnClickInterface;
import com.lemon.sz.listener.ILoadMoreInterface;
import com.lemon.sz.login.LoginActivity;
import com.lemon.sz.md5.MD5Util;
import com.lemon.sz.showpicture.TagInfoModel;
import com.lemon.sz.usercenter.RuleActivity;
import com.lemon.sz.util.Constant;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.LogDebug;
import com.lemon.sz.util.MyToast;
import com.lemon.sz.util.PullToRefreshUtil;
import com.lemon.sz.util.Share;
import com.lemon.sz.util.Tools;
import com.lemon.sz.view.MoreDialog;
import com.lemon.sz.view.RoundImageView;
import com.lemon.sz.view.TipsDialog;
import com.lemon.sz.view.XListViewFooter;
import com.lemon.sz.volley.BaseCommDataParser;
import com.lemon.sz.volley.VolleyPostJsonInfo;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专题
 */
public class TopicActivity extends BaseActivity implements Response.Listener<JSONObject>, Response.ErrorListener, ILoadMoreInterface {
    //定义列表
    PullToRefreshListView list;
    /**
     * Only one of adapter and adapter2 is attached to the list at a time, chosen by isMore. Both
     * are built over the same mCircleList, so changing that list and notifying the attached
     * adapter is how updates reach the screen.
     */
    CircleAdapter adapter;    //	圈子列表适配器
    ShareAdapter adapter2;    // 晒晒列表适配器

    /**
     * The list the adapters display. It is refilled from mCircleList1 or mCircleList2 when a page
     * arrives or the tab changes, so any edit that must survive a reload or a tab switch also has
     * to reach those caches.
     */
    public List<CircleEntity> mCircleList;    //	圈子列表实体
    public List<CircleEntity> mCircleList1;    //	最新圈子列表实体
    public List<CircleEntity> mCircleList2;    //	最热圈子列表实体
    public CircleEntity mCircleEntity;            //	圈子实体
    /**
     * Holds one map per shown post under the key "comments", whose value is null when the post has
     * none. Index i matches mCircleList index i, which is why deletes remove the same position
     * from every parallel list.
     */
    List<HashMap<String, List<CommentsEntity>>> mCommentsList;// 评论实体
    List<HashMap<String, List<CommentsEntity>>> mCommentsList1;// 最新评论实体
    List<HashMap<String, List<CommentsEntity>>> mCommentsList2;// 最热评论实体
    /**
     * Snapshots of mPraiseList that savePraiseList saves when leaving a tab and that the tab click
     * restores when coming back without a reload.
     */
    List<HashMap<String, List<PraiseEntity>>> mPraiseList1;// 最新点赞实体
    List<HashMap<String, List<PraiseEntity>>> mPraiseList2;// 最热点赞实体
    /**
     * Unlike the comment list, this one is appended to directly as pages arrive instead of being
     * rebuilt from a tab cache. It holds one map per post under "praise", with a null value when
     * the post has no praise pictures.
     */
    List<HashMap<String, List<PraiseEntity>>> mPraiseList;    //	点赞实体
    /**
     * Rebuilt from scratch by getTagInfos from the shown posts' KEYLABEL fields, holding one map
     * under "tagInfos" per post.
     */
    private List<HashMap<String, List<TagInfoModel>>> tagInfosList;    //	标签组
    private List<HashMap<String, List<TagInfoModel>>> tagInfosList1;    //	最新标签组
    private List<HashMap<String, List<TagInfoModel>>> tagInfosList2;    //	最热标签组
    /**
     * Parsed from the whole first-page reply. setData and the topic share dialog read it, and that
     * dialog returns early while it is still null.
     */
    private TopicHeadEntity mTopicHeadEntity;    //	topic头布局
    /**
     * load sets state 2 before each request, and the success handler sets state 3 when fewer than
     * nine posts are shown in all. hide is called on failures and on empty pages.
     */
    private XListViewFooter mFooterView; //	下拉刷新  上划加载

    private DisplayImageOptions options;    //	加载图片显示的参数
    private DisplayImageOptions options2;    //	加载图片显示的参数
    private ImageLoadingListener animateFirstListener;//动画监听器，防止图片未显示出来
    private ImageLoader imageLoader;    //得到imageLoader对象

    /**
     * true selects ShareAdapter and false selects CircleAdapter. The handler, the scroll listener
     * and the tab clicks read it to decide which adapter to notify.
     */
    Boolean isMore = false;    // 是否晒晒列表
    /**
     * currentItem uses it as the start column of the cursor animation, so it must match the tab
     * the cursor last moved to.
     */
    private int preIndex = 0;    //	indicator 上一个Tab的ID
    /**
     * Set to half the screen width in initWidget, so each of the two tabs gets one cursor width.
     */
    private int bmpW; // 动画图片宽度
    private int offset = 0; // 动画图片偏移量
    /**
     * After each successful load this holds the shown post count plus one, so 20 posts give 21. It
     * is sent as P1, and the value 1 marks a fresh first page, which also parses the header.
     */
    private int pageNo = 1; // 页码默认为1
    private int prePageNo = 1; // 页码默认为1
    /**
     * Gate for isFirstLoad. It is cleared there, so the full-screen loading animation runs only
     * when the first load or a retry sets it back to true.
     */
    private boolean isFirst = true; //判断是否是第一次获取数据   防止出现多余的无内容
    /**
     * Set only by loadHeader and consumed by getjsonData. When it sees the flag, getjsonData
     * clears the current tab's caches before appending the new first page.
     */
    private boolean isHeaderRefresh; // 是否是下拉刷新
    private boolean isPraise = false;    //圈子列表喜欢事件
    private boolean isLike = false;        //圈子列表讨厌事件
    private boolean isCollection = false;        //圈子列表收藏/取消收藏事件
    /**
     * Request guard: load does nothing while it is false. load clears it before starting a
     * request, and handler codes 0 and 1 set it again. loadHeader forces it true, so a pull-down
     * is not blocked by an earlier pending request.
     */
    private boolean isGetData = true; //	防止加载时出现多次点击的bug
    private boolean mIsScrollingUp = false; //隐藏第一个view
    /**
     * Index 0 is the newest tab and index 1 the hottest. true means the tab must be fetched from
     * the server on its next click, and false means its cache can be restored. initData sets both
     * to true and isFirstLoad then sets index 0 to false, so only the hot tab fetches on its first
     * click.
     */
    boolean[] loadRecode = new boolean[2]; // 用来存放其在最热（最新）的基础上是否加载了更多

    /**
     * 圈子列表的点击事件
     * 喜欢  讨厌  评论  分享   跳转到圈子详情  关注
     */
    int category_id = 4;            // 圈子种类
    /**
     * Index of the post last acted on. It is set from msg.arg1 on code 5 and read later by the
     * result handlers, onActivityResult and the dialogs, so only one pending action is tracked at
     * a time.
     */
    int position = 0;                // 圈子列表的点击的位置

    int mLastFirstVisibleItem = 0;//	记录滑动滑动的方向
    int currentFirstVisibleItem = 0;// 当前第一个可见的item的位置

    /**
     * Written by the getData thread before it posts message 1, and read by the handler when it
     * processes that message.
     */
    String result = "";        // 	获取圈子列表的json
    /**
     * Text of the toast shown by handler codes 2 and 3. putData and onResponse set it just before
     * posting.
     */
    String RETURNMESSAGE = "";
    String comefrom = "";    //	点击圈子列表    圈子详情来源
    String tag = "";        //	圈子列表的点击的类型
    /**
     * Server ID that the next putData or delete call targets. It holds the post ID for praise,
     * dislike, share and delete, but the author's USERID for attention.
     */
    String id = "";            //	圈子列表的点击的id
    /**
     * Read from the starting intent's "id" extra. It is sent with every detail request and used as
     * the PID when the topic itself is shared.
     */
    String ID = "";            //	专题的ID
    String SHARE_CATEGORY = "";    //分享类型
    String PID = "";    //分享的ID
    /**
     * ID of the last shown post, sent as RAIDERSID so the next page continues after it. It is
     * reset to empty for a first page.
     */
    String LASTID = "";    //	最后一条的ID
    /**
     * Sent to the server as CATEGORY, and it decides which cache getjsonData, savePraiseList and
     * removeFromTabCache work on.
     */
    String CATEGORY = "0";    //	专题的类型0:最新1：最热
    /**
     * putData sends it as the operation type. Dislike and addPionts overwrite it with "Insert",
     * and for praise and attention it comes from the adapter's "type" bundle value.
     */
    String OperateType = "";

    //分享参数变量
    String title = null;
    String content = null;
    String imageurl = null;
    String weburl = null;

    private LayoutInflater inflater;
    ImageView iv_loading;    //  专题没有圈子列表记录的动画
    TextView tv_loadingtips;    //  加载页提示文字
    private AnimationDrawable animationDrawable;
    LinearLayout lilyt_loading;
    ImageView iv_back;    //	返回
    ImageView iv_right;
    TextView tv_right;
    TextView tv_title;    //	标题
    LinearLayout topic_head_bottom;
    RoundImageView iv_head;    //	头像
    ImageView iv_main_img;    //	Topic主图片  img
    ImageView iv_show;    //	list列表布局显示    单行列表展示
    TextView tv_topic;    //	topic标题  topic
    TextView tv_count;    //	topic评论数 topic
    TextView tv_name;    //	topic头像名字 topic
    TextView tv_time;    //	topic时间  topic
    TextView tv_content;    //	topic头像内容  topic
    TextView tv_newest;    //	最新
    TextView tv_hot;    //	最热

    ImageView mCursor;    //	indicator的cursor
    private PopupWindow popupWindow;
    ImageView topic_history;    //	history
    ImageView topic_share;    //	share
    FrameLayout frelyt_img;
    private Animation animOut;//	隐藏加入我的框运动
    private Animation animOut_top;//	隐藏加入我的框运动
    TipsDialog tipsDialog;

    /**
     * 处理线程返回的消息和列表项的点击
     */
    Handler mHandler = new Handler() {
        // The handler is created with the activity on the main thread, so every case runs on the
        // UI thread even when the message comes from a worker thread. Codes: 0 failure, 1 page
        // loaded, 2 action done, 3 post deleted, 4 empty page, 5 click from an adapter row.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Also reached when putData or the delete request fails, so a failed action also
                // ends any refresh animation and re-enables loading.
                case 0:    // 获取失败
                    isGetData = true;
                    lilyt_loading.setEnabled(true);
                    list.onRefreshComplete();
                    // An empty first page shows the no-content screen. Otherwise the existing rows
                    // stay and only the footer is hidden.
                    if (pageNo == 1 && mCircleList.size() == 0) {
                        startAnima("no_content");
                    } else {
                        mFooterView.hide();
                    }
                    break;
                case 1:    // 获取成功
                    isGetData = true;
                    lilyt_loading.setEnabled(true);
                    lilyt_loading.setVisibility(View.GONE);
                    list.onRefreshComplete();
                    // Parsing happens here on the main thread, after the worker stored the raw
                    // text in result. The header has to be parsed before setData reads
                    // mTopicHeadEntity, which is why getjsonData runs first.
                    getjsonData(result);
                    if (pageNo == 1) {
                        setData();
                    }
                    if (isMore) {
                        // Adapters are created on the first successful page and only notified
                        // after that, because they hold references to the lists filled above.
                        if (adapter2 == null) {
                            adapter2 = new ShareAdapter(mContext, mCircleList, mHandler);
                            list.setAdapter(adapter2);
                        } else {
                            adapter2.notifyDataSetChanged();
                        }
                    } else if (adapter == null) {
                        adapter = new CircleAdapter(mContext, "5", mCircleList, tagInfosList, mCommentsList, mPraiseList,
                                mHandler);
                        list.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    // LASTID is taken from the last shown post so the next request continues after
                    // it.
                    if (mCircleList.size() > 0) {
                        LASTID = mCircleList.get(mCircleList.size() - 1).ID;
                    }
                    // pageNo becomes the count plus one; for example, 7 posts give 8. Below 10,
                    // meaning eight posts or fewer, the footer switches to state 3.
                    pageNo = mCircleList.size() + 1;
                    if (pageNo < 10) {
                        mFooterView.setState(3);
                    }
                    break;
                case 2:    // 提交成功，更新当前圈子
                    MyToast.makeText(mContext, RETURNMESSAGE, 2000).show();
                    // mCircleEntity ends up as the very object stored at position, so the edits
                    // below change the list entry directly. The remove and add afterwards put it
                    // back at the same index.
                    mCircleEntity = new CircleEntity();
                    mCircleEntity = mCircleList.get(position);
                    // Praise toggles on FRAISEID: empty means the user had not praised, so this
                    // success turned praise on. For example, PRAISE "3" with an empty FRAISEID
                    // becomes "4" with FRAISEID "1".
                    if ("praise".equals(tag)) {
                        int count = 0;
                        if (!"".equals(mCircleList.get(position).PRAISE)) {
                            count = Integer.parseInt(mCircleList.get(position).PRAISE);
                        }
                        if ("".equals(mCircleList.get(position).FRAISEID)) {    // 点赞
                            mCircleEntity.FRAISEID = "1";
                            count++;
                            mCircleEntity.PRAISE = count + "";
                            PraiseEntity mPraiseEntity = new PraiseEntity();
                            // The new avatar entry stays blank unless the account has a picture.
                            // Either way one entry is added, so the avatar row grows by one.
                            if (GlobalInfo.getInstance().mAccountInfo != null
                                    && GlobalInfo.getInstance().mAccountInfo.userEntity != null
                                    && !"".equals(GlobalInfo.getInstance().mAccountInfo.userEntity.PICTURE)) {
                                mPraiseEntity.PICTURE = GlobalInfo.getInstance().mAccountInfo.userEntity.PICTURE;
                                mPraiseEntity.USERID = GlobalInfo.getInstance().mAccountInfo.userEntity.USERID + "";
                            }
                            // Prepends to the post's existing avatar list. When that list is null,
                            // a new one-element list is stored under "praise" instead.
                            if (mPraiseList != null && mPraiseList.size() > 0
                                    && mPraiseList.get(position).get("praise") != null) {
                                mPraiseList.get(position).get("praise").add(0, mPraiseEntity);
                            } else {
                                List<PraiseEntity> praiseList = new ArrayList<PraiseEntity>();
                                praiseList.add(mPraiseEntity);
                                HashMap<String, List<PraiseEntity>> map = new HashMap<String, List<PraiseEntity>>();
                                map.put("praise", praiseList);
                                if (mPraiseList.get(position).get("praise") != null) {
                                    mPraiseList.get(position).get("praise").addAll(praiseList);
                                } else {
                                    mPraiseList.get(position).putAll(map);
                                }
                            }
                        } else {    // 取消点赞
                            mCircleEntity.FRAISEID = "";
                            if (count > 0) {
                                count--;
                                mCircleEntity.PRAISE = count + "";
                                // Removing praise looks up the current user's ID, from the account
                                // or from the saved uid preference, so that user's avatar can be
                                // dropped.
                                String uid = "";
                                if (GlobalInfo.getInstance().mAccountInfo != null) {
                                    uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
                                } else {
                                    uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
                                }
                                Boolean isShowHead = false;
                                int n = 0;
                                // Keeps the last matching index. When no entry carries the user's
                                // ID, the first avatar is dropped instead, so the row still
                                // shrinks by one.
                                for (int i = 0; mPraiseList.get(position).get("praise") != null && i < mPraiseList.get(position).get("praise").size(); i++) {
                                    if (uid.equals(mPraiseList.get(position).get("praise").get(i).USERID)) {
                                        n = i;
                                        isShowHead = true;
                                    }
                                }
                                if (isShowHead) {
                                    if (mPraiseList != null && mPraiseList.size() > 0
                                            && mPraiseList.get(position).get("praise") != null
                                            && n < mPraiseList.get(position).get("praise").size()) {
                                        mPraiseList.get(position).get("praise").remove(n);
                                    }
                                } else if (mPraiseList != null && mPraiseList.size() > 0
                                        && mPraiseList.get(position).get("praise") != null
                                        && mPraiseList.get(position).get("praise").size() > 0) {
                                    mPraiseList.get(position).get("praise").remove(0);
                                }
                            }
                        }
                    } else if ("dislike".equals(tag)) {// 踩
                        // Dislike toggles on OPPOSESTATUS. "0" turns it on and adds one to OPPOSE;
                        // anything else turns it off and subtracts one, never going below zero.
                        // For example, status "0" with OPPOSE "2" becomes "1" and "3".
                        int count = 0;
                        if (!"".equals(mCircleList.get(position).OPPOSE)) {
                            count = Integer.parseInt(mCircleList.get(position).OPPOSE);
                        }
                        if ("0".equals(mCircleList.get(position).OPPOSESTATUS)) {
                            mCircleEntity.OPPOSESTATUS = "1";
                            count++;
                            mCircleEntity.OPPOSE = count + "";
                        } else {
                            mCircleEntity.OPPOSESTATUS = "0";
                            if (count > 0) {
                                count--;
                                mCircleEntity.OPPOSE = count + "";
                            }
                        }
                    } else if ("collection".equals(tag)) {// 收藏
                        // isCollection was flipped in moreDialogOnClick before the request was
                        // sent, so it already holds the new state.
                        if (isCollection) {
                            mCircleEntity.FAVORITEID = "1";
                        } else {
                            mCircleEntity.FAVORITEID = "0";
                        }
                    } else if ("attention".equals(tag)) {// 关注
                        // Only this post's GUANZHU changes here, unlike the path in
                        // onActivityResult, which marks every shown post by the same author.
                        mCircleEntity.GUANZHU = "1";
                    }
                    mCircleList.remove(position);
                    mCircleList.add(position, mCircleEntity);
                    adapter.notifyDataSetChanged();
                    break;
                case 3:    // 删除成功
                    MyToast.makeText(mContext, RETURNMESSAGE, 2000).show();
                    // The tab cache is trimmed first so the post does not come back when the shown
                    // list is rebuilt. Then the post's entries are removed from each parallel list
                    // at the same index.
                    removeFromTabCache(position);
                    if (mCircleList.size() >= position) {
                        mCircleList.remove(position);
                    }
                    if (tagInfosList.size() >= position) {
                        tagInfosList.remove(position);
                    }
                    if (mCommentsList.size() > 0 && mCommentsList.size() >= position) {
                        mCommentsList.remove(position);
                    }
                    if (mPraiseList.size() > position) {
                        mPraiseList.remove(position);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case 4:    // 没有列表内容
                    // Code 4 comes from getjsonData when ITEMLIST is an empty string. It clears
                    // the loading screen and the footer without touching the lists.
                    lilyt_loading.setVisibility(View.GONE);
                    list.onRefreshComplete();
                    mFooterView.hide();
                    break;
                case 5:    // 圈子列表项的点击
                    // Adapters send arg1 as the row index and a bundle in which "tag" names the
                    // action and "type" carries the operation type for the request.
                    position = msg.arg1;
                    tag = msg.getData().getString("tag");
                    OperateType = msg.getData().getString("type");
                    // isPraise records whether this request adds praise (FRAISEID empty), so
                    // putData can pick the toast text.
                    if ("praise".equals(tag)) {
                        if ("".equals(mCircleList.get(position).FRAISEID)) {
                            isPraise = true;
                        } else {
                            isPraise = false;
                        }
                        id = mCircleList.get(msg.arg1).ID;
                        putData();
                    } else if ("dislike".equals(tag)) {
                        System.out.println("OPPOSESTATUS=" + mCircleList.get(position).OPPOSESTATUS);
                        // isLike is true when the post is already disliked, meaning this request
                        // removes the dislike.
                        if ("1".equals(mCircleList.get(position).OPPOSESTATUS)) {
                            isLike = true;
                        } else {
                            isLike = false;
                        }
                        id = mCircleList.get(msg.arg1).ID;
                        putData();
                    } else if ("attention".equals(tag)) {
                        id = mCircleList.get(msg.arg1).USERID;
                        putData();
                    } else if ("reply".equals(tag)) {
                        intent(position);
                    } else if ("share".equals(tag)) {
                        id = mCircleList.get(msg.arg1).ID;
                        content = mCircleList.get(msg.arg1).CONTENT;
                        imageurl = mCircleList.get(msg.arg1).PHOTOPATH;
                        String USERID = mCircleList.get(msg.arg1).USERID;
                        String type = "circle";
                        if (Tools.isLogined() && GlobalInfo.getInstance().mAccountInfo != null) {
                            String uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
                            if (uid.equals(USERID)) {    // 自己的圈子
                                type = "circle_mine";
                            } else {
                                if (mCircleList.get(position).FAVORITEID != null
                                        && "1".equals(mCircleList.get(position).FAVORITEID)) {
                                    isCollection = true;
                                } else {
                                    isCollection = false;
                                }
                                if (!isCollection) {
                                    type = "circle_collect";
                                } else {
                                    type = "circle_uncollect";
                                }
                            }
                        }
                        moreDialog = new MoreDialog(mContext, moreDialogOnClick, type);
                        moreDialog.show();
                    } else if ("convertView".equals(tag)) {
                        // A tap on the row itself opens the detail screen, the same as reply.
                        intent(position);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void initData() {
        // The topic ID must arrive in the starting intent, because every detail request sends it.
        ID = getIntent().getStringExtra("id");
        isMore = false;
        pageNo = 1;
        mCircleList = new ArrayList<CircleEntity>();
        mCircleList1 = new ArrayList<CircleEntity>();
        mCircleList2 = new ArrayList<CircleEntity>();
        tagInfosList = new ArrayList<HashMap<String, List<TagInfoModel>>>();
        tagInfosList1 = new ArrayList<HashMap<String, List<TagInfoModel>>>();
        tagInfosList2 = new ArrayList<HashMap<String, List<TagInfoModel>>>();
        mPraiseList = new ArrayList<HashMap<String, List<PraiseEntity>>>();
        mCommentsList = new ArrayList<HashMap<String, List<CommentsEntity>>>();
        mCommentsList1 = new ArrayList<HashMap<String, List<CommentsEntity>>>();
        mCommentsList2 = new ArrayList<HashMap<String, List<CommentsEntity>>>();
        mPraiseList1 = new ArrayList<HashMap<String, List<PraiseEntity>>>();
        mPraiseList2 = new ArrayList<HashMap<String, List<PraiseEntity>>>();

        // Both tabs start marked as needing a fetch. isFirstLoad then clears the newest one,
        // because it loads that tab itself.
        isFirst = true;
        isHeaderRefresh = false;
        loadRecode[0] = true;
        loadRecode[1] = true;
        // Registered here and unregistered in onDestroy, so those two calls must stay paired.
        registerBoradcastReceiver();
        // 获取单例的ImageLoader
        imageLoader = ImageLoader.getInstance();// 用于网络图片显示
        animateFirstListener = new AnimateFirstDisplayListener();
        // 图片加载的参数
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_square_small) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.default_square_small) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.default_square_small) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .build();

        // 图片加载的参数
        options2 = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.head) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.head) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.head) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .build();
    }

    @Override
    @SuppressWarnings({"deprecation", "resource"})
    public void initWidget() {
        setContentView(R.layout.topic);

        lilyt_loading = (LinearLayout) findViewById(R.id.loading_page_lilyt);
        // The loading screen doubles as a retry button. load disables it while a request runs, so
        // taps cannot start a second request.
        lilyt_loading.setOnClickListener(this);
        iv_loading = (ImageView) findViewById(R.id.loading_page_gif);
        tv_loadingtips = (TextView) findViewById(R.id.loading_page_tv);

        iv_back = (ImageView) findViewById(R.id.img_back);
        iv_back.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(mContext.getResources().getString(R.string.topic));
        iv_right = (ImageView) findViewById(R.id.img_right);
        iv_right.setImageResource(R.drawable.more_topics_normal);
        iv_right.setVisibility(View.VISIBLE);
        iv_right.setOnClickListener(this);
        topic_head_bottom = (LinearLayout) findViewById(R.id.topic_head_bottom);
        topic_head_bottom.setOnClickListener(this);
        // The topic header, the tabs and the indicator live in a list header view, so they scroll
        // with the posts. The header is added as not selectable.
        View head = LayoutInflater.from(mContext).inflate(R.layout.topic_head, null, false);
        iv_head = (RoundImageView) head.findViewById(R.id.topic_head_head);
        iv_main_img = (ImageView) head.findViewById(R.id.topic_head_img);
        iv_show = (ImageView) head.findViewById(R.id.topic_head_show);
        tv_topic = (TextView) head.findViewById(R.id.topic_head_title);
        tv_count = (TextView) head.findViewById(R.id.topic_head_count);
        tv_time = (TextView) head.findViewById(R.id.topic_head_time);
        tv_name = (TextView) head.findViewById(R.id.topic_head_name);
        tv_content = (TextView) head.findViewById(R.id.topic_head_content);
        tv_newest = (TextView) head.findViewById(R.id.topic_head_newest);
        tv_hot = (TextView) head.findViewById(R.id.topic_head_hot);
        tv_hot.setOnClickListener(this);
        tv_newest.setOnClickListener(this);
        iv_show.setOnClickListener(this);

        mCursor = (ImageView) head.findViewById(R.id.course_cursor);
        frelyt_img = (FrameLayout) head.findViewById(R.id.topic_head_framelyt);
        // 初始化indicator
        // 获取动画图片宽度 (屏幕宽度/2)
        bmpW = Constant.SCREEN_WIDTH / 2;
        // The cursor is half the screen wide and as tall as the dp_2 dimension. currentItem(0)
        // then places it under the newest tab.
        LinearLayout.LayoutParams cursorparams = new LinearLayout.LayoutParams(bmpW, getResources().getDimensionPixelSize(R.dimen.dp_2));
        mCursor.setLayoutParams(cursorparams);
        currentItem(0);
        list = (PullToRefreshListView) findViewById(R.id.topic_list);
        list.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, true));
        // The header and footer are added before any adapter is set, which ListView requires on
        // older platform versions.
        list.getRefreshableView().addHeaderView(head, null, false);

        mFooterView = new XListViewFooter(mContext);
        mFooterView.setState(2);
        list.getRefreshableView().addFooterView(mFooterView, null, false);

        // Only pull-from-start is enabled here. Loading the next page is triggered by the
        // last-item-visible listener below.
        PullToRefreshUtil.initPullToRefresh(mContext, list, PullToRefreshBase.Mode.PULL_FROM_START, TopicActivity.this);
        list.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // isRefreshing tells a pull-down apart from other refresh calls; the pull-down
                // reloads from page one and the other calls load the next page.
                if (refreshView.isRefreshing()) {
                    loadHeader();
                } else {
                    loadFooter();
                }
            }
        });

        list.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Reaching the end asks for the next page. load ignores the call while a request
                // is already running.
                loadFooter();
            }
        });
        // 监听滑动事件
        list.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Direction is judged from the first visible position at each scroll state change,
                // not in onScroll. A larger position than last time means the user moved further
                // down the list, which slides the bottom bar out.
                if (view.getId() == list.getRefreshableView().getId()) {
                    currentFirstVisibleItem = list.getRefreshableView().getFirstVisiblePosition();
                    if (currentFirstVisibleItem > mLastFirstVisibleItem) {
                        animOut = AnimationUtils.loadAnimation(mContext, R.anim.dialog_exit);
                        animOut.setDuration(300);
                        animOut.setAnimationListener(new AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                topic_head_bottom.setVisibility(View.GONE);
                            }
                        });
                        // mIsScrollingUp makes the slide-out play once per direction change, not
                        // on every state change while moving the same way.
                        if (!mIsScrollingUp) {
                            topic_head_bottom.startAnimation(animOut);
                        }
                        mIsScrollingUp = true;
                    } else if (currentFirstVisibleItem < mLastFirstVisibleItem) {
                        animOut_top = AnimationUtils.loadAnimation(mContext, R.anim.dialog_enter);
                        animOut_top.setDuration(300);
                        animOut_top.setAnimationListener(new AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                topic_head_bottom.setVisibility(View.VISIBLE);
                            }
                        });
                        if (mIsScrollingUp) {
                            topic_head_bottom.startAnimation(animOut_top);
                        }
                        mIsScrollingUp = false;
                    }
                    mLastFirstVisibleItem = currentFirstVisibleItem;
                }
                // Adapters are told when the list is moving (touch or fling) and when it settles
                // (idle), so they can behave differently while scrolling.
                switch (scrollState) {
                    case OnScrollListener.SCROLL_STATE_IDLE:
                        if (mTopicHeadEntity != null && "1".equals(mTopicHeadEntity.STATUS)) {
                        }
                        if (isMore) {
                            if (adapter2 != null) {
                                adapter2.setScrollState(false);
                            }
                        } else {
                            if (adapter != null) {
                                adapter.setScrollState(false);
                            }
                        }

                        break;
                    case OnScrollListener.SCROLL_STATE_FLING:
                        if (isMore) {
                            if (adapter2 != null) {
                                adapter2.setScrollState(true);
                            }
                        } else {
                            if (adapter != null) {
                                adapter.setScrollState(true);
                            }
                        }
                        break;
                    case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        if (isMore) {
                            if (adapter2 != null) {
                                adapter2.setScrollState(true);
                            }
                        } else {
                            if (adapter != null) {
                                adapter.setScrollState(true);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // The popup must exist before iv_right can be tapped. isFirstLoad starts the first fetch
        // only after every view it touches has been found.
        initPopWindow();
        isFirstLoad();
    }

    /**
     * 跳转到圈子详情  晒晒详情   bundle传递   记得接受
     *
     * @param position
     */
    private void intent(int position) {
        // Passes the post itself, its position and the source "topic". The detail screen starts
        // with request code 1, so onActivityResult can apply its changes back at the same
        // position.
        mCircleEntity = new CircleEntity();
        if (mCircleList != null && mCircleList.size() > 0) {
            mCircleEntity = mCircleList.get(position);
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("comefrom", "topic");
        bundle.putInt("position", position);
        bundle.putString("id", mCircleList.get(position).ID);
        bundle.putSerializable("mCircleEntity", mCircleEntity);
        intent.putExtras(bundle);
        intent.setClass(mContext, CircleDetailsActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * 设置数据
     */
    private void setData() {
        // Only called for first pages, after getjsonData has set mTopicHeadEntity.
        tv_topic.setText(mTopicHeadEntity.TITLE);
        tv_count.setText(mTopicHeadEntity.PICTURECOUNT + "人参加");
        tv_name.setText(mTopicHeadEntity.NAME);
        tv_time.setText(mTopicHeadEntity.ADDTIME);
        if (mTopicHeadEntity.CONTENT != null && !"".equals(mTopicHeadEntity.CONTENT)) {

            String content = mTopicHeadEntity.CONTENT;
            tv_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            // The MyURLSpan constructor does the work: it puts the HTML content into tv_content
            // with its links rewired. The object itself is not kept.
            MyURLSpan myURLSpan = new MyURLSpan(tv_content, content);
        }
        // STATUS "1" shows the bottom bar that leads to picking images for this topic.
        if ("1".equals(mTopicHeadEntity.STATUS)) {
            topic_head_bottom.setVisibility(View.VISIBLE);
        } else {
            topic_head_bottom.setVisibility(View.GONE);
        }
        int width = Constant.SCREEN_WIDTH;
        // The picture frame is 2:1. For example, a screen 1080 px wide gives 1080 * 320 / 640 =
        // 540 px of height.
        int height = width * 320 / 640;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        frelyt_img.setLayoutParams(layoutParams);
        // Images load only when a path is given. The two option sets choose the placeholder
        // drawables for the loading, empty and failed states.
        if (!"".equals(mTopicHeadEntity.PHOTOPATH)) {
            imageLoader.displayImage(mTopicHeadEntity.PHOTOPATH, iv_main_img, options, animateFirstListener);
        }
        if (mTopicHeadEntity.PICTURE != null && !"".equals(mTopicHeadEntity.PICTURE)) {
            imageLoader.displayImage(mTopicHeadEntity.PICTURE, iv_head, options2, animateFirstListener);
        }
    }

    /**
     * 重写返回    bundle传回    记得传参
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the detail screen (request code 1) that carry data are handled. The
        // "type" extra names what changed there, and position is still the row opened in intent().
        if (requestCode == 1 && data != null) {
            Bundle bundle = data.getExtras();
            String type = bundle.getString("type");
            // 提交过来的参数
            mCircleEntity = (CircleEntity) bundle.getSerializable("mCircleEntity");
            // 判断是否是刷新
            if ("refresh".equals(type)) {    // 刷新 这时候只能更新这个点赞数了  其他的不会变的
                // The returned entity replaces the row, then refreshData brings the avatar list in
                // line with its praise state.
                if (mCircleList.size() >= position) {
                    mCircleList.remove(position);
                    mCircleList.add(position, mCircleEntity);
                    refreshData("praise");
                }
            } else if ("remove".equals(type)) {        // 删除
                // Same removal as handler code 3, for a post that was deleted on the detail
                // screen.
                removeFromTabCache(position);
                if (mCircleList.size() >= position) {
                    mCircleList.remove(position);
                }
                if (tagInfosList.size() >= position) {
                    tagInfosList.remove(position);
                }
                if (mCommentsList.size() > 0 && mCommentsList.size() >= position) {
                    mCommentsList.remove(position);
                }
                if (mPraiseList.size() > position) {
                    mPraiseList.remove(position);
                }
            } else if ("attention".equals(type)) {    // 关注
                // Following is per author, so every shown post whose USERID matches the opened
                // post's author is marked.
                for (int i = 0; i < mCircleList.size(); i++) {
                    if (mCircleList.get(position).USERID.equals(mCircleList.get(i).USERID)) {
                        mCircleEntity = new CircleEntity();
                        mCircleEntity = mCircleList.get(i);
                        mCircleEntity.GUANZHU = "1";
                        mCircleList.set(i, mCircleEntity);
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 刷新数据
     *
     * @param type
     */
    @SuppressWarnings({"unused", "unchecked"})
    protected void refreshData(String type) {
        // Brings the avatar row at position in line with the entity returned by the detail screen,
        // which already carries the final PRAISE and FRAISEID.
        if ("praise".equals(type)) {
            // 喜欢

            int count = 0;
            if (!"".equals(mCircleList.get(position).PRAISE)) {
                count = Integer.parseInt(mCircleList.get(position).PRAISE);
            }

            if (mPraiseList.size() >= 0) {
                // A non-empty FRAISEID means the post is praised. The user's avatar is added in
                // front unless it is already present, so coming back twice does not duplicate it.
                if (!"".equals(mCircleList.get(position).FRAISEID)) {// 点赞

                    String uid = "";
                    if (GlobalInfo.getInstance().mAccountInfo != null) {
                        uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
                    } else {
                        uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
                    }
                    Boolean isShowHead = false;
                    for (int i = 0; mPraiseList.get(position).get("praise") != null && i < mPraiseList.get(position).get("praise").size(); i++) {
                        if (uid.equals(mPraiseList.get(position).get("praise").get(i).USERID)) {
                            isShowHead = true;
                        }
                    }
                    {
                        if (!isShowHead) {
                            PraiseEntity mPraiseEntity = new PraiseEntity();
                            if (GlobalInfo.getInstance().mAccountInfo != null
                                    && GlobalInfo.getInstance().mAccountInfo.userEntity != null
                                    && !"".equals(GlobalInfo.getInstance().mAccountInfo.userEntity.PICTURE)) {
                                mPraiseEntity.PICTURE = GlobalInfo.getInstance().mAccountInfo.userEntity.PICTURE;
                                mPraiseEntity.USERID = GlobalInfo.getInstance().mAccountInfo.userEntity.USERID + "";
                            }

                            if (mPraiseList != null && mPraiseList.size() > 0
                                    && mPraiseList.get(position).get("praise") != null) {
                                mPraiseList.get(position).get("praise").add(0, mPraiseEntity);
                            } else {
                                List<PraiseEntity> praiseList = new ArrayList<PraiseEntity>();
                                praiseList.add(mPraiseEntity);
                                HashMap<String, List<PraiseEntity>> map = new HashMap<String, List<PraiseEntity>>();
                                map.put("praise", praiseList);

                                if (mPraiseList.get(position).get("praise") != null) {
                                    mPraiseList.get(position).get("praise").addAll(praiseList);
                                } else {
                                    mPraiseList.get(position).putAll(map);
                                }
                            }
                        }
                    }
                } else {
                    {    // 取消点赞
                        // Not praised: while the praise count is above zero, the user's avatar is
                        // dropped, or the first avatar if the user's is not found. With a count of
                        // zero, the whole avatar list is cleared.
                        mCircleEntity.FRAISEID = "";
                        if (count > 0) {
                            String uid = "";
                            if (GlobalInfo.getInstance().mAccountInfo != null) {
                                uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
                            } else {
                                uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
                            }
                            Boolean isShowHead = false;
                            int n = 0;
                            for (int i = 0; mPraiseList.get(position).get("praise") != null && i < mPraiseList.get(position).get("praise").size(); i++) {
                                if (uid.equals(mPraiseList.get(position).get("praise").get(i).USERID)) {
                                    n = i;
                                    isShowHead = true;
                                }
                            }
                            if (isShowHead) {
                                if (mPraiseList != null && mPraiseList.size() > 0
                                        && mPraiseList.get(position).get("praise") != null
                                        && n < mPraiseList.get(position).get("praise").size()) {
                                    mPraiseList.get(position).get("praise").remove(n);
                                }
                            } else {
                                if (mPraiseList != null && mPraiseList.size() > 0
                                        && mPraiseList.get(position).get("praise") != null
                                        && mPraiseList.get(position).get("praise").size() > 0) {
                                    mPraiseList.get(position).get("praise").remove(0);
                                }
                            }
                        } else {
                            if (mPraiseList.size() > 0 && mPraiseList.size() > position
                                    && mPraiseList.get(position) != null
                                    && mPraiseList.get(position).get("praise") != null) {
                                mPraiseList.get(position).get("praise").clear();
                            }
                        }

                    }
                }
            }

        }
    }

    /**
     * 控件点击事件
     */
    @Override
    public void widgetOnClick(View v) {
        if (v == iv_back) { // 返回
            finish();
        } else if (v == iv_right) { // 更多
            showPopWindow();
        } else if (v == topic_history) {// history
            // The popup is dismissed first so it is not left showing over the next screen or
            // dialog.
            popupWindow.dismiss();
            Intent intent = new Intent();
            intent.setClass(mContext, TopicListActivity.class);
            startActivity(intent);
        } else if (v == topic_share) {// share
            popupWindow.dismiss();
            // Topic sharing uses its own callback, moreDialogOnClick2, which shares the topic
            // rather than a post.
            moreDialog = new MoreDialog(mContext, moreDialogOnClick2, "topic");
            moreDialog.show();
        } else if (v == iv_show) {
            // 显示布局切换  单行列表样式   和列表样式
            if (isMore) {
                isMore = false;
                iv_show.setImageResource(R.drawable.show_more);
                adapter = new CircleAdapter(mContext, "5", mCircleList, tagInfosList, mCommentsList, mPraiseList,
                        mHandler);
                list.setAdapter(adapter);
            } else {
                isMore = true;
                iv_show.setImageResource(R.drawable.show_single);
                adapter2 = new ShareAdapter(mContext, mCircleList, mHandler);
                list.setAdapter(adapter2);
            }

            // currentItem runs again for the active tab to reapply its highlight colours.
            if ("0".equals(CATEGORY)) {
                currentItem(0);
            } else if ("1".equals(CATEGORY)) {
                currentItem(1);
            }
        } else if (v == tv_newest) {//	最新（当前）
            currentItem(0);
            // savePraiseList must run before CATEGORY changes, because it saves into the cache of
            // the tab being left.
            savePraiseList();
            CATEGORY = "0";
            // A tab still marked in loadRecode is cleared, fetched from page one and then marked
            // as loaded. Otherwise its cached posts, comments and praise are copied back, its tags
            // are rebuilt, and pageNo resumes at the count plus one.
            if (loadRecode[0]) {// 记录的是在最新的基础上是否点击了加载更多
                loadRecode[0] = false;
                if (mCircleList != null) {
                    mCircleList.clear();
                }
                if (mPraiseList != null) {
                    mPraiseList.clear();
                }
                if (mCommentsList != null) {
                    mCommentsList.clear();
                }
                if (isMore) {
                    // Notifying right after clearing empties the screen while the new page is
                    // being fetched.
                    adapter2.notifyDataSetChanged();
                } else {
                    adapter.notifyDataSetChanged();
                }
                pageNo = 1;
                load();
            } else {
                if (mCommentsList != null) {
                    mCommentsList.clear();
                }
                mCommentsList.addAll(mCommentsList1);
                mPraiseList.clear();
                mPraiseList.addAll(mPraiseList1);
                if (mCircleList != null) {
                    mCircleList.clear();
                }
                mCircleList.addAll(mCircleList1);
                getTagInfos(mCircleList);
                if (isMore) {
                    adapter2.notifyDataSetChanged();
                } else {
                    adapter.notifyDataSetChanged();
                }
                pageNo = mCircleList.size() + 1;
            }
        } else if (v == tv_hot) {//	最热
            // Mirror of the newest branch for the hottest tab, using index 1 and the second set of
            // caches.
            currentItem(1);
            savePraiseList();
            CATEGORY = "1";
            if (loadRecode[1]) {
                loadRecode[1] = false;
                if (mCircleList != null) {
                    mCircleList.clear();
                }
                if (mPraiseList != null) {
                    mPraiseList.clear();
                }
                if (mCommentsList != null) {
                    mCommentsList.clear();
                }
                if (isMore) {
                    adapter2.notifyDataSetChanged();
                } else {
                    adapter.notifyDataSetChanged();
                }
                pageNo = 1;
                load();
            } else {
                if (mCommentsList != null) {
                    mCommentsList.clear();
                }
                mCommentsList.addAll(mCommentsList2);
                mPraiseList.clear();
                mPraiseList.addAll(mPraiseList2);
                if (mCircleList != null) {
                    mCircleList.clear();
                }
                mCircleList.addAll(mCircleList2);
                getTagInfos(mCircleList);
                if (isMore) {
                    adapter2.notifyDataSetChanged();
                } else {
                    adapter.notifyDataSetChanged();
                }
                pageNo = mCircleList.size() + 1;
            }
        } else if (v == topic_head_bottom) {    // 点击进行取材
            // 跳转到选图页
            if (Tools.isLogined()) {
                GlobalInfo.brandId = "0";
                GlobalInfo.shareType = "topic";
                GlobalInfo.topicId = ID;
                Intent intent = new Intent(mContext, MultiImageSelectorActivity.class);
                // 是否显示调用相机拍照
                boolean showCamera = true;
                // The selector is asked to offer the camera, to allow up to nine images, and to
                // use select mode 1.
                intent.putExtra("show_camera",
                        showCamera);
                // 最大可选择图片数量
                int maxNum = 9;
                intent.putExtra("max_select_count",
                        maxNum);
                // 选择模式
                int selectedMode = 1;
                intent.putExtra("select_count_mode",
                        selectedMode);
                // 默认选择
                ArrayList<String> mSelectPath = null;
                if (mSelectPath != null && mSelectPath.size() > 0) {
                    intent.putExtra("default_list",
                            mSelectPath);
                }
                startActivity(intent);
                overridePendingTransition(R.anim.push_bottom_in_2, R.anim.push_up_out2);
            } else {
                Intent intnet = new Intent();
                intnet.setClass(mContext, LoginActivity.class);
                mContext.startActivity(intnet);
            }
        } else if (v == lilyt_loading) {
            // Retries from the loading screen only when a connection exists. isFirst is reset so
            // isFirstLoad shows the loading animation and refetches page one.
            if (Tools.checkConnection(mContext)) {
                isFirst = true;
                isFirstLoad();
            }
        }
    }

    /**
     * 初始化PopWindow布局
     */
    private void initPopWindow() {
        // Built once in initWidget and reused. The two icons route their clicks through
        // widgetOnClick.
        inflater = LayoutInflater.from(mContext);
        View popView = inflater.inflate(R.layout.topic_more, null);
        popupWindow = new PopupWindow(popView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set so that touches outside the popup and the back key dismiss
        // it, which PopupWindow needs on older platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        topic_history = (ImageView) popView.findViewById(R.id.topic_history);
        topic_share = (ImageView) popView.findViewById(R.id.topic_share);
        topic_history.setOnClickListener(this);
        topic_share.setOnClickListener(this);
        popupWindow.setAnimationStyle(R.style.pop_dialog_style);
    }

    /**
     * 显示PopWindow布局
     */
    @SuppressLint("InlinedApi")
    private void showPopWindow() {
        popupWindow.showAsDropDown(iv_right);
        popupWindow.update();
    }

    /**
     * 保存当前类别的点赞列表
     */
    private void savePraiseList() {
        // Saves into the cache of the tab still named by CATEGORY, so callers must call this
        // before changing CATEGORY. The cache receives the same map objects, not copies of them.
        List<HashMap<String, List<PraiseEntity>>> cache = "0".equals(CATEGORY) ? mPraiseList1 : mPraiseList2;
        cache.clear();
        cache.addAll(mPraiseList);
    }

    /**
     * 设置顶部指示器的处理
     *
     * @param item
     */
    private void currentItem(int item) {
        // Moves the cursor from column preIndex to column item. offset is 0, so with bmpW 540,
        // going from tab 0 to tab 1 animates x from 0 to 540. fillAfter keeps the cursor at the
        // end point, because the view's layout position itself never moves.
        Animation animation = new TranslateAnimation(bmpW * preIndex + offset, (bmpW + offset * 2) * item + offset, 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(300);
        mCursor.startAnimation(animation);

        preIndex = item;
        if (item == 0) {
            tv_newest.setTextColor(getResources().getColor(com.photoselector.R.color.tvcolor_orange));
            tv_hot.setTextColor(getResources().getColor(com.photoselector.R.color.tvcolor_glay));
        } else {
            tv_newest.setTextColor(getResources().getColor(com.photoselector.R.color.tvcolor_glay));
            tv_hot.setTextColor(getResources().getColor(com.photoselector.R.color.tvcolor_orange));
        }
    }

    /**
     * 开启加载页动画
     *
     * @param type
     */
    private void startAnima(String type) {
        // getdata starts the looping loading animation and keeps it in animationDrawable. The
        // no_internet branch stops that drawable before swapping images, so getdata must have run
        // first, as isFirstLoad does.
        if ("getdata".equals(type)) {    //请求数据
            lilyt_loading.setVisibility(View.VISIBLE);
            tv_loadingtips.setText(getResources().getString(R.string.loading_tips));
            iv_loading.setBackgroundResource(R.anim.loading_data_gif);
            animationDrawable = (AnimationDrawable) iv_loading.getBackground();
            animationDrawable.setOneShot(false);
            animationDrawable.start();
        } else if ("no_internet".equals(type)) {    //没有网络
            lilyt_loading.setVisibility(View.VISIBLE);
            tv_loadingtips.setText(getResources().getString(R.string.loading_no_internet));
            animationDrawable.stop();
            iv_loading.setBackgroundResource(R.anim.loading_no_internet_gif);
            animationDrawable = (AnimationDrawable) iv_loading.getBackground();
            animationDrawable.setOneShot(false);
            animationDrawable.start();
        } else if ("no_content".equals(type)) {        //没有内容
            lilyt_loading.setVisibility(View.VISIBLE);
            tv_loadingtips.setText(getResources().getString(R.string.loading_no_content));
            // no_content shows a still image instead of an animation.
            iv_loading.setBackgroundResource(R.drawable.nodata_no_content);
        }
    }

    /**
     * 第一次进入加载数据 会显示这样的效果
     */
    public void isFirstLoad() {
        // pageNo and LASTID are reset on each call, while the load itself runs only while isFirst
        // is true. loadRecode[0] then takes the now-false isFirst, which marks the newest tab as
        // loaded.
        pageNo = 1;
        LASTID = "";
        if (isFirst) {
            isFirst = false;
            loadRecode[0] = isFirst;
            startAnima("getdata");
            load();
        }
    }

    /**
     * 控制加载
     */
    private void load() {
        // isGetData keeps a second request from starting while one runs. Without a connection the
        // flag is left unchanged, so a later call can try again.
        if (isGetData) {
            mFooterView.show();
            mFooterView.setState(2);
            if (Tools.checkConnection(mContext)) {
                isGetData = false;
                lilyt_loading.setEnabled(false);
                getData();
            } else {
                startAnima("no_internet");
            }
        }
    }

    /**
     * 刷新    mode.PULL_FROM_START模式
     */
    @Override
    public void loadHeader() {
        // A pull-down restarts from page one with an empty LASTID, and sets isHeaderRefresh so
        // getjsonData replaces the current tab's cache instead of appending to it.
        mFooterView.show();
        pageNo = 1;
        LASTID = "";
        isHeaderRefresh = true;
        isGetData = true;
        load();
    }

    /**
     * 加载更多     触底开启
     */
    @Override
    public void loadFooter() {
        // Next page: pageNo and LASTID still hold the values set after the last success.
        load();
    }

    /**
     * 得到数据
     */
    private void getData() {
        // Runs the blocking web service call off the main thread. Only result is handed back,
        // through a field, and the handler does the parsing. Success is judged only by RETURNVALUE
        // "0"; a missing field, bad JSON or an empty reply posts code 0.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String uid = "";
                if (GlobalInfo.getInstance().mAccountInfo != null) {
                    uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
                } else {
                    uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
                }
                String type1 = "DsRaidersTopicDetail";
                StringBuffer content = new StringBuffer();
                // P1 carries pageNo (the count plus one) and RAIDERSID the last post's ID;
                // together they select the next page, and for a first page they are 1 and empty.
                content.append("<USERID>" + uid + "</USERID>");
                content.append("<ID>" + ID + "</ID>");
                content.append("<CATEGORY>" + CATEGORY + "</CATEGORY>");
                content.append("<P1>" + pageNo + "</P1>");
                content.append("<RAIDERSID>" + LASTID + "</RAIDERSID>");
                content.append("<Type>" + "Android" + "</Type>");
                result = WebServiceHelper.Xml(type1, content.toString());
                if (result != null && !"".equals(result)) {
                    try {
                        JSONObject object = new JSONObject(result);
                        Gson gson = new Gson();
                        String RETURNVALUE = object.get("RETURNVALUE").toString();
                        if ("0".equals(RETURNVALUE)) {
                            mHandler.sendEmptyMessage(1);
                        } else {
                            mHandler.sendEmptyMessage(0);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(0);
                    }
                } else {
                    mHandler.sendEmptyMessage(0);
                }
            }
        }).start();

    }

    /**
     * Drops a deleted post from the current tab's cache, which getjsonData rebuilds the shown
     * list from.
     */
    private void removeFromTabCache(int position) {
        // Only the shown tab's post and comment caches are trimmed. The index is a position in
        // mCircleList, which matches the cache index because the shown list is copied from that
        // cache in order.
        if ("0".equals(CATEGORY)) {
            if (mCircleList1.size() > position) {
                mCircleList1.remove(position);
            }
            if (mCommentsList1.size() > position) {
                mCommentsList1.remove(position);
            }
        } else {
            if (mCircleList2.size() > position) {
                mCircleList2.remove(position);
            }
            if (mCommentsList2.size() > position) {
                mCommentsList2.remove(position);
            }
        }
    }

    /**
     * Turns a detail reply into state. On the first page the whole object becomes
     * mTopicHeadEntity. Each ITEMLIST item is appended to the current tab's cache with one praise
     * map and one comment map, then the shown post and comment lists are rebuilt from that cache
     * and the tags are derived again. A JSONException stops parsing where it happened and is only
     * printed.
     */
    protected void getjsonData(String result) {
        if (result != null && !"".equals(result)) {
            try {
                JSONObject object = new JSONObject(result);
                Gson gson = new Gson();
                String RETURNVALUE = object.get("RETURNVALUE").toString();
                if ("0".equals(RETURNVALUE)) {
                    //	是第一次 还是加载更多
                    //	第一页就要进行的操作
                    if (pageNo == 1) {// 头布局数据
                        mTopicHeadEntity = new TopicHeadEntity();
                        mTopicHeadEntity = gson.fromJson(object.toString(), TopicHeadEntity.class);
                    }
                    // An ITEMLIST that is an empty string posts code 4, while a missing key throws
                    // from get and ends parsing.
                    if (object.get("ITEMLIST") == null || "".equals(object.get("ITEMLIST").toString())) {
                        mHandler.sendEmptyMessage(4);
                    } else {
                        JSONArray jsonArray = object.getJSONArray("ITEMLIST");
                        // A pull-down replaces the tab: its caches are cleared once, here, before
                        // the fresh first page is appended.
                        if (isHeaderRefresh) {
                            isHeaderRefresh = false;
                            if ("0".equals(CATEGORY)) {
                                mCircleList1.clear();
                                mCommentsList1.clear();
                            } else {
                                mCircleList2.clear();
                                mCommentsList2.clear();
                            }
                            if (tagInfosList != null) {
                                tagInfosList.clear();
                            }
                            if (mPraiseList != null) {
                                mPraiseList.clear();
                            }
                            if (mCommentsList != null) {
                                mCommentsList.clear();
                            }
                        }

                        // The shown list is cleared and refilled below from the cache, so pages
                        // accumulate only in mCircleList1 or mCircleList2.
                        if (mCircleList != null) {
                            mCircleList.clear();
                        } else {
                            mCircleList = new ArrayList<CircleEntity>();
                        }
                        CircleEntity mCircleEntity = new CircleEntity();
                        // Gson maps each item to a CircleEntity; adding "" turns the JSON object
                        // back into text for it.
                        for (int i = 0; i < jsonArray.length(); i++) {

                            //	用来获取圈子列表
                            mCircleEntity = gson.fromJson(jsonArray.get(i) + "", CircleEntity.class);
                            if ("0".equals(CATEGORY)) {
                                mCircleList1.add(mCircleEntity);
                            } else {
                                mCircleList2.add(mCircleEntity);
                            }

                            //	获取点赞列表
                            if (((JSONObject) jsonArray.get(i)).opt("PRAISEPICTURE") != null
                                    && !"".equals(((JSONObject) jsonArray.get(i)).opt("PRAISEPICTURE").toString())) {
                                JSONArray jsonArray2 = ((JSONObject) jsonArray.get(i)).getJSONArray("PRAISEPICTURE");
                                if (jsonArray2.length() > 0) {
                                    List<PraiseEntity> praiseList = new ArrayList<PraiseEntity>();
                                    if (praiseList != null) {
                                        praiseList.clear();
                                    }
                                    for (int j = 0; j < jsonArray2.length(); j++) {
                                        PraiseEntity mPraiseEntity = new PraiseEntity();
                                        mPraiseEntity = gson.fromJson(jsonArray2.get(j) + "", PraiseEntity.class);
                                        praiseList.add(mPraiseEntity);
                                    }
                                    HashMap<String, List<PraiseEntity>> map = new HashMap<String, List<PraiseEntity>>();
                                    map.put("praise", praiseList);
                                    mPraiseList.add(map);
                                } else {
                                    HashMap<String, List<PraiseEntity>> map = new HashMap<String, List<PraiseEntity>>();
                                    map.put("praise", null);
                                    mPraiseList.add(map);
                                }
                            } else {
                                HashMap<String, List<PraiseEntity>> map = new HashMap<String, List<PraiseEntity>>();
                                map.put("praise", null);
                                mPraiseList.add(map);
                            }
                            //	获取评论列表
                            if (((JSONObject) jsonArray.get(i)).opt("COMMENTS") != null
                                    && !"".equals(((JSONObject) jsonArray.get(i)).opt("COMMENTS").toString())) {
                                JSONArray jsonArray2 = ((JSONObject) jsonArray.get(i)).getJSONArray("COMMENTS");
                                if (jsonArray2.length() > 0) {
                                    List<CommentsEntity> commentsList = new ArrayList<CommentsEntity>();
                                    if (commentsList != null && commentsList.size() > 0) {
                                        commentsList.clear();
                                    }
                                    for (int j = 0; j < jsonArray2.length(); j++) {
                                        CommentsEntity mPraiseEntity = new CommentsEntity();
                                        mPraiseEntity = gson.fromJson(jsonArray2.get(j) + "", CommentsEntity.class);
                                        commentsList.add(mPraiseEntity);
                                    }
                                    HashMap<String, List<CommentsEntity>> map = new HashMap<String, List<CommentsEntity>>();
                                    map.put("comments", commentsList);
                                    if ("0".equals(CATEGORY)) {
                                        mCommentsList1.add(map);
                                    } else {
                                        mCommentsList2.add(map);
                                    }
                                } else {
                                    HashMap<String, List<CommentsEntity>> map = new HashMap<String, List<CommentsEntity>>();
                                    map.put("comments", null);
                                    if ("0".equals(CATEGORY)) {
                                        mCommentsList1.add(map);
                                    } else {
                                        mCommentsList2.add(map);
                                    }
                                }
                            } else {
                                HashMap<String, List<CommentsEntity>> map = new HashMap<String, List<CommentsEntity>>();
                                map.put("comments", null);
                                if ("0".equals(CATEGORY)) {
                                    mCommentsList1.add(map);
                                } else {
                                    mCommentsList2.add(map);
                                }
                            }
                        }
                        // Rebuilding from the cache leaves mCommentsList and mCircleList as long
                        // as the tab cache. For example, 10 cached posts plus 10 new ones give 20
                        // rows.
                        mCommentsList.clear();
                        if ("0".equals(CATEGORY)) {
                            mCommentsList.addAll(mCommentsList1);
                            mCircleList.addAll(mCircleList1);
                            getTagInfos(mCircleList);
                        } else {
                            mCommentsList.addAll(mCommentsList2);
                            mCircleList.addAll(mCircleList2);
                            getTagInfos(mCircleList);
                        }

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds tagInfosList from scratch, one map per post in order. KEYLABEL is decrypted with
     * MD5Util.decryptAES and read as a JSON array of tag objects. An empty label, a failed
     * decryption or an empty array gives a null list under "tagInfos".
     */
    private void getTagInfos(List<CircleEntity> mCircleList) {
        if (tagInfosList != null) {
            tagInfosList.clear();
        }
        for (int i = 0; i < mCircleList.size(); i++) {
            if (mCircleList.get(i).KEYLABEL != null && !"".equals(mCircleList.get(i).KEYLABEL)) {
                String KEYWORDS = "";
                try {
                    KEYWORDS = MD5Util.decryptAES(mCircleList.get(i).KEYLABEL);
                } catch (Exception e) {
                    // 解密失败时KEYWORDS为空，由下面的else添加空标签
                    e.printStackTrace();
                }
                if (KEYWORDS != null && !"".equals(KEYWORDS)) {
                    Gson gson = new Gson();
                    try {
                        JSONArray jsonArray2 = new JSONArray(KEYWORDS);
                        if (jsonArray2.length() > 0) {
                            List<TagInfoModel> tagInfos = new ArrayList<TagInfoModel>();
                            for (int j = 0; j < jsonArray2.length(); j++) {
                                TagInfoEntity mTagInfoEntity = new TagInfoEntity();
                                mTagInfoEntity = gson.fromJson(jsonArray2.get(j) + "", TagInfoEntity.class);
                                TagInfoModel infoModel = new TagInfoModel();
                                infoModel.tag_name = mTagInfoEntity.KeyTitle;
                                infoModel.tag_isRight = mTagInfoEntity.KeyIsRight;
                                infoModel.tag_type = mTagInfoEntity.KeyLabelType;

                                // The first two numbers from KeyPhotoSize fill pic_w and pic_h.
                                // The four from KeyRect fill x, y, w and h, with x and y cast to
                                // int, so 12.7 becomes 12.
                                float[] pic = CircleChildFragment.stringToArray(mTagInfoEntity.KeyPhotoSize, 2);
                                infoModel.pic_w = pic[0];
                                infoModel.pic_h = pic[1];

                                float[] rect = CircleChildFragment.stringToArray(mTagInfoEntity.KeyRect, 4);
                                infoModel.x = (int) rect[0];
                                infoModel.y = (int) rect[1];
                                infoModel.w = rect[2];
                                infoModel.h = rect[3];
                                tagInfos.add(infoModel);
                            }
                            HashMap<String, List<TagInfoModel>> map = new HashMap<String, List<TagInfoModel>>();
                            map.put("tagInfos", tagInfos);
                            tagInfosList.add(map);
                        } else {
                            HashMap<String, List<TagInfoModel>> map = new HashMap<String, List<TagInfoModel>>();
                            map.put("tagInfos", null);
                            tagInfosList.add(map);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    HashMap<String, List<TagInfoModel>> map = new HashMap<String, List<TagInfoModel>>();
                    map.put("tagInfos", null);
                    tagInfosList.add(map);
                }
            } else {
                HashMap<String, List<TagInfoModel>> map = new HashMap<String, List<TagInfoModel>>();
                map.put("tagInfos", null);
                tagInfosList.add(map);
            }
        }
    }

    /**
     * 向服务器添加各种数据
     */
    private void putData() {
        // Sends the action named by the tag field on a worker thread, reading tag, id, OperateType
        // and the flags set by the click, so those fields must not change before the thread reads
        // them. Success posts code 2 with a toast text chosen from isPraise, isLike, isCollection
        // or OperateType; a non-zero RETURNVALUE posts 0. uid is empty when no account is loaded.
        new Thread(new Runnable() {

            @Override
            public void run() {
                String type = "";
                String uid = "";
                if (GlobalInfo.getInstance().mAccountInfo != null) {
                    uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
                }
                StringBuffer content = new StringBuffer();
                // Praise sends the post as PID with the OperateType supplied by the adapter, and
                // CATEGORY fixed at "0".
                if ("praise".equals(tag)) {// 点赞
                    type = "InsertRaidersPraise";
                    content.append("<ID>" + "0" + "</ID>");
                    content.append("<USERID>" + uid + "</USERID>");
                    content.append("<PID>" + id + "</PID>");
                    content.append("<Type>" + "Android" + "</Type>");
                    content.append("<OperateType>" + OperateType + "</OperateType>");
                    content.append("<CATEGORY>" + "0" + "</CATEGORY>");
                } else if ("dislike".equals(tag)) {// 踩
                    // Dislike sends "Insert" whatever the adapter supplied, and writes it back
                    // into the shared OperateType field.
                    OperateType = "Insert";
                    type = "InsertRaidersOppose";
                    content.append("<ID>" + "0" + "</ID>");
                    content.append("<USERID>" + uid + "</USERID>");
                    content.append("<PID>" + id + "</PID>");
                    content.append("<Type>" + "Android" + "</Type>");
                    content.append("<OperateType>" + OperateType + "</OperateType>");
                } else if ("attention".equals(tag)) {
                    // Follow targets the author: id holds the post's USERID here and is sent as
                    // USERIDGZ.
                    type = "InsertGuanzhu";
                    content.append("<ID>" + "0" + "</ID>");
                    content.append("<USERID>" + uid + "</USERID>");
                    content.append("<USERIDGZ>" + id + "</USERIDGZ>");
                    content.append("<OperateType>" + OperateType + "</OperateType>");
                } else if ("collection".equals(tag)) {// 收藏
                    // Favorite uses InsertFavorite with CATEGORY "0". addPionts uses the same call
                    // with a share channel code as CATEGORY.
                    type = "InsertFavorite";
                    content.append("<ID>" + "0" + "</ID>");
                    content.append("<USERID>" + uid + "</USERID>");
                    content.append("<PID>" + id + "</PID>");
                    content.append("<Type>" + "Android" + "</Type>");
                    content.append("<OperateType>" + OperateType + "</OperateType>");
                    content.append("<CATEGORY>" + "0" + "</CATEGORY>");
                }
                String result = WebServiceHelper.Xml(type, content.toString());
                System.out.println("result=" + result);
                if (result != null && !"".equals(result)) {
                    JSONObject object;
                    try {
                        object = new JSONObject(result);
                        if (object != null) {
                            String RETURNVALUE = object.get("RETURNVALUE").toString();
                            if ("0".equals(RETURNVALUE)) {// 提交成功
                                if ("praise".equals(tag)) {// 点赞
                                    // isPraise true means the request added praise. isLike true
                                    // means the post was disliked before, so the request removed
                                    // the dislike.
                                    if (isPraise) {
                                        RETURNMESSAGE = "已点赞";
                                    } else {
                                        RETURNMESSAGE = "已取消点赞";
                                    }
                                } else if ("dislike".equals(tag)) {// 踩
                                    if (isLike) {
                                        RETURNMESSAGE = "已取消吐槽";
                                    } else {
                                        RETURNMESSAGE = "已吐槽";
                                    }
                                } else if ("collection".equals(tag)) {// 收藏
                                    if (isCollection) {
                                        RETURNMESSAGE = "已收藏！";
                                    } else {
                                        RETURNMESSAGE = "已取消收藏！";
                                    }
                                } else if ("attention".equals(tag)) {
                                    // For follow, the message depends on OperateType: "Insert"
                                    // means followed, and anything else means unfollowed.
                                    if ("Insert".equals(OperateType)) {// Delete取消关注
                                        RETURNMESSAGE = "已关注";
                                    } else {
                                        RETURNMESSAGE = "已取消关注";
                                    }
                                }
                                mHandler.sendEmptyMessage(2);
                            } else {
                                RETURNMESSAGE = "操作失败!";
                                mHandler.sendEmptyMessage(0);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * 添加积分
     */
    private void addPionts() {//SHARE_CATEGORY
        // 分享到微信、微信朋友圈、新浪、QQ
        // 2.微信 3.新浪 4.微信朋友圈 5.qq
        if ("share_weixin".equals(SHARE_CATEGORY)) {
            // The dialog's share key becomes a numeric channel code before sending: share_weixin
            // gives 2, share_sina 3, share_weixin_circle 4 and share_qq 5. Any other key is sent
            // unchanged.
            SHARE_CATEGORY = 2 + "";
        } else if ("share_sina".equals(SHARE_CATEGORY)) {
            SHARE_CATEGORY = 3 + "";
        } else if ("share_weixin_circle".equals(SHARE_CATEGORY)) {
            SHARE_CATEGORY = 4 + "";
        } else if ("share_qq".equals(SHARE_CATEGORY)) {
            SHARE_CATEGORY = 5 + "";
        }

        // Reports the share of PID on a worker thread through InsertFavorite, with the channel as
        // CATEGORY. The reply is parsed, but no outcome is shown to the user.
        new Thread(new Runnable() {

            @Override
            public void run() {
                String uid = "";
                if (GlobalInfo.getInstance().mAccountInfo != null) {
                    uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
                } else {
                    uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
                }
                StringBuffer content = new StringBuffer();
                String type = "InsertFavorite";
                OperateType = "Insert";
                content.append("<ID>0" + "</ID>");
                content.append("<USERID>" + uid + "</USERID>");
                content.append("<PID>" + PID + "</PID>");
                content.append("<Type>Android</Type>");
                content.append("<OperateType>" + OperateType + "</OperateType>");
                content.append("<CATEGORY>" + SHARE_CATEGORY + "</CATEGORY>");

                String result = WebServiceHelper.Xml(type, content.toString());
                if (result != null && !"".equals(result)) {
                    JSONObject object;
                    try {
                        object = new JSONObject(result);
                        if (object != null) {
                            String RETURNVALUE = object.get("RETURNVALUE").toString();
                            if ("0".equals(RETURNVALUE)) {// 提交成功
                            } else {
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /****************************************************分享start****************************************************/
    MoreDialog moreDialog;

    /**
     * 复写了点击事件
     */
    private DialogOnClickInterface moreDialogOnClick = new DialogOnClickInterface() {

        @Override
        public void onConfirmClick(String result) {
            // result is the option key picked in MoreDialog. It is also stored as SHARE_CATEGORY
            // so addPionts can use it after a successful share.
            moreDialog.dismiss();
            SHARE_CATEGORY = result;

            if ("save_image".equals(result)) {

            } else if ("report".equals(result)) {
                // Report opens the complaint screen for the post at position, passing its ID and
                // its author's NAME.
                Intent intent = new Intent();
                intent.putExtra("comefrom", "circle");
                intent.putExtra("id", mCircleList.get(position).ID);
                intent.putExtra("name", mCircleList.get(position).NAME);
                intent.setClass(mContext, Complaints.class);
                startActivity(intent);
            } else if ("delet".equals(result)) {
                // Deleting goes through a confirmation TipsDialog. mDialogOnClick starts the
                // request only on its "del_circle" confirmation.
                tipsDialog = new TipsDialog(mContext, mDialogOnClick, "del_circle");
                tipsDialog.show();
            } else if ("collect".equals(result)) {
                // The collect option flips isCollection before sending, so the handler can later
                // set FAVORITEID from the new value.
                if (!isCollection) {
                    // 进行收藏
                    isCollection = true;
                    tag = "collection";
                    OperateType = "Insert";
                    putData();
                } else {
                    // 取消收藏
                    isCollection = false;
                    tag = "collection";
                    OperateType = "Insert";
                    putData();
                }
            } else {
                // Any other key is a share target. PID records the post for addPionts, and the
                // link is built from the post ID, the user ID, the model and the app version.
                PID = id;
                title = "加入柠檬美食，记录你的吃货人生！";
                String uid = "";
                if (GlobalInfo.getInstance().mAccountInfo != null) {
                    uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
                } else {
                    uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
                }

                String MODEL = "android";
                String VERSION = Constant.LOCAL_VERSION + "";
                String url = "ID=" + id + "&USERID=" + uid + "&MODEL=" + MODEL + "&VERSION=" + VERSION;
                try {
                    // The query is encrypted with MD5Util.encryptAES. '+' becomes %2B so it
                    // survives in a URL query, and line breaks and tabs are stripped. If
                    // encryption throws, weburl keeps its previous value.
                    url = MD5Util.encryptAES(url).replace("+", "%2B").replace("\r", "").replace("\t", "").replace("\n", "");
                    weburl = GlobalInfo.getDomain() + "App/Details.aspx?t=" + url;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The Share is constructed with the chosen key and paListener, which is told the
                // outcome. The object itself is not kept.
                Share share = new Share(mContext, paListener, "circle", result, title, "", imageurl, weburl);
            }
        }
    };
    /**
     * 复写了点击事件
     */
    private DialogOnClickInterface moreDialogOnClick2 = new DialogOnClickInterface() {

        @Override
        public void onConfirmClick(String result) {
            moreDialog.dismiss();
            SHARE_CATEGORY = result;
            // Topic share: PID is the topic ID, and nothing happens until the header has loaded.
            PID = ID;
            if (mTopicHeadEntity == null) {
                return;
            }
            title = mTopicHeadEntity.TITLE;
            // <br> tags become newlines in the shared text.
            content = mTopicHeadEntity.CONTENT != null ? mTopicHeadEntity.CONTENT.replaceAll("<br>", "\n") : "";
            imageurl = mTopicHeadEntity.PHOTOPATH;
            String uid = "";
            if (GlobalInfo.getInstance().mAccountInfo != null) {
                uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
            } else {
                uid = GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", "");
            }

            String MODEL = "android";
            String VERSION = Constant.LOCAL_VERSION + "";
            String url = "ID=" + ID + "&USERID=" + uid + "&MODEL=" + MODEL + "&VERSION=" + VERSION;
            try {
                // Unlike the post link, only '+' is escaped here before the topic link is built.
                url = MD5Util.encryptAES(url).replace("+", "%2B");
                weburl = GlobalInfo.getDomain() + "App/TopicDetails.aspx?t=" + url;
            } catch (Exception e) {
                e.printStackTrace();
            }
            Share share = new Share(mContext, paListener, "circle", result, title, content, imageurl, weburl);
        }
    };

    private DialogOnClickInterface mDialogOnClick = new DialogOnClickInterface() {

        @Override
        public void onConfirmClick(String result) {
            tipsDialog.dismiss();
            // Only the delete confirmation is acted on. The request uses the id saved when the
            // share dialog was opened for that post.
            if ("del_circle".equals(result)) {
                postData();
            }
        }

    };
    /**
     * 分享结果回调
     */
    private PlatformActionListener paListener = new PlatformActionListener() {

        // 在分享完成之后启用
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            // After a reported success, the toast shows and the share is reported with the
            // SHARE_CATEGORY and PID saved by the dialog.
            MyToast.makeText(mContext, "分享成功", 2000).show();
            addPionts();
        }

        // 在分享发生错误时启用
        @Override
        public void onError(Platform platform, int i, Throwable throwable) {

        }

        // 在分享取消之后启用
        @Override
        public void onCancel(Platform platform, int i) {

        }
    };
    /****************************************************分享end****************************************************/

    /**
     * 删除当前圈子
     */
    private void postData() {    // InsertRaiders + DeleteStatus 删除id为ID的圈子
        // Deletion is sent through Volley as a POST with TYPE InsertRaiders and OperateType
        // DeleteStatus. This activity receives the reply in onResponse or onErrorResponse.
        String uid = "";
        if (GlobalInfo.getInstance().mAccountInfo != null) {
            uid = GlobalInfo.getInstance().mAccountInfo.USERID + "";
        } else {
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

        VolleyPostJsonInfo.volleyPostRequest(mContext, Request.Method.POST, url, params, this, this);

    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            BaseCommDataParser baseParser = new BaseCommDataParser();
            // A non-zero result from BaseCommDataParser is only logged and shown as a toast.
            // Otherwise RETURNVALUE "0" posts code 3 to drop the post, and any other value posts
            // code 0.
            if (baseParser.parse(response) != 0) {
                LogDebug.e(baseParser.getMessage());
                LogDebug.toast(baseParser.getMessage());
            } else {
                String RETURNVALUE = response.get("RETURNVALUE").toString();
                if ("0".equals(RETURNVALUE)) {// 提交成功
                    RETURNMESSAGE = "已删除";
                    mHandler.sendEmptyMessage(3);
                } else {
                    RETURNMESSAGE = "删除失败";
                    mHandler.sendEmptyMessage(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogDebug.toast(e.getMessage());
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Network errors are only reported; the list is left as it was.
        error.printStackTrace();
        LogDebug.toast(error.toString());
    }

    /**
     * 注册广播
     */
    private void registerBoradcastReceiver() {
        // The share broadcast reloads page one. The login broadcast puts the list into its
        // pull-down refreshing state, so the posts are fetched again with the new user's ID.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("action.broadcast.login");
        myIntentFilter.addAction("action.broadcast.circle.share");
        // 注册广播
        mContext.registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("action.broadcast.circle.share")) {
                loadHeader();
            } else if (action.equals("action.broadcast.login")) {
                list.setRefreshing(true);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that initData registered. Unregistering a receiver that was
        // never registered would throw.
        if (mBroadcastReceiver != null) {
            mContext.unregisterReceiver(mBroadcastReceiver);
        }
    }

    /**
     * Textview文本可点击
     */
    class MyURLSpan extends ClickableSpan {
        /**
         * Link target handed to RuleActivity when the span is clicked.
         */
        private String mUrl;

        MyURLSpan(String url) {
            mUrl = url;
        }

        /**
         * Called for its side effect: it renders the HTML into tv, then copies the text, clears
         * all its spans, and puts one MyURLSpan over each original link's range so that taps open
         * the in-app page. Clearing also drops any other styling Html.fromHtml added, leaving
         * plain text plus links.
         */
        public MyURLSpan(TextView tv, String content) {
            super();

            tv.setText(Html.fromHtml(content));
            // LinkMovementMethod is what routes taps on the text to the spans' onClick.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            CharSequence text = tv.getText();
            if (text instanceof Spannable) {

                int end = text.length();
                Spannable sp = (Spannable) tv.getText();
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                style.clearSpans();// should clear old spans
                for (URLSpan url : urls) {
                    MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
                    style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                tv.setText(style);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Links are drawn without underline, in the fixed colour given below.
            super.updateDrawState(ds);
            // 设置文本的颜色
            ds.setUnderlineText(false);// 去掉下划线
            ds.setColor(Color.parseColor("#ffb400"));
        }

        @Override
        public void onClick(View widget) {
            // Opens the tapped link in RuleActivity with comefrom "topic" and a fixed title.
            Intent intent = new Intent(mContext, RuleActivity.class);
            intent.putExtra("comefrom", "topic");
            intent.putExtra("title", "柠檬美食");
            intent.putExtra("url", mUrl);
            mContext.startActivity(intent);
        }

    }
}
