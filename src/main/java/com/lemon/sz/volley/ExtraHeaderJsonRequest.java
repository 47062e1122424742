package com.lemon.sz.volley;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * A request that sends a JSON object to the server and reads a JSON object back.
 */
public class ExtraHeaderJsonRequest extends JsonObjectRequest {

	/**
	 * Adds nothing to JsonObjectRequest: the method, body and both listeners go through as given.
	 */
	public ExtraHeaderJsonRequest(int method, String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
	}
}
