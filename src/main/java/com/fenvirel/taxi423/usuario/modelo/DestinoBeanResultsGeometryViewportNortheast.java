package com.fenvirel.taxi423.usuario.modelo;

/**
 * Northeast corner of the viewport box.
 */
public class DestinoBeanResultsGeometryViewportNortheast {
    private double lat;
    private double lng;
}
