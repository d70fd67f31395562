/*
 * Sends the app's HTTP requests to one configured server and turns each reply into a model object.
 * The host, port and path prefix come from the default shared preferences, with string resources
 * as fallbacks. They are combined into a base URL, and every endpoint URL is that base plus a
 * fixed suffix. Each public method first calls getIp so that it uses the current settings, and
 * then checks connectivity. It builds a request body (mostly JSON; confirmarMqtt sends plain text)
 * and POSTs it on a fresh HttpURLConnection made by one of the two builder helpers. It reads the
 * reply as UTF-8 and parses it with Gson or org.json. Offline, a non-200 status or any exception
 * all end the same way: the method returns null after logging through Utils.log, and in every case
 * a connection that was opened is disconnected in a finally block.
 */
package com.fenvirel.taxi423.usuario.sync;

import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.fenvirel.taxi423.usuario.NMTaxiUsuarioApp;
import com.fenvirel.taxi423.usuario.R;
import com.fenvirel.taxi423.usuario.modelo.DireccionBean;
import com.fenvirel.taxi423.usuario.modelo.HistorialServicio;
import com.fenvirel.taxi423.usuario.modelo.PersonaBean;
import com.fenvirel.taxi423.usuario.modelo.Respuesta;
import com.fenvirel.taxi423.usuario.modelo.Servicio;
import com.fenvirel.taxi423.usuario.modelo.UbicacionTaxi;
import com.fenvirel.taxi423.usuario.utils.Utils;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Scanner;

import org.json.JSONObject;

public class NetworkUtilities {

    private static final String TAG = NetworkUtilities.class.getSimpleName();

    /**
     * These are public static fields, and getIp reassigns them before every request. Code
     * elsewhere that reads IP, BASE_URL or an endpoint string sees the values from the last time
     * the static block or getIp ran.
     */
    public static String IP = new String();
    public static String NEXT_BASE_URL = new String();
    /**
     * The preferences are resolved when the class is first loaded, so the application context
     * returned by getContext must already exist at that moment. The same instance is reused by the
     * static block and by every later getIp call.
     */
    static SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(NMTaxiUsuarioApp.getContext());

    public static String BASE_URL = new String();
    public static String URL_LOGIN = new String();
    public static String SET_USER_BEAN = new String();
    public static String REGISTRAR_USUARIO = new String();
    public static String SET_SERVICIO = new String();
    public static String CANCELAR_SERVICIO = new String();
    public static String GET_DIRECCIONES = new String();
    public static String GET_UBICACION_TAXISTA_ASIGNADO = new String();
    public static String GET_ALL_UBICACION_TAXISTAS = new String();
    public static String SEND_MENSAJE = new String();
    public static String SEND_CALIFICACION = new String();
    public static String GET_RATE = new String();
    public static String EDITAR_DIRECCION = new String();
    public static String GET_SERVICIO = new String();
    public static String CONFIRMAR_MQTT = new String();
    public static String GET_PARAMETROS = new String();
    public static String PUERTO = new String();

    /**
     * These are the JSON keys for the login body built in authenticate.
     */
    public static final String PARAMETRO_USUARIO = "user";
    public static final String PARAMETRO_PASSWORD = "password";

    public static final String PARAMETRO_MOBILE = "mobile";
    /**
     * This key is used for the nested company object inside the login body, not for the top level.
     */
    public static final String PARAMETRO_EMPRESAID = "id";
    /**
     * The value is 30 * 1000 = 30000 ms. The builders apply it to the connect timeout and to the
     * read timeout separately, so a slow server can take longer than 30 s in total before a
     * failure.
     */
    public static final int HTTP_REQUEST_TIMEOUT_MS = 30 * 1000;
    /**
     * This 3000 ms limit is passed only by getParametros; every other request uses the 30000 ms
     * value.
     */
    public static final int HTTP_REQUEST_TIMEOUT_MS_SPLASH = 3000;

