// Stand-in for Shutter (shutter_android): gets a photo from the gallery or the camera through intents.
package com.levibostian.shutter_android;

import android.app.Activity;

import com.levibostian.shutter_android.builder.PhotoGalleryBuilder;
import com.levibostian.shutter_android.builder.TakePhotoBuilder;

public class Shutter {

    private final Activity activity;

    private Shutter(Activity activity) {
        this.activity = activity;
    }

    public static Shutter with(Activity activity) {
        return new Shutter(activity);
    }

    public PhotoGalleryBuilder getPhotoFromGallery() {
        return new PhotoGalleryBuilder(activity);
    }

    public TakePhotoBuilder takePhoto() {
        return new TakePhotoBuilder(activity);
    }
}
