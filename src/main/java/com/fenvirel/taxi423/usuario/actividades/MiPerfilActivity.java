/*
 * Shows the signed-in user's profile, lets them edit it, and saves it locally and to the server.
 * The fields are filled from the inherited personaBean, and the stored photo is loaded from the
 * app's external "fotoPerfil" folder. Picking an image from the gallery opens a crop screen, and
 * the cropped file's path replaces urlImagen. The save menu item validates the inputs and then
 * runs GuardarImagen. That task Base64-encodes the image at urlImagen into the bean, updates the
 * DAO, sends the bean to the server, and on success writes the photo as "<id>.jpg". onBackPressed
 * returns the bean's image name and full name to the caller.
 */
package com.fenvirel.taxi423.usuario.actividades;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirel.taxi423.usuario.NMTaxiUsuarioApp;
import com.fenvirel.taxi423.usuario.R;
import com.fenvirel.taxi423.usuario.dao.UserBeanDao;
import com.fenvirel.taxi423.usuario.modelo.Respuesta;
import com.fenvirel.taxi423.usuario.sync.NetworkUtilities;
import com.fenvirel.taxi423.usuario.utils.Utils;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MiPerfilActivity extends BaseActionBarActivity
{

	private EditText txtNombre, txtCelular1, txtCelular2, txtEmail;
	private EditText txtcontraseñaActual, txtcontraseñaNueva, txtconfirmarContraseña;
	private TableRow contraseñaActual, contraseñaNueva, confirmarContraseña;
	private CheckBox checkCambiarContraseña;
	private ImageView imagenPerfil;
	private TextView txtPerfil, txtGrupo;
	/**
	 * Last bitmap loaded from disk, set by cargarFoto and by CopiarFoto.
	 */
	private Bitmap bmp;
	private ImageButton imgTomarFoto;
	private UserBeanDao personaBeanDao;
	/**
	 * Request code for the gallery pick, told apart in onActivityResult from
	 * CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
	 */
	private static final int GALERIA = 1;
	/**
	 * Path of the photo the save task will encode. It stays null until cargarFoto finds the folder
	 * or a crop returns, and while null no image is sent.
	 */
	private String urlImagen;
	/**
	 * While false the text fields are disabled and the save menu is not inflated. No code here
	 * assigns it.
	 */
	private boolean swEditar = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mi_perfil);

		configurarActionBar(true);

		personaBeanDao = UserBeanDao.getInstance(this);

		txtNombre = (EditText) findViewById(R.id.txtNombre);
		txtCelular1 = (EditText) findViewById(R.id.txtCelular1);
		txtCelular2 = (EditText) findViewById(R.id.txtCelular2);
		txtEmail = (EditText) findViewById(R.id.txtEmail);
		txtPerfil = (TextView) findViewById(R.id.txtPerfil);
		txtGrupo = (TextView) findViewById(R.id.txtGrupo);
		imagenPerfil = (ImageView) findViewById(R.id.imagenPerfil);
		imgTomarFoto = (ImageButton) findViewById(R.id.imgTomarFoto);
		imgTomarFoto.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				abrirGaleria();
			}
		});

		// These three rows are shown or hidden together by the checkbox below, so the password
		// fields start in whatever visibility the layout gives them.
		contraseñaActual = (TableRow) findViewById(R.id.rowContraseñaActual);
		contraseñaNueva = (TableRow) findViewById(R.id.rowContraseñaNueva);
		confirmarContraseña = (TableRow) findViewById(R.id.rowConfirmarContraseña);

		txtcontraseñaActual = (EditText) findViewById(R.id.txtContraseñaActual);
		txtcontraseñaNueva = (EditText) findViewById(R.id.txtContraseñaNueva);
		txtconfirmarContraseña = (EditText) findViewById(R.id.txtConfirmarContraseña);

		checkCambiarContraseña = (CheckBox) findViewById(R.id.checkCambiarContraseña);
		checkCambiarContraseña.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					contraseñaActual.setVisibility(View.VISIBLE);
					contraseñaNueva.setVisibility(View.VISIBLE);
					confirmarContraseña.setVisibility(View.VISIBLE);
				}
				else
				{
					contraseñaActual.setVisibility(View.GONE);
					contraseñaNueva.setVisibility(View.GONE);
					confirmarContraseña.setVisibility(View.GONE);
				}
			}
		});

		// Must run after every findViewById above, since it writes into these views.
		llenarTextos();
	}

	private void abrirGaleria()
	{
		try
		{
			Intent i = new Intent(Intent.ACTION_PICK);
			i.setType("image/*");
			startActivityForResult(i, GALERIA);
		}
		catch (ActivityNotFoundException anfe)
		{
			// Caught before the generic Exception because it is the specific error
			// startActivityForResult throws when no app can handle the pick.
			log(ERROR, anfe);
			Toast.makeText(mContext, "No se encontró ninguna aplicación de galería para seleccionar foto", Toast.LENGTH_SHORT).show();
		}
		catch (Exception e)
		{
			log(ERROR, e);
			Toast.makeText(mContext, e.toString(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

	}

	private void llenarTextos()
	{
		txtNombre.setText(personaBean.getName());
		txtCelular1.setText(personaBean.getNumberPhone1());
		txtCelular2.setText(personaBean.getNumberPhone2());
		txtEmail.setText(personaBean.getEmail());

		if (!swEditar)
		{
			txtNombre.setEnabled(false);
			txtCelular1.setEnabled(false);
			txtCelular2.setEnabled(false);
			txtEmail.setEnabled(false);
			txtPerfil.setEnabled(false);
			txtGrupo.setEnabled(false);
		}

		// Loads the photo whose file name the bean stores, e.g. "15.jpg".
		cargarFoto(personaBean.getImagenPerfil());

	}

	private void cargarFoto(String nombreImagen)
	{
		// If the folder does not exist, nothing is loaded and urlImagen keeps its previous value,
		// which is null on a first visit.
		File mydir = new File(getExternalFilesDir(""), "fotoPerfil");
		String path = mydir.getPath();
		if (mydir.isDirectory())
		{
			// For example, nombreImagen "15.jpg" gives ".../fotoPerfil/15.jpg". urlImagen is set
			// even when the file turns out to be unreadable.
			urlImagen = path + "/" + nombreImagen;
			bmp = Utils.getBitMap(urlImagen);

			// Keeps the layout's default image when no bitmap could be read.
			if (bmp != null)
			{
				imagenPerfil.setImageBitmap(bmp);
			}

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		if (swEditar)
			getMenuInflater().inflate(R.menu.menu_perfil, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		int id = item.getItemId();
		switch (id)
		{
			case android.R.id.home:
				onBackPressed();
				break;

			case R.id.action_save:

				// Each field is checked on its own so that every error shows at once. Fields that
				// pass are written into the bean even when the save is then refused.
				if (personaBean != null)
				{
					boolean claveValida = false;

					personaBean.setName(txtNombre.getText().toString().trim());

					String celular1 = txtCelular1.getText().toString().trim();

					// An invalid first phone is not written to the bean, and it blocks the save.
					boolean celular1Valido = Utils.esNumero(celular1);

					if (celular1Valido)
					{
						personaBean.setNumberPhone1(celular1);
					}
					else
					{
						txtCelular1.setError("Numero no válido");
					}

					String celular2 = txtCelular2.getText().toString().trim();

					// The second phone is optional: an empty value is accepted and stored as
					// empty.
					if (!celular2.isEmpty() && !Utils.esNumero(celular2))
						txtCelular2.setError("Numero no válido");
					else
						personaBean.setNumberPhone2(celular2);

					String email = txtEmail.getText().toString().trim();
					boolean emailValido = validateEmail(email);

					if (emailValido)
					{
						personaBean.setEmail(txtEmail.getText().toString().trim());
					}
					else
					{
						txtEmail.setError("E-mail no válido");
					}

					if (checkCambiarContraseña.isChecked())
					{
						// Checks that the current password is non-empty and that new is non-empty
						// and equals confirm.
						if (!TextUtils.isEmpty(txtcontraseñaActual.getText().toString()))
						{
							if (!TextUtils.isEmpty(txtcontraseñaNueva.getText().toString()) && txtcontraseñaNueva.getText().toString().equals(txtconfirmarContraseña.getText().toString()))
							{
								personaBean.setActualizarPassword(true);
								// Password carries the current password and password2 the new one.
								personaBean.setPassword(txtcontraseñaActual.getText().toString());
								personaBean.setPassword2(txtcontraseñaNueva.getText().toString());

								claveValida = true;
							}
							else
							{
								txtcontraseñaNueva.setError("La contraseña no coinciden");
								txtconfirmarContraseña.setError("La contraseña no coinciden");
								txtconfirmarContraseña.requestFocus();
							}
						}
						else
						{
							txtcontraseñaActual.setError(getString(R.string.error_field_required));
							txtcontraseñaActual.requestFocus();
						}
					}
					else
					{
						personaBean.setActualizarPassword(false);
						claveValida = true;
					}

					// Saves only if the first phone, the email and the password section all
					// passed. Otherwise the device vibrates for one second.
					if (celular1Valido && emailValido && claveValida)
					{
						GuardarImagen actualizar = new GuardarImagen();
						// The thread pool executor keeps this from waiting behind other AsyncTasks
						// on the default serial executor.
						actualizar.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
					else
						vibrador.vibrate(1000L);
				}

				break;
			case R.id.action_cambiar_foto:
				abrirGaleria();
				break;
		}

		return false;
	}

	private boolean validateEmail(String email)
	{
		String patronCorreo = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		Pattern pattern = Pattern.compile(patronCorreo);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	private class GuardarImagen extends AsyncTask<Void, Void, String>
	{
		/**
		 * Non-null only when the image at urlImagen was decoded. It later decides whether the
		 * photo file is rewritten.
		 */
		private Bitmap bitmap;
		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute()
		{
			// A non-cancelable dialog blocks input until onPostExecute dismisses it.
			pDialog = new ProgressDialog(mContext);
			pDialog.setMessage(mContext.getText(R.string.guardar));
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(Void... params)
		{
			try
			{
				if (urlImagen != null && !urlImagen.equals(""))
				{
					File imgFile = new File(urlImagen);
					if (imgFile.exists())
					{
						bitmap = BitmapFactory.decodeFile(imgFile.getPath());
						// The image is sent as Base64 JPEG at quality 90 inside the bean.
						String encodeImagen = Utils.encodeToBase64(bitmap, Bitmap.CompressFormat.JPEG, 90);
						personaBean.setImagen(encodeImagen);

					}
				}
			}
			catch (Exception e)
			{
				// On any failure the image name becomes "<name>.jpg", and if the DAO accepts that,
				// the default silhouette is encoded instead.
				personaBean.setImagenPerfil(personaBean.getName() + ".jpg");
				boolean update = personaBeanDao.cambiarImagenPerfil(personaBean);
				if (update)
				{
					Bitmap silueta = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.silueta_man);
					String encodeImagen = Utils.encodeToBase64(silueta, Bitmap.CompressFormat.JPEG, 90);
					personaBean.setImagen(encodeImagen);
				}

				log(ERROR, e);
			}

			String mensaje = "";
			
			try
			{
				// The server is contacted only after the local update reports more than zero rows.
				long resultado = personaBeanDao.update(personaBean);
				if (resultado > 0)
				{
					Respuesta respuesta = NetworkUtilities.setUserBean(personaBean);
					
					if(respuesta != null) {
						mensaje = respuesta.getMensaje();
						//Actualizar Imagen
						if (bitmap != null && respuesta.getSuccess())
						{
							// The photo is renamed by id, e.g. id 15 gives "15.jpg", the name
							// cargarFoto later reads through getImagenPerfil.
							personaBean.setImagenPerfil(personaBean.getId() + ".jpg");
							boolean update = personaBeanDao.cambiarImagenPerfil(personaBean);
							if (update)
							{
								// getExternalFilesDir creates the "fotoPerfil" folder if needed,
								// and the file is written as JPEG at quality 80.
								File file = new File(NMTaxiUsuarioApp.getContext().getExternalFilesDir("fotoPerfil"), personaBean.getId() + ".jpg");
								file.createNewFile();
								FileOutputStream outStream = new FileOutputStream(file);
								bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outStream);
								outStream.flush();
								outStream.close();
							}
						}
					}
					else {
						mensaje = "Sin respuesta del servidor";
					}
				}
				else
				{
					mensaje = "No fue posible actualziar los datos";
				}

			}
			catch (Exception e)
			{
				// Any exception's text becomes the message shown to the user.
				mensaje = e.toString();
				log(ERROR, e);
			}
			return mensaje;
		}

		@Override
		protected void onPostExecute(String result)
		{

			if (pDialog.isShowing())
				pDialog.dismiss();

			Toast toast = Toast.makeText(mContext, result, Toast.LENGTH_LONG);
			// Shows the server's message, or the local failure text, centered and 20 px below
			// middle.
			toast.setGravity(Gravity.CENTER, 0, 20);
			toast.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		try
		{
			if (resultCode == RESULT_OK)
			{
				Uri resultUri;
				switch (requestCode)
				{
					case GALERIA:
					{
						try
						{
							if (data != null)
							{
								Uri uri = data.getData();
								if (uri != null)
								{
									// The picked image goes to the cropper, whose result returns
									// under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
									CropImage.activity(uri).setGuidelines(CropImageView.Guidelines.ON).start(this);
								}
								else
								{
									Toast.makeText(mContext, "Archivo no valido", Toast.LENGTH_LONG).show();
								}

							}

						}
						catch (Exception e)
						{
							log(ERROR, e);
						}
						break;
					}

					case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
					{
						CropImage.ActivityResult result = CropImage.getActivityResult(data);
						resultUri = result.getUri();
						// From now on the save task reads the cropped file. Nothing is stored
						// until the save item is pressed.
						urlImagen = resultUri.getPath();
						imagenPerfil.setImageURI(resultUri);
						break;
					}

				}
			}
			else if (resultCode == RESULT_CANCELED)
			{
				// Shown when either the gallery pick or the crop is canceled.
				Toast.makeText(mContext, "Captura de imagen cancelada", Toast.LENGTH_LONG).show();
			}

		}
		catch (Exception e)
		{
			log(ERROR, e);
		}
	}

	@Override
	public void onBackPressed()
	{

		// Returns RESULT_OK with the bean's current image name and full name, whether or not a
		// save happened.
		Intent intent = new Intent();
		intent.putExtra("nombreImagen", personaBean.getImagenPerfil());
		intent.putExtra("nombreUsuario", personaBean.getFullName());
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Copies the file at urlImagen into "fotoPerfil/<name>.jpg", points urlImagen at the copy, and
	 * shows it.
	 */
	private class CopiarFoto extends AsyncTask<Void, Void, Bitmap>
	{

		@Override
		protected Bitmap doInBackground(Void... params)
		{
			if (copiarFoto())
				bmp = Utils.getBitMap(urlImagen);

			// If the copy fails, this returns the previous bmp unchanged.
			return bmp;
		}

		@Override
		protected void onPostExecute(Bitmap result)
		{
			if (result != null)
				try
				{
					imagenPerfil.setImageBitmap(result);
				}
				catch (Exception e)
				{
					log(ERROR, e);
				}
		}

		public boolean copiarFoto()
		{
			File mydir = new File(getExternalFilesDir(""), "fotoPerfil");
			String directoryPath = mydir.getPath();
			File file = new File(directoryPath);
			if (!file.exists())
				file.mkdirs();

			// For example, name "Ana" gives ".../fotoPerfil/Ana.jpg".
			String pathDestino = String.format(getExternalFilesDir("fotoPerfil") + "/%s.jpg", personaBean.getName());

			File copiarArchivo = new File(urlImagen);
			File archivoPegar = new File(pathDestino);

			try
			{
				InputStream in = new FileInputStream(copiarArchivo);
				OutputStream out = new FileOutputStream(archivoPegar);

				byte[] buf = new byte[1024];
				int len;
				// Copies in 1 KB chunks until read returns -1 at end of file.
				while ((len = in.read(buf)) > 0)
				{
					out.write(buf, 0, len);
				}

				// urlImagen is redirected to the copy only after every byte has been written.
				urlImagen = archivoPegar.getPath();

				in.close();
				out.close();

				return true;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			return false;
		}

	}

}
