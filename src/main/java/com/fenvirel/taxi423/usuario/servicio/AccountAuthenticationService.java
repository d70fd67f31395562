/*
 * Exposes an account authenticator to Android's AccountManager: onCreate builds one
 * NMTaxiUsuarioAuthenticator per service instance, and onBind hands out that authenticator's
 * binder.
 */
package com.fenvirel.taxi423.usuario.servicio;

import android.accounts.AccountManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Account Authentication Service
 * @see NMTaxiUsuarioAuthenticator
 */
public class AccountAuthenticationService extends Service {

    private NMTaxiUsuarioAuthenticator mAuthenticator;


	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onCreate()
	 */
    @Override
    public void onCreate() {
        if(mAuthenticator == null)
            mAuthenticator = new NMTaxiUsuarioAuthenticator(this);
    }


	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
    @Override
    public IBinder onBind(Intent intent) {
        // Binding with any action other than the authenticator action yields null, which refuses
        // the connection.
        if(intent.getAction().equals(AccountManager.ACTION_AUTHENTICATOR_INTENT))
            return mAuthenticator.getIBinder();
        else
            return null;
    }

}
