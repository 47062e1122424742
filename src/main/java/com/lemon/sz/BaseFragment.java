/*
 * Base for fragments: onAttach keeps the host activity as mActivity and mContext and its arguments
 * as mBundle, which is null when none were set, and each click goes to the subclass's
 * wigdetOnClick.
 */
package com.lemon.sz;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
	public Activity mActivity;
	public Context mContext;
	public Bundle mBundle;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mActivity = activity;
			mContext = activity;
			mBundle = getArguments();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	 @Override
		public void onClick(View arg0) {
			wigdetOnClick(arg0);
		}
	 public abstract void wigdetOnClick(View view);
}
