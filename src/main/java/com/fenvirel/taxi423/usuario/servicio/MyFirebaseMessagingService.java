/*
 * Handles Firebase Cloud Messaging data messages as the push counterpart of MqttService's command
 * handling. Each message's data map becomes a NotificacionBean, and validarTipo updates the same
 * 'preferencias' keys, stops SeguimientoTaxitaService and opens the matching activity. Some flows
 * differ from the MQTT ones: a taxi assignment does not restart tracking, a finished service
 * leaves the arrival alert alone, and a cancellation leaves the waiting-passenger flag alone.
 * ESPERANDO_PASAJERO also has no case here.
 */
package com.fenvirel.taxi423.usuario.servicio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.speech.tts.TextToSpeech;

import com.fenvirel.taxi423.usuario.NMTaxiUsuarioApp;
import com.fenvirel.taxi423.usuario.actividades.InformacionTaxistaActivity;
import com.fenvirel.taxi423.usuario.actividades.MapaActivity;
import com.fenvirel.taxi423.usuario.actividades.MensajeActivity;
import com.fenvirel.taxi423.usuario.dao.HistorialServicioDao;
import com.fenvirel.taxi423.usuario.modelo.NotificacionBean;
import com.fenvirel.taxi423.usuario.utils.Utils;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;

/**
 * Servicio para recibir la notificacion del firebase cloud message
 */

