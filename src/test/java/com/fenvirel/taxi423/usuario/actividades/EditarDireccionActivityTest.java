/*
 * Drives EditarDireccionActivity end to end against the server. An address stored on the server
 * and copied locally is opened, and the reverse geocoder fills the street fields from the map
 * center. Moving the map refills them. An empty door number blocks saving with a field error and
 * no toast, and a valid save updates both the server copy and the local DireccionDao row. A second
 * pass with no geocoder answer checks that typed fields alone save the same address format.
 */
package com.fenvirel.taxi423.usuario.actividades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;

import com.fenvirel.taxi423.usuario.AnfitrionGeocoder;
import com.fenvirel.taxi423.usuario.Entorno;
import com.fenvirel.taxi423.usuario.PruebaApp;
import com.fenvirel.taxi423.usuario.R;
import com.fenvirel.taxi423.usuario.dao.DireccionDao;
import com.fenvirel.taxi423.usuario.modelo.DireccionBean;
import com.fenvirel.taxi423.usuario.modelo.PersonaBean;
import com.fenvirel.taxi423.usuario.modelo.Respuesta;
import com.fenvirel.taxi423.usuario.sync.NetworkUtilities;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class EditarDireccionActivityTest extends PruebaApp {

    /**
     * The id must name an EditText in the activity, or the cast fails.
     */
    private static String txt(EditarDireccionActivity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    @Test
    public void geocodificaElCentroMarcaVaciosYGuardaEnServidorYLocal() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // North of 4.605 the geocoder answers Calle 26, south of it Carrera 7.
        AnfitrionGeocoder.direccion = (lat, lng) -> lat > 4.605 ? "Calle 26 # 13-19, Bogotá" : "Carrera 7 # 32-16";
        PersonaBean u = Entorno.usuarioLogeado();
        // r holds the directory id that is compared with the local row's id after saving.
        Respuesta r = ListadoDireccionesActivityTest.direccionesEnServidor(u);
        DireccionDao dao = DireccionDao.getInstance(Entorno.contexto());
        // Copies the server's addresses into the local table, so the activity starts from a
        // locally stored bean.
        dao.insert(NetworkUtilities.getDirecciones(u));
        DireccionBean bean = dao.getAllDireccionBean().get(0);
        // Door number 20 is set only on the bean that is passed in, while the street fields come
        // from the geocoder.
        bean.setNumeroPuerta("20");

        Intent intent = new Intent(Entorno.contexto(), EditarDireccionActivity.class).putExtra("direccionBean", bean);
        EditarDireccionActivity a = Robolectric.buildActivity(EditarDireccionActivity.class, intent).setup().get();
        // Waits for the geocoder answer. "Calle 26 # 13-19" splits into type Calle, name 26 and
        // duplicador 13, while the door number keeps the bean's 20.
        Entorno.esperar(() -> txt(a, R.id.txtTipoVia).equals("Calle"));
        assertEquals("26", txt(a, R.id.txtNombreVia));
        assertEquals("13", txt(a, R.id.txtDuplicador));
        assertEquals("20", txt(a, R.id.txtNumeroPuerta));
        assertEquals("Oficina", txt(a, R.id.txtDescripcion));

        GoogleMap[] mapa = new GoogleMap[1];
        ((MapView) a.findViewById(R.id.mapview)).getMapAsync(m -> mapa[0] = m);
        Entorno.esperar(() -> mapa[0] != null);
        // Latitude 4.6019 lies south of 4.605, so the geocoder now answers "Carrera 7 # 32-16".
        // The asserts below show the door number is cleared rather than taken as 16.
        mapa[0].arrastrar(new LatLng(4.6019, -74.0721));
        Entorno.esperar(() -> txt(a, R.id.txtTipoVia).equals("Carrera"));
        assertEquals("7", txt(a, R.id.txtNombreVia));
        assertEquals("32", txt(a, R.id.txtDuplicador));
        assertEquals("", txt(a, R.id.txtNumeroPuerta));

        a.findViewById(R.id.btnEditarDireccion).performClick();
        EditText puerta = a.findViewById(R.id.txtNumeroPuerta);
        // The empty door number is reported on the field itself, and no toast appears.
        assertEquals(a.getText(R.string.campo_requerido), puerta.getError());
        assertNull(ShadowToast.getLatestToast());

        puerta.setText("16");
        // the user corrects the street name by hand
        ((EditText) a.findViewById(R.id.txtNombreVia)).setText("7A");
        ((EditText) a.findViewById(R.id.txtDescripcion)).setText("Oficina nueva");
        a.findViewById(R.id.btnEditarDireccion).performClick();
        Entorno.esperar(a::isFinishing);
        assertEquals("Dirección actualizada", ShadowToast.getTextOfLatestToast());

        DireccionBean local = dao.getAllDireccionBean().get(0);
        assertEquals(r.getDirectorioId(), local.getId());
        // The expected text is tipo via, two spaces, the hand-typed 7A (which wins over the
        // geocoder's 7), then "# 32 - 16".
        assertEquals("Carrera  7A # 32 - 16", local.getDireccion());
        assertEquals("Oficina nueva", local.getDescripcion());
        // The saved latitude matches the moved map point exactly.
        assertEquals(4.6019, local.getLatitud(), 1e-9);
        DireccionBean remota = NetworkUtilities.getDirecciones(u).get(0);
        assertEquals("Carrera  7A # 32 - 16", remota.getDireccion());
        // The server's copy is only checked to lie south of 4.605, not to match the exact point.
        assertTrue(remota.getLatitud() < 4.605);

        // with no answer from the geocoder the user types the whole address again
        AnfitrionGeocoder.direccion = null;
        // The door number is set on the bean so the second activity shows 16; with no geocoder
        // answer, the street fields must be typed in.
        local.setNumeroPuerta("16");
        EditarDireccionActivity b = Robolectric.buildActivity(EditarDireccionActivity.class,
                new Intent(Entorno.contexto(), EditarDireccionActivity.class).putExtra("direccionBean", local)).setup().get();
        Entorno.esperar(() -> txt(b, R.id.txtNumeroPuerta).equals("16"));
        ((EditText) b.findViewById(R.id.txtTipoVia)).setText("Carrera");
        ((EditText) b.findViewById(R.id.txtNombreVia)).setText("7A");
        ((EditText) b.findViewById(R.id.txtDuplicador)).setText("32");
        ((EditText) b.findViewById(R.id.txtNumeroPuerta)).setText("16");
        b.findViewById(R.id.btnEditarDireccion).performClick();
        Entorno.esperar(b::isFinishing);
        // Typing the fields by hand gives the same address text as the geocoded save.
        assertEquals("Carrera  7A # 32 - 16", dao.getAllDireccionBean().get(0).getDireccion());
    }
}
