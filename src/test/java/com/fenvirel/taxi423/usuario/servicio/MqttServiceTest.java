/*
 * Drives the app's MqttService end to end against the Avisos broker. Before each test the Paho
 * Android service is created and bound in-process. The app service is then started the way the map
 * starts it, and the test blocks until the broker has seen the subscriptions to the user's mensaje
 * and comando topics. Each test publishes JSON notices and checks the screen that opens, the
 * NotificacionBean it carries, and the side effects: history rows, SharedPreferences values, the
 * tracking service and server requests recorded by Entorno.
 */
package com.fenvirel.taxi423.usuario.servicio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.widget.TextView;

import com.fenvirel.taxi423.usuario.Entorno;
import com.fenvirel.taxi423.usuario.PruebaApp;
import com.fenvirel.taxi423.usuario.R;
import com.fenvirel.taxi423.usuario.actividades.InformacionTaxistaActivity;
import com.fenvirel.taxi423.usuario.actividades.MapaActivity;
import com.fenvirel.taxi423.usuario.actividades.MensajeActivity;
import com.fenvirel.taxi423.usuario.dao.HistorialServicioDao;
import com.fenvirel.taxi423.usuario.modelo.HistorialServicio;
import com.fenvirel.taxi423.usuario.modelo.NotificacionBean;
import com.fenvirel.taxi423.usuario.modelo.Servicio;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

public class MqttServiceTest extends PruebaApp {

    private Application app;
    private String base;
    private SharedPreferences prefs;
    private List<String> peticiones;
    private ServiceController<org.eclipse.paho.android.service.MqttService> paho;
    private ServiceController<MqttService> servicio;

    @BeforeClass
    public static void conBroker() throws Exception {
        Avisos.iniciarBroker();
    }

    @AfterClass
    public static void sinBroker() {
        Avisos.detenerBroker();
    }

