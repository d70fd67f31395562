/*
 * Stores one reported taxi position: vehicle number, a timestamp value, latitude, longitude,
 * heading angle, its own record id and the related service id, plus a success flag. It implements
 * Parcelable so positions can be passed between Android components. getLatLng and getCoordenadas
 * both return the same map point.
 */
package com.fenvirel.taxi423.usuario.modelo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public class UbicacionTaxi implements Parcelable {

    private int movilId;
    private long fecha;
    private double latitud;
    private double longitud;
    private boolean success;
    private int angulo;
    private long ubicacionTaxiId, servicioId;


    public int getMovilId() {
        return movilId;
    }

    public void setMovilId(int movilId) {
        this.movilId = movilId;
    }

    public long getFecha() {
        return fecha;
    }

    public void setFecha(long fecha) {
        this.fecha = fecha;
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

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Same result as getCoordenadas: a new LatLng on each call, with latitude clamped to [-90, 90]
     * and longitude wrapped into [-180, 180).
     */
    public LatLng getLatLng() {
        return new LatLng(latitud, longitud);
    }

    public int getAngulo() {
        return angulo;
    }

    public void setAngulo(int angulo) {
        this.angulo = angulo;
    }

    public long getServicioId() {
        return servicioId;
    }

    public void setServicioId(long servicioId) {
        this.servicioId = servicioId;
    }

    public long getUbicacionTaxiId() {
        return ubicacionTaxiId;
    }

    public void setUbicacionTaxiId(long ubicacionTaxiId) {
        this.ubicacionTaxiId = ubicacionTaxiId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.ubicacionTaxiId);
        dest.writeInt(this.movilId);
        dest.writeLong(this.fecha);
        dest.writeDouble(this.latitud);
        dest.writeDouble(this.longitud);
        // The boolean travels as one byte, 1 or 0, and the reader treats any nonzero byte as true.
        dest.writeByte(this.success ? (byte) 1 : (byte) 0);
        dest.writeInt(this.angulo);
        dest.writeLong(this.servicioId);
    }

    public UbicacionTaxi() {
    }

    public LatLng getCoordenadas() {
        return new LatLng(latitud, longitud);
    }

    /**
     * Mirrors writeToParcel field by field. Adding a field means adding it at the same position in
     * both methods.
     */
    protected UbicacionTaxi(Parcel in) {
        this.ubicacionTaxiId = in.readLong();
        this.movilId = in.readInt();
        this.fecha = in.readLong();
        this.latitud = in.readDouble();
        this.longitud = in.readDouble();
        this.success = in.readByte() != 0;
        this.angulo = in.readInt();
        this.servicioId = in.readLong();
    }

    /**
     * Android calls this to rebuild UbicacionTaxi objects from a Parcel, and newArray supplies
     * typed arrays.
     */
    public static final Creator<UbicacionTaxi> CREATOR = new Creator<UbicacionTaxi>() {
        @Override
        public UbicacionTaxi createFromParcel(Parcel source) {
            return new UbicacionTaxi(source);
        }

        @Override
        public UbicacionTaxi[] newArray(int size) {
            return new UbicacionTaxi[size];
        }
    };
}
