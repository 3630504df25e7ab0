package com.dralatix.webservice;

import android.util.Base64;

import com.dralatix.quickstart.model.User;

import org.apache.http.client.methods.HttpPost;

/**
 * Builds the POST requests of the app and the Authorization value that its own web pages get.
 */
public class MyDefaultHttpPost {

	public static HttpPost getMyDefaultHttpPost(String url) {
		HttpPost request = new HttpPost(url);
		request.setHeader("User-Agent", "Android");
		return request;
	}

	/**
	 * Basic credentials of the logged-in attendee: the attendee id and the authentication token.
	 */
	public static String getAuthenticationHeader() {
		String credentials = User.getUserAttendeeId() + ":" + User.getUserAuthenticationToken();
		return "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
	}
}
