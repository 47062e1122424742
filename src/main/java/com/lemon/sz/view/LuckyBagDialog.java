/*
 * Builds and shows a full-screen result popup for a lucky-bag draw, styled as a win or a loss
 * according to the status and category strings it is given. The constructor stores the values, and
 * initView inflates the layout, sizes the window and picks the texts, background and button
 * visibility. A button click later routes the user: confirm dismisses and opens a follow-up
 * activity chosen by the same CATEGORY value, and cancel only dismisses. On losing or ended rounds
 * the text shown is either a fixed message or a random line from getTips.
 */
package com.lemon.sz.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lemon.sz.usercenter.MyTicketsActivity;
import com.lemon.sz.usercenter.RuleActivity;
import com.lemon.sz.util.Tools;
import com.prilalor.LemonFood.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Random;

public class LuckyBagDialog extends Dialog implements View.OnClickListener {
    
    /**
     * 背景LinearLayout
     */
    LinearLayout lilyt_luckybag, lilyt_main;
    /**
     * 恭喜
     */
    TextView tv_title;
    /**
     * 获得
     */
    TextView tv_content;
    /**
     * 提示
     */
    TextView tv_tips;
    /**
     * 领取按钮
     */
    Button btn_confirm;
    /**
     * 知道了按钮
     */
    Button btn_cancel;
    /**
     * 查看详情
     */
    Button btn_details;
    /**
     * 点击外部
     */
    boolean cancelable;
    
    private DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener;
    
    private ImageLoader imageLoader;
    
    /**
     * roundmage
     */
    RoundImageView head;
    
    String POINTS = "";// 积分转换金额
    String RETURNVALUE = "";
    String RETURNMESSAGE = "";
    
    public LuckyBagDialog(Context context) {
        super(context);
        initView(context);
    }
    
    public LuckyBagDialog(Context context, int theme) {
        super(context, theme);
        initView(context);
    }
    
    String status;
    String title;
    String CONTENT;
    String ORDERID;
    String CATEGORY;
    Context context;
    
    /**
     * Fields are assigned before initView runs, because initView reads status, CATEGORY, CONTENT
     * and POINTS to decide what to show, and onClick later reads CATEGORY and context.
     */
    public LuckyBagDialog(Context context, String status, String title,
            String CONTENT, String ORDERID, String CATEGORY, String POINTS) {
        super(context, R.style.myDialogTheme);
        this.context = context;
        this.status = status;
        this.title = title;
        this.CONTENT = CONTENT;
        this.ORDERID = ORDERID;
        this.CATEGORY = CATEGORY;
        this.POINTS = POINTS;
        initView(context);
    }
    
