// Stand-in for the App Center Push notification.
package com.microsoft.appcenter.push;

/**
 * Carries only a title and a message, whereas App Center's PushNotification also exposes the
 * push's custom key-value data through getCustomData.
 */
public class PushNotification {

    private final String title;

    private final String message;

    public PushNotification(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
