package com.fenvirel.taxi423.usuario;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.fenvirel.taxi423.usuario.basedato.NMTaxiUsuarioBaseDato;
import com.fenvirel.taxi423.usuario.dao.DireccionDao;
import com.fenvirel.taxi423.usuario.dao.EstadoServicioDao;
import com.fenvirel.taxi423.usuario.dao.HistorialServicioDao;
import com.fenvirel.taxi423.usuario.dao.UbicacionTaxiDao;
import com.fenvirel.taxi423.usuario.dao.UserBeanDao;
import com.fenvirel.taxi423.usuario.modelo.PersonaBean;
import com.fenvirel.taxi423.usuario.sync.NetworkUtilities;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * What the tests need around the app: the server stand-in on 127.0.0.1:18080, a fresh process for
 * each test (Robolectric keeps static fields between tests; a device starts a new process), waiting
 * for the app's background work, and a user registered and logged in through the app's own calls.
 */
public final class Entorno {

    public static final int PUERTO_SERVIDOR = 18080;
    private static Process servidor;
    private static HttpServer paso;

    private Entorno() {
    }

    /** Starts the server stand-in once per JVM, unless one already listens on its port. */
    public static synchronized void iniciarServidor() throws Exception {
        if (escuchando(PUERTO_SERVIDOR)) return;
        servidor = new ProcessBuilder("python3", "stubs/servidor/servidor_empresa.py", "--puerto", "" + PUERTO_SERVIDOR)
                .inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(servidor::destroy));
        long fin = System.currentTimeMillis() + 15000;
        while (!escuchando(PUERTO_SERVIDOR)) {
            if (System.currentTimeMillis() > fin) throw new IllegalStateException("el servidor no arrancó");
            Thread.sleep(100);
        }
    }

    public static boolean escuchando(int puerto) {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", puerto), 300);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Forgets the singletons that a previous test's application left, as a new process would. */
    public static void nuevoProceso() throws Exception {
        for (Class<?> c : new Class<?>[]{UserBeanDao.class, EstadoServicioDao.class, DireccionDao.class,
                HistorialServicioDao.class, UbicacionTaxiDao.class, NMTaxiUsuarioBaseDato.class}) {
            poner(c, "mInstance", null);
        }
        poner(NMTaxiUsuarioBaseDato.class, "myWritableDb", null);
        poner(NetworkUtilities.class, "pref", PreferenceManager.getDefaultSharedPreferences(contexto()));
        AnfitrionGeocoder.direccion = null;
    }

    private static void poner(Class<?> clase, String campo, Object valor) throws Exception {
        Field f = clase.getDeclaredField(campo);
        f.setAccessible(true);
        f.set(null, valor);
    }

    public static Context contexto() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    public static void esperar(BooleanSupplier condicion) {
        long fin = System.currentTimeMillis() + 20000;
        while (!condicion.getAsBoolean()) {
            if (System.currentTimeMillis() > fin) throw new AssertionError("la condición no se cumplió a tiempo");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for ms milliseconds of real time (for work that must not happen). */
    public static void esperar(long ms) {
        long fin = System.currentTimeMillis() + ms;
        esperar(() -> System.currentTimeMillis() > fin);
    }

    /** A new user registered on the server; the password is the phone, as RegistroActivity sends it. */
    public static PersonaBean registrarUsuario() {
        PersonaBean p = new PersonaBean();
        p.setName("Ana");
        p.setLastname("Pérez");
        p.setNumberPhone1("3001234567");
        p.setEmail("ana" + System.nanoTime() + "@correo.com");
        p.setPassword("3001234567");
        if (!NetworkUtilities.registrarUsuario(p).getSuccess()) throw new IllegalStateException("registro rechazado");
        return p;
    }

    /** Registers a user and stores it locally as LoginActivity does after a log-in. */
    public static PersonaBean usuarioLogeado() {
        PersonaBean registrado = registrarUsuario();
        PersonaBean usuario = NetworkUtilities.authenticate(registrado.getEmail(), registrado.getPassword());
        UserBeanDao.getInstance(contexto()).insert(usuario);
        return usuario;
    }

    /** Points the app's port setting at a pass-through to the stand-in; each request is noted as "path body". */
    public static List<String> registrarPeticiones() throws Exception {
        List<String> peticiones = Collections.synchronizedList(new ArrayList<>());
        paso = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        paso.createContext("/", ex -> {
            byte[] cuerpo = ex.getRequestBody().readAllBytes();
            String ruta = ex.getRequestURI().toString();
            peticiones.add(ruta + " " + new String(cuerpo, StandardCharsets.UTF_8));
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + PUERTO_SERVIDOR + ruta).openConnection();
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
        PreferenceManager.getDefaultSharedPreferences(contexto()).edit()
                .putString("puerto", "" + paso.getAddress().getPort()).commit();
        return peticiones;
    }

    public static void detenerRegistro() {
        if (paso != null) paso.stop(0);
        paso = null;
    }
}
