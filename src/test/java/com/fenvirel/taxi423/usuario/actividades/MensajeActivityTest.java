/*
 * Drives the message screen under Robolectric to check how it handles a notification bean passed
 * in its intent. The test checks that the title and body are shown, that the device vibrates for
 * 500 ms, and that the internal message is spoken once the main looper has advanced. It then
 * minimizes the screen and checks three things: the map screen starts with a cleared task, the
 * screen finishes, and its media player reaches the END state when the activity is destroyed. A
 * second screen built with no extras checks that minimizing only finishes it and starts nothing.
 */
package com.fenvirel.taxi423.usuario.actividades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.TextView;

import com.fenvirel.taxi423.usuario.Entorno;
import com.fenvirel.taxi423.usuario.PruebaApp;
import com.fenvirel.taxi423.usuario.R;
import com.fenvirel.taxi423.usuario.modelo.NotificacionBean;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

public class MensajeActivityTest extends PruebaApp {

    @Test
    public void muestraElAvisoSuenaLoLeeYVuelveAlMapa() throws Exception {
        Context ctx = Entorno.contexto();
        Entorno.usuarioLogeado();
        // Gives the default notification sound's URI a 1000 ms length in the shadow media player,
        // so the screen has known media to load when it plays that sound.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ctx, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        NotificacionBean aviso = new NotificacionBean();
        aviso.setTipo(NotificacionBean.MENSAJE_TAXISTA);
        aviso.setTitulo("Aviso");
        aviso.setMensaje("Su taxi va en camino");
        // The assertions below show the split between the two texts: the body text appears in
        // txtMensaje, and the internal text is what gets spoken.
        aviso.setMensajeInterno("Su taxi llegó");
        // setup() runs create, start and resume. The bean travels under the "notificacionServicio"
        // extra, which is the key the screen reads it from.
        ActivityController<MensajeActivity> control = Robolectric.buildActivity(MensajeActivity.class,
                new Intent(ctx, MensajeActivity.class).putExtra("notificacionServicio", aviso)).setup();
        MensajeActivity pantalla = control.get();

        assertEquals("Aviso", ((TextView) pantalla.findViewById(R.id.txtTitulo)).getText().toString());
        assertEquals("Su taxi va en camino", ((TextView) pantalla.findViewById(R.id.txtMensaje)).getText().toString());
        // The shadow vibrator records the duration of the last vibrate call, so this checks the
        // screen asked for exactly 500 ms.
        assertEquals(500, shadowOf((Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // The spoken text is only checked after 600 ms of queued main-looper work has run, so the
        // speech has to happen within that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("Su taxi llegó", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

        // Called the way a click handler would be, with no view; the method must not rely on its
        // argument.
        pantalla.minimizarAlarma(null);
        Intent mapa = shadowOf(pantalla).getNextStartedActivity();
        assertEquals(MapaActivity.class.getName(), mapa.getComponent().getClassName());
        assertTrue((mapa.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(pantalla.isFinishing());
        // Reads the private mMediaPlayer field by reflection. Renaming that field breaks this
        // test.
        Field sonido = MensajeActivity.class.getDeclaredField("mMediaPlayer");
        sonido.setAccessible(true);
        MediaPlayer reproductor = (MediaPlayer) sonido.get(pantalla);
        // The player is fetched before destroy so that its state can be checked afterwards. END
        // means the player was released during teardown.
        control.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(reproductor).getState());

        // Built with no intent extras, so there is no notification to act on.
        MensajeActivity vacia = Robolectric.buildActivity(MensajeActivity.class).setup().get();
        vacia.minimizarAlarma(null);
        // With no notification, minimizing starts no activity but still finishes the screen.
        assertNull(shadowOf(vacia).getNextStartedActivity());
        assertTrue(vacia.isFinishing());
    }
}
