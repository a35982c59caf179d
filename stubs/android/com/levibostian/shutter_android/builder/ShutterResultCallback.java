// Stand-in for Shutter's result callback.
package com.levibostian.shutter_android.builder;

import com.levibostian.shutter_android.vo.ShutterResult;

public interface ShutterResultCallback {
    void onComplete(ShutterResult result);

    void onError(String humanReadableErrorMessage, Throwable error);
}
