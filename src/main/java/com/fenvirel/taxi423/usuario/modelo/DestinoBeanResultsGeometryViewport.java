/*
 * Viewport part of a result geometry, holding a southwest and a northeast corner object with plain
 * getters and setters and no checks. DestinoBean.getResultados never reads it, since only
 * geometry.location is used there.
 */
package com.fenvirel.taxi423.usuario.modelo;

public class DestinoBeanResultsGeometryViewport {
    private DestinoBeanResultsGeometryViewportSouthwest southwest;
    private DestinoBeanResultsGeometryViewportNortheast northeast;

    public DestinoBeanResultsGeometryViewportSouthwest getSouthwest() {
        return southwest;
    }

    public void setSouthwest(DestinoBeanResultsGeometryViewportSouthwest southwest) {
        this.southwest = southwest;
    }

    public DestinoBeanResultsGeometryViewportNortheast getNortheast() {
        return northeast;
    }

    public void setNortheast(DestinoBeanResultsGeometryViewportNortheast northeast) {
        this.northeast = northeast;
    }
}
