/*
 * Gives each new HTTP client a fresh parameter set with fixed connect and read timeouts.
 */
package com.dralatix.webservice;

import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The connection settings shared by every request of the app.
 */
public class MyDefaultHttpParams {

	/**
	 * Both values are in milliseconds: 30 seconds to connect, and 60 seconds of socket silence
	 * before a read fails.
	 */
	public static final int CONNECTION_TIMEOUT = 30000;
	public static final int SOCKET_TIMEOUT = 60000;

	public static HttpParams getMyDefaultHttpParams() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
		return params;
	}
}
