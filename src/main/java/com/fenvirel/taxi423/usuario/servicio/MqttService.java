/*
 * Keeps an MQTT connection open for the stored user and turns each incoming notification into app
 * state and screens. onCreate loads the user, the preferences and a speech engine, and builds the
 * two topic filters. Each start command calls conectarMqtt, whose connect-success path and
 * automatic-reconnect path both call setSubscription. Every arriving message goes through
 * mensajeEntrante, which parses it into a NotificacionBean and hands it to servicio or
 * ejecutarComando. Those update flags in the 'preferencias' file, using the same keys
 * MyFirebaseMessagingService writes, stop or start SeguimientoTaxitaService, and open activities.
 */
package com.fenvirel.taxi423.usuario.servicio;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.fenvirel.taxi423.usuario.NMTaxiUsuarioApp;
import com.fenvirel.taxi423.usuario.R;
import com.fenvirel.taxi423.usuario.actividades.InformacionTaxistaActivity;
import com.fenvirel.taxi423.usuario.actividades.MapaActivity;
import com.fenvirel.taxi423.usuario.actividades.MensajeActivity;
import com.fenvirel.taxi423.usuario.dao.HistorialServicioDao;
import com.fenvirel.taxi423.usuario.dao.UserBeanDao;
import com.fenvirel.taxi423.usuario.modelo.NotificacionBean;
import com.fenvirel.taxi423.usuario.modelo.PersonaBean;
import com.fenvirel.taxi423.usuario.sync.NetworkUtilities;
import com.fenvirel.taxi423.usuario.utils.Utils;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Locale;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONObject;

/**
 * Servicio encargado de recibir los mensajes
 *
 */
public class MqttService extends Service implements TextToSpeech.OnInitListener{

    private static final String TAG = MqttService.class.getSimpleName();
    private Context mContext;
    private PersonaBean mPersonaBean;
    private SharedPreferences mSharedPreferences;
    /**
     * Created in onCreate with this service as its init listener; the language is only set once
     * onInit reports success.
     */
    private TextToSpeech tts;
    /**
     * Replaced on each new connection attempt in conectarMqtt; every subscribe, unsubscribe and
     * disconnect call uses whichever instance is current.
     */
    private MqttAndroidClient client;
    final String all = "all";
    /**
     * Topic filters built in onCreate from the user id; they stay null when no user is stored.
     */
    private String TOPIC_MENSAJE,TOPIC_COMANDO;
    private String topicBase = "/novus/nmtaxi/";
    /**
     * These path segments are joined with the user id to build the topics. They are also matched
     * with contains() against incoming topic names to choose how a message is handled.
     */
    private String mensaje  = "/mensaje/";
    private String comando  = "/comando/";
    static String MQTTHOST;

    static {
           // The broker address is read once, when the class is loaded, from a string resource
           // through the app's static context, so that context must already be set by then.
           MQTTHOST = NMTaxiUsuarioApp.getContext().getString(R.string.configuracion_mqtt_host);
    }

    public static int CODIGO_MQTT = 84;


