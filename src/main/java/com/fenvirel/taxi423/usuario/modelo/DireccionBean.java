package com.fenvirel.taxi423.usuario.modelo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Dirección rápida del usuario, leída del servidor o de la tabla Direcciones y editada en
 * EditarDireccionActivity.
 */
public class DireccionBean implements Parcelable {

    private long id;
    private String direccion;
    private String descripcion;
    private String estado;
    private double latitud;
    private double longitud;
    private String direccionInicio;
    private String tipoVia;
    private String nombreVia;
    private String duplicador;
    private String numeroPuerta;

    public DireccionBean() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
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

    public void setDireccionInicio(String direccionInicio) {
        this.direccionInicio = direccionInicio;
    }

    public void setTipoVia(String tipoVia) {
        this.tipoVia = tipoVia;
    }

    public void setNombreVia(String nombreVia) {
        this.nombreVia = nombreVia;
    }

    public void setDuplicador(String duplicador) {
        this.duplicador = duplicador;
    }

    public String getNumeroPuerta() {
        return numeroPuerta;
    }

    public void setNumeroPuerta(String numeroPuerta) {
        this.numeroPuerta = numeroPuerta;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.direccion);
        dest.writeString(this.descripcion);
        dest.writeString(this.estado);
        dest.writeDouble(this.latitud);
        dest.writeDouble(this.longitud);
        dest.writeString(this.direccionInicio);
        dest.writeString(this.tipoVia);
        dest.writeString(this.nombreVia);
        dest.writeString(this.duplicador);
        dest.writeString(this.numeroPuerta);
    }

    protected DireccionBean(Parcel in) {
        this.id = in.readLong();
        this.direccion = in.readString();
        this.descripcion = in.readString();
        this.estado = in.readString();
        this.latitud = in.readDouble();
        this.longitud = in.readDouble();
        this.direccionInicio = in.readString();
        this.tipoVia = in.readString();
        this.nombreVia = in.readString();
        this.duplicador = in.readString();
        this.numeroPuerta = in.readString();
    }

    public static final Parcelable.Creator<DireccionBean> CREATOR = new Parcelable.Creator<DireccionBean>() {
        @Override
        public DireccionBean createFromParcel(Parcel source) {
            return new DireccionBean(source);
        }

        @Override
        public DireccionBean[] newArray(int size) {
            return new DireccionBean[size];
        }
    };
}
