/*
 * Lists the user's saved addresses in a RecyclerView and opens EditarDireccionActivity for the
 * tapped one. Each resume reloads the list from the local DireccionDao and asks the server only
 * when the local store is empty, saving what it receives. A menu action forces a server download
 * when the device is online. Both loaders write the shared datos field on a background thread,
 * then build a new adapter on the main thread with this activity as the click listener for every
 * card.
 */
package com.fenvirel.taxi423.usuario.actividades;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.fenvirel.taxi423.usuario.R;
import com.fenvirel.taxi423.usuario.dao.DireccionDao;
import com.fenvirel.taxi423.usuario.framework.adapter.DireccionAdapter;
import com.fenvirel.taxi423.usuario.framework.dataitem.DireccionCard;
import com.fenvirel.taxi423.usuario.modelo.DireccionBean;
import com.fenvirel.taxi423.usuario.sync.NetworkUtilities;
import com.fenvirel.taxi423.usuario.utils.Utils;

import java.util.ArrayList;

public class ListadoDireccionesActivity extends BaseActionBarActivity implements View.OnClickListener {

    private RecyclerView listaDireccion;
    /**
     * Written in doInBackground and read in onPostExecute by whichever loader ran last. When it
     * ends up null, the current adapter is kept.
     */
    private ArrayList<DireccionBean> datos;
    private DireccionAdapter direccionAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_listado_direcciones);

        configurarActionBar(true);

        listaDireccion = (RecyclerView) findViewById(R.id.listaDirecciones);
        listaDireccion.setLayoutManager(new LinearLayoutManager(this));
        listaDireccion.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_lista_direcciones, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The download starts only when Utils.isOnline reports a connection; otherwise a long
        // toast says there is none.
        switch (item.getItemId()) {
            case R.id.action_download_mis_direcciones:
                if (Utils.isOnline(mContext))
                    new CargarDireccionesDelServidor().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else
                    Toast.makeText(mContext, R.string.sin_conexion, Toast.LENGTH_LONG).show();
                break;
            case android.R.id.home:
                finish();
                break;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the list is rebuilt from the store each time the screen returns
        // to the front.
        new CargarDirecciones().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(mContext, EditarDireccionActivity.class);
        // The clicked view must be an item view of this list whose holder is a DireccionCard; its
        // bean is passed under the extra "direccionBean".
        intent.putExtra("direccionBean", (((DireccionCard) listaDireccion.getChildViewHolder(view)).getDireccionBean()));
        startActivity(intent);
    }

    /**
     * Downloads the user's addresses from the server whatever the store already holds, inserts
     * them locally and shows them.
     */
    private class CargarDireccionesDelServidor extends AsyncTask<Void, Void, Void> {
        private ProgressDialog pDialog;
        DireccionDao direccionDao = DireccionDao.getInstance(mContext);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!isFinishing()) {
                try {
                    pDialog = new ProgressDialog(mContext);
                    direccionDao = DireccionDao.getInstance(mContext);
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
            datos = NetworkUtilities.getDirecciones(personaBean);

            // A null download leaves the store unchanged; a non-null list is inserted as received.
            if (datos != null) {
                direccionDao.insert(datos);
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
                direccionAdapter = new DireccionAdapter(datos, ListadoDireccionesActivity.this);
                direccionAdapter.setOnClickListener(ListadoDireccionesActivity.this);
                listaDireccion.setAdapter(direccionAdapter);
            }
        }
    }

    /**
     * Loads addresses for display, trying the local store first and the server only as a fallback.
     */
    private class CargarDirecciones extends AsyncTask<Void, Void, Void> {
        private ProgressDialog pDialog;
        DireccionDao direccionDao = DireccionDao.getInstance(mContext);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!isFinishing()) {
                try {
                    pDialog = new ProgressDialog(mContext);
                    direccionDao = DireccionDao.getInstance(mContext);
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
            datos = direccionDao.getAllDireccionBean();

            // Only a null or empty local list triggers the network call; with three stored
            // addresses, for example, the server is never contacted.
            if (datos == null || datos.size() == 0) {
                datos = NetworkUtilities.getDirecciones(personaBean);
                if (datos != null) {
                    direccionDao.insert(datos);
                }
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

            // The adapter is rebuilt from scratch each time, so the list always shows exactly the
            // latest datos.
            if (datos != null) {
                direccionAdapter = new DireccionAdapter(datos, ListadoDireccionesActivity.this);
                direccionAdapter.setOnClickListener(ListadoDireccionesActivity.this);
                listaDireccion.setAdapter(direccionAdapter);
            }
        }
    }
}
