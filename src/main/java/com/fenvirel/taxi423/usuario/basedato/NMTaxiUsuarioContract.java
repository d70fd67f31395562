/*
 * Column-name constants for the local SQLite tables, one interface per table, so the helper and
 * other code build SQL from the same strings. Interfaces that extend BaseColumn inherit _id,
 * eliminado and fechaSistema. EstadoServicioColumn, UbicacionTaxiColumn and NotificacionColumn do
 * not extend it. Names such as latitud repeat across interfaces and only need to be unique within
 * one table.
 */
package com.fenvirel.taxi423.usuario.basedato;

public class NMTaxiUsuarioContract {

    /**
     * Columnas básicas compartida por todas las tablas.
     */
    public interface BaseColumn {
        /**
         * "_id" is the key column name Android cursor adapters expect; User and Direcciones use it
         * as their local autoincrement key.
         */
        String ID = "_id";
        String ELIMINADO = "eliminado";
        String FECHA_SISTEMA = "fechaSistema";
    }


    /**
     * Tabla con la información Personal  de los Taxistas. (Tabla: User)*
     */

    public interface UserBeanColumn extends BaseColumn {

        /**
         * Holds the server's user id, kept apart from the local _id key, even though the column is
         * literally named "id".
         */
        String USER_ID = "id";
        String ESTADO_SERVIDOR = "actividadId";
        String NAME = "name";
        String LASTNAME = "lastname";
        String FULLNAME = "fullName";
        String NUMBERPHONE1 = "numberPhone1";
        String NUMBERPHONE2 = "numberPhone2";
        String USER = "user";
        String PASSWORD = "password";
        String EMAIL = "email";
        String REGISTRED = "registred";
        String ESTADO = "estado";
        String IP = "ip";
        String SOFTWARE = "software";
        String IMAGEN_PERFIL = "imagenPerfil";
        String EMPRESA_ID = "empresaId";
        String MOVIL = "movil";
        String DISPOSITIVO_ID = "idDispositivo";

        String SUCCESS = "success";
        String MENSAJE = "mensaje";
        String IMAGEN = "imagen";
        String TERMINOS_CONDICIONES = "terminosCondiciones";
        String TURNO = "enTurno";
    }

    /**
     * Tabla controla todos los estado, más todos los motivos de cancelacion de servicio del USUARIO y TAXISTA. (Tabla: EstadoServicio)
     */
    public interface EstadoServicioColumn {
        /**
         * Local autoincrement key; the rows seeded in onUpgrade leave it to SQLite and fill
         * ESTADO_ID with their own numbers.
         */
        String ESTADO_ID_LOCAL = "estadoServicioId";
        String ESTADO_ID = "id";
        String NOMBRE = "nombre";
        String TIPO = "tipo";
    }

    /**
     * Tabla con Historial de Servicio Realizados. (Tabla: HistorialServicio)
     */
    public interface HistorialServicioColumn extends BaseColumn {
        /**
         * Here "id" is the table's own autoincrement key, unlike User, where the "id" column holds
         * a server value.
         */
        String HISTORIA_SERVICIO_ID = "id";
        String SERVICIO_ID = "servicioId";
        String VEHICULO_ID = "vehiculoId";
        String MOVIL = "movil";
        String PLACA = "placa";
        String EMPRESA_ID = "empresaId";
        String DIRECCION_INICIO = "direccionInicio";
        String LATITUD = "latitud";
        String LONGITUD = "longitud";
        String VALOR = "valor";
        String CALIFICACION = "calificacion";
    }

    /**
     * Tabla con las Direcciones rápidas. (Tabla Direcciones)
     */
    public interface DireccionColumn extends BaseColumn {
        String DIRECCION_ID = "DireccionId";
        String DIRECCION = "direccion";
        String DESCRIPCION = "descripcion";
        String LATITUD = "latitud";
        String LONGITUD = "longitud";
        String ESTADO = "Estado";
    }

    /**
     * Clase de contrato para Historico de UbicacionTaxista. (Tabla UbicacionTaxi)
     */
    public interface UbicacionTaxiColumn {
        /**
         * Declared INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite assigns the next rowid
         * when an insert leaves it out.
         */
        String UBICACION_TAXI_ID = "ubicacionTaxiId";
        String MOVIL_ID = "movilId";
        String FECHA = "fecha";
        String LATITUD = "latitud";
        String LONGITUD = "longitud";
        String SUCCESS = "success";
        String ANGULO = "angulo";
        String SERVICIO_ID = "servicioId";
    }

    /**
     * Clase de contrato para Notificación. (Tabla ninguna)
     */
    public interface NotificacionColumn {
        /**
         * Field names for notification data; onCreate builds no table from them.
         */
        String TITULO = "titulo";
        String MENSAJE_INTERNO = "mensajeInterno";
        String TAXISTA_ID = "taxistaId";
        String TAXISTA_MOVIL = "taxistaMovil";
        String TAXISTA_NOMBRE = "taxistaNombre";
        String TAXISTA_PLACA = "taxistaPlaca";
        String TAXISTA_TELEFONO = "taxistaTelefono";
        String TAXISTA_FOTO = "taxistaFoto";
        String FECHA = "fecha";
        String LATITUD = "latitud";
        String LONGITUD = "longitud";
        String SERVICIO_ID = "servicioId";
        String TYPE = "tipo";
        String CALIFICACION = "calificacion";
        String MSG = "mensaje";
    }

}
