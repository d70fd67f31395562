/*
 * Startup screen that waits four seconds, makes sure the needed runtime permissions are granted
 * and GPS is on, then gets an auth token for the app's account type and opens MapaActivity.
 * Control moves from validarPermisos to verificarLogin, then to the AccountManager callback,
 * cargaInfo and validaDb, and each step calls the next only when its check passes. A permission
 * request or the GPS settings screen leads back to verificarLogin or validarPermisos through
 * onRequestPermissionsResult or onActivityResult. GetParametros runs alongside the login chain and
 * only stores update values in shared preferences. authToken, mAccountManager and alert carry
 * state between these steps.
 */
package com.fenvirel.taxi423.usuario.actividades;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.widget.TextView;

import com.fenvirel.taxi423.usuario.NMTaxiUsuarioApp;
import com.fenvirel.taxi423.usuario.R;
import com.fenvirel.taxi423.usuario.dao.EstadoServicioDao;
import com.fenvirel.taxi423.usuario.dao.UserBeanDao;
import com.fenvirel.taxi423.usuario.sync.NetworkUtilities;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends BaseActionBarActivity {
    /**
     * Set only in the GPS-enabled branch of verificarLogin; cargaInfo reuses it, so cargaInfo must
     * run only after that branch.
     */
    private AccountManager mAccountManager;
    /**
     * Overwritten by the AccountManager callback before cargaInfo reads it, so the "" start value
     * never reaches the check there.
     */
    private String authToken = "";
    private Account accounts[];
    private TextView txtVersion;
    /**
     * Request code for requestPermissions, checked again in onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST = 101;
    /**
     * Request code for the location settings screen; onActivityResult ignores the code and reruns
     * validarPermisos for any result.
     */
    private static final int GPS_SETTINGS_REQUEST = 1;
    private LocationManager locationManager = null;
    /**
     * Holds the GPS dialog so that onDestroy and the dialog's negative button can dismiss it.
     */
    private AlertDialog alert = null;
    private CountDownTimer espera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Below Jelly Bean the app does not start: the else branch shows a non-cancelable dialog
        // whose only button finishes the activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            txtVersion = (TextView) findViewById(R.id.txtVersion);
            try {
                // The version label is optional in the layout; a missing package name from the
                // package manager is only logged.
                if (txtVersion != null)
                    txtVersion.setText("Versión " + NMTaxiUsuarioApp.getVersionName(mContext));
            } catch (PackageManager.NameNotFoundException e) {
                log(ERROR, e);
            }
            // onTick does nothing, so the timer is just a 4000 ms delay before the permission
            // check runs.
            espera = new CountDownTimer(4000, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    validarPermisos();
                }
            }.start();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle("Versión no compatible");
            builder.setMessage("Señor usuario la versión de su sistema operativo no es compatible con nuestro sistema");
            builder.setCancelable(false);
            builder.setPositiveButton(getText(R.string.boton_positivo), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    finish();
                }
            });
            builder.show();
        }
    }

    private void validarPermisos() {
        // Collects only the permissions not yet granted; e.g. if only location is missing, the
        // request array has a single entry.
        ArrayList<String> permisos = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED)
            permisos.add(Manifest.permission.GET_ACCOUNTS);
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            permisos.add(Manifest.permission.ACCESS_FINE_LOCATION);
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            permisos.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
            permisos.add(Manifest.permission.READ_PHONE_STATE);
        // With nothing missing, login starts and the parameter download runs in the background;
        // otherwise the flow pauses until onRequestPermissionsResult.
        if (permisos.size() == 0) {
            verificarLogin();
            try {
                new GetParametros().execute();
            } catch (Exception e) {
                log(ERROR, e);
            }
        } else ActivityCompat.requestPermissions(this, permisos.toArray(new String[permisos.size()]), PERMISSIONS_REQUEST);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash closed during the wait starts no checks.
        if (espera != null)
            espera.cancel();
        // Dismissing the GPS dialog here keeps its window from outliving the activity.
        if (alert != null)
            alert.dismiss();
    }

    private void verificarLogin() {
        // With GPS off no login is attempted; the positive button opens location settings, and on
        // return onActivityResult restarts the whole check.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.no_gps).setCancelable(false).setPositiveButton(R.string.boton_positivo,
                    new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, GPS_SETTINGS_REQUEST);
                        }
                    }).setNegativeButton(R.string.boton_negativo,
                    new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            // Closes the dialog without starting login or finishing, so the splash
                            // stays on screen.
                            dialog.cancel();
                            alert.dismiss();
                        }
                    });
            alert = builder.create();
            alert.show();
        } else {
            mAccountManager = AccountManager.get(SplashScreenActivity.this);
            // Passing the activity lets AccountManager show its own add-account or login screens
            // when needed; the null handler makes the callback run on the main thread.
            mAccountManager.getAuthTokenByFeatures("com.fenvirel.taxi423.usuario",
                    "com.fenvirel.taxi423.usuario.tokentype", null, SplashScreenActivity.this, null,
                    null, new AccountManagerCallback<Bundle>() {
                        @Override
                        public void run(AccountManagerFuture<Bundle> future) {
                            try {
                                // getResult throws when no token can be obtained; an
                                // AuthenticatorException is only logged and leaves the splash
                                // open, while any other exception, such as a cancelled login,
                                // finishes the activity.
                                Bundle bnd = future.getResult();
                                authToken = bnd.getString(AccountManager.KEY_AUTHTOKEN);
                                cargaInfo();
                            } catch (AuthenticatorException e) {
                                log(ERROR, e);
                            } catch (Exception e) {
                                log(ERROR, e);
                                finish();
                            }
                        }
                    }, null);
        }
    }

    private void cargaInfo() {
        // A null token or one equal to "NOK" stops the flow here, leaving the splash open.
        if (authToken != null && !authToken.equals("NOK")) {
            // getAccountsByType needs GET_ACCOUNTS, so the method returns early if that permission
            // is not granted at this point.
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED)
                return;
            accounts = mAccountManager.getAccountsByType("com.fenvirel.taxi423.usuario");
            // Continues only when exactly one account of this type exists; zero or several
            // accounts leave the flow on the splash.
            if (accounts != null && accounts.length == 1) validaDb();
        }
    }

    private void validaDb() {
        // "DbExiste" stays 0 until the first pass through here, so the seed data is loaded only
        // once per preferences file.
        int DbExiste = mSharedPreferences.getInt("DbExiste", 0);
        if (DbExiste == 0) {
            loadDummyData();
            SharedPreferences.Editor mShareEditor = mSharedPreferences.edit();
            mShareEditor.putInt("DbExiste", 1);
            mShareEditor.commit();
        }
        // NEW_TASK with CLEAR_TOP plus finish() removes the splash from the back stack, so Back
        // from the map does not return here.
        Intent i = new Intent(mContext, MapaActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    private void loadDummyData() {
        // Seeds the two DAOs in order; an exception from the first is logged and skips the second.
        UserBeanDao userBeanDao = UserBeanDao.getInstance(this);
        EstadoServicioDao estadoServicioDao = EstadoServicioDao.getInstance(this);
        try {
            userBeanDao.dummyData();
            estadoServicioDao.dummyData();
        } catch (Exception e) {
            log(ERROR, e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST) {
            int permission = 0;
            // Counts granted entries; e.g. three requested permissions with results granted,
            // denied, granted give 2, which differs from 3, so the settings dialog appears instead
            // of login.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults.length > 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED)
                    permission++;
            }
            // An interrupted request arrives with empty arrays, giving 0 == 0, so it is treated as
            // fully granted.
            if (permission == permissions.length) verificarLogin();
            else activarPermisos();
        }
    }

    private void activarPermisos() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle("Acceso denegado");
            builder.setMessage("Señor usuario valide que todos los permisos de la aplicación " + getText(R.string.app_name) + " esten habilitados para poder continuar");
            builder.setCancelable(false);
            builder.setPositiveButton("Activar permisos", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // A package: URI for this app makes the settings screen open on the app's own
                    // details page.
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
            });
            builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    // Cancel ends the app start here.
                    finish();
                }
            });
            builder.show();
        } catch (Exception e) {
            log(ERROR, e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Any result, including the return from the GPS settings screen, reruns the full check
            // from permissions onward, which also starts GetParametros again.
            validarPermisos();
        } catch (Exception e) {
            log(ERROR, e);
        }
    }

    /**
     * Runs off the main thread and only writes shared preferences; it returns null and has no
     * onPostExecute.
     */
    private class GetParametros extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Sends -1 as the user id when no personaBean is loaded, together with the
                // installed version code.
                JSONObject jsonObject = NetworkUtilities.getParametros(personaBean != null ? personaBean.getId() : -1, NMTaxiUsuarioApp.getVersionCode(mContext));
                if (jsonObject != null) {
                    int updateServidor = 0, updateAppUser = 0;
                    // "update" arrives as a string and is parsed; a non-numeric value throws,
                    // lands in the last catch and leaves preferences untouched.
                    if (jsonObject.has("update")) updateServidor = Integer.parseInt(jsonObject.getString("update"));

                    int updateGuardado = mSharedPreferences.getInt("update", 0);
                    // Values are stored only when the server number is higher; e.g. saved 5 and
                    // received "7" store 7 along with updateAppUser, while "5" changes nothing. A
                    // missing updateAppUser is stored as 0.
                    if (updateGuardado < updateServidor) {
                        if (jsonObject.has("updateAppUser")) updateAppUser = jsonObject.getInt("updateAppUser");
                        SharedPreferences.Editor mShareEditor = mSharedPreferences.edit();
                        mShareEditor.putInt("update", updateServidor);
                        mShareEditor.putInt("updateAppUser", updateAppUser);
                        mShareEditor.commit();
                    }
                }
            } catch (JsonSyntaxException e) {
                log(ERROR, e);
            } catch (JSONException e) {
                log(ERROR, e);
            } catch (Exception e) {
                log(ERROR, e);
            }
            return null;
        }
    }
}
