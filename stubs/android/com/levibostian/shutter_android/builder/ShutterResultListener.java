// Stand-in for Shutter's result listener: the activity hands it its onActivityResult.
package com.levibostian.shutter_android.builder;

import android.content.Intent;

public interface ShutterResultListener {
    /** Returns whether the result belonged to the request and was handled. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
