// Stand-in for Google Play services' MapView: a plain view holding one GoogleMap, which keeps its camera across saved state.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class MapView extends FrameLayout {
    private static final String CAMARA_OBJETIVO = "MapView.camara.objetivo";
    private static final String CAMARA_ZOOM = "MapView.camara.zoom";

    private final GoogleMap mapa = new GoogleMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(CAMARA_OBJETIVO)) {
            LatLng objetivo = savedInstanceState.getParcelable(CAMARA_OBJETIVO);
            mapa.ponerCamara(new CameraPosition(objetivo, savedInstanceState.getFloat(CAMARA_ZOOM)));
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camara = mapa.getCameraPosition();
        outState.putParcelable(CAMARA_OBJETIVO, camara.target);
        outState.putFloat(CAMARA_ZOOM, camara.zoom);
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mapa);
            }
        });
    }
}
