/*
 * Shows each Volley error as a dialog titled with the app name, with the error message and a
 * confirm button that only closes it.
 */
package com.lemon.sz.volley;

import android.app.AlertDialog;
import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lemon.sz.util.GlobalInfo;
import com.prilalor.LemonFood.R;

public class VolleyResponseErrorListener implements Response.ErrorListener {

	private Context mContext = null;

	public VolleyResponseErrorListener(Context cont) {
		// A null context falls back to the one held by GlobalInfo.
		if (cont == null)
			mContext = GlobalInfo.getInstance().getContext();
		else
			mContext = cont;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		error.printStackTrace();
		new AlertDialog.Builder(mContext)
				.setTitle(
						mContext.getResources().getString(com.photoselector.R.string.app_name))
				.setMessage(error.getMessage())
				.setPositiveButton(
						mContext.getResources().getString(R.string.confirm),
						null).show();
	}

}
