/*
 * Builds the requests that register a device's push registration id with the server, along with
 * attendee and device details, and that unregister it. Each entry point stores its arguments in an
 * instance queued on WebService. The service calls getUrl and getWebServiceRequestParams on that
 * instance, and getUrl fills in the RPC url when the caller gave none. Both requests wrap their
 * fields in one JSONObject sent as the only parameter.
 */
package com.dralatix.webservice.module;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.dralatix.quickstart.configuration.QMSnapApp;
import com.dralatix.tools.log.QL;
import com.dralatix.webservice.WebService;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationModule extends WebServiceModule {
	
	private Context mContext;
	private String mRegistration;
	/**
	 * Target url; when empty, getUrl resolves it from QMSnapApp.getRpcUrl on first use.
	 */
	private String mUrl = "";
	private String mAttendeeId;
	
	private PushNotificationModule(){}
	
	private PushNotificationModule(Context context, String registration, String attendeeId, String url){
		this.mContext = context;
		this.mRegistration = registration;
		this.mAttendeeId = attendeeId;
		this.mUrl = url;
	}

	/**
	 * Registers the device for push notifications using the default RPC url.
	 */
	public static void registerPushNotification(WebService service, Context context, String registration, String attendeeId){
		registerPushNotification(service, context, registration, attendeeId, "");
	}
	
	/**
	 * Registers the device for push notifications; an empty url falls back to the RPC url.
	 */
	public static void registerPushNotification(WebService service, Context context, String registration, String attendeeId, String url){
		PushNotificationModule pushNotificationModule = new PushNotificationModule(context, registration, attendeeId, url);
		service.requestAsynchronously(METHOD_TYPES.REGISTER_PUSH_NOTIFICATION, pushNotificationModule, true);
	
	}
	
	/**
	 * Unregisters the device from push notifications.
	 */
	public static void unregisterPushNotification(WebService service, String registration, String url){
		// The context is null and the attendee id empty; the unregister request reads only the
		// registration id and the url.
		PushNotificationModule pushNotificationModule = new PushNotificationModule(null, registration, "", url);
		service.requestAsynchronously(METHOD_TYPES.UNREGISTER_PUSH_NOTIFICATION, pushNotificationModule, true);
	
	}

	@Override
	public RequestBundle getWebServiceRequestParams(int requestMethod) {
		RequestBundle bundle = null;
		switch(requestMethod){
		case METHOD_TYPES.REGISTER_PUSH_NOTIFICATION:
			bundle = getRegisterPushNotificationParams(requestMethod);
			break;
		case METHOD_TYPES.UNREGISTER_PUSH_NOTIFICATION:
			bundle = getUnregisterPushNotificationBundle(requestMethod);
			break;
		default:
			QL.with(this).e("No matching Method types found in getRequestParams");
			break;
		}
		return bundle;
	}
	
	/**
	 * Resolves lazily and caches the result: the first call with an empty or null mUrl stores
	 * getRpcUrl(method), so later calls return that stored url even for a different method name.
	 */
	@Override
	public String getUrl(String method, int requestMethod) {
		if(TextUtils.isEmpty(mUrl)){
			mUrl = QMSnapApp.getRpcUrl(method);
		}
		
		return mUrl;
	}
	
	private RequestBundle getUnregisterPushNotificationBundle(int requestMethod){
		JSONObject _params = new JSONObject();
		try {
			_params.put("registrationid", mRegistration);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Object[] params = new Object[] {
				_params
		};
		// Unlike registration, this passes mUrl into the bundle itself. It therefore holds the
		// caller's url, or the resolved RPC url if getUrl ran before this builder, or otherwise an
		// empty string.
		RequestBundle bundle = new RequestBundle(mUrl, "pushUnregister", requestMethod, "", params);
		return bundle;
	}
	
	/**
	 * Device name and manufacturer/model are URL-encoded with the platform default charset, so a
	 * model string like "Maker/X1 Pro" becomes "Maker%2FX1+Pro"; the OS release is sent unencoded.
	 * A JSONException while filling the object is printed, and the request still goes out with the
	 * fields set so far.
	 */
	private RequestBundle getRegisterPushNotificationParams(int requestMethod){
		String deviceToke = mRegistration;
		String deviceName = URLEncoder.encode(android.os.Build.DEVICE);
		String deviceModel = URLEncoder.encode(android.os.Build.MANUFACTURER + "/" + android.os.Build.MODEL);
		String deviceVersion = android.os.Build.VERSION.RELEASE;
		JSONObject _params = new JSONObject();
		try {
			_params.put("attendeeid", mAttendeeId);
			_params.put("registrationid", deviceToke);
			_params.put("devicename", deviceName);
			_params.put("devicemodel", deviceModel);
			_params.put("deviceversion", deviceVersion);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Object[] params = new Object[] {
				_params
		};
		RequestBundle bundle = new RequestBundle("pushRegister", requestMethod, "", params);
		return bundle;
	}
	
	@Deprecated
	private RequestBundle getRegisterPushNotificationBundle(int requestMethod){
		String appname = mContext.getPackageName();
		PackageManager p = mContext.getPackageManager();
	    String packageName = mContext.getPackageName();
	    String appversion = "";
		try {
			PackageInfo info = p.getPackageInfo(packageName, 0);
			appversion = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {}
	    
		String deviceUid = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
		String deviceToke = mRegistration;
		String deviceName = URLEncoder.encode(android.os.Build.DEVICE);
		String deviceModel = URLEncoder.encode(android.os.Build.MANUFACTURER+"/"+android.os.Build.MODEL);
		String deviceVersion = android.os.Build.VERSION.RELEASE;
		String webServiceValues = String.format("appname=%s&appversion=%s&deviceuid=%s&devicetoken=%s&devicename=%s&devicemodel=%s&deviceversion=%s"
				,appname,appversion,deviceUid,deviceToke,deviceName,deviceModel,deviceVersion);
		
		return null;
	}

}
