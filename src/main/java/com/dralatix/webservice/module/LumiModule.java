/*
 * Declares a module whose attendee-info helper sends nothing and whose request parameters are
 * always null.
 */
package com.dralatix.webservice.module;

import com.dralatix.webservice.WebService;

public class LumiModule extends WebServiceModule {
    
    public static void sendAttendeeInfo(WebService ws){
        
    }

    @Override
    protected RequestBundle getWebServiceRequestParams(int type) {
        return null;
    }
}
