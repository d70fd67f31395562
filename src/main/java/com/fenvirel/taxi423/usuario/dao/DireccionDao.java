/*
 * Persists pickup and destination addresses in the Direcciones table through the ourDatabase
 * handle inherited from GenericDao, behind one lazily created shared instance. Rows come either
 * from DireccionBean objects, where a list replaces the whole table, or from a Servicio, where a
 * flag picks the start or the destination fields. insertOrUpdate checks existeById first, then
 * either rewrites the matching row or inserts a new one. Reads go through toListOfEntities, which
 * maps each row and then closes the cursor. Database calls catch their exceptions, log them and
 * return -1 or null instead of throwing.
 */
package com.fenvirel.taxi423.usuario.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvirel.taxi423.usuario.modelo.DireccionBean;
import com.fenvirel.taxi423.usuario.modelo.Servicio;
import com.fenvirel.taxi423.usuario.utils.Utils;

import java.util.ArrayList;
import java.util.Date;

public class DireccionDao extends GenericDao {
	/**
	 * Shared instance, created on the first getInstance call and reused by later calls.
	 */
	private static DireccionDao mInstance;

	protected DireccionDao(Context context) {
		super(context);
	}

	/**
	 * The instance is built with the application context rather than the caller's, so it is not
	 * tied to the screen that first asked for it.
	 */
	public static DireccionDao getInstance(Context context) {
		if (mInstance == null)
			mInstance = new DireccionDao(context.getApplicationContext());

		return mInstance;
	}

	private ContentValues toContentValues(DireccionBean direccion) {
		ContentValues values = new ContentValues();
		values.put("DireccionId", direccion.getId());
		values.put("direccion", direccion.getDireccion());
		values.put("descripcion", direccion.getDescripcion());
		values.put("Estado", direccion.getEstado());
		values.put("latitud", direccion.getLatitud());
		values.put("longitud", direccion.getLongitud());
		return values;
	}

	/**
	 * Every row is deleted before inserting, so the table ends up holding exactly the given list.
	 * An empty list leaves it empty, and a row that fails to insert is only logged.
	 */
	public void insert(ArrayList<DireccionBean> direcciones) {
		ourDatabase.delete("Direcciones", null, null);

		for (DireccionBean direccion : direcciones) {
			insert(direccion);

		}
	}

	/**
	 * Returns the new SQLite row id cast to int, or -1 when the insert reports failure or throws.
	 */
	private int insert(DireccionBean direccion) {
		long id = -1;
		try {
			// valores
			ContentValues values = toContentValues(direccion);

			// insertar una linea
			id = ourDatabase.insert("Direcciones", null, values);
		} catch (Exception e) {
			log(3, e);
		}
		return (int) id;
	}

	/**
	 * The two paths return different things: when a row with this id exists, the result is the
	 * number of rows updated; otherwise it is the new row id; -1 means failure. With sitio true,
	 * the update path writes servicio.getDireccion() while the insert path writes
	 * getDireccionInicio(). The bean's Estado and direccionInicio are not written by
	 * updateDireccion.
	 */
	public long insertOrUpdate(Servicio servicio, long id, boolean sitio) {
		long retorna = -1;
		if (existeById(id)) {
			DireccionBean direccionBean = new DireccionBean();
			direccionBean.setId(id);
			if (sitio) {
				direccionBean.setDireccion(servicio.getDireccion());
				direccionBean.setDescripcion(servicio.getUbicacion());
				direccionBean.setEstado("A");
				direccionBean.setLatitud(servicio.getLatitud());
				direccionBean.setLongitud(servicio.getLongitud());
				direccionBean.setDireccionInicio(servicio
						.getDireccionInicio());
			} else {
				direccionBean.setLatitud(servicio.getDestinoLatitud());
				direccionBean.setLongitud(servicio.getDestinoLongitud());
				direccionBean.setDireccion(servicio.getDestinoDireccion());
				direccionBean.setDescripcion(servicio
						.getDestinoUbicacion());
			}
			retorna = updateDireccion(direccionBean);
		} else {
			retorna = insert(servicio, id, sitio);
		}
		return retorna;
	}

	public int insert(Servicio servicio, long id) {
		long idr = -1;
		try {
			// valores
			ContentValues values = toContentValues(servicio, (int) id, true);

			// insertar una linea
			idr = ourDatabase.insert("Direcciones", null, values);
		} catch (Exception e) {
			log(3, e);
		}
		return (int) idr;
	}

	public int insert(Servicio servicio, long id, boolean sitio) {
		long idr = -1;
		try {
			// Crear los valores para insertar
			ContentValues values;
			// valores
			values = toContentValues(servicio, (int) id, sitio);

			// insertar una linea
			idr = ourDatabase.insert("Direcciones", null, values);
		} catch (Exception e) {
			log(3, e);
		}
		return (int) idr;
	}

