// Plain stand-in for Google Play services' GoogleSignInClient (sign-in service not rebuilt): starts SignInHubActivity and forgets the signed-in account.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

public class GoogleSignInClient {

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(context, SignInHubActivity.class).putExtra(SignInHubActivity.EXTRA_PEDIR_CORREO, options.pedirCorreo);
    }

    public void signOut() {
        GoogleSignIn.guardar(context, null);
    }

    public void revokeAccess() {
        signOut();
    }
}
