// Plain stand-in for Google Play services' sign-in screen (not rebuilt): signs in the device's first "com.google" account, or cancels when there is none.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInHubActivity extends Activity {

    static final String EXTRA_PEDIR_CORREO = "requestEmail";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountManager am = AccountManager.get(this);
        Account[] cuentas = am.getAccountsByType("com.google");
        if (cuentas.length == 0) {
            setResult(RESULT_CANCELED);
        } else {
            Account c = cuentas[0];
            GoogleSignInAccount cuenta = new GoogleSignInAccount(c.name,
                    getIntent().getBooleanExtra(EXTRA_PEDIR_CORREO, false) ? c.name : null,
                    am.getUserData(c, "givenName"), am.getUserData(c, "familyName"));
            GoogleSignIn.guardar(this, cuenta);
            setResult(RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, cuenta));
        }
        finish();
    }
}
