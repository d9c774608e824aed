/*
 * Stand-in for the Maps SDK's map (its renderer can't be had here): keeps the map type, camera
 * and markers, and shows them as text on a background of the map type's colour.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    private static final String[] TYPES = {"none", "normal", "satellite", "terrain", "hybrid"};
    private static final int[] COLORS = {Color.LTGRAY, 0xFFE8F0D8, 0xFF2E4A2E, 0xFFD8C8A8, 0xFF3A5A3A};

    private final TextView view;
    private final List<MarkerOptions> markers = new ArrayList<>();
    private int mapType = 1;
    private LatLng camera;

    GoogleMap(TextView view) {
        this.view = view;
        show();
    }

    public void setMapType(int type) {
        mapType = type;
        show();
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
        show();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.target;
        show();
    }

    private void show() {
        StringBuilder text = new StringBuilder("map: " + TYPES[mapType]);
        if (camera != null) {
            text.append(", camera ").append(camera);
        }
        for (MarkerOptions marker : markers) {
            text.append("\nmarker ").append(marker.getTitle()).append(" at ").append(marker.getPosition());
        }
        view.setText(text);
        view.setBackgroundColor(COLORS[mapType]);
        view.setTextColor(mapType == 2 || mapType == 4 ? Color.WHITE : Color.BLACK);
    }
}
