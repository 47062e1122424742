package com.lemon.sz.volley;

import com.android.volley.toolbox.HurlStack;

/**
 * The HTTP stack of the shared request queue: Volley's HurlStack, over http or https, with the
 * system's certificate checks.
 */
public class SslHttpStack extends HurlStack {

	/**
	 * @param trustAll
	 *            whether to accept any server certificate; the app passes false, the only value
	 *            that this stack serves
	 */
	public SslHttpStack(boolean trustAll) {
	}
}