    @Before
    public void arrancarComoElMapa() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Every topic lives under this prefix, which ends with the logged-in user's id.
        base = "/novus/nmtaxi/" + Entorno.usuarioLogeado().getId();
        prefs = app.getSharedPreferences("preferencias", Context.MODE_PRIVATE);
        // Records the app's server requests as "path body" strings, and detener stops the
        // recording.
        peticiones = Entorno.registrarPeticiones();
        paho = Robolectric.buildService(org.eclipse.paho.android.service.MqttService.class).create();
        // Routes the client's bindService for Paho's service to the binder of the service created
        // here, so the Paho service really runs inside the test.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, org.eclipse.paho.android.service.MqttService.class), paho.get().onBind(new Intent()));
        servicio = Robolectric.buildService(MqttService.class).create().startCommand(0, 1);
        // Notices are not retained, so publishing before both subscriptions exist would lose them.
        Entorno.esperar(() -> Avisos.SUSCRITOS.containsAll(Arrays.asList(base + "/mensaje/#", base + "/comando/#")));
    }

    @After
    public void detener() {
        // The app service is destroyed before the Paho service it is bound to.
        servicio.destroy();
        paho.destroy();
        Entorno.detenerRegistro();
    }

    /**
     * mas is spliced in just before the closing brace. For example, ",\"confirmar\":true" adds one
     * more field.
     */
    private static String aviso(int tipo, String mas) {
        return "{\"tipo\":" + tipo + ",\"servicioId\":77,\"taxistaId\":101,\"taxistaNombre\":\"Luis Gómez\","
                + "\"taxistaPlaca\":\"ABC123\",\"taxistaMovil\":\"M-12\",\"titulo\":\"Aviso\",\"mensaje\":\"Su taxi va\","
                + "\"mensajeInterno\":\"Su taxi llegó\",\"latitud\":4.6101,\"longitud\":-74.0822,\"catalogBean\":{\"type\":\"11\"}" + mas + "}";
    }

    /**
     * Messages arrive on a client thread, so this polls until an activity start shows up. The
     * one-element array lets the lambda hand that start back.
     */
    private Intent siguiente(Class<?> clase) {
        Intent[] i = new Intent[1];
        Entorno.esperar(() -> (i[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(clase.getName(), i[0].getComponent().getClassName());
        return i[0];
    }

    private static NotificacionBean bean(Intent i) {
        return i.getParcelableExtra("notificacionServicio");
    }

    @Test
    public void taxiAsignadoAbreElConductorAnotaMovilYPlacaYArrancaElSeguimiento() throws Exception {
        Servicio solicitado = new Servicio();
        solicitado.setId(77);
        // A history row with id 77 must exist so the assignment notice has a row on which to store
        // the taxi number and plate.
        HistorialServicioDao.getInstance(app).insert(solicitado);

        Avisos.publicar(base + "/comando/x", aviso(NotificacionBean.TAXISTA_ASIGNADO, ",\"confirmar\":true"));
        Intent info = siguiente(InformacionTaxistaActivity.class);

        InformacionTaxistaActivity pantalla = Robolectric.buildActivity(InformacionTaxistaActivity.class, info).setup().get();
        assertEquals("Luis Gómez", ((TextView) pantalla.findViewById(R.id.txtNombreTaxista)).getText().toString());
        assertEquals("M-12", ((TextView) pantalla.findViewById(R.id.txtMovil)).getText().toString());
        HistorialServicio fila = HistorialServicioDao.getInstance(app).getAllHistorialServicio().get(0);
        assertEquals("M-12", fila.getMovil());
        assertEquals("ABC123", fila.getPlaca());
        Intent seguimiento = shadowOf(app).getAllStartedServices().stream().filter(s -> s.getComponent().getClassName()
                .equals(SeguimientoTaxitaService.class.getName())).findFirst().get();
        assertEquals(101, bean(seguimiento).getTaxistaId());
        assertEquals(77, bean(seguimiento).getServicioId());
        // A notice with confirmar true makes the app send a confirmation carrying the topic the
        // notice came on.
        assertTrue(peticiones.contains("/taxi423/mensaje/confirmMqttUser " + base + "/comando/x"));
        // Writing the bean to a Parcel and reading it back shows that the confirmar flag survives
        // parcelling.
        Parcel p = Parcel.obtain();
        bean(info).writeToParcel(p, 0);
        p.setDataPosition(0);
        assertTrue(NotificacionBean.CREATOR.createFromParcel(p).isConfirmar());
    }

    @Test
    public void finDeServicioPideCalificarYLosAvisosAbrenLaPantallaDeMensaje() throws Exception {
        // A ride in progress is stored as servicioId, and both the end notice and the cancel
        // notice reset it to -1.
        prefs.edit().putLong("servicioId", 77).commit();
        Avisos.publicar(base + "/comando/x", aviso(NotificacionBean.SERVICIO_FINALIZADO, ""));
        assertTrue(bean(siguiente(InformacionTaxistaActivity.class)).calificarTaxista());
        assertEquals(-1, prefs.getLong("servicioId", 0));

        Avisos.publicar(base + "/comando/x", aviso(NotificacionBean.MENSAJE_TAXISTA, ""));
        assertEquals("Aviso", bean(siguiente(MensajeActivity.class)).getTitulo());

        prefs.edit().putLong("servicioId", 77).commit();
        shadowOf(app).clearStartedServices();
        Avisos.publicar(base + "/comando/x", aviso(NotificacionBean.SERVICIO_CANCELAR, ""));
        assertEquals(NotificacionBean.SERVICIO_CANCELAR, bean(siguiente(MensajeActivity.class)).getTipo());
        assertEquals(-1, prefs.getLong("servicioId", 0));
        // Cancelling also stops the tracking service that the assignment notice started.
        assertEquals(SeguimientoTaxitaService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void mensajeConElPuntoDelTaxiAbreElMapaYUnoMalFormadoNoAbreNada() throws Exception {
        // the map starts the service again each time it opens
        servicio.startCommand(0, 2);
        // The second start must not produce extra subscriptions or handlers, and the final check
        // for no further activity shows that it did not.
        Entorno.esperar(2000);
        // This truncated JSON must open nothing, so the next screen seen has to come from the
        // notice after it.
        Avisos.publicar(base + "/comando/x", "{\"tipo\":20,\"servicioId\":");
        // A notice on the mensaje topic is handled too, and it stores the taxi's point as floats
        // before the map opens.
        Avisos.publicar(base + "/mensaje/x", aviso(NotificacionBean.LEER_MENSAJE_SERVIDOR, ""));
        siguiente(MapaActivity.class);
        assertEquals(4.6101f, prefs.getFloat("latitud", 0), 0);
        assertEquals(-74.0822f, prefs.getFloat("longitud", 0), 0);
        // The default passed here is true, so false proves that the flag was written.
        assertFalse(prefs.getBoolean("avisoEsperandoPasajero", true));

        Avisos.publicar(base + "/comando/x", aviso(NotificacionBean.ESPERANDO_PASAJERO, ""));
        siguiente(MapaActivity.class);
        assertTrue(prefs.getBoolean("avisoEsperandoPasajero", false));
        // None of these notices sends a request to the server.
        assertTrue(peticiones.isEmpty());
        // each notice is handled once
        Entorno.esperar(1500);
        // Nothing else opens within 1.5 seconds, so no notice was handled twice.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
