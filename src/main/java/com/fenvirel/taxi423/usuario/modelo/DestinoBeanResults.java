package com.fenvirel.taxi423.usuario.modelo;

/**
 * One place of the search answer: its name, formatted address and geometry.
 */
public class DestinoBeanResults {
    private String name;
    private String formatted_address;
    private DestinoBeanResultsGeometry geometry;

    public String getName() {
        return name;
    }

    public String getFormatted_address() {
        return formatted_address;
    }

    public DestinoBeanResultsGeometry getGeometry() {
        return geometry;
    }
}
