/*
 * Robolectric tests for the list of requested services. Services are created on the server through
 * NetworkUtilities. When local history is empty the screen downloads them and stores them locally,
 * and it titles the toolbar with the count and shows a rating bar only for rated services. When
 * local history has rows, the screen lists only those.
 */
package com.fenvirel.taxi423.usuario.actividades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fenvirel.taxi423.usuario.Entorno;
import com.fenvirel.taxi423.usuario.PruebaApp;
import com.fenvirel.taxi423.usuario.R;
import com.fenvirel.taxi423.usuario.dao.HistorialServicioDao;
import com.fenvirel.taxi423.usuario.modelo.PersonaBean;
import com.fenvirel.taxi423.usuario.modelo.Servicio;
import com.fenvirel.taxi423.usuario.sync.NetworkUtilities;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ListadoServiciosActivityTest extends PruebaApp {

    /**
     * Each call creates a service on the server and keeps the id the server assigned, narrowed
     * from long to int for the Servicio model.
     */
    private static Servicio servicio(PersonaBean u, String direccion) {
        Servicio s = new Servicio();
        s.setEmpresaId(u.getEmpresaId());
        s.setSolicitanteId(u.getId());
        s.setDireccionInicio(direccion);
        s.setLatitud(4.6097);
        s.setLongitud(-74.0817);
        s.setId((int) NetworkUtilities.setServicio(s).getServicioId());
        return s;
    }

    private ListadoServiciosActivity abrir(int esperados) {
        ListadoServiciosActivity a = Robolectric.buildActivity(ListadoServiciosActivity.class).setup().get();
        RecyclerView lista = a.findViewById(R.id.listaServicios);
        Entorno.esperar(() -> lista.getAdapter() != null && lista.getAdapter().getItemCount() == esperados);
        return a;
    }

    @Test
    public void sinHistorialLocalTraeElDelServidorConTituloYCalificaciones() {
        PersonaBean u = Entorno.usuarioLogeado();
        Servicio primero = servicio(u, "Calle 26 # 13-19");
        servicio(u, "Carrera 7 # 32-16");
        // Only the first service gets a rating (4 stars, driver 101), so the two cards differ in
        // rating visibility.
        assertTrue(NetworkUtilities.sendCalificacion("Muy bien", 101, 4, primero.getId(), u.getId()).getSuccess());

        ListadoServiciosActivity a = abrir(2);
        assertEquals("2 servicios solicitados", a.mToolbar.getTitle().toString());
        assertEquals(2, HistorialServicioDao.getInstance(a).getAllHistorialServicio().size());
        RecyclerView lista = a.findViewById(R.id.listaServicios);
        // The later request appears first: "Carrera 7" sits at index 0 and the rated "Calle 26" at
        // index 1.
        View nuevo = ListadoDireccionesActivityTest.tarjeta(lista, 0);
        View calificado = ListadoDireccionesActivityTest.tarjeta(lista, 1);
        assertEquals("Carrera 7 # 32-16", ((TextView) nuevo.findViewById(R.id.txtDireccion)).getText().toString());
        // INVISIBLE rather than GONE, so unrated cards keep the same layout as rated ones.
        assertEquals(View.INVISIBLE, nuevo.findViewById(R.id.barraCalificacion).getVisibility());
        RatingBar barra = calificado.findViewById(R.id.barraCalificacion);
        assertEquals(View.VISIBLE, barra.getVisibility());
        assertEquals(4f, barra.getRating(), 0f);
        // Only checks that some fare text is present; its exact format is not asserted.
        assertTrue(((TextView) calificado.findViewById(R.id.txtValor)).getText().length() > 0);
    }

    @Test
    public void conHistorialLocalNoPreguntaAlServidor() {
        PersonaBean u = Entorno.usuarioLogeado();
        // This service exists only on the server. The title "1 servicios" shows it was not fetched
        // once local history had a row.
        servicio(u, "Carrera 7 # 32-16");
        HistorialServicioDao dao = HistorialServicioDao.getInstance(Entorno.contexto());
        dao.insert(servicio(u, "Calle 26 # 13-19"));

        ListadoServiciosActivity a = abrir(1);
        assertEquals("1 servicios solicitados", a.mToolbar.getTitle().toString());
        View tarjeta = ListadoDireccionesActivityTest.tarjeta(a.findViewById(R.id.listaServicios), 0);
        assertEquals("Calle 26 # 13-19", ((TextView) tarjeta.findViewById(R.id.txtDireccion)).getText().toString());
    }
}
