// Stand-in for Shutter's gallery builder: picks an image and copies it to a file in the cache dir.
package com.levibostian.shutter_android.builder;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.levibostian.shutter_android.vo.ShutterResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PhotoGalleryBuilder implements ShutterResultListener {

    private static final int REQUEST_CODE = 3001;

    private final Activity activity;

    private ShutterResultCallback callback;

    public PhotoGalleryBuilder(Activity activity) {
        this.activity = activity;
    }

    public ShutterResultListener snap(ShutterResultCallback callback) {
        this.callback = callback;
        try {
            activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            callback.onError("No app to pick a photo with", e);
        }
        return this;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) return false;
        Uri uri = data == null ? null : data.getData();
        if (resultCode != Activity.RESULT_OK || uri == null) {
            callback.onError("No photo was picked", new IllegalStateException("No photo was picked"));
            return true;
        }
        try (InputStream input = activity.getContentResolver().openInputStream(uri)) {
            File file = File.createTempFile("photo_", ".jpg", activity.getCacheDir());
            try (OutputStream output = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int count; (count = input.read(buffer)) > 0; ) output.write(buffer, 0, count);
            }
            callback.onComplete(new ShutterResult(file.getAbsolutePath()));
        } catch (IOException e) {
            callback.onError("The picked photo could not be read", e);
        }
        return true;
    }
}
