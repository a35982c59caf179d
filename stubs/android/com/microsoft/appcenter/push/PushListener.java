// Stand-in for the App Center Push listener.
package com.microsoft.appcenter.push;

import android.app.Activity;

public interface PushListener {
    void onPushNotificationReceived(Activity activity, PushNotification pushNotification);
}
