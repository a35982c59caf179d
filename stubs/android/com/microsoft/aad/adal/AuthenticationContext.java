// Stand-in for the ADAL authentication context: there is no sign-in server, so every token request ends in onError.
package com.microsoft.aad.adal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class AuthenticationContext {

    private final String authority;

    private final TokenCacheStore cache = new TokenCacheStore();

    public AuthenticationContext(Context context, String authority, boolean validateAuthority) {
        this.authority = authority;
    }

    public TokenCacheStore getCache() {
        return cache;
    }

    public void acquireTokenSilentAsync(String resource, String clientId, String userId,
                                        AuthenticationCallback<AuthenticationResult> callback) {
        fail(callback);
    }

    public void acquireToken(Activity activity, String resource, String clientId, String redirectUri, String loginHint,
                             PromptBehavior prompt, String extraQueryParameters,
                             AuthenticationCallback<AuthenticationResult> callback) {
        fail(callback);
    }

    /** No sign-in activity is started, so there is no result to handle. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Calls back later on the main thread, as an asynchronous request would. */
    private void fail(AuthenticationCallback<AuthenticationResult> callback) {
        Exception error = new IllegalStateException("No sign-in server for " + authority);
        new Handler(Looper.getMainLooper()).post(() -> callback.onError(error));
    }
}
