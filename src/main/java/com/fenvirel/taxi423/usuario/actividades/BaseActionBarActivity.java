/*
 * Base activity that gives each screen shared setup: status bar colour, toolbar, text-to-speech,
 * and a wake lock with keep-screen-on held from onResume to onPause. It reads and writes the
 * current service state in the "preferencias" shared preferences. onCreate loads the user and the
 * cancellation reasons. cancelarServicio shows a dialog of those reasons; on submit,
 * ThrowServicioCancelado sends the cancellation on a worker thread, then on the UI thread calls
 * servicioEnd, clears the stored id, stops SeguimientoTaxitaService and calls onServicioCancelado.
 * Subclasses override those empty hooks.
 */
package com.fenvirel.taxi423.usuario.actividades;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.fenvirel.taxi423.usuario.NMTaxiUsuarioApp;
import com.fenvirel.taxi423.usuario.R;
import com.fenvirel.taxi423.usuario.dao.EstadoServicioDao;
import com.fenvirel.taxi423.usuario.dao.UserBeanDao;
import com.fenvirel.taxi423.usuario.framework.ItemCancelarServicio;
import com.fenvirel.taxi423.usuario.modelo.PersonaBean;
import com.fenvirel.taxi423.usuario.modelo.Respuesta;
import com.fenvirel.taxi423.usuario.servicio.SeguimientoTaxitaService;
import com.fenvirel.taxi423.usuario.sync.NetworkUtilities;
import com.fenvirel.taxi423.usuario.utils.Utils;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class BaseActionBarActivity extends AppCompatActivity implements TextToSpeech.OnInitListener {

    protected Context mContext;

    /**
     * Levels for log(int, Exception): ERROR goes through Utils.log, DEBUG and INFO go to android
     * Log, and any other value logs nothing.
     */
    public final int DEBUG = 1;

    public final int INFO = 2;

    public final int ERROR = 3;

    protected ActionBar actionBar;

    protected Toolbar mToolbar;

    /**
     * Static, so it is shared by every subclass instance; onCreate and onResume both reassign it,
     * leaving it named after the most recently created or resumed activity.
     */
    public static String TAG;

    protected Vibrator vibrador;

    protected SharedPreferences mSharedPreferences;

    /** Iniciamos el tura a hablar **/
    private TextToSpeech tts;

    /** Wake lock adquirido en onResume y liberado en onPause **/
    private PowerManager.WakeLock wakeLock;

    protected ListView listaCausaCancelacionListView;

    /** Que tipo de motivo puede tener el costarisca para cancelar **/
    protected ArrayList<String> listaOpciones = new ArrayList<>();

    /**
     * listaOpciones is built from this list in the same order, so a row position in the cancel
     * dialog indexes straight into it.
     */
    protected ArrayList<ItemCancelarServicio> listaOpcionesCancelado;

    /**
     * Reset to null each time the dialog opens, so a reason must be tapped again before submit
     * sends anything.
     */
    protected ItemCancelarServicio itemCancelarServicioSeleccionado;

    protected PersonaBean personaBean;

    public static final int UPDATE_BOTON_CANCELAR = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        TAG = getClass().getSimpleName();

        /** Iniciamos el vibrador **/
        vibrador = (Vibrator)getSystemService(VIBRATOR_SERVICE);

        /** Iniciamos el sharedPreferences **/
        mSharedPreferences = getSharedPreferences("preferencias", Context.MODE_PRIVATE);

        /** Iniciamos el text to speech **/
        tts = new TextToSpeech(this, this);

        // setStatusBarColor exists only from Lollipop; any failure here is printed and ignored so
        // the activity still starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // Read once at creation and later sent as the user in the cancellation request.
        personaBean = UserBeanDao.getInstance(mContext).getUserBean();

        // Any exception while loading reasons is logged at ERROR, and listaOpciones keeps whatever
        // it held when the exception was thrown.
        try {

            /** Traer todos los estados posible para darle pueda el personaBean cancelar el servicio **/
            listaOpcionesCancelado = EstadoServicioDao.getInstance(BaseActionBarActivity.this).getAllEstadoServicio();

            // When the DAO returns null, listaOpciones stays empty, and cancelarServicio then
            // builds its adapter with no options.
            if (listaOpcionesCancelado != null) {

                /** Guardamos las opciones que puede ver el costarisca cuando el servicio ha sido cancelado **/
                listaOpciones = new ArrayList<>();
                for(ItemCancelarServicio item: listaOpcionesCancelado) {
                    listaOpciones.add(item.getNombre());
                }
            }

        }catch (Exception e) {
            log(ERROR, e);
        }
    }

    protected void onGoneBotonCancelar() {
        // The options menu is rebuilt, letting subclasses drop the cancel entry once it no longer
        // applies.
        invalidateOptionsMenu();
    }

    /**
     * Hook called last after a cancellation response, once the id is cleared and tracking is
     * stopped.
     */
    protected void onServicioCancelado() {
    }

    /**
     * Hook called first after a cancellation response, before the stored service id is cleared.
     */
    protected void servicioEnd() {
    }

    /**
     * Needs a content view containing R.id.appbar already set; back enables the up button, which
     * onOptionsItemSelected maps to onBackPressed.
     */
    public void configurarActionBar(boolean back) {

        mToolbar = (Toolbar)findViewById(R.id.appbar);
        setSupportActionBar(mToolbar);
        actionBar = getSupportActionBar();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.colorPrimaryDark));
        } else {
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar));
        }

        actionBar.setDisplayHomeAsUpEnabled(back);
        actionBar.setHomeButtonEnabled(back);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Returns false in every case, including after handling home.
        return false;
    }

    public void log(int tipo, Exception ex) {

        switch(tipo){

            case DEBUG:
                Log.d(TAG, ex.toString(), ex);
                break;

            case INFO:
                Log.i(TAG, ex.toString(), ex);
                break;

            case ERROR:
                Utils.log(TAG, ex);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reassigned because another activity's onCreate or onResume may have overwritten the
        // shared static value.
        TAG = getClass().getSimpleName();

        NMTaxiUsuarioApp.setCurrentActivity(this);

        try {

            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            // A new lock is created on every resume and replaces the field; ACQUIRE_CAUSES_WAKEUP
            // turns the screen on when it is acquired.
            wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
            wakeLock.acquire();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        } catch (Exception e) {
            Utils.log(TAG, e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        NMTaxiUsuarioApp.setCurrentActivity(null);

        try {
            // Released only when held, because releasing a lock that is not held throws.
            PowerManager.WakeLock wl = wakeLock;

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            if (wl != null && wl.isHeld()) {
                wl.release();
            }

        } catch (Exception e) {
            Utils.log(TAG, e);
        }
    }

    public String getRegistrationId() {
        // "NOK" is returned when no registration id has been stored.
        return mSharedPreferences.getString("registration_id", "NOK");
    }

    public void setServicio(long servicio_id) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putLong("servicioId", servicio_id);
        // commit writes synchronously, so the id is saved before this returns.
        editor.commit();
    }

    public long getServicioId() {
        return mSharedPreferences.getLong("servicioId", -1L);
    }

    public boolean inServicio() {
        // Only positive ids count: the default -1, the -1 written after a cancellation, and 0 all
        // give false.
        return mSharedPreferences.getLong("servicioId", -1L) > 0L;
    }

    public void setSolicitandoServicio(boolean solicitando) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("solicitandoServicio", solicitando);
        editor.commit();
    }

    public boolean inSolicitandoServicio() {
        return mSharedPreferences.getBoolean("solicitandoServicio", false);
    }

    public LatLng getLatLngServicioABordo() throws Exception {

        // Returns null if either coordinate is exactly 0.0f, which includes keys never stored; lat
        // 9.9 with lng 0.0 gives null.
        float lat = mSharedPreferences.getFloat("latitud", 0.0f);
        float lng = mSharedPreferences.getFloat("longitud", 0.0f);

        if(lat == 0.0f || lng == 0.0f) {
            return null;
        }else {
            return new LatLng(lat, lng);
        }
    }

    protected void cancelarServicio() {

        // The dialog is offered only when a positive service id is stored; otherwise only a toast
        // is shown.
        if(inServicio()){
            itemCancelarServicioSeleccionado = null;

            /** Preparar el adapter cuando el usuario tire el boton de cancelar empiece a salir una lista donde puede elegir el porque desea cancelar el servicio **/
            final ArrayAdapter<String> adaptadorCausas = new ArrayAdapter<String>(mContext, R.layout.spinner_item_causa, listaOpciones);

            /** Construir el alert dialog **/
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            View view = getLayoutInflater().inflate(R.layout.dialog_cancelar, null);
            builder.setView(view);

            /** Construir la lista de los porque puede cancelar el servicio el cliente **/
            listaCausaCancelacionListView = (ListView)view.findViewById(R.id.listaCausaCancelacion);
            listaCausaCancelacionListView.setAdapter(adaptadorCausas);
            listaCausaCancelacionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    // Uses the click position as an index into listaOpcionesCancelado, which
                    // relies on the matching order set up in onCreate.
                    itemCancelarServicioSeleccionado = listaOpcionesCancelado.get(position);
                }

            });

            final AlertDialog alertDialog = builder.create();

            /** Inicializar el boton de enviar **/
            Button btnEnviar = (Button)view.findViewById(R.id.btnEnviar);
            btnEnviar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Dismissed before the selection check, so with no reason picked the user sees
                    // the toast and must open the dialog again.
                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }

                    if(itemCancelarServicioSeleccionado != null){

                        // The state id is narrowed to int to fit the Integer parameter of the
                        // task.
                        enviarCancelacionDeUsuario((int) itemCancelarServicioSeleccionado.getEstadoId());
                    }else{

                        Toast.makeText(mContext, "Seleccione un motivo para cancelar el servicio", Toast.LENGTH_LONG).show();
                    }
                }
            });

            /** Inicalizar el boton cancelar **/
            Button btnCancelar = (Button)view.findViewById(R.id.btnCancelar);
            btnCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                }
            });

            alertDialog.show();

        }else{

            Toast.makeText(mContext, "Lo siento no encuentro el id del servicio", Toast.LENGTH_SHORT).show();
        }
    }

    private void enviarCancelacionDeUsuario(int estadoId) {
        // Runs on the thread pool, so it does not wait behind other AsyncTasks on the default
        // serial executor.
        new ThrowServicioCancelado("Cancelado servicio...").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, estadoId);
    }

    private class ThrowServicioCancelado extends AsyncTask<Integer, Void, Respuesta> {

        private ProgressDialog pDialog;

        private String mensaje;

        public ThrowServicioCancelado(String msg) {
            mensaje = msg;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // No progress dialog is shown for a finishing activity; pDialog then stays null, which
            // onPostExecute checks for.
            if(!isFinishing()) {
                try {
                    pDialog = new ProgressDialog(mContext);
                    pDialog.setMessage(mensaje);
                    pDialog.setCancelable(false);
                    pDialog.show();
                }catch (Exception ex) {
                    log(ERROR, ex);
                }
            }
        }

        @Override
        protected Respuesta doInBackground(Integer... params) {
            // Runs off the UI thread; the service id is read from preferences when the request is
            // sent, and params[0] is the chosen state id.
            return NetworkUtilities.cancelarServicio(personaBean, getServicioId(), params[0]);
        }

        @Override
        protected void onPostExecute(Respuesta respuesta) {
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                // An unsuccessful answer only shows its message and still ends the service
                // locally; only a null answer stops the flow.
                if (respuesta != null) {

                    if(!respuesta.getSuccess()) {
                        Toast.makeText(mContext, respuesta.getMensaje(), Toast.LENGTH_SHORT).show();
                    }

                }else {
                    // Without an answer the service stays active on the server, so it is kept here.
                    Toast.makeText(mContext, "Error en el servidor", Toast.LENGTH_SHORT).show();
                    return;
                }

                /** Detener servicio **/
                servicioEnd();

                /** Limpiar id de servicio **/
                setServicio(-1);

                /** Desactivando el servicio que monitorea el taxista **/
                stopService(new Intent(mContext, SeguimientoTaxitaService.class));

                /** Hubo cambios **/
                onServicioCancelado();

            }catch (Exception ex){
                log(ERROR, ex);
            }
        }
    }

    @Override
    public void onInit(int status) {
        // The language is set only when the engine reports a successful start.
        if (status == TextToSpeech.SUCCESS) {
            /** Establecer lenguaje preterminado **/
            tts.setLanguage(Locale.getDefault());
        }
    }

    protected File backupDatabase() {

        // Work proceeds only if this folder exists or mkdir creates it; otherwise, or on an
        // IOException, the method returns null.
        File carpeta = new File(Environment.getExternalStorageDirectory() + "/NMTaxiUsuario");

        if (carpeta.exists() ? true : carpeta.mkdir()) {
            try {
                String inFileName = "/data/data/com.fenvirel.taxi423.usuario/databases/NMTaxiUsuario.db";
                File dbFile = new File(inFileName);
                FileInputStream fis = new FileInputStream(dbFile);
                Calendar fecha = Calendar.getInstance();
                // Fields are not zero-padded, HOUR is the 12-hour clock, and MONTH is zero-based,
                // hence the +1; HOUR 3, MINUTE 7, SECOND 9, day 5, MONTH 2 gives
                // "3-7-9--5-3-<year>".
                String file = fecha.get(Calendar.HOUR) + "-" + fecha.get(Calendar.MINUTE) + "-" + fecha.get(Calendar.SECOND) +
                        "--" + fecha.get(Calendar.DAY_OF_MONTH) + "-" + (fecha.get(Calendar.MONTH)+1) + "-" + fecha.get(Calendar.YEAR);
                String outFileName = file + ".sqlite";
                // The copy is written to the app-specific external "backupDatabase" directory, not
                // inside the folder checked above.
                File backupFile = new File(getExternalFilesDir("backupDatabase"), outFileName);

                //Open the empty db as the output stream
                OutputStream output = new FileOutputStream(backupFile);
                //transfer bytes from the input file to the output file
                byte[] buffer = new byte[2048];
                int size;
                // read returns -1 at end of stream, so the loop stops on any non-positive count.
                while ((size = fis.read(buffer)) > 0)
                {
                    output.write(buffer, 0, size);
                }
                //Close the streams
                output.flush();
                output.close();
                fis.close();

                return backupFile;

            } catch (IOException ioe) {
                log(ERROR, ioe);
            }
        }

        return null;
    }

    public void leerTexto(String mensaje) {

        try {

            /** Establecer lenguaje preterminado **/
            tts.setLanguage(Locale.getDefault());

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                // From Lollipop the four-argument speak takes the utterance id directly; older
                // versions pass it in a params map. QUEUE_FLUSH drops anything still queued, so
                // each new message cuts off the previous one.
                String utteranceId=this.hashCode() + "";
                tts.speak(mensaje, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
            }else{
                HashMap<String, String> params = new HashMap<>();
                params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
                tts.speak(mensaje, TextToSpeech.QUEUE_FLUSH, params);
            }

        }catch (Exception ex){

            Utils.log(TAG, ex);
        }
    }

    @Override
    protected void onDestroy() {
        // The engine is stopped and shut down before super.onDestroy so it does not keep its
        // service binding after the activity is gone.
        if(tts != null){

            /** Paramos de escuchar el texto **/
            tts.stop();

            /** Desechamos el el textt to speech para liberar recurso **/
            tts.shutdown();
        }

        super.onDestroy();
    }
}
