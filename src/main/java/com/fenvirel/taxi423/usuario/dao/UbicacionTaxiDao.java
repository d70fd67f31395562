/*
 * Records taxi position samples in the UbicacionTaxi table and reads them back, either all of them
 * or those for one service, through one shared instance over GenericDao's ourDatabase. Writes only
 * append, even for a list, so samples accumulate until something else deletes them. The success
 * flag is stored as an integer by Utils.toInt and turned back into a boolean by Utils.toBoolean.
 * Failures are logged and yield -1 or null.
 */
package com.fenvirel.taxi423.usuario.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvirel.taxi423.usuario.modelo.UbicacionTaxi;
import com.fenvirel.taxi423.usuario.utils.Utils;

import java.util.ArrayList;

public class UbicacionTaxiDao extends GenericDao {
	private static UbicacionTaxiDao mInstance;

	protected UbicacionTaxiDao(Context context) {
		super(context);
	}

	public static UbicacionTaxiDao getInstance(Context context) {
		if (mInstance == null)
			mInstance = new UbicacionTaxiDao(context.getApplicationContext());

		return mInstance;
	}

	/**
	 * ubicacionTaxiId is not written, so its value when read back comes from the table itself.
	 */
	private ContentValues toContentValues(UbicacionTaxi ubicacionTaxi) {
		ContentValues values = new ContentValues();
		values.put("movilId", ubicacionTaxi.getMovilId());
		values.put("fecha", ubicacionTaxi.getFecha());
		values.put("latitud", ubicacionTaxi.getLatitud());
		values.put("longitud", ubicacionTaxi.getLongitud());
		values.put("success", Utils.toInt(ubicacionTaxi.getSuccess()));
		values.put("angulo", ubicacionTaxi.getAngulo());
		values.put("servicioId", ubicacionTaxi.getServicioId());
		return values;
	}

	/**
	 * Returns the new row id cast to int, or -1 on failure.
	 */
	public int insert(UbicacionTaxi ubicacionTaxi) {
		long id = -1;
		try {
			// Crear los valores para insertar
			ContentValues values = toContentValues(ubicacionTaxi);

			// insertar una linea
			id = ourDatabase.insert("UbicacionTaxi", null, values);
		} catch (Exception e) {
			log(3, e);
		}

		return (int) id;
	}

	public void insert(ArrayList<UbicacionTaxi> ubicacionTaxis) {
		for (UbicacionTaxi ubicacionTaxi : ubicacionTaxis) {
			insert(ubicacionTaxi);
		}
	}

	/**
	 * Returns the converted list directly from the try. ubicacionTaxis stays null and is returned
	 * only when the query throws.
	 */
	public ArrayList<UbicacionTaxi> getAllUbicacion() {
		Cursor c;
		ArrayList<UbicacionTaxi> ubicacionTaxis = null;
		try {
			String selectQuery = "SELECT " + "	 * FROM  UbicacionTaxi";

			c = ourDatabase.rawQuery(selectQuery, null);
			return toListOfEntities(c);
		} catch (Exception e) {
			log(3, e);
		}
		return ubicacionTaxis;
	}
	
	/**
	 * servicioId is bound as a string argument; if no samples match, the result is an empty list.
	 */
	public ArrayList<UbicacionTaxi> getAllUbicacionByServicioId(long servicioId) {
		Cursor c;
		ArrayList<UbicacionTaxi> ubicacionTaxis = null;
		try {
			String selectQuery = "SELECT " + "	 * FROM  UbicacionTaxi where servicioId = ?";

			c = ourDatabase.rawQuery(selectQuery, new String[] { String.valueOf(servicioId) });
			return toListOfEntities(c);
		} catch (Exception e) {
			log(3, e);
		}
		return ubicacionTaxis;
	}
	
	private ArrayList<UbicacionTaxi> toListOfEntities(Cursor c) {

		ArrayList<UbicacionTaxi> values = new ArrayList<UbicacionTaxi>();
		UbicacionTaxi ubicacion;

		if (c != null) {
			// Rows that fail to read are skipped with a printed stack trace, and the cursor is
			// closed after the loop.
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				try {
					ubicacion = new UbicacionTaxi();

					ubicacion.setUbicacionTaxiId(c.getLong(c
							.getColumnIndex("ubicacionTaxiId")));
					ubicacion.setMovilId(c.getInt(c.getColumnIndex("movilId")));
					ubicacion.setFecha(c.getLong(c.getColumnIndex("fecha")));
					ubicacion.setLatitud(c.getDouble(c
							.getColumnIndex("latitud")));
					ubicacion.setLongitud(c.getDouble(c
							.getColumnIndex("longitud")));
					ubicacion.setSuccess(Utils.toBoolean(c.getInt(c
							.getColumnIndex("success"))));
					ubicacion.setAngulo(c.getInt(c.getColumnIndex("angulo")));
					ubicacion.setServicioId(c.getLong(c.getColumnIndex("servicioId")));

					values.add(ubicacion);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (c != null && !c.isClosed())
				c.close();
		}
		return values;
	}
}
