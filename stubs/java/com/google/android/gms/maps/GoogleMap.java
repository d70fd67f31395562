// Stand-in for Google Play services' GoogleMap: keeps its camera, type, style and markers, and calls its listeners.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_HYBRID = 4;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> marcadores = new ArrayList<>();
    private CameraPosition camara = new CameraPosition(new LatLng(0, 0), 0);
    private int mapType = MAP_TYPE_NORMAL;
    private MapStyleOptions estilo;
    private boolean myLocationEnabled;

    private OnMapLongClickListener onMapLongClickListener;
    private OnCameraMoveStartedListener onCameraMoveStartedListener;
    private OnCameraIdleListener onCameraIdleListener;
    private OnMarkerClickListener onMarkerClickListener;

    GoogleMap() {
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Returns false when the style is not a JSON array (the style is kept either way). */
    public boolean setMapStyle(MapStyleOptions style) {
        estilo = style;
        if (style == null) {
            return true;
        }
        try {
            new JSONArray(style.getJson());
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public MapStyleOptions getMapStyle() {
        return estilo;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        onCameraMoveStartedListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return camara;
    }

    public void moveCamera(CameraUpdate update) {
        inicioMovimiento(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        camara = update.aplicar(camara);
        camaraQuieta();
    }

    public void animateCamera(final CameraUpdate update) {
        inicioMovimiento(OnCameraMoveStartedListener.REASON_API_ANIMATION);
        handler.post(new Runnable() {
            @Override
            public void run() {
                camara = update.aplicar(camara);
                camaraQuieta();
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options, marcadores);
    }

    public void clear() {
        marcadores.clear();
    }

    /** host side: what a user's gesture would do (a drag that leaves the centre at destino). */
    public void arrastrar(LatLng destino) {
        inicioMovimiento(OnCameraMoveStartedListener.REASON_GESTURE);
        camara = new CameraPosition(destino, camara.zoom);
        camaraQuieta();
    }

    /** host side: what a user's gesture would do (a long press at punto). */
    public void presionarLargo(LatLng punto) {
        if (onMapLongClickListener != null) {
            onMapLongClickListener.onMapLongClick(punto);
        }
    }

    /** host side: what a user's gesture would do (a tap on a marker); false when no listener took it. */
    public boolean tocarMarcador(Marker marker) {
        return onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
    }

    /** host side: what the screen would show (the markers currently on the map). */
    public List<Marker> getMarcadores() {
        return Collections.unmodifiableList(new ArrayList<>(marcadores));
    }

    void ponerCamara(CameraPosition posicion) {
        camara = posicion;
    }

    private void inicioMovimiento(int razon) {
        if (onCameraMoveStartedListener != null) {
            onCameraMoveStartedListener.onCameraMoveStarted(razon);
        }
    }

    private void camaraQuieta() {
        if (onCameraIdleListener != null) {
            onCameraIdleListener.onCameraIdle();
        }
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
