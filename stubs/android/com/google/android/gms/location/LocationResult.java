// Stand-in for Play services' LocationResult.
package com.google.android.gms.location;

import android.location.Location;

public class LocationResult {

    /**
     * One location, where Play services keeps a list and gives its last.
     */
    private final Location lastLocation;

    public LocationResult(Location lastLocation) {
        this.lastLocation = lastLocation;
    }

    public Location getLastLocation() {
        return lastLocation;
    }
}
