/*
 * Static helpers that prepend the configured domain to an API path, build a Volley request and add
 * it to the shared queue from PageInfoReader. The variants differ in the request built: a JSON
 * body with a caller-chosen method, a form map through NormalPostRequest, and multipart uploads
 * with one file or with lists of labels and files. Each sets the same retry policy, prints and
 * swallows any exception while building or queuing, and returns 0 whatever happens, so callers
 * learn of outcomes only through the listeners.
 */
package com.lemon.sz.volley;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.lemon.sz.util.GlobalInfo;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class VolleyPostJsonInfo {
	public static int volleyPostJsonInfo(final Context context,
			int methodType, String strUrlApi,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, JSONObject jsonObject) {
		// This uses the shared queue, like the other methods here.
		RequestQueue mRequest = PageInfoReader.createRequestQueue(context);
		String domain = GlobalInfo.getInstance().getDomain();
		// No separator is inserted: the URL is the domain and the path joined exactly as given.
		String strUrl = domain + strUrlApi;
		ExtraHeaderJsonRequest loginRequest;
		try {
			loginRequest = new ExtraHeaderJsonRequest(
					methodType, strUrl,
					jsonObject, listener, errorListener);
			// Initial timeout 5 * 10000 = 50,000 ms with one retry; a backoff multiplier of 1.0
			// makes Volley double the timeout for that retry, to 100,000 ms.
			loginRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 10000, 1,
					1.0F));
		
			mRequest.add(loginRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static int volleyPostRequest(final Context context, int methodType,
			String httpurl, Map<String, String> map,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		try {
			// The shared queue from PageInfoReader is used for each request.
			RequestQueue mRequest = PageInfoReader.createRequestQueue(context);
			
			String domain = GlobalInfo.getInstance().getDomain();
			String url = domain + httpurl;
			
			NormalPostRequest normalPostRequest = new NormalPostRequest(
					methodType, url.toString(), errorListener, listener, map);
			normalPostRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 10000,
					1, 1.0F));
			mRequest.add(normalPostRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static int volleyPostMultiPartRequest(final Context context,
			String httpurl, String fileLabel, File file,
			Map<String, String> map, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		try {
			
			RequestQueue mRequest = PageInfoReader.createRequestQueue(context);
			String domain = GlobalInfo.getInstance().getDomain();
			String url = domain + httpurl;
		
			MultiPartRequest multiPartRequest = new MultiPartRequest(
					url.toString(), errorListener, listener, fileLabel, file,
					map);
			multiPartRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 10000,
					1, 1.0F));
			mRequest.add(multiPartRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Same as the single-file upload, but hands lists of labels and files to MultiPartRequest
	 * instead of one of each.
	 */
	public static int volleyPostMultiPartRequest2(final Context context,
			String httpurl, List<String> fileLabelList, List<File> fileList,
			Map<String, String> map, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		try {
			RequestQueue mRequest = PageInfoReader.createRequestQueue(context);
			
			String domain = GlobalInfo.getInstance().getDomain();
			String url = domain + httpurl;
		
			MultiPartRequest multiPartRequest = new MultiPartRequest(
					url.toString(), errorListener, listener, fileLabelList,
					fileList, map);
			multiPartRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 10000,
					1, 1.0F));
			mRequest.add(multiPartRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
}
