// Stand-in for Shutter's result: the image file.
package com.levibostian.shutter_android.vo;

public class ShutterResult {

    private final String absoluteImageFilePath;

    public ShutterResult(String absoluteImageFilePath) {
        this.absoluteImageFilePath = absoluteImageFilePath;
    }

    public String getAbsoluteImageFilePath() {
        return absoluteImageFilePath;
    }
}
