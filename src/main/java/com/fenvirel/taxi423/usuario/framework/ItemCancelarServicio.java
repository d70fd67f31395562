package com.fenvirel.taxi423.usuario.framework;

/**
 * Motivo de cancelación de un servicio, tal como se guarda en la tabla EstadoServicio.
 */
public class ItemCancelarServicio {

    private long estadoId;
    private String nombre;
    private long tipo;

    public long getEstadoId() {
        return estadoId;
    }

    public void setEstadoId(long estadoId) {
        this.estadoId = estadoId;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setTipo(long tipo) {
        this.tipo = tipo;
    }
}
