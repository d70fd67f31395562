/*
 * Holds one service the user already requested. servicioId, vehiculoId, empresaId, latitud,
 * longitud and fecha have getters only, so nothing in this class changes them once the object
 * exists. The remaining fields can be rewritten through their setters.
 */
package com.fenvirel.taxi423.usuario.modelo;

/**
 * Servicio ya solicitado por el usuario, leído del servidor o de la tabla HistorialServicios.
 */
public class HistorialServicio {

    private long servicioId;
    private long vehiculoId;
    private long empresaId;
    private String movil;
    private String placa;
    private String direccion;
    private double latitud;
    private double longitud;
    /**
     * The fare is kept as text; nothing here parses or checks it as a number.
     */
    private String valor;
    /**
     * A plain int with no range check, so any value a setter receives is stored as given.
     */
    private int calificacion;
    private String fecha;
    /**
     * A second date in text form, separate from fecha and with its own setter; neither date is
     * parsed or compared here.
     */
    private String fechaSistema;

    public long getServicioId() {
        return servicioId;
    }

    public long getVehiculoId() {
        return vehiculoId;
    }

    public long getEmpresaId() {
        return empresaId;
    }

    public String getMovil() {
        return movil;
    }

    public void setMovil(String movil) {
        this.movil = movil;
    }

    public String getPlaca() {
        return placa;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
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

    public double getLongitud() {
        return longitud;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    public int getCalificacion() {
        return calificacion;
    }

    public void setCalificacion(int calificacion) {
        this.calificacion = calificacion;
    }

    public String getFecha() {
        return fecha;
    }

    public String getFechaSistema() {
        return fechaSistema;
    }

    public void setFechaSistema(String fechaSistema) {
        this.fechaSistema = fechaSistema;
    }
}
