/*
 * Issues tagged GET requests for page data and forwards each JSON reply to an InfoReaderListener
 * as a ReaderJsonEvent with Status_OK; network errors go to a VolleyResponseErrorListener instead.
 * All readers share one static RequestQueue, created on first use and also reused by
 * VolleyPostJsonInfo.
 */
package com.lemon.sz.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.lemon.sz.util.GlobalInfo;

import org.json.JSONObject;

public class PageInfoReader {
	protected static RequestQueue mRequestQueue = null;
	protected InfoReaderListener mListener = null;
	protected RequestQueue mVolleyQueue;
	protected String mRequestedUrl = null;
	protected Context mContext = null;
	static final String TAG_REQUEST = "REQUEST";

	public PageInfoReader(Context c, InfoReaderListener listener) {
		setListener(listener);
		mContext = c;
		mVolleyQueue = createRequestQueue(c);
	}

	/**
	 * The queue is built once from the first context passed in; later calls return it whatever
	 * context they pass.
	 */
	public static RequestQueue createRequestQueue(Context context) {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(context,new SslHttpStack(false));
       
		}
		return mRequestQueue;
	}

	/**
	 * Because the queue is shared and every GET from this class carries the same tag, this cancels
	 * the pending loads of all readers, not just this one.
	 */
	public void cancel() {
		mVolleyQueue.cancelAll(TAG_REQUEST);
	}

	class ResponseOfReaderListener implements Response.Listener<JSONObject> {

		@Override
		public void onResponse(JSONObject response) {
			ReaderJsonEvent event = new ReaderJsonEvent();
			event.mStatus = ReaderEvent.Status.Status_OK;
			event.mResponse = response;
			// With no listener set the reply is dropped.
			if (mListener != null) {
				mListener.notify(event);
			}
		}

	}

	public int loadInfo(String pageParam, Context cont) {
		String domain = GlobalInfo.getInstance().getDomain();
		String url = domain + pageParam;
		mRequestedUrl = url;

		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(
				Request.Method.GET, url, (JSONObject) null,
				new ResponseOfReaderListener(),
				new VolleyResponseErrorListener(cont));
		jsonObjRequest.setTag(TAG_REQUEST);
		mVolleyQueue.add(jsonObjRequest);
		return 0;
	}

	public void setListener(InfoReaderListener listener) {
		mListener = listener;
	}

	public RequestQueue geVolleyQueue() {
		return mVolleyQueue;
	}

	public class ReaderJsonEvent extends ReaderEvent {
		public JSONObject mResponse;
	}

}
