// Plain stand-in for Google Play services' GoogleSignIn (sign-in service not rebuilt): the account comes back in the sign-in result intent; the last one is kept in this stand-in's preferences.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public final class GoogleSignIn {

    public static final String EXTRA_ACCOUNT = "googleSignInAccount";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity.getApplicationContext(), options);
    }

    /**
     * Returns the account itself, or null for a null intent; Play services returns a Task that
     * ends with the account or a failure.
     */
    public static GoogleSignInAccount getSignedInAccountFromIntent(Intent data) {
        return data == null ? null : data.getParcelableExtra(EXTRA_ACCOUNT);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences p = preferences(context);
        String id = p.getString("id", null);
        return id == null ? null : new GoogleSignInAccount(id, p.getString("email", null),
                p.getString("givenName", null), p.getString("familyName", null));
    }

    static void guardar(Context context, GoogleSignInAccount account) {
        SharedPreferences.Editor e = preferences(context).edit().clear();
        if (account != null)
            e.putString("id", account.getId()).putString("email", account.getEmail())
                    .putString("givenName", account.getGivenName()).putString("familyName", account.getFamilyName());
        e.commit();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("google_sign_in_standin", Context.MODE_PRIVATE);
    }
}
