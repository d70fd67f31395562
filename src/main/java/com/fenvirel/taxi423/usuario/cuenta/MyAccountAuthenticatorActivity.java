package com.fenvirel.taxi423.usuario.cuenta;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.os.Bundle;

/**
 * AccountAuthenticatorActivity sobre la base AppCompat: responde al AccountManager al terminar.
 */
public class MyAccountAuthenticatorActivity extends LoginGoogleActivity
{
    private AccountAuthenticatorResponse respuestaAutenticador;

    private Bundle resultadoAutenticador;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        respuestaAutenticador = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);

        if (respuestaAutenticador != null)
            respuestaAutenticador.onRequestContinued();
    }

    public final void setAccountAuthenticatorResult(Bundle resultado)
    {
        resultadoAutenticador = resultado;
    }

    @Override
    public void finish()
    {
        if (respuestaAutenticador != null)
        {
            if (resultadoAutenticador != null)
                respuestaAutenticador.onResult(resultadoAutenticador);
            else
                respuestaAutenticador.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");

            respuestaAutenticador = null;
        }

        super.finish();
    }
}
