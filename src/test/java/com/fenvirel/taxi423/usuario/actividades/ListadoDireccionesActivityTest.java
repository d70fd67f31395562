/*
 * Robolectric tests for the saved-address list. Both tests first place a pickup and a destination
 * on the server through a service request. With an empty local database the list downloads those
 * two addresses, stores them and opens the editor when a card is tapped. With a local address
 * present, the list shows only that address until the menu download runs, and that download is
 * refused while offline.
 */
package com.fenvirel.taxi423.usuario.actividades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenvirel.taxi423.usuario.Entorno;
import com.fenvirel.taxi423.usuario.PruebaApp;
import com.fenvirel.taxi423.usuario.R;
import com.fenvirel.taxi423.usuario.dao.DireccionDao;
import com.fenvirel.taxi423.usuario.modelo.DireccionBean;
import com.fenvirel.taxi423.usuario.modelo.PersonaBean;
import com.fenvirel.taxi423.usuario.modelo.Respuesta;
import com.fenvirel.taxi423.usuario.modelo.Servicio;
import com.fenvirel.taxi423.usuario.sync.NetworkUtilities;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ListadoDireccionesActivityTest extends PruebaApp {

    /** A request from the map with both "save" boxes ticked: the server then holds pickup and destination. */
    static Respuesta direccionesEnServidor(PersonaBean u) {
        Servicio s = new Servicio();
        s.setEmpresaId(u.getEmpresaId());
        s.setSolicitanteId(u.getId());
        s.setDireccionInicio("Calle 26 # 13-19");
        s.setUbicacion("Oficina");
        s.setLatitud(4.6097);
        s.setLongitud(-74.0817);
        s.setGuardarDireccion(true);
        s.setDestinoDescripcion("Museo del Oro");
        s.setDestinoUbicacion("Museo del Oro");
        s.setDestinoDireccion("Carrera 6 # 15-88");
        s.setDestinoLatitud(4.6019);
        s.setDestinoLongitud(-74.0721);
        s.setGuardarDestino(true);
        // The assertion makes a failed request stop the test here, rather than later as a
        // misleading count mismatch.
        Respuesta r = NetworkUtilities.setServicio(s);
        assertTrue(r.getSuccess());
        return r;
    }

    /**
     * RecyclerView creates child views only after measure and layout. A fixed 480 by 1600 pixel
     * box is enough for the few cards used here, and i indexes the laid-out children.
     */
    static View tarjeta(RecyclerView lista, int i) {
        lista.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 480, 1600);
        return lista.getChildAt(i);
    }

    private static String texto(View tarjeta, int id) {
        return ((TextView) tarjeta.findViewById(id)).getText().toString();
    }

    /**
     * The list is filled asynchronously, so the helper waits until the adapter exists and reports
     * exactly the expected number of items.
     */
    private ListadoDireccionesActivity abrir(int esperadas) {
        ListadoDireccionesActivity a = Robolectric.buildActivity(ListadoDireccionesActivity.class).setup().get();
        RecyclerView lista = a.findViewById(R.id.listaDirecciones);
        Entorno.esperar(() -> lista.getAdapter() != null && lista.getAdapter().getItemCount() == esperadas);
        return a;
    }

    @Test
    public void sinDireccionesLocalesTraeLasDelServidorYUnToqueAbreLaEdicion() {
        PersonaBean u = Entorno.usuarioLogeado();
        Respuesta r = direccionesEnServidor(u);

        ListadoDireccionesActivity a = abrir(2);
        // The downloaded addresses are also written to the local database, pickup and destination
        // giving 2 rows.
        ArrayList<DireccionBean> locales = DireccionDao.getInstance(a).getAllDireccionBean();
        assertEquals(2, locales.size());
        View primera = tarjeta(a.findViewById(R.id.listaDirecciones), 0);
        assertEquals("Calle 26 # 13-19", texto(primera, R.id.txtDireccion));
        assertEquals("Oficina", texto(primera, R.id.txtDescripcion));

        primera.performClick();
        Intent edicion = shadowOf(a).getNextStartedActivity();
        assertEquals(EditarDireccionActivity.class.getName(), edicion.getComponent().getClassName());
        // The editor receives the tapped address as a parcelable. Its id matches the directory id
        // the server returned when it saved the pickup.
        DireccionBean elegida = edicion.getParcelableExtra("direccionBean");
        assertEquals(r.getDirectorioId(), elegida.getId());
        assertEquals(4.6097, elegida.getLatitud(), 1e-9);
    }

    @Test
    public void laListaLocalGanaYElMenuDescargaDelServidorSoloEnLinea() {
        PersonaBean u = Entorno.usuarioLogeado();
        direccionesEnServidor(u);
        DireccionBean local = new DireccionBean();
        local.setId(900);
        local.setDireccion("Avenida 68 # 1-1");
        local.setDescripcion("Casa");
        ArrayList<DireccionBean> una = new ArrayList<>();
        una.add(local);
        DireccionDao.getInstance(Entorno.contexto()).insert(una);

        // Although the server holds two addresses, a non-empty local table is shown as is, so only
        // "Casa" appears.
        ListadoDireccionesActivity a = abrir(1);
        assertEquals("Casa", texto(tarjeta(a.findViewById(R.id.listaDirecciones), 0), R.id.txtDescripcion));

        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo enLinea = cm.getActiveNetworkInfo();
        // With no active network the download does not run and a "no connection" toast is shown
        // instead.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(a).clickMenuItem(R.id.action_download_mis_direcciones);
        assertEquals(a.getString(R.string.sin_conexion), ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setActiveNetworkInfo(enLinea);
        shadowOf(a).clickMenuItem(R.id.action_download_mis_direcciones);
        RecyclerView lista = a.findViewById(R.id.listaDirecciones);
        // Online, the download replaces the list. The result is 2 rows, not 3, so the local-only
        // entry 900 is not kept beside the server's two.
        Entorno.esperar(() -> lista.getAdapter().getItemCount() == 2);
        assertEquals(2, DireccionDao.getInstance(a).getAllDireccionBean().size());
        assertEquals("Museo del Oro", texto(tarjeta(lista, 1), R.id.txtDescripcion));
    }
}
