package com.fenvirel.taxi423.usuario.modelo;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Catálogo que acompaña una notificación; type dice qué hacer con ella (p. ej. "11").
 */
public class CatalogBean implements Parcelable {

    private String type;

    public CatalogBean() {
    }

    /**
     * Lanza JSONException si falta "type".
     */
    public CatalogBean(JSONObject json) throws JSONException {
        this.type = json.getString("type");
    }

    public String getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
    }

    protected CatalogBean(Parcel in) {
        this.type = in.readString();
    }

    public static final Parcelable.Creator<CatalogBean> CREATOR = new Parcelable.Creator<CatalogBean>() {
        @Override
        public CatalogBean createFromParcel(Parcel source) {
            return new CatalogBean(source);
        }

        @Override
        public CatalogBean[] newArray(int size) {
            return new CatalogBean[size];
        }
    };
}