    /**
     * This is a started service, not a bound one: returning null refuses any bind request.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        mPersonaBean = UserBeanDao.getInstance(mContext).getUserBean();
        mSharedPreferences = getSharedPreferences("preferencias", Context.MODE_PRIVATE);
        tts = new TextToSpeech(this,this);
        // The topics end in MQTT's multi-level wildcard. For user id 7, the message filter is
        // /novus/nmtaxi/7/mensaje/#, which matches every subtopic under that path.
        if (mPersonaBean != null) {
            TOPIC_MENSAJE = topicBase + mPersonaBean.getId() + mensaje + "#";
            TOPIC_COMANDO = topicBase + mPersonaBean.getId() + comando + "#";
        }

    }


    @Override
public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start, and conectarMqtt returns at once when the client is already
        // connected. START_STICKY asks the system to recreate the service if it is killed.
        conectarMqtt();
        return START_STICKY;
    }



    private void conectarMqtt(){
        if (client != null && client.isConnected()) return;
        // A new random client id is generated for every connection attempt.
        String clientId = MqttClient.generateClientId();
        try{
            // A client that exists but is disconnected is closed, and its Android resources are
            // released, before the new instance replaces it.
            if (client != null) {
                client.close();
                client.unregisterResources();
            }
            client = new MqttAndroidClient(this.getApplicationContext(),MQTTHOST,clientId);
            // Connection events for the client's lifetime. On an automatic reconnect the
            // subscriptions are sent again; the first connect subscribes from the connect listener
            // below instead.
            client.setCallback(new MqttCallbackExtended() {
                @Override
                public void connectComplete(boolean reconnect, String serverURI) {
                    if (reconnect) {
                        Log.e(TAG, "Reconnected to: " + serverURI);
                        setSubscription();
                    } else {
                        Log.e(TAG, "Connected to: " + serverURI);
                    }
                }

                @Override
                public void connectionLost(Throwable cause) {

                    Log.e(TAG,"The Connection was lost.");
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) throws Exception {
                    // Messages from the general callback go to the same handler as the
                    // per-subscription listener.
                    mensajeEntrante(topic,message);
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {

                }
            });

            MqttConnectOptions mqttConnectOptions = new MqttConnectOptions();
            // Automatic reconnect makes the client retry after a lost connection and report the
            // result through connectComplete(true). A non-clean session asks the broker to keep
            // session state between connections.
            mqttConnectOptions.setAutomaticReconnect(true);
            mqttConnectOptions.setCleanSession(false);

            try{
                client.connect(mqttConnectOptions, null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {

                        // Messages published while disconnected are held in memory, up to 100.
                        // With deleteOldest off, a full buffer rejects new messages instead of
                        // dropping the oldest. Nothing survives a restart because persistence is
                        // off.
                        DisconnectedBufferOptions disconnectedBufferOptions = new DisconnectedBufferOptions();
                        disconnectedBufferOptions.setBufferEnabled(true);
                        disconnectedBufferOptions.setBufferSize(100);
                        disconnectedBufferOptions.setPersistBuffer(false);
                        disconnectedBufferOptions.setDeleteOldestMessages(false);
                        client.setBufferOpts(disconnectedBufferOptions);
                        setSubscription();
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        Log.e(TAG,"Failed to connect to: " + MQTTHOST);
                        try {
                            // Removes any foreground notification; an exception here is logged so
                            // the failure callback does not throw.
                            stopForeground(true);
                        } catch (Exception e) {
                            Utils.log(TAG, e);
                        }
                    }

                });

            } catch (MqttException e) {
                e.printStackTrace();
            }


        }catch (Exception e){
            Utils.log(TAG,e);

        }
    }

    /**
     * Subscribes twice to the same filter at QoS 0. The first call only logs whether the
     * subscription succeeded; the second attaches a listener that feeds each message to
     * mensajeEntrante.
     */
    public void subscribeToTopic(final String subscriptionTopic) {
        try {
            client.subscribe(subscriptionTopic, 0, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.e(TAG,"Subscribed!" + " " + subscriptionTopic);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.e(TAG,"Failed to subscribe");
                }
            });

