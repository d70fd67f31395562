package com.fenvirel.taxi423.usuario.servicio;

import android.preference.PreferenceManager;

import com.fenvirel.taxi423.usuario.Entorno;
import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Around the notices: a real MQTT broker (Moquette) on 127.0.0.1:1883 that tells which topics were
 * subscribed, a publisher as the company's dispatch would be, and a pass-through to the server
 * stand-in that notes what the app sent it.
 */
public final class Avisos {

    private static Server broker;
    private static HttpServer paso;
    public static final Set<String> SUSCRITOS = ConcurrentHashMap.newKeySet();

    private Avisos() {
    }

    public static void iniciarBroker() throws Exception {
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", "1883");
        p.setProperty("websocket_port", "disabled");
        p.setProperty("allow_anonymous", "true");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        broker = new Server();
        broker.startServer(new MemoryConfig(p), Collections.singletonList(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "pruebas";
            }

            @Override
            public void onSubscribe(InterceptSubscribeMessage msg) {
                SUSCRITOS.add(msg.getTopicFilter());
            }

            @Override
            public void onSessionLoopError(Throwable error) {
            }
        }));
    }

    public static void detenerBroker() {
        if (broker != null) broker.stopServer();
        broker = null;
        SUSCRITOS.clear();
    }

    public static void publicar(String topic, String payload) throws Exception {
        MqttClient cliente = new MqttClient("tcp://127.0.0.1:1883", MqttClient.generateClientId(), new MemoryPersistence());
        cliente.connect();
        cliente.publish(topic, payload.getBytes(StandardCharsets.UTF_8), 1, false);
        cliente.disconnect();
        cliente.close();
    }

    /** Points the app's port setting at a pass-through to the stand-in; each request is noted as "path body". */
    public static List<String> registrarPeticiones() throws Exception {
        List<String> peticiones = Collections.synchronizedList(new ArrayList<>());
        paso = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        paso.createContext("/", ex -> {
            byte[] cuerpo = ex.getRequestBody().readAllBytes();
            String ruta = ex.getRequestURI().toString();
            peticiones.add(ruta + " " + new String(cuerpo, StandardCharsets.UTF_8));
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Entorno.PUERTO_SERVIDOR + ruta).openConnection();
            c.setRequestMethod(ex.getRequestMethod());
            c.setRequestProperty("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"));
            if (cuerpo.length > 0) {
                c.setDoOutput(true);
                c.getOutputStream().write(cuerpo);
            }
            int codigo = c.getResponseCode();
            byte[] respuesta = (codigo < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes();
            ex.sendResponseHeaders(codigo, respuesta.length);
            ex.getResponseBody().write(respuesta);
            ex.close();
        });
        paso.start();
        PreferenceManager.getDefaultSharedPreferences(Entorno.contexto()).edit()
                .putString("puerto", "" + paso.getAddress().getPort()).commit();
        return peticiones;
    }

    public static void detenerRegistro() {
        if (paso != null) paso.stop(0);
        paso = null;
    }
}
