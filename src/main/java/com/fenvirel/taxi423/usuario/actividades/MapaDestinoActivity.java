/*
 * Lets the user pick a destination by moving the map under a fixed marker image. onCreate creates
 * the MapView, reads the start location from the ubicacion extra and wires the buttons; onMapReady
 * then configures the map, sets the camera listeners and centres on that location. A drag gesture
 * lifts the marker and clears destinoEnMapa. When the camera goes idle, the marker drops and
 * GetDireccionByLatLng reverse-geocodes the map centre; a non-empty address becomes the new
 * destinoEnMapa and fills txtDestino. fijarUbicacionCliente returns the centre and that bean to
 * the caller, but only once an address has been resolved.
 */
package com.fenvirel.taxi423.usuario.actividades;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.fenvirel.taxi423.usuario.R;
import com.fenvirel.taxi423.usuario.modelo.DestinoSeleccionadoBean;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MapaDestinoActivity extends BaseActionBarActivity implements
        OnMapReadyCallback {
    public static final int REQUEST_CODE_DESTINO_MAPA = 354;
    private MapView mMapView;
    private ImageView imgMyMarker;
    private ImageView imgMyMarkerSombra;

    private GoogleMap mapa;
    private ToggleButton checkVistaSat;
    private ToggleButton btnStreetView;
    private TextView txtDestino;
    /**
     * The start location from the caller. fijarUbicacionCliente also overwrites this object with
     * the chosen centre and returns it. Without extras it stays null until fijarUbicacionCliente.
     */
    private Location mLastLocation;
    private ProgressBar prBarCargandoDireccion;
    /**
     * Null from the start of a drag until the new centre is geocoded; while it is null,
     * fijarUbicacionCliente returns nothing.
     */
    private DestinoSeleccionadoBean destinoEnMapa;

    @SuppressWarnings("static-access")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mapa_destino);
        try {
            mMapView = (MapView) findViewById(R.id.mapview);
            if (mMapView != null) {
                // The MapView needs its own onCreate with the saved state before getMapAsync.
                // onMapReady arrives later, so mapa stays null until then.
                mMapView.onCreate(savedInstanceState);
                mMapView.getMapAsync(this);
            }

            if (getIntent() != null && getIntent().getExtras() != null) {
                mLastLocation = getIntent()
                        .getParcelableExtra("ubicacion");
            }
        } catch (Exception e) {
            log(ERROR, e);
        }

        final Button myLocation = (Button) findViewById(R.id.myLocation);
        if (myLocation != null) {
            myLocation.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The location comes only from the intent, so null here means the caller
                    // passed none.
                    if (mLastLocation != null) {
                        mostrarUbicacionInicial();
                    } else {
                        Toast.makeText(mContext, "Esperando ubicación...",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        checkVistaSat = ((ToggleButton) findViewById(R.id.checkVistaSat));
        // Checked shows the hybrid map with the street icon, unchecked the normal map with the
        // satellite icon, so the icon shows the mode the next tap switches to.
        checkVistaSat.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mapa == null) return;
                if (checkVistaSat.isChecked()) {
                    mapa.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    checkVistaSat.setBackgroundResource(R.drawable.street);
                } else {
                    mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    checkVistaSat.setBackgroundResource(R.drawable.satelite);
                }
            }
        });

        btnStreetView = (ToggleButton) findViewById(R.id.btnStreetView);
        btnStreetView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only swaps the icon and shows a hint near the top; Street View itself opens from
                // the long-click listener set in onMapReady.
                btnStreetView.setBackgroundResource(R.drawable.street_pers);
                Toast toast = Toast
                        .makeText(mContext,
                                "Mantenga presionado el mapa para ver StreetView",
                                Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP, 0, 20);
                toast.show();
            }
        });

        txtDestino = (TextView) findViewById(R.id.txtDestino);

        imgMyMarker = (ImageView) findViewById(R.id.imgMyMarker);
        imgMyMarkerSombra = (ImageView) findViewById(R.id.imgMyMarkerSombra);
        prBarCargandoDireccion = (ProgressBar) findViewById(R.id.prBarCargandoDireccion);
        if (prBarCargandoDireccion != null) {
            // Hidden until a geocode runs; INVISIBLE keeps its layout space so the views around it
            // don't shift.
            prBarCargandoDireccion.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            mMapView.onResume();
        } catch (Exception e) {
            log(ERROR, e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    protected void onDestroy() {
        // The MapView is destroyed before super.onDestroy, mirroring the other forwarded lifecycle
        // calls.
        mMapView.onDestroy();
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    @Override
    public void onMapReady(GoogleMap map) {
        mapa = map;
        mapa.getUiSettings().setZoomControlsEnabled(true);
        mapa.getUiSettings().setMapToolbarEnabled(false);

        try {
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            // The night style applies for hours 18 through 23 and 0 through 5 of the device clock:
            // 22 and 3 get mapstyle_night, while 6 and 17 keep the default. A missing raw resource
            // is only logged.
            if ((hour >= 18 && hour <= 23) || (hour >= 0 && hour <= 5)) {
                mapa.setMapStyle(MapStyleOptions.loadRawResourceStyle(this,
                        R.raw.mapstyle_night));
            }
        } catch (Resources.NotFoundException e) {
            log(ERROR, e);
        }

        mapa.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {

            @Override
            public void onMapLongClick(LatLng point) {
                // A long press opens StreetViewActivity at the pressed point, passed as the LatLng
                // extra puntoStreetView.
                Intent intentStreetView = new Intent(mContext,
                        StreetViewActivity.class);
                intentStreetView.putExtra("puntoStreetView",
                        point);
                startActivity(intentStreetView);
            }
        });

        mapa.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {

            @Override
            public void onCameraMoveStarted(int reason) {
                // Only user gestures lift the marker; camera moves from animateCamera, such as the
                // re-centring, leave it down.
                if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                    animarMyMarker(reason);
                }
            }
        });

        mapa.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {

            @Override
            public void onCameraIdle() {
                // Every idle is passed on as REASON_API_ANIMATION, whatever moved the camera. The
                // marker therefore drops and the centre is geocoded after drags and after
                // mostrarUbicacionInicial alike.
                animarMyMarker(GoogleMap.OnCameraMoveStartedListener.REASON_API_ANIMATION);
            }
        });

        // Centres on the intent location once the map exists; the idle that follows the animation
        // starts the first geocode.
        mostrarUbicacionInicial();
    }

    private void mostrarUbicacionInicial() {
        if (mLastLocation != null) {
            LatLng latLng = new LatLng(mLastLocation.getLatitude(),
                    mLastLocation.getLongitude());
            // Animates to zoom 15 around the start location; with no location, the camera stays
            // where it is.
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(latLng).zoom(15).build();
            mapa.animateCamera(CameraUpdateFactory
                    .newCameraPosition(cameraPosition));
        }
    }

    private void animarMyMarker(int reason) {
        if (imgMyMarker != null && imgMyMarkerSombra != null) {
            // A developer animation leaves the marker as it is.
            switch (reason) {
                case GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION:
                    break;

                case GoogleMap.OnCameraMoveStartedListener.REASON_API_ANIMATION:
                    imgMyMarkerSombra
                            .setImageResource(R.drawable.punto_sombra_peque);
                    Animation animationDown = AnimationUtils.loadAnimation(
                            mContext, R.anim.slide_down);
                    animationDown.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Removes the 10-pixel bottom padding added while the marker was
                            // lifted and restores the resting icon.
                            imgMyMarker.setPadding(0, 0, 0, 0);
                            imgMyMarker
                                    .setImageResource(R.drawable.icons_inicial_mensaje);
                        }
                    });
                    imgMyMarker.startAnimation(animationDown);
                    // Geocoding starts together with the drop animation, not after it ends, and
                    // uses the centre as it is at idle.
                    new GetDireccionByLatLng().executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR,
                            getLatLngCentral());
                    break;
                case GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE:
                    // Cleared when a drag begins so the old address can't be confirmed for a point
                    // that is no longer under the marker.
                    destinoEnMapa = null;
                    imgMyMarkerSombra
                            .setImageResource(R.drawable.punto_sombra_out);

                    Animation animationUp = AnimationUtils.loadAnimation(
                            mContext, R.anim.slide_up);
                    animationUp.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                            imgMyMarker.setImageResource(R.drawable.locator_1);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The lifted marker keeps a 10-pixel bottom padding until the next
                            // drop clears it.
                            imgMyMarker.setPadding(0, 0, 0, 10);
                        }
                    });
                    imgMyMarker.startAnimation(animationUp);

                    break;
            }
        }
    }

    public void fijarUbicacionCliente(View view) {
        // Needs a resolved destination and rereads the camera target on each call. The chosen
        // point is written into mLastLocation and returned as ubicacion, with the bean as
        // ubicacionSeleccionada, under RESULT_OK.
        if (getLatLngCentral() != null && destinoEnMapa != null) {
            if (mLastLocation == null) mLastLocation = new Location("mapa");
            mLastLocation.setLatitude(getLatLngCentral().latitude);
            mLastLocation.setLongitude(getLatLngCentral().longitude);

            Intent intent = new Intent();
            intent.putExtra("ubicacion", mLastLocation);
            intent.putExtra("ubicacionSeleccionada",
                    destinoEnMapa);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    private class GetDireccionByLatLng extends
            AsyncTask<LatLng, Void, String> {
        private LatLng punto;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (prBarCargandoDireccion != null) {
                prBarCargandoDireccion.setIndeterminate(true);
                prBarCargandoDireccion.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(LatLng... params) {
            // Runs off the UI thread because Geocoder lookups block.
            punto = params[0];
            return getDireccionByLatLng(params[0]);
        }

        @Override
        protected void onPostExecute(String direccion) {
            if (prBarCargandoDireccion != null) {
                prBarCargandoDireccion.setIndeterminate(false);
                prBarCargandoDireccion.setVisibility(View.INVISIBLE);
            }
            // A lookup for a point the map has since left is stale; the newer one decides.
            if (!punto.equals(getLatLngCentral())) return;
            setMyDireccionByLatLng(direccion);
        }

        private void setMyDireccionByLatLng(String direccion) {
            try {
                // Only a non-empty address creates a destination. The same text is used for name,
                // address and formatted address, and the coordinates are the camera centre read at
                // this moment.
                if (direccion != null && direccion.length() > 0) {
                    try {

                        destinoEnMapa = new DestinoSeleccionadoBean();
                        destinoEnMapa.setNombre(direccion);
                        destinoEnMapa.setDireccion(direccion);
                        destinoEnMapa.setDireccionFormateada(direccion);
                        destinoEnMapa.setLatitud(getLatLngCentral().latitude);
                        destinoEnMapa.setLongitud(getLatLngCentral().longitude);

                        txtDestino.setText(destinoEnMapa.getDireccion());
                    } catch (Exception e) {
                        log(ERROR, e);
                        vibrador.vibrate(500);
                        Toast.makeText(mContext,
                                "Por favor digite la dirreción",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // An empty result leaves destinoEnMapa unchanged and only shows the toast.
                    Toast.makeText(mContext, "Por favor digite la dirreción",
                            Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                log(ERROR, e);
            }
        }

        public String getDireccionByLatLng(LatLng latLng) {
            String direccion = "";
            // With no Geocoder backend, or on any lookup error, the result stays empty.
            if (Geocoder.isPresent()) {
                Geocoder geocoder = new Geocoder(mContext,
                        Locale.getDefault());
                try {
                    // Asks for a single match and uses only its first address line.
                    List<Address> direcciones = geocoder.getFromLocation(
                            latLng.latitude, latLng.longitude, 1);
                    if (direcciones != null && direcciones.size() > 0) {
                        direccion = direcciones.get(0).getAddressLine(0);
                    }
                } catch (Exception e) {
                    log(ERROR, e);
                }
            }

            if (direccion.length() > 0) {
                try {
                    // Keeps the text before the first comma: "Street 1, City, Country" becomes
                    // "Street 1". Text made only of commas makes split return an empty array; that
                    // index error is caught and the text comes back unchanged.
                    if (direccion.contains(",")) {
                        direccion = direccion.split(",")[0];
                    }
                } catch (Exception e) {
                    log(ERROR, e);
                }
            }

            return direccion;
        }
    }

    private LatLng getLatLngCentral() {
        // Reads the current camera target; null until onMapReady has set mapa.
        if (mapa == null) return null;
        return mapa.getCameraPosition().target;
    }
}
