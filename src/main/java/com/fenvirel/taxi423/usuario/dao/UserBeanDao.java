/*
 * Keeps one user profile in the local "User" SQLite table through a lazily created singleton that
 * uses the ourDatabase handle and log method it inherits from GenericDao. Writes build their row
 * in toContentValues, which maps the bean's fields to columns and stamps fechaSistema with the
 * current time. Reads run a full-table query and turn the cursor back into beans through
 * toListOfEntities and toEntity. Each public method catches any exception, logs it at level 3 and
 * returns a fallback value (-1, null or false) instead of throwing. getUserBean only yields a user
 * when the table holds exactly one row.
 */
package com.fenvirel.taxi423.usuario.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvirel.taxi423.usuario.modelo.PersonaBean;
import com.fenvirel.taxi423.usuario.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserBeanDao extends GenericDao {

    /**
     * Shared instance created on the first getInstance call and reused by every later caller.
     */
    private static UserBeanDao mInstance;

    public static UserBeanDao getInstance(Context mContext) {
        if (mInstance == null)
            mInstance = new UserBeanDao(mContext.getApplicationContext());
        return mInstance;
    }

    /************************************** CONTENT VALUES */

    private ContentValues toContentValues(PersonaBean user) {
        ContentValues values = new ContentValues();
        values.put("id", user.getId());
        values.put("name", user.getName());
        values.put("lastname", user.getLastname());
        values.put("fullName", user.getFullName());
        values.put("numberPhone1", user.getNumberPhone1());
        values.put("numberPhone2", user.getNumberPhone2());
        values.put("user", user.getUser());
        values.put("email", user.getEmail());
        values.put("estado", user.getEstado());
        values.put("ip", user.getIp());
        values.put("software", user.getSoftware());
        values.put("imagenPerfil", user.getImagenPerfil());
        values.put("empresaId", user.getEmpresaId());
        values.put("movil", user.getMovil());
        values.put("idDispositivo", user.getIdDispositivo());
        // fechaSistema is never taken from the bean: every insert and full update overwrites it
        // with the current time.
        values.put("fechaSistema", Utils.dateToString(new Date()));
        return values;
    }

    /************************************** FUNCTIONS */

    public void deleteAllData() {
        try {
            ourDatabase.delete("User", null, null);
        } catch (Exception e) {
            log(3, e);
        }
    }

    public long insert(PersonaBean user) {
        long insert = -1;
        try {
            // SQLiteDatabase.insert reports its own failures as -1, so callers see -1 both for a
            // rejected row and for a caught exception.
            insert = ourDatabase.insert("User", null, toContentValues(user));
        } catch (Exception e) {
            log(3, e);
        }
        return insert;
    }

    public long update(PersonaBean user) {
        long update = -1;
        try {
            // Returns the number of rows whose id matched, so 0 means no stored user has this id,
            // and -1 means an exception was caught.
            update = ourDatabase.update("User", toContentValues(user),
                    "id=?", new String[]{String.valueOf(user.getId())});
        } catch (Exception e) {
            log(3, e);
        }
        return update;
    }

    public PersonaBean getUserBean() {
        PersonaBean mUser = null;
        try {
            String query = "SELECT * FROM User";
            mUser = toEntity(ourDatabase.rawQuery(query, null));
        } catch (Exception e) {
            log(3, e);
        }
        return mUser;
    }

    /**
     * Writes only the imagenPerfil column, leaving fechaSistema and the other columns unchanged.
     * It returns false only when an exception is caught; if no row has the id it still returns
     * true.
     */
    public boolean cambiarImagenPerfil(PersonaBean user) {
        boolean isUpdate = true;
        try {
            ContentValues mcontentvalues = new ContentValues();
            mcontentvalues.put("imagenPerfil", user.getImagenPerfil());
            ourDatabase.update("User", mcontentvalues, "id=?",
                    new String[]{Long.toString(user.getId())});
        } catch (Exception e) {
            log(3, e);
            isUpdate = false;
        }
        return isUpdate;
    }

    /************************************** CONVERSION FROM CURSOR */

    private PersonaBean toEntity(Cursor cursor) {
        if (cursor != null) {
            List<PersonaBean> users = toListOfEntities(cursor);
            // Zero rows and more than one row both give null; for example, two inserted users make
            // getUserBean return null.
            if (users != null && users.size() == 1)
                return users.get(0);
        }
        return null;
    }

    private List<PersonaBean> toListOfEntities(Cursor cursor) {
        List<PersonaBean> usuarios = new ArrayList<PersonaBean>();
        if (cursor != null) {
            // An empty cursor skips the loop and leaves the list empty.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                PersonaBean instance = new PersonaBean();
                // _id is read back here, but toContentValues never writes it.
                instance.set_id(cursor.getLong(cursor.getColumnIndex("_id")));
                instance.setId(cursor.getLong(cursor.getColumnIndex("id")));
                instance.setName(cursor.getString(cursor.getColumnIndex("name")));
                instance.setLastname(cursor.getString(cursor.getColumnIndex("lastname")));
                instance.setFullName(cursor.getString(cursor.getColumnIndex("fullName")));
                instance.setNumberPhone1(cursor.getString(cursor.getColumnIndex("numberPhone1")));
                instance.setNumberPhone2(cursor.getString(cursor.getColumnIndex("numberPhone2")));
                instance.setUser(cursor.getString(cursor.getColumnIndex("user")));
                instance.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                // registred is parsed from its stored string by Utils.toDate. It is read here but
                // never written by toContentValues.
                instance.setRegistred(Utils.toDate(cursor.getString(cursor.getColumnIndex("registred"))));
                instance.setEstado(cursor.getString(cursor.getColumnIndex("estado")));
                instance.setIp(cursor.getString(cursor.getColumnIndex("ip")));
                instance.setSoftware(cursor.getString(cursor.getColumnIndex("software")));
                instance.setImagenPerfil(cursor.getString(cursor.getColumnIndex("imagenPerfil")));
                instance.setMovil(cursor.getString(cursor.getColumnIndex("movil")));
                instance.setEmpresaId(cursor.getLong(cursor.getColumnIndex("empresaId")));
                instance.setIdDispositivo(cursor.getLong(cursor.getColumnIndex("idDispositivo")));

                usuarios.add(instance);
            }
            // The cursor is closed here after the loop completes, so callers of toEntity never
            // close it themselves.
            if (!cursor.isClosed())
                cursor.close();
        }
        return usuarios;
    }

    /**
     * ********************************** CONSTRUCT ********************************************
     */

    protected UserBeanDao(Context mContext) {
        super(mContext);
        this.mContext = mContext;
    }


}
