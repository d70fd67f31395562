/*
 * Checks the app's SQLite helper. A new database is created at version 3 with all tables. Files
 * built by hand with the version 1 and version 2 schemas are upgraded to version 3: the history
 * table gains a calificacion column, existing rows keep their data, and the status reasons are
 * seeded to five entries. A second open after the upgrade does not seed them again. cerrar and
 * abrir force the helper to reopen the file between steps.
 */
package com.fenvirel.taxi423.usuario.basedato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.fenvirel.taxi423.usuario.Entorno;
import com.fenvirel.taxi423.usuario.PruebaApp;
import com.fenvirel.taxi423.usuario.dao.EstadoServicioDao;
import com.fenvirel.taxi423.usuario.dao.HistorialServicioDao;
import com.fenvirel.taxi423.usuario.modelo.HistorialServicio;

import java.util.ArrayList;

import org.junit.Test;

public class NMTaxiUsuarioBaseDatoTest extends PruebaApp {

    /** The tables of versions 1 and 2; version 1's history has no calificacion column. */
    private static final String[] ANTIGUAS = {
            "CREATE TABLE User (_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER NOT NULL, name TEXT, lastname TEXT,"
                    + " fullName TEXT, numberPhone1 TEXT, numberPhone2 TEXT, user TEXT, password TEXT, email TEXT,"
                    + " registred TEXT, estado TEXT, ip TEXT, software TEXT, imagenPerfil TEXT, empresaId INTEGER,"
                    + " movil TEXT, idDispositivo INTEGER, fechaSistema TEXT, eliminado INTEGER DEFAULT 0)",
            "CREATE TABLE EstadoServicio (estadoServicioId INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER, nombre TEXT, tipo INTEGER)",
            "CREATE TABLE Direcciones (_id INTEGER PRIMARY KEY AUTOINCREMENT, DireccionId INTEGER, direccion TEXT,"
                    + " descripcion TEXT, latitud DOUBLE, longitud DOUBLE, fechaSistema TEXT, Estado TEXT)",
            "CREATE TABLE UbicacionTaxi (ubicacionTaxiId INTEGER PRIMARY KEY, movilId INTEGER, fecha INTEGER,"
                    + " latitud DOUBLE, longitud DOUBLE, success INTEGER, angulo INTEGER, servicioId INTEGER)"};
    /**
     * The %s slot receives either nothing or the calificacion column definition, depending on
     * which old version is being built.
     */
    private static final String HISTORIAL = "CREATE TABLE HistorialServicios (id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + " servicioId INTEGER, vehiculoId INTEGER, movil TEXT, placa TEXT, empresaId INTEGER, direccionInicio TEXT,"
            + " latitud DOUBLE, longitud DOUBLE, valor TEXT, fechaSistema TEXT%s)";

    private final Context ctx = Entorno.contexto();

    /**
     * Closes the shared helper and calls Entorno.nuevoProceso; abrir relies on this to make the
     * next getInstance reopen the file and run its version check.
     */
    private void cerrar() throws Exception {
        NMTaxiUsuarioBaseDato.getInstance(ctx).close();
        Entorno.nuevoProceso();
    }

    private SQLiteDatabase abrir() throws Exception {
        cerrar();
        return NMTaxiUsuarioBaseDato.getInstance(ctx).getMyWritableDatabase();
    }

    private static ArrayList<String> columnas(SQLiteDatabase db, String tabla) {
        ArrayList<String> nombres = new ArrayList<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + tabla + ")", null)) {
            while (c.moveToNext()) nombres.add(c.getString(1));
        }
        return nombres;
    }

    @Test
    public void unaBaseNuevaQuedaEnVersion3ConTodasLasTablas() {
        SQLiteDatabase db = NMTaxiUsuarioBaseDato.getInstance(ctx).getMyWritableDatabase();
        assertEquals(3, db.getVersion());
        for (String t : new String[]{"User", "EstadoServicio", "Direcciones", "UbicacionTaxi"})
            assertEquals(0, DatabaseUtils.queryNumEntries(db, t));
        assertTrue(columnas(db, "HistorialServicios").contains("calificacion"));
    }

    @Test
    public void actualizaDesdeLasVersiones1y2AgregandoCalificacionYSembrandoMotivosUnaVez() throws Exception {
        for (int version = 1; version <= 2; version++) {
            cerrar();
            // Deleting the file first means each pass builds its old schema from nothing,
            // unaffected by the previous pass.
            ctx.deleteDatabase(NMTaxiUsuarioBaseDato.DATABASE_NAME);
            // Opened directly rather than through the helper, so no create or upgrade logic
            // touches the old schema.
            SQLiteDatabase vieja = SQLiteDatabase.openOrCreateDatabase(ctx.getDatabasePath(NMTaxiUsuarioBaseDato.DATABASE_NAME), null);
            for (String sql : ANTIGUAS) vieja.execSQL(sql);
            vieja.execSQL(String.format(HISTORIAL, version == 1 ? "" : ", calificacion INTEGER DEFAULT 0"));
            // One history row for service 7 with no calificacion, to check that existing data
            // survives the upgrade and takes the column default.
            vieja.execSQL("INSERT INTO HistorialServicios (servicioId, direccionInicio, fechaSistema) VALUES (7, 'Calle 26', '2020-01-01 10:00:00')");
            if (version == 2)
                vieja.execSQL("INSERT INTO EstadoServicio (id, nombre, tipo) VALUES (1, 'CONDUCTOR DEMORA', 1), (5, 'OTROS', 1)");
            // setVersion writes SQLite's user_version, which is what the helper compares to decide
            // whether to upgrade.
            vieja.setVersion(version);
            vieja.close();

            // Reopening through the helper upgrades the file from version 1 or 2 to 3.
            SQLiteDatabase db = abrir();
            assertEquals(3, db.getVersion());
            assertTrue(columnas(db, "HistorialServicios").contains("calificacion"));
            HistorialServicioDao historial = HistorialServicioDao.getInstance(ctx);
            assertEquals(0, historial.getAllHistorialServicio().get(0).getCalificacion());
            // Rates service 7 with 4; the update is matched by servicioId, not by the table's own
            // id.
            historial.actualizarCalificacionbyServicioId(7, 4);
            HistorialServicio fila = historial.getAllHistorialServicio().get(0);
            assertEquals("Calle 26", fila.getDireccion());
            assertEquals(4, fila.getCalificacion());
            assertEquals(5, EstadoServicioDao.getInstance(ctx).getAllEstadoServicio().size());
            assertEquals("ME ABURRI DE ESPERAR", EstadoServicioDao.getInstance(ctx).getAllEstadoServicio().get(3).getNombre());

            // A second reopen must leave the count at five.
            abrir();
            assertEquals(5, EstadoServicioDao.getInstance(ctx).getAllEstadoServicio().size());
        }
    }
}
