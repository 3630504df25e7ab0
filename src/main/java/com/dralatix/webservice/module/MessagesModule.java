/*
 * Builds the requests that send an in-app or email message to a list of recipients and that fetch
 * messages for a timestamp, and turns the fetch reply into Message records. Each static entry
 * point stores its arguments in a new instance and queues it on WebService with a method code. The
 * service passes that code back to getWebServiceRequestParams and handleResponse on the same
 * instance. The two send paths build identical parameter arrays and differ only in the remote
 * method name.
 */
package com.dralatix.webservice.module;

import android.os.Bundle;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.model.Message;
import com.dralatix.quickstart.model.User;
import com.dralatix.tools.log.QL;
import com.dralatix.webservice.WebService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagesModule extends WebServiceModule {
	
	/**
	 * Bundle key under which a successful fetch stores the reply's vintageTimestamp string for the
	 * caller to read.
	 */
	public static final String VINTAGE_TIMESTAMP = "vintageTimestamp";
	private String mTimeStamp;
	private String mSubject;
	private String mBody;
	/**
	 * Recipient ids for the send paths; the fetch path leaves this, the subject and the body null,
	 * and the send paths leave mTimeStamp null.
	 */
	private ArrayList<String> mTo;

	public static void sendAppMessage(WebService service, ArrayList<String> to,
			String subject, String body) {
		MessagesModule md = new MessagesModule(to,subject,body);
		service.requestAsynchronously(METHOD_TYPES.SEND_APP_MESSAGE, md, true);
	}
	
	public static void sendEmailMessage(WebService service, ArrayList<String> to,
			String subject, String body) {
		MessagesModule md = new MessagesModule(to,subject,body);
		service.requestAsynchronously(METHOD_TYPES.SEND_EMAIL_MESSAGE, md, true);
	}

	public static void getMessages(WebService service, String timestamp) {
		MessagesModule md = new MessagesModule(timestamp);
		service.requestAsynchronously(METHOD_TYPES.GET_MESSAGES, md, false);
	}

	private MessagesModule(String timestamp) {
		this.mTimeStamp = timestamp;
	}

	private MessagesModule(ArrayList<String> to,String subject,String body) {
		this.mSubject = subject;
		this.mBody = body;
		this.mTo = to;
	}

	/**
	 * Maps the method code to its parameter builder; an unknown code is logged and a null bundle
	 * is returned.
	 */
	@Override
	public RequestBundle getWebServiceRequestParams(int requestMethod) {
		RequestBundle bundle = null;
		switch (requestMethod) {
		case METHOD_TYPES.GET_MESSAGES:
			bundle = getGetMessagesParams(requestMethod);
			break;
		case METHOD_TYPES.SEND_EMAIL_MESSAGE:
			bundle = getSendEmailMessageParams(requestMethod);
			break;
		case METHOD_TYPES.SEND_APP_MESSAGE:
			bundle = getSendAppMessageParams(requestMethod);
			break;
		default:
			QL.with(this).e("No matching Method types found in getRequestParams");
			break;
		}
		return bundle;
	}

	/**
	 * Only the fetch reply is parsed; both send codes and any other code return null without
	 * reading the response.
	 */
	@Override
	public ArrayList<? extends ActiveRecord> handleResponse(int requestMethod,
			JSONObject response, Bundle bundle) throws JSONException {
		ArrayList<? extends ActiveRecord> list = null;
		switch (requestMethod) {
		case METHOD_TYPES.GET_MESSAGES:
			list = handleGetMessagesResponses(response,bundle);
			break;
		default:
			break;
		}
		return list;
	}
	
	/**
	 * Copies each recipient id into a JSON array in list order, so ["12", "40"] becomes a
	 * two-element array and an empty list gives an empty array. Parameters go out as token,
	 * recipients, subject, body, and the email builder below uses the same order.
	 */
	private RequestBundle getSendAppMessageParams(int requestMethod) {
		JSONArray toAttendeeIds = new JSONArray();
		for (String to : mTo) {
			toAttendeeIds.put(to);
		}
		Object[] params = new Object[] {
				User.getUserAuthenticationToken(),
				toAttendeeIds,
				mSubject,
				mBody
		};
		RequestBundle bundle = new RequestBundle("sendInAppMessage", requestMethod,
				"", params);
		return bundle;
	}
	
	private RequestBundle getSendEmailMessageParams(int requestMethod) {
		JSONArray toAttendeeIds = new JSONArray();
		for (String to : mTo) {
			toAttendeeIds.put(to);
		}
		Object[] params = new Object[] {
				User.getUserAuthenticationToken(),
				toAttendeeIds,
				mSubject,
				mBody
		};
		RequestBundle bundle = new RequestBundle("sendEmailMessage", requestMethod,
				"", params);
		return bundle;
	}

	/**
	 * Sends the auth token followed by the timestamp given to getMessages.
	 */
	private RequestBundle getGetMessagesParams(int requestMethod) {
		Object[] params = new Object[] {
				User.getUserAuthenticationToken(),
				mTimeStamp
		};
		RequestBundle bundle = new RequestBundle("getMessages", requestMethod, "", params);
		return bundle;
	}
	
	/**
	 * Outbox entries are added first, tagged "Sent", then inbox entries tagged "Inbox", so 2
	 * outbox and 3 inbox items that all parse give a 5-item list in that order. An entry whose
	 * Message constructor throws is logged and skipped. A missing "outbox", "inbox" or
	 * "vintageTimestamp" key, or an entry that is not an object, throws JSONException out of the
	 * method.
	 */
	private ArrayList<? extends ActiveRecord> handleGetMessagesResponses(JSONObject response, Bundle bundle) throws JSONException {
		ArrayList<Message> messageList = new ArrayList<Message>();
		JSONArray outboxArray = response.getJSONArray("outbox");
		for (int i = 0; i < outboxArray.length(); i++) {
			JSONObject obj = outboxArray.getJSONObject(i);
			try {
				Message msg = new Message(obj,"Sent");
				messageList.add(msg);
			} catch (ClassCastException e) {
				QL.with(this).e("Could not cast or commit JSON update: " + " " +  e.getMessage());
			} catch (Exception e) {
				QL.with(this).e("Could not initialize or commit JSON update: " + e.getMessage());
			}
		}
		JSONArray inboxArray = response.getJSONArray("inbox");
		for (int i = 0; i < inboxArray.length(); i++) {
			JSONObject obj = inboxArray.getJSONObject(i);
			try {
				Message msg = new Message(obj,"Inbox");
				messageList.add(msg);
			} catch (ClassCastException e) {
				QL.with(this).e("Could not cast or commit JSON update: " + " " +  e.getMessage());
			} catch (Exception e) {
				QL.with(this).e("Could not initialize or commit JSON update: " + e.getMessage());
			}
		}
		// The bundle must be non-null here, because the timestamp is written into it only after
		// both arrays are parsed.
		String vintageTime = response.getString("vintageTimestamp");
		bundle.putString(VINTAGE_TIMESTAMP, vintageTime);
		return messageList;
	}
}
