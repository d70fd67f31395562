// Stand-in for Google Play services' BitmapDescriptor: a marker image (markers are not drawn here).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
