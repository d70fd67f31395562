/*
 * Checks that the taxi tracking service, once started with an assignment notice, writes the
 * assigned taxi's positions for the ride and stops writing when it is destroyed. It also checks
 * that a start with no notice makes the service stop itself.
 */
package com.fenvirel.taxi423.usuario.servicio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fenvirel.taxi423.usuario.Entorno;
import com.fenvirel.taxi423.usuario.PruebaApp;
import com.fenvirel.taxi423.usuario.dao.UbicacionTaxiDao;
import com.fenvirel.taxi423.usuario.modelo.NotificacionBean;
import com.fenvirel.taxi423.usuario.modelo.UbicacionTaxi;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class SeguimientoTaxitaServiceTest extends PruebaApp {

    @Test
    public void registraLaPosicionDelTaxiAsignadoHastaQueSeDetiene() throws Exception {
        NotificacionBean asignado = new NotificacionBean();
        asignado.setTaxistaId(101);
        asignado.setServicioId(88);
        // The service reads the taxi and ride ids from the notificacionServicio extra.
        Intent intent = new Intent(Entorno.contexto(), SeguimientoTaxitaService.class).putExtra("notificacionServicio", asignado);
        ServiceController<SeguimientoTaxitaService> servicio = Robolectric.buildService(SeguimientoTaxitaService.class, intent)
                .create().startCommand(0, 1);
        long inicio = System.currentTimeMillis();
        UbicacionTaxiDao dao = UbicacionTaxiDao.getInstance(Entorno.contexto());
        // Positions are written in the background, so the test polls until the first row for ride
        // 88 exists.
        Entorno.esperar(() -> !dao.getAllUbicacionByServicioId(88).isEmpty());
        servicio.destroy();

        List<UbicacionTaxi> ubicaciones = dao.getAllUbicacionByServicioId(88);
        assertEquals(11, ubicaciones.get(0).getMovilId());
        assertEquals(4.6105, ubicaciones.get(0).getLatitud(), 1e-9);
        assertEquals(-74.0790, ubicaciones.get(0).getLongitud(), 1e-9);
        // The stored time is in epoch milliseconds and must fall within a minute of the start.
        assertTrue(Math.abs(ubicaciones.get(0).getFecha() - inicio) < 60000);
        // After destroy the row count must stay the same over 5.5 seconds, so polling ends with
        // the service.
        Thread.sleep(5500);
        assertEquals(ubicaciones.size(), dao.getAllUbicacionByServicioId(88).size());

        // Without the notice extra there is nothing to track, and the service stops itself.
        SeguimientoTaxitaService sinAviso = Robolectric.buildService(SeguimientoTaxitaService.class).create().startCommand(0, 1).get();
        assertTrue(shadowOf(sinAviso).isStoppedBySelf());
    }
}
