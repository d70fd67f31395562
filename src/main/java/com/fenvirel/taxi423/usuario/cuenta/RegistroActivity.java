/*
 * Registers a new user from name, last name, phone and email, or prefills the name and email from
 * a Google sign-in. enviarRegistro requires the terms box to be ticked, checks the fields, builds
 * a bean with the phone number as the password, and sends it with RegistrarUsuario off the main
 * thread. On a successful reply, registroFinalizado stores the email and phone in shared
 * preferences and returns them as user and password to the calling activity, which logs in with
 * them. A failed reply shows the server message and leaves the form open.
 */
package com.fenvirel.taxi423.usuario.cuenta;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvirel.taxi423.usuario.R;
import com.fenvirel.taxi423.usuario.modelo.PersonaBean;
import com.fenvirel.taxi423.usuario.modelo.Respuesta;
import com.fenvirel.taxi423.usuario.sync.NetworkUtilities;
import com.fenvirel.taxi423.usuario.utils.Utils;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class RegistroActivity extends LoginGoogleActivity
{
    private EditText txtNombre;
    private EditText txtApellido;
    private EditText txtNumeroTelefono;
    private EditText txtCorreo;
    private CheckBox chkTerminosCondiciones;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registro_activity);

        configurarActionBar(true);

        txtNombre = (EditText) findViewById(R.id.txtPrimerNombre);
        txtApellido = (EditText) findViewById(R.id.txtApellido);
        txtNumeroTelefono = (EditText) findViewById(R.id.txtNumeroTelefono);
        txtCorreo = (EditText) findViewById(R.id.txtCorreo);
        chkTerminosCondiciones = (CheckBox) findViewById(R.id.chkTerminosCondiciones);

        Button btnRegistrar = (Button) findViewById(R.id.btnRegistrar);

        if (btnRegistrar != null)
        {
            btnRegistrar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    enviarRegistro();
                }
            });
        }
    }

    private void enviarRegistro()
    {
        // A missing checkbox is treated the same as an unticked one, and this check runs before
        // any field is validated.
        if (chkTerminosCondiciones == null || (chkTerminosCondiciones != null && !chkTerminosCondiciones.isChecked()))
        {
            vibrador.vibrate(500);
            Toast.makeText(mContext, "Debes aceptar los terminos y condiciones", Toast.LENGTH_SHORT).show();
            return;
        }

        // Each field is validated in its own call rather than in one && chain, so every empty
        // field gets its error mark at once. The last name is optional.
        boolean nombre = validar(txtNombre);
        boolean telefono = validar(txtNumeroTelefono);
        boolean correo = validar(txtCorreo);

        if (nombre && telefono && correo)
        {
            // The email format is checked only once all three required fields are filled.
            if (!Utils.validaCorreo(txtCorreo.getText().toString()))
            {
                vibrador.vibrate(500);
                txtCorreo.setError(getText(R.string.correo_invalido));
                txtCorreo.requestFocus();
                return;
            }

            String password;

            // The trimmed phone number becomes the account password; registroFinalizado returns it
            // under the "password" key.
            password = txtNumeroTelefono.getText().toString().trim();

            PersonaBean personaBean = new PersonaBean();
            personaBean.setName(txtNombre.getText().toString().trim());
            personaBean.setLastname(txtApellido.getText().toString().trim());
            personaBean.setNumberPhone1(txtNumeroTelefono.getText().toString().trim());
            personaBean.setEmail(txtCorreo.getText().toString().trim());
            personaBean.setPassword(password);

            new RegistrarUsuario().execute(personaBean);
        }
        else
        {
            vibrador.vibrate(500);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
            finish();

        // Returns false even after handling the home button, so the event is not reported as
        // consumed.
        return false;
    }

    private class RegistrarUsuario extends AsyncTask<PersonaBean, Void, Respuesta>
    {
        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute()
        {
            pDialog = new ProgressDialog(mContext);
            pDialog.setMessage(getText(R.string.registrando));
            pDialog.show();
        }

        @Override
        protected Respuesta doInBackground(PersonaBean... personaBeans)
        {
            // The bean built in enviarRegistro is always the only argument.
            return NetworkUtilities.registrarUsuario(personaBeans[0]);
        }

        @Override
        protected void onPostExecute(final Respuesta respuesta)
        {
            if (pDialog != null && pDialog.isShowing())
                pDialog.dismiss();

            registroFinalizado(respuesta);
        }
    }

    /**
     * Returns false for a null field without marking it. Text of only spaces counts as filled,
     * because the text is not trimmed here.
     */
    private boolean validar(EditText editText)
    {
        boolean resultado = false;

        if (editText != null)
        {
            if (!editText.getText().toString().isEmpty())
                resultado = true;
            else
                editText.setError(getResources().getString(R.string.error_field_required));
        }

        return resultado;
    }

    private void registroFinalizado(final Respuesta respuesta)
    {
        if (respuesta != null)
        {
            if (respuesta.getSuccess())
            {
                Intent resultado = new Intent();
                // These keys match what LoginActivity.onActivityResult reads, so it can log in
                // with the new email and phone number.
                resultado.putExtra(LoginActivity.PARAMETRO_USUARIO, txtCorreo.getText().toString().trim());
                resultado.putExtra("password", txtNumeroTelefono.getText().toString().trim());

                try
                {
                    // A failure while saving preferences is only logged; the result is still
                    // returned and the screen closes.
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putString(LoginActivity.PARAMETRO_USUARIO, txtCorreo.getText().toString().trim());
                    editor.putString("password", txtNumeroTelefono.getText().toString().trim());
                    editor.commit();
                }
                catch (Exception e)
                {
                    log(ERROR, e);
                }

                setResult(Activity.RESULT_OK, resultado);
                finish();
            }
            else
            {
                vibrador.vibrate(500);
                Toast.makeText(mContext, respuesta.getMensaje(), Toast.LENGTH_LONG).show();
            }
        }
        else
            Toast.makeText(mContext, getText(R.string.registro_no), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void usuarioLogeado(GoogleSignInAccount acct)
    {
        super.usuarioLogeado(acct);

        // Fields taken from the Google account are filled in and locked; usuarioNoLogeado unlocks
        // them again. The phone number stays editable and is asked for next.
        txtNombre.setText(acct.getGivenName());
        txtNombre.setEnabled(false);

        txtApellido.setText(acct.getFamilyName());
        txtApellido.setEnabled(false);

        txtCorreo.setText(acct.getEmail());
        txtCorreo.setEnabled(false);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("Por favor ingrese su numero telefonico");
        builder.setCancelable(false);
        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The keyboard is shown only if the phone field actually took focus.
                if (txtNumeroTelefono.requestFocus())
                {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(txtNumeroTelefono, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
        builder.show();
    }

    /**
     * View-signature wrapper so a layout click can sign out of the Google account.
     */
    public void removerCuentaGoogle(View v)
    {
        removerCuentaGoogle();
    }

    @Override
    protected void usuarioNoLogeado()
    {
        txtNombre.setEnabled(true);
        txtApellido.setEnabled(true);
        txtCorreo.setEnabled(true);
    }
}
