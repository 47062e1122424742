package com.lemon.sz.showpicture;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lemon.sz.util.Tools;

/**
 * A short notice laid over the whole screen of an activity (not a window): the text on a dark box
 * in the middle. A tap anywhere, or back through onBackPressed, closes it.
 */
public class HGTipsDlg extends HGOverlay {

	private HGTipsDlg(String tips, Activity a) {
		super(a);
		TextView tv = new TextView(a);
		// 16 dp of padding round the text inside the dark box.
		int padding = Tools.dp2px(a, 16);
		tv.setPadding(padding, padding, padding, padding);
		tv.setText(tips);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(15);
		GradientDrawable bg = new GradientDrawable();
		// Black at alpha 0xcc, about 80 percent opaque, so the screen shows faintly behind.
		bg.setColor(0xcc000000);
		bg.setCornerRadius(Tools.dp2px(a, 8));
		tv.setBackgroundDrawable(bg);
		addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		// The listener is on the whole overlay; the text view has none of its own, so a tap on the
		// text closes it too.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public static HGTipsDlg showDlg(String tips, Activity a) {
		HGTipsDlg dlg = new HGTipsDlg(tips, a);
		dlg.show();
		return dlg;
	}

	/** Whether the activity shows a notice now. */
	public static boolean hasDlg(Activity a) {
		// True while any notice is on the content frame, not only the newest.
		return find(a, HGTipsDlg.class) != null;
	}

	/** Closes the activity's notice, if it has one. */
	public static void onBackPressed(Activity a) {
		HGTipsDlg dlg = find(a, HGTipsDlg.class);
		if (dlg != null) {
			dlg.dismiss();
		}
	}
}
