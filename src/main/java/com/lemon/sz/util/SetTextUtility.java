/*
 * Applies a size, a color and a typeface to a TextView from small integer codes. The constructor
 * loads four font files from the assets once, and SetTextStyl reuses them for font codes 4 to 7,
 * while codes 0 to 3 pick built-in families. Size and color codes of 0 or outside their ranges
 * leave the view unchanged, but font code 0 still resets the typeface.
 */
package com.lemon.sz.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.prilalor.LemonFood.R;

public class SetTextUtility {

	/**
	 * Kept to resolve color resources in SetTextStyl.
	 */
	Context context;
	/**
	 * Asset typefaces loaded once per instance; fonts1 to fonts4 back font codes 4 to 7 in that
	 * order.
	 */
	Typeface fonts1;
	Typeface fonts2;
	Typeface fonts3;
	Typeface fonts4;

	public SetTextUtility(Context context) {
		this.context = context;
		fonts1 = Typeface.createFromAsset(context.getAssets(),
				"fonts/NOTOSANSHANS-REGULAR.OTF");
		fonts2 = Typeface.createFromAsset(context.getAssets(),
				"fonts/NOTOSANSHANS-LIGHT.OTF");
		fonts3 = Typeface.createFromAsset(context.getAssets(),
				"fonts/Roboto-Medium.ttf");
		fonts4 = Typeface.createFromAsset(context.getAssets(),
				"fonts/Roboto-Light.ttf");
	}

	/**
	 * 文字部分样式的定制
	 * 
	 * @param tv
	 *            owner text
	 * @param size
	 *            文字大小
	 * @param color
	 *            文字颜色
	 * @param fonts
	 *            文字样式
	 */
	public void SetTextStyl(TextView tv, int size, int color, int fonts) {

		if (size != 0) {

			// Codes 1 to 8 map to 10, 12, 13, 14, 15, 16, 17 and 18. TextView.setTextSize(float)
			// takes scaled pixels, so code 4 gives 14sp.
			if (size == 1) {

				tv.setTextSize(10);
			}

			else if (size == 2) {
				tv.setTextSize(12);
			} else if (size == 3) {
				tv.setTextSize(13);
			} else if (size == 4) {
				tv.setTextSize(14);
			} else if (size == 5) {
				tv.setTextSize(15);
			} else if (size == 6) {
				tv.setTextSize(16);
			} else if (size == 7) {
				tv.setTextSize(17);
			} else if (size == 8) {
				tv.setTextSize(18);
			}

		}

		if (color != 0) {
			// Code 1 uses this app's gray. Codes 2 and 3 take their colors from the photoselector
			// library's resources.
			if (color == 1) {
				tv.setTextColor(context.getResources().getColor(
						R.color.tvclor_category_gray));
			} else if (color == 2) {
				tv.setTextColor(context.getResources().getColor(
						com.photoselector.R.color.common_gray));
			} else if (color == 3) {
				tv.setTextColor(context.getResources().getColor(
						com.photoselector.R.color.white));
			}
		}

		// Unlike size and color, 0 is a real choice here: it replaces any typeface already set
		// with the default normal one. Codes below 0 or above 7 leave the typeface alone.
		if (fonts == 0) {
			Typeface font = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
			tv.setTypeface(font);
		} else if (fonts == 1) {
			Typeface font = Typeface.create(Typeface.SANS_SERIF,
					Typeface.NORMAL);
			tv.setTypeface(font);
		} else if (fonts == 2) {
			Typeface font = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
			tv.setTypeface(font);
		} else if (fonts == 3) {
			Typeface font = Typeface
					.create(Typeface.MONOSPACE, Typeface.NORMAL);
			tv.setTypeface(font);
		}

		// 引入的字体
		else if (fonts == 4) {
			Typeface font = Typeface.create(fonts1, Typeface.NORMAL);
			tv.setTypeface(font);
		} else if (fonts == 5) {
			Typeface font = Typeface.create(fonts2, Typeface.NORMAL);
			tv.setTypeface(font);
		} else if (fonts == 6) {
			Typeface font = Typeface.create(fonts3, Typeface.NORMAL);
			tv.setTypeface(font);
		} else if (fonts == 7) {
			Typeface font = Typeface.create(fonts4, Typeface.NORMAL);
			tv.setTypeface(font);
		}

	}

}
