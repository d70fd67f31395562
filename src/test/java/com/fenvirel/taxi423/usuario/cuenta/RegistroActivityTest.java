/*
 * Tests the registration screen and its hand-off to login. A successful registration returns the
 * email and phone to the login screen, which then signs in with them as user and password. The
 * other tests cover unchecked terms, empty and malformed fields, and an email the server already
 * knows. They also cover sign-in with a device account, which fills and locks name, surname and
 * email until removed. llenar always sets the same surname and presses the register button, so
 * each call is one full attempt.
 */
package com.fenvirel.taxi423.usuario.cuenta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fenvirel.taxi423.usuario.Entorno;
import com.fenvirel.taxi423.usuario.PruebaApp;
import com.fenvirel.taxi423.usuario.R;
import com.fenvirel.taxi423.usuario.dao.UserBeanDao;
import com.fenvirel.taxi423.usuario.modelo.PersonaBean;
import com.google.android.gms.auth.api.signin.SignInHubActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RegistroActivityTest extends PruebaApp {

    private static RegistroActivity abrir(Intent intent) {
        return Robolectric.buildActivity(RegistroActivity.class, intent).setup().get();
    }

    private static EditText campo(Activity a, int id) {
        return a.findViewById(id);
    }

    /**
     * Fills the form, always with the same surname, and presses register. Errors set by a call
     * stay on the fields until the next attempt re-validates them.
     */
    private static void llenar(RegistroActivity r, String nombre, String telefono, String correo, boolean terminos) {
        campo(r, R.id.txtPrimerNombre).setText(nombre);
        campo(r, R.id.txtApellido).setText("Rojas");
        campo(r, R.id.txtNumeroTelefono).setText(telefono);
        campo(r, R.id.txtCorreo).setText(correo);
        ((CheckBox) r.findViewById(R.id.chkTerminosCondiciones)).setChecked(terminos);
        r.findViewById(R.id.btnRegistrar).performClick();
    }

    @Test
    public void registroDevuelveCorreoYTelefonoALoginQueIngresaConEllos() {
        LoginActivity login = LoginActivityTest.abrir(new Intent());
        ((ViewGroup) login.findViewById(R.id.register_form)).getChildAt(1).performClick();
        IntentForResult pedido = shadowOf(login).getNextStartedActivityForResult();
        // Login starts registration for result with its LOGIN request code.
        assertEquals(LoginActivity.LOGIN, pedido.requestCode);

        RegistroActivity r = abrir(pedido.intent);
        // nanoTime makes the email unique so the server does not refuse it as already registered.
        String correo = "luis" + System.nanoTime() + "@correo.com";
        llenar(r, "Luis", "3109876543", correo, true);
        Entorno.esperar(r::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
        Intent datos = shadowOf(r).getResultIntent();
        assertEquals(correo, datos.getStringExtra(LoginActivity.PARAMETRO_USUARIO));
        // The phone number comes back as the password, and login signs in with it.
        assertEquals("3109876543", datos.getStringExtra("password"));

        // Delivering the registration result to login triggers the sign-in. The stored user and
        // single account confirm it.
        shadowOf(login).receiveResult(pedido.intent, Activity.RESULT_OK, datos);
        Entorno.esperar(login::isFinishing);
        PersonaBean guardado = UserBeanDao.getInstance(login).getUserBean();
        assertEquals(correo, guardado.getEmail());
        assertEquals("Luis", guardado.getName());
        Account[] cuentas = AccountManager.get(login).getAccountsByType(LoginActivityTest.TIPO);
        assertEquals(1, cuentas.length);
        assertEquals(correo, cuentas[0].name);
    }

    @Test
    public void terminosCamposCorreoYRechazoDelServidor() {
        PersonaBean existente = Entorno.registrarUsuario();
        RegistroActivity r = abrir(new Intent());
        String requerido = r.getString(R.string.error_field_required);

        // With terms unchecked, only the terms toast appears.
        llenar(r, "Luis", "3109876543", "luis@correo.com", false);
        assertEquals("Debes aceptar los terminos y condiciones", ShadowToast.getTextOfLatestToast());

        // Empty name, phone and email each get the required-field error. The surname is always
        // filled, so it gets none.
        llenar(r, "", "", "", true);
        assertEquals(requerido, campo(r, R.id.txtPrimerNombre).getError().toString());
        assertEquals(requerido, campo(r, R.id.txtNumeroTelefono).getError().toString());
        assertEquals(requerido, campo(r, R.id.txtCorreo).getError().toString());

        // An email without "@" fails the local format check.
        llenar(r, "Luis", "3109876543", "luis-correo.com", true);
        assertEquals(r.getString(R.string.correo_invalido), campo(r, R.id.txtCorreo).getError().toString());

        // Clearing earlier toasts makes the wait below see only the server's reply.
        ShadowToast.reset();
        llenar(r, "Luis", "3109876543", existente.getEmail(), true);
        Entorno.esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("El correo " + existente.getEmail() + " ya está registrado", ShadowToast.getTextOfLatestToast());
        // The duplicate-email rejection keeps the screen open.
        assertFalse(r.isFinishing());
    }

    @Test
    public void googleLlenaYBloqueaNombreApellidoCorreoYQuitarlaLosDesbloquea() {
        AccountManager am = AccountManager.get(Entorno.contexto());
        // A device account of type "com.google" with given and family names as user data, which
        // the sign-in flow reads.
        Account google = new Account("laura@gmail.com", "com.google");
        am.addAccountExplicitly(google, null, null);
        am.setUserData(google, "givenName", "Laura");
        am.setUserData(google, "familyName", "Gómez");

        RegistroActivity r = abrir(new Intent());
        View botonGoogle = r.findViewById(R.id.btnLoginGoogle);
        botonGoogle.performClick();
        IntentForResult pedido = shadowOf(r).getNextStartedActivityForResult();
        // Creating the sign-in hub with the request gives it a result code and intent, which are
        // passed back as the sign-in result.
        SignInHubActivity hub = Robolectric.buildActivity(SignInHubActivity.class, pedido.intent).create().get();
        shadowOf(r).receiveResult(pedido.intent, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());

        // Parallel arrays: each field id is checked against the value at the same index.
        int[] ids = {R.id.txtPrimerNombre, R.id.txtApellido, R.id.txtCorreo};
        String[] valores = {"Laura", "Gómez", "laura@gmail.com"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(valores[i], campo(r, ids[i]).getText().toString());
            assertFalse(campo(r, ids[i]).isEnabled());
        }
        // A dialog is showing after the fields are filled.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        ((ViewGroup) botonGoogle.getParent()).getChildAt(1).performClick();
        for (int id : ids) assertTrue(campo(r, id).isEnabled());
        // A new registration screen starts with its email enabled, so the lock does not carry over
        // to later screens.
        assertTrue(abrir(new Intent()).findViewById(R.id.txtCorreo).isEnabled());
    }
}
