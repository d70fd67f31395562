/*
 * Polls one taxi's location on a single background thread and stores each successful answer,
 * tagged with the service id. Each start command replaces the previous schedule, so only the taxi
 * from the latest notification is followed. onDestroy stops the polling.
 */
package com.fenvirel.taxi423.usuario.servicio;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fenvirel.taxi423.usuario.dao.UbicacionTaxiDao;
import com.fenvirel.taxi423.usuario.modelo.NotificacionBean;
import com.fenvirel.taxi423.usuario.modelo.UbicacionTaxi;
import com.fenvirel.taxi423.usuario.sync.NetworkUtilities;
import com.fenvirel.taxi423.usuario.utils.Utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Mientras un taxi está asignado, consulta su ubicación cada pocos segundos y la guarda en
 * UbicacionTaxi con el id del servicio, de donde la lee el mapa.
 */
public class SeguimientoTaxitaService extends Service {

    private static final String TAG = SeguimientoTaxitaService.class.getSimpleName();
    private static final long INTERVALO_SEGUNDOS = 5;

    private ScheduledExecutorService ejecutor;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart with a null intent, or a start without the notificacionServicio extra, stops
        // the service because there is no taxi to follow.
        NotificacionBean notificacion = intent == null ? null : intent.getParcelableExtra("notificacionServicio");
        if (notificacion == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        final long taxistaId = notificacion.getTaxistaId();
        final long servicioId = notificacion.getServicioId();
        final UbicacionTaxiDao ubicacionTaxiDao = UbicacionTaxiDao.getInstance(this);
        // Cancels the schedule from an earlier start so that two pollers never write for different
        // services at the same time.
        if (ejecutor != null)
            ejecutor.shutdownNow();
        ejecutor = Executors.newSingleThreadScheduledExecutor();
        // Initial delay 0 and a fixed delay: the first query runs at once, and each later one runs
        // 5 seconds after the previous one ends, so a slow reply pushes the next query back
        // instead of stacking queries up.
        ejecutor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                try {
                    UbicacionTaxi ubicacion = NetworkUtilities.getUbicacionTaxista(taxistaId);
                    if (ubicacion != null && ubicacion.getSuccess()) {
                        ubicacion.setServicioId(servicioId);
                        ubicacionTaxiDao.insert(ubicacion);
                    }
                } catch (Exception e) {
                    // Catching here keeps the task scheduled, because an exception escaping run
                    // would cancel all later runs.
                    Utils.log(TAG, e);
                }
            }
        }, 0, INTERVALO_SEGUNDOS, TimeUnit.SECONDS);
        // START_NOT_STICKY: after the process is killed the system does not recreate the service
        // just to deliver a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (ejecutor != null)
            ejecutor.shutdownNow();
        super.onDestroy();
    }
}
