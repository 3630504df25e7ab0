package com.dralatix.webservice;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Builds the HTTP client every request uses. Each call gives a new client with its own cookie
 * store.
 */
public class MyDefaultHttpClient {

	public static DefaultHttpClient getMyDefaultHttpClient() {
		return new DefaultHttpClient(MyDefaultHttpParams.getMyDefaultHttpParams());
	}

	/**
	 * The SSL socket factory for clients outside Apache HttpClient (OkHttp for images).
	 */
	public static SSLSocketFactory getSSLJavaXSocketFactory() {
		return HttpsURLConnection.getDefaultSSLSocketFactory();
	}
}
