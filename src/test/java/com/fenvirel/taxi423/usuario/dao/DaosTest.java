/*
 * Tests the local SQLite DAOs against real rows by writing through one DAO method and reading back
 * through another. The first test covers the stored user and the cancellation reasons. The second
 * covers saved addresses, including those built from a ride's origin or destination, and the ride
 * history. Every DAO comes from its getInstance singleton on one shared test context.
 */
package com.fenvirel.taxi423.usuario.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fenvirel.taxi423.usuario.Entorno;
import com.fenvirel.taxi423.usuario.PruebaApp;
import com.fenvirel.taxi423.usuario.framework.ItemCancelarServicio;
import com.fenvirel.taxi423.usuario.modelo.DireccionBean;
import com.fenvirel.taxi423.usuario.modelo.HistorialServicio;
import com.fenvirel.taxi423.usuario.modelo.PersonaBean;
import com.fenvirel.taxi423.usuario.modelo.Servicio;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class DaosTest extends PruebaApp {

    /**
     * One context serves every DAO in both tests, so all of them open the same database.
     */
    private final Context ctx = Entorno.contexto();

    @Test
    public void usuarioYMotivosDeCancelacion() {
        UserBeanDao usuarios = UserBeanDao.getInstance(ctx);
        PersonaBean p = new PersonaBean();
        p.setId(15);
        p.setName("Ana");
        p.setLastname("Pérez");
        p.setNumberPhone1("3001234567");
        p.setEmail("ana@correo.com");
        p.setIdDispositivo(9);
        // empresaId is static, so insert has to pick up the 80 set here for the row to store it.
        PersonaBean.empresaId = 80;
        assertTrue(usuarios.insert(p) > 0);
        // a new process starts with the default company until the stored user is read
        PersonaBean.empresaId = 75;
        // The static is 75 before this read, yet the user returned reports 80, so the company
        // comes from the stored row.
        PersonaBean leido = usuarios.getUserBean();
        assertEquals(80, leido.getEmpresaId());
        assertEquals(9, leido.getIdDispositivo());
        // Puts the static back to its default so later code in the run does not see 80.
        PersonaBean.empresaId = 75;
        assertEquals(15, leido.getId());
        // The full name is the first name and the last name joined by one space.
        assertEquals("Ana Pérez", leido.getFullName());

        leido.setNumberPhone2("3110000000");
        // update reports the number of rows it changed, here the single user row.
        assertEquals(1, usuarios.update(leido));
        leido.setImagenPerfil("15.jpg");
        assertTrue(usuarios.cambiarImagenPerfil(leido));
        PersonaBean otraVez = usuarios.getUserBean();
        assertEquals("3110000000", otraVez.getNumberPhone2());
        assertEquals("15.jpg", otraVez.getImagenPerfil());
        // Inserting the same person a second time leaves getUserBean returning null, as the next
        // assertion expects.
        usuarios.insert(p);
        assertNull(usuarios.getUserBean());
        usuarios.deleteAllData();
        assertNull(usuarios.getUserBean());

        EstadoServicioDao estados = EstadoServicioDao.getInstance(ctx);
        // dummyData seeds five reasons, and the fifth has id 5 and the name OTROS.
        estados.dummyData();
        ArrayList<ItemCancelarServicio> motivos = estados.getAllEstadoServicio();
        assertEquals(5, motivos.size());
        assertEquals(5, motivos.get(4).getEstadoId());
        assertEquals("OTROS", motivos.get(4).getNombre());
        ItemCancelarServicio motivo = motivos.get(1);
        motivo.setNombre("CAMBIE DE PLANES");
        assertEquals(1, estados.update(motivo));
        ItemCancelarServicio nuevo = new ItemCancelarServicio();
        nuevo.setEstadoId(6);
        nuevo.setNombre("LLUEVE");
        // insert takes a list, and the new reason with id 6 is read back after the five seeded
        // ones, at index 5.
        estados.insert(new ArrayList<>(Arrays.asList(nuevo)));
        motivos = estados.getAllEstadoServicio();
        assertEquals("CAMBIE DE PLANES", motivos.get(1).getNombre());
        assertEquals("LLUEVE", motivos.get(5).getNombre());
        estados.deleteAll();
        assertEquals(0, estados.getAllEstadoServicio().size());
    }

    private static Servicio servicio(int id) {
        Servicio s = new Servicio();
        s.setId(id);
        s.setDireccionInicio("Calle 26 # 13-19");
        s.setUbicacion("Oficina");
        s.setLatitud(4.6097);
        s.setLongitud(-74.0817);
        s.setDestinoDireccion("Carrera 6 # 15-88");
        s.setDestinoDescripcion("Museo del Oro");
        s.setDestinoUbicacion("Museo del Oro");
        s.setDestinoLatitud(4.6019);
        s.setDestinoLongitud(-74.0721);
        return s;
    }

    @Test
    public void direccionesEHistorial() {
        DireccionDao direcciones = DireccionDao.getInstance(ctx);
        DireccionBean d = new DireccionBean();
        d.setId(3);
        d.setDireccion("Avenida 68 # 1-1");
        d.setDescripcion("Casa");
        d.setEstado("A");
        // Two beans are inserted, one of them empty, and both become rows.
        direcciones.insert(new ArrayList<>(Arrays.asList(d, new DireccionBean())));
        assertEquals(2, direcciones.getAllDireccionBean().size());
        // A later list insert leaves only its own single row, so insert replaces the table's
        // contents instead of adding to them.
        direcciones.insert(new ArrayList<>(Arrays.asList(d)));
        assertEquals(1, direcciones.getAllDireccionBean().size());
        assertTrue(direcciones.existeById(3));
        assertFalse(direcciones.existeById(4));

        // With true and the existing id 3, the origin fields of the ride overwrite row 3 and one
        // updated row is reported.
        assertEquals(1, direcciones.insertOrUpdate(servicio(1), 3, true));
        // With false and the new id 4, a row is built from the ride's destination fields, and a
        // positive insert result is returned.
        assertTrue(direcciones.insertOrUpdate(servicio(1), 4, false) > 0);
        ArrayList<DireccionBean> lista = direcciones.getAllDireccionBean();
        assertEquals(2, lista.size());
        assertEquals("Calle 26 # 13-19", lista.get(0).getDireccion());
        assertEquals("Oficina", lista.get(0).getDescripcion());
        assertEquals(4.6097, lista.get(0).getLatitud(), 1e-9);
        assertEquals(4, lista.get(1).getId());
        assertEquals("Carrera 6 # 15-88", lista.get(1).getDireccion());
        assertEquals("Museo del Oro", lista.get(1).getDescripcion());
        assertEquals(-74.0721, lista.get(1).getLongitud(), 1e-9);
        lista.get(1).setDescripcion("Museo");
        // The description edited in memory is saved by id, and one changed row is reported.
        assertEquals(1, direcciones.updateDireccion(lista.get(1)));
        assertEquals("Museo", direcciones.getAllDireccionBean().get(1).getDescripcion());

        HistorialServicioDao historial = HistorialServicioDao.getInstance(ctx);
        assertTrue(historial.insert(servicio(41)) > 0);
        // All three updates find the row through the ride id 41 given to insert.
        historial.actualizarValorbyServicioId(41, "8500");
        historial.actualizarMovilPlaca(41, "M-12", "ABC123");
        historial.actualizarCalificacionbyServicioId(41, 5);
        HistorialServicio h = historial.getAllHistorialServicio().get(0);
        assertEquals("Calle 26 # 13-19", h.getDireccion());
        assertEquals("8500", h.getValor());
        assertEquals("M-12", h.getMovil());
        assertEquals("ABC123", h.getPlaca());
        assertEquals(5, h.getCalificacion());
        // The insert stamps the system date as text in the form yyyy-MM-dd HH:mm:ss.
        assertTrue(h.getFechaSistema().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        // Writing the read row back as a list still leaves a single history row.
        historial.insert(new ArrayList<>(Arrays.asList(h)));
        assertEquals(1, historial.getAllHistorialServicio().size());
    }
}
