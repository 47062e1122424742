package com.lemon.sz.volley;

import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * The HTTP stack of the shared request queue: Volley's HurlStack, over http or https.
 */
public class SslHttpStack extends HurlStack {

	private final boolean mTrustAll;

	/**
	 * @param trustAll
	 *            true accepts any server certificate and host name (a server with a self-signed
	 *            certificate); false keeps the system's checks
	 */
	public SslHttpStack(boolean trustAll) {
		mTrustAll = trustAll;
	}

	@Override
	protected HttpURLConnection createConnection(URL url) throws IOException {
		HttpURLConnection connection = super.createConnection(url);
		if (mTrustAll && connection instanceof HttpsURLConnection) {
			HttpsURLConnection https = (HttpsURLConnection) connection;
			try {
				SSLContext context = SSLContext.getInstance("TLS");
				context.init(null, new TrustManager[] { new X509TrustManager() {
					public void checkClientTrusted(X509Certificate[] chain, String authType) {
					}

					public void checkServerTrusted(X509Certificate[] chain, String authType) {
					}

					public X509Certificate[] getAcceptedIssuers() {
						return new X509Certificate[0];
					}
				} }, null);
				https.setSSLSocketFactory(context.getSocketFactory());
			} catch (Exception e) {
				throw new IOException(e);
			}
			https.setHostnameVerifier(new HostnameVerifier() {
				public boolean verify(String hostname, SSLSession session) {
					return true;
				}
			});
		}
		return connection;
	}
}
