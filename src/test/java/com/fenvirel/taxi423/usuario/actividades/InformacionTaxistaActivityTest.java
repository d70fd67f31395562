/*
 * Robolectric tests for the screen that shows an assigned taxi driver or rates a finished service,
 * both opened from a NotificacionBean passed as an intent extra. The first test checks the
 * driver's details, sends chat messages, and checks that the messages are saved on pause and shown
 * again on a later visit. It also checks that calling the driver needs the CALL_PHONE permission.
 * The second test seeds a history row, submits a rating and checks the stored row and the return
 * to the map.
 */
package com.fenvirel.taxi423.usuario.actividades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fenvirel.taxi423.usuario.Entorno;
import com.fenvirel.taxi423.usuario.PruebaApp;
import com.fenvirel.taxi423.usuario.R;
import com.fenvirel.taxi423.usuario.dao.HistorialServicioDao;
import com.fenvirel.taxi423.usuario.modelo.HistorialServicio;
import com.fenvirel.taxi423.usuario.modelo.NotificacionBean;
import com.fenvirel.taxi423.usuario.modelo.Servicio;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class InformacionTaxistaActivityTest extends PruebaApp {

    /**
     * Shared by both tests to build intents, read SharedPreferences and inspect the activities
     * started at application level.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The screen as MqttService opens it for an assigned taxi (TAXISTA_ASIGNADO) or a finished service (SERVICIO_FINALIZADO). */
    private ActivityController<InformacionTaxistaActivity> abrir(int tipo) {
        NotificacionBean aviso = new NotificacionBean();
        aviso.setTipo(tipo);
        aviso.setServicioId(77);
        aviso.setTaxistaId(101);
        aviso.setTaxistaNombre("Luis Gómez");
        aviso.setTaxistaPlaca("ABC123");
        aviso.setTaxistaMovil("M-12");
        aviso.setTaxistaTelefono("3001112233");
        aviso.setCalificacion(4.5);
        aviso.setValorServicio("12000");
        // The screen reads the whole notification from the "notificacionServicio" extra. Service
        // id 77 becomes the SharedPreferences key for the chat log, and the value "12000" is later
        // copied into the history row.
        Intent intent = new Intent(app, InformacionTaxistaActivity.class).putExtra("notificacionServicio", aviso);
        // setup() runs create, start, resume and visible, so the views are filled before the first
        // assertion.
        return Robolectric.buildActivity(InformacionTaxistaActivity.class, intent).setup();
    }

    /**
     * Every checked field is a TextView or a subclass such as EditText, so the cast holds for all
     * ids used here.
     */
    private static String texto(InformacionTaxistaActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void conElTaxiAsignadoSeLeEscribeYSeLlamaAlConductor() {
        Entorno.usuarioLogeado();
        ActivityController<InformacionTaxistaActivity> control = abrir(NotificacionBean.TAXISTA_ASIGNADO);
        InformacionTaxistaActivity pantalla = control.get();
        assertEquals("Luis Gómez", texto(pantalla, R.id.txtNombreTaxista));
        assertEquals("ABC123", texto(pantalla, R.id.txtPlacaTaxista));
        assertEquals("4.5", texto(pantalla, R.id.txtCalificacion));
        // For an assigned taxi only the stored rating shows as text; the rating bar is hidden.
        assertEquals(View.GONE, pantalla.findViewById(R.id.barraCalificacion).getVisibility());

        ((EditText) pantalla.findViewById(R.id.txtMensaje)).setText("Estoy en la puerta");
        pantalla.findViewById(R.id.btnEnviarMensaje).performClick();
        // Sending completes asynchronously, so the test polls until the chat label has text rather
        // than asserting right after the click.
        Entorno.esperar(() -> !texto(pantalla, R.id.lblMensaje).isEmpty());
        // Each message is appended with a trailing newline, and the input box is emptied after a
        // successful send.
        assertEquals("Estoy en la puerta\n", texto(pantalla, R.id.lblMensaje));
        assertEquals("", texto(pantalla, R.id.txtMensaje));
        assertEquals("Mensaje enviado", ShadowToast.getTextOfLatestToast());
        // Pausing is what writes the chat log to the "preferencias" file under the service id, so
        // the value is read only after pause().
        control.pause();
        assertEquals("Estoy en la puerta\n", app.getSharedPreferences("preferencias", Context.MODE_PRIVATE).getString("77", null));
        // a second visit keeps the earlier messages and adds its own
        ActivityController<InformacionTaxistaActivity> otra = abrir(NotificacionBean.TAXISTA_ASIGNADO);
        assertEquals("Estoy en la puerta\n", texto(otra.get(), R.id.lblMensaje));
        ((EditText) otra.get().findViewById(R.id.txtMensaje)).setText("Ya bajo");
        otra.get().findViewById(R.id.btnEnviarMensaje).performClick();
        Entorno.esperar(() -> texto(otra.get(), R.id.lblMensaje).contains("Ya bajo"));
        otra.pause();
        // The log grows by concatenation: "Estoy en la puerta\n" plus "Ya bajo\n".
        assertEquals("Estoy en la puerta\nYa bajo\n", app.getSharedPreferences("preferencias", Context.MODE_PRIVATE).getString("77", null));

        shadowOf(pantalla).clickMenuItem(R.id.action_llamar);
        // Without CALL_PHONE the call action shows a dialog instead of dialling.
        assertEquals("Permisos denegado", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        shadowOf(pantalla).clickMenuItem(R.id.action_llamar);
        // Once the permission is granted, the same menu item starts ACTION_CALL with the driver's
        // number as a tel: URI.
        Intent llamada = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, llamada.getAction());
        assertEquals("tel:3001112233", llamada.getDataString());
    }

    @Test
    public void laCalificacionActualizaElHistorialYVuelveAlMapa() {
        Entorno.usuarioLogeado();
        Servicio solicitado = new Servicio();
        solicitado.setId(77);
        // A local row with the notification's service id 77 must exist so the rating has a row to
        // update.
        HistorialServicioDao.getInstance(app).insert(solicitado);
        InformacionTaxistaActivity pantalla = abrir(NotificacionBean.SERVICIO_FINALIZADO).get();
        // For a finished service the messaging panel is hidden.
        assertEquals(View.GONE, pantalla.findViewById(R.id.enviarmsj).getVisibility());

        ((RatingBar) pantalla.findViewById(R.id.barraCalificacion)).setRating(4);
        ((EditText) pantalla.findViewById(R.id.txtObservacion)).setText("Muy amable");
        pantalla.findViewById(R.id.btnEnviar).performClick();
        // The rating is sent asynchronously and the screen finishes when it is done, so finishing
        // is the signal to continue.
        Entorno.esperar(pantalla::isFinishing);

        // The seeded row is the only one, so index 0 is the updated row. It now holds 4 stars and
        // the fare "12000" from the notification.
        HistorialServicio fila = HistorialServicioDao.getInstance(app).getAllHistorialServicio().get(0);
        assertEquals(4, fila.getCalificacion());
        assertEquals("12000", fila.getValor());
        assertEquals(MapaActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
