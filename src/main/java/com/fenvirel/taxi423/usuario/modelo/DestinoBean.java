/*
 * Holds a parsed search response, made of an array of result entries and a status string, and
 * turns it into a list of DestinoSeleccionadoBean items to choose from. getResultados builds a new
 * list on every call. It puts a fixed map-pick entry first, then adds one entry per result,
 * copying the name, the full address, the text before the first comma, and the coordinates from
 * geometry.location. A result that throws while being copied is logged and skipped, so the list
 * can hold fewer than results.length + 1 items.
 */
package com.fenvirel.taxi423.usuario.modelo;

import com.fenvirel.taxi423.usuario.utils.Utils;

import java.util.ArrayList;

public class DestinoBean {

    private static final String TAG = DestinoBean.class.getSimpleName();
    /**
     * Used as both the name and the shortened address of the map-pick entry that getResultados
     * always puts first.
     */
    public static final String EN_MAPA = "Seleccionar en el mapa";

    private DestinoBeanResults[] results;
    private String status;

    public DestinoBeanResults[] getResults() {
        return results;
    }

    public void setResults(DestinoBeanResults[] results) {
        this.results = results;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ArrayList<DestinoSeleccionadoBean> getResultados() {
        ArrayList<DestinoSeleccionadoBean> listArrayList = new ArrayList<>();

        // First entry always lets the user pick the destination on the map
        DestinoSeleccionadoBean destinoSeleccionadoBean = new DestinoSeleccionadoBean();
        destinoSeleccionadoBean.setNombre(EN_MAPA);
        destinoSeleccionadoBean.setDireccion("Ir al mapa para seleccionar mi destino");
        destinoSeleccionadoBean.setDireccionFormateada(EN_MAPA);
        // The map-pick entry carries 0,0 coordinates, so its getLatLng gives the point (0, 0)
        // rather than a real place.
        destinoSeleccionadoBean.setLatitud(0d);
        destinoSeleccionadoBean.setLongitud(0d);
        listArrayList.add(destinoSeleccionadoBean);

        // A null or empty results array yields a list holding only the map-pick entry.
        if (results != null && results.length > 0) {
            for (int i = 0; i < results.length; i++) {
                try {
                    DestinoSeleccionadoBean destinoSeleccionadoBeanResult = new DestinoSeleccionadoBean();
                    String direccionFormateada = results[i].getFormatted_address();
                    // Keeps only the text before the first comma, e.g. "Calle 5 100, Centro,
                    // Ciudad" becomes "Calle 5 100"; an address without commas is kept whole.
                    if (direccionFormateada.contains(",")) {
                        direccionFormateada = direccionFormateada.split(",")[0];
                    }
                    destinoSeleccionadoBeanResult.setNombre(results[i].getName());
                    destinoSeleccionadoBeanResult.setDireccion(results[i].getFormatted_address());
                    destinoSeleccionadoBeanResult.setDireccionFormateada(direccionFormateada);
                    destinoSeleccionadoBeanResult.setLatitud(results[i].getGeometry().getLocation().getLat());
                    destinoSeleccionadoBeanResult.setLongitud(results[i].getGeometry().getLocation().getLng());
                    listArrayList.add(destinoSeleccionadoBeanResult);
                } catch (Exception e) {
                    Utils.log(TAG, e);
                }
            }
        }
        return listArrayList;
    }


}
