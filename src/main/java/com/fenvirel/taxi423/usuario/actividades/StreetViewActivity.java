/*
 * Shows a Street View panorama at the LatLng passed in the "puntoStreetView" extra, falling back
 * to fixed coordinates when that extra holds null. onCreate loads the fragment and requests the
 * panorama asynchronously, and onStreetViewPanoramaReady then positions it.
 */
package com.fenvirel.taxi423.usuario.actividades;

import android.os.Bundle;

import com.fenvirel.taxi423.usuario.R;
import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;

public class StreetViewActivity extends BaseActionBarActivity implements OnStreetViewPanoramaReadyCallback {
    private LatLng latLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_street_view);
        configurarActionBar(true);
        actionBar.setTitle("");
        // Requires the starting intent to carry extras; with none, getExtras() returns null and
        // this line throws.
        latLng = getIntent().getExtras().getParcelable("puntoStreetView");
        StreetViewPanoramaFragment streetViewPanoramaFragment =
                (StreetViewPanoramaFragment) getFragmentManager()
                        .findFragmentById(R.id.streetviewpanorama);
        streetViewPanoramaFragment.getStreetViewPanoramaAsync(this);
    }

    @Override
    public void onStreetViewPanoramaReady(StreetViewPanorama panorama) {
        // latLng is read in onCreate before the async request, so it is already set when this
        // callback runs.
        if (latLng == null) {
            final LatLng SYDNEY = new LatLng(-33.87365, 151.20689);
            panorama.setPosition(SYDNEY);
        } else {
            panorama.setPosition(latLng);
        }
    }
}
