/*
 * Binds a feed of posts to a RecyclerView: one picture-item row per CircleEntity, plus a trailing
 * footer row once the list holds 20 or more posts. Each row is filled from the post and from three
 * parallel lists (tag markers, comments, praisers) read at the same position, so all of them must
 * line up with list. Praise, dislike, reply, share and follow taps are not handled here; they go
 * to the caller's Handler as message 5 with the row position and a Bundle tag. Other taps start
 * activities directly. setImageView sizes a lone picture from its "{w,h}" size string, and
 * appendText adds a tappable topic or brand link to the post text.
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
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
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
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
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
 * The adapter keeps the caller's list objects by reference rather than copying them, so edits to
 * them appear on the next bind after a notify call.
 */
public class CircleAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	/**
	 * These are the view types returned by getItemViewType and matched in onCreateViewHolder;
	 * TYPE_FOOTER is used only for the extra last row.
	 */
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_FOOTER = 1;
	
	//---------------------------占位TAG标签 start----------------------------------
	TagInfo tagInfo;
	//---------------------------占位TAG标签 end----------------------------------
	
	private LayoutInflater lInflater;
	Context mContext;
	List<CircleEntity> list;
	
	Boolean isPraise = false;
	Boolean isLike = false;
	CircleEntity mCircleEntity;
	Boolean isAttention = false;
	/**
	 * Chosen by the caller; onBindViewHolder checks for "2", "3" and "4" to switch the choice
	 * label, the time text and the follow button.
	 */
	String comefrom = "";
	/**
	 * All three are set to the screen width in pixels in the constructor. setImageView uses width
	 * as the target width of a single picture, and width and height as the fallback size.
	 */
	int width;
	int height;
	int width_screen;
	
	/**
	 * Written by the click handlers and sent as the Bundle "type" value; every branch that sets it
	 * stores "Insert".
	 */
	String type = ""; //Insert 插入
	
	private ImageLoader imageLoader;
	private DisplayImageOptions options;  // 配置图片加载及显示选项
	private DisplayImageOptions options2;  // 配置图片加载及显示选项
	private ImageLoadingListener animateFirstListener;
	/**
	 * These run parallel to list: entry i holds the map for post i under the keys "tagInfos",
	 * "comments" and "praise". When a list is non-empty, it must have an entry for every bound
	 * position, or get(position) throws.
	 */
	List<HashMap<String, List<TagInfoModel>>> tagInfosList;
	List<HashMap<String, List<CommentsEntity>>> mCommentsList;
	List<HashMap<String, List<PraiseEntity>>> mPraiseList;
	/**
	 * Receives every action message and also runs the delayed link navigation posted by
	 * appendText.
	 */
	Handler mHandler;
	
	public CircleAdapter2(Context context,String comefrom,List<CircleEntity> list,List<HashMap<String, List<TagInfoModel>>> tagInfosList,
			List<HashMap<String, List<CommentsEntity>>> mCommentsList,List<HashMap<String, List<PraiseEntity>>> mPraiseList,Handler mHandler) {
		this.mContext = context;
		this.comefrom = comefrom;
		this.list = list;
		this.tagInfosList = tagInfosList;
		this.mCommentsList = mCommentsList;
		this.mPraiseList = mPraiseList;
		this.mHandler = mHandler;
		//------------------------------图片 start ---------------------------------
		lInflater = LayoutInflater.from(context);
        // This is the Universal Image Loader singleton, which must be initialised with a
        // configuration before displayImage is first called.
        imageLoader = ImageLoader.getInstance();
        animateFirstListener = new AnimateFirstDisplayListener();
        // options is used for post pictures with the square placeholder; options2 below is the
        // same setup with the head drawable and is used for the avatars of the poster and of the
        // praisers.
        options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_square) // 设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.drawable.default_square)// 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.default_square) // 设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
		.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true)  // 【重要】是否考虑JPEG图像EXIF参数（旋转，翻转）
		.build();
        
        options2 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.head) // 设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.drawable.head)// 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.head) // 设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
		.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true)  // 【重要】是否考虑JPEG图像EXIF参数（旋转，翻转）
		.build();
        
        // Screen width in pixels; a single picture is scaled to exactly this width in
        // setImageView.
        width_screen = Tools.getScreenWidth(mContext);
		width = width_screen;
		height = width;

		//------------------------------图片 end ---------------------------------
	}
	
	/** 
     * 点击事件的回调接口 
     */  
    public interface OnItemClickListener {  
    	
    	/** 
         * 短按点击 
         *  
         * @param v 
         * @param position 
         */  
        void onItemClick(View v, int position);  
  
        /** 
         * 长按点击 
         *  
         * @param v 
         * @param position 
         */  
        void onItemLongClick(View v, int position);  
    }  
  
    /** 
     * 提供set方法 
     */  
    public OnItemClickListener onItemClickListener;  
    /**
     * Only the whole-row short click reaches this listener; onItemLongClick is not called by this
     * adapter.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {  
        this.onItemClickListener = onItemClickListener;  
    }  
    
	@Override  
    public int getItemCount() {
		//获取数据总数
		int count = list.size();
		// Example: 25 posts give 26 rows, with the footer at position 25; 19 posts give 19 rows
		// and no footer.
		if(count >= 20){
			//数据必须大于一页才需要底部布局
			count++;
		}
       return count; 
    }  
	
	@Override  
    public int getItemViewType(int position) {  
        int dataItemCount = getItemCount() ;  
        // The footer is the last row only when getItemCount added it, so the size >= 20 test is
        // repeated here. Example: with 20 posts, position 20 is the footer and 0 to 19 are items.
        if (position+1 == dataItemCount && list.size()>=20) {  
            return TYPE_FOOTER ;  
        }else{  
            return TYPE_ITEM ;  
        }  
    }  

    @Override  
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Stays null only for a viewType other than the two constants, which getItemViewType does
		// not return.
		RecyclerView.ViewHolder holder = null ;
		if(viewType == TYPE_ITEM) {
			// Inflates with attachToRoot false because RecyclerView attaches the row itself;
			// parent is still passed so the layout's own layout params are resolved.
			View view = LayoutInflater.from(mContext).inflate(R.layout.circlechild_item_picture, parent, false);  // 为ViewHolder创建视图并设置大小
			holder = new ItemViewHolder(view); 
		}else if(viewType == TYPE_FOOTER){
			View view = LayoutInflater.from(mContext).inflate(R.layout.xlistview_footer, parent, false);  // 为ViewHolder创建视图
			holder = new FootViewHolder(view);
		}
        return holder ;  
    }  
  
	@Override  
    public void onBindViewHolder(final RecyclerView.ViewHolder viewholder, final int position) {
    	// Footer rows get no binding; everything below applies to post rows. Listeners are set
    	// again on every bind, so each one closes over the position of the post now shown.
    	if (viewholder instanceof ItemViewHolder) {    
        	//设置回调监听  
            if(onItemClickListener != null){  
            	viewholder.itemView.setOnClickListener(new OnClickListener() {  
                    @Override  
                    public void onClick(View v) {  
                        // Reads the holder's position at tap time. The other listeners below use
                        // the position captured when the row was bound, so after an insert or
                        // removal without a rebind the two can differ.
                        int position = viewholder.getLayoutPosition();
                         onItemClickListener.onItemClick(viewholder.itemView, position);  
                    }  
                });  
            }
            ((ItemViewHolder)viewholder).lilyt_praise.setOnClickListener(new OnClickListener() {
            	@SuppressWarnings("deprecation")
				@Override
            	public void onClick(View v) {
            		// Praise is only allowed while the post is not disliked (OPPOSESTATUS "0");
            		// otherwise a toast is shown. The icon flips at once, before the handler
            		// answers. A non-empty FRAISEID means already praised, so the icon goes back
            		// to unpressed; a null FRAISEID also takes that branch.
            		if(Tools.isLogined()){
            			String OPPOSESTATUS = list.get(position).OPPOSESTATUS;
            			if("0".equals(OPPOSESTATUS)){
            				ImageView img = (ImageView) v.findViewById(R.id.circlechild_item_lilyt_picture_praise_img);
            				String FRAISEID = list.get(position).FRAISEID;
            				if(!"".equals(FRAISEID)){
            					type = "Insert"; //插入
            					isPraise = false;
            					img.setImageResource(R.drawable.praise_recommend);
            				}else{
            					type = "Insert"; //插入
            					//调用插入接口
            					isPraise = true;
            					img.setImageResource(R.drawable.praise_recommend_press);
            				}
            				// All action messages share what = 5 and carry the post position in
            				// arg1; the Bundle "tag" tells the handler which action it is, here
            				// "praise".
            				Message msg = mHandler.obtainMessage();
        					msg.what = 5;
        					msg.arg1 = position;
                        	Bundle bundleData = new Bundle();
    						bundleData.putString("tag", "praise");//点赞
    						bundleData.putString("type",type);
    						msg.setData(bundleData);
    						msg.sendToTarget();
            			}else{
            				MyToast.makeText(mContext, mContext.getResources().getString(R.string.isdislike), 2000).show();
            			}
            		}else{
            			MyToast.makeText(mContext, mContext.getResources().getString(R.string.ispraise), 2000).show();
            		}
            	}
            });
            
            ((ItemViewHolder)viewholder).lilyt_dislike.setOnClickListener(new OnClickListener() {
            	
            	@SuppressWarnings("deprecation")
				@Override
            	public void onClick(View v) {
            		// Dislike is only allowed when FRAISEID is exactly "", meaning not praised; a
            		// null FRAISEID falls to the toast. OPPOSESTATUS "1" means already disliked,
            		// so the icon returns to normal; otherwise it turns selected.
            		if(Tools.isLogined()){
            			String FRAISEID = list.get(position).FRAISEID;
            			if("".equals(FRAISEID)){
            				ImageView img = (ImageView) v.findViewById(R.id.circlechild_item_lilyt_picture_dislike_img);
            				String OPPOSESTATUS = list.get(position).OPPOSESTATUS;
            				if("1".equals(OPPOSESTATUS)){
            					type = "Insert"; //插入
            					isLike = false;
            					img.setImageResource(R.drawable.dislike);
            				}else{
            					type = "Insert"; //插入
            					isLike = true;
            					img.setImageResource(R.drawable.dislike_select);
            				}
            				Message msg = mHandler.obtainMessage();
        					msg.what = 5;
        					msg.arg1 = position;
                        	Bundle bundleData = new Bundle();
    						bundleData.putString("tag", "dislike");//吐槽
    						bundleData.putString("type",type);
    						msg.setData(bundleData);
    						msg.sendToTarget();
            			}else{
            				MyToast.makeText(mContext, mContext.getResources().getString(R.string.ispraise), 2000).show();
            			}
            		}else{
    					// Unlike praise, which only shows a toast, a logged-out dislike opens the
    					// login screen.
    					Intent intnet = new Intent();
    					intnet.setClass(mContext, LoginActivity.class);
    					mContext.startActivity(intnet);
    				}
            	}
            });
            
            ((ItemViewHolder)viewholder).lilyt_reply.setOnClickListener(new OnClickListener() {
            	@Override
            	public void onClick(View v) {
            		// Reply and share have no login check here and send only the tag, with no
            		// "type" value.
            		Message msg = mHandler.obtainMessage();
					msg.what = 5;
					msg.arg1 = position;
                	Bundle bundleData = new Bundle();
					bundleData.putString("tag", "reply");//评论
					msg.setData(bundleData);
					msg.sendToTarget();
            	}
            });
            
            ((ItemViewHolder)viewholder).lilyt_share.setOnClickListener(new OnClickListener() {
            	@Override
            	public void onClick(View v) {
            		Message msg = mHandler.obtainMessage();
					msg.what = 5;
					msg.arg1 = position;
                	Bundle bundleData = new Bundle();
					bundleData.putString("tag", "share");//分享
					msg.setData(bundleData);
					msg.sendToTarget();
            	}
            });
            
            ((ItemViewHolder) viewholder).head.setOnClickListener(new OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				Intent intent = new Intent();
    				intent.putExtra("USERID", list.get(position).USERID);
    				intent.setClass(mContext, PersonalInfoActivity.class);
    				// FLAG_ACTIVITY_NEW_TASK lets the activity start even when mContext is not an
    				// Activity.
    				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    				mContext.startActivity(intent);
    			}
    		});
    		
    		((ItemViewHolder) viewholder).tv_name.setOnClickListener(new OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				Intent intent = new Intent();
    				intent.putExtra("USERID", list.get(position).USERID);
    				intent.setClass(mContext, PersonalInfoActivity.class);
    				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    				mContext.startActivity(intent);
    			}
    		});
    		
    		((ItemViewHolder) viewholder).tv_attention.setOnClickListener(new OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				// Following sends tag "attention" to the handler; logged-out users are sent to
    				// the login screen instead.
    				if(Tools.isLogined()){
    					type = "Insert"; //插入
    					Message msg = mHandler.obtainMessage();
						msg.what = 5;
						msg.arg1 = position;
	                	Bundle bundleData = new Bundle();
						bundleData.putString("tag", "attention");//关注
						bundleData.putString("type",type);
						msg.setData(bundleData);
						msg.sendToTarget();
    				}else{
    					Intent intnet = new Intent();
    					intnet.setClass(mContext, LoginActivity.class);
    					mContext.startActivity(intnet);
    				}
    			}
    		});
    		
    		((ItemViewHolder) viewholder).tv_topic.setOnClickListener(new OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				Intent intent = new Intent();
					intent.putExtra("comefrom", "circle");
					// The topic screen is keyed by the post's PARENTID, the same id appendText
					// uses for a topic link.
					intent.putExtra("id", list.get(position).PARENTID);
					intent.setClass(mContext, TopicActivity.class);
					mContext.startActivity(intent);
    			}
    		});
    		
    		((ItemViewHolder) viewholder).tv_praisecount.setOnClickListener(new OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				Intent intent = new Intent();
                	Bundle bundle = new Bundle();
    				bundle.putString("comefrom", "circle");
    				// The praise list screen is opened for this post's ID, flagged as coming from
    				// the circle feed.
    				bundle.putSerializable("PID", list.get(position).ID);
    				intent.putExtras(bundle);
    				intent.setClass(mContext, PraiseListActivity.class);
    				mContext.startActivity(intent);
    			}
    		});
    		
    		((ItemViewHolder) viewholder).tv_commentcount.setOnClickListener(new OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				Intent intent = new Intent(mContext,CommentsActivity.class);
    				intent.putExtra("comefrom", "circle");
    				intent.putExtra("id", list.get(position).ID);
    				mContext.startActivity(intent);
    			}
    		});
    		
    		((ItemViewHolder) viewholder).tv_title.setOnLongClickListener(new OnLongClickListener() {
    			
    			@Override
    			public boolean onLongClick(View v) {
    				// Copies the post text with <br> turned into line breaks and surrounding
    				// blanks trimmed; a null CONTENT copies an empty string. The toast shows the
    				// untrimmed text, and returning false leaves the long press unconsumed.
    				String content = list.get(position).CONTENT == null ? "" : list.get(position).CONTENT.replaceAll("<br>", "\n");
    				MyToast.makeText(mContext, "已经复制文字:"+content, 2000).show();
    				ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
    				cmb.setText(content.trim());
    				cmb.getText();
    				return false;
    			}
    		});
            
    		((ItemViewHolder)viewholder).framelyt.setOnClickListener(new OnClickListener() {
            	@Override
            	public void onClick(View v) {
            		// Opens the image viewer at the first picture with the post's whole IMGLIST;
            		// the cast requires the list object to implement Serializable.
            		Intent intent = new Intent();
                	Bundle bundle = new Bundle();
    				bundle.putString("comefrom", "circle");
    				bundle.putInt("position", 0);
    				bundle.putSerializable("imagelist",(Serializable)list.get(position).IMGLIST);
    				intent.putExtras(bundle);
    				intent.setClass(mContext, CircleImageShowActivity.class);
    				mContext.startActivity(intent);
            	}
            });
            
    		//-------------------------- 判断是否为关注 start ------------------------
    		String USERID = list.get(position).USERID; //判断为自己的，则隐藏关注按钮
    		// A logged-in user's own post hides the follow button. For other posts, and whenever
    		// nobody is logged in, a GUANZHU of null or "0" means not followed and shows the
    		// button. Example: GUANZHU "1" hides it.
    		if(Tools.isLogined() && GlobalInfo.getInstance().mAccountInfo != null){
    			// The account USERID is turned into a string so it can be compared with the post's
    			// string USERID.
    			String uid = GlobalInfo.getInstance().mAccountInfo.USERID+"";
    			if(uid.equals(USERID)){
    				((ItemViewHolder) viewholder).tv_attention.setVisibility(View.GONE);
    			}else{
    				if(list.get(position).GUANZHU != null && !"0".equals(list.get(position).GUANZHU)){
    					isAttention = true;
    					((ItemViewHolder) viewholder).tv_attention.setVisibility(View.GONE);
    				}else{
    					isAttention = false;
    					((ItemViewHolder) viewholder).tv_attention.setVisibility(View.VISIBLE);
    				}
    			}
    		}else{
    			if(list.get(position).GUANZHU != null && !"0".equals(list.get(position).GUANZHU)){
    				isAttention = true;
    				((ItemViewHolder) viewholder).tv_attention.setVisibility(View.GONE);
    			}else{
    				isAttention = false;
    				((ItemViewHolder) viewholder).tv_attention.setVisibility(View.VISIBLE);
    			}
    		}
    		//-------------------------- 判断是否为关注 end ------------------------
    		
    		// -------------------------------------------- 判断是否是官方定义 { start
    		String TALENT = list.get(position).TALENT;
    		// TALENT "1" shows the badge. Both branches set visibility because recycled holders
    		// otherwise keep the previous post's state.
    		if("1".equals(TALENT)){
    			((ItemViewHolder) viewholder).vip.setVisibility(View.VISIBLE);
    		}else{
    			((ItemViewHolder) viewholder).vip.setVisibility(View.GONE);
    		}
    		// -------------------------------------------- 判断是否是官方定义 } end
    		
    		// -------------------------------------------- 判断是否置顶 { start
    		String TOP = list.get(position).TOP;
    		if("1".equals(TOP)){
    			((ItemViewHolder) viewholder).tv_top.setVisibility(View.VISIBLE);
    		}else{
    			((ItemViewHolder) viewholder).tv_top.setVisibility(View.GONE);
    		}
    		// -------------------------------------------- 判断是否置顶 } end
    		
    		// -------------------------------------------- 判断是否为最热 { start
    		if(!"2".equals(comefrom)){
    			// When comefrom is "2" this block is skipped, and tv_choice keeps whatever
    			// visibility it already had; otherwise ZD "0" shows it.
    			String ZD = list.get(position).ZD;
        		if("0".equals(ZD)){
        			((ItemViewHolder) viewholder).tv_choice.setVisibility(View.VISIBLE);
        		}else{
        			((ItemViewHolder) viewholder).tv_choice.setVisibility(View.GONE);
        		}
    		}
    		// -------------------------------------------- 判断是否为最热 } end
    		
    		//------------------------------------判断是否点赞(UI)------------ start --------------
    		if(list.get(position).FRAISEID !=null && !"".equals(list.get(position).FRAISEID)){
    			// A FRAISEID that is non-null and non-empty shows the pressed praise icon; this
    			// redraws from the post data whatever the click handler changed.
    			isPraise = true;
    			((ItemViewHolder) viewholder).praise.setImageResource(R.drawable.praise_recommend_press);
    		}else{
    			isPraise = false;
    			((ItemViewHolder) viewholder).praise.setImageResource(R.drawable.praise_recommend);
    		}
    		//------------------------------------判断是否点赞(UI)------------ end --------------
    		
    		//------------------------------------判断是否差评(UI) ------------ start --------------
    		if(list.get(position).OPPOSESTATUS !=null && "1".equals(list.get(position).OPPOSESTATUS)){
    			// OPPOSESTATUS "1" shows the selected dislike icon; any other value, null
    			// included, shows the normal one.
    			isLike = true;
    			((ItemViewHolder) viewholder).dislike.setImageResource(R.drawable.dislike_select);
    		}else{
    			isLike = false;
    			((ItemViewHolder) viewholder).dislike.setImageResource(R.drawable.dislike);
    		}
    		//------------------------------------判断是否差评(UI) ------------ end --------------
    		
    		if("4".equals(comefrom)){
    			((ItemViewHolder) viewholder).tv_time.setText("<"+list.get(position).FAR);
    		}else if("3".equals(comefrom)){
    			((ItemViewHolder) viewholder).tv_time.setText(list.get(position).ADDTIME);
    			((ItemViewHolder) viewholder).tv_attention.setVisibility(View.GONE);
    		}else{
    			((ItemViewHolder) viewholder).tv_time.setText(list.get(position).ADDTIME);
    		}
    		
    		// On screens 720 px wide or less the name is capped in ems so it fits beside the
    		// labels. Each of TOP "1", ZD "0" and CATEGORY "4" that is present shortens it.
    		// Example: all three give 5 ems, any two give 7, fewer give 8; wider screens allow 15.
    		if(Tools.getScreenWidth(mContext) <= 720){
    			if("1".equals(list.get(position).TOP) && "0".equals(list.get(position).ZD) && "4".equals(list.get(position).CATEGORY)){
        			((ItemViewHolder) viewholder).tv_name.setMaxEms(5);
        		}else if("1".equals(list.get(position).TOP) && "0".equals(list.get(position).ZD)){
        			((ItemViewHolder) viewholder).tv_name.setMaxEms(7);
        		}else if("1".equals(list.get(position).TOP) && "4".equals(list.get(position).CATEGORY)){
        			((ItemViewHolder) viewholder).tv_name.setMaxEms(7);
        		}else if("0".equals(list.get(position).ZD) && "4".equals(list.get(position).CATEGORY)){
        			((ItemViewHolder) viewholder).tv_name.setMaxEms(7);
        		}else{
        			((ItemViewHolder) viewholder).tv_name.setMaxEms(8);
        		}
    		}else{
    			((ItemViewHolder) viewholder).tv_name.setMaxEms(15);
    		}
    		
    		((ItemViewHolder) viewholder).tv_name.setText(list.get(position).NAME);
    		((ItemViewHolder) viewholder).tv_level.setText("Lv."+list.get(position).LEVEL);
    		
    		// Null or empty CONTENT hides the text view; otherwise <br> tags are shown as line
    		// breaks.
    		if(list.get(position).CONTENT != null && !"".equals(list.get(position).CONTENT)){
    			String content = list.get(position).CONTENT.replaceAll("<br>", "\n");
    			((ItemViewHolder) viewholder).tv_title.setText(content);
    			((ItemViewHolder) viewholder).tv_title.setVisibility(View.VISIBLE);
    		}else{
    			((ItemViewHolder) viewholder).tv_title.setVisibility(View.GONE);
    		}
    		
    		// When a topic exists, the text is reset to the content and the link is appended.
    		// A null CONTENT is treated as empty text.
    		if(list.get(position).PARENTTITLE != null && !"".equals(list.get(position).PARENTTITLE)){
    			((ItemViewHolder) viewholder).tv_title.setVisibility(View.VISIBLE);
    			String content = list.get(position).CONTENT == null ? "" : list.get(position).CONTENT.replaceAll("<br>", "\n");
    			((ItemViewHolder) viewholder).tv_title.setText(content);
    			// Four leading spaces pad the link from the text, and appendText shrinks and
    			// colours this whole string. No icon is placed for a topic.
    			String text = "    #"+list.get(position).PARENTTITLE;
    			appendText("topic",((ItemViewHolder) viewholder).tv_title,position,text);
    		}
    		
    		// The brand block resets the text again. When both a topic and a brand exist, only the
    		// brand link remains. A null CONTENT is treated as empty here too.
    		if(list.get(position).BRAND != null && !"".equals(list.get(position).BRAND)){
    			((ItemViewHolder) viewholder).tv_title.setVisibility(View.VISIBLE);
    			String content = list.get(position).CONTENT == null ? "" : list.get(position).CONTENT.replaceAll("<br>", "\n");
    			((ItemViewHolder) viewholder).tv_title.setText(content);
    			// Five leading spaces: appendText draws the brand label icon over the character at
    			// index 3, so the icon sits inside the padding before the name. Example: brand
    			// "Abc" becomes three spaces, the icon, one space, then "Abc".
    			String text = "     "+list.get(position).BRAND;
    			appendText("brand",((ItemViewHolder) viewholder).tv_title,position,text);
    		}
    		
    		((ItemViewHolder) viewholder).tv_praise.setText(list.get(position).PRAISE);
    		((ItemViewHolder) viewholder).tv_reply.setText(list.get(position).REPLYCOUNT);
    		
    		// The address row is shown only for a non-empty ADDRESS.
    		if(list.get(position).ADDRESS != null && !"".equals(list.get(position).ADDRESS)){
    			((ItemViewHolder) viewholder).tv_address.setText(list.get(position).ADDRESS);
    			((ItemViewHolder) viewholder).tv_address.setVisibility(View.VISIBLE);
    		}else{
    			((ItemViewHolder) viewholder).tv_address.setVisibility(View.GONE);
    		}
    		
    		//------------加载图片 start------------
    		if(list.get(position).IMGLIST != null ){
    			int count = list.get(position).IMGLIST.size();
    			// Two or more pictures use the grid with a count badge. Counts of 2 or 4 get two
    			// columns, other counts three. Example: 5 pictures give 3 columns.
    			if(count > 1){
    				((ItemViewHolder) viewholder).tv_picture_counts.setText(count+"");
    				((ItemViewHolder) viewholder).tv_picture_counts.setVisibility(View.VISIBLE);
    				((ItemViewHolder) viewholder).framelyt.setVisibility(View.GONE);
    				((ItemViewHolder) viewholder).gv.setVisibility(View.VISIBLE);
    				
    				if(count == 2 || count == 4){
    					((ItemViewHolder) viewholder).gv.setNumColumns(2);
    				}else if(count >= 3){
    					((ItemViewHolder) viewholder).gv.setNumColumns(3);
    				}
    				
    				// A new grid adapter is made on every bind, so recycled rows never share one.
    				final CircleMoreAdapter adapter = new CircleMoreAdapter(mContext,list.get(position).IMGLIST);  // 通过自定义Adapter加载数据显示到网格中
    				((ItemViewHolder) viewholder).gv.setAdapter(adapter);  // 将网格的适配器设置为自定义适配器
    			}else if(count == 1){
    				((ItemViewHolder) viewholder).framelyt.setVisibility(View.VISIBLE);
    				((ItemViewHolder) viewholder).tv_picture_counts.setVisibility(View.GONE);
    				((ItemViewHolder) viewholder).gv.setVisibility(View.GONE);
    				//-------------------- 显示单张图片 start -------------------
    				setImageView(((ItemViewHolder) viewholder).framelyt,((ItemViewHolder) viewholder).img,list.get(position).IMGLIST.get(0),((ItemViewHolder) viewholder).tagImageView,position);
    				//-------------------- 显示单张图片 end -------------------
    			}else{
    				((ItemViewHolder) viewholder).tv_picture_counts.setVisibility(View.GONE);
    				((ItemViewHolder) viewholder).gv.setVisibility(View.GONE);
    				((ItemViewHolder) viewholder).framelyt.setVisibility(View.GONE);
    			}
    		}else{  
    			((ItemViewHolder) viewholder).tv_picture_counts.setVisibility(View.GONE);
    			((ItemViewHolder) viewholder).gv.setVisibility(View.GONE);
    			((ItemViewHolder) viewholder).framelyt.setVisibility(View.GONE);
    		}
    		//------------加载图片 end------------
    		
    		//------------加载头像 start------------
    		if(list.get(position).PICTURE != null && !"".equals(list.get(position).PICTURE)){
    			// Avatar loading uses options2, so a failed load falls back to the head drawable;
    			// an empty or null PICTURE sets that drawable directly without the loader.
    			imageLoader.displayImage(list.get(position).PICTURE, ((ItemViewHolder) viewholder).head, options2);
    		}else{
    			((ItemViewHolder) viewholder).head.setImageResource(R.drawable.head);
    		}
    		//------------加载头像 end------------
    		
    		//------------------------------加载评论、赞列表和回复列表	start ---------------------------------
    		
    		((ItemViewHolder) viewholder).lilyt_praisecount.setVisibility(View.GONE);
    		
    		// The summary row starts hidden and is shown if any of the praise, dislike or comment
    		// counts is present. Only "" and "0" count as none; any other value, null included, is
    		// shown with its suffix.
    		if("".equals(list.get(position).PRAISE) || "0".equals(list.get(position).PRAISE)){
    			((ItemViewHolder) viewholder).tv_praisecount.setText("");
    			((ItemViewHolder) viewholder).tv_praisecount.setVisibility(View.GONE);
    		}else{
    			((ItemViewHolder) viewholder).tv_praisecount.setText(list.get(position).PRAISE+"赞");
    			((ItemViewHolder) viewholder).tv_praisecount.setVisibility(View.VISIBLE);
    			((ItemViewHolder) viewholder).lilyt_praisecount.setVisibility(View.VISIBLE);
    		}
    		
    		if("".equals(list.get(position).OPPOSE) || "0".equals(list.get(position).OPPOSE)){
    			((ItemViewHolder) viewholder).tv_dislikecount.setText("");
    			((ItemViewHolder) viewholder).tv_dislikecount.setVisibility(View.GONE);
    		}else{
    			((ItemViewHolder) viewholder).tv_dislikecount.setText(list.get(position).OPPOSE+"吐槽");
    			((ItemViewHolder) viewholder).tv_dislikecount.setVisibility(View.VISIBLE);
    			((ItemViewHolder) viewholder).lilyt_praisecount.setVisibility(View.VISIBLE);
    		}
    		
    		if("".equals(list.get(position).REPLYCOUNT) || "0".equals(list.get(position).REPLYCOUNT)){
    			((ItemViewHolder) viewholder).tv_commentcount.setText("");
    			((ItemViewHolder) viewholder).tv_commentcount.setVisibility(View.GONE);
    		}else{
    			((ItemViewHolder) viewholder).tv_commentcount.setText(list.get(position).REPLYCOUNT+"评论");
    			((ItemViewHolder) viewholder).tv_commentcount.setVisibility(View.VISIBLE);
    			((ItemViewHolder) viewholder).lilyt_praisecount.setVisibility(View.VISIBLE);
    		}
    		
    		// A fresh list and comment adapter are made on each bind. This post's comments are
    		// then copied in from mCommentsList, followed by notifyDataSetChanged.
    		List<CommentsEntity> commentsList = new ArrayList<CommentsEntity>();
    		if (commentsList != null) {
    			commentsList.clear();
    		}
    		final CircleCommentAdapter adapter = new CircleCommentAdapter(mContext,commentsList,mHandler);
    		((ItemViewHolder) viewholder).list_comment.setAdapter(adapter);
    		// mCommentsList is read only when non-empty, and then get(position) must exist. A
    		// missing or empty "comments" list hides the comment list.
    		if(mCommentsList != null && mCommentsList.size()>0 && mCommentsList.get(position).get("comments") != null && mCommentsList.get(position).get("comments").size()>0){
    			commentsList.addAll(mCommentsList.get(position).get("comments"));
    			adapter.notifyDataSetChanged();
    			((ItemViewHolder) viewholder).list_comment.setVisibility(View.VISIBLE);
    		}else{
    			((ItemViewHolder) viewholder).list_comment.setVisibility(View.GONE);
    		}
    		
    		((ItemViewHolder) viewholder).lilyt_praiselist.removeAllViews();
    		// The row was emptied just above, since the holder is reused. Its first child is the
    		// praise icon in a 22 dp box, followed by up to 12 praiser avatars on screens wider
    		// than 720 px, or 10 otherwise.
    		if(mPraiseList != null && mPraiseList.size()>0 && mPraiseList.get(position).get("praise") != null && mPraiseList.get(position).get("praise").size()>0){
    			RoundImageView head = new RoundImageView(mContext,null);
    			android.widget.LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(Tools.dp2px(mContext, 22), Tools.dp2px(mContext, 22));
    			params2.setMargins(0, 0, 0, 0);
    			head.setLayoutParams(params2);
    			head.setImageResource(R.drawable.praise);
    			RelativeLayout relyt = new RelativeLayout(mContext);
    			relyt.setLayoutParams(params2);
    			relyt.setGravity(Gravity.CENTER);
    			TextView tv_count = new TextView(mContext);
    			tv_count.setGravity(Gravity.CENTER);
    			tv_count.setTextSize(14);
    			tv_count.setTextColor(0xff727272);
    			relyt.addView(head, params2);
    			((ItemViewHolder) viewholder).lilyt_praiselist.addView(relyt);
    			
    			List<PraiseEntity> praiseList = new ArrayList<PraiseEntity>();
    			if (praiseList != null) {
    				praiseList.clear();
    			}
    			
    			praiseList.addAll(mPraiseList.get(position).get("praise"));
    			// Example: 15 praisers on a 1080 px screen show 12 avatars, 13 children in all; 4
    			// praisers show all 4 on any width.
    			int count = 0;
    			if(Tools.getScreenWidth(mContext) > 720){
    				if(praiseList.size() > 12){
    					count = 12;
    				}else{
    					count = praiseList.size();
    				}
    			}else{
    				if(praiseList.size() > 10){
    					count = 10;
    				}else{
    					count = praiseList.size();
    				}
    			}
    			
    			for (int i = 0; i < count; i++) {
    				final int j = i;
    				RoundImageView head_img = new RoundImageView(mContext,null);
					// Each avatar is 22 dp square with a 10 px left margin, since setMargins takes
					// pixels. It is loaded with options2, or set to the head drawable when PICTURE
					// is null or empty.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Tools.dp2px(mContext, 22), Tools.dp2px(mContext, 22));
					params.setMargins(10, 0, 0, 0);
					head_img.setLayoutParams(params);
					if(praiseList.get(i).PICTURE != null && !"".equals(praiseList.get(j).PICTURE)){
						imageLoader.displayImage(praiseList.get(j).PICTURE, head_img, options2);
					}else{
						head_img.setImageResource(R.drawable.head);
					}
					((ItemViewHolder) viewholder).lilyt_praiselist.addView(head_img);
				}
    			((ItemViewHolder) viewholder).lilyt_praiselist.setVisibility(View.VISIBLE);
    		}else{
    			((ItemViewHolder) viewholder).lilyt_praiselist.setVisibility(View.GONE);
    		}
    		//------------------------------加载评论、赞列表和回复列表 end ---------------------------------
        }
    }

	/**
	 * Footer row: holds the inflated footer layout and needs no view lookups or binding.
	 */
	class FootViewHolder extends RecyclerView.ViewHolder { 
        public FootViewHolder(View view) {
            super(view);  
        }  
    }
	
	//list其中一种数据类型的ViewHolder  
    class ItemViewHolder extends RecyclerView.ViewHolder {  
    	
    	LinearLayout lilyt_picture;
    	GridView gv;
        RoundImageView head;
        ImageView vip;
        FrameLayout framelyt;
    	/**
    	 * Shows tag markers over the single picture; setImageView fills it from tagInfosList.
    	 */
    	TagsView tagImageView; //占位
        ImageView img;
        ImageView dislike;
        ImageView praise;
    	
    	TextView tv_name;
    	TextView tv_level;
    	TextView tv_time;
    	TextView tv_title;
    	TextView tv_address;
    	TextView tv_praise;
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
    	LinearLayout lilyt_praiselist;
    	
    	ImageView level;
    	TextView tv_picture_counts;
    	
        /**
         * Groups the count labels; onBindViewHolder shows it only when at least one count is
         * present.
         */
        LinearLayout lilyt_praisecount;
        TextView tv_praisecount;
        TextView tv_dislikecount;
        TextView tv_commentcount;
        ListView list_comment;
    	
        /**
         * Looks up every row view once by id, so later binds reuse the references instead of
         * searching the layout again.
         */
        public ItemViewHolder(View convertView) {  
            super(convertView);
            gv = (GridView)convertView.findViewById(R.id.circlechild_item_lilyt_picture_gv);
            head = (RoundImageView)convertView.findViewById(R.id.circlechild_item_lilyt_picture_head); //头像
            vip = (ImageView)convertView.findViewById(R.id.circlechild_item_lilyt_picture_vip);
            framelyt = (FrameLayout)convertView.findViewById(R.id.circlechild_item_frameLayout);
            tagImageView = (TagsView)convertView.findViewById(R.id.circlechild_item_image_layout); //占位
            img = (ImageView)convertView.findViewById(R.id.circlechild_item_lilyt_picture_img);
            dislike = (ImageView)convertView.findViewById(R.id.circlechild_item_lilyt_picture_dislike_img);
            praise = (ImageView)convertView.findViewById(R.id.circlechild_item_lilyt_picture_praise_img);
        	tv_name = (TextView)convertView.findViewById(R.id.circlechild_item_lilyt_picture_name);
        	tv_level = (TextView)convertView.findViewById(R.id.circlechild_item_lilyt_picture_level_tv);
        	tv_time = (TextView)convertView.findViewById(R.id.circlechild_item_lilyt_picture_time);
        	tv_title = (TextView)convertView.findViewById(R.id.circlechild_item_lilyt_picture_title);
        	tv_address = (TextView)convertView.findViewById(R.id.circlechild_item_lilyt_picture_address);
        	tv_praise = (TextView)convertView.findViewById(R.id.circlechild_item_lilyt_picture_praise);
        	tv_reply = (TextView)convertView.findViewById(R.id.circlechild_item_lilyt_picture_reply);
        	tv_share = (TextView)convertView.findViewById(R.id.circlechild_item_lilyt_picture_share);
        	tv_attention = (TextView)convertView.findViewById(R.id.circlechild_item_lilyt_picture_attention);
        	tv_topic = (TextView)convertView.findViewById(R.id.circlechild_item_lilyt_picture_topic);
        	tv_top = (TextView)convertView.findViewById(R.id.circlechild_item_lilyt_picture_top);
        	tv_choice = (TextView)convertView.findViewById(R.id.circlechild_item_lilyt_picture_choice);
        	
        	lilyt_praise = (LinearLayout)convertView.findViewById(R.id.circlechild_item_lilyt_picture_praise_lilyt);
        	lilyt_dislike = (LinearLayout)convertView.findViewById(R.id.circlechild_item_lilyt_picture_dislike_lilyt);
        	lilyt_reply = (LinearLayout)convertView.findViewById(R.id.circlechild_item_lilyt_picture_reply_lilyt);
        	lilyt_share = (LinearLayout)convertView.findViewById(R.id.circlechild_item_lilyt_picture_share_lilyt);
        	lilyt_praiselist = (LinearLayout)convertView.findViewById(R.id.circlechild_item_lilyt_picture_praiselist);
        	
        	level = (ImageView)convertView.findViewById(R.id.circlechild_item_lilyt_picture_level);
        	tv_picture_counts = (TextView)convertView.findViewById(R.id.circlechild_item_lilyt_picture_tv_picture_counts);
        	
        	lilyt_praisecount = (LinearLayout)convertView.findViewById(R.id.circlechild_item_lilyt_praisecount);
        	tv_praisecount = (TextView)convertView.findViewById(R.id.circlechild_item_lilyt_picture_praisecount);
        	tv_dislikecount= (TextView)convertView.findViewById(R.id.circlechild_item_lilyt_picture_dislikecount);
            tv_commentcount = (TextView)convertView.findViewById(R.id.circlechild_item_lilyt_picture_commentcount);
            list_comment = (ListView)convertView.findViewById(R.id.circlechild_item_lilyt_picture_commentlist);
        }  
    }  
	
	// -------------------------------- 图片处理 start -------------------------------------
	/**
	 * 按屏幕宽度缩放单张图片并显示标签
	 */
	private void setImageView(FrameLayout framelyt,ImageView img,CircleImageEntity circleImageEntity,final TagsView tagImageView,final int position){
		CircleImageEntity me = null;
		me = circleImageEntity;
		// A null or empty PHOTOPATH hides the picture frame. Otherwise the size comes from
		// me.WIDTH, a "{w,h}" string parsed by stringToArray, or falls back to a screen-width
		// square.
		if(me.PHOTOPATH != null && !"".equals(me.PHOTOPATH)){
			framelyt.setVisibility(View.VISIBLE);
			int width = 0;
			int height = 0;
			String IMGSIZE = me.WIDTH;
			if(IMGSIZE != null && !"".equals(IMGSIZE)){
				// pic[0] and pic[1] are truncated to int; a malformed size string throws from
				// stringToArray here.
				double[] pic = stringToArray(IMGSIZE,2);
				String WIDTH = (int)pic[0]+"";
				String HEIGHT = (int)pic[1]+"";
				if(!"".equals(WIDTH)){
					width = Integer.parseInt(WIDTH);
				}else{
					width = this.width;
				}
				if(!"".equals(HEIGHT)){
					height = Integer.parseInt(HEIGHT);
				}else{
					height = this.height;
				}
			}else{
				width = this.width;
				height = this.height;
			}
			
			
			// Both branches scale the picture to exactly this.width, keeping its aspect ratio.
			// Example: screen 1080 and picture 540x720 give scale 2.0 and a 1080x1440 frame;
			// picture 2160x1000 gives scale 0.5 and 1080x500.
			if(width > this.width){
				float scale = 1.0f*this.width/width;
				width = (int) (width*scale);
				height = (int) (height*scale);
			}else{
				float scale = 1.0f*this.width/width;
				width = (int) (width*scale);
				height = (int) (height*scale);
			}
			
			
			// The frame gets the computed pixel size, so its height follows the picture's aspect
			// ratio.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width,height);
			framelyt.setLayoutParams(layoutParams);
			
			// Tag markers come from the same position in tagInfosList under "tagInfos"; a missing
			// or empty entry hides the TagsView.
			if(me.PHOTOPATH != null && !"".equals(me.PHOTOPATH)){
				imageLoader.displayImage(me.PHOTOPATH, img, options);
				//------------------- 加载占位 start ----------------
				if (tagInfosList != null && tagInfosList.size() > 0 && tagInfosList.get(position).get("tagInfos") != null && tagInfosList.get(position).get("tagInfos").size() > 0) { // 图片占位 位置
					tagImageView.setTagInfoModels(tagInfosList.get(position).get("tagInfos"));
					tagImageView.setVisibility(View.VISIBLE);
				}else{
					tagImageView.setVisibility(View.GONE);
				}
				//------------------- 加载占位 end ----------------
			}else{
				img.setImageResource(R.drawable.default_square);
			}
		}else{
			framelyt.setVisibility(View.GONE);
		}
	}
	
	// 解析形如 {宽,高} 的尺寸字符串
	public double[] stringToArray(String str, int row){        
	    // Only the first row comma-separated numbers are read; any beyond that are ignored.
	    double[] arrayConvert=new double[row];
	    
	    // Removes every { and } (replace removes all of them on the first pass), then splits on
	    // commas. Example: "{640,480}" with row 2 gives [640.0, 480.0], and spaces around the
	    // numbers are tolerated by parseDouble. Fewer than row parts throws
	    // ArrayIndexOutOfBoundsException; non-numeric parts throw NumberFormatException.
	    for(int i=0;i<str.length();i++){
    		str = str.replace("{", "");
    		str = str.replace("}", "");
        }
	    
	    String q2=str;      

	    String[] strArray = q2.split(",");       
	    for(int i=0;i<row;i++){
	        arrayConvert[i]=Double.parseDouble(strArray[i]);  
	    }       
	    return arrayConvert;    
	}
	
	// -------------------------------- 图片处理 end -------------------------------------
	
	
	public class NoUnderlineSpan extends UnderlineSpan { // 去掉下划线
		 /**
		  * Keeps the UnderlineSpan type but draws no underline and sets the colour #3c5477.
		  */
		 public void updateDrawState(TextPaint ds) {  
			 ds.setColor(Color.parseColor("#3c5477"));
         ds.setUnderlineText(false);  
		 } 
	}
	
	public class NoUnderlineSpan2 extends UnderlineSpan { // 去掉下划线

		public void updateDrawState(TextPaint ds) {
			// Pressed-state variant with a colour from the photoselector library's resources;
			// appendText applies it while a link is being tapped.
			ds.setColor(mContext.getResources().getColor(com.photoselector.R.color.tvcolor_title));
			ds.setUnderlineText(false);
		}
	}
	
	/**
	 * 在内容后追加可点击的话题或品牌链接
	 * @param type
	 * @param tv_title
	 * @param position
	 * @param parenttitle
	 */
	private void appendText(final String type,final TextView tv_title,final int position,String parenttitle){
		// Rebuilds the same text the bind set, so a tap can redraw the content plus the link from
		// scratch.
		final String content = list.get(position).CONTENT == null ? "" : list.get(position).CONTENT.replaceAll("<br>", "\n");
		final String topic = parenttitle;
		tv_title.setLineSpacing(0, 1.2f);
		// One SpannableString is shared by the click handler and the delayed runnable, which both
		// add spans to it and append it again.
		final SpannableString spanStr = new SpannableString(topic);
		final NoUnderlineSpan mNoUnderlineSpan = new NoUnderlineSpan(); // 去掉下划线
		// The whole link is shrunk to 80% of the text size.
		spanStr.setSpan(new RelativeSizeSpan(0.8f), 0, topic.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		if("brand".equals(type)){
			//---------------- 设置图片--- start ----------------
			Drawable d = mContext.getResources().getDrawable(R.drawable.brand_labels);
			// Bounds must be set or the ImageSpan draws nothing; here they take the drawable's own
			// size.
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			ImageSpan span = new ImageSpan(d,ImageSpan.ALIGN_BASELINE);
			// Replaces index 3 of the link text with the brand label icon, aligned on the text
			// baseline; the bind passes five leading spaces, so this covers a space.
			spanStr.setSpan(span,3, 4,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			//---------------- 设置图片--- end ----------------
		}
		spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, topic.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		// On tap, the text is rebuilt with the pressed-colour span. After 500 ms the normal span
		// is put back and the topic or brand screen opens.
		spanStr.setSpan(new ClickableSpan() {
			public void onClick(final View widget) {
				// widget is the tapped TextView, and findViewById returns the view itself when its
				// own id matches.
				final TextView tv_content = (TextView) widget.findViewById(R.id.circlechild_item_lilyt_picture_title);
				final NoUnderlineSpan2 mNoUnderlineSpan2 = new NoUnderlineSpan2();
				spanStr.setSpan(mNoUnderlineSpan2, 0, topic.length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				tv_content.setText(content);
				tv_content.append(spanStr);
				
				Runnable mRunnable = new Runnable() {
					public void run() {
						NoUnderlineSpan mNoUnderlineSpan = new NoUnderlineSpan();
						spanStr.setSpan(mNoUnderlineSpan, 0, topic.length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
						tv_content.setText(content);
						tv_content.append(spanStr);
						
						if("topic".equals(type)){
							Intent intent = new Intent();
							intent.putExtra("comefrom", "circle");
							intent.putExtra("id", list.get(position).PARENTID);
							intent.setClass(mContext, TopicActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
						}else{
							Intent intent = new Intent();
							intent.putExtra("comefrom", "circle");
							// Brand details are opened with the post's CHAINED value as ID and
							// BRAND as the displayed name.
							intent.putExtra("ID", list.get(position).CHAINED);
							intent.putExtra("SERVICENAME", list.get(position).BRAND); //品牌名称
							intent.setClass(mContext, BrandDetailsActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
						}
					}
				}; // 延迟500毫秒执行
				// Posted to the caller's Handler, so the runnable runs on that Handler's thread
				// after 500 ms, and the pressed colour stays visible until then.
				mHandler.postDelayed(mRunnable, 500);
			}
		}, 0, topic.length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);// 超链接

		// Adds the no-underline span and appends the link after the text the caller just set.
		// LinkMovementMethod is then enabled; without it the ClickableSpan receives no taps.
		spanStr.setSpan(mNoUnderlineSpan, 0, topic.length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		tv_title.append(spanStr);
		tv_title.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
