/*
 * Shows the user's service history as a vertical list. On every resume, CargarServicios reads the
 * local store and falls back to the network only when that store returns null or no rows, saving
 * what it downloads. The menu's download action runs CargarServiciosDelServidor, which always asks
 * the network and stores the result. Both tasks write the shared datos field in the background.
 * Back on the UI thread they close their progress dialog, put a new ServicioAdapter over datos on
 * listaServicio and show the item count in the toolbar title.
 */
package com.fenvirel.taxi423.usuario.actividades;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.fenvirel.taxi423.usuario.R;
import com.fenvirel.taxi423.usuario.dao.HistorialServicioDao;
import com.fenvirel.taxi423.usuario.framework.adapter.ServicioAdapter;
import com.fenvirel.taxi423.usuario.modelo.HistorialServicio;
import com.fenvirel.taxi423.usuario.sync.NetworkUtilities;
import com.fenvirel.taxi423.usuario.utils.Utils;

import java.util.ArrayList;

public class ListadoServiciosActivity extends BaseActionBarActivity {

    /**
     * Its layout manager and animator are set once in onCreate, and each finished load replaces
     * its adapter.
     */
    private RecyclerView listaServicio;
    private ServicioAdapter servicioAdapter;
    /**
     * Shared by both tasks: doInBackground writes it and onPostExecute reads it. It stays null
     * when neither the store nor the network returns a list.
     */
    private ArrayList<HistorialServicio> datos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listado_servicios);
        configurarActionBar(true);
        listaServicio = (RecyclerView) findViewById(R.id.listaServicios);
        listaServicio.setLayoutManager(new LinearLayoutManager(this));
        listaServicio.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first resume after onCreate and again on every return to this screen, so the
        // list is reloaded each time. The thread pool executor runs the task alongside other
        // AsyncTasks instead of queuing it behind them.
        new CargarServicios().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_lista_direcciones, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_download_mis_direcciones:
                // The download starts only when online; otherwise a long toast appears and the
                // list is left as it is.
                if (Utils.isOnline(mContext)) {
                    new CargarServiciosDelServidor().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    Toast.makeText(mContext, R.string.sin_conexion, Toast.LENGTH_LONG).show();
                }
                break;
            case android.R.id.home:
                finish();
                break;

        }
        return false;
    }

    private class CargarServicios extends AsyncTask<Void, Void, Void> {
        private ProgressDialog pDialog;
        private HistorialServicioDao historialServicioDao;

        public CargarServicios() {
            historialServicioDao = HistorialServicioDao.getInstance(mContext);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is skipped once the activity is finishing, and a failure to show it is
            // only logged, so the load runs with or without it.
            if (!isFinishing()) {
                try {
                    pDialog = new ProgressDialog(mContext);
                    pDialog.setMessage("Cargando...");
                    pDialog.setCancelable(false);
                    pDialog.show();
                } catch (Exception e) {
                    log(ERROR, e);
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            datos = historialServicioDao.getAllHistorialServicio();
            // An empty list counts as no data: a store with 0 rows triggers a network fetch. Its
            // result is inserted, so the next resume finds it locally.
            if (datos == null || datos.size() == 0) {
                datos = NetworkUtilities.getServicios(personaBean);
                if (datos != null) {
                    historialServicioDao.insert(datos);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                // pDialog is null when onPreExecute skipped it, hence the check before dismiss.
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (Exception e) {
                log(ERROR, e);
            }
            // When datos is null, the previous adapter and title stay on screen.
            if (datos != null) {
                servicioAdapter = new ServicioAdapter(datos, ListadoServiciosActivity.this);
                listaServicio.setAdapter(servicioAdapter);
                setTituloVentana(datos.size());
            }
        }
    }

    /**
     * Unlike CargarServicios, it always downloads from the network whatever the store holds, then
     * inserts the result and shows it the same way.
     */
    private class CargarServiciosDelServidor extends AsyncTask<Void, Void, Void> {
        private ProgressDialog pDialog;
        private HistorialServicioDao historialServicioDao;

        public CargarServiciosDelServidor() {
            historialServicioDao = HistorialServicioDao.getInstance(mContext);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!isFinishing()) {
                try {
                    pDialog = new ProgressDialog(mContext);
                    pDialog.setMessage("Cargando...");
                    pDialog.setCancelable(false);
                    pDialog.show();
                } catch (Exception e) {
                    log(ERROR, e);
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            datos = NetworkUtilities.getServicios(personaBean);
            if (datos != null) {
                historialServicioDao.insert(datos);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (Exception e) {
                log(ERROR, e);
            }
            if (datos != null) {
                servicioAdapter = new ServicioAdapter(datos, ListadoServiciosActivity.this);
                listaServicio.setAdapter(servicioAdapter);
                setTituloVentana(datos.size());
            }
        }
    }

    /**
     * The title is the count, a space and the servicios_solicitados text; a list of 12 gives 12
     * followed by that text.
     */
    private void setTituloVentana(int cantidad) {
        mToolbar.setTitle(cantidad + " " + getText(R.string.servicios_solicitados));
    }
}