    /**
     * Inflates the layout, wires both buttons to this dialog's onClick, then stretches the window
     * and fills the views from the stored fields, ending with the pop-in animation.
     */
    @SuppressWarnings("deprecation")
    private void initView(Context context) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.luckybagdialog, null);
        lilyt_main = (LinearLayout) view
                .findViewById(R.id.luckybagdialog_lilyt_main);
        lilyt_luckybag = (LinearLayout) view
                .findViewById(R.id.luckybagdialog_lilyt);
        tv_title = (TextView) view.findViewById(R.id.luckybagdialog_title);
        tv_content = (TextView) view.findViewById(R.id.luckybagdialog_content);
        tv_tips = (TextView) view.findViewById(R.id.luckybagdialog_tips);
        btn_cancel = (Button) view.findViewById(R.id.luckybagdialog_cancel);
        btn_confirm = (Button) view.findViewById(R.id.luckybagdialog_confirm);
        
        btn_cancel.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
        setContentView(view);
        
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width and height both come from the screen size, so the dialog covers the whole display
        // rather than wrapping its content.
        lp.width = Tools.getScreenWidth(context);// 设置宽度
        lp.height = Tools.getScreenHeight(context);// 设置高度
        getWindow().setAttributes(lp);
        
        // status为0时按CATEGORY显示中奖内容，100为本轮已结束，其余显示随机提示
        if ("0".equals(status)) {
            // Category "1" is a winning result: CONTENT goes in the title line, POINTS in the main
            // text, and the confirm button becomes visible so the user can go claim it.
            if ("1".equals(CATEGORY)) {
                tv_title.setText(CONTENT);
                tv_content.setText(POINTS);
                tv_title.setVisibility(View.VISIBLE);
                tv_tips.setText(context.getResources().getString(
                        R.string.luckybagdialog_tips));
                tv_tips.setVisibility(View.VISIBLE);
                btn_confirm.setVisibility(View.VISIBLE);
                lilyt_luckybag
                        .setBackgroundResource(R.drawable.bg_luckybag_lottery);
                
            } else if ("2".equals(CATEGORY)) {
                // Category "2" renders the same way as "1" and differs only in the tip string
                // resource shown under the prize.
                tv_title.setText(CONTENT);
                tv_content.setText(POINTS);
                tv_title.setVisibility(View.VISIBLE);
                tv_tips.setText(context.getResources().getString(
                        R.string.redpacketsdialog_tips));
                tv_tips.setVisibility(View.VISIBLE);
                btn_confirm.setVisibility(View.VISIBLE);
                lilyt_luckybag
                        .setBackgroundResource(R.drawable.bg_luckybag_lottery);
                
            } else if ("3".equals(CATEGORY)) {
                // Category "3" uses the losing background with a random tip and hides the title,
                // tips and confirm button, leaving only the cancel path. Any other category under
                // status "0" matches no branch, so the views keep their layout defaults.
                tv_content.setText(getTips());
                btn_confirm.setVisibility(View.INVISIBLE);
                tv_title.setVisibility(View.INVISIBLE);
                tv_tips.setVisibility(View.INVISIBLE);
                btn_confirm.setVisibility(View.INVISIBLE);
                lilyt_luckybag
                        .setBackgroundResource(R.drawable.bg_luckybag_losing);
            }
            
        } else if ("100".equals(status)) {
            // Status "100" means the round is over and always shows this fixed two-line message
            // with the losing look.
            tv_content.setText("本轮福袋已结束" + "\n" + "下次早点来");
            btn_confirm.setVisibility(View.INVISIBLE);
            tv_title.setVisibility(View.INVISIBLE);
            tv_tips.setVisibility(View.INVISIBLE);
            lilyt_luckybag
                    .setBackgroundResource(R.drawable.bg_luckybag_losing);
        } else {
            // Any other status, including null when a constructor that does not set status was
            // used, falls here and shows a random tip with the losing look.
            tv_content.setText(getTips());
            
            btn_confirm.setVisibility(View.INVISIBLE);
            tv_title.setVisibility(View.INVISIBLE);
            tv_tips.setVisibility(View.INVISIBLE);
            lilyt_luckybag
                    .setBackgroundResource(R.drawable.bg_luckybag_losing);
            
        }
        
        // The pop_enter animation runs on the bag container, which is then made visible so the
        // animation is seen.
        Animation alphaAnimation = AnimationUtils.loadAnimation(context,
                R.anim.pop_enter);
        lilyt_luckybag.startAnimation(alphaAnimation);
        
        lilyt_luckybag.setVisibility(View.VISIBLE);
        
    }
    
    /**
     * 随便提示一个词语
     */
    private String getTips() {
        // 产生随机数
        Random x = new Random();
        // nextInt(14) yields 0 through 13, so every value hits one of the fourteen numbered cases;
        // each tip is two lines joined by a newline.
        int j = x.nextInt(14);
        String tips;
        switch (j) {
        case 0:
            tips = "猴年吉祥" + "\n" + "再接再厉";
            break;
        case 1:
            tips = "猴吃猴喝" + "\n" + "越来越瘦";
            break;
        case 2:
            tips = "挺起胸抬起头" + "\n" + "大礼包在后头";
            break;
        case 3:
            tips = "猴年一帆风顺" + "\n" + "瘦成一道闪电";
            break;
        case 4:
            tips = "爱情美满" + "\n" + "吃喝不愁";
            break;
        case 5:
            tips = "猴年行大运" + "\n" + "努力中大奖";
            break;
        case 6:
            tips = "新年新装新气象" + "\n" + "猴劲猴屌猴赛雷";
            break;
        case 7:
            tips = "我是吃货我自豪" + "\n" + "猴年争抢大礼包";
            break;
        case 8:
            tips = "一个筋斗翻上天" + "\n" + "中个福袋过大年";
            break;
        case 9:
            tips = "猴猴猴 大奖在后头" + "\n" + "肉肉肉 新年多吃肉";
            break;
        case 10:
            tips = "春眠不觉晓" + "\n" + "中奖要趁早";
            break;
        case 11:
            tips = "锄禾日当午" + "\n" + "中奖不辛苦";
            break;
        case 12:
            tips = "举头望明月" + "\n" + "低头抢福袋";
            break;
        case 13:
            tips = "两个黄鹂鸣翠柳" + "\n" + "快把福袋抢到手";
            break;
        // The default repeats case 0, so the method always returns a non-null string.
        default:
            tips = "猴年吉祥" + "\n" + "再接再厉";
            break;
        }
        
        return tips;
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.luckybagdialog_confirm:
            // The dialog is dismissed before starting the next activity; CATEGORY "1" opens the
            // tickets screen, and every other value, including null, opens the rule screen with
            // comefrom set to "scores".
            dismiss();
            
            Intent intent = new Intent();
            
            if ("1".equals(CATEGORY)) {
                intent.setClass(context, MyTicketsActivity.class);
                context.startActivity(intent);
            } else {
                intent.putExtra("comefrom", "scores");
                intent.setClass(context, RuleActivity.class);
                context.startActivity(intent);
            }
            break;
        case R.id.luckybagdialog_cancel:
            dismiss();
            break;
        }
        
    }
    
    /**
     * Messages sent to this handler go to the base implementation, and no what value triggers any
     * action here.
     */
    Handler mHandler = new Handler() {
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            
            }
        }
    };
    
}
