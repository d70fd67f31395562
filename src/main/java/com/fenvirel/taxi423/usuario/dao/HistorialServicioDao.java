/*
 * Keeps the user's trip history in the HistorialServicios table through one shared instance over
 * GenericDao's ourDatabase. A full HistorialServicio list replaces the table. A single Servicio
 * adds a partial row whose movil, placa, valor and calificacion are filled in later by the update
 * methods, each matching on servicioId. getAllHistorialServicio reads the rows back sorted
 * descending on fechaSistema. Errors are caught and logged, giving -1 or null.
 */
package com.fenvirel.taxi423.usuario.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvirel.taxi423.usuario.modelo.HistorialServicio;
import com.fenvirel.taxi423.usuario.modelo.Servicio;
import com.fenvirel.taxi423.usuario.utils.Utils;

import java.util.ArrayList;
import java.util.Date;

public class HistorialServicioDao extends GenericDao {
	private static HistorialServicioDao mInstance;

	protected HistorialServicioDao(Context context) {
		super(context);
	}

	public static HistorialServicioDao getInstance(Context context) {
		if (mInstance == null)
			mInstance = new HistorialServicioDao(context.getApplicationContext());

		return mInstance;
	}

	/**
	 * Returns the new row id cast to int, or -1 on failure.
	 */
	public int insert(HistorialServicio historialServicio) {
		long id = -1;
		try {
			// Crear los valores para insertar
			ContentValues values;

			// valores
			values = toContentValues(historialServicio);

			// insertar una linea
			id = ourDatabase.insert("HistorialServicios", null, values);
		} catch (Exception e) {
			log(3, e);
		}

		return (int) id;
	}

	/**
	 * Writes only the trip's ids, pickup coordinates and start address, plus the current time as
	 * fechaSistema. The vehicle and rating columns stay empty until actualizarMovilPlaca,
	 * actualizarValorbyServicioId or actualizarCalificacionbyServicioId run with the same
	 * servicioId.
	 */
	public int insert(Servicio servicio) {
		long idReturn = -1;
		try {
			// Crear los valores para insertar
			ContentValues values;

			values = toContentValues(servicio);
			idReturn = ourDatabase.insert("HistorialServicios", null, values);

		} catch (Exception e) {
			log(3, e);
		}
		return (int) idReturn;
	}

	/**
	 * A failing delete is not caught here and reaches the caller, whereas failing inserts are only
	 * logged.
	 */
	public void insert(ArrayList<HistorialServicio> historialServicios) {
		// Elimina todos los registros antes de insertar la lista
		ourDatabase.delete("HistorialServicios", null, null);

		for (HistorialServicio historialServicio : historialServicios) {
			insert(historialServicio);
		}
	}

	/**
	 * Updates every row carrying this servicioId. If none match, nothing changes and no error is
	 * raised.
	 */
	public void actualizarValorbyServicioId(long id, String valor) {
		try {
			ContentValues values = new ContentValues();
			values.put("valor", valor);
			ourDatabase.update("HistorialServicios", values, "servicioId=?",
					new String[] { String.valueOf(id) });
		} catch (Exception e) {
			log(3, e);
		}
	}

	public void actualizarCalificacionbyServicioId(long id, int calificacion) {
		try {
			ContentValues values = new ContentValues();
			values.put("calificacion", calificacion);
			ourDatabase.update("HistorialServicios", values, "servicioId=?",
					new String[] { String.valueOf(id) });
		} catch (Exception e) {
			log(3, e);
		}
	}

	/**
	 * Sorts descending on the stored fechaSistema text. Null is returned only when the query
	 * throws.
	 */
	public ArrayList<HistorialServicio> getAllHistorialServicio() {
		Cursor c = null;
		ArrayList<HistorialServicio> historialServicios = null;
		try {
			String selectQuery = "SELECT *"
					+ " FROM HistorialServicios order by fechaSistema desc";
			c = ourDatabase.rawQuery(selectQuery, null);
			historialServicios = toListOfEntities(c);
		} catch (Exception e) {
			log(3, e);
		}
		return historialServicios;
	}

	/**
	 * Only direccionInicio, movil, placa, fechaSistema, valor and calificacion are read back; ids,
	 * coordinates and empresa are not set on the returned objects.
	 */
	private ArrayList<HistorialServicio> toListOfEntities(Cursor c) {
		ArrayList<HistorialServicio> values = new ArrayList<HistorialServicio>();
		HistorialServicio historialServicio;

		if (c != null) {
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				// A row that fails to read is logged through log(3, e) and skipped, so the list
				// can be shorter than the cursor.
				try {
					historialServicio = new HistorialServicio();
					historialServicio.setDireccion(c.getString(c
							.getColumnIndex("direccionInicio")));
					historialServicio.setMovil(c.getString(c.getColumnIndex("movil")));
					historialServicio.setPlaca(c.getString(c.getColumnIndex("placa")));
					historialServicio.setFechaSistema(c.getString(c
							.getColumnIndex("fechaSistema")));

					// getColumnIndex gives -1 when the result has no such column; in that case
					// valor and calificacion keep the object's defaults instead of failing the
					// row.
					if (c.getColumnIndex("valor") != -1) {
						historialServicio.setValor(c.getString(c
								.getColumnIndex("valor")));
					}

					if (c.getColumnIndex("calificacion") != -1) {
						historialServicio.setCalificacion(c.getInt(c
								.getColumnIndex("calificacion")));
					}

					values.add(historialServicio);
				} catch (Exception e) {
					log(3, e);
				}
			}

			if (c != null && !c.isClosed())
				c.close();
		}
		return values;
	}

	/**
	 * Uses the same servicioId matching as the other updates, but takes the id as an int here,
	 * while the others take a long.
	 */
	public void actualizarMovilPlaca(int servicioId, String movil, String placa) {
		try {
			ContentValues values = new ContentValues();
			values.put("movil", movil);
			values.put("placa", placa);
			ourDatabase.update("HistorialServicios", values, "servicioId = ?",
					new String[] { String.valueOf(servicioId) });
		} catch (Exception e) {
			log(3, e);
		}
	}

	/**
	 * fechaSistema comes from the object's getFecha, so a loaded history list keeps its own dates
	 * rather than the time of insertion.
	 */
	private ContentValues toContentValues(HistorialServicio historialServicio) {
		ContentValues values = new ContentValues();
		values.put("servicioId", historialServicio.getServicioId());
		values.put("vehiculoId", historialServicio.getVehiculoId());
		values.put("movil", historialServicio.getMovil());
		values.put("placa", historialServicio.getPlaca());
		values.put("empresaId", historialServicio.getEmpresaId());
		values.put("latitud", historialServicio.getLatitud());
		values.put("longitud", historialServicio.getLongitud());
		values.put("direccionInicio", historialServicio.getDireccion());
		values.put("valor", historialServicio.getValor());
		values.put("calificacion", historialServicio.getCalificacion());
		values.put("fechaSistema", historialServicio.getFecha());
		
		return values;
	}

	private ContentValues toContentValues(Servicio servicio) {
		ContentValues values = new ContentValues();
		values.put("servicioId", servicio.getId());
		values.put("vehiculoId", servicio.getVehiculoId());
		values.put("empresaId", servicio.getEmpresaId());
		values.put("latitud", servicio.getLatitud());
		values.put("longitud", servicio.getLongitud());
		values.put("direccionInicio", servicio.getDireccionInicio());
		values.put("fechaSistema", Utils.dateToString(new Date()));
		return values;
	}

}
