package com.fenvirel.taxi423.usuario.cuenta;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenvirel.taxi423.usuario.R;
import com.fenvirel.taxi423.usuario.actividades.BaseActionBarActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public class LoginGoogleActivity extends BaseActionBarActivity
{
    private static final int RC_SIGN_IN = 9001;

    private GoogleSignInClient mGoogleSignInClient;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);

        View btnLoginGoogle = findViewById(R.id.btnLoginGoogle);

        if (btnLoginGoogle != null)
        {
            btnLoginGoogle.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
                }
            });
        }

        cuentaGoogle(GoogleSignIn.getLastSignedInAccount(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN)
            cuentaGoogle(GoogleSignIn.getSignedInAccountFromIntent(data));
    }

    private void cuentaGoogle(GoogleSignInAccount acct)
    {
        if (acct != null)
            usuarioLogeado(acct);
        else
            usuarioNoLogeado();
    }

    protected void usuarioLogeado(GoogleSignInAccount acct)
    {
    }

    protected void usuarioNoLogeado()
    {
    }

    protected void removerCuentaGoogle()
    {
        mGoogleSignInClient.signOut();
        mGoogleSignInClient.revokeAccess();
        usuarioNoLogeado();
    }
}
