// Stand-in for Google Play services' GoogleMap: keeps its camera and markers and calls its listeners; draws nothing.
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
    public static final int MAP_TYPE_HYBRID = 4;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> marcadores = new ArrayList<>();
    private CameraPosition camara = new CameraPosition(new LatLng(0, 0), 0);

    private OnMapLongClickListener onMapLongClickListener;
    private OnCameraMoveStartedListener onCameraMoveStartedListener;
    private OnCameraIdleListener onCameraIdleListener;

    GoogleMap() {
    }

    /**
     * The type is not kept; Play services' map switches to the given type.
     */
    public void setMapType(int type) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Returns false when the style is not a JSON array (nothing is drawn here). */
    public boolean setMapStyle(MapStyleOptions style) {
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

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        onCameraMoveStartedListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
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
        // Reports REASON_API_ANIMATION, where Play services gives REASON_DEVELOPER_ANIMATION for a
        // move the app starts, and the camera jumps in one posted step instead of moving over
        // time.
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

    /** host side: what the screen would show (the markers currently on the map). */
    public List<Marker> getMarcadores() {
        return Collections.unmodifiableList(new ArrayList<>(marcadores));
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
}
