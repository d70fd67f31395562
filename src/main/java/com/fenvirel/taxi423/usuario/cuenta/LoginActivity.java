/*
 * Signs a user in against the server and records the result as an Android account. The user and
 * password fields go through local checks in attemptLogin, and then UserLoginTask authenticates
 * off the main thread and attaches the push registration code. On success it replaces the local
 * user table with the returned bean and hands off to onAuthenticationResult. That method either
 * adds or updates the account and opens the splash screen, or reports the failure. Registration
 * runs in RegistroActivity under request code LOGIN, and its result comes back through
 * onActivityResult to log in at once. A second task asks the server to send the password for the
 * typed user.
 */
package com.fenvirel.taxi423.usuario.cuenta;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirel.taxi423.usuario.R;
import com.fenvirel.taxi423.usuario.actividades.SplashScreenActivity;
import com.fenvirel.taxi423.usuario.dao.UserBeanDao;
import com.fenvirel.taxi423.usuario.modelo.PersonaBean;
import com.fenvirel.taxi423.usuario.sync.NetworkUtilities;
import com.fenvirel.taxi423.usuario.utils.Utils;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class LoginActivity extends MyAccountAuthenticatorActivity
{
    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Non-null while a login request is running; attemptLogin returns early in that case, and
     * onPostExecute, onCancelled and onAuthenticationResult set it back to null.
     */
    private UserLoginTask mAuthTask = null;

    /**
     * Written by UserLoginTask on its background thread, and holds the last authenticated bean or
     * null.
     */
    private PersonaBean personaBean;

    /**
     * True when the launching intent carried no user extra: finishLogin then adds a new account
     * instead of changing the password of an existing one, and a failed login shows the "both
     * fields" message.
     */
    protected boolean mRequestNewAccount = false;

    /**
     * When true, a successful login goes through finishConfirmCredentials instead of finishLogin;
     * it is read from PARAM_CONFIRM_CREDENTIALS at the end of onCreate.
     */
    private Boolean mConfirmCredentials = false;

    /**
     * Request code used to start RegistroActivity; onActivityResult only reacts to results
     * carrying this code.
     */
    public static final int LOGIN                       = 201;
    /**
     * Extra key for the user name, shared with RegistroActivity for its result intent and its
     * stored preference.
     */
    public static final String PARAMETRO_USUARIO         = "usuario";
    public static final String PARAM_CONFIRM_CREDENTIALS = "confirmCredentials";
    private              TextView solicitarPassword;

    private AccountManager mAccountManager;
    private String mUsuario;
    private String mPassword;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        Intent i = getIntent();
        mUsuario = i.getStringExtra(PARAMETRO_USUARIO);
        cerrarSesionGoogle = i.getBooleanExtra("cerrarSesionGoogle", false);
        // A prefilled user means an existing account is being re-authenticated, so only a missing
        // extra counts as a new account request.
        mRequestNewAccount = mUsuario == null;
        mAccountManager = AccountManager.get(this);


        // Set up the login form.
        mUsuarioView = (EditText) findViewById(R.id.email);
        mUsuarioView.setText(mUsuario);
        mPasswordView = (EditText) findViewById(R.id.password);
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
			@Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent)
            {
                // The keyboard's custom login action, or Enter, submits the form just like the
                // sign-in button.
                if (id == R.id.login || id == EditorInfo.IME_NULL)
                {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        solicitarPassword = (TextView)findViewById(R.id.txtSolicitarPassword);
        solicitarPassword.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The typed user is stored in mUsuario, because SolicitarContrasena reads that
                // field rather than taking a parameter.
                mUsuario = mUsuarioView.getText().toString().trim();

                if (TextUtils.isEmpty(mUsuario))
                {
                    mUsuarioView.setError(getString(R.string.error_field_required));
                    mUsuarioView.requestFocus();
                }
                else
                {
                    // Runs on the thread pool executor, so this request is not queued behind a
                    // login task running on the default serial executor.
                    new SolicitarContrasena().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });

        Button mSignInButton = (Button) findViewById(R.id.email_sign_in_button);
        mSignInButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                attemptLogin();
            }
        });

        mLoginFormView = findViewById(R.id.login_form);
        mProgressView = findViewById(R.id.login_progress);
        mRegisterFormView = findViewById(R.id.register_form);

        // Inicializamos el mConfirmCredentials
        mConfirmCredentials = i.getBooleanExtra(PARAM_CONFIRM_CREDENTIALS, false);
    }

    private boolean cerrarSesionGoogle = false;
    private EditText mUsuarioView;
    private EditText mPasswordView;
    private View mProgressView;
    private View mLoginFormView;
    private View mRegisterFormView;

    /*******************************************************
     * Intentos de inicio de sesión. Ya sea de registro o de ingreso, se hace el intento.
     * Aquí son a través de la red. Si hay errores de formulario
     * (falta campo, contraseña muy corta, etc.), se muestran los errores
     * y no se realiza el intento actual.
     *******************************************************/
    private void attemptLogin()
    {
        // Ignores repeated taps while a request is in flight, so at most one UserLoginTask runs
        // from this form.
        if (mAuthTask != null)
            return;

        // Resetear el error.
        mUsuarioView.setError(null);
        mPasswordView.setError(null);

        // Guardar valores en el intento.
        mUsuario = mUsuarioView.getText().toString().trim();
        // Both values are trimmed before checking, so a password like "  ab " becomes "ab" and
        // fails the length rule.
        mPassword = mPasswordView.getText().toString().trim();

        boolean cancel = false;
        View focusView = null;

        // Verificar si hay un usuario en el login
        if (TextUtils.isEmpty(mUsuario))
        {
            mUsuarioView.setError(getString(R.string.error_field_required));
            focusView = mUsuarioView;
            cancel = true;
        }

        // Verificar si el password es valido en el login
        if (!isPasswordValid(mPassword))
        {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }

        // Verificar si hay un password en el login
        if (TextUtils.isEmpty(mPassword))
        {
            mPasswordView.setError(getString(R.string.error_field_required));
            focusView = mPasswordView;
            cancel = true;
        }

        ocultarTeclado();

        if (cancel)
        {
            // Si se detecta algun error se coloca el foco en el campo de texto erroneo.
            focusView.requestFocus();
        }
        else
        {
            // The form is hidden before the task starts; onPostExecute or onCancelled restore it
            // with showProgress(false).
            showProgress(true);
            mAuthTask = new UserLoginTask(mUsuario, mPassword);
            mAuthTask.execute((Void) null);
        }
    }

    /**
     * Accepts four or more characters: "abc" fails and "abcd" passes. The caller has already
     * trimmed the value.
     */
    private boolean isPasswordValid(String password)
    {
        return password.length() > 3;
    }

    /**
     * Muestra u oculta el progreso, ocultando o mostrando los formularios
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // SOPORTE PARA API LEVEL 13 Y SUPERIORES.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Visibility is set at once and set again when each fade ends, so every view finishes
            // in the right state even when a new call interrupts an animation in progress.
            mLoginFormView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);

            mLoginFormView.animate().setDuration(shortAnimTime).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mLoginFormView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
                }
            });

            mProgressView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            mProgressView.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    mProgressView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
                }
            });

            mRegisterFormView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);

            mRegisterFormView.animate().setDuration(shortAnimTime).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    mRegisterFormView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
                }
            });
        }
        else
        {
            // Older API levels have no view property animation, so the views are switched without
            // fading.
            mProgressView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            mLoginFormView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
            mRegisterFormView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Hides the keyboard using either field's window token; both fields share the same window.
     */
    public void ocultarTeclado(){
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mUsuarioView.getWindowToken(),0);
        imm.hideSoftInputFromWindow(mPasswordView.getWindowToken(),0);
    }

    public class UserLoginTask extends AsyncTask<Void, Void, PersonaBean>
    {
        private final String mUsuario;
        private final String mPassword;

        UserLoginTask(String email, String password)
        {
            mUsuario = email;
            mPassword = password;
        }

        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected PersonaBean doInBackground(Void... params)
        {
            // A failure in authenticate is only logged and leaves this null, and onPostExecute
            // treats null as a general error.
            personaBean = null;

            try
            {
                personaBean = NetworkUtilities.authenticate(mUsuario, mPassword);
            }
            catch (Exception e)
            {
                Utils.log(TAG, e);
            }

            if (personaBean != null)
            {
                try
                {
                    // Attaches the device's push registration code and flags it for update, then
                    // sends the bean back through setUserBean. If this step fails, it is logged
                    // and the authenticated bean is still returned.
                    personaBean.setCodigoGcm(getRegistrationId());
                    personaBean.setActualizarCodigoGcm(true);
                    NetworkUtilities.setUserBean(personaBean);
                }
                catch (Exception e)
                {
                    Utils.log(TAG, e);
                }
            }

            return personaBean;
        }

        @Override
        protected void onPostExecute(final PersonaBean bean)
        {
            // Cleared first so the form can be submitted again whatever the outcome below.
            mAuthTask = null;
            showProgress(false);

            if (bean != null)
            {
                if (bean.isSuccess())
                {
                    boolean resultado = true;

                    // The local store keeps a single user: all rows are deleted and the new bean
                    // is inserted inside one transaction. An insert id of 0 or less, or any
                    // exception, counts as a failed login.
                    UserBeanDao db = UserBeanDao.getInstance(mContext);

                    try
                    {
                        db.beginTransaction();
                        db.deleteAllData();

                        long id = db.insert(bean);

                        if (id <= 0)
                            resultado = false;

                        db.setTransactionSuccessful();
                    }
                    catch (Exception e)
                    {
                        log(ERROR, e);
                        resultado = false;
                    }
                    finally
                    {
                        // After an exception the transaction may already have ended, so it is
                        // closed only while still open.
                        if (db.inTransaction()) db.endTransaction();
                    }

                    onAuthenticationResult(resultado);
                }
                else
                {
                    // The server answered but refused the login; its own message is shown in a
                    // dialog the user must dismiss.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage(bean.getMensaje());
                    builder.setCancelable(false);
                    builder.setPositiveButton(getText(R.string.boton_positivo), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            }
            else
            {
                // A null bean means the request itself failed (network or parsing), not that the
                // credentials were rejected.
                Toast.makeText(mContext, mContext.getText(R.string.str_error_general), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onCancelled()
        {
            mAuthTask = null;
            showProgress(false);
        }
    }

    public void onAuthenticationResult(boolean result)
    {
        // Repeats the reset done in onPostExecute, so the form is also usable when this method is
        // reached some other way.
        mAuthTask = null;
        showProgress(false);

        if (result)
        {
            if (!mConfirmCredentials)
            {
                finishLogin();
            }
            else
            {
                finishConfirmCredentials(result);
            }
        }
        else
        {
            // The message depends on whether the user was typed (both fields may be wrong) or came
            // prefilled (only the password can be wrong).
            if (mRequestNewAccount)
            {
                Toast.makeText(this, getText(R.string.login_activity_loginfail_text_both), Toast.LENGTH_LONG).show();
            }
            else
            {
                Toast.makeText(this, getText(R.string.login_activity_loginfail_text_pwonly), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * A new account is added with the password and set to sync contacts automatically; an existing
     * account only gets its password replaced. The account name and type then go to the
     * authenticator result and to the splash screen, which is started in a cleared task before
     * this activity closes.
     */
    private void finishLogin()
    {
        Account account = new Account(mUsuario, "com.fenvirel.taxi423.usuario");

        if (mRequestNewAccount)
        {
            mAccountManager.addAccountExplicitly(account, mPassword, null);
            ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);
        }
        else
        {
            mAccountManager.setPassword(account, mPassword);
        }

        final Intent intent = new Intent(this, SplashScreenActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, mUsuario);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "account_type");

        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.fenvirel.taxi423.usuario");
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);
        startActivity(intent);
        finish();
    }

    /**
     * Used when the caller only asked to confirm credentials: the stored password is updated and
     * the result carries "booleanResult" instead of account name and type.
     */
    private void finishConfirmCredentials(boolean result)
    {
        final Account account = new Account(mUsuario, "com.fenvirel.taxi423.usuario");
        mAccountManager.setPassword(account, mPassword);
        final Intent intent = new Intent(this, SplashScreenActivity.class);
        intent.putExtra("booleanResult", result);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);
        startActivity(intent);
        finish();
    }

    /**
     * Handles a successful registration: the returned user and password are filled into the form
     * and the login starts directly, without the field checks in attemptLogin.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if ((resultCode == RESULT_OK) && (requestCode == LOGIN) && (data != null))
        {
            mUsuario = data.getStringExtra(PARAMETRO_USUARIO);
            mPassword = data.getStringExtra("password");
            mUsuarioView.setText(mUsuario);
            mPasswordView.setText(mPassword);

            showProgress(true);
            mAuthTask = new UserLoginTask(mUsuario, mPassword);
            mAuthTask.execute((Void)null);
        }
    }

    /**
     * Opens registration for a result with request code LOGIN, so the new account's credentials
     * return to onActivityResult.
     */
    public void registrar(View v)
    {
        Intent registro = new Intent(mContext, RegistroActivity.class);
        startActivityForResult(registro, LOGIN);
    }

    @Override
    protected void usuarioLogeado(GoogleSignInAccount acct)
    {
        super.usuarioLogeado(acct);
    }

    /**
     * Asks the server to send the password for the typed user. It sends a bean holding only the
     * user and the request flag, and shows the message from the reply in a centred toast.
     */
    private class SolicitarContrasena extends AsyncTask<Void, Void, String>
    {
        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute()
        {
            // A non-cancelable progress dialog blocks further taps until the reply arrives.
            pDialog = new ProgressDialog(mContext);
            pDialog.setMessage(mContext.getText(R.string.guardar));
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(Void... voids)
        {
            PersonaBean personaBean = new PersonaBean();
            personaBean.setUser(mUsuario);
            personaBean.setSolicitarClave(true);
            return NetworkUtilities.setUserBean(personaBean).getMensaje();
        }

        @Override
        protected void onPostExecute(final String mensaje)
        {
            if (pDialog.isShowing())
                pDialog.dismiss();

            Toast toast = Toast.makeText(mContext, mensaje, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 20);
            toast.show();
        }
    }

    /**
     * Resets the flag read from the launching intent when no Google session is active.
     */
    @Override
    protected void usuarioNoLogeado()
    {
        cerrarSesionGoogle = false;
    }
}
