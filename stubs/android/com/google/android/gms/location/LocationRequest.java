// Stand-in for Play services' LocationRequest.
package com.google.android.gms.location;

public class LocationRequest {

    /** The fused provider's default interval: one hour. */
    private final long interval = 60 * 60 * 1000L;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public long getInterval() {
        return interval;
    }
}
