/*
 * SQLite helper for the app's local database: it creates five tables from the column names in
 * NMTaxiUsuarioContract, migrates older schemas step by step, and hands out one cached writable
 * connection. getInstance keeps a single helper per process, and getMyWritableDatabase keeps a
 * single open database in a static field. close releases both, so the next call reopens. Fresh
 * installs get the full version-3 schema from onCreate and never run onUpgrade.
 */
package com.fenvirel.taxi423.usuario.basedato;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenvirel.taxi423.usuario.basedato.NMTaxiUsuarioContract.DireccionColumn;
import com.fenvirel.taxi423.usuario.basedato.NMTaxiUsuarioContract.EstadoServicioColumn;
import com.fenvirel.taxi423.usuario.basedato.NMTaxiUsuarioContract.HistorialServicioColumn;
import com.fenvirel.taxi423.usuario.basedato.NMTaxiUsuarioContract.UbicacionTaxiColumn;
import com.fenvirel.taxi423.usuario.basedato.NMTaxiUsuarioContract.UserBeanColumn;
import com.fenvirel.taxi423.usuario.utils.Utils;

public class NMTaxiUsuarioBaseDato extends SQLiteOpenHelper {
    private static final String TAG = "NMTaxiUsuarioBaseDato";

    public static final String DATABASE_NAME = "NMTaxiUsuario.db";
    /**
     * Raising this triggers onUpgrade on existing installs; each new version needs a matching "if
     * (oldVersion < n)" step there and the same change in onCreate.
     */
    private static final int DATABASE_VERSION = 3;
    private static NMTaxiUsuarioBaseDato mInstance = null;
    /**
     * Static and shared by every caller; getMyWritableDatabase reopens it after close() sets it to
     * null.
     */
    private static SQLiteDatabase myWritableDb;

    /**
     * Interfaz para cada una de las tablas de la base de datos
     */
    public interface Tables {
        String USER_BEAN = "User";
        String ESTADO_SERVICIO = "EstadoServicio";
        String HISTORIAL_SERVICIO = "HistorialServicios";
        String DIRECCIONES = "Direcciones";
        String UBICACION_TAXISTA = "UbicacionTaxi";
    }

