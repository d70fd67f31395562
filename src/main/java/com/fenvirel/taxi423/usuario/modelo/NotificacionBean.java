/*
 * Parcelable model of a notification carrying driver details, title and message text, a location,
 * a date, ids, a rating and a nested CatalogBean. It is built either from a string key/value map
 * or by restoring from a Parcel. The map constructor parses numbers from text and the CatalogBean
 * from a JSON string, and records in susses whether every step succeeded. It stops at the first
 * failure, leaving later fields at their defaults. tipo holds one of the code constants, which
 * calificarTaxista and enviarMensaje test, and the Parcel write and read sequences must stay in
 * the same order.
 */
package com.fenvirel.taxi423.usuario.modelo;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.taxi423.usuario.utils.Utils;
import com.google.android.gms.maps.model.LatLng;

import java.util.Map;

import org.json.JSONObject;

public class NotificacionBean implements Parcelable {

    private static final String TAG = NotificacionBean.class.getSimpleName();

    /**
     * Codes compared against tipo; only TAXISTA_ASIGNADO and SERVICIO_FINALIZADO are tested inside
     * this class.
     */
    public static final int TAXISTA_ASIGNADO = 20;
    public static final int SERVICIO_FINALIZADO = 21;
    public static final int LEER_MENSAJE_SERVIDOR = 22;
    public static final int MENSAJE_TAXISTA = 23;
    public static final int SERVICIO_CANCELAR = 24;
    public static final int ESPERANDO_PASAJERO = 25;


    /**
     * Stored as a long while the codes are ints; the == comparisons widen the int constants, so
     * 21L matches SERVICIO_FINALIZADO.
     */
    private long tipo;
    private String taxistaNombre;
    private String taxistaPlaca;
    private String taxistaMovil;
    private String taxistaFoto;
    private String taxistaTelefono;
    private String titulo;
    private String mensaje;
    private String mensajeInterno;
    private double latitud;
    private double longitud;
    private long fecha;
    private String fechaString;
    private long servicioId;
    private long taxistaId;
    /**
     * True only after the map constructor finished every parse, and false if any step threw; the
     * no-argument constructor leaves it false.
     */
    private boolean susses;
    private double calificacion;
    private CatalogBean catalogBean;
    private String valorServicio;
    private boolean confirmar;


    public NotificacionBean() { }

    /**
     * Parses in the listed order. fechaString, valorServicio and confirmar are never set here and
     * stay null or false.
     */
    public NotificacionBean(Map<String, String> data) {
        try {

            // A missing key makes data.get return null, and Long.parseLong(null) throws
            // NumberFormatException, ending parsing right here with susses false.
            this.tipo = Long.parseLong(data.get("tipo"));
            this.taxistaNombre = data.get("taxistaNombre");
            this.taxistaPlaca = data.get("taxistaPlaca");
            this.taxistaMovil = data.get("taxistaMovil");
            this.taxistaFoto = data.get("taxistaFoto");
            this.taxistaTelefono = data.get("taxistaTelefono");
            this.titulo = data.get("titulo");
            this.mensaje = data.get("mensaje");
            this.mensajeInterno = data.get("mensajeInterno");
            // Double.parseDouble on a missing key throws NullPointerException, which the catch
            // below also handles.
            this.latitud = Double.parseDouble(data.get("latitud"));
            this.longitud = Double.parseDouble(data.get("longitud"));
            this.fecha = Long.parseLong(data.get("fecha"));
            this.servicioId = Long.parseLong(data.get("servicioId"));
            this.taxistaId = Long.parseLong(data.get("taxistaId"));
            this.calificacion = Double.parseDouble(data.get("calificacion"));
            // The "catalogBean" value must be JSON object text; new JSONObject throws
            // JSONException otherwise, before susses is set.
            catalogBean = new CatalogBean(new JSONObject(data.get("catalogBean")));
            // Assigned last so it becomes true only when every parse above succeeded.
            this.susses = true;
        } catch (Exception e) {
            this.susses = false;
            Utils.log(TAG, e);
        }
    }

    public long getTipo() {
        return tipo;
    }

    public void setTipo(long tipo) {
        this.tipo = tipo;
    }

    public String getTaxistaNombre() {
        return taxistaNombre;
    }

    public void setTaxistaNombre(String taxistaNombre) {
        this.taxistaNombre = taxistaNombre;
    }

    public String getTaxistaPlaca() {
        return taxistaPlaca;
    }

    public void setTaxistaPlaca(String taxistaPlaca) {
        this.taxistaPlaca = taxistaPlaca;
    }

    public String getTaxistaMovil() {
        return taxistaMovil;
    }

    public void setTaxistaMovil(String taxistaMovil) {
        this.taxistaMovil = taxistaMovil;
    }

    public String getTaxistaFoto() {
        return taxistaFoto;
    }

    public void setTaxistaFoto(String taxistaFoto) {
        this.taxistaFoto = taxistaFoto;
    }

    public String getTaxistaTelefono() {
        return taxistaTelefono;
    }

