/*
 * Robolectric tests for the main map screen, built on a base class that opens the map, exposes its
 * GoogleMap and counts markers by title. The tests walk through a full request: destination
 * search, fare estimate, saving addresses, the tracked taxi marker and cancellation with a
 * required reason. They also cover cancellations that fail or that the server reports as already
 * done. Shared preferences link the steps: "servicioId" is positive while a service is active and
 * -1 after cancellation. Replacing AnfitrionGeocoder.direccion controls the address lookups,
 * including late answers.
 */
package com.fenvirel.taxi423.usuario.actividades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.fenvirel.taxi423.usuario.AnfitrionGeocoder;
import com.fenvirel.taxi423.usuario.Entorno;
import com.fenvirel.taxi423.usuario.R;
import com.fenvirel.taxi423.usuario.dao.DireccionDao;
import com.fenvirel.taxi423.usuario.dao.HistorialServicioDao;
import com.fenvirel.taxi423.usuario.modelo.DestinoBean;
import com.fenvirel.taxi423.usuario.modelo.DestinoSeleccionadoBean;
import com.fenvirel.taxi423.usuario.modelo.DireccionBean;
import com.fenvirel.taxi423.usuario.modelo.NotificacionBean;
import com.fenvirel.taxi423.usuario.servicio.MqttService;
import com.fenvirel.taxi423.usuario.servicio.SeguimientoTaxitaService;
import com.fenvirel.taxi423.usuario.sync.NetworkUtilities;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class MapaActivityTest extends PruebaMapa {

    private void buscar(MapaActivity a, String texto) {
        AutoCompleteTextView destino = a.findViewById(R.id.txtDestino);
        destino.setText(texto);
        // Firing the search IME action is what starts the place lookup; setting the text alone
        // does not.
        destino.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private void elegir(MapaActivity a, int posicion) {
        AutoCompleteTextView destino = a.findViewById(R.id.txtDestino);
        // The listener is called directly with null views, so the screen's handler must rely only
        // on the position.
        destino.getOnItemClickListener().onItemClick(null, null, posicion, posicion);
    }

    private long solicitar(MapaActivity a) {
        a.findViewById(R.id.btnSolicitar).performClick();
        // A request counts as made only once a positive "servicioId" is stored. The click returns
        // before the server answers.
        Entorno.esperar(() -> prefs.getLong("servicioId", -1) > 0);
        return prefs.getLong("servicioId", -1);
    }

    /** Opens the cancel dialog from the menu; picks the reason at motivo (none when -1) and sends. */
    private void cancelar(MapaActivity a, int motivo) {
        shadowOf(a).clickMenuItem(R.id.action_cancelar_servicio);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Passing a negative reason leaves the list untouched, to test sending with no reason
        // selected.
        if (motivo >= 0) ((ListView) d.findViewById(R.id.listaCausaCancelacion)).performItemClick(null, motivo, motivo);
        d.findViewById(R.id.btnEnviar).performClick();
    }

    @Test
    public void buscaDestinoVeTarifaPideYCancelaUnTaxi() {
        MapaActivity a = abrirMapa();
        GoogleMap mapa = mapaDe(a);
        assertEquals("Cl. 19 #5-20", texto(a, R.id.txtOrigen));
        assertEquals(MqttService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
        // Nearby taxis load asynchronously and appear as 4 markers titled "Taxi".
        Entorno.esperar(() -> marcadores(mapa, "Taxi") == 4);

        buscar(a, "museo del");
        AutoCompleteTextView destino = a.findViewById(R.id.txtDestino);
        // Item 0 is always the "pick on map" entry (see the empty-search test), so the single
        // match "Museo del Oro" is item 1 and the count is 2.
        Entorno.esperar(() -> destino.getAdapter().getCount() == 2);
        assertTrue(destino.isPopupShowing());
        assertEquals("Museo del Oro", ((DestinoSeleccionadoBean) destino.getAdapter().getItem(1)).getNombre());
        elegir(a, 1);
        Entorno.esperar(() -> texto(a, R.id.txtDistanciaTiempo).contains("$"));
        // Expected shape, for example "14 min - 3.2 km - $ 8500": whole minutes, kilometres with
        // one decimal, and a fare ending in 00.
        assertTrue(texto(a, R.id.txtDistanciaTiempo), texto(a, R.id.txtDistanciaTiempo).matches("\\d+ min - \\d+\\.\\d km - \\$ \\d+00"));
        assertEquals(1, marcadores(mapa, "Museo del Oro"));

        ((CheckBox) a.findViewById(R.id.chkGuardarDireccion)).setChecked(true);
        ((CheckBox) a.findViewById(R.id.chkGuardarDestino)).setChecked(true);
        long id = solicitar(a);
        assertTrue(prefs.getBoolean("solicitandoServicio", false));
        assertEquals(1, HistorialServicioDao.getInstance(a).getAllHistorialServicio().size());
        ArrayList<DireccionBean> guardadas = DireccionDao.getInstance(a).getAllDireccionBean();
        // With both boxes ticked, pickup and destination are saved in that order. They are stored
        // in the geocoder's short form, not the typed street text.
        assertEquals(2, guardadas.size());
        assertEquals("Cl. 19 #5-20", guardadas.get(0).getDireccion());
        assertEquals("Cra. 6 #15-88", guardadas.get(1).getDireccion());
        assertFalse(a.findViewById(R.id.btnSolicitar).isEnabled());
        // While a service is pending the request button is disabled and the nearby-taxi markers
        // are cleared.
        assertEquals(0, marcadores(mapa, "Taxi"));

        // the assigned taxi, as the tracking service records it, shows on the next refresh
        NotificacionBean asignado = new NotificacionBean();
        asignado.setTaxistaId(101);
        asignado.setServicioId(id);
        // startCommand(0, 1) delivers the assigned taxi to the tracking service as if the system
        // started it, with start id 1.
        ServiceController<SeguimientoTaxitaService> seguimiento = Robolectric.buildService(SeguimientoTaxitaService.class,
                new Intent().putExtra("notificacionServicio", asignado)).create().startCommand(0, 1);
        Entorno.esperar(() -> {
            // Each poll advances the main looper 5 seconds so the map's periodic refresh runs and
            // can draw "Su taxi".
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            return marcadores(mapa, "Su taxi") == 1;
        });
        // Stopping the tracker keeps it from running into the cancellation steps.
        seguimiento.destroy();

        cancelar(a, -1);
        assertEquals("Seleccione un motivo para cancelar el servicio", ShadowToast.getTextOfLatestToast());
        assertEquals(id, prefs.getLong("servicioId", -1));
        cancelar(a, 1);
        Entorno.esperar(() -> prefs.getLong("servicioId", 0) == -1);
        assertEquals("", texto(a, R.id.txtDestino));
        assertTrue(a.findViewById(R.id.btnSolicitar).isEnabled());
        assertEquals(0, marcadores(mapa, "Su taxi") + marcadores(mapa, "Museo del Oro"));
        // A second cancel of the same id is answered by the server with an explicit "already
        // cancelled" message, which confirms the first cancel reached it.
        assertEquals("El servicio ya estaba cancelado", NetworkUtilities.cancelarServicio(usuario, id, 2).getMensaje());
    }

    @Test
    public void pedidoSinDestinoYCancelacionQueElServidorRechaza() {
        MapaActivity a = abrirMapa();
        long id = solicitar(a);
        assertEquals(1, HistorialServicioDao.getInstance(a).getAllHistorialServicio().size());
        // Without ticked boxes nothing is saved to the address table.
        assertTrue(DireccionDao.getInstance(a).getAllDireccionBean().isEmpty());
        // with no answer from the server the service is kept
        PreferenceManager.getDefaultSharedPreferences(a).edit().putString("puerto", "1").commit();
        cancelar(a, 0);
        Entorno.esperar(() -> "Error en el servidor".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(id, prefs.getLong("servicioId", -1));
        PreferenceManager.getDefaultSharedPreferences(a).edit().remove("puerto").commit();
        // the service was cancelled elsewhere (another device) before the user cancels here
        assertTrue(NetworkUtilities.cancelarServicio(usuario, id, 3).getSuccess());
        cancelar(a, 0);
        Entorno.esperar(() -> prefs.getLong("servicioId", 0) == -1);
        // An "already cancelled" answer still clears the local service, so "servicioId" returns to
        // -1.
        assertEquals("El servicio ya estaba cancelado", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sinRecogidaNoPideBusquedaVaciaYMenu() {
        // A null geocoder answer means no pickup address, which is reported with a toast.
        AnfitrionGeocoder.direccion = null;
        MapaActivity a = Robolectric.buildActivity(MapaActivity.class).setup().get();
        Entorno.esperar(() -> "No se encontró la dirección de recogida".equals(ShadowToast.getTextOfLatestToast()));
        // the answer for the first point comes after the one for the second: no pickup is taken
        LatLng primero = new LatLng(4.62, -74.07);
        // Only the first point gets an address, and only after 500 ms; the later drag to BOGOTA
        // gets null at once. The late answer must not overwrite the newer empty result.
        AnfitrionGeocoder.direccion = (lat, lng) -> {
            if (lat != primero.latitude) return null;
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return "Cra. 1 #1-1";
        };
        mapaDe(a).arrastrar(primero);
        mapaDe(a).arrastrar(BOGOTA);
        // Waiting 1500 ms gives the delayed 500 ms answer time to arrive before the pickup field
        // is checked.
        Entorno.esperar(1500);
        assertEquals("", texto(a, R.id.txtOrigen));
        a.findViewById(R.id.btnSolicitar).performClick();
        // With no pickup address the request is refused with a toast and no service starts.
        assertEquals("Esperando la dirección de recogida", ShadowToast.getTextOfLatestToast());
        assertFalse(a.inServicio());

        buscar(a, "zzzz");
        Entorno.esperar(() -> "No se encontraron lugares".equals(ShadowToast.getTextOfLatestToast()));
        AutoCompleteTextView destino = a.findViewById(R.id.txtDestino);
        // An empty search still leaves the "pick on map" entry as the single item.
        assertEquals(1, destino.getAdapter().getCount());
        assertEquals(DestinoBean.EN_MAPA, ((DestinoSeleccionadoBean) destino.getAdapter().getItem(0)).getNombre());

        int[] opciones = {R.id.action_mi_perfil, R.id.action_mis_direcciones, R.id.action_mis_servicios, R.id.action_preferencias};
        Class<?>[] pantallas = {MiPerfilActivity.class, ListadoDireccionesActivity.class, ListadoServiciosActivity.class,
                PrefenciaActivity.class};
        // The two arrays are parallel: each menu item at index i must open the screen at the same
        // index.
        for (int i = 0; i < opciones.length; i++) {
            shadowOf(a).clickMenuItem(opciones[i]);
            assertEquals(pantallas[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
