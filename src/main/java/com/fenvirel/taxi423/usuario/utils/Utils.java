/*
 * Static helpers with no shared state: error logging, a connectivity check, conversion between
 * Date and one fixed text format, int and boolean conversion, email and digit checks, reading a
 * bitmap from a path, Base64 encoding of a bitmap and a lookup for a running service by class.
 */
package com.fenvirel.taxi423.usuario.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Utilidades comunes: log, red, fechas, validaciones e imágenes.
 */
public class Utils {

    /**
     * Formato de las fechas guardadas en la base local; ordena bien como texto.
     */
    private static final String FORMATO_FECHA = "yyyy-MM-dd HH:mm:ss";

    public static void log(String tag, Throwable e) {
        // Logs at error level with the throwable's toString as the message and its stack trace
        // attached.
        Log.e(tag, String.valueOf(e), e);
    }

    public static void log(String tag, String mensaje) {
        // String.valueOf makes a null mensaje log as the text "null" instead of passing null on.
        Log.e(tag, String.valueOf(mensaje));
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and a missing active network both count as offline.
        NetworkInfo netInfo = cm == null ? null : cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    public static String dateToString(Date fecha) {
        // A new SimpleDateFormat is created on each call because the class is not thread-safe.
        // Locale.US keeps the digits ASCII whatever the device locale is.
        return new SimpleDateFormat(FORMATO_FECHA, Locale.US).format(fecha);
    }

    /**
     * Devuelve null si el texto es null o no tiene el formato de dateToString.
     */
    public static Date toDate(String fecha) {
        try {
            // Any parse failure, checked or not, becomes null.
            return fecha == null ? null : new SimpleDateFormat(FORMATO_FECHA, Locale.US).parse(fecha);
        } catch (Exception e) {
            return null;
        }
    }

    public static int toInt(boolean valor) {
        return valor ? 1 : 0;
    }

    public static boolean toBoolean(int valor) {
        return valor != 0;
    }

    public static boolean validaCorreo(String correo) {
        // Trims before matching, so surrounding spaces are accepted, while the caller's string
        // keeps them.
        return correo != null && Patterns.EMAIL_ADDRESS.matcher(correo.trim()).matches();
    }

    /**
     * Solo dígitos, al menos uno.
     */
    public static boolean esNumero(String numero) {
        // String.matches must match the whole string, so "12a" and "" are false. There is no
        // length limit, so digit strings too long for int or long still pass.
        return numero != null && numero.matches("\\d+");
    }

    /**
     * Lee la imagen del archivo en esa ruta; null si no existe o no se puede leer.
     */
    public static Bitmap getBitMap(String ruta) {
        // Checking isFile first rejects directories and missing paths. decodeFile can still return
        // null for a file that is not an image.
        if (ruta == null || !new File(ruta).isFile())
            return null;
        return BitmapFactory.decodeFile(ruta);
    }

    public static String encodeToBase64(Bitmap imagen, Bitmap.CompressFormat formato, int calidad) {
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        imagen.compress(formato, calidad, salida);
        // NO_WRAP gives a single line with no newlines. imagen must not be null, and lossless
        // formats such as PNG ignore calidad.
        return Base64.encodeToString(salida.toByteArray(), Base64.NO_WRAP);
    }

    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE puts no cap on the list, and services are matched by fully qualified
        // class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName()))
                return true;
        }
        return false;
    }
}
