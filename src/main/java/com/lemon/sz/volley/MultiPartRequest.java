/*
 * Sends a POST whose multipart/form-data body carries text fields and files, and reads the reply
 * as a JSON object. The constructors copy the file labels and files. Volley then calls
 * getBodyContentType for the header and getBody for the bytes, and both use the same boundary for
 * this request. parseNetworkResponse turns the reply bytes into a JSONObject, and deliverResponse
 * hands that object to the listener.
 */
package com.lemon.sz.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A multipart/form-data POST of form fields and files; the reply is a JSON object.
 */
public class MultiPartRequest extends Request<JSONObject> {

	/**
	 * The random UUID without hyphens makes it unlikely that the boundary appears inside a field
	 * value or a file. It is fixed for each request, so the header and the body always agree.
	 */
	private final String mBoundary = "----LemonFood" + UUID.randomUUID().toString().replace("-", "");
	private final Response.Listener<JSONObject> mListener;
	private final List<String> mFileLabels;
	private final List<File> mFiles;
	private final Map<String, String> mParams;

	/** One file under fileLabel, with the fields of params. */
	public MultiPartRequest(String url, Response.ErrorListener errorListener,
			Response.Listener<JSONObject> listener, String fileLabel, File file,
			Map<String, String> params) {
		this(url, errorListener, listener, Collections.singletonList(fileLabel),
				Collections.singletonList(file), params);
	}

	/** Several files, the i-th under the i-th label, with the fields of params. */
	public MultiPartRequest(String url, Response.ErrorListener errorListener,
			Response.Listener<JSONObject> listener, List<String> fileLabels, List<File> files,
			Map<String, String> params) {
		super(Method.POST, url, errorListener);
		mListener = listener;
		// The lists are copied, so later changes by the caller do not change the body. params is
		// kept as given and must not be null by the time getBody runs.
		mFileLabels = new ArrayList<String>(fileLabels);
		mFiles = new ArrayList<File>(files);
		mParams = params;
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + mBoundary;
	}

	/**
	 * The fields first, then each file with its label; files beyond the labels are left out.
	 */
	@Override
	public byte[] getBody() throws AuthFailureError {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			// Each field becomes one part: a boundary line, its headers, a blank line, then the
			// value as UTF-8 text.
			for (Map.Entry<String, String> field : mParams.entrySet()) {
				write(bos, "--" + mBoundary + "\r\n");
				write(bos, "Content-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n");
				write(bos, "Content-Type: text/plain; charset=UTF-8\r\n\r\n");
				write(bos, field.getValue() + "\r\n");
			}
			// The loop stops at the shorter list, so with 3 files and 2 labels only the first two
			// files are sent.
			for (int i = 0; i < mFiles.size() && i < mFileLabels.size(); i++) {
				File file = mFiles.get(i);
				// The type is guessed from the file name's extension; when there is no guess, the
				// part falls back to application/octet-stream.
				String type = URLConnection.guessContentTypeFromName(file.getName());
				write(bos, "--" + mBoundary + "\r\n");
				write(bos, "Content-Disposition: form-data; name=\"" + mFileLabels.get(i)
						+ "\"; filename=\"" + file.getName() + "\"\r\n");
				write(bos, "Content-Type: "
						+ (type != null ? type : "application/octet-stream") + "\r\n\r\n");
				// The file is copied in 8 KB chunks, and the finally block closes the stream even
				// if a read fails.
				InputStream in = new FileInputStream(file);
				try {
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						bos.write(buf, 0, n);
					}
				} finally {
					in.close();
				}
				// This CRLF ends the file content before the next boundary line.
				write(bos, "\r\n");
			}
			// The closing boundary, with two trailing hyphens, ends the body.
			write(bos, "--" + mBoundary + "--\r\n");
		} catch (IOException e) {
			// Any read failure, such as a missing file, is rethrown as AuthFailureError, the only
			// checked exception getBody may throw.
			throw new AuthFailureError("无法读取上传的文件", e);
		}
		return bos.toByteArray();
	}

	private static void write(ByteArrayOutputStream bos, String text) throws IOException {
		bos.write(text.getBytes("UTF-8"));
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			// The bytes are decoded with the charset named in the response headers. An unsupported
			// charset name or malformed JSON becomes a ParseError instead of a success.
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			return Response.success(new JSONObject(json),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (IOException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		// mListener must not be null, since it is called here without a check.
		mListener.onResponse(response);
	}
}
