/*
 * Builds the request for the getDBList call. A static helper creates a module holding a category
 * and queues it asynchronously on the given WebService. getWebServiceRequestParams maps the
 * GET_DB_LIST type to a bundle whose only parameter is that category.
 */
package com.dralatix.webservice.module;

import com.dralatix.tools.log.QL;
import com.dralatix.webservice.WebService;

/**
 * Implements requestBundle to getDatabasesList.
 */
@Deprecated
public class ApplicationModule extends WebServiceModule {

    public static void getDatabasesList(WebService ws, String category) {
        ApplicationModule md = new ApplicationModule(category);
        // The method type passed here is the one getWebServiceRequestParams switches on to build
        // the params.
        ws.requestAsynchronously(METHOD_TYPES.GET_DB_LIST, md, false);
    }

    String mCategory;

    private ApplicationModule(String category) {
        mCategory = category;
    }

    @Override
    public RequestBundle getWebServiceRequestParams(int type) {
        RequestBundle bundle = null;
        switch (type) {
            case METHOD_TYPES.GET_DB_LIST:
                bundle = getGetDbListParams(type);
                break;
            // Any other type is logged and yields a null bundle.
            default:
                QL.with(this).e("No matching Method types found in getRequestParams");
                break;
        }
        return bundle;
    }

    /**
     * Returns a RequestBundle for the getDBList method.
     *
     * @return RequestBundle
     */
    private RequestBundle getGetDbListParams(int type) {

        // The category is the single positional parameter; a null category still produces a
        // one-element array.
        Object[] params = {
                mCategory
        };

        RequestBundle bundle = new RequestBundle("getDBList", type,
                "", params);

        return bundle;
    }
}
