/*
 * Robolectric tests for choosing a destination on a second map screen, which the main map opens
 * for a result. The first test picks a point, checks Street View on long press, returns the choice
 * and checks that the main map computes the fare. The second test runs the screen before its map
 * is ready and makes the address for an earlier point arrive late. The answer for the latest point
 * must win in both the text field and the returned result.
 */
package com.fenvirel.taxi423.usuario.actividades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.widget.AutoCompleteTextView;

import com.fenvirel.taxi423.usuario.AnfitrionGeocoder;
import com.fenvirel.taxi423.usuario.Entorno;
import com.fenvirel.taxi423.usuario.R;
import com.fenvirel.taxi423.usuario.modelo.DestinoSeleccionadoBean;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.StreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class MapaDestinoActivityTest extends PruebaMapa {

    /**
     * The panorama is delivered through a callback, so the main looper is idled to run it and a
     * one-element array carries the position out of the lambda.
     */
    private static LatLng panorama(Intent intent) {
        StreetViewActivity s = Robolectric.buildActivity(StreetViewActivity.class, intent).setup().get();
        LatLng[] posicion = new LatLng[1];
        ((StreetViewPanoramaFragment) s.getFragmentManager().findFragmentById(R.id.streetviewpanorama))
                .getStreetViewPanoramaAsync(p -> posicion[0] = p.getPosicion());
        shadowOf(Looper.getMainLooper()).idle();
        return posicion[0];
    }

    @Test
    public void eligeElDestinoEnElMapaYVeStreetView() {
        MapaActivity a = abrirMapa();
        AutoCompleteTextView destino = a.findViewById(R.id.txtDestino);
        // Position 0 is the "pick on map" entry. It starts the destination screen for a result and
        // passes the current location as "ubicacion".
        destino.getOnItemClickListener().onItemClick(null, null, 0, 0);
        ShadowActivity.IntentForResult pedido = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MapaDestinoActivity.REQUEST_CODE_DESTINO_MAPA, pedido.requestCode);
        assertEquals(BOGOTA.latitude, ((Location) pedido.intent.getParcelableExtra("ubicacion")).getLatitude(), 1e-9);

        MapaDestinoActivity d = Robolectric.buildActivity(MapaDestinoActivity.class, pedido.intent).setup().get();
        // The screen opens centred on the caller's location and first shows that point's address.
        Entorno.esperar(() -> "Cl. 19 #5-20".equals(texto(d, R.id.txtDestino)));
        GoogleMap mapa = mapaDe(d);
        assertEquals(BOGOTA, mapa.getCameraPosition().target);

        // Only the part before the first comma of the geocoder answer is shown, so "Cra. 7 #40-62,
        // Bogotá, Colombia" becomes "Cra. 7 #40-62".
        AnfitrionGeocoder.direccion = (lat, lng) -> "Cra. 7 #40-62, Bogotá, Colombia";
        LatLng punto = new LatLng(4.6285, -74.0645);
        mapa.arrastrar(punto);
        // Confirming while the new point's address is still pending does not finish the screen.
        d.fijarUbicacionCliente(null);
        assertFalse(d.isFinishing());
        Entorno.esperar(() -> "Cra. 7 #40-62".equals(texto(d, R.id.txtDestino)));

        // A long press on either map opens Street View at the pressed point.
        mapa.presionarLargo(punto);
        assertEquals(punto, panorama(shadowOf(d).getNextStartedActivity()));
        mapaDe(a).presionarLargo(BOGOTA);
        assertEquals(BOGOTA, panorama(shadowOf(a).getNextStartedActivity()));

        // Once the address is shown, confirming finishes with RESULT_OK and the chosen point in
        // "ubicacionSeleccionada".
        d.fijarUbicacionCliente(null);
        assertTrue(d.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
        Intent resultado = shadowOf(d).getResultIntent();
        DestinoSeleccionadoBean elegido = resultado.getParcelableExtra("ubicacionSeleccionada");
        assertEquals(punto, elegido.getLatLng());

        // Feeding the result back to the main map sets the destination text, adds its marker and
        // computes the fare asynchronously.
        shadowOf(a).receiveResult(pedido.intent, Activity.RESULT_OK, resultado);
        Entorno.esperar(() -> texto(a, R.id.txtDistanciaTiempo).contains("$"));
        assertEquals("Cra. 7 #40-62", destino.getText().toString());
        assertEquals(1, marcadores(mapaDe(a), "Cra. 7 #40-62"));
    }

    @Test
    public void sinUbicacionNiMapaListoNoSeCaeYUnaRespuestaViejaNoGana() {
        // Only create() runs, so the map is not ready yet. The satellite toggle and confirm must
        // then neither crash nor finish.
        ActivityController<MapaDestinoActivity> control = Robolectric.buildActivity(MapaDestinoActivity.class).create();
        MapaDestinoActivity d = control.get();
        // taps before the map is ready
        d.findViewById(R.id.checkVistaSat).performClick();
        d.fijarUbicacionCliente(null);
        assertFalse(d.isFinishing());
        control.start().postCreate(null).resume().visible();
        GoogleMap mapa = mapaDe(d);

        // the answer for the first point comes after the one for the second
        LatLng primero = new LatLng(4.62, -74.07);
        LatLng segundo = new LatLng(4.63, -74.06);
        // The first point's answer arrives 500 ms late and every other point answers at once, so
        // the second point's address arrives first.
        AnfitrionGeocoder.direccion = (lat, lng) -> {
            if (lat != primero.latitude) return "Cra. 2 #2-2";
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return "Cra. 1 #1-1";
        };
        mapa.arrastrar(primero);
        mapa.arrastrar(segundo);
        Entorno.esperar(1500);
        // After 1500 ms the late "Cra. 1 #1-1" has arrived but was ignored, and the text keeps the
        // second point's address.
        assertEquals("Cra. 2 #2-2", texto(d, R.id.txtDestino));

        d.fijarUbicacionCliente(null);
        assertTrue(d.isFinishing());
        Intent resultado = shadowOf(d).getResultIntent();
        DestinoSeleccionadoBean elegido = resultado.getParcelableExtra("ubicacionSeleccionada");
        assertEquals("Cra. 2 #2-2", elegido.getNombre());
        // The returned location is the second point's, matching the name in the result.
        assertEquals(segundo.latitude, ((Location) resultado.getParcelableExtra("ubicacion")).getLatitude(), 1e-9);
    }
}
