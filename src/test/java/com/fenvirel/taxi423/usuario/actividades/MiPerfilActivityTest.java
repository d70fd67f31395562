/*
 * Exercises the profile screen from end to end with a logged-in user. It loads the stored fields,
 * rejects a bad phone, email and missing current password, and rejects a mismatched new password
 * without saving anything. It then picks a gallery image and runs it through the cropper, and
 * finally saves. After the save, the local user, the saved photo file and the server all reflect
 * the edits. Pressing back returns the image name and full name to the caller. Each step builds on
 * the state the previous one left in the same activity.
 */
package com.fenvirel.taxi423.usuario.actividades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fenvirel.taxi423.usuario.Entorno;
import com.fenvirel.taxi423.usuario.PruebaApp;
import com.fenvirel.taxi423.usuario.R;
import com.fenvirel.taxi423.usuario.dao.UserBeanDao;
import com.fenvirel.taxi423.usuario.modelo.PersonaBean;
import com.fenvirel.taxi423.usuario.sync.NetworkUtilities;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class MiPerfilActivityTest extends PruebaApp {

    /**
     * Typed lookup for the screen's text fields; both helpers assume the id belongs to an
     * EditText.
     */
    private static EditText campo(Activity a, int id) {
        return a.findViewById(id);
    }

    private static void escribir(Activity a, int id, String texto) {
        campo(a, id).setText(texto);
    }

    @Test
    public void validaCambiaFotoRecortadaYGuardaLocalServidorYArchivo() throws Exception {
        PersonaBean u = Entorno.usuarioLogeado();
        MiPerfilActivity a = Robolectric.buildActivity(MiPerfilActivity.class).setup().get();
        ShadowActivity sa = shadowOf(a);
        assertEquals("Ana", campo(a, R.id.txtNombre).getText().toString());
        assertEquals("3001234567", campo(a, R.id.txtCelular1).getText().toString());
        assertEquals(u.getEmail(), campo(a, R.id.txtEmail).getText().toString());

        // "300-12" fails the phone check and "ana@" fails the email check, so a single save
        // attempt reports both errors at once.
        escribir(a, R.id.txtCelular1, "300-12");
        escribir(a, R.id.txtEmail, "ana@");
        ((CheckBox) a.findViewById(R.id.checkCambiarContraseña)).setChecked(true);
        assertEquals(View.VISIBLE, a.findViewById(R.id.rowContraseñaActual).getVisibility());
        sa.clickMenuItem(R.id.action_save);
        assertEquals("Numero no válido", campo(a, R.id.txtCelular1).getError().toString());
        assertEquals("E-mail no válido", campo(a, R.id.txtEmail).getError().toString());
        assertEquals(a.getString(R.string.error_field_required), campo(a, R.id.txtContraseñaActual).getError().toString());

        escribir(a, R.id.txtCelular1, "3109876543");
        escribir(a, R.id.txtEmail, u.getEmail());
        // In this fixture the current password is the same string as the user's first phone
        // number.
        escribir(a, R.id.txtContraseñaActual, "3001234567");
        escribir(a, R.id.txtContraseñaNueva, "nueva1");
        escribir(a, R.id.txtConfirmarContraseña, "otra");
        // All fields now pass except the confirmation, which differs from the new password and
        // blocks the save.
        sa.clickMenuItem(R.id.action_save);
        assertEquals("La contraseña no coinciden", campo(a, R.id.txtConfirmarContraseña).getError().toString());
        // The stored phone is still the original, and no toast appeared, which shows the failed
        // save wrote nothing.
        assertEquals("3001234567", UserBeanDao.getInstance(a).getUserBean().getNumberPhone1());
        assertNull(ShadowToast.getLatestToast());

        // The photo button starts a pick-for-result; its intent is reused as the key when the
        // result is delivered back.
        a.findViewById(R.id.imgTomarFoto).performClick();
        Intent galeria = sa.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, galeria.getAction());
        File jpg = new File(a.getCacheDir(), "galeria.jpg");
        // Writes a real 40×30 JPEG into the cache so the screen has a readable image to hand to
        // the cropper.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
        sa.receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));

        Intent recorte = sa.getNextStartedActivityForResult().intent;
        // Only create() is run; the cropper finishes during creation, and its result code and
        // intent are then forwarded as the crop result.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, recorte).create().get();
        assertTrue(cropper.isFinishing());
        sa.receiveResult(recorte, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        escribir(a, R.id.txtNombre, "Ana María");
        escribir(a, R.id.txtConfirmarContraseña, "nueva1");
        sa.clickMenuItem(R.id.action_save);
        // Saving completes off the main flow, so the test waits for the toast before reading the
        // stored data.
        Entorno.esperar(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Contraseña y datos actualizados", ShadowToast.getTextOfLatestToast());

        // The screen names the profile image after the user id, for example id 12 becomes
        // "12.jpg". The local bean, the saved file and the result extra all use this name.
        String imagen = u.getId() + ".jpg";
        PersonaBean local = UserBeanDao.getInstance(a).getUserBean();
        assertEquals("Ana María", local.getName());
        assertEquals("3109876543", local.getNumberPhone1());
        assertEquals(imagen, local.getImagenPerfil());
        // The cropped image must have been written as a non-empty file under the "fotoPerfil"
        // external files directory.
        assertTrue(new File(a.getExternalFilesDir("fotoPerfil"), imagen).length() > 0);
        // Logging in with the new password, and seeing the new name and phone, proves the server
        // received the update.
        PersonaBean servidor = NetworkUtilities.authenticate(u.getEmail(), "nueva1");
        assertTrue(servidor.isSuccess());
        assertEquals("Ana María", servidor.getName());
        assertEquals("3109876543", servidor.getNumberPhone1());

        // Back returns RESULT_OK with the image name and the full name: the edited first name
        // followed by the surname.
        a.onBackPressed();
        assertEquals(Activity.RESULT_OK, sa.getResultCode());
        assertEquals(imagen, sa.getResultIntent().getStringExtra("nombreImagen"));
        assertEquals("Ana María Pérez", sa.getResultIntent().getStringExtra("nombreUsuario"));
    }
}
