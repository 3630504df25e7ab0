/*
 * Sends survey answers and free-text posts for the current user. Each is queued with true as the
 * third argument of requestAsynchronously, where the settings and snap modules pass false. Both
 * builders check QMSnapApp.isLocaleEnabled when the bundle is built and append the locale as the
 * last positional parameter only when it returns true. Replies use the base handleResponse, which
 * returns null.
 */
package com.dralatix.webservice.module;

import com.dralatix.quickstart.configuration.QMSnapApp;
import com.dralatix.quickstart.model.User;
import com.dralatix.tools.log.QL;
import com.dralatix.webservice.WebService;

import org.json.JSONArray;

/**
 * Survey and post submissions. Along with MySchedulesModule, these are the only modules here
 * that report PRIORITY_HIGH.
 */
public class SurveysModule extends WebServiceModule{


	private String mSurveySessionId;
	private String mObjectId;
	private String mContent;
	/**
	 * Survey answers, sent as a nested JSON array parameter; set only by the survey constructor,
	 * like mSurveySessionId.
	 */
	private JSONArray mResponse;
	private String mLocale;

	public static void submitPost(WebService webService, String objectId, String content, String locale) {
		SurveysModule md = new SurveysModule(objectId, content, locale);
		webService.requestAsynchronously(METHOD_TYPES.SUBMIT_POST, md, true);
	}

	public static void submitSurvey(WebService webService, String surveySessionId, JSONArray response, String locale) {
		SurveysModule md = new SurveysModule(surveySessionId,response, locale);
		webService.requestAsynchronously(METHOD_TYPES.SUBMIT_SURVEY, md, true);
	}


	@Override
	public int getPriority() {
		return WebServiceModule.PRIORITY_HIGH;
	}

	/**
	 * The two constructors differ only in the type of their second parameter, so passing a bare
	 * null there would not compile as ambiguous.
	 */
	private SurveysModule(String surveySessionId, JSONArray response, String locale) {
		super();
		mSurveySessionId = surveySessionId;
		mResponse = response;
		mLocale = locale;
	}

	private SurveysModule(String objectId, String content, String locale) {
		super();
		mObjectId = objectId;
		mContent = content;
		mLocale = locale;
	}
	
	@Override
	public RequestBundle getWebServiceRequestParams(final int requestType) {
		RequestBundle requestBundle = null;
		switch (requestType) {
		case METHOD_TYPES.SUBMIT_POST:
			requestBundle = getSubmitPostParams(requestType);
			break;
		case METHOD_TYPES.SUBMIT_SURVEY:
			requestBundle = getSubmitSurveyParams(requestType);
			break;
		case METHOD_TYPES.GET_COMOPLETED_SURVEYS:
			// Accepted without building anything, so it yields null without the error log.
			break;
		default:
			QL.with(this).e("No matching Method types found in getRequestParams");
			break;
		}
		return requestBundle;
	}
	
	private RequestBundle getSubmitPostParams(int methodType) {
		RequestBundle requestBundle;
		// The locale check runs when the request is built, so a setting changed between submitPost
		// and the build is what counts.
		if(QMSnapApp.isLocaleEnabled()) {
			requestBundle = new RequestBundle(
					METHOD_NAMES.SUBMIT_POST,
					methodType,
					"",
					new Object[]{
							User.getUserAuthenticationToken(),
							mContent,
							mObjectId,
							mLocale
					});
		}else {
			requestBundle = new RequestBundle(
					METHOD_NAMES.SUBMIT_POST,
					methodType,
					"",
					new Object[]{
							User.getUserAuthenticationToken(),
							mContent,
							mObjectId
					});
		}
		return requestBundle;
	}
	
	private RequestBundle getSubmitSurveyParams(int methodType) {
		RequestBundle requestBundle;
		if(QMSnapApp.isLocaleEnabled()) {
			// Only survey bundles pass the receiver class name as callback key; post bundles keep
			// the empty default.
			requestBundle = new RequestBundle(
					METHOD_NAMES.SUBMIT_SURVEY,
					methodType,
					"",
					new Object[]{
							User.getUserAuthenticationToken(),
							mSurveySessionId,
							mResponse,
							mLocale
					},
					"com.dralatix.callback.SurveyCallbackReceiver");
		}else {
			requestBundle = new RequestBundle(
					METHOD_NAMES.SUBMIT_SURVEY,
					methodType,
					"",
					new Object[]{
							User.getUserAuthenticationToken(),
							mSurveySessionId,
							mResponse
					},
					"com.dralatix.callback.SurveyCallbackReceiver");

		}

		return requestBundle;
	}
	    	    	
}
