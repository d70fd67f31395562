package com.fenvirel.taxi423.usuario;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, Robolectric, from the launcher as a device would, against the running
 * stand-ins (README): the host's part only (permissions granted, GPS on at a point in Bogotá, the
 * AccountManager reaching the app's authenticator). With -Dusuario=... -Dclave=... it logs in on the
 * log-in screen. It prints the screen on top and writes a PNG of it to target/pantalla.png.
 * Not part of `mvn test` (its name does not end in Test).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class ArranqueApp extends PruebaApp {

    @Test
    public void arrancar() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location aqui = new Location(LocationManager.GPS_PROVIDER);
        aqui.setLatitude(4.6097);
        aqui.setLongitude(-74.0817);
        shadowOf(lm).simulateLocation(aqui);

        Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity arriba = seguir(lanzador);
        String usuario = System.getProperty("usuario"), clave = System.getProperty("clave");
        if (usuario != null && clave != null && arriba.findViewById(R.id.email_sign_in_button) != null) {
            ((EditText) arriba.findViewById(R.id.email)).setText(usuario);
            ((EditText) arriba.findViewById(R.id.password)).setText(clave);
            arriba.findViewById(R.id.email_sign_in_button).performClick();
            final Activity login = arriba;
            Entorno.esperar(() -> shadowOf(login).peekNextStartedActivity() != null || login.isFinishing());
            Intent siguiente = shadowOf(login).getNextStartedActivity();
            if (siguiente != null) arriba = seguir(siguiente);
        }
        System.out.println("Pantalla arriba: " + arriba.getClass().getSimpleName());
        View raiz = arriba.getWindow().getDecorView();
        Bitmap imagen = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(imagen));
        try (FileOutputStream png = new FileOutputStream("target/pantalla.png")) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Imagen: target/pantalla.png");
    }

    /** Starts the activity the intent names, then each one it starts in turn, as the system would. */
    private Activity seguir(Intent intent) throws Exception {
        Activity actual = null;
        for (int i = 0; intent != null && i < 6; i++) {
            Class<? extends Activity> clase = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            actual = Robolectric.buildActivity(clase, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            final Activity esta = actual;
            try {
                Entorno.esperar(() -> shadowOf(esta).peekNextStartedActivity() != null);
            } catch (AssertionError nadaMas) {
                break;
            }
            intent = shadowOf(actual).getNextStartedActivity();
        }
        return actual;
    }
}