    static{
        IP = pref.getString("ip", NMTaxiUsuarioApp.getContext().getString(R.string.configuracion_ip)).replaceAll(" ","");
        NEXT_BASE_URL = pref.getString("nexturl", NMTaxiUsuarioApp.getContext().getString(R.string.configuracion_next_url)).replaceAll(" ","");
        PUERTO = pref.getString("puerto", NMTaxiUsuarioApp.getContext().getString(R.string.configuracion_puerto)).replaceAll(" ","");
        // The scheme is fixed to plain http. Only the host, the port and the path after the port
        // come from preferences.
        BASE_URL = "http://" + IP + ":" + PUERTO + NEXT_BASE_URL;
        URL_LOGIN = BASE_URL + "user/loginCliente";
        SET_USER_BEAN = BASE_URL + "user/setUserBean";
        REGISTRAR_USUARIO = BASE_URL + "user/registrarCliente";
        SET_SERVICIO = BASE_URL + "service/request";
        CANCELAR_SERVICIO = BASE_URL + "service/cancel";
        GET_DIRECCIONES = BASE_URL + "directorio/findByDirectorioId";
        GET_UBICACION_TAXISTA_ASIGNADO = BASE_URL + "user/locationTaxi";
        GET_ALL_UBICACION_TAXISTAS = BASE_URL + "user/cercanosTaxis";
        SEND_MENSAJE = BASE_URL + "user/enviaMensaje";
        SEND_CALIFICACION = BASE_URL + "user/saveCalificacion";
        GET_RATE = BASE_URL + "service/rate";
        EDITAR_DIRECCION= BASE_URL + "directorio/update";
        GET_SERVICIO = BASE_URL + "user/serviciosCliente";
        CONFIRMAR_MQTT = BASE_URL + "mensaje/confirmMqttUser";
        GET_PARAMETROS = BASE_URL + "properties/findbyall";

    }

    /**
     * Re-reads the three preference values and rebuilds BASE_URL and every endpoint from them. A
     * changed ip, port or path therefore takes effect on the next request without restarting the
     * process. BASE_URL must be assigned after all three preference reads and before the endpoint
     * lines, because each endpoint is built from the new BASE_URL.
     */
    private static void getIp(){

        IP = pref.getString("ip", NMTaxiUsuarioApp.getContext().getString(R.string.configuracion_ip)).replaceAll(" ","");
        PUERTO = pref.getString("puerto", NMTaxiUsuarioApp.getContext().getString(R.string.configuracion_puerto)).replaceAll(" ","");
        NEXT_BASE_URL = pref.getString("nexturl", NMTaxiUsuarioApp.getContext().getString(R.string.configuracion_next_url)).replaceAll(" ","");
        BASE_URL = "http://" + IP + ":" + PUERTO + NEXT_BASE_URL;
        URL_LOGIN = BASE_URL + "user/loginCliente";
        SET_USER_BEAN = BASE_URL + "user/setUserBean";
        REGISTRAR_USUARIO = BASE_URL + "user/registrarCliente";
        SET_SERVICIO = BASE_URL + "service/request";
        GET_DIRECCIONES = BASE_URL + "directorio/findByDirectorioId";
        CANCELAR_SERVICIO = BASE_URL + "service/cancel";
        GET_UBICACION_TAXISTA_ASIGNADO = BASE_URL + "user/locationTaxi";
        GET_ALL_UBICACION_TAXISTAS = BASE_URL + "user/cercanosTaxis";
        SEND_MENSAJE = BASE_URL + "user/enviaMensaje";
        SEND_CALIFICACION = BASE_URL + "user/saveCalificacion";
        EDITAR_DIRECCION = BASE_URL + "directorio/update";
        GET_SERVICIO = BASE_URL + "user/serviciosCliente";
        GET_RATE = BASE_URL + "service/rate";
        CONFIRMAR_MQTT = BASE_URL + "mensaje/confirmMqttUser";
        GET_PARAMETROS = BASE_URL + "properties/findbyall";

    }