            client.subscribe(subscriptionTopic, 0, new IMqttMessageListener() {
                @Override
                public void messageArrived(String topic, MqttMessage message) throws Exception {
                    mensajeEntrante(topic,message);

                }
            });

        } catch (MqttException ex){
            System.err.println("Exception whilst subscribing");
            ex.printStackTrace();
        }
    }




    /**
     * Called both after the first successful connect and after each automatic reconnect.
     */
    private void setSubscription() {
        subscribeToTopic(TOPIC_MENSAJE);
        subscribeToTopic(TOPIC_COMANDO);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(tts != null) {
            tts.stop();
            tts.shutdown();
        }
        // Unsubscribes both topics, disconnects, and releases the client's Android resources. An
        // MQTT error is logged, and the remaining steps of this block are skipped.
        try {
            client.unsubscribe(TOPIC_MENSAJE);
            client.unsubscribe(TOPIC_COMANDO);
            client.disconnect();
            client.unregisterResources();
        } catch (MqttException e) {
            Utils.log(TAG, e);
        }
        try {
            stopForeground(true);
        } catch (Exception e) {
            Utils.log(TAG, e);
        }
    }


    private void mensajeEntrante(String topic,MqttMessage message){
        try {
            if (message != null) {
                if (message.getPayload() != null) {
                    // The payload bytes are decoded with the platform default charset.
                    String payload = new String(message.getPayload());
                    Log.e(TAG,payload);
                    // Parsing into a JSONObject first rejects malformed text with an exception,
                    // which is logged below. The text is then mapped to NotificacionBean by Gson
                    // with a day-month-year, 12-hour date format.
                    JSONObject jSONObject = new JSONObject(payload);
                    Gson gsonObject = (new GsonBuilder()).setDateFormat("dd-MM-yyyy h:mm:ss a").disableHtmlEscaping().serializeNulls().create();
                    NotificacionBean mNotificacionBean = gsonObject.fromJson(jSONObject.toString(), NotificacionBean.class);

                    // When the notification asks for confirmation, the topic it arrived on is
                    // reported back through NetworkUtilities before any other handling.
                    if(mNotificacionBean.isConfirmar()) {
                        NetworkUtilities.confirmarMqtt(topic);
                    }
                    // A message on /novus/nmtaxi/7/mensaje/x, or any message of type
                    // LEER_MENSAJE_SERVIDOR, clears the waiting-passenger flag and goes to
                    // servicio. A message of another type on /novus/nmtaxi/7/comando/x goes to
                    // ejecutarComando; anything else is dropped.
                    if(topic.contains(mensaje)||mNotificacionBean.getTipo() == NotificacionBean.LEER_MENSAJE_SERVIDOR){
                        setEsperandoPasajero(false);
                        servicio(mNotificacionBean);
                    } else if(topic.contains(comando)){
                        ejecutarComando(mNotificacionBean);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG,e.toString());
        }
    }

    private void ejecutarComando(NotificacionBean mNotificacionBean){
        // Dispatches on the notification type cast to int; types without a case are ignored.
        switch ((int) mNotificacionBean.getTipo()) {
            case NotificacionBean.TAXISTA_ASIGNADO:
                try {
                    // An InformacionTaxistaActivity already in front, matched by simple class
                    // name, is finished so the one started below replaces it.
                    if (NMTaxiUsuarioApp.getCurrentActivity() != null && NMTaxiUsuarioApp.getCurrentActivity().getClass().getSimpleName().equals(InformacionTaxistaActivity.class.getSimpleName())) {
                        NMTaxiUsuarioApp.getCurrentActivity().finish();
                    }
                    // Any running tracking service is stopped, then started again with this
                    // notification as its extra if it is not reported as running.
                    stopService(new Intent(mContext, SeguimientoTaxitaService.class));
                    if (!Utils.isMyServiceRunning(mContext, SeguimientoTaxitaService.class)) {
                        Intent intentService = new Intent(mContext, SeguimientoTaxitaService.class);
                        intentService.putExtra("notificacionServicio",mNotificacionBean);
                        startService(intentService);
                    }
                    Intent infoIntent = new Intent(mContext, InformacionTaxistaActivity.class);
                    infoIntent.putExtra("notificacionServicio",mNotificacionBean);
                    // NEW_TASK is required to start an activity from a service context.
                    infoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (mNotificacionBean != null) {
                        // Records the assigned taxi's mobile number and plate against the service
                        // id in the local history.
                        HistorialServicioDao.getInstance(mContext).actualizarMovilPlaca((int) mNotificacionBean.getServicioId(), mNotificacionBean.getTaxistaMovil(), mNotificacionBean.getTaxistaPlaca());
                    }
                    startActivity(infoIntent);
                } catch (Exception e) {
                    Utils.log(TAG, e);
                }
                break;
            case NotificacionBean.SERVICIO_FINALIZADO:
                try {
                    // Clears the active service: id -1, no pending request, zero coordinates, and
                    // the arrival alert set back to true. The cancel case below sets the alert to
                    // false and also clears the waiting flag.
                    setServicio(-1);
                    stopService(new Intent(mContext, SeguimientoTaxitaService.class));
                    setSolicitandoServicio(false);
                    setLatLngServicioABordo(null);
                    setAlertarTaxista(true);
                    Intent infoIntent = new Intent(mContext, InformacionTaxistaActivity.class);
                    infoIntent.putExtra("notificacionServicio",mNotificacionBean);
                    infoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(infoIntent);
                } catch (Exception e) {
                    Utils.log(TAG, e);
                }
                break;
            case NotificacionBean.MENSAJE_TAXISTA:
                Intent intent = new Intent(this, MensajeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // CLEAR_TOP together with SINGLE_TOP hands the intent to an existing
                // MensajeActivity, closing activities above it, rather than creating another
                // instance.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("notificacionServicio",mNotificacionBean);
                startActivity(intent);
                break;
            case NotificacionBean.SERVICIO_CANCELAR:
                setServicio(-1);
                setSolicitandoServicio(false);
                setLatLngServicioABordo(null);
                setAlertarTaxista(false);
                setEsperandoPasajero(false);
                stopService(new Intent(mContext,SeguimientoTaxitaService.class));
                Intent cancelacionIntent = new Intent(this, MensajeActivity.class);
                cancelacionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                cancelacionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                cancelacionIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                cancelacionIntent.putExtra("notificacionServicio",mNotificacionBean);
                startActivity(cancelacionIntent);
                break;
            case NotificacionBean.ESPERANDO_PASAJERO:
                // The waiting flag is set before servicio runs. mensajeEntrante clears it for
                // notifications that arrive on the message topic.
                setEsperandoPasajero(true);
                servicio(mNotificacionBean);
                break;

        }
    }

    /**
     * commit writes synchronously; -1 marks that no service is active.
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

    /**
     * Speaks the internal message, then acts only for catalog type "11": it stores the boarding
     * coordinates, closes a front InformacionTaxistaActivity, turns off the arrival alert and
     * brings MapaActivity forward with the notification. Any other type is only spoken.
     */
    private void servicio(NotificacionBean bean) {
        leerTexto(bean.getMensajeInterno());
        switch (bean.getCatalogBean().getType()) {
            case "11": {
                setLatLngServicioABordo(bean.getLatLng());
                if (NMTaxiUsuarioApp.getCurrentActivity() != null && NMTaxiUsuarioApp.getCurrentActivity().getClass().getSimpleName().equals(InformacionTaxistaActivity.class.getSimpleName())) {
                    NMTaxiUsuarioApp.getCurrentActivity().finish();
                }
                setAlertarTaxista(false);
                Intent intent = new Intent(this, MapaActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("notificacionServicio",bean);
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Coordinates are narrowed to float, so a latitude such as -12.0463731 is stored as about
     * -12.046373. A null value writes 0.0 to both keys.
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


    public void setAlertarTaxista(boolean alerta) {

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Stored under avisoLlegadaTaxista, the same key MyFirebaseMessagingService writes.
        editor.putBoolean("avisoLlegadaTaxista", alerta);
        editor.commit();
    }

    public void setEsperandoPasajero(boolean alerta) {

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Stored under avisoEsperandoPasajero; only this service writes it.
        editor.putBoolean("avisoEsperandoPasajero", alerta);
        editor.commit();
    }

    @Override
    public void onInit(int status) {
        // The device's default locale is applied only when the engine reports a successful start.
        if (status == TextToSpeech.SUCCESS) {
            tts.setLanguage(Locale.getDefault());
        }
    }

    /**
     * On API 21 and later, the utterance id comes from this service's hash code; older versions
     * pass the id in a parameter map. QUEUE_FLUSH drops any queued speech so the newest message is
     * heard at once; errors are logged.
     */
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

}