	/**
	 * True only when a row is found and its DireccionId is above zero. An id of 0 therefore
	 * reports false, and insertOrUpdate inserts it again.
	 */
	public boolean existeById(long id) {
		Cursor c = null;
		boolean existe = false;
		try {
			String selectQuery = "SELECT * FROM " + "Direcciones"
					+ " WHERE DireccionId = ?";
			c = ourDatabase.rawQuery(selectQuery, new String[] { String
					.valueOf(id) });
			if (c != null)
				if (c.moveToFirst()) {
					int direccionId = c.getInt(c.getColumnIndex("DireccionId"));
					if (direccionId > 0) {
						existe = true;
					}
				}
			if (c != null && !c.isClosed())
				c.close();
		} catch (Exception e) {
			log(3, e);
		}

		return existe;
	}

	/**
	 * Estado is forced to "A" whatever the bean holds. The return is the count of rows matched by
	 * DireccionId (0 when none), not a row id.
	 */
	public long updateDireccion(DireccionBean direccion) {
		long id = -1;
		try {
			// nuevos valores para la fila
			ContentValues values = new ContentValues();
			values.put("direccion", direccion.getDireccion());
			values.put("descripcion", direccion.getDescripcion());
			values.put("Estado", "A");
			values.put("latitud", direccion.getLatitud());
			values.put("longitud", direccion.getLongitud());

			// actualizar la fila
			id = ourDatabase.update("Direcciones", values,
					"DireccionId = ?", new String[] { String.valueOf(direccion
							.getId()) });
		} catch (Exception e) {
			log(3, e);
		}
		return id;
	}

	/**
	 * sitio true takes the pickup fields (getDireccionInicio, getUbicacion, getLatitud,
	 * getLongitud); false takes the destination ones. Estado is always "A", and fechaSistema is
	 * stamped with the current time via Utils.dateToString. Callers have already narrowed the id
	 * to int.
	 */
	private ContentValues toContentValues(Servicio servicio, int id,
			boolean sitio) {
		ContentValues values = new ContentValues();
		values.put("DireccionId", id);
		if (sitio) {
			values.put("direccion", servicio.getDireccionInicio());
			values.put("descripcion", servicio.getUbicacion());
			values.put("latitud", servicio.getLatitud());
			values.put("longitud", servicio.getLongitud());
		} else {
			values.put("direccion", servicio.getDestinoDireccion());
			values.put("descripcion", servicio.getDestinoUbicacion());
			values.put("latitud", servicio.getDestinoLatitud());
			values.put("longitud", servicio.getDestinoLongitud());
		}

		values.put("Estado", "A");
		values.put("fechaSistema", Utils.dateToString(new Date()));
		return values;
	}

	/**
	 * Returns null only if the query throws; an empty table gives an empty list.
	 */
	public ArrayList<DireccionBean> getAllDireccionBean() {
		Cursor c = null;
		ArrayList<DireccionBean> direccionBeans = null;
		try {
			c = ourDatabase
					.rawQuery(
							"SELECT DireccionId,direccion,descripcion,latitud,longitud,Estado FROM Direcciones",
							null);
			direccionBeans = toListOfEntities(c);
		} catch (Exception e) {
			log(3, e);
		}
		return direccionBeans;
	}

	/**
	 * Yields an entity only when the cursor holds exactly one row; zero or several rows give null.
	 * The cursor is closed either way by the list conversion.
	 */
	private DireccionBean toEntity(Cursor c) {
		if (c != null) {
			ArrayList<DireccionBean> values = toListOfEntities(c);
			if (values != null && values.size() == 1)
				return values.get(0);
		}

		return null;
	}

	private ArrayList<DireccionBean> toListOfEntities(Cursor c) {
		ArrayList<DireccionBean> values = new ArrayList<DireccionBean>();
		DireccionBean direccion;

		if (c != null) {
			// A row whose columns fail to read is skipped and its stack trace printed, so the list
			// can be shorter than the cursor.
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				try {
					direccion = new DireccionBean();
					direccion.setId(c.getInt(c.getColumnIndex("DireccionId")));
					direccion.setDireccion(c.getString(c
							.getColumnIndex("direccion")));
					direccion.setDescripcion(c.getString(c
							.getColumnIndex("descripcion")));
					direccion.setLongitud(c.getDouble(c
							.getColumnIndex("longitud")));
					direccion.setLatitud(c.getDouble(c
							.getColumnIndex("latitud")));
					direccion.setEstado(c.getString(c.getColumnIndex("Estado")));

					values.add(direccion);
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
