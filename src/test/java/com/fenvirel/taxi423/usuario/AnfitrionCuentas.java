/*
 * Replaces AccountManager.getAuthTokenByFeatures in Robolectric tests with a synchronous call
 * straight into the app's authenticator binder. With no account of the type it calls addAccount;
 * otherwise it calls getAuthToken for the first account, and a Respuesta collects the answer. If
 * the answer holds an intent and an activity is given, the intent is started and null is returned.
 * Otherwise an already finished future holds the bundle, and the callback is posted to the main
 * looper.
 */
package com.fenvirel.taxi423.usuario;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.fenvirel.taxi423.usuario.servicio.AccountAuthenticationService;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

/**
 * The host's AccountManager as a device has it: getAuthTokenByFeatures binds to the app's
 * authenticator service (AccountAuthenticationService) and asks it to add an account when there is
 * none, or for a token; an intent it hands back is started from the calling activity.
 */
@Implements(AccountManager.class)
public class AnfitrionCuentas extends ShadowAccountManager {

    /** The app's authenticator, reached through its service's binder as the system reaches it. */
    public static IAccountAuthenticator autenticador() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        // A fresh service and binder are built on every call, so no authenticator state carries
        // over from one call to the next.
        AccountAuthenticationService servicio = Robolectric.buildService(AccountAuthenticationService.class).create().get();
        // asInterface on a local binder returns the stub itself, so the authenticator methods run
        // synchronously on the calling thread.
        return IAccountAuthenticator.Stub.asInterface(servicio.onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
    }

    /** Answer of one call to the authenticator. */
    public static class Respuesta extends IAccountAuthenticatorResponse.Stub {
        public Bundle resultado;
        public int error;

        @Override
        public void onResult(Bundle bundle) {
            // resultado stays null until onResult runs, and error stays 0 unless onError runs.
            resultado = bundle;
        }

        @Override
        public void onRequestContinued() {
        }

        @Override
        public void onError(int codigo, String mensaje) {
            error = codigo;
        }
    }

    @Implementation
    protected AccountManagerFuture<Bundle> getAuthTokenByFeatures(String tipo, String tipoToken, String[] features,
            Activity activity, Bundle opcionesAlta, Bundle opcionesToken, AccountManagerCallback<Bundle> callback,
            Handler handler) {
        Respuesta respuesta = new Respuesta();
        try {
            Account[] cuentas = AccountManager.get(RuntimeEnvironment.getApplication()).getAccountsByType(tipo);
            // Only the first account of the type is ever asked for a token.
            if (cuentas.length == 0) autenticador().addAccount(respuesta, tipo, tipoToken, features, opcionesAlta);
            else autenticador().getAuthToken(respuesta, cuentas[0], tipoToken, opcionesToken);
        } catch (Exception e) {
            // Binder exceptions become unchecked, which fails the calling test.
            throw new IllegalStateException(e);
        }
        Bundle resultado = respuesta.resultado;
        // An intent can only be started when an activity is given; with a null activity the Bundle
        // holding the intent is returned through the future instead.
        if (resultado != null && resultado.containsKey(AccountManager.KEY_INTENT) && activity != null) {
            activity.startActivity(resultado.getParcelable(AccountManager.KEY_INTENT));
            // On this path the caller gets no future and the callback is never run.
            return null;
        }
        AccountManagerFuture<Bundle> futuro = new AccountManagerFuture<Bundle>() {
            public boolean cancel(boolean b) { return false; }
            public boolean isCancelled() { return false; }
            public boolean isDone() { return true; }
            // getResult never blocks or throws. It returns null when the authenticator answered
            // only through onError, and the code is then left in respuesta.
            public Bundle getResult() { return resultado; }
            public Bundle getResult(long t, TimeUnit u) { return resultado; }
        };
        // Posting keeps the callback on the main thread and runs it only after this method
        // returns, so tests must idle the main looper to see it.
        if (callback != null) new Handler(Looper.getMainLooper()).post(() -> callback.run(futuro));
        return futuro;
    }
}
