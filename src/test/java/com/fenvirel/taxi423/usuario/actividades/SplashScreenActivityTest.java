/*
 * Runs the splash screen through its startup paths. It shows the version and asks for four
 * permissions after a delay, and asks nothing if closed during that delay. A denied permission
 * shows an access-denied dialog, and GPS off shows the no-GPS message. With an account and GPS, it
 * seeds the status reasons once and opens the map. arrancar advances the main looper four seconds
 * so the delayed checks run before assertions. Permission grants, GPS state and accounts are set
 * on the shared application before each launch.
 */
package com.fenvirel.taxi423.usuario.actividades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.fenvirel.taxi423.usuario.Entorno;
import com.fenvirel.taxi423.usuario.PruebaApp;
import com.fenvirel.taxi423.usuario.R;
import com.fenvirel.taxi423.usuario.dao.EstadoServicioDao;
import com.fenvirel.taxi423.usuario.modelo.PersonaBean;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class SplashScreenActivityTest extends PruebaApp {

    /**
     * Account type under which the app stores its accounts, used here to add one by hand.
     */
    private static final String TIPO = "com.fenvirel.taxi423.usuario";
    /**
     * The four permissions the splash requests. Their order must match the grant-results array
     * passed in the denial test.
     */
    private static final String[] PERMISOS = {Manifest.permission.GET_ACCOUNTS, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    private SplashScreenActivity arrancar() {
        SplashScreenActivity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Four seconds of looper time lets the splash's delayed startup checks run before the test
        // inspects it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return activity;
    }

    private void gps(boolean encendido) {
        LocationManager lm = (LocationManager) Entorno.contexto().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, encendido);
    }

    @Test
    public void muestraLaVersionYPidePermisos() {
        SplashScreenActivity activity = arrancar();
        assertEquals("Versión 1.0", ((TextView) activity.findViewById(R.id.txtVersion)).getText().toString());
        assertEquals(4, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);

        // closed during the wait: no checks run afterwards
        ActivityController<SplashScreenActivity> cerrada = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Tearing the activity down before the delay expires must cancel the pending checks.
        // Otherwise a permission request would still be recorded.
        cerrada.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(cerrada.get()).getLastRequestedPermission());
    }

    @Test
    public void permisoNegadoMuestraAccesoDenegado() {
        SplashScreenActivity activity = arrancar();
        // Only the second permission is denied, so one denial is enough to show the dialog. The
        // 101 passed here must be the code the splash checks for.
        activity.onRequestPermissionsResult(101, PERMISOS, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Acceso denegado", shadowOf(dialogo).getTitle().toString());
    }

    @Test
    public void gpsApagadoMuestraDialogoNoGps() {
        // All permissions granted but GPS off, so startup stops at the no-GPS dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISOS);
        gps(false);
        arrancar();
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Entorno.contexto().getString(R.string.no_gps), shadowOf(dialogo).getMessage().toString());
    }

    @Test
    public void conCuentaYTokenSiembraMotivosUnaVezYAbreElMapa() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISOS);
        gps(true);
        PersonaBean usuario = Entorno.registrarUsuario();
        AccountManager am = AccountManager.get(Entorno.contexto());
        Account cuenta = new Account(usuario.getEmail(), TIPO);
        // An explicit account with the server-registered password, so the splash finds a signed-in
        // user.
        am.addAccountExplicitly(cuenta, usuario.getPassword(), null);

        SplashScreenActivity activity = arrancar();
        SharedPreferences prefs = Entorno.contexto().getSharedPreferences("preferencias", Context.MODE_PRIVATE);
        // The splash either starts the next screen or finishes. Waiting on either avoids depending
        // on which happens first.
        Entorno.esperar(() -> shadowOf(activity).getNextStartedActivity() != null || activity.isFinishing());
        // The "update" preference reaching 3 is taken as the sign that startup syncing is done,
        // before the counters below are read.
        Entorno.esperar(() -> prefs.getInt("update", 0) == 3);

        assertEquals(1, prefs.getInt("DbExiste", 0));
        // Five reasons after the first run.
        assertEquals(5, EstadoServicioDao.getInstance(activity).getAllEstadoServicio().size());
        assertEquals(1, prefs.getInt("updateAppUser", 0));

        // A second launch opens the map screen. The reason count stays at 5, so seeding does not
        // repeat.
        SplashScreenActivity segunda = arrancar();
        Entorno.esperar(segunda::isFinishing);
        Intent mapa = shadowOf(segunda).getNextStartedActivity();
        assertNotNull(mapa);
        assertEquals(MapaActivity.class.getName(), mapa.getComponent().getClassName());
        assertEquals(5, EstadoServicioDao.getInstance(activity).getAllEstadoServicio().size());
    }
}
