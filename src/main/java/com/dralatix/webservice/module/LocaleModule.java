package com.dralatix.webservice.module;

import com.dralatix.tools.log.QL;
import com.dralatix.webservice.WebService;

/**
 * Fetches the event's available locales. The module keeps nothing: the callers read the raw
 * result {locales:[..]} in webServiceCalbackWithJson.
 */
public class LocaleModule extends WebServiceModule {

	public static void getAvailableLocales(WebService service) {
		service.requestAsynchronously(METHOD_TYPES.LOCALIZATION_GET_AVAILABLE_LOCALES, new LocaleModule(), false);
	}

	@Override
	protected RequestBundle getWebServiceRequestParams(int requestMethod) {
		RequestBundle bundle = null;
		switch (requestMethod) {
		case METHOD_TYPES.LOCALIZATION_GET_AVAILABLE_LOCALES:
			bundle = new RequestBundle(METHOD_NAMES.LOCALIZATION_GET_AVAILABLE_LOCALES, requestMethod, "", new Object[] {});
			break;
		default:
			QL.with(this).e("No matching Method types found in getRequestParams");
			break;
		}
		return bundle;
	}
}
