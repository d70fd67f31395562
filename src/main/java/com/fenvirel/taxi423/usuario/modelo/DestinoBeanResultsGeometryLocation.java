package com.fenvirel.taxi423.usuario.modelo;

/**
 * Point location of one result.
 */
public class DestinoBeanResultsGeometryLocation {
    private double lat;
    private double lng;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
