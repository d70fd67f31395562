package com.fenvirel.taxi423.usuario.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fenvirel.taxi423.usuario.basedato.NMTaxiUsuarioBaseDato;
import com.fenvirel.taxi423.usuario.utils.Utils;

/**
 * Base de los DAO: todos usan la única conexión de escritura de NMTaxiUsuarioBaseDato.
 */
public class GenericDao {

	protected final String TAG = getClass().getSimpleName();

	protected Context mContext;

	protected SQLiteDatabase ourDatabase;

	protected GenericDao(Context context) {
		this.mContext = context;
		this.ourDatabase = NMTaxiUsuarioBaseDato.getInstance(context).getMyWritableDatabase();
	}

	/**
	 * Datos iniciales de la tabla; por defecto ninguno.
	 */
	public void dummyData() {
	}

	public void beginTransaction() {
		ourDatabase.beginTransaction();
	}

	public void setTransactionSuccessful() {
		ourDatabase.setTransactionSuccessful();
	}

	public boolean inTransaction() {
		return ourDatabase.inTransaction();
	}

	public void endTransaction() {
		ourDatabase.endTransaction();
	}

	/**
	 * tipo: 1 debug, 2 info, 3 error, como en BaseActionBarActivity.
	 */
	protected void log(int tipo, Exception ex) {
		switch (tipo) {
		case 1:
			Log.d(TAG, ex.toString(), ex);
			break;
		case 2:
			Log.i(TAG, ex.toString(), ex);
			break;
		case 3:
			Utils.log(TAG, ex);
			break;
		}
	}
}
