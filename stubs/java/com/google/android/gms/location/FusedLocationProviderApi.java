// Stand-in for Google Play services' FusedLocationProviderApi: hands on the positions Android's LocationManager (GPS, then network) knows and reports.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
    private static final String[] PROVEEDORES = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<LocationListener, android.location.LocationListener> registrados = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /** Needs the location permission, as the real one does. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager lm = locationManager(client);
        for (String proveedor : PROVEEDORES) {
            if (lm.getAllProviders().contains(proveedor)) {
                Location location = lm.getLastKnownLocation(proveedor);
                if (location != null) {
                    return location;
                }
            }
        }
        return null;
    }

    /** The last known position is posted first; later ones come as LocationManager reports them. */
    public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(client, listener);
        final android.location.LocationListener puente = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        LocationManager lm = locationManager(client);
        for (String proveedor : PROVEEDORES) {
            if (lm.getAllProviders().contains(proveedor)) {
                // Only the fastest interval reaches LocationManager, as its minimum time, with no
                // minimum distance; Play services also paces and chooses positions by the
                // request's interval and priority.
                lm.requestLocationUpdates(proveedor, request.getFastestInterval(), 0f,
                        puente, Looper.getMainLooper());
            }
        }
        registrados.put(listener, puente);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (registrados.get(listener) == puente) {
                    Location location = getLastLocation(client);
                    if (location != null) {
                        listener.onLocationChanged(location);
                    }
                }
            }
        });
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener puente = registrados.remove(listener);
        if (puente != null) {
            locationManager(client).removeUpdates(puente);
        }
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