    /**
     * Constructor.
     *
     * @param context context
     */
    private NMTaxiUsuarioBaseDato(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    //Retorna una instancia de la base de datos.
    public static NMTaxiUsuarioBaseDato getInstance(Context ctx) {
        // The context from the first call is the one the helper keeps; contexts passed on later
        // calls are ignored.
        if (mInstance == null) {
            mInstance = new NMTaxiUsuarioBaseDato(ctx);
        }
        return mInstance;
    }

    /**
     * Creates the tables empty; only onUpgrade inserts EstadoServicio rows. User gets both a local
     * autoincrement _id and a separate required id column, and UbicacionTaxi uses INTEGER PRIMARY
     * KEY without AUTOINCREMENT. HistorialServicios defines calificacion with the same default 0
     * that the version-2 upgrade adds.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        /*****************************************************************************************************************************************************************
         ****************************************************************Creación de las tablas******************************************************************
         *****************************************************************************************************************************************************************/
        /* Tabla para almacenar Taxista */
        db.execSQL("CREATE TABLE " + Tables.USER_BEAN + " ("
                + UserBeanColumn.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + UserBeanColumn.USER_ID + " INTEGER NOT NULL, "
                + UserBeanColumn.NAME + " TEXT, "
                + UserBeanColumn.LASTNAME + " TEXT, "
                + UserBeanColumn.FULLNAME + " TEXT, "
                + UserBeanColumn.NUMBERPHONE1 + " TEXT, "
                + UserBeanColumn.NUMBERPHONE2 + " TEXT, "
                + UserBeanColumn.USER + " TEXT, "
                + UserBeanColumn.PASSWORD + " TEXT, "
                + UserBeanColumn.EMAIL + " TEXT, "
                + UserBeanColumn.REGISTRED + " TEXT, "
                + UserBeanColumn.ESTADO + " TEXT, "
                + UserBeanColumn.IP + " TEXT, "
                + UserBeanColumn.SOFTWARE + " TEXT, "
                + UserBeanColumn.IMAGEN_PERFIL + " TEXT, "
                + UserBeanColumn.EMPRESA_ID + " INTEGER, "
                + UserBeanColumn.MOVIL + " TEXT, "
                + UserBeanColumn.DISPOSITIVO_ID + " INTEGER, "
                + UserBeanColumn.FECHA_SISTEMA + " TEXT, "
                + UserBeanColumn.ELIMINADO + " INTEGER DEFAULT 0)");

        /* Creacion de tabla para almacenar todos los estados del Servicio */
        db.execSQL("CREATE TABLE " + Tables.ESTADO_SERVICIO + " ("
                + EstadoServicioColumn.ESTADO_ID_LOCAL + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + EstadoServicioColumn.ESTADO_ID + " INTEGER, "
                + EstadoServicioColumn.NOMBRE + " TEXT, "
                + EstadoServicioColumn.TIPO + " INTEGER)");

        /* Tabla para almacenar el historial de servicios */
        db.execSQL("CREATE TABLE " + Tables.HISTORIAL_SERVICIO + " ("
                + HistorialServicioColumn.HISTORIA_SERVICIO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + HistorialServicioColumn.SERVICIO_ID + " INTEGER, "
                + HistorialServicioColumn.VEHICULO_ID + " INTEGER, "
                + HistorialServicioColumn.MOVIL + " TEXT, "
                + HistorialServicioColumn.PLACA + " TEXT, "
                + HistorialServicioColumn.EMPRESA_ID + " INTEGER, "
                + HistorialServicioColumn.DIRECCION_INICIO + " TEXT, "
                + HistorialServicioColumn.LATITUD + " DOUBLE, "
                + HistorialServicioColumn.LONGITUD + " DOUBLE, "
                + HistorialServicioColumn.VALOR + " TEXT, "
                + HistorialServicioColumn.CALIFICACION + " INTEGER DEFAULT 0, "
                + HistorialServicioColumn.FECHA_SISTEMA + " TEXT)");

        /* Tabla para almacenar las direcciónes rápidas */
        db.execSQL("CREATE TABLE " + Tables.DIRECCIONES + " ("
                + DireccionColumn.ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                DireccionColumn.DIRECCION_ID + " INTEGER, "
                + DireccionColumn.DIRECCION + " TEXT,"
                + DireccionColumn.DESCRIPCION + " TEXT,"
                + DireccionColumn.LATITUD + " DOUBLE, "
                + DireccionColumn.LONGITUD + " DOUBLE,"
                + DireccionColumn.FECHA_SISTEMA + " TEXT,"
                + DireccionColumn.ESTADO + " TEXT)");

        /* Creacion de tabla para Taxista servicio realizando*/
        db.execSQL("CREATE TABLE " + Tables.UBICACION_TAXISTA + " ("
                + UbicacionTaxiColumn.UBICACION_TAXI_ID + " INTEGER PRIMARY KEY, "
                + UbicacionTaxiColumn.MOVIL_ID + " INTEGER,"
                + UbicacionTaxiColumn.FECHA + " INTEGER,"
                + UbicacionTaxiColumn.LATITUD + " DOUBLE, "
                + UbicacionTaxiColumn.LONGITUD + " DOUBLE, "
                + UbicacionTaxiColumn.SUCCESS + " INTEGER, "
                + UbicacionTaxiColumn.ANGULO + " INTEGER, "
                + UbicacionTaxiColumn.SERVICIO_ID + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // The steps are cumulative: upgrading from 1 runs both blocks, from 2 only the second.
        if (oldVersion < 2) {
            // Adds the same column, with the same default, that onCreate defines, so upgraded and
            // fresh installs share one schema.
            sqLiteDatabase.execSQL("ALTER TABLE " + Tables.HISTORIAL_SERVICIO + " ADD COLUMN " +
                    HistorialServicioColumn.CALIFICACION + " INTEGER DEFAULT 0");
        }
        if (oldVersion < 3) {
            try {
                // Clears the table first, so running this step never duplicates rows.
                sqLiteDatabase.delete(Tables.ESTADO_SERVICIO, null, null);
                // Each entry is "id;nombre;tipo"; e.g. "5;OTROS;1" splits into ESTADO_ID "5",
                // NOMBRE "OTROS" and TIPO "1". The INTEGER columns store the numeric strings as
                // integers through SQLite type affinity.
                String[] arrayEstadoServicio = {"1;CONDUCTOR DEMORA;1", "2;CAMBIE DE OPINION;1", "3;YA NO LO NECESITO;1",
                        "4;ME ABURRI DE ESPERAR;1", "5;OTROS;1"};
                // One ContentValues is reused for all rows; clear() before each row keeps the
                // previous row's values out.
                ContentValues values = new ContentValues();
                for (String anArrayEstadoServicio : arrayEstadoServicio) {
                    String[] campos = anArrayEstadoServicio.split(";");
                    values.clear();
                    values.put(EstadoServicioColumn.ESTADO_ID, campos[0]);
                    values.put(EstadoServicioColumn.NOMBRE, campos[1]);
                    values.put(EstadoServicioColumn.TIPO, campos[2]);
                    sqLiteDatabase.insert(Tables.ESTADO_SERVICIO, null, values);
                }
            } catch (Exception e) {
                // A failure is only logged, so the upgrade still completes and the stored version
                // advances even if seeding stopped partway.
                Utils.log(TAG, e);
            }
        }
    }

    public SQLiteDatabase getMyWritableDatabase() {
        // Reopens when nothing is cached or the cached handle was closed; otherwise every caller
        // gets the same object.
        if ((myWritableDb == null) || (!myWritableDb.isOpen())) {
            try {
                // If opening fails, the previous value, null or a closed handle, is returned, so
                // callers must handle that.
                myWritableDb = mInstance.getWritableDatabase();
            } catch (Exception e) {
                Utils.log(TAG, e);
            }
        }
        return myWritableDb;
    }

    @Override
    public synchronized void close() {
        // Closes the helper and the cached handle and then nulls the field, so the next
        // getMyWritableDatabase opens a fresh connection.
        super.close();
        if (myWritableDb != null) {
            myWritableDb.close();
            myWritableDb = null;
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

}
