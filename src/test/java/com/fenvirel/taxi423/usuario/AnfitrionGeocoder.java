package com.fenvirel.taxi423.usuario;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BiFunction;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The platform's reverse geocoder, as the host gives it: the address a test sets for a point, the same
 * for every Geocoder (Robolectric's ShadowGeocoder keeps it per instance, and the app makes a new one
 * each time); none when unset.
 */
@Implements(Geocoder.class)
public class AnfitrionGeocoder {
    public static BiFunction<Double, Double, String> direccion;

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double lat, double lng, int max) {
        String texto = direccion == null ? null : direccion.apply(lat, lng);
        if (texto == null) return new ArrayList<>();
        Address a = new Address(Locale.getDefault());
        a.setAddressLine(0, texto);
        a.setLatitude(lat);
        a.setLongitude(lng);
        return Collections.singletonList(a);
    }
}
