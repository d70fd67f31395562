/*
 * Keeps the list of service cancellation reasons in the EstadoServicio table, read back as
 * ItemCancelarServicio items, through one shared instance over GenericDao's ourDatabase. dummyData
 * seeds five fixed reasons. Callers can also add items one at a time or from a list, update by id,
 * or wipe the table. Adding a list does not clear the table first, so replacing the set needs
 * deleteAll beforehand. Failures are logged and turn into -1 or null.
 */
package com.fenvirel.taxi423.usuario.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvirel.taxi423.usuario.framework.ItemCancelarServicio;

import java.util.ArrayList;
import java.util.List;

public class EstadoServicioDao extends GenericDao {

	private static EstadoServicioDao mInstance;

	protected EstadoServicioDao(Context context) {
		super(context);
	}

	public static EstadoServicioDao getInstance(Context context) {
		if (mInstance == null)
			mInstance = new EstadoServicioDao(context.getApplicationContext());

		return mInstance;
	}

	@Override
	public void dummyData() {
		String[] data = {
				"1;CONDUCTOR DEMORA;1",
				"2;CAMBIE DE OPINION;1",
				"3;YA NO LO NECESITO;1",
				"4;ME ABURRI DE ESPERAR;1",
				"5;OTROS;1"};
		ContentValues values = new ContentValues();
		for (int i = 0; i < data.length; i++) {
			String[] estadoStr = data[i].split(";");
			values.clear();
			values.put("id", estadoStr[0]);
			values.put("nombre", estadoStr[1]);
			values.put("tipo", estadoStr[2]);
			ourDatabase.insert("EstadoServicio", null, values);
		}
	}

	/**
	 * Only id and nombre are mapped; tipo is left out. Rows written through this mapping carry
	 * whatever the table gives tipo by default, and update leaves tipo as it was.
	 */
	private ContentValues toContentValues(ItemCancelarServicio estadoServicio) {
		ContentValues values = new ContentValues();
		values.put("id", estadoServicio.getEstadoId());
		values.put("nombre", estadoServicio.getNombre());

		return values;
	}

	public long insert(ItemCancelarServicio estadoServicio) {
		long id = -1;
		try {
			// valores
			ContentValues values = toContentValues(estadoServicio);

			// insertar una linea
			id = ourDatabase.insert("EstadoServicio", null, values);
		} catch (Exception e) {
			log(3, e);
		}

		return id;
	}

	public void insert(ArrayList<ItemCancelarServicio> listEstadoServicio) {
		for (ItemCancelarServicio estadoServicio : listEstadoServicio) {
			insert(estadoServicio);
		}
	}

	public void deleteAll() {
		try {
			ourDatabase.delete("EstadoServicio", null, null);
		} catch (Exception e) {
			log(3, e);
		}
	}

	/**
	 * Inserts the caller's values untouched, for rows that need columns, such as tipo, that the
	 * item mapping omits.
	 */
	public long insert(ContentValues values) {
		long id = -1;
		try {
			// insertar una linea
			id = ourDatabase.insert("EstadoServicio", null, values);
		} catch (Exception e) {
			log(3, e);
		}
		return id;

	}

	public long update(ItemCancelarServicio estadoServicio) {
		long id = -1;
		try {
			// nuevos valores para la fila
			ContentValues values = toContentValues(estadoServicio);

			// actualizar la fila
			id = ourDatabase.update("EstadoServicio", values, "id=?",
					new String[] { String.valueOf(estadoServicio.getEstadoId()) });
		} catch (Exception e) {
			log(3, e);
		}
		return id;
	}

	/**
	 * Null only if the query throws; an empty table yields an empty list.
	 */
	public ArrayList<ItemCancelarServicio> getAllEstadoServicio() {
		Cursor c = null;
		ArrayList<ItemCancelarServicio> estadosServicio = null;
		try {
			String selectQuery = "SELECT *"
					+ " FROM EstadoServicio";
			c = ourDatabase.rawQuery(selectQuery, null);
			estadosServicio = toListOfEntities(c);
		} catch (Exception e) {
			log(3, e);
		}
		return estadosServicio;
	}

	/**
	 * Returns a single entity only for exactly one row, otherwise null. The cursor is closed by
	 * the list conversion.
	 */
	private ItemCancelarServicio toEntity(Cursor c) {
		if (c != null) {
			List<ItemCancelarServicio> values = toListOfEntities(c);
			if (values != null && values.size() == 1)
				return values.get(0);
		}

		return null;
	}

	private ArrayList<ItemCancelarServicio> toListOfEntities(Cursor c) {
		ArrayList<ItemCancelarServicio> values = new ArrayList<ItemCancelarServicio>();
		ItemCancelarServicio estadoServicio;

		if (c != null) {
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				try {
					estadoServicio = new ItemCancelarServicio();
					estadoServicio.setEstadoId(c.getLong(c.getColumnIndex("id")));
					estadoServicio.setNombre(c.getString(c.getColumnIndex("nombre")));
					estadoServicio.setTipo(c.getLong(c.getColumnIndex("tipo")));

					values.add(estadoServicio);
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
