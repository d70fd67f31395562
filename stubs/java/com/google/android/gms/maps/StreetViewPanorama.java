// Stand-in for Google Play services' StreetViewPanorama: keeps the position the panorama is shown at.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class StreetViewPanorama {
    private LatLng posicion;

    StreetViewPanorama() {
    }

    public void setPosition(LatLng position) {
        posicion = position;
    }

    /** host side: the point the screen would show. */
    public LatLng getPosicion() {
        return posicion;
    }
}
