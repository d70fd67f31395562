/*
 * Shows the driver and vehicle details carried by the NotificacionBean from the launching intent
 * and, depending on that bean, lets the user either send short messages to the driver or rate the
 * finished service. Messages and ratings are sent to the server by AsyncTasks on the thread pool.
 * A successful rating is also written to the local service history, and the screen then closes.
 * The log of sent messages is kept in mensajeBuilder and saved under the service id in shared
 * preferences on pause. The saved text is shown again on resume, and leaving always reopens
 * MapaActivity as a fresh task.
 */
package com.fenvirel.taxi423.usuario.actividades;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirel.taxi423.usuario.R;
import com.fenvirel.taxi423.usuario.dao.HistorialServicioDao;
import com.fenvirel.taxi423.usuario.modelo.NotificacionBean;
import com.fenvirel.taxi423.usuario.modelo.Respuesta;
import com.fenvirel.taxi423.usuario.servicio.SeguimientoTaxitaService;
import com.fenvirel.taxi423.usuario.sync.NetworkUtilities;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

public class InformacionTaxistaActivity extends BaseActionBarActivity {

    /**
     * Null when the intent carries no such parcelable; onCreate then binds no views, so every
     * later use checks it for null first.
     */
    private NotificacionBean mNotificacionBean;
    private EditText txtMensaje, txtObservacion;
    private ImageView imgFotoTaxista;
    private RatingBar barraCalificacion;
    private ImageButton btnEnviarMensaje;
    private TextView lblMensaje, txtValorServicio, txtCalificacion, txtPlaca, txtNombreTaxista, txtMovil, lblCalificarServicio;
    private TextInputLayout layoutInputObservacion;
    private Button btnEnviar;
    private TableRow layoutEnviarMensaje, layoutValorServicio;
    /**
     * Log of messages sent for this service, one per line, starting from the saved log and
     * appended only after a non-null server reply; onPause writes its contents to preferences.
     */
    private StringBuilder mensajeBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_informacion_taxista);

        configurarActionBar(true);

        // getExtras() must be non-null here, but the bean itself may be null, in which case no
        // views are bound and the screen stays unfilled.
        mNotificacionBean = getIntent().getExtras().getParcelable("notificacionServicio");
        setSolicitandoServicio(false);

        if (mNotificacionBean != null) {
            mensajeBuilder = new StringBuilder(mSharedPreferences.getString(String.valueOf(mNotificacionBean.getServicioId()), ""));

            txtNombreTaxista = (TextView) findViewById(R.id.txtNombreTaxista);
            txtPlaca = (TextView) findViewById(R.id.txtPlacaTaxista);
            txtMovil = (TextView) findViewById(R.id.txtMovil);
            txtMensaje = (EditText) findViewById(R.id.txtMensaje);
            txtObservacion = (EditText) findViewById(R.id.txtObservacion);
            imgFotoTaxista = (ImageView) findViewById(R.id.imgFotoTaxista);
            barraCalificacion = (RatingBar) findViewById(R.id.barraCalificacion);
            btnEnviarMensaje = (ImageButton) findViewById(R.id.btnEnviarMensaje);
            lblMensaje = (TextView) findViewById(R.id.lblMensaje);
            txtCalificacion = (TextView) findViewById(R.id.txtCalificacion);
            txtValorServicio = (TextView) findViewById(R.id.txtValorServicio);
            lblCalificarServicio = (TextView) findViewById(R.id.textView5);
            btnEnviar = (Button) findViewById(R.id.btnEnviar);
            layoutEnviarMensaje = (TableRow) findViewById(R.id.enviarmsj);
            layoutValorServicio = (TableRow) findViewById(R.id.layoutValorServicio);
            layoutInputObservacion = (TextInputLayout) findViewById(R.id.layoutInputObservacion);

            // The message input and its button are usable only when the bean allows messaging;
            // calificarTaxista drives the rating controls below in the same way.
            txtMensaje.setEnabled(mNotificacionBean.enviarMensaje());
            txtMensaje.setClickable(mNotificacionBean.enviarMensaje());
            btnEnviarMensaje.setEnabled(mNotificacionBean.enviarMensaje());
            btnEnviarMensaje.setClickable(mNotificacionBean.enviarMensaje());

            btnEnviarMensaje.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enviarMensaje();
                }
            });

            barraCalificacion.setEnabled(mNotificacionBean.calificarTaxista());
            barraCalificacion.setClickable(mNotificacionBean.calificarTaxista());
            txtObservacion.setEnabled(mNotificacionBean.calificarTaxista());
            txtObservacion.setClickable(mNotificacionBean.calificarTaxista());
            btnEnviar.setEnabled(mNotificacionBean.calificarTaxista());
            btnEnviar.setClickable(mNotificacionBean.calificarTaxista());

            // A finished service shows the fare, rating bar, remark and send button and hides the
            // message row; otherwise only the message row shows, and btnEnviar is INVISIBLE rather
            // than GONE, so it keeps its space in the layout.
            if (mNotificacionBean.calificarTaxista()) {//El servicio termino...
                layoutEnviarMensaje.setVisibility(View.GONE);
                layoutValorServicio.setVisibility(View.VISIBLE);
                lblCalificarServicio.setVisibility(View.VISIBLE);
                barraCalificacion.setVisibility(View.VISIBLE);
                layoutInputObservacion.setVisibility(View.VISIBLE);
                btnEnviar.setVisibility(View.VISIBLE);
            } else {//Solo mandamos mensaje...
                layoutValorServicio.setVisibility(View.GONE);
                lblCalificarServicio.setVisibility(View.GONE);
                barraCalificacion.setVisibility(View.GONE);
                layoutInputObservacion.setVisibility(View.GONE);
                btnEnviar.setVisibility(View.INVISIBLE);
                layoutEnviarMensaje.setVisibility(View.VISIBLE);
            }

            // Runs only with a bean and after every view is bound, because llenarTextos
            // dereferences them.
            llenarTextos();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_informacion_taxista, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The call item dials the driver, and home acts like back, so it also reopens
        // MapaActivity; both paths still return false.
        switch (id) {
            case R.id.action_llamar:
                llamarConductor();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return false;
    }

    /**
     * Places a direct ACTION_CALL to the driver's phone; nothing happens when the bean is null or
     * the number is null or empty.
     */
    private void llamarConductor() {
        if (mNotificacionBean != null) {
            String number = mNotificacionBean.getTaxistaTelefono();
            if (number != null && !number.isEmpty()) {
                try {
                    // Without CALL_PHONE granted, no call is attempted: a non-cancelable dialog
                    // offers to open this app's system details page so the permission can be
                    // enabled, and the method returns.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                        alertDialog.setTitle("Permisos denegado");
                        alertDialog.setMessage("Señor usuario valide los permisos de la aplicacion " + mContext.getText(R.string.app_name) + " esten habilitados");
                        alertDialog.setCancelable(false);
                        alertDialog.setPositiveButton(getText(R.string.boton_positivo), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // A package URI built from this app's package name selects this
                                // app's own details page in settings.
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                mContext.startActivity(intent);
                            }
                        });
                        alertDialog.show();

                        return;
                    }

                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
                    startActivity(intent);
                } catch (Exception e) {
                    // Any failure while starting the call, such as a SecurityException, is only
                    // logged.
                    log(ERROR, e);
                }
            }
        }
    }

    /**
     * Fills the driver fields, then loads the photo with Picasso. The photo bypasses the memory
     * cache, so it is fetched again each time, and a placeholder shows while it loads, with an
     * error image on failure. The fare shown here is then stored in the local service history for
     * this service id. An exception stops the remaining steps and is only logged.
     */
    private void llenarTextos() {
        try {
            txtNombreTaxista.setText(mNotificacionBean.getTaxistaNombre());
            txtPlaca.setText(mNotificacionBean.getTaxistaPlaca());
            txtMovil.setText(mNotificacionBean.getTaxistaMovil());
            txtCalificacion.setText(mNotificacionBean.getCalificacionString());
            txtValorServicio.setText(mNotificacionBean.getValorServicio());

            Picasso
                    .with(mContext)
                    .load(mNotificacionBean.getTaxistaFoto())
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .placeholder(R.drawable.cargando_foto)
                    .error(R.drawable.error_carga)
                    .fit()
                    .into(imgFotoTaxista)
            ;

            //Actualizamos el valor en la base datos..
            HistorialServicioDao.getInstance(mContext).actualizarValorbyServicioId(mNotificacionBean.getServicioId(), mNotificacionBean.getValorServicio());
        } catch (Exception e) {
            log(ERROR, e);
        }
    }

    /**
     * Sends the trimmed text in the background; a blank or whitespace-only message sends nothing.
     */
    private void enviarMensaje() {
        try {
            if (txtMensaje != null) {
                String mensaje = txtMensaje.getText().toString().trim();
                if (!mensaje.isEmpty()) {
                    new SendMensaje(mensaje).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        } catch (Exception e) {
            log(ERROR, e);
        }
    }

    /**
     * The View argument is never read, which lets SendCalificacion pass null. When this screen was
     * the rating step, the tracking service is stopped before leaving.
     */
    public void salir(View view) {
        if (mNotificacionBean != null && mNotificacionBean.calificarTaxista()) {
            stopService(new Intent(mContext, SeguimientoTaxitaService.class));
        }

        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Finishes this screen, then starts MapaActivity with NEW_TASK and CLEAR_TASK, so the map
        // alone replaces the whole back stack.
        super.onBackPressed();
        Intent intent = new Intent(mContext, MapaActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (mNotificacionBean != null) {
                // Restores the message text saved for this service id, or shows empty text when
                // nothing was saved.
                lblMensaje.setText(mSharedPreferences.getString(String.valueOf(mNotificacionBean.getServicioId()), ""));
            }
        } catch (Exception e) {
            log(ERROR, e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (mNotificacionBean != null) {
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                // Keyed by the service id as text, so id 57 is stored under "57"; commit() writes
                // synchronously before the activity goes to the background.
                editor.putString(String.valueOf(mNotificacionBean.getServicioId()), mensajeBuilder.toString());
                editor.commit();
            }
        } catch (Exception e) {
            log(ERROR, e);
        }
    }

    public void enviarCalificacion(View v) {
        try {
            // getRating() returns a float that is truncated, so 3.5 stars is sent as 3; an empty
            // remark is sent as an empty string.
            int numeroEstrella = (int) barraCalificacion.getRating();
            String observacion = txtObservacion.getText().toString().trim();

            new SendCalificacion(numeroEstrella, observacion).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception e) {
            log(ERROR, e);
        }
    }

    @Override
    public void onInit(int status) {
        super.onInit(status);
        // When the base class calls onInit and the arrival alert preference is on, the bean's
        // internal message is passed to leerTexto.
        if (mNotificacionBean != null && isAlertaTaxista()) {
            leerTexto(mNotificacionBean.getMensajeInterno());
        }
    }

    private boolean isAlertaTaxista() {
        // Defaults to true, so the alert stays on until the preference is explicitly saved as
        // false.
        return mSharedPreferences.getBoolean("avisoLlegadaTaxista", true);
    }

    /**
     * Posts one message to the driver. A null reply leaves the input and the log untouched.
     * Otherwise, onPostExecute runs on the main thread: it toasts the server's message, appends
     * the text as a new line to the log and clears the input.
     */
    private class SendMensaje extends AsyncTask<Void, Void, Respuesta> {

        private String mensaje;

        public SendMensaje(String mensaje) {
            this.mensaje = mensaje;
        }

        @Override
        protected Respuesta doInBackground(Void... params) {
            // Uses the driver's id from the bean and the current user's id from personaBean, held
            // by the base activity.
            return NetworkUtilities.sendMensaje(mensaje, mNotificacionBean.getTaxistaId(), personaBean.getId());
        }

        @Override
        protected void onPostExecute(Respuesta respuesta) {
            if (respuesta != null) {
                Toast.makeText(mContext, respuesta.getMensaje(), Toast.LENGTH_SHORT).show();
                mensajeBuilder.append(mensaje + "\n");
                lblMensaje.setText(mensajeBuilder.toString());
                txtMensaje.setText(null);
            }
        }
    }

    /**
     * Submits the star count and remark for this service. A non-cancelable progress dialog shows
     * unless the activity is finishing. Whatever the reply, onPostExecute dismisses the dialog and
     * calls salir, so the screen closes even when the send failed.
     */
    private class SendCalificacion extends AsyncTask<Void, Void, Respuesta> {

        private int numeroEstrella;
        private String observacion;
        private ProgressDialog pDialog;

        public SendCalificacion(int numeroEstrella, String observacion) {
            this.numeroEstrella = numeroEstrella;
            this.observacion = observacion;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (!isFinishing()) {
                try {
                    pDialog = new ProgressDialog(mContext);
                    pDialog.setMessage("Enviando...");
                    pDialog.setCancelable(false);
                    pDialog.show();
                } catch (Exception e) {
                    log(ERROR, e);
                }
            }
        }

        @Override
        protected Respuesta doInBackground(Void... params) {
            return NetworkUtilities.sendCalificacion(observacion, mNotificacionBean.getTaxistaId(), numeroEstrella, mNotificacionBean.getServicioId(), personaBean.getId());
        }

        @Override
        protected void onPostExecute(Respuesta respuesta) {
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                if (respuesta != null) {
                    Toast.makeText(mContext, respuesta.getMensaje(), Toast.LENGTH_SHORT).show();
                    // Only a successful reply updates the stored rating for this service in the
                    // local history.
                    if (respuesta.getSuccess()) {
                        //Actualizar Calificacion historial servicio
                        HistorialServicioDao.getInstance(mContext).actualizarCalificacionbyServicioId(mNotificacionBean.getServicioId(), numeroEstrella);
                    }
                }

                // Also reached for null and unsuccessful replies, so the screen is left in every
                // case.
                salir(null);
            } catch (Exception e) {
                log(ERROR, e);
            }
        }
    }
}