    public void setTaxistaTelefono(String taxistaTelefono) {
        this.taxistaTelefono = taxistaTelefono;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    public String getMensajeInterno() {
        return mensajeInterno;
    }

    public void setMensajeInterno(String mensajeInterno) {
        this.mensajeInterno = mensajeInterno;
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

    public long getFecha() {
        return fecha;
    }

    public void setFecha(long fecha) {
        this.fecha = fecha;
    }

    public String getFechaString() {
        return fechaString;
    }

    public void setFechaString(String fechaString) {
        this.fechaString = fechaString;
    }

    public long getServicioId() {
        return servicioId;
    }

    public void setServicioId(long servicioId) {
        this.servicioId = servicioId;
    }


    public boolean isSusses() {
        return susses;
    }

    public void setSusses(boolean susses) {
        this.susses = susses;
    }

    public long getTaxistaId() {
        return taxistaId;
    }

    public void setTaxistaId(long taxistaId) {
        this.taxistaId = taxistaId;
    }

    /**
     * True only when tipo equals SERVICIO_FINALIZADO (21).
     */
    public boolean calificarTaxista(){
        return tipo == SERVICIO_FINALIZADO;
    }

    /**
     * True only when tipo equals TAXISTA_ASIGNADO (20).
     */
    public boolean enviarMensaje(){
        return tipo == TAXISTA_ASIGNADO;
    }

    public double getCalificacion() {
        return calificacion;
    }

    public void setCalificacion(double calificacion) {
        this.calificacion = calificacion;
    }

    /**
     * Plain String.valueOf on the double, e.g. 4.5 gives "4.5" and 4 gives "4.0".
     */
    public String getCalificacionString(){
        return String.valueOf(calificacion);
    }

    public CatalogBean getCatalogBean() {
        return catalogBean;
    }

    public void setCatalogBean(CatalogBean catalogBean) {
        this.catalogBean = catalogBean;
    }

    public LatLng getLatLng(){
        return new LatLng(latitud, longitud);
    }

    public String getValorServicio() {
        return valorServicio;
    }

    public void setValorServicio(String valorServicio) {
        this.valorServicio = valorServicio;
    }

    public boolean isConfirmar() {
        return confirmar;
    }

    public void setConfirmar(boolean confirmar) {
        this.confirmar = confirmar;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.tipo);
        dest.writeString(this.taxistaNombre);
        dest.writeString(this.taxistaPlaca);
        dest.writeString(this.taxistaMovil);
        dest.writeString(this.taxistaFoto);
        dest.writeString(this.taxistaTelefono);
        dest.writeString(this.titulo);
        dest.writeString(this.mensaje);
        dest.writeString(this.mensajeInterno);
        dest.writeDouble(this.latitud);
        dest.writeDouble(this.longitud);
        dest.writeLong(this.fecha);
        dest.writeString(this.fechaString);
        dest.writeLong(this.servicioId);
        dest.writeLong(this.taxistaId);
        dest.writeDouble(this.calificacion);
        // Each boolean goes in as one byte, 1 for true and 0 for false; the reader treats any
        // non-zero byte as true.
        dest.writeByte(this.susses ? (byte) 1 : (byte) 0);
        // The nested CatalogBean is written with its class name so readParcelable can recreate it;
        // a null catalogBean is written as null.
        dest.writeParcelable(this.catalogBean, flags);
        dest.writeString(this.valorServicio);
        dest.writeByte(this.confirmar ? (byte) 1 : (byte) 0);
    }

    protected NotificacionBean(Parcel in) {
        this.tipo = in.readLong();
        this.taxistaNombre = in.readString();
        this.taxistaPlaca = in.readString();
        this.taxistaMovil = in.readString();
        this.taxistaFoto = in.readString();
        this.taxistaTelefono = in.readString();
        this.titulo = in.readString();
        this.mensaje = in.readString();
        this.mensajeInterno = in.readString();
        this.latitud = in.readDouble();
        this.longitud = in.readDouble();
        this.fecha = in.readLong();
        this.fechaString = in.readString();
        this.servicioId = in.readLong();
        this.taxistaId = in.readLong();
        this.calificacion = in.readDouble();
        this.susses = in.readByte() != 0;
        // CatalogBean's class loader lets readParcelable find the class named in the stream; a
        // null written by writeParcelable reads back as null.
        this.catalogBean = in.readParcelable(CatalogBean.class.getClassLoader());
        this.valorServicio = in.readString();
        this.confirmar = in.readByte() != 0;
    }

    /**
     * Static CREATOR that Android uses to rebuild NotificacionBean instances and arrays from a
     * Parcel through the protected constructor.
     */
    public static final Parcelable.Creator<NotificacionBean> CREATOR = new Parcelable.Creator<NotificacionBean>() {
        @Override
        public NotificacionBean createFromParcel(Parcel source) {
            return new NotificacionBean(source);
        }

        @Override
        public NotificacionBean[] newArray(int size) {
            return new NotificacionBean[size];
        }
    };
}
