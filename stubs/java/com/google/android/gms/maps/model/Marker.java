// Stand-in for Google Play services' Marker: a marker on a map; remove() takes it off the map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> marcadoresDelMapa;
    private LatLng position;
    private String title;
    private BitmapDescriptor icon;

    /** Used by GoogleMap.addMarker: the marker is kept in the map's list until remove(). */
    public Marker(MarkerOptions opciones, List<Marker> marcadoresDelMapa) {
        this.marcadoresDelMapa = marcadoresDelMapa;
        this.position = opciones.getPosition();
        this.title = opciones.getTitle();
        this.icon = opciones.getIcon();
        marcadoresDelMapa.add(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void remove() {
        marcadoresDelMapa.remove(this);
    }
}
