/*
 * Exercises the account authenticator through its binder interface, with Respuesta capturing each
 * reply. The first test checks that adding an account asks for login, and that a token request
 * depends on the stored password. A right password gives a real token, a wrong one gives "NOK",
 * and no password gives a login intent. The second test runs LoginActivity from those intents,
 * checking that it answers the pending request, stores the password, confirms credentials and
 * reports cancellation.
 */
package com.fenvirel.taxi423.usuario.servicio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.content.Intent;
import android.os.Bundle;

import com.fenvirel.taxi423.usuario.AnfitrionCuentas;
import com.fenvirel.taxi423.usuario.AnfitrionCuentas.Respuesta;
import com.fenvirel.taxi423.usuario.Entorno;
import com.fenvirel.taxi423.usuario.PruebaApp;
import com.fenvirel.taxi423.usuario.cuenta.LoginActivity;
import com.fenvirel.taxi423.usuario.cuenta.LoginActivityTest;
import com.fenvirel.taxi423.usuario.modelo.PersonaBean;

import org.junit.Test;

public class NMTaxiUsuarioAuthenticatorTest extends PruebaApp {

    /**
     * TIPO is the account type that both tests register and query.
     */
    private static final String TIPO = "com.fenvirel.taxi423.usuario";
    private static final String TIPO_TOKEN = "com.fenvirel.taxi423.usuario.tokentype";

    /**
     * The reply is read from resultado after the call returns.
     */
    private static Respuesta pedirToken(IAccountAuthenticator aut, Account cuenta) throws Exception {
        Respuesta r = new Respuesta();
        aut.getAuthToken(r, cuenta, TIPO_TOKEN, new Bundle());
        return r;
    }

    private static Bundle token(IAccountAuthenticator aut, Account cuenta) throws Exception {
        return pedirToken(aut, cuenta).resultado;
    }

    /**
     * Every login intent must carry the response object, because LoginActivity answers the account
     * manager through it.
     */
    private static Intent intentLogin(Bundle b) {
        Intent i = b.getParcelable(AccountManager.KEY_INTENT);
        assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
        assertNotNull(i.getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE));
        return i;
    }

    @Test
    public void altaPideLoginYTokenSegunLaClaveGuardada() throws Exception {
        IAccountAuthenticator aut = AnfitrionCuentas.autenticador();
        Respuesta alta = new Respuesta();
        aut.addAccount(alta, TIPO, TIPO_TOKEN, null, new Bundle());
        intentLogin(alta.resultado);

        PersonaBean u = Entorno.registrarUsuario();
        AccountManager am = AccountManager.get(Entorno.contexto());
        Account cuenta = new Account(u.getEmail(), TIPO);
        am.addAccountExplicitly(cuenta, u.getPassword(), null);
        Bundle b = token(aut, cuenta);
        assertEquals(u.getEmail(), b.getString(AccountManager.KEY_ACCOUNT_NAME));
        assertEquals(TIPO, b.getString(AccountManager.KEY_ACCOUNT_TYPE));
        String t = b.getString(AccountManager.KEY_AUTHTOKEN);
        // A password that matches gives a real token, meaning one that is non-empty and not the
        // "NOK" marker.
        assertTrue(t != null && !t.isEmpty() && !t.equals("NOK"));

        am.setPassword(cuenta, "claveVieja");
        assertEquals("NOK", token(aut, cuenta).getString(AccountManager.KEY_AUTHTOKEN));

        am.clearPassword(cuenta);
        // With no stored password the authenticator asks for login, and it passes the account name
        // into the login screen.
        assertEquals(u.getEmail(), intentLogin(token(aut, cuenta)).getStringExtra(LoginActivity.PARAMETRO_USUARIO));
    }

    /** LoginActivity started from the authenticator's intents answers the account manager's request. */
    @Test
    public void loginDelAutenticadorGuardaLaClaveYResponde() throws Exception {
        IAccountAuthenticator aut = AnfitrionCuentas.autenticador();
        PersonaBean u = Entorno.registrarUsuario();
        AccountManager am = AccountManager.get(Entorno.contexto());
        Account cuenta = new Account(u.getEmail(), TIPO);
        am.addAccountExplicitly(cuenta, null, null);

        Respuesta pedido = pedirToken(aut, cuenta);
        LoginActivity a = LoginActivityTest.abrir(intentLogin(pedido.resultado));
        // Only the password is typed, since the account name reaches the screen through the
        // intent.
        LoginActivityTest.ingresar(a, null, u.getPassword());
        // The activity finishes only after login completes, so the test polls for that state.
        Entorno.esperar(a::isFinishing);
        assertEquals(u.getEmail(), pedido.resultado.getString(AccountManager.KEY_ACCOUNT_NAME));
        assertEquals(TIPO, pedido.resultado.getString(AccountManager.KEY_ACCOUNT_TYPE));
        assertEquals(u.getPassword(), am.getPassword(cuenta));
        // A successful login saves the password on the existing account and does not add a second
        // one.
        assertEquals(1, am.getAccountsByType(TIPO).length);
        assertFalse("NOK".equals(token(aut, cuenta).getString(AccountManager.KEY_AUTHTOKEN)));

        am.setPassword(cuenta, "claveVieja");
        Respuesta confirmar = new Respuesta();
        aut.confirmCredentials(confirmar, cuenta, new Bundle());
        Intent i = intentLogin(confirmar.resultado);
        // The confirm-credentials intent is marked so that LoginActivity answers with a boolean
        // result and not a token.
        assertTrue(i.getBooleanExtra(LoginActivity.PARAM_CONFIRM_CREDENTIALS, false));
        a = LoginActivityTest.abrir(i);
        LoginActivityTest.ingresar(a, null, u.getPassword());
        Entorno.esperar(a::isFinishing);
        assertTrue(confirmar.resultado.getBoolean(AccountManager.KEY_BOOLEAN_RESULT));
        assertEquals(u.getPassword(), am.getPassword(cuenta));

        Respuesta cancelada = new Respuesta();
        aut.addAccount(cancelada, TIPO, TIPO_TOKEN, null, new Bundle());
        a = LoginActivityTest.abrir(intentLogin(cancelada.resultado));
        // Closing the login screen with no login answers the pending request with the canceled
        // error code.
        a.finish();
        assertEquals(AccountManager.ERROR_CODE_CANCELED, cancelada.error);
    }
}
