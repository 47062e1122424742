/*
 * Volley request that sends a form-style parameter map, lets callers add headers, and delivers the
 * reply body as a JSONObject. Headers added with addExtraHeader are merged in getHeaders when the
 * request is dispatched, so they must be added before it is queued. parseNetworkResponse decodes
 * the body on Volley's worker thread, and deliverResponse passes the result to the response
 * listener.
 */
package com.lemon.sz.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class NormalPostRequest extends Request<JSONObject>
{
    private Response.Listener<JSONObject> mListener  = null;
    private Map<String, String>           mMap       = null;
    private Map<String, String>           mExtraHeaderInfo = null;

    public NormalPostRequest(int method, String url, Response.ErrorListener listener, Response.Listener<JSONObject> responseListener,
                             Map<String, String> map)
    {
        super(method, url, listener);
        this.mListener = responseListener;
        this.mMap = map;
    }

    /**
     * Volley encodes this map as the URL-encoded body for POST and PUT; a null map sends no body.
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError
    {
        return mMap;
    }
    
    /**
     * Creates the header map on first use; a repeated key replaces the earlier value.
     */
    public Map<String, String> addExtraHeader(String key, String value)
    {
        if ( mExtraHeaderInfo == null)
            mExtraHeaderInfo = new HashMap<String,String>();
        mExtraHeaderInfo.put(key,value);
        return mExtraHeaderInfo;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError
    {
            Map<String, String> headers = super.getHeaders();
            // Volley's default headers are an empty immutable map, so an empty result is replaced
            // with a HashMap before the extra headers are written in.
            if (headers.isEmpty()) {
                headers = new HashMap<String, String>();
            }   
            // Extra headers overwrite any same-named header from the superclass.
            if ( mExtraHeaderInfo!= null )
            {
                Set<String> keys = mExtraHeaderInfo.keySet();
                if (keys !=null)
                {
                    Iterator<String> it = keys.iterator();
                    while( it.hasNext())
                    {
                        String key = it.next();
                        String info = mExtraHeaderInfo.get(key);
                        headers.put( key,info);
                    }
                }
            }
            return headers;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response)
    {
        try
        {
            // The charset comes from the Content-Type header, and the cache entry is built from
            // the response headers.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            return Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e)
        {
            return Response.error(new ParseError(e));
        } catch (JSONException je)
        {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response)
    {
        mListener.onResponse(response);
    }
}
