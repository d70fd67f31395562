package com.fenvirel.taxi423.usuario.modelo;

/**
 * Southwest corner of the viewport box.
 */
public class DestinoBeanResultsGeometryViewportSouthwest {
    private double lat;
    private double lng;
}
