/*
 * Parcelable value object for one destination. It holds a name, a full and a shortened address,
 * coordinates, and route details: price text, and distance and time both as display text and as
 * raw numbers. Every field has a setter and none is validated. getLatLng, getDistanciaTiempo,
 * getDestino and toString build display values from the stored fields. writeToParcel and the
 * Parcel constructor must keep the same field order and types, because Parcel reads are
 * positional, and CREATOR is the hook Android uses to rebuild instances.
 */
package com.fenvirel.taxi423.usuario.modelo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public class DestinoSeleccionadoBean implements Parcelable {
    private static final String TAG = DestinoSeleccionadoBean.class.getSimpleName();

    private String nombre;
    private String direccion;
    private String direccionFormateada;
    private String precio;

    private String distanciaString;
    private String tiempoString;
    private double latitud;
    private double longitud;
    private int tiempoValue;
    private long distanciaValue;

    public DestinoSeleccionadoBean() {

    }

    /**
     * Leaves direccionFormateada, precio and the string distance and time fields null, and the
     * numeric ones at 0.
     */
    public DestinoSeleccionadoBean(String nombre, String direccion, double latitud, double longitud) {
        this.nombre = nombre;
        this.direccion = direccion;
        this.latitud = latitud;
        this.longitud = longitud;
    }


    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public double getLatitud() {
        return latitud;
    }

    public void setLatitud(double latitud) {
        this.latitud = latitud;
    }

    public double getLongitud() {
        return longitud;
    }

    public void setLongitud(double longitud) {
        this.longitud = longitud;
    }

    /**
     * Builds a new LatLng from the stored coordinates on each call; for the map-pick entry from
     * DestinoBean this is 0,0.
     */
    public LatLng getLatLng() {
        return new LatLng(latitud, longitud);
    }

    @Override
    public String toString() {
        // A null field prints as "null", e.g. a name "Casa" with no direccion gives "Casa - null".
        return nombre + " - " + direccion;
    }

    public String getPrecio() {
        return precio;
    }

    public void setPrecio(String precio) {
        this.precio = precio;
    }

    /**
     * Joins time and distance with " - " when both are non-empty, returns whichever one is
     * non-empty otherwise, and returns "" when both are empty. Both strings must be set before the
     * call, because isEmpty on a null one throws NullPointerException. Example: "5 min" and "2 km"
     * give "5 min - 2 km".
     */
    public String getDistanciaTiempo() {
        String distanciaTiempo = "";
        if (!tiempoString.isEmpty() && !distanciaString.isEmpty()) {
            distanciaTiempo = tiempoString + " - " + distanciaString;
        } else if (tiempoString.isEmpty() && !distanciaString.isEmpty()) {
            distanciaTiempo = distanciaString;
        } else if (!tiempoString.isEmpty() && distanciaString.isEmpty()) {
            distanciaTiempo = tiempoString;
        }
        return distanciaTiempo;
    }

    public String getDistanciaString() {
        return distanciaString;
    }

    public void setDistanciaString(String distanciaString) {
        this.distanciaString = distanciaString;
    }

    public String getTiempoString() {
        return tiempoString;
    }

    public void setTiempoString(String tiempoString) {
        this.tiempoString = tiempoString;
    }

    public int getTiempoValue() {
        return tiempoValue;
    }

    public void setTiempoValue(int tiempoValue) {
        this.tiempoValue = tiempoValue;
    }

    public long getDistanciaValue() {
        return distanciaValue;
    }

    public void setDistanciaValue(long distanciaValue) {
        this.distanciaValue = distanciaValue;
    }

    public String getDireccionFormateada() {
        return direccionFormateada;
    }

    public void setDireccionFormateada(String direccionFormateada) {
        this.direccionFormateada = direccionFormateada;
    }

    /**
     * Name plus the shortened address, e.g. "Casa, Calle 5 100"; for the map-pick entry both parts
     * are EN_MAPA.
     */
    public String getDestino() {
        return nombre + ", " + direccionFormateada;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.nombre);
        dest.writeString(this.direccion);
        dest.writeString(this.direccionFormateada);
        dest.writeString(this.precio);
        dest.writeString(this.distanciaString);
        dest.writeString(this.tiempoString);
        dest.writeDouble(this.latitud);
        dest.writeDouble(this.longitud);
        dest.writeInt(this.tiempoValue);
        dest.writeLong(this.distanciaValue);
    }

    /**
     * Mirrors writeToParcel read for read, so a new field has to be added at the same position in
     * both.
     */
    protected DestinoSeleccionadoBean(Parcel in) {
        this.nombre = in.readString();
        this.direccion = in.readString();
        this.direccionFormateada = in.readString();
        this.precio = in.readString();
        this.distanciaString = in.readString();
        this.tiempoString = in.readString();
        this.latitud = in.readDouble();
        this.longitud = in.readDouble();
        this.tiempoValue = in.readInt();
        this.distanciaValue = in.readLong();
    }

    /**
     * Android's Parcelable machinery looks up this static field by the name CREATOR to rebuild
     * single instances and arrays of this class.
     */
    public static final Parcelable.Creator<DestinoSeleccionadoBean> CREATOR = new Parcelable.Creator<DestinoSeleccionadoBean>() {
        @Override
        public DestinoSeleccionadoBean createFromParcel(Parcel source) {
            return new DestinoSeleccionadoBean(source);
        }

        @Override
        public DestinoSeleccionadoBean[] newArray(int size) {
            return new DestinoSeleccionadoBean[size];
        }
    };
}
