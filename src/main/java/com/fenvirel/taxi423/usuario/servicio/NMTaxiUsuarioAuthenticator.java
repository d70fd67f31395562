/*
 * Answers the Android AccountManager for this app's account type. Adding or confirming an account
 * hands back an intent for LoginActivity. A token request goes to that same screen when no
 * password is stored; otherwise it checks the stored password with NetworkUtilities.authenticate
 * and returns the user's id as the token. editProperties throws, hasFeatures reports false and
 * updateCredentials returns null.
 */
package com.fenvirel.taxi423.usuario.servicio;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenvirel.taxi423.usuario.cuenta.LoginActivity;
import com.fenvirel.taxi423.usuario.modelo.PersonaBean;
import com.fenvirel.taxi423.usuario.sync.NetworkUtilities;

/**
 * Autenticador de las cuentas "com.fenvirel.taxi423.usuario": sin clave guardada pide LoginActivity,
 * con clave la valida contra el servidor; un rechazo da el token "NOK".
 */
public class NMTaxiUsuarioAuthenticator extends AbstractAccountAuthenticator {

    public static final String ACCOUNT_TYPE = "com.fenvirel.taxi423.usuario";
    public static final String AUTHTOKEN_TYPE = "com.fenvirel.taxi423.usuario.tokentype";

    private final Context mContext;

    public NMTaxiUsuarioAuthenticator(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        // Passes no user name and confirmar false, so LoginActivity receives an empty user extra
        // for a new account.
        return intentLogin(response, null, false);
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        // Passes the account's name with confirmar true; a null account throws
        // NullPointerException here.
        return intentLogin(response, account.name, true);
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) {
        String password = AccountManager.get(mContext).getPassword(account);

        // With no stored password there is nothing to check, so the caller gets the login intent,
        // prefilled with the account name, instead of a token.
        if (password == null)
            return intentLogin(response, account.name, false);

        // A null bean and a bean whose isSuccess is false both lead to the token NOK below.
        PersonaBean bean = NetworkUtilities.authenticate(account.name, password);

        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, ACCOUNT_TYPE);
        // For example, a successful bean with id 42 yields the token "42". A rejected password
        // still returns a normal result Bundle rather than an error, so callers must compare the
        // token with NOK.
        result.putString(AccountManager.KEY_AUTHTOKEN, bean != null && bean.isSuccess() ? String.valueOf(bean.getId()) : "NOK");
        return result;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) {
        return null;
    }

    /**
     * The login intent is wrapped under KEY_INTENT, and the response travels inside it so
     * LoginActivity can answer the AccountManager caller that is waiting.
     */
    private Bundle intentLogin(AccountAuthenticatorResponse response, String usuario, boolean confirmar) {
        Intent intent = new Intent(mContext, LoginActivity.class);
        intent.putExtra(LoginActivity.PARAMETRO_USUARIO, usuario);
        intent.putExtra(LoginActivity.PARAM_CONFIRM_CREDENTIALS, confirmar);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);

        Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }
}
