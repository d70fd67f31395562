/*
 * Checks the settings screen. It shows version, company id, screen density and device id as
 * summaries. The server address, port and path stay disabled until the right key is entered in the
 * "contrasena" preference. The server values edited there decide which server the network calls
 * reach. The helper teclear replays what the edit dialog does, so each step goes through the
 * preference's own change listener. A second screen checks that the unlock outlasts the first
 * activity.
 */
package com.fenvirel.taxi423.usuario.actividades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.EditTextPreference;
import android.preference.Preference;
import android.provider.Settings;

import com.fenvirel.taxi423.usuario.Entorno;
import com.fenvirel.taxi423.usuario.PruebaApp;
import com.fenvirel.taxi423.usuario.modelo.PersonaBean;
import com.fenvirel.taxi423.usuario.sync.NetworkUtilities;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The android.preference API used here is deprecated; the suppression only silences those
 * warnings.
 */
@SuppressWarnings("deprecation")
public class PrefenciaActivityTest extends PruebaApp {

    /** What the preference's dialog does when the user types a value and presses OK. */
    private static void teclear(Preference p, String valor) {
        // A value is stored only when the listener returns true, as the real dialog does. A
        // preference with no listener throws NullPointerException here.
        if (p.getOnPreferenceChangeListener().onPreferenceChange(p, valor)) ((EditTextPreference) p).setText(valor);
    }

    @Test
    public void muestraDatosYSoloConLaClaveCambiaElServidorQueUsanLasPeticiones() {
        PersonaBean u = Entorno.usuarioLogeado();
        PrefenciaActivity a = Robolectric.buildActivity(PrefenciaActivity.class).setup().get();
        assertEquals("1.0", a.findPreference("versionName").getSummary());
        assertEquals("1", a.findPreference("versionCode").getSummary());
        assertEquals("75", a.findPreference("idEmpresa").getSummary());
        // MDPI is the density Robolectric reports by default.
        assertEquals("MDPI", a.findPreference("dpiPantalla").getSummary());
        assertEquals(Settings.Secure.getString(a.getContentResolver(), Settings.Secure.ANDROID_ID),
                a.findPreference("deviceId").getSummary());

        Preference clave = a.findPreference("contrasena");
        Preference ip = a.findPreference("ip");
        Preference puerto = a.findPreference("puerto");
        Preference ruta = a.findPreference("nexturl");
        // The three server preferences start disabled. A wrong key leaves them disabled, and only
        // the correct key enables all three.
        assertFalse(ip.isEnabled() || puerto.isEnabled() || ruta.isEnabled());
        teclear(clave, "otra");
        assertFalse(ip.isEnabled() || puerto.isEnabled() || ruta.isEnabled());
        teclear(clave, "novus");
        assertTrue(ip.isEnabled() && puerto.isEnabled() && ruta.isEnabled());

        String claveUsuario = "3001234567";
        // Pointing the address elsewhere makes authenticate return null, so requests really do use
        // this preference.
        teclear(ip, "127.0.0.2");
        assertEquals("127.0.0.2", ip.getSummary());
        assertNull(NetworkUtilities.authenticate(u.getEmail(), claveUsuario));
        // An empty address falls back to 127.0.0.1. The summary is updated with that fallback, not
        // left blank.
        teclear(ip, "");
        assertEquals("127.0.0.1", ip.getSummary());
        teclear(puerto, "1");
        assertNull(NetworkUtilities.authenticate(u.getEmail(), claveUsuario));
        // An empty port falls back to Entorno.PUERTO_SERVIDOR. Authentication succeeds again only
        // once both address and port are back at their defaults.
        teclear(puerto, "");
        assertEquals(String.valueOf(Entorno.PUERTO_SERVIDOR), puerto.getSummary());
        assertTrue(NetworkUtilities.authenticate(u.getEmail(), claveUsuario).isSuccess());

        // A freshly built screen starts with the address enabled, so the unlock is kept outside
        // the activity.
        PrefenciaActivity otra = Robolectric.buildActivity(PrefenciaActivity.class).setup().get();
        assertTrue(otra.findPreference("ip").isEnabled());
    }
}
