/*
 * Runs a local MQTT broker for tests and publishes messages to it. iniciarBroker starts the broker
 * with an interceptor that writes every subscribed topic filter into SUSCRITOS, so a test can wait
 * until a client has really subscribed before it publishes. publicar sends one message through a
 * short-lived client. detenerBroker stops the broker and empties the set so that the next test
 * class starts clean.
 */
package com.fenvirel.taxi423.usuario.servicio;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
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
 * subscribed, and a publisher as the company's dispatch would be.
 */
public final class Avisos {

    private static Server broker;
    /**
     * The broker adds to this set while test threads read it, so it is a concurrent set.
     */
    public static final Set<String> SUSCRITOS = ConcurrentHashMap.newKeySet();

    private Avisos() {
    }

    public static void iniciarBroker() throws Exception {
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", "1883");
        // Turns off websockets, persistence and telemetry, and allows anonymous login, so the
        // app's client can connect with no credentials and no state carries over between runs.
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
        // Each call uses a fresh client with a random id and in-memory persistence, so calls never
        // clash.
        MqttClient cliente = new MqttClient("tcp://127.0.0.1:1883", MqttClient.generateClientId(), new MemoryPersistence());
        cliente.connect();
        // With QoS 1 and no retain flag, the synchronous publish returns once the broker has
        // acknowledged the message. A subscriber that joins later never sees it.
        cliente.publish(topic, payload.getBytes(StandardCharsets.UTF_8), 1, false);
        cliente.disconnect();
        cliente.close();
    }
}
