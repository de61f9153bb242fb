package com.quatania.guguxinge.androidbridge;

/**
 * The data of the navigation bridge call: where to navigate to.
 */
public class NaviEntry {
    private DestinationBean destination;

    public DestinationBean getDestination() {
        return destination;
    }

    /**
     * The destination coordinates.
     */
    public static class DestinationBean {
        private double latitude;
        private double longitude;

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }
}
