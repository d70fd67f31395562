// Stand-in for Android Image Cropper's CropImageActivity: crops the centred square of the given image to a JPEG in the cache dir, without showing a screen.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent resultado = new Intent();
        try {
            Uri origen = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE);
            resultado.putExtra(CropImage.EXTRA_RESULT_URI, recortar(origen));
            // Never RESULT_CANCELED, which the library's screen returns when the user backs out.
            setResult(RESULT_OK, resultado);
        } catch (Exception e) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, resultado);
        }
        finish();
    }

    private Uri recortar(Uri origen) throws IOException {
        if (origen == null) {
            throw new FileNotFoundException("Sin imagen que recortar");
        }
        Bitmap imagen;
        InputStream in = getContentResolver().openInputStream(origen);
        try {
            imagen = BitmapFactory.decodeStream(in);
        } finally {
            if (in != null) {
                in.close();
            }
        }
        if (imagen == null) {
            throw new IOException("No se pudo leer la imagen " + origen);
        }
        // A 400x300 image gives a 300 square at x 50, y 0, not a user-picked area as in the
        // library.
        int lado = Math.min(imagen.getWidth(), imagen.getHeight());
        Bitmap cuadrado = Bitmap.createBitmap(imagen, (imagen.getWidth() - lado) / 2,
                (imagen.getHeight() - lado) / 2, lado, lado);
        File destino = new File(getCacheDir(), "recorte_" + System.currentTimeMillis() + ".jpg");
        OutputStream out = new FileOutputStream(destino);
        try {
            if (!cuadrado.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("No se pudo escribir " + destino);
            }
        } finally {
            out.close();
        }
        return Uri.fromFile(destino);
    }
}
