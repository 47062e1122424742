/*
 * An ImageView subclass whose startAnim builds a separate ImageView, gives it the loading frame
 * animation as its background and starts that animation looping.
 */
package com.lemon.sz.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.prilalor.LemonFood.R;

public class Loading_page_gif extends ImageView {

	public ImageView gif;
	Context context;
	private AnimationDrawable animationDrawable;
	public Loading_page_gif(Context context) {
		super(context);
		this.context = context;
	}

	public Loading_page_gif(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.context = context;
	}
	 public void startAnim(){     
	     // The frame animation runs on this new inner view, not on this view itself.
	     gif = new ImageView(context);
	        gif.setBackgroundResource(R.anim.loading_data_gif);    
	        animationDrawable = (AnimationDrawable) gif.getBackground(); 
	        animationDrawable.setOneShot(false); 
	        animationDrawable.start();
	    }
	 /**
	  * Must follow startAnim, because gif is created only there and is null before.
	  */
	 public void clearAnim(){
		 	gif.clearAnimation();    
	    }
}
