/*
 * Shows a full-screen notification message, even over the lock screen, for a NotificacionBean
 * passed as the notificacionServicio extra. onCreate sets the window flags, fills the title and
 * text and prepares the default notification sound. onResume plays that sound with a vibration,
 * reads the internal message aloud after a short delay and takes a wake lock, which onPause gives
 * back. minimizarAlarma closes the screen and, when a notification was present, opens MapaActivity
 * as a fresh task.
 */
package com.fenvirel.taxi423.usuario.actividades;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenvirel.taxi423.usuario.R;
import com.fenvirel.taxi423.usuario.modelo.NotificacionBean;
import com.fenvirel.taxi423.usuario.utils.Utils;

public class MensajeActivity extends BaseActionBarActivity {
    private TextView txtTitulo;
    private TextView txtMensaje;
    private MediaPlayer mMediaPlayer;
    private NotificacionBean mNotificacionBean;
    /**
     * The internal text handed to leerTexto; null when no bean arrived.
     */
    private String mensajeInterno;
    // Same lock instance for acquire in onResume and release in onPause
    private WakeLock wl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_mensaje);

        Window window = getWindow();
        // Dismisses the keyguard and shows above it, turns the screen on and keeps it on while
        // this window is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);

        txtTitulo = (TextView) findViewById(R.id.txtTitulo);
        txtMensaje = (TextView) findViewById(R.id.txtMensaje);

        if (getIntent() != null && getIntent().getExtras() != null) {
            mNotificacionBean = getIntent().getExtras().getParcelable("notificacionServicio");
            if (mNotificacionBean != null) {
                txtTitulo.setText(mNotificacionBean.getTitulo());
                txtMensaje.setText(mNotificacionBean.getMensaje());
                mensajeInterno = mNotificacionBean.getMensajeInterno();

                // Created only when a bean is present; otherwise mMediaPlayer stays null and
                // onResume plays nothing.
                mMediaPlayer = MediaPlayer.create(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Doesn't restart a sound that is still playing, and the vibration only comes with a fresh
        // start.
        if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
            if (vibrador != null) {
                vibrador.vibrate(500);
            }
        }

        // The 500 ms countdown, with empty 250 ms ticks, only delays leerTexto. It starts on every
        // resume, so the message is read again each time the screen returns.
        new CountDownTimer(500, 250) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                leerTexto(mensajeInterno);
            }
        }.start();

        try {
            // Created once per activity instance; the isHeld check stops a second acquire when
            // onResume runs again.
            if (wl == null) {
                PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                wl = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
            }
            if (!wl.isHeld()) {
                wl.acquire();
            }
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            log(ERROR, e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Removing this one window flag also undoes the keep-on flag set in onCreate, since
            // both set the same bit.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (wl != null && wl.isHeld()) {
                wl.release();
            }
        } catch (Exception e) {
            Utils.log(TAG, e);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            if (mMediaPlayer != null) {
                // Stopping a player in a bad state throws IllegalStateException, which is only
                // logged before the activity is destroyed.
                mMediaPlayer.stop();
                mMediaPlayer.release();
            }
        } catch (IllegalStateException e) {
            Utils.log(TAG, e);
        }
        super.onDestroy();
    }


    public void minimizarAlarma(View view) {
        if (mNotificacionBean != null) {
            Intent intent = new Intent(mContext, MapaActivity.class);
            // NEW_TASK with CLEAR_TASK empties the existing task, so MapaActivity becomes its only
            // activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        // Finishes whether or not a bean was present.
        finish();
    }
}
