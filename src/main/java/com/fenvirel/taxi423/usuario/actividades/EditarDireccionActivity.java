/*
 * Lets the user correct a saved address on a map and send the change to the server. onCreate reads
 * a DireccionBean from the intent extras, fills the description, centers the MapView on the stored
 * point and builds the Google API clients. Once the location client connects, and each time the
 * camera settles elsewhere, the point is reverse-geocoded off the UI thread and split into street
 * type, street name and cross number, which fill the form. The edit button validates the fields,
 * sends the updated bean through NetworkUtilities in a background task, writes it to the local
 * DireccionDao and closes the activity. The geocoding and the save both write to the shared
 * direccionBean.
 */
package com.fenvirel.taxi423.usuario.actividades;

import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.fenvirel.taxi423.usuario.R;
import com.fenvirel.taxi423.usuario.dao.DireccionDao;
import com.fenvirel.taxi423.usuario.modelo.DireccionBean;
import com.fenvirel.taxi423.usuario.modelo.Respuesta;
import com.fenvirel.taxi423.usuario.sync.NetworkUtilities;
import com.fenvirel.taxi423.usuario.utils.Utils;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Locale;

/**
 * Acts as its own map, connection and location callback, so this one instance receives the map
 * from getMapAsync, the connect and suspend events of mGoogleApiClient, and location updates.
 */
