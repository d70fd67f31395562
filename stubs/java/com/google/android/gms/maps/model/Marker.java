// Stand-in for Google Play services' Marker: a marker shown on a map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final String title;

    /** Used by GoogleMap.addMarker: the marker is kept in the map's list. */
    public Marker(MarkerOptions opciones, List<Marker> marcadoresDelMapa) {
        this.title = opciones.getTitle();
        marcadoresDelMapa.add(this);
    }

    public String getTitle() {
        return title;
    }
}