    /**
     * Prepares a POST connection that sends and accepts JSON; openConnection does not touch the
     * network yet. All of these settings have to be applied before connect or getOutputStream is
     * called. tamano becomes the Content-Length header, so callers pass the byte length of exactly
     * the body they write next. timeOut is used for both the connect timeout and the read timeout.
     */
    private static HttpURLConnection getHttpURLConnection(String baseUrl, boolean doOutput, boolean doInput, int tamano, int timeOut)
            throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl).openConnection();
        conn.setDoOutput(doOutput);
        conn.setDoInput(doInput);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setRequestProperty("Accept", "application/json");
        conn.setRequestProperty("Content-Length", Integer.toString(tamano));
        conn.setUseCaches(false);
        conn.setConnectTimeout(timeOut);
        conn.setReadTimeout(timeOut);
        return conn;
    }

    /**
     * Builds the same connection as getHttpURLConnection except that Content-Type is text/plain,
     * for a body that is a raw string rather than JSON. The Accept header still asks for JSON.
     * Only confirmarMqtt uses this builder.
     */
    private static HttpURLConnection getHttpURLConnectionTextPlain(String baseUrl, boolean doOutput, boolean doInput, int tamano, int timeOut)
            throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl).openConnection();
        conn.setDoOutput(doOutput);
        conn.setDoInput(doInput);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "text/plain");
        conn.setRequestProperty("Accept", "application/json");
        conn.setRequestProperty("Content-Length", Integer.toString(tamano));
        conn.setUseCaches(false);
        conn.setConnectTimeout(timeOut);
        conn.setReadTimeout(timeOut);
        return conn;
    }

    // Reads the whole stream in one token; an empty stream gives ""
    private static String convertStreamToString(InputStream is) {
        try {
            // getErrorStream can return null when the server sent no error body. In that case the
            // Scanner constructor throws NullPointerException, which this catch does not handle,
            // so the exception reaches the calling method's catch and is logged there.
            return new Scanner(is).useDelimiter("\\A").next();
        } catch (NoSuchElementException e) {
            return "";
        }
    }

    /**
     * Logs in with a user name and password and returns the PersonaBean built from the server's
     * JSON. It returns null when the device is offline, when the status is not 200, when the reply
     * is not valid JSON, when any step throws, or when jsonToUserBean itself returns null.
     */
    public static PersonaBean authenticate(String username, String password) {
        PersonaBean usuario = null;

        // Every public method starts by calling getIp, so URL_LOGIN reflects the current
        // preferences before it is used below and in the log message.
        getIp();
        // When the device is offline, no connection is created and the initial null is returned.
        if (Utils.isOnline(NMTaxiUsuarioApp.getContext())) {
            HttpURLConnection conn = null;
                try {
                    // The resulting body looks like
                    // {"user":"ana","password":"...","empresa":{"id":<PersonaBean.empresaId>}};
                    // the company id is read from a static field, not from an argument.
                    JSONObject json = new JSONObject();
                    json.put(PARAMETRO_USUARIO, username);
                    json.put(PARAMETRO_PASSWORD, password);
                    JSONObject jObj = new JSONObject();
                    jObj.put(PARAMETRO_EMPRESAID, PersonaBean.empresaId);
                    json.put("empresa", jObj);
                    // getBytes() and the OutputStreamWriter below both use the platform default
                    // charset, so this byte count matches what is actually written, even for
                    // non-ASCII names.
                    conn = getHttpURLConnection(URL_LOGIN, true, true, json.toString().getBytes().length, HTTP_REQUEST_TIMEOUT_MS);


                    // The connect call has to come after the builder has set the method and
                    // headers. Closing the writer flushes the body, and that must happen before
                    // getResponseCode, which waits for the server's reply.
                    conn.connect();
                    OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
                    out.write(json.toString());
                    out.close();

                    // Returning here still runs the finally block, so the connection is
                    // disconnected. The server's error body is only logged, not returned.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        String resultado = convertStreamToString(conn.getErrorStream());
                        Utils.log(TAG,resultado);
                        return usuario;
                    }

                    StringBuilder response = new StringBuilder();

                    // The reply is always decoded as UTF-8 whatever charset the server declares.
                    // readLine strips line terminators, so a multi-line JSON reply is joined into
                    // one line; JSON parsing tolerates this because whitespace between tokens does
                    // not matter.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));

                    String line = null;
                    response.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }


                    // A reply that is not a JSON object makes the JSONObject constructor throw
                    // JSONException. That lands in the catch below and leaves usuario null.
                    usuario = PersonaBean.jsonToUserBean(new JSONObject(response.toString()));
                    // The login name given by the caller is copied into the returned bean.
                    if ( usuario != null )
                        usuario.setUser(username);

                } catch (Exception e) {
                    Utils.log(TAG + " " + URL_LOGIN, e);
                } finally {
                    // conn is still null if the URL could not be built, for example a
                    // MalformedURLException from a bad port stored in preferences. The guard
                    // avoids a second exception inside finally.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
        }

        return usuario;
    }

    /**
     * POSTs a PersonaBean and parses the reply into a Respuesta. It returns null when offline, on
     * a non-200 status, or when any step throws.
     */
    public static Respuesta setUserBean(PersonaBean userBean) {
        Respuesta respuesta = null;

        getIp();
        if (Utils.isOnline(NMTaxiUsuarioApp.getContext())) {
            HttpURLConnection conn = null;
            try {

                // excludeFieldsWithoutExposeAnnotation means only PersonaBean fields marked with
                // @Expose are sent. serializeNulls sends those fields as JSON null instead of
                // leaving them out, and Date fields use the pattern "dd-MM-yyyy h:mm:ss a".
                Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy h:mm:ss a")
                        .disableHtmlEscaping()
                        .excludeFieldsWithoutExposeAnnotation()
                        .serializeNulls()
                        .create();
                // The Gson output is parsed into a JSONObject and serialized again. A JSON parse
                // error at this step is caught like any other failure.
                JSONObject json = new JSONObject(gson.toJson(userBean));
                String salida = json.toString();
                conn = getHttpURLConnection(SET_USER_BEAN, true, true, salida.getBytes().length,HTTP_REQUEST_TIMEOUT_MS);

                conn.connect();
                OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
                out.write(salida);
                out.close();

                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    // The response is parsed with a second Gson that has no @Expose filter, so
                    // every non-transient field of Respuesta can be filled from the reply.
                    gson = new GsonBuilder()
                            .setDateFormat("dd-MM-yyyy h:mm:ss a")
                            .disableHtmlEscaping()
                            .serializeNulls()
                            .create();
                    StringBuilder response = new StringBuilder();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                    String line = null;
                    response.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    // An empty reply body makes Gson return null rather than throw, so respuesta
                    // can still be null after a 200 response.
                    respuesta = gson.fromJson(response.toString(), Respuesta.class);

                }else {
                    String resultado = convertStreamToString(conn.getErrorStream());
                    Utils.log(TAG,resultado);
                }
            } catch (Exception ex) {
                Utils.log(TAG + " " + SET_USER_BEAN, ex);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return respuesta;
    }

    /**
     * Registers a new user and returns the server's Respuesta, or null under the same conditions
     * as setUserBean. A null usuarioBean throws NullPointerException on the next line, which is
     * caught and logged.
     */
    public static Respuesta registrarUsuario(final PersonaBean usuarioBean) {
        Respuesta respuesta = null;

        getIp();
        if (Utils.isOnline(NMTaxiUsuarioApp.getContext())) {
            HttpURLConnection conn = null;
            try {
                // The body comes from PersonaBean's own toJson, not from Gson. Which fields are
                // sent therefore depends on that method rather than on @Expose annotations.
                String salida = usuarioBean.toJson().toString();
                conn = getHttpURLConnection(REGISTRAR_USUARIO, true, true, salida.getBytes().length, HTTP_REQUEST_TIMEOUT_MS);

                conn.connect();
                OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
                out.write(salida);
                out.close();

                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    StringBuilder response = new StringBuilder();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                    String line = null;
                    response.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }

                    // Here Gson is used only to read the reply; the request was already serialized
                    // by toJson.
                    Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy h:mm:ss a")
                            .disableHtmlEscaping()
                            .serializeNulls()
                            .create();

                    respuesta = gson.fromJson(response.toString(), Respuesta.class);
                }else {
                    String resultado = convertStreamToString(conn.getErrorStream());
                    Utils.log(TAG,resultado);
                }
            } catch (Exception ex) {
                Utils.log(TAG + " " + REGISTRAR_USUARIO, ex);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return respuesta;
    }

    /**
     * POSTs a Servicio and returns the server's Respuesta, or null when offline, on a non-200
     * status or when any step throws.
     */
    public static Respuesta setServicio(Servicio servicio) {
        getIp();
        Respuesta respuesta = null;
        if (Utils.isOnline(NMTaxiUsuarioApp.getContext())) {
            HttpURLConnection conn = null;
            try {

                // The same Gson instance serializes the request and parses the reply. Because it
                // has no @Expose filter, every non-transient field of Servicio is sent, and null
                // fields are sent as JSON null.
                Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy h:mm:ss a")
                        .disableHtmlEscaping()
                        .serializeNulls()
                        .create();
                JSONObject json = new JSONObject(gson.toJson(servicio));
                String salida = json.toString();

                conn = getHttpURLConnection(SET_SERVICIO, true, true, salida.getBytes().length, HTTP_REQUEST_TIMEOUT_MS);

                conn.connect();
                OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
                out.write(salida);
                out.close();

                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    StringBuilder response = new StringBuilder();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                    String line = null;
                    response.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }

                    respuesta = gson.fromJson(response.toString(), Respuesta.class);
                }else {
                    String resultado = convertStreamToString(conn.getErrorStream());
                    Utils.log(TAG,resultado);
                }


            } catch (Exception ex) {
                Utils.log(TAG + " " + SET_SERVICIO, ex);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return respuesta;
    }

    /**
     * Sends an edited DireccionBean to the update endpoint and returns the Respuesta. The flow,
     * the serialization rules and the null-return cases are the same as in setServicio.
     */
    public static Respuesta editarDireccion(DireccionBean direccionBean) {
        getIp();
        Respuesta respuesta = null;
        if (Utils.isOnline(NMTaxiUsuarioApp.getContext())) {
            HttpURLConnection conn = null;
            try {

                Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy h:mm:ss a")
                        .disableHtmlEscaping()
                        .serializeNulls()
                        .create();
                // Every non-transient DireccionBean field is sent, including nulls, using the
                // shared date pattern.
                JSONObject json = new JSONObject(gson.toJson(direccionBean));
                String salida = json.toString();

                conn = getHttpURLConnection(EDITAR_DIRECCION, true, true, salida.getBytes().length, HTTP_REQUEST_TIMEOUT_MS);

                conn.connect();
                OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
                out.write(salida);
                out.close();

                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    StringBuilder response = new StringBuilder();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                    String line = null;
                    response.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }

                    respuesta = gson.fromJson(response.toString(), Respuesta.class);
                }else {
                    String resultado = convertStreamToString(conn.getErrorStream());
                    Utils.log(TAG,resultado);
                }


            } catch (Exception ex) {
                Utils.log(TAG + " " + SET_SERVICIO, ex);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return respuesta;
    }

    /**
     * Cancels a service for the given user and activity id, returning the Respuesta or null. A
     * null user throws on the first put and ends up in the catch.
     */
    public static Respuesta cancelarServicio(PersonaBean user, long servicioId, int actividadId) {
        getIp();
        Respuesta respuesta = null;
        if (Utils.isOnline(NMTaxiUsuarioApp.getContext())) {
            HttpURLConnection conn = null;
            try {

                // The resulting body looks like {"id":<user
                // id>,"servicioId":42,"actividad":{"id":3}}. The activity id sits inside a nested
                // object, not at the top level.
                JSONObject json = new JSONObject();
                json.put("id", user.getId());
                json.put("servicioId", servicioId);
                JSONObject jObj = new JSONObject();
                jObj.put("id", actividadId);
                json.put("actividad", jObj);
                String salida = json.toString();
                // Here the Content-Length is the character count, not the byte count. The two are
                // equal because the keys are ASCII and every value is a number.
                conn = getHttpURLConnection(CANCELAR_SERVICIO, true, true, salida.length(), HTTP_REQUEST_TIMEOUT_MS);

                conn.connect();
                OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
                out.write(salida);
                out.close();

                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    StringBuilder response = new StringBuilder();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                    String line = null;
                    response.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }

                    Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy h:mm:ss a")
                            .disableHtmlEscaping()
                            .serializeNulls()
                            .create();

                    respuesta = gson.fromJson(response.toString(), Respuesta.class);
                }else {
                    String resultado = convertStreamToString(conn.getErrorStream());
                    Utils.log(TAG,resultado);
                }

            } catch (Exception ex) {
                Utils.log(TAG + " " + CANCELAR_SERVICIO, ex);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return respuesta;
    }

    /**
     * Fetches the user's saved addresses as a list. It returns null when offline, on error, or
     * when the reply is the JSON literal null; an empty JSON array yields an empty list.
     */
    public static ArrayList<DireccionBean> getDirecciones(PersonaBean user) {
        getIp();
        ArrayList<DireccionBean> lista = null;
        if (Utils.isOnline(NMTaxiUsuarioApp.getContext())) {
            HttpURLConnection conn = null;
            try {
                // The whole user object, serialized by PersonaBean.toJson, is the request body.
                // The server reads whichever ids it needs from it.
                String salida = user.toJson().toString();

                conn = getHttpURLConnection(GET_DIRECCIONES, true, true, salida.getBytes().length, HTTP_REQUEST_TIMEOUT_MS);

                conn.connect();
                OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
                out.write(salida);
                out.close();

                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    StringBuilder response = new StringBuilder();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                    String line = null;
                    response.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }

                    Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy h:mm:ss a")
                            .disableHtmlEscaping()
                            .serializeNulls()
                            .create();

                    // A TypeToken keeps the generic element type, so Gson builds DireccionBean
                    // objects instead of maps. Gson's default implementation for List is
                    // ArrayList, which is why the result can be assigned to an ArrayList.
                    Type tipoLista = new TypeToken<List<DireccionBean>>() {
                    }.getType();
                    lista = gson.fromJson(response.toString(), tipoLista);
                }else {
                    String resultado = convertStreamToString(conn.getErrorStream());
                    Utils.log(TAG,resultado);
                }

            } catch (Exception ex) {
                Utils.log(TAG + " " + GET_DIRECCIONES, ex);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return lista;
    }

    /**
     * Fetches the user's service history with the same request shape and list handling as
     * getDirecciones, returning null under the same conditions.
     */
    public static ArrayList<HistorialServicio> getServicios(PersonaBean user) {
        getIp();
        ArrayList<HistorialServicio> lista = null;
        if (Utils.isOnline(NMTaxiUsuarioApp.getContext())) {
            HttpURLConnection conn = null;
            try {
                String salida = user.toJson().toString();

                conn = getHttpURLConnection(GET_SERVICIO, true, true, salida.getBytes().length, HTTP_REQUEST_TIMEOUT_MS);

                conn.connect();
                OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
                out.write(salida);
                out.close();

                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    StringBuilder response = new StringBuilder();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                    String line = null;
                    response.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }

                    Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy h:mm:ss a")
                            .disableHtmlEscaping()
                            .serializeNulls()
                            .create();

                    // The element type is HistorialServicio. Each array entry is mapped field by
                    // field, and dates use the shared pattern.
                    Type tipoLista = new TypeToken<List<HistorialServicio>>() {
                    }.getType();
                    lista = gson.fromJson(response.toString(), tipoLista);
                }else {
                    String resultado = convertStreamToString(conn.getErrorStream());
                    Utils.log(TAG,resultado);
                }

            } catch (Exception ex) {
                Utils.log(TAG + " " + GET_DIRECCIONES, ex);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return lista;
    }

    /**
     * Asks for the current location of the driver with the given id. It returns one UbicacionTaxi,
     * or null when offline, on a non-200 status or when any step throws.
     */
    public static UbicacionTaxi getUbicacionTaxista(long id) {
        getIp();
        UbicacionTaxi ubicacion = null;
        if (Utils.isOnline(NMTaxiUsuarioApp.getContext())) {
            HttpURLConnection conn = null;
            try {
                JSONObject json = new JSONObject();
                // The body is only {"id":<id>}. No user or company data is sent with this request.
                json.put("id", id);
                String salida = json.toString();
                conn = getHttpURLConnection(GET_UBICACION_TAXISTA_ASIGNADO, true, true, salida.getBytes().length, HTTP_REQUEST_TIMEOUT_MS);

                conn.connect();
                OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
                out.write(salida);
                out.close();

                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    StringBuilder response = new StringBuilder();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                    String line = null;
                    response.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }

                    Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy h:mm:ss a")
                            .disableHtmlEscaping()
                            .serializeNulls()
                            .create();

                    // Gson maps the reply object onto UbicacionTaxi. An empty body gives null even
                    // when the status is 200.
                    ubicacion = gson.fromJson(response.toString(), UbicacionTaxi.class);
                }else {
                    String resultado = convertStreamToString(conn.getErrorStream());
                    Utils.log(TAG,resultado);
                }

            } catch (Exception ex) {
                Utils.log(TAG + " " + GET_UBICACION_TAXISTA_ASIGNADO, ex);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        return ubicacion;
    }

    /**
     * Sends the user's company id and a map position, and returns the driver locations the server
     * lists for them. It returns null when offline or on failure. A null usuario or localizacion
     * throws inside the try and is handled the same way.
     */
    public static ArrayList<UbicacionTaxi> getUbicacionTaxistas(PersonaBean usuario, LatLng localizacion) {
        getIp();
        ArrayList<UbicacionTaxi> lista = null;
        if (Utils.isOnline(NMTaxiUsuarioApp.getContext())) {
            HttpURLConnection conn = null;
            try {
                // The resulting body looks like
                // {"empresaId":<id>,"latitud":4.61,"longitud":-74.08}. The coordinates are sent as
                // plain JSON numbers.
                JSONObject json = new JSONObject();
                json.put("empresaId", usuario.getEmpresaId());
                // org.json rejects NaN and infinite doubles with JSONException. An invalid
                // coordinate therefore ends in the catch with a null result, and no request is
                // sent.
                json.put("latitud", localizacion.latitude);
                json.put("longitud", localizacion.longitude);
                String salida = json.toString();
                conn = getHttpURLConnection(GET_ALL_UBICACION_TAXISTAS, true, true, salida.getBytes().length, HTTP_REQUEST_TIMEOUT_MS);

                conn.connect();
                OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
                out.write(salida);
                out.close();

                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    StringBuilder response = new StringBuilder();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                    String line = null;
                    response.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }

                    Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy h:mm:ss a")
                            .disableHtmlEscaping()
                            .serializeNulls()
                            .create();

                    Type tipoLista = new TypeToken<List<UbicacionTaxi>>() {
                    }.getType();
                    lista = gson.fromJson(response.toString(), tipoLista);

                }else {
                    String resultado = convertStreamToString(conn.getErrorStream());
                    Utils.log(TAG,resultado);
                }

            } catch (Exception ex) {
                Utils.log(TAG + " " + GET_ALL_UBICACION_TAXISTAS, ex);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return lista;
    }

    /**
     * Sends a text message linked to a driver id and a person id, and returns the server's
     * Respuesta or null.
     */
    public static Respuesta sendMensaje(String mensaje, long taxistaId, long personaId) {
        getIp();
        Respuesta respuesta = null;
        if (Utils.isOnline(NMTaxiUsuarioApp.getContext())) {
            HttpURLConnection conn = null;
            try {

                JSONObject json = new JSONObject();
                // org.json drops a key when it is put with a null value. A null mensaje therefore
                // produces a body with only taxistaId and personaId instead of failing.
                json.put("mensaje", mensaje);
                json.put("taxistaId", taxistaId);
                json.put("personaId", personaId);
                String salida = json.toString();
                conn = getHttpURLConnection(SEND_MENSAJE, true, true, salida.getBytes().length, HTTP_REQUEST_TIMEOUT_MS);

                conn.connect();
                OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
                out.write(salida);
                out.close();

                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    StringBuilder response = new StringBuilder();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                    String line = null;
                    response.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }

                    Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy h:mm:ss a")
                            .disableHtmlEscaping()
                            .serializeNulls()
                            .create();

                    respuesta = gson.fromJson(response.toString(), Respuesta.class);
                }else {
                    String resultado = convertStreamToString(conn.getErrorStream());
                    Utils.log(TAG,resultado);
                }

            } catch (Exception ex) {
                Utils.log(TAG + " " + SEND_MENSAJE, ex);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return respuesta;
    }

    /**
     * Submits a rating for a finished service. The three long arguments (taxistaId, servicioId and
     * personaId) are easy to swap because the compiler accepts any order. Returns the Respuesta or
     * null.
     */
    public static Respuesta sendCalificacion(String opinion,long taxistaId, int estrellas, long servicioId, long personaId) {
        getIp();
        Respuesta respuesta = null;
        if (Utils.isOnline(NMTaxiUsuarioApp.getContext())) {
            HttpURLConnection conn = null;
            try {

                // The resulting body looks like
                // {"id":<taxistaId>,"estadistica":{"comentario":"...","estrellas":5,"servicioId":<id>},"persona":{"id":<personaId>}}.
                // Only the driver id sits at the top level.
                JSONObject json = new JSONObject();
                json.put("id", taxistaId);
                JSONObject jObj = new JSONObject();
                jObj.put("comentario", opinion);
                jObj.put("estrellas", estrellas);
                jObj.put("servicioId", servicioId);
                JSONObject persona = new JSONObject();
                persona.put("id", personaId);

                json.put("estadistica", jObj);
                json.put("persona", persona);
                String salida = json.toString();
                conn = getHttpURLConnection(SEND_CALIFICACION, true, true, salida.getBytes().length, HTTP_REQUEST_TIMEOUT_MS);

                conn.connect();
                OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
                out.write(salida);
                out.close();

                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    StringBuilder response = new StringBuilder();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                    String line = null;
                    response.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }

                    Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy h:mm:ss a")
                            .disableHtmlEscaping()
                            .serializeNulls()
                            .create();

                    respuesta = gson.fromJson(response.toString(), Respuesta.class);
                }else {
                    String resultado = convertStreamToString(conn.getErrorStream());
                    Utils.log(TAG,resultado);
                }

            } catch (Exception ex) {
                Utils.log(TAG + " " + SEND_CALIFICACION, ex);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return respuesta;
    }

    /**
     * Requests a price or rate for a service type, distance and time. The company id comes from
     * the static PersonaBean.empresaId, so it must be set before this is called. Returns the
     * Respuesta or null.
     */
    public static Respuesta getRate(int tipoServicio, float distancia, int tiempo) {
        getIp();
        Respuesta respuesta = null;
        if (Utils.isOnline(NMTaxiUsuarioApp.getContext())) {
            HttpURLConnection conn = null;
            try {

                JSONObject json = new JSONObject();
                json.put("id", PersonaBean.empresaId);
                json.put("tipoServicio", tipoServicio);
                // The float is widened to double before it is put, so 1.1f is sent as
                // 1.100000023841858. A NaN or infinite distance makes put throw JSONException, and
                // the result is null.
                json.put("distancia", distancia);
                json.put("tiempo", tiempo);

                String salida = json.toString();
                conn = getHttpURLConnection(GET_RATE, true, true, salida.getBytes().length, HTTP_REQUEST_TIMEOUT_MS);

                conn.connect();
                OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
                out.write(salida);
                out.close();

                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    StringBuilder response = new StringBuilder();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                    String line = null;
                    response.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }

                    Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy h:mm:ss a")
                            .disableHtmlEscaping()
                            .serializeNulls()
                            .create();

                    respuesta = gson.fromJson(response.toString(), Respuesta.class);
                }else {
                    String resultado = convertStreamToString(conn.getErrorStream());
                    Utils.log(TAG,resultado);
                }

            } catch (Exception ex) {
                Utils.log(TAG + " " + GET_RATE, ex);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return respuesta;
    }

    /**
     * Posts the topic string as a raw text/plain body, not as JSON, and parses the JSON reply into
     * a Respuesta. A null topico throws on getBytes and ends in the catch with a null result.
     */
    public static Respuesta confirmarMqtt(String topico) {
        getIp();
        Respuesta respuesta = null;
        if (Utils.isOnline(NMTaxiUsuarioApp.getContext())) {
            HttpURLConnection conn = null;
            try {

                // The Content-Length is the topic's byte count in the default charset, which is
                // the same charset the writer below uses.
                conn = getHttpURLConnectionTextPlain(CONFIRMAR_MQTT, true, true, topico.getBytes().length, HTTP_REQUEST_TIMEOUT_MS);

                conn.connect();
                OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
                out.write(topico);
                out.close();

                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    StringBuilder response = new StringBuilder();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                    String line = null;
                    response.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }

                    Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy h:mm:ss a")
                            .disableHtmlEscaping()
                            .serializeNulls()
                            .create();

                    respuesta = gson.fromJson(response.toString(), Respuesta.class);
                }else {
                    String resultado = convertStreamToString(conn.getErrorStream());
                    Utils.log(TAG,resultado);
                }

            } catch (Exception ex) {
                Utils.log(TAG + " " + CONFIRMAR_MQTT, ex);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return respuesta;
    }

    /**
     * Fetches server-side parameters during startup with the short 3000 ms timeout. It returns the
     * raw JSONObject for the caller to read, or null when offline, on any non-200 status or when
     * any step throws.
     */
    public static JSONObject getParametros(long userId, int versionCode) {
        getIp();
        JSONObject jObject = null;
        if (Utils.isOnline(NMTaxiUsuarioApp.getContext())) {
            HttpURLConnection conn = null;
            try {

                JSONObject json = new JSONObject();
                json.put("userId", userId);
                json.put("versionCode", versionCode);
                // The keys "sistem" and "sistemVersion" are sent exactly as spelled.
                // Build.VERSION.SDK_INT is the device's API level.
                json.put("sistem", "ANDROID");
                json.put("sistemVersion",Build.VERSION.SDK_INT);
                String salida = json.toString();
                // The character count is used as Content-Length. It equals the byte count here
                // because the keys, the "ANDROID" value and the numbers are all ASCII.
                conn = getHttpURLConnection(GET_PARAMETROS, true, true, salida.length(), HTTP_REQUEST_TIMEOUT_MS_SPLASH);

                // This method never calls connect() explicitly; getOutputStream opens the
                // connection itself. All settings made by the builder are still applied, because
                // they were set before this call.
                OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
                out.write(salida);
                out.close();

                // A non-200 status is not logged and its error body is not read. The method simply
                // returns null.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    StringBuilder response = new StringBuilder();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                    String line = null;
                    response.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    // The reply is not mapped through Gson. A body that is not a JSON object
                    // throws JSONException, which is logged with the URL below.
                    jObject = new JSONObject(response.toString());
                }

            } catch (Exception ex) {
                Utils.log(TAG + " " + GET_PARAMETROS, ex);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return jObject;
    }

}
