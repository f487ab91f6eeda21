/* Stand-in for Google Play services (its client only works through the Play services app, which is not here): just what the Location tab calls. */
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    long interval;
    int priority = PRIORITY_BALANCED_POWER_ACCURACY;

    public LocationRequest setInterval(long milliseconds) {
        interval = milliseconds;
        return this;
    }

    /* Updates come no faster than the interval anyway. */
    public LocationRequest setFastestInterval(long milliseconds) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
