package com.fenvirel.taxi423.usuario.modelo;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

/**
 * Describes a taxi request with its company, phone, vehicle, requester and device ids, the pickup
 * address and coordinates, and the destination text and coordinates. Gson can map the object to
 * and from JSON, with the pickup address read from and written to the key "direccion".
 * getCoordenadas turns the pickup latitude and longitude into a map point.
 */
public class Servicio {

    private int id;
    private long empresaId;
    private long telefono;
    private long vehiculoId;
    /**
     * Gson uses the JSON key "direccion" for this field in both directions. The Java name stays
     * direccionInicio, and both getDireccionInicio and getDireccion return it.
     */
    @SerializedName("direccion")
    private String direccionInicio;
    private String contacto;
    /**
     * Coordinates default to 0.0 until set, so an unset request maps to the point (0, 0).
     */
    private double latitud, longitud, destinoLatitud, destinoLongitud;
    private String ubicacion, destinoDescripcion, destinoDireccion, destinoUbicacion;
    private long solicitanteId;
    /**
     * Flags sent with the request saying whether the pickup and the destination are to be saved.
     */
    private boolean guardarDireccion, guardarDestino;
    private String deviceId;
    /**
     * A fixed value set at construction and exposed only through getConstanste. It is not static
     * or transient, so Gson's default settings include it when serialising.
     */
    private final int constanste = 19;


    public Servicio() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getEmpresaId() {
        return empresaId;
    }

    public void setEmpresaId(long empresaId) {
        this.empresaId = empresaId;
    }

    public long getTelefono() {
        return telefono;
    }

    public void setTelefono(long telefono) {
        this.telefono = telefono;
    }

    public long getVehiculoId() {
        return vehiculoId;
    }

    public void setVehiculoId(long vehiculoId) {
        this.vehiculoId = vehiculoId;
    }

    public String getDireccionInicio() {
        return direccionInicio;
    }

    public void setDireccionInicio(String direccionInicio) {
        this.direccionInicio = direccionInicio;
    }

    public String getContacto() {
        return contacto;
    }

    public void setContacto(String contacto) {
        this.contacto = contacto;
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

    public String getUbicacion() {
        return ubicacion;
    }

    public void setUbicacion(String ubicacion) {
        this.ubicacion = ubicacion;
    }

    public long getSolicitanteId() {
        return solicitanteId;
    }

    public void setSolicitanteId(long solicitanteId) {
        this.solicitanteId = solicitanteId;
    }

    public boolean isGuardarDireccion() {
        return guardarDireccion;
    }

    public void setGuardarDireccion(boolean guardarDireccion) {
        this.guardarDireccion = guardarDireccion;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Creates a new LatLng on each call. LatLng clamps latitude to [-90, 90] and wraps longitude
     * into [-180, 180), so a stored longitud of 190 gives a point at -170.
     */
    public LatLng getCoordenadas() {
        return new LatLng(latitud, longitud);
    }

    /**
     * Returns the same field as getDireccionInicio.
     */
    public String getDireccion() {
        return direccionInicio;
    }

    public String getDestinoDescripcion() {
        return destinoDescripcion;
    }

    public void setDestinoDescripcion(String destinoDescripcion) {
        this.destinoDescripcion = destinoDescripcion;
    }

    public String getDestinoDireccion() {
        return destinoDireccion;
    }

    public void setDestinoDireccion(String destinoDireccion) {
        this.destinoDireccion = destinoDireccion;
    }

    public double getDestinoLatitud() {
        return destinoLatitud;
    }

    public void setDestinoLatitud(double destinoLatitud) {
        this.destinoLatitud = destinoLatitud;
    }

    public double getDestinoLongitud() {
        return destinoLongitud;
    }

    public void setDestinoLongitud(double destinoLongitud) {
        this.destinoLongitud = destinoLongitud;
    }

    public String getDestinoUbicacion() {
        return destinoUbicacion;
    }

    public void setDestinoUbicacion(String destinoUbicacion) {
        this.destinoUbicacion = destinoUbicacion;
    }

    public boolean isGuardarDestino() {
        return guardarDestino;
    }

    public void setGuardarDestino(boolean guardarDestino) {
        this.guardarDestino = guardarDestino;
    }

    public int getConstanste() {
        return this.constanste;
    }

}