public class MyFirebaseMessagingService extends FirebaseMessagingService implements TextToSpeech.OnInitListener{

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();
    private Context mContext;
    private SharedPreferences mSharedPreferences;
    private TextToSpeech tts;
    private String mensaje = "";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        try {
            // Context and preferences are set on every message before validarTipo, because the
            // setters write through mSharedPreferences. Any exception, including one from building
            // the bean, is logged and the message is dropped.
            mContext = this;
            mSharedPreferences = getSharedPreferences("preferencias", Context.MODE_PRIVATE);
            validarTipo(new NotificacionBean(message.getData()));
        }catch (Exception e){
            Utils.log(TAG,e);
        }
    }

    private void validarTipo(NotificacionBean notificacionBean) {
        // Switches on the type cast to int; types without a case do nothing.
        switch ((int) notificacionBean.getTipo()) {
            case NotificacionBean.SERVICIO_FINALIZADO:
                try {
                    // Resets the active service (id -1, no pending request, coordinates 0.0), then
                    // stops tracking and shows InformacionTaxistaActivity with the notification.
                    setServicio(-1);

                    setSolicitandoServicio(false);

                    setLatLngServicioABordo(null);

                    stopService(new Intent(mContext, SeguimientoTaxitaService.class));

                    Intent infoIntent = new Intent(mContext, InformacionTaxistaActivity.class);
                    infoIntent.putExtra("notificacionServicio",notificacionBean);
                    infoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(infoIntent);
                } catch (Exception e) {
                    Utils.log(TAG, e);
                }
                break;
            case NotificacionBean.TAXISTA_ASIGNADO:
                try {
                    // A front InformacionTaxistaActivity, matched by simple class name, is
                    // finished so the new one carries the assigned taxi's data. Tracking is
                    // stopped here but not restarted.
                    if (NMTaxiUsuarioApp.getCurrentActivity() != null && NMTaxiUsuarioApp.getCurrentActivity().getClass().getSimpleName().equals(InformacionTaxistaActivity.class.getSimpleName())) {
                        NMTaxiUsuarioApp.getCurrentActivity().finish();
                    }
                    stopService(new Intent(mContext, SeguimientoTaxitaService.class));

                    Intent infoIntent = new Intent(mContext, InformacionTaxistaActivity.class);
                    infoIntent.putExtra("notificacionServicio",notificacionBean);
                    infoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (notificacionBean != null) {
                        // Records the taxi's mobile number and plate for this service id in the
                        // local history before the screen opens.
                        HistorialServicioDao.getInstance(mContext).actualizarMovilPlaca((int) notificacionBean.getServicioId(), notificacionBean.getTaxistaMovil(), notificacionBean.getTaxistaPlaca());
                    }
                    startActivity(infoIntent);
                } catch (Exception e) {
                    Utils.log(TAG, e);
                }
                break;
            case NotificacionBean.MENSAJE_TAXISTA:
                Intent intent = new Intent(this, MensajeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // NEW_TASK is required from a service. CLEAR_TOP with SINGLE_TOP delivers the
                // intent to an existing MensajeActivity instead of stacking another.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("notificacionServicio",notificacionBean);
                startActivity(intent);
                break;
            case NotificacionBean.SERVICIO_CANCELAR:
                // Same reset as a finished service, plus the arrival alert turned off.
                setServicio(-1);
                setSolicitandoServicio(false);
                setLatLngServicioABordo(null);
                setAlertarTaxista(false);
                stopService(new Intent(mContext, SeguimientoTaxitaService.class));
                Intent cancelacionIntent = new Intent(this, MensajeActivity.class);
                cancelacionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                cancelacionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                cancelacionIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                cancelacionIntent.putExtra("notificacionServicio",notificacionBean);
                startActivity(cancelacionIntent);
                break;
            case NotificacionBean.LEER_MENSAJE_SERVIDOR:
                // The text is kept in the mensaje field. Only catalog type "11" acts further: it
                // stores the boarding position, closes a front InformacionTaxistaActivity, turns
                // off the arrival alert and brings MapaActivity forward.
                mensaje = notificacionBean.getMensajeInterno();
                switch (notificacionBean.getCatalogBean().getType()) {
                    case "11": {
                        setLatLngServicioABordo(notificacionBean.getLatLng());
                        if (NMTaxiUsuarioApp.getCurrentActivity() != null && NMTaxiUsuarioApp.getCurrentActivity().getClass().getSimpleName().equals(InformacionTaxistaActivity.class.getSimpleName())) {
                            NMTaxiUsuarioApp.getCurrentActivity().finish();
                        }
                        setAlertarTaxista(false);
                        Intent mapaIntent = new Intent(this, MapaActivity.class);
                        mapaIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mapaIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mapaIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        mapaIntent.putExtra("notificacionServicio",notificacionBean);
                        startActivity(mapaIntent);
                        break;
                    }
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * commit writes synchronously; -1 marks no active service, the same value MqttService writes.
     */
    public void setServicio(long servicioId) {

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putLong("servicioId", servicioId);
        editor.commit();
    }

    public void setSolicitandoServicio(boolean solicitandoServicio) {

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("solicitandoServicio", solicitandoServicio);
        editor.commit();
    }

    public void setAlertarTaxista(boolean alerta) {

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("avisoLlegadaTaxista", alerta);
        editor.commit();
    }

    /**
     * Doubles are narrowed to float; a null value writes 0.0 to both keys.
     */
    public void setLatLngServicioABordo(LatLng latLng) {
        try {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            if (latLng != null) {
                editor.putFloat("latitud", (float) latLng.latitude);
                editor.putFloat("longitud", (float) latLng.longitude);
            } else {
                editor.putFloat("latitud", 0.0f);
                editor.putFloat("longitud", 0.0f);
            }
            editor.commit();
        } catch (Exception ex) {
            Utils.log(TAG, ex);
        }

    }

    @Override
    public void onInit(int status) {
    }

    private void leerTexto(String texto) {
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String uttId = "" + this.hashCode();
                tts.speak(texto, TextToSpeech.QUEUE_FLUSH, null, uttId);

            } else {
                HashMap<String, String> map = new HashMap<>();
                map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
                tts.speak(texto, TextToSpeech.QUEUE_FLUSH, map);
            }
        } catch (Exception e) {
            Utils.log(TAG, e);
        }
    }

    /**
     * Stops and releases the speech engine, if one exists, before the base class teardown.
     */
    @Override
    public void onDestroy() {
        if(tts != null) {
            tts.stop();
            tts.shutdown();
        }
        super.onDestroy();
    }
}
