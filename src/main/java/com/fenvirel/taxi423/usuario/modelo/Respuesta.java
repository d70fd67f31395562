/*
 * Holds the outcome of a server request: the success flag, a message, and the ids and price string
 * returned for a service and its origin and destination directory entries. Unset ids are 0, and
 * unset strings are null.
 */
package com.fenvirel.taxi423.usuario.modelo;

public class Respuesta {

    private boolean success;
    private String mensaje;
    private long servicioId;
    private long directorioId, directorioIdDestino;
    private String precio;


    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    public long getServicioId() {
        return servicioId;
    }

    public void setServicioId(long servicioId) {
        this.servicioId = servicioId;
    }

    public long getDirectorioId() {
        return directorioId;
    }

    public void setDirectorioId(long directorioId) {
        this.directorioId = directorioId;
    }

    public String getPrecio() {
        return precio;
    }

    public void setPrecio(String precio) {
        this.precio = precio;
    }

    public long getDirectorioIdDestino() {
        return directorioIdDestino;
    }

    public void setDirectorioIdDestino(long directorioIdDestino) {
        this.directorioIdDestino = directorioIdDestino;
    }
}
