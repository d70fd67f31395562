/*
 * Shared base for map screen tests. Before each test it logs a user in, seeds the status reasons,
 * grants fine location, turns on GPS and feeds one fix. It also replaces address lookup with a
 * fixed answer. Subclasses open the map with abrirMapa, which waits for the pickup address. They
 * then use the static helpers to reach the GoogleMap instance, count markers by title and read
 * text views. The usuario and prefs fields are set in the @Before method and are only valid inside
 * tests.
 */
package com.fenvirel.taxi423.usuario.actividades;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.fenvirel.taxi423.usuario.AnfitrionGeocoder;
import com.fenvirel.taxi423.usuario.Entorno;
import com.fenvirel.taxi423.usuario.PruebaApp;
import com.fenvirel.taxi423.usuario.R;
import com.fenvirel.taxi423.usuario.dao.EstadoServicioDao;
import com.fenvirel.taxi423.usuario.modelo.PersonaBean;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The map's surroundings: a logged-in user, the cancel reasons, location allowed, the device near Bogotá. */
public abstract class PruebaMapa extends PruebaApp {

    /**
     * Coordinates of the simulated GPS fix, also available to subclasses for expected camera or
     * marker positions.
     */
    static final LatLng BOGOTA = new LatLng(4.6097, -74.0817);
    PersonaBean usuario;
    SharedPreferences prefs;

    @Before
    public void prepararMapa() {
        usuario = Entorno.usuarioLogeado();
        // Seeds the status reasons table before any map screen opens.
        EstadoServicioDao.getInstance(Entorno.contexto()).dummyData();
        // Same "preferencias" file the app code reads, exposed so subclasses can set or inspect
        // app state.
        prefs = Entorno.contexto().getSharedPreferences("preferencias", Context.MODE_PRIVATE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) Entorno.contexto().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(BOGOTA.latitude);
        l.setLongitude(BOGOTA.longitude);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(l);
        // Every address lookup now returns the same fixed string, whatever coordinates it is
        // given.
        AnfitrionGeocoder.direccion = (lat, lng) -> "Cl. 19 #5-20, Bogotá, Colombia";
    }

    /** The map screen as the splash opens it, once the pickup address is known. */
    MapaActivity abrirMapa() {
        MapaActivity a = Robolectric.buildActivity(MapaActivity.class).setup().get();
        // Blocks until txtOrigen is non-empty. This is the point where the geocoded pickup address
        // has been shown.
        Entorno.esperar(() -> texto(a, R.id.txtOrigen).length() > 0);
        return a;
    }

    static GoogleMap mapaDe(Activity a) {
        // One-element array so the async callback lambda can store its result.
        GoogleMap[] m = new GoogleMap[1];
        ((MapView) a.findViewById(R.id.mapview)).getMapAsync(g -> m[0] = g);
        // Running the main looper delivers the getMapAsync callback. If it was never posted, this
        // returns null.
        shadowOf(Looper.getMainLooper()).idle();
        return m[0];
    }

    static long marcadores(GoogleMap mapa, String titulo) {
        // Calling titulo.equals means markers with a null title never match. A null titulo throws.
        return mapa.getMarcadores().stream().filter(m -> titulo.equals(m.getTitle())).count();
    }

    static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
