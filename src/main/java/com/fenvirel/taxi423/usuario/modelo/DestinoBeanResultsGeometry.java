/*
 * Geometry part of one result entry, with a viewport and a location; DestinoBean.getResultados
 * reads only the location's lat and lng to fill in coordinates.
 */
package com.fenvirel.taxi423.usuario.modelo;

public class DestinoBeanResultsGeometry {
    private DestinoBeanResultsGeometryViewport viewport;
    private DestinoBeanResultsGeometryLocation location;

    public DestinoBeanResultsGeometryViewport getViewport() {
        return viewport;
    }

    public void setViewport(DestinoBeanResultsGeometryViewport viewport) {
        this.viewport = viewport;
    }

    public DestinoBeanResultsGeometryLocation getLocation() {
        return location;
    }

    public void setLocation(DestinoBeanResultsGeometryLocation location) {
        this.location = location;
    }
}
