/*
 * Holds one user's profile and account data and moves it between a server JSON format, a request
 * JSON object and an Android Parcel. jsonToUserBean builds an instance from a server reply, toJson
 * produces the request body, and writeToParcel with the Parcel constructor carry the object across
 * components. The string getters turn null or the text "null" into an empty string and store that
 * back. empresaId is static, so one value is shared by every instance, and parsing a reply or
 * unparcelling can change it.
 */
package com.fenvirel.taxi423.usuario.modelo;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.taxi423.usuario.utils.Utils;
import com.google.gson.annotations.Expose;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonaBean implements Parcelable {

    private static final String TAG = PersonaBean.class.getSimpleName();

    /**
     * Static, so every instance and both accessors see one value. It starts at 75 and is replaced
     * whenever jsonToUserBean reads an "empresaId" key or a Parcel is read.
     */
    public static long empresaId = 75;
    @Expose
    private long id;
    private long _id, idDispositivo;
    @Expose
    private String name;
    @Expose
    private String lastname;
    @Expose
    private String fullName;
    @Expose
    private String numberPhone1;
    @Expose
    private String numberPhone2;
    @Expose
    private String user;
    @Expose
    private String password;
    @Expose
    private String password2;
    @Expose
    private String email;
    @Expose
    private boolean actualizarCodigoGcm, actualizarPassword = false;
    @Expose
    private String codigoGcm;
    @Expose
    private String estado;
    @Expose
    private String ip;
    @Expose
    private String software;
    private Date registred;
    @Expose
    private String imagen;
    private boolean success, jornada, terminosCondiciones;
    private String mensaje, movil;
    private int estadoServidor;
    @Expose
    private String imagenPerfil;
    @Expose
    private boolean solicitarClave = false;


    public PersonaBean() {
    }

    public String getCodigoGcm() {
        return codigoGcm;
    }

    public void setCodigoGcm(String codigoGcm) {
        this.codigoGcm = codigoGcm;
    }

    public boolean isActualizarCodigoGcm() {
        return actualizarCodigoGcm;
    }

    public void setActualizarCodigoGcm(boolean actualizarCodigoGcm) {
        this.actualizarCodigoGcm = actualizarCodigoGcm;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    /**
     * Normalises and writes back, so after one call the field holds "" instead of null or any
     * casing of "null" (for example "NULL" becomes ""). Later reads of the raw field, as in
     * toJson, then see "". The other string getters written in this form do the same.
     */
    public String getName() {
        name = name == null ? "" : name.equalsIgnoreCase("null") ? "" : name;
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastname() {
        lastname = lastname == null ? "" : lastname.equalsIgnoreCase("null") ? "" : lastname;
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    /**
     * Built from the raw name and lastname fields, not from the value given to setFullName, which
     * only travels through the Parcel. If a field has never passed through its getter, a null part
     * appears as "null" in the result.
     */
    public String getFullName() {
        return name + " " + lastname;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getNumberPhone1() {
        numberPhone1 = numberPhone1 == null ? "" : numberPhone1.equalsIgnoreCase("null") ? "" : numberPhone1;
        return numberPhone1;
    }

    public void setNumberPhone1(String numberPhone1) {
        this.numberPhone1 = numberPhone1;
    }

    public String getNumberPhone2() {
        numberPhone2 = numberPhone2 == null ? "" : numberPhone2.equalsIgnoreCase("null") ? "" : numberPhone2;
        return numberPhone2;
    }

    public void setNumberPhone2(String numberPhone2) {
        this.numberPhone2 = numberPhone2;
    }

    public String getUser() {
        user = user == null ? "" : user.equalsIgnoreCase("null") ? "" : user;
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public boolean isActualizarPassword() {
        return actualizarPassword;
    }

    public void setActualizarPassword(boolean actualizarPassword) {
        this.actualizarPassword = actualizarPassword;
    }

    public String getPassword() {
        password = password == null ? "" : password.equalsIgnoreCase("null") ? "" : password;

        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        email = email == null ? "" : email.equalsIgnoreCase("null") ? "" : email;
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isJornada() {
        return jornada;
    }

    public void setJornada(boolean jornada) {
        this.jornada = jornada;
    }

    public int getEstadoServidor() {
        return estadoServidor;
    }

    public void setEstadoServidor(int estadoServidor) {
        this.estadoServidor = estadoServidor;
    }

    public Date getRegistred() {
        return registred;
    }

    public void setRegistred(Date registred) {
        this.registred = registred;
    }

    public String getEstado() {
        estado = estado == null ? "" : estado.equalsIgnoreCase("null") ? "" : estado;
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getIp() {
        ip = ip == null ? "" : ip.equalsIgnoreCase("null") ? "" : ip;
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getSoftware() {
        software = software == null ? "" : software.equalsIgnoreCase("null") ? "" : software;
        return software;
    }

    public void setSoftware(String software) {
        this.software = software;
    }

    public boolean isSuccess() {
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

    public String getImagenPerfil() {
        return imagenPerfil;
    }

    public void setImagenPerfil(String imagenPerfil) {
        this.imagenPerfil = imagenPerfil;
    }

    public String getImagen() {
        return imagen;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }

    public long getEmpresaId() {
        return empresaId;
    }

    /**
     * Writes the static field through an instance, so the change is seen by all instances.
     */
    public void setEmpresaId(long empresaId) {
        this.empresaId = empresaId;
    }

    public String getMovil() {
        return movil;
    }

    public void setMovil(String movil) {
        this.movil = movil;
    }

    public long getIdDispositivo() {
        return idDispositivo;
    }

    public void setIdDispositivo(long idDispositivo) {
        this.idDispositivo = idDispositivo;
    }

    public boolean isTerminosCondiciones() {
        return terminosCondiciones;
    }

    public void setTerminosCondiciones(boolean terminosCondiciones) {
        this.terminosCondiciones = terminosCondiciones;
    }

    /**
     * Builds the request body from the raw fields (id, name, lastname, password, numberPhone1,
     * email) plus a nested "empresa" object holding the shared empresaId. If put throws, the error
     * is logged and the object built so far is returned.
     */
    public JSONObject toJson() {

        JSONObject usuario = new JSONObject();
        try {
            usuario.put("id", id);
            usuario.put("name", name);
            usuario.put("lastname", lastname);
            usuario.put("password", password);
            usuario.put("numberPhone1", numberPhone1);
            usuario.put("email", email);

            JSONObject empresa = new JSONObject();
            empresa.put("id", empresaId);

            usuario.put("empresa", empresa);

        } catch (JSONException e) {
            Utils.log(TAG, e);
        }

        return usuario;
    }

    /**
     * A new instance is created before any JSON is read, so a parse error returns a partly filled
     * bean rather than null. Each key is copied only if present. A type mismatch in the outer
     * block stops all fields after it.
     */
    public static PersonaBean jsonToUserBean(JSONObject jsonObject) {
        PersonaBean usuarioBean = null;

        try {
            usuarioBean = new PersonaBean();

            if (jsonObject.has("success")) {
                usuarioBean.setSuccess(jsonObject.getBoolean("success"));
            }

            if (jsonObject.has("mensaje")) {
                usuarioBean.setMensaje(jsonObject.getString("mensaje"));
            }

            // Profile fields are copied only when "success" is true. A reply such as
            // {"success":false,"mensaje":"x"} yields a bean with just mensaje set and everything
            // else at defaults.
            if (usuarioBean.isSuccess()) {
                if (jsonObject.has("id")) {
                    usuarioBean.setId(jsonObject.getLong("id"));
                }

                if (jsonObject.has("name")) {
                    usuarioBean.setName(jsonObject.getString("name"));
                }

                if (jsonObject.has("lastname")) {
                    usuarioBean.setLastname(jsonObject.getString("lastname"));
                }

                if (jsonObject.has("fullName")) {
                    usuarioBean.setFullName(jsonObject.getString("fullName"));
                }

                if (jsonObject.has("numberPhone1")) {

                    usuarioBean.setNumberPhone1(jsonObject.getString("numberPhone1"));
                }

                if (jsonObject.has("numberPhone2")) {
                    usuarioBean.setNumberPhone2(jsonObject.getString("numberPhone2"));
                }

                if (jsonObject.has("user")) {
                    usuarioBean.setUser(jsonObject.getString("user"));
                }

                if (jsonObject.has("email")) {
                    usuarioBean.setEmail(jsonObject.getString("email"));
                }

                if (jsonObject.has("registred")) {

                    // Parsed in its own try, so a non-numeric "registred" value is logged and the
                    // remaining fields are still read. The number becomes a Date in milliseconds
                    // since the epoch.
                    try {
                        usuarioBean.setRegistred(new Date(jsonObject.getLong("registred")));
                    } catch (JSONException e) {
                        Utils.log(TAG, e);
                    }
                }

                if (jsonObject.has("estado")) {
                    usuarioBean.setEstado(jsonObject.getString("estado"));
                }

                if (jsonObject.has("ip")) {
                    usuarioBean.setIp(jsonObject.getString("ip"));
                }

                if (jsonObject.has("software")) {
                    usuarioBean.setSoftware(jsonObject.getString("software"));
                }

                if (jsonObject.has("imagen")) {
                    usuarioBean.setImagen(jsonObject.getString("imagen"));
                }

                if (jsonObject.has("imagenPerfil")) {
                    usuarioBean.setImagenPerfil(jsonObject.getString("imagenPerfil"));
                }

                // The server names differ here: "enTurno" fills jornada and "actividadId" fills
                // estadoServidor.
                if (jsonObject.has("enTurno")) {
                    usuarioBean.setJornada(jsonObject.getBoolean("enTurno"));
                }

                if (jsonObject.has("actividadId")) {
                    usuarioBean.setEstadoServidor(jsonObject.getInt("actividadId"));
                }

                // Goes through the instance setter, so reading any successful reply with this key
                // changes empresaId for every instance.
                if (jsonObject.has("empresaId")) {
                    usuarioBean.setEmpresaId(jsonObject.getLong("empresaId"));
                }

                if (jsonObject.has("movil")) {
                    usuarioBean.setMovil(jsonObject.getString("movil"));
                }

                if (jsonObject.has("idDispositivo")) {
                    usuarioBean.setIdDispositivo(jsonObject.getLong("idDispositivo"));
                }
            }

        } catch (JSONException e) {
            Utils.log(TAG, e);
        }

        return usuarioBean;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this._id);
        dest.writeString(this.name);
        dest.writeString(this.lastname);
        dest.writeString(this.fullName);
        dest.writeString(this.numberPhone1);
        dest.writeString(this.numberPhone2);
        dest.writeString(this.user);
        dest.writeString(this.password);
        dest.writeString(this.email);
        // A null date is stored as -1, and the reader maps -1 back to null.
        dest.writeLong(registred != null ? registred.getTime() : -1);
        dest.writeString(this.estado);
        dest.writeString(this.ip);
        dest.writeString(this.software);
        dest.writeByte(this.success ? (byte) 1 : (byte) 0);
        dest.writeString(this.mensaje);
        dest.writeString(this.imagenPerfil);
        dest.writeLong(this.empresaId);
        dest.writeString(this.movil);
        dest.writeLong(this.idDispositivo);
    }

    /**
     * Reads the values in exactly the order writeToParcel wrote them. Only CREATOR calls it.
     */
    protected PersonaBean(Parcel in) {
        this.actualizarPassword = false;
        this.solicitarClave = false;
        this.id = in.readLong();
        this._id = in.readLong();
        this.name = in.readString();
        this.lastname = in.readString();
        this.fullName = in.readString();
        this.numberPhone1 = in.readString();
        this.numberPhone2 = in.readString();
        this.user = in.readString();
        this.password = in.readString();
        this.email = in.readString();
        long tmpRegistred = in.readLong();
        this.registred = tmpRegistred == -1 ? null : new Date(tmpRegistred);
        this.estado = in.readString();
        this.ip = in.readString();
        this.software = in.readString();
        this.success = in.readByte() != 0;
        this.mensaje = in.readString();
        this.imagenPerfil = in.readString();
        // Assigns the static field, so unparcelling any instance overwrites the value shared by
        // all.
        this.empresaId = in.readLong();
        this.movil = in.readString();
        this.idDispositivo = in.readLong();
    }

    /**
     * Android uses this when a PersonaBean is read from a Parcel or Bundle, and newArray sizes
     * typed arrays.
     */
    public static final Creator<PersonaBean> CREATOR = new Creator<PersonaBean>() {
        @Override
        public PersonaBean createFromParcel(Parcel source) {
            return new PersonaBean(source);
        }

        @Override
        public PersonaBean[] newArray(int size) {
            return new PersonaBean[size];
        }
    };

    public String getPassword2() {
        return password2;
    }

    public void setPassword2(String password2) {
        this.password2 = password2;
    }

    public boolean isSolicitarClave() {
        return solicitarClave;
    }

    public void setSolicitarClave(boolean solicitarClave) {
        this.solicitarClave = solicitarClave;
    }
}
