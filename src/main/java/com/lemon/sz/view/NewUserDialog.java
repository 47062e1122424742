/*
 * Builds a full-screen popup from the newuser_dialog layout and fills it from strings passed to
 * the constructor. comefrom picks the artwork. For "medal", title and content act as codes that
 * pick either a level-up banner or one achievement badge image. All view lookup and filling
 * happens once, inside initView, which each constructor calls; any field initView reads must be
 * assigned before that call. Confirm closes the dialog and passes comefrom to the supplied
 * DialogOnClickInterface, while cancel only closes it.
 */
package com.lemon.sz.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lemon.sz.listener.DialogOnClickInterface;
import com.lemon.sz.util.Constant;
import com.prilalor.LemonFood.R;

public class NewUserDialog extends Dialog implements android.view.View.OnClickListener{
	/** Key按下 */
	DialogInterface.OnKeyListener
	keylistener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				return true;
			} else {
				return false;
			}
		}
	};
	Context context;
	boolean cancelable;
	ImageView iv_bgimg;
	FrameLayout frame_lv;
	TextView tv_title,tv_content,tv_lv;
	Button btn_confirm,btn_cancel;
	/**
	 * comefrom picks the image branch in initView and is handed back on confirm; title and content
	 * are checked for emptiness to set visibility and are also compared as codes in the medal
	 * branch.
	 */
	String comefrom,title,content,confirmtext,canceltext;
	private DialogOnClickInterface mDialogOnClickInterface;
	public NewUserDialog(Context context) { 
		super(context); 
		this.initView(context); 
	}
	public NewUserDialog(Context context, int theme) { 
		super(context, theme); 
		this.initView(context); 
	}
	/**
	 * Assigns every field before calling initView, because initView reads title, content,
	 * confirmtext and comefrom to fill the views.
	 */
	public NewUserDialog(Context context, boolean flag,DialogOnClickInterface mDialogOnClickInterface,
			String comefrom,String title,String content,String confirmtext) { 
		super(context, R.style.myDialogTheme);
		this.context = context;
		this.cancelable = flag;
		this.mDialogOnClickInterface = mDialogOnClickInterface;
		this.comefrom = comefrom;
		this.title = title;
		this.content = content;
		this.confirmtext = confirmtext;
		this.initView(context); 
	}
	/**
	 * Inflates the layout, wires both buttons to this dialog's onClick, sizes the window, then
	 * applies the strings; later branches can override the text and visibility set earlier.
	 */
	private void initView(Context context) { 
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.newuser_dialog, null);
		iv_bgimg = (ImageView) view.findViewById(R.id.newuser_dialog_img);
		frame_lv = (FrameLayout) view.findViewById(R.id.newuser_dialog_lv_framelyt);
		tv_title = (TextView) view.findViewById(R.id.newuser_dialog_title);
		tv_content = (TextView) view.findViewById(R.id.newuser_dialog_content);
		tv_lv = (TextView) view.findViewById(R.id.newuser_dialog_lv);
		btn_confirm = (Button) view.findViewById(R.id.newuser_dialog_confirm);
		btn_confirm.setOnClickListener(this);
		btn_cancel = (Button) view.findViewById(R.id.newuser_dialog_cancel);
		btn_cancel.setOnClickListener(this);
		// The content view is set before the window attributes are read and resized, so the new
		// size applies to the inflated layout.
		setContentView(view); 
		this.setCancelable(true); 
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes(); 
		// 让对话框窗口铺满屏幕
		wl.width = Constant.SCREEN_WIDTH;
		wl.height = Constant.SCREEN_HEIGHT;
		this.getWindow().setAttributes(wl); 
		// Only an exact empty string hides the title; any other value is shown.
		if(!"".equals(title)){
			tv_title.setText(title);
			tv_title.setVisibility(View.VISIBLE);
		}else{
			tv_title.setVisibility(View.GONE);
		}
		if(!"".equals(content)){
			tv_content.setText(content);
			tv_content.setVisibility(View.VISIBLE);
		}else{
			tv_content.setVisibility(View.GONE);
		}
		// An empty confirmtext keeps the button label defined in the layout.
		if(!"".equals(confirmtext)){
			btn_confirm.setText(confirmtext);
		}
		// A comefrom value other than these four strings leaves the layout's default image.
		if("newuser".equals(comefrom)){
			iv_bgimg.setImageResource(R.drawable.newuser);
		}else if("luckdraw".equals(comefrom)){
			iv_bgimg.setImageResource(R.drawable.finish_task);
		}else if("talent".equals(comefrom)){
			iv_bgimg.setImageResource(R.drawable.talent_icon);
		}else if("medal".equals(comefrom)){
			// Title "100" marks a level-up: the image is hidden, the level frame is shown, and
			// content "1" to "14" becomes the level label, e.g. content "7" gives "Lv.7"; any
			// other content leaves tv_lv as the layout set it.
			if("100".equals(title)){
				tv_title.setText("恭喜你升级啦");
				tv_content.setText("“你离顶级吃货又近了一步”");
				tv_content.setVisibility(View.VISIBLE);
				iv_bgimg.setVisibility(View.GONE);
				frame_lv.setVisibility(View.VISIBLE);
				if("1".equals(content)){
					tv_lv.setText("Lv.1");
				}else if("2".equals(content)){
					tv_lv.setText("Lv.2");
				}else if("3".equals(content)){
					tv_lv.setText("Lv.3");
				}else if("4".equals(content)){
					tv_lv.setText("Lv.4");
				}else if("5".equals(content)){
					tv_lv.setText("Lv.5");
				}else if("6".equals(content)){
					tv_lv.setText("Lv.6");
				}else if("7".equals(content)){
					tv_lv.setText("Lv.7");
				}else if("8".equals(content)){
					tv_lv.setText("Lv.8");
				}else if("9".equals(content)){
					tv_lv.setText("Lv.9");
				}else if("10".equals(content)){
					tv_lv.setText("Lv.10");
				}else if("11".equals(content)){
					tv_lv.setText("Lv.11");
				}else if("12".equals(content)){
					tv_lv.setText("Lv.12");
				}else if("13".equals(content)){
					tv_lv.setText("Lv.13");
				}else if("14".equals(content)){
					tv_lv.setText("Lv.14");
				}
			}else{
				// Any other title is a badge category and content is its level, e.g. title "2"
				// with content "3" shows fs_lv3. Categories 5, 6, 7 and 11 only match level "1".
				// Unmatched pairs keep the layout's image, and tv_content is hidden in every case.
				tv_title.setText("恭喜你获得成就勋章");
				tv_content.setVisibility(View.GONE);
				if("1".equals(title)){//关注
					if("1".equals(content)){
						iv_bgimg.setImageResource(R.drawable.gz_lv1);
					}else if("2".equals(content)){
						iv_bgimg.setImageResource(R.drawable.gz_lv2);
					}else if("3".equals(content)){
						iv_bgimg.setImageResource(R.drawable.gz_lv3);
					}
				}else if("2".equals(title)){//粉丝
					if("1".equals(content)){
						iv_bgimg.setImageResource(R.drawable.fs_lv1);
					}else if("2".equals(content)){
						iv_bgimg.setImageResource(R.drawable.fs_lv2);
					}else if("3".equals(content)){
						iv_bgimg.setImageResource(R.drawable.fs_lv3);
					}
				}else if("3".equals(title)){//点赞
					if("1".equals(content)){
						iv_bgimg.setImageResource(R.drawable.dz_lv1);
					}else if("2".equals(content)){
						iv_bgimg.setImageResource(R.drawable.dz_lv2);
					}else if("3".equals(content)){
						iv_bgimg.setImageResource(R.drawable.dz_lv3);
					}
				}else if("4".equals(title)){//点评
					if("1".equals(content)){
						iv_bgimg.setImageResource(R.drawable.dp_lv1);
					}else if("2".equals(content)){
						iv_bgimg.setImageResource(R.drawable.dp_lv2);
					}else if("3".equals(content)){
						iv_bgimg.setImageResource(R.drawable.dp_lv3);
					}
				}else if("5".equals(title)){
					if("1".equals(content)){
						iv_bgimg.setImageResource(R.drawable.sfk);
					}
				}else if("6".equals(title)){
					if("1".equals(content)){
						iv_bgimg.setImageResource(R.drawable.bdw);
					}
				}else if("7".equals(title)){
					if("1".equals(content)){
						iv_bgimg.setImageResource(R.drawable.dbzyh);
					}
				}else if("8".equals(title)){//转发
					if("1".equals(content)){
						iv_bgimg.setImageResource(R.drawable.zf_lv1);
					}else if("2".equals(content)){
						iv_bgimg.setImageResource(R.drawable.zf_lv2);
					}else if("3".equals(content)){
						iv_bgimg.setImageResource(R.drawable.zf_lv3);
					}
				}else if("9".equals(title)){//发帖
					if("1".equals(content)){
						iv_bgimg.setImageResource(R.drawable.ft_lv1);
					}else if("2".equals(content)){
						iv_bgimg.setImageResource(R.drawable.ft_lv2);
					}else if("3".equals(content)){
						iv_bgimg.setImageResource(R.drawable.ft_lv3);
					}
				}else if("10".equals(title)){
					if("1".equals(content)){
						iv_bgimg.setImageResource(R.drawable.jj_lv1);
					}else if("2".equals(content)){
						iv_bgimg.setImageResource(R.drawable.jj_lv2);
					}else if("3".equals(content)){
						iv_bgimg.setImageResource(R.drawable.jj_lv3);
					}
				}else if("11".equals(title)){
					if("1".equals(content)){
						iv_bgimg.setImageResource(R.drawable.ydgx);
					}
				}
			}
		}
	}
	/**
	 * Confirm dismisses before calling the listener, so the callback runs with the dialog already
	 * closed; comefrom lets the caller tell which popup was confirmed.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.newuser_dialog_confirm:
			dismiss();
			mDialogOnClickInterface.onConfirmClick(comefrom);
			break;
		case R.id.newuser_dialog_cancel:
			dismiss();
			break;
		default:
			break;
		}
	}
	
}
