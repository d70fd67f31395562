/*
 * Checks that a Firebase push goes through the same handling as an MQTT notice, along with token
 * refresh. A push is built as a map of string values and fed straight to onMessageReceived. This
 * makes handling synchronous, so the next started activity can be read at once with no polling.
 * The second test refreshes the token and checks that it is saved in SharedPreferences and sent to
 * the server in exactly one recorded request.
 */
package com.fenvirel.taxi423.usuario.servicio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.fenvirel.taxi423.usuario.Entorno;
import com.fenvirel.taxi423.usuario.PruebaApp;
import com.fenvirel.taxi423.usuario.actividades.InformacionTaxistaActivity;
import com.fenvirel.taxi423.usuario.actividades.MapaActivity;
import com.fenvirel.taxi423.usuario.actividades.MensajeActivity;
import com.fenvirel.taxi423.usuario.dao.HistorialServicioDao;
import com.fenvirel.taxi423.usuario.modelo.HistorialServicio;
import com.fenvirel.taxi423.usuario.modelo.NotificacionBean;
import com.fenvirel.taxi423.usuario.modelo.Servicio;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MyFirebaseMessagingServiceTest extends PruebaApp {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("preferencias", Context.MODE_PRIVATE);

    /** A push's data as the company sends it: every value a string, the catalog as JSON text. */
    static Map<String, String> push(String tipo) {
        // Numbers and coordinates are strings here, so the service has to parse them. tipo is
        // overridden by each call.
        Map<String, String> m = new HashMap<>();
        m.put("tipo", tipo);
        m.put("servicioId", "77");
        m.put("taxistaId", "101");
        m.put("taxistaNombre", "Luis Gómez");
        m.put("taxistaPlaca", "ABC123");
        m.put("taxistaMovil", "M-12");
        m.put("taxistaTelefono", "3001112233");
        m.put("titulo", "Aviso");
        m.put("mensaje", "Su taxi va");
        m.put("mensajeInterno", "Su taxi llegó");
        m.put("latitud", "4.6101");
        m.put("longitud", "-74.0822");
        m.put("fecha", "0");
        m.put("calificacion", "4.5");
        m.put("catalogBean", "{\"type\":\"11\"}");
        return m;
    }

    /**
     * Fails unless the push opened the activity given by abre, and returns the started intent for
     * further checks.
     */
    private Intent recibir(MyFirebaseMessagingService servicio, Map<String, String> datos, Class<?> abre) {
        servicio.onMessageReceived(new RemoteMessage(datos));
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(abre.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void unPushHaceLoMismoQueElAvisoMqtt() {
        // Only the side effect matters here, because the result is not used.
        Entorno.usuarioLogeado();
        Servicio solicitado = new Servicio();
        solicitado.setId(77);
        // A history row with id 77 must exist before the assignment push so that the taxi number
        // and plate have somewhere to go.
        HistorialServicioDao.getInstance(app).insert(solicitado);
        MyFirebaseMessagingService servicio = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        // Type "20" opens the driver screen and records the taxi number and plate, as the
        // assignment notice does over MQTT.
        NotificacionBean asignado = recibir(servicio, push("20"), InformacionTaxistaActivity.class).getParcelableExtra("notificacionServicio");
        assertEquals("Luis Gómez", asignado.getTaxistaNombre());
        HistorialServicio fila = HistorialServicioDao.getInstance(app).getAllHistorialServicio().get(0);
        assertEquals("M-12", fila.getMovil());
        assertEquals("ABC123", fila.getPlaca());

        prefs.edit().putLong("servicioId", 77).commit();
        NotificacionBean fin = recibir(servicio, push("21"), InformacionTaxistaActivity.class).getParcelableExtra("notificacionServicio");
        assertTrue(fin.calificarTaxista());
        assertEquals(-1, prefs.getLong("servicioId", 0));

        // Type "24" also clears the stored ride, but it opens the message screen.
        prefs.edit().putLong("servicioId", 77).commit();
        recibir(servicio, push("24"), MensajeActivity.class);
        assertEquals(-1, prefs.getLong("servicioId", 0));

        // Type "22" opens the map after storing the taxi's coordinates as floats.
        recibir(servicio, push("22"), MapaActivity.class);
        assertEquals(4.6101f, prefs.getFloat("latitud", 0), 0);
        assertEquals(-74.0822f, prefs.getFloat("longitud", 0), 0);

        Map<String, String> malo = push("20");
        // A tipo that is not a number must open nothing and must not throw, since the test goes on
        // past this call.
        malo.put("tipo", "veinte");
        servicio.onMessageReceived(new RemoteMessage(malo));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void elTokenNuevoSeGuardaYSeEnviaAlServidor() throws Exception {
        Entorno.usuarioLogeado();
        List<String> peticiones = Entorno.registrarPeticiones();
        try {
            Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
            String token = FirebaseInstanceId.getInstance().getToken();
            assertEquals(token, prefs.getString("registration_id", null));
            // Exactly one request is expected: the user update that carries the new token and the
            // flag asking the server to store it.
            assertEquals(1, peticiones.size());
            assertTrue(peticiones.get(0).startsWith("/taxi423/user/setUserBean "));
            assertTrue(peticiones.get(0).contains("\"codigoGcm\":\"" + token + "\""));
            assertTrue(peticiones.get(0).contains("\"actualizarCodigoGcm\":true"));
        } finally {
            // Recording stops even if an assertion fails, so it does not leak into other tests.
            Entorno.detenerRegistro();
        }
    }
}
