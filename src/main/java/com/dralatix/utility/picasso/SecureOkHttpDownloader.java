/*
 * Loads an image URL for Picasso through the given OkHttp client's connection and turns Picasso's
 * network policy into a Cache-Control request header. Replies of 300 or above are rejected, and a
 * response is marked as cached when its source header says so. shutdown closes the client's
 * response cache when it is an OkHttp Cache.
 */
package com.dralatix.utility.picasso;

import android.net.Uri;

import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.NetworkPolicy;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ResponseCache;
import java.net.URL;

/**
 * Picasso downloader over an OkHttp 1.x client, so images load through the client's SSL socket
 * factory and response cache.
 */
public class SecureOkHttpDownloader implements Downloader {

	/**
	 * These are the headers that may name where a response came from. load reads the OkHttp one
	 * first, then the Android one, and a value starting with CACHE counts as a cache hit.
	 */
	private static final String RESPONSE_SOURCE_OKHTTP = "OkHttp-Response-Source";
	private static final String RESPONSE_SOURCE_ANDROID = "X-Android-Response-Source";

	private final OkHttpClient mClient;

	public SecureOkHttpDownloader(OkHttpClient client) {
		mClient = client;
	}

	@Override
	public Response load(Uri uri, int networkPolicy) throws IOException {
		HttpURLConnection connection = mClient.open(new URL(uri.toString()));
		connection.setUseCaches(true);
		// A policy of 0 sets no header, so the cache keeps its own rules. Offline-only accepts a
		// cached copy of any age. Otherwise the flags combine: no disk read and no disk write give
		// "no-cache,no-store".
		if (networkPolicy != 0) {
			if (NetworkPolicy.isOfflineOnly(networkPolicy)) {
				connection.setRequestProperty("Cache-Control", "only-if-cached,max-age=2147483647");
			} else {
				StringBuilder cacheControl = new StringBuilder();
				if (!NetworkPolicy.shouldReadFromDiskCache(networkPolicy)) {
					cacheControl.append("no-cache");
				}
				if (!NetworkPolicy.shouldWriteToDiskCache(networkPolicy)) {
					if (cacheControl.length() > 0) {
						cacheControl.append(',');
					}
					cacheControl.append("no-store");
				}
				connection.setRequestProperty("Cache-Control", cacheControl.toString());
			}
		}

		int responseCode = connection.getResponseCode();
		// Any status of 300 or above, redirects included, becomes a ResponseException carrying the
		// code and the policy.
		if (responseCode >= 300) {
			connection.disconnect();
			throw new ResponseException(responseCode + " " + connection.getResponseMessage(), networkPolicy, responseCode);
		}

		String responseSource = connection.getHeaderField(RESPONSE_SOURCE_OKHTTP);
		if (responseSource == null) {
			responseSource = connection.getHeaderField(RESPONSE_SOURCE_ANDROID);
		}
		boolean fromCache = responseSource != null && responseSource.startsWith("CACHE");
		// The value is -1 when the header is missing or not a number, which means the length is
		// unknown.
		long contentLength = connection.getHeaderFieldInt("Content-Length", -1);
		return new Response(connection.getInputStream(), fromCache, contentLength);
	}

	@Override
	public void shutdown() {
		// Only an OkHttp Cache is closed here, and a failure to close it is ignored.
		ResponseCache cache = mClient.getResponseCache();
		if (cache instanceof Cache) {
			try {
				((Cache) cache).close();
			} catch (IOException ignored) {
			}
		}
	}
}
