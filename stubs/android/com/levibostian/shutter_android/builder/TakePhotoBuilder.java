// Stand-in for Shutter's camera builder: takes a photo into a file in the app's private external storage dir.
package com.levibostian.shutter_android.builder;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.levibostian.shutter_android.vo.ShutterResult;

import java.io.File;
import java.io.IOException;

public class TakePhotoBuilder implements ShutterResultListener {

    private static final int REQUEST_CODE = 3002;

    private final Activity activity;

    private ShutterResultCallback callback;

    private File file;

    public TakePhotoBuilder(Activity activity) {
        this.activity = activity;
    }

    /** The private app external storage dir is the only place photos go, so there is nothing to choose. */
    public TakePhotoBuilder usePrivateAppExternalStorage() {
        return this;
    }

    /** Needs a FileProvider with authority "<packageName>.fileprovider" that shares the external files dir. */
    public ShutterResultListener snap(ShutterResultCallback callback) {
        this.callback = callback;
        try {
            file = File.createTempFile("photo_", ".jpg", activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (IOException | IllegalArgumentException | ActivityNotFoundException e) {
            callback.onError("The camera could not be started", e);
        }
        return this;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) return false;
        if (resultCode == Activity.RESULT_OK) {
            callback.onComplete(new ShutterResult(file.getAbsolutePath()));
        } else {
            file.delete();
            callback.onError("No photo was taken", new IllegalStateException("No photo was taken"));
        }
        return true;
    }
}
