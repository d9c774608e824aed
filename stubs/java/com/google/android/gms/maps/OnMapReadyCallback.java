/*
 * Stand-in for the Maps SDK (its renderer can't be had here): told when the map is ready.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
