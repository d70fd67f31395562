// Plain stand-in for Google Play services' GoogleSignInOptions (sign-in service not rebuilt): only whether the e-mail is asked for.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false);

    final boolean pedirCorreo;

    private GoogleSignInOptions(boolean pedirCorreo) {
        this.pedirCorreo = pedirCorreo;
    }

    public static final class Builder {

        private boolean pedirCorreo;

        public Builder(GoogleSignInOptions base) {
            pedirCorreo = base.pedirCorreo;
        }

        public Builder requestEmail() {
            pedirCorreo = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(pedirCorreo);
        }
    }
}
