/*
 * Tests the login screen against the test server. A valid login saves the user locally and adds
 * one account holding the password. It sends the stored registration id in a setUserBean request
 * and starts the splash with the account name. Invalid input is rejected before any request, while
 * a wrong password shows a dialog and leaves nothing saved. An unreachable port shows the general
 * error toast. A password request with an email shows the server's message. abrir and ingresar are
 * public so other tests can drive this screen the same way.
 */
package com.fenvirel.taxi423.usuario.cuenta;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.fenvirel.taxi423.usuario.Entorno;
import com.fenvirel.taxi423.usuario.PruebaApp;
import com.fenvirel.taxi423.usuario.R;
import com.fenvirel.taxi423.usuario.actividades.SplashScreenActivity;
import com.fenvirel.taxi423.usuario.dao.UserBeanDao;
import com.fenvirel.taxi423.usuario.modelo.PersonaBean;

import java.net.ServerSocket;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends PruebaApp {

    /**
     * Account type the app registers its accounts under; RegistroActivityTest reuses it.
     */
    static final String TIPO = "com.fenvirel.taxi423.usuario";

    public static LoginActivity abrir(Intent intent) {
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /** Types user and password and presses the sign-in button, as the user does. */
    public static void ingresar(LoginActivity a, String usuario, String clave) {
        // Passing null for usuario keeps whatever the email field already holds.
        if (usuario != null) ((EditText) a.findViewById(R.id.email)).setText(usuario);
        ((EditText) a.findViewById(R.id.password)).setText(clave);
        a.findViewById(R.id.email_sign_in_button).performClick();
    }

    private static void puerto(int puerto) {
        // The port is stored as a string in default shared preferences. commit() writes it before
        // the next request reads it.
        PreferenceManager.getDefaultSharedPreferences(Entorno.contexto()).edit().putString("puerto", "" + puerto).commit();
    }

    @Test
    public void ingresoGuardaUsuarioAgregaCuentaEnviaRegistroYVuelveAlInicio() throws Exception {
        // A registration id stored before login should be sent to the server with the flag asking
        // it to update that code.
        Entorno.contexto().getSharedPreferences("preferencias", Context.MODE_PRIVATE).edit()
                .putString("registration_id", "reg-123").commit();
        PersonaBean u = Entorno.registrarUsuario();
        List<String> peticiones = Entorno.registrarPeticiones();

        LoginActivity a = abrir(new Intent());
        ingresar(a, u.getEmail(), u.getPassword());
        // Login runs asynchronously, and the screen finishes once it succeeds.
        Entorno.esperar(a::isFinishing);

        PersonaBean guardado = UserBeanDao.getInstance(a).getUserBean();
        assertEquals(u.getEmail(), guardado.getEmail());
        assertEquals("Ana", guardado.getName());
        assertTrue(guardado.getId() > 0);
        AccountManager am = AccountManager.get(a);
        Account[] cuentas = am.getAccountsByType(TIPO);
        assertEquals(1, cuentas.length);
        assertEquals(u.getEmail(), cuentas[0].name);
        assertEquals(u.getPassword(), am.getPassword(cuentas[0]));
        // Each recorded request is the path, a space, then the JSON body. The body must carry the
        // stored id and the update flag.
        assertTrue(peticiones.stream().anyMatch(p -> p.startsWith("/taxi423/user/setUserBean ")
                && p.contains("\"codigoGcm\":\"reg-123\"") && p.contains("\"actualizarCodigoGcm\":true")));
        Intent inicio = shadowOf(a).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), inicio.getComponent().getClassName());
        assertEquals(u.getEmail(), inicio.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
    }

    @Test
    public void camposInvalidosClaveRechazadaYSinServidor() throws Exception {
        PersonaBean u = Entorno.registrarUsuario();
        LoginActivity a = abrir(new Intent());
        EditText usuario = a.findViewById(R.id.email), clave = a.findViewById(R.id.password);

        // An empty user fails the local check with the required-field error, before anything is
        // sent.
        ingresar(a, "", "secreta");
        assertEquals(a.getString(R.string.error_field_required), usuario.getError().toString());
        // A three-character password is rejected locally. The email error clears, and the progress
        // view is never shown.
        ingresar(a, u.getEmail(), "abc");
        assertNull(usuario.getError());
        assertEquals(a.getString(R.string.error_invalid_password), clave.getError().toString());
        assertEquals(View.GONE, a.findViewById(R.id.login_progress).getVisibility());

        // A password the server rejects shows a dialog. The screen stays open, and no user or
        // account is stored.
        ingresar(a, u.getEmail(), "otraClave");
        Entorno.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialogo.isShowing());
        assertEquals("Usuario o contraseña incorrectos", shadowOf(dialogo).getMessage().toString());
        assertFalse(a.isFinishing());
        assertNull(UserBeanDao.getInstance(a).getUserBean());
        assertEquals(0, AccountManager.get(a).getAccountsByType(TIPO).length);

        int libre;
        // Binding port 0 yields a free port, which is closed at once, so connecting there fails.
        try (ServerSocket s = new ServerSocket(0)) {
            libre = s.getLocalPort();
        }
        puerto(libre);
        ingresar(a, u.getEmail(), u.getPassword());
        Entorno.esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        // A connection failure shows the general error toast instead of a dialog, and the screen
        // stays open.
        assertEquals(a.getString(R.string.str_error_general), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void solicitarClaveMuestraElMensajeDelServidor() {
        PersonaBean u = Entorno.registrarUsuario();
        LoginActivity a = abrir(new Intent());
        EditText usuario = a.findViewById(R.id.email);

        a.findViewById(R.id.txtSolicitarPassword).performClick();
        // Requesting a password with an empty email is stopped locally with the required-field
        // error.
        assertEquals(a.getString(R.string.error_field_required), usuario.getError().toString());

        usuario.setText(u.getEmail());
        a.findViewById(R.id.txtSolicitarPassword).performClick();
        // With an email, the toast shows the server's reply naming that email.
        Entorno.esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Su contraseña fue enviada al correo " + u.getEmail(), ShadowToast.getTextOfLatestToast());
    }
}