public class EditarDireccionActivity extends BaseActionBarActivity implements OnMapReadyCallback,
        GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks,
        LocationListener {

    private GoogleMap mapa;
    private LinearLayout layoutDireccion;
    private ProgressBar prBarCargandoDireccion;
    /**
     * Last address line from the geocoder; set to empty at the start of each lookup and read only
     * inside getDireccionByLatLng.
     */
    private String direccion;
    /**
     * Point stored in the incoming bean; the map opens here, onConnected geocodes it, and the
     * camera-idle listener skips it.
     */
    private LatLng latLng;
    /**
     * Saved door number, put back into the door field by the first lookup result and then set to
     * empty.
     */
    private String numeroPuertaInicial;

    /**
     * Address being edited, taken from the intent; lookups update its coordinates and street
     * parts, and the save task overwrites its text fields before sending it.
     */
    private DireccionBean direccionBean;

    private EditText txtTipoVia;
    private EditText txtNombreVia;
    private EditText txtDuplicador;
    private EditText txtNumeroPuerta;
    private EditText txtDescripcion;
    private Button btnEditarDireccion;

    /**
     * Second client with only App Indexing, used for the start and end calls in onStart and
     * onStop; location work goes through mGoogleApiClient.
     */
    private GoogleApiClient client;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editar_direccion);
        configurarActionBar(true);

        layoutDireccion = (LinearLayout) findViewById(R.id.layoutDireccion);

        txtTipoVia = (EditText) findViewById(R.id.txtTipoVia);
        txtNombreVia = (EditText) findViewById(R.id.txtNombreVia);
        txtDuplicador = (EditText) findViewById(R.id.txtDuplicador);
        txtNumeroPuerta = (EditText) findViewById(R.id.txtNumeroPuerta);
        txtDescripcion = (EditText) findViewById(R.id.txtDescripcion);

        prBarCargandoDireccion = (ProgressBar) findViewById(R.id.prBarCargandoDireccion);
        if (prBarCargandoDireccion != null) {
            prBarCargandoDireccion.setVisibility(View.INVISIBLE);
        }

        mMapView = (MapView) findViewById(R.id.mapview);
        if (mMapView != null) {
            mMapView.onCreate(savedInstanceState);
            mMapView.getMapAsync(this);
        }

        Bundle bundle = getIntent().getExtras();
        // Precondition: the starting intent must carry a DireccionBean under the key
        // "direccionBean"; with no extras, getExtras returns null and this line throws.
        direccionBean = bundle.getParcelable("direccionBean");

        double latitud = direccionBean.getLatitud();
        double longitud = direccionBean.getLongitud();
        String desc = direccionBean.getDescripcion();
        numeroPuertaInicial = direccionBean.getNumeroPuerta();


        // Only the description is prefilled; the street fields are filled later by geocoding the
        // stored point.
        txtDescripcion.setText(desc);

        latLng = new LatLng(latitud, longitud);

        btnEditarDireccion = (Button) findViewById(R.id.btnEditarDireccion);
        btnEditarDireccion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks stop at the first failure, so only the first empty field gets an
                // error mark and a vibration; when offline nothing happens.
                if (Utils.isOnline(mContext) && validarTexto(txtTipoVia) && validarTexto(txtNombreVia) && validarTexto(txtDuplicador) && validarTexto(txtNumeroPuerta)) {
                    new EditarDireccion().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
        // Must run before onStart, which connects mGoogleApiClient.
        buildGoogleApiClient();

        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();


    }

    /**
     * Saves the edited address: reads the form when created, sends it in the background, then
     * updates the local copy and finishes.
     */
    private class EditarDireccion extends AsyncTask<Void, Void, Void> {

        private Respuesta respuesta;
        /**
         * Field initializers run when the task is constructed in onClick on the UI thread, so the
         * text is captured before doInBackground starts and later edits are not sent.
         */
        private String numeroPuerta = txtNumeroPuerta.getText().toString();
        private String tipoVia = txtTipoVia.getText().toString();
        private String nombreVia = txtNombreVia.getText().toString();
        private String duplicador = txtDuplicador.getText().toString();
        private String descripcion = txtDescripcion.getText().toString();

        private DireccionDao direccionDao = DireccionDao.getInstance(mContext);

        public EditarDireccion() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            direccionBean.setNumeroPuerta(numeroPuerta);
            direccionBean.setDescripcion(descripcion);
            direccionBean.setTipoVia(tipoVia);
            direccionBean.setNombreVia(nombreVia);
            direccionBean.setDuplicador(duplicador);

            // The address is built from the fields as typed. For example, "Calle", "10", "5" with
            // door "20" becomes "Calle  10 # 5 - 20".
            direccionBean.setDireccion(tipoVia + "  " + nombreVia + " # " + duplicador + " - " + numeroPuerta);

            // Blocking call; its result is kept in a field for onPostExecute on the UI thread.
            respuesta = NetworkUtilities.editarDireccion(direccionBean);

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (prBarCargandoDireccion != null) {
                prBarCargandoDireccion.setIndeterminate(true);
                prBarCargandoDireccion.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // With a null response there is no message and no local update, but the activity
            // closes either way; any non-null response updates the DAO, whatever its content.
            if (respuesta != null) {
                Toast.makeText(mContext, respuesta.getMensaje(), Toast.LENGTH_LONG).show();
                direccionDao.updateDireccion(direccionBean);
            }
            finish();
        }
    }



    /**
     * Returns true only for a non-empty field. An empty field gets the required-field error and a
     * 500 ms vibration; a null field or null text returns false with no feedback.
     */
    private boolean validarTexto(EditText campo) {
        boolean ok = false;
        if (campo != null && campo.getText() != null) {
            if (!campo.getText().toString().isEmpty()) {
                ok = true;
            } else {
                campo.setError(getText(R.string.campo_requerido));
                vibrador.vibrate(500);
            }
        }
        return ok;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Empties the four street fields but keeps the description; used when filling the fields from
     * a lookup result throws.
     */
    private void limpiarDireccion() {
        try {
            txtTipoVia.setText(null);
            txtNombreVia.setText(null);
            txtDuplicador.setText(null);
            txtNumeroPuerta.setText(null);
        } catch (Exception e) {
            log(ERROR, e);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        AppIndex.AppIndexApi.end(client, getIndexApiAction());


        try {
            // Updates are removed before client.disconnect; stopLocationUpdates does nothing when
            // mGoogleApiClient is not connected.
            stopLocationUpdates();
        } catch (Exception e) {
            log(ERROR, e);
        }

        client.disconnect();
    }


    /**
     * Reverse-geocodes one point into {street type, street name, cross number}. The array always
     * has three entries; they stay null when nothing is found or parsing fails. Synchronized
     * because it writes the shared direccion field and direccionBean, and lookups run on the
     * thread pool executor, so several can run at once.
     */
    public synchronized String[] getDireccionByLatLng(LatLng latLng) {

        String retorno[] = new String[3];
        direccion = "";


        // With no Geocoder backend, direccion stays empty and an all-null array is returned.
        if (Geocoder.isPresent()) {
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            List<Address> addresses = null;
            try {
                // This is a blocking network call. It is only reached from
                // GetDireccionByLatLng.doInBackground, off the UI thread.
                addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                if (addresses != null && addresses.size() > 0) {
                    direccion = addresses.get(0).getAddressLine(0);
                }
            } catch (Exception e) {
                log(ERROR, e);
            }

        }

        // The bean moves to the new coordinates whenever some address line was found, even if the
        // parsing below fails.
        if (direccion.length() > 0) {
            direccionBean.setLatitud(latLng.latitude);
            direccionBean.setLongitud(latLng.longitude);

            try {
                // Example: "Calle 10 #5-20, City" gives type "Calle" (up to the first space), name
                // "10" (from that space to '#', trimmed) and cross "5-20, City", cut at the first
                // '-' to "5". The bean's address becomes "Calle  10 # 5", with no door number. If
                // '#' comes before the first space, substring throws and the entries stay null.
                if (direccion.contains(" ") && direccion.contains("#")) {
                    String tipovia = direccion.substring(0, direccion.indexOf(" "));
                    String nombrevia = direccion.substring(direccion.indexOf(" "), direccion.indexOf("#")).trim();
                    String duplicador = direccion.substring(direccion.indexOf("#") + 1, direccion.length()).trim();
                    if (duplicador.contains("-")) {
                        duplicador = duplicador.split("-")[0];
                    }

                    direccionBean.setDireccion(tipovia + "  " + nombrevia + " # " + duplicador);

                    retorno[0] = tipovia;
                    retorno[1] = nombrevia;
                    retorno[2] = duplicador;
                }

            } catch (Exception e) {
                log(ERROR, e);
            }
        }

        return retorno;
    }


    //*************************************************************inicio UBICACION
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * Request code sent with both permission prompts.
     */
    private final static int PERMISSIONS_REQUEST = 101;

    /**
     * enableAutoManage ties mGoogleApiClient to this activity's lifecycle, with this activity as
     * connection and failure listener. The location request is built here so it exists before
     * onConnected starts updates.
     */
    protected synchronized void buildGoogleApiClient() {
        try {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(AppIndex.API)
                    .addApi(LocationServices.API)
                    .build();

            createLocationRequest();
        } catch (Exception e) {
            log(ERROR, e);
        }

    }

    protected void createLocationRequest() {
        try {
            // Asks for high-accuracy fixes about every second, accepting them as often as every
            // 500 ms.
            mLocationRequest = new LocationRequest();
            mLocationRequest.setInterval(1000L);
            mLocationRequest.setFastestInterval(500L);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        } catch (Exception e) {
            log(ERROR, e);
        }
    }

    protected void startLocationUpdates() {
        // Updates start only when fine or coarse location is granted; otherwise both permissions
        // are requested and no updates begin here.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSIONS_REQUEST);
        } else {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    protected void stopLocationUpdates() {
        try {
            if (mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            }
        } catch (Exception e) {
            log(ERROR, e);
        }
    }

    /**
     * Starts a lookup only when online; offline, the form keeps its current text.
     */
    private void setDireccion(LatLng latLng) {
        if (Utils.isOnline(mContext)) {
            new GetDireccionByLatLng().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, latLng);
        }

    }

    private void reconectar() {
        try {
            // connect() only starts the connection; onConnected reports when it is made.
            if (!mGoogleApiClient.isConnected()) {
                mGoogleApiClient.connect();
            }
        } catch (Exception ex) {
            log(ERROR, ex);
        }


    }

    @Override
    protected void onStart() {
        super.onStart();

        // Both clients connect here; the connection of mGoogleApiClient leads to onConnected,
        // which starts location updates and the first lookup.
        client.connect();
        mGoogleApiClient.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }


    /**
     * Map view whose create, resume, pause, low-memory and destroy events this activity forwards.
     */
    private MapView mMapView;


    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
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
        // The map view is destroyed before the activity's own teardown.
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mapa = googleMap;

        mapa.getUiSettings().setZoomControlsEnabled(true);
        mapa.getUiSettings().setMapToolbarEnabled(false);
        // The stored point, also when onConnected ran before the map was ready.
        mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
        // Each time the camera stops moving, its center is geocoded. The lookup is skipped while
        // inServicio() is true, and at the stored point, which onConnected already looked up.
        mapa.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                if (!inServicio() && !latLng.equals(mapa.getCameraPosition().target)) {
                    try {
                        setDireccion(mapa.getCameraPosition().target);
                    } catch (Exception e) {
                        log(ERROR, e);
                    }
                }
            }
        });
    }

    /**
     * Looks up one point in the background and fills the form with its parts, showing the progress
     * bar meanwhile.
     */
    private class GetDireccionByLatLng extends AsyncTask<LatLng, Void, String[]> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (prBarCargandoDireccion != null) {
                prBarCargandoDireccion.setIndeterminate(true);
                prBarCargandoDireccion.setVisibility(View.VISIBLE);
            }

        }

        @Override
        protected String[] doInBackground(LatLng... params) {
            // Only the first point is used.
            return getDireccionByLatLng(params[0]);
        }

        @Override
        protected void onPostExecute(String[] direccion) {

            if (prBarCargandoDireccion != null) {
                prBarCargandoDireccion.setIndeterminate(false);
                prBarCargandoDireccion.setVisibility(View.INVISIBLE);
            }
            setMyDireccionByLatLng(direccion);

        }

        /**
         * Parts go both into the fields and into direccionBean. Null entries from a failed lookup
         * show as empty fields. Each result also puts numeroPuertaInicial into the door field and
         * moves focus there, so only the first result restores the saved number.
         */
        private void setMyDireccionByLatLng(String[] direccion) {
            try {
                if (direccion != null && direccion.length > 0) {
                    try {
                        if (direccion.length >= 2) {
                            txtTipoVia.setText(direccion[0]);
                            direccionBean.setTipoVia(direccion[0]);

                            txtNombreVia.setText(direccion[1]);
                            direccionBean.setNombreVia(direccion[1]);

                            txtDuplicador.setText(direccion[2]);
                            direccionBean.setDuplicador(direccion[2]);

                            txtNumeroPuerta.setText(numeroPuertaInicial);
                            numeroPuertaInicial = "";
                            txtNumeroPuerta.requestFocus();
                        }
                    } catch (Exception e) {
                        // If filling the fields throws, the street fields are cleared and the user
                        // is asked to type the address.
                        log(ERROR, e);
                        vibrador.vibrate(500);
                        limpiarDireccion();
                        Toast.makeText(mContext, "Por favor digite la dirreción", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, "Por favor digite la dirreción", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                log(ERROR, e);
            }
        }
    }

    /**
     * Fixes requested in startLocationUpdates arrive here and are ignored; the form follows the
     * map camera instead.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    /**
     * Nothing happens on a failed connection, so onConnected does not run and no lookup of the
     * stored point takes place.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }


    @Override
    public void onConnected(@Nullable Bundle bundle) {
        try {
            // Without either permission, the check below returns before the lookup and the camera
            // move, so both run only with a permission granted.
            startLocationUpdates();

            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSIONS_REQUEST);
                return;
            }
            // The first lookup, of the stored point, fills the form when the screen opens.
            setDireccion(latLng);
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(latLng)
                    .zoom(15)                   // Sets the zoom
                    .build();                   // Creates a CameraPosition from the builder

            // If the map is not ready yet, mapa is null and the catch below logs the error;
            // onMapReady then moves the camera itself.
            mapa.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        } catch (Exception e) {
            log(ERROR, e);
        }

    }

    @Override
    public void onConnectionSuspended(int i) {
        // On a new connection onConnected runs again and looks up the stored point again, which
        // replaces the form fields.
        reconectar();
    }

    //*************************************************************fin UBICACION


    public Action getIndexApiAction() {
        // Builds the App Indexing view action for this screen; onStart and onStop each get it
        // here, so the start and end calls describe the same action.
        Thing object = new Thing.Builder()
                .setName("Mapa Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }


}
