// Stand-in for the App Center Push service: an App Center service with no push server, so no notification arrives.
package com.microsoft.appcenter.push;

import com.microsoft.appcenter.AbstractAppCenterService;
import com.microsoft.appcenter.utils.async.AppCenterFuture;

public class Push extends AbstractAppCenterService {

    private static Push instance;

    private PushListener listener;

    /** AppCenter.start gets the service through this method by reflection. */
    public static synchronized Push getInstance() {
        if (instance == null) instance = new Push();
        return instance;
    }

    public static AppCenterFuture<Boolean> isEnabled() {
        return getInstance().isInstanceEnabledAsync();
    }

    public static void setListener(PushListener listener) {
        getInstance().listener = listener;
    }

    @Override
    public String getServiceName() {
        return "Push";
    }

    @Override
    protected String getGroupName() {
        return "group_push";
    }

    @Override
    protected String getLoggerTag() {
        return "AppCenterPush";
    }
}
