/*
 * Builds a settings screen from the preferencia XML. It shows read-only facts: the logged-in user
 * from the "preferencias" SharedPreferences, the device id, the version name and code, the company
 * id, and the screen density bucket. It also offers three connection settings: IP, port and next
 * URL. These are enabled only while the contraseña preference equals the contra field. Each change
 * listener stores the value itself, substitutes a default for empty input, and returns false.
 * onPostCreate adds a toolbar whose navigation button closes the screen.
 */
package com.fenvirel.taxi423.usuario.actividades;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvirel.taxi423.usuario.NMTaxiUsuarioApp;
import com.fenvirel.taxi423.usuario.R;
import com.fenvirel.taxi423.usuario.modelo.PersonaBean;
import com.fenvirel.taxi423.usuario.utils.Utils;

public class PrefenciaActivity  extends PreferenceActivity
{
	/**
	 * Tag passed to Utils.log when errors are logged.
	 */
	public static final String TAG = "PrefenciaActivity";
	private EditTextPreference contrasena;
	private String versionName;
	private int versionCode;
	private Context mContext;
	/**
	 * Value the contraseña preference must equal to unlock the connection settings.
	 */
	private String contra = "novus";

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		addPreferencesFromResource(R.xml.preferencia);

		try
		{
			// If the package lookup fails, versionName stays null and versionCode stays 0, and those
			// are what get displayed.
			versionName 	= getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			versionCode 	= getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Utils.log(TAG, e);
		}

		final SharedPreferences prefs = getSharedPreferences("preferencias", Context.MODE_PRIVATE);

		Preference preferenceUser = findPreference("usuario");
		// Falls back to "Sesión no iniciada" when no user has been saved.
		preferenceUser.setSummary(prefs.getString("usuario", "Sesión no iniciada"));

		Preference preferenceDeviceID = findPreference("deviceId");
		preferenceDeviceID.setSummary(NMTaxiUsuarioApp.getAndroidId());

		Preference preferenceVersionCode = findPreference("versionCode");
		preferenceVersionCode.setSummary(versionCode+"");
		
		Preference preferenceIdEmpresa = findPreference("idEmpresa");
		preferenceIdEmpresa.setSummary(PersonaBean.empresaId+"");

		// Stays "ERROR" only if reading the display metrics throws.
		String nameScreen = "ERROR";
		
		Preference preferencePantalla = findPreference("dpiPantalla");
		
		
        try 
        {
        	DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int dpiPantalla = metrics.densityDpi;
	        
            // Only exact bucket values match. Any density between the listed buckets falls to the
            // default and is shown as MDPI.
            switch(dpiPantalla)
	        {
	            case DisplayMetrics.DENSITY_LOW:
	                nameScreen="LDPI";                  
	                break;
	            case DisplayMetrics.DENSITY_MEDIUM:
	                nameScreen = "MDPI";                
	                break;
	            case DisplayMetrics.DENSITY_HIGH:
	                nameScreen = "HDPI";               
	                break;
	            case DisplayMetrics.DENSITY_XHIGH:
	                nameScreen = "XHDPI";               
	                break;
	            case DisplayMetrics.DENSITY_XXHIGH:
	                nameScreen = "XXHDPI";             
	                break;
	            case DisplayMetrics.DENSITY_XXXHIGH:
	                nameScreen = "XXXHDPI";               
	                break;
	            default:
	            	nameScreen = "MDPI";
	            	break;
	        }

        } 
        
        catch (Exception e) 
        {
        	Utils.log(TAG, e);
		}

		preferencePantalla.setSummary(nameScreen);

		final Preference preferenceVersion = findPreference("versionName");
		preferenceVersion.setSummary(versionName);

		final EditTextPreference txtIp = (EditTextPreference)findPreference(getString(R.string.configuracion_str_ip));
		txtIp.setSummary(txtIp.getText());
		txtIp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Empty input resets the IP to the default string resource. Returning false stops
				// the framework from applying newValue again after setText has already stored it.
				if( newValue.equals("")){
					txtIp.setText(getString(R.string.configuracion_ip));
					txtIp.setSummary(txtIp.getText());
				} else {
					txtIp.setText(newValue.toString());
					txtIp.setSummary(txtIp.getText());
				}

				return false;
			}
		});

		final EditTextPreference txtPuerto = (EditTextPreference)findPreference(getString(R.string.configuracion_str_puerto));
		txtPuerto.setSummary(txtPuerto.getText());
		txtPuerto.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Same pattern as the IP: empty input restores the default port.
				if( newValue.equals("")){
					txtPuerto.setText(getString(R.string.configuracion_puerto));
					txtPuerto.setSummary(txtPuerto.getText());
				} else {
					txtPuerto.setText(newValue.toString());
					txtPuerto.setSummary(txtPuerto.getText());
				}

				return false;
			}
		});

		final EditTextPreference txtNextUrl = (EditTextPreference)findPreference(mContext.getString(R.string.configuracion_str_next_url));
		txtNextUrl.setSummary(txtNextUrl.getText());
		txtNextUrl.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Same pattern for the next URL, with its own default resource.
				if( newValue.equals("")){
					txtNextUrl.setText(mContext.getString(R.string.configuracion_next_url));
					txtNextUrl.setSummary(txtNextUrl.getText());
				} else {
					txtNextUrl.setText(newValue.toString());
					txtNextUrl.setSummary(txtNextUrl.getText());
				}

				return false;
			}
		});


		contrasena = (EditTextPreference)findPreference(mContext.getString(R.string.configuracion_str_contrasena));
		contrasena.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The typed password is stored whatever it is, then the three connection settings
				// are enabled only on a match.
				contrasena.setText(newValue.toString());
				if(newValue.toString().equals(contra)){
					txtIp.setEnabled(true);
					txtPuerto.setEnabled(true);
					txtNextUrl.setEnabled(true);
				} else {
					txtIp.setEnabled(false);
					txtPuerto.setEnabled(false);
					txtNextUrl.setEnabled(false);
				}
				return false;
			}
		});

		// Sets the initial lock state from the stored password when the screen opens.
		if(!contrasena.getText().toString().equals(contra)){
			txtIp.setEnabled(false);
			txtPuerto.setEnabled(false);
			txtNextUrl.setEnabled(false);
		}

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().setNavigationBarColor(getResources().getColor(R.color.colorPrimary));
        }
	}

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Assumes the list's third ancestor is a LinearLayout, which is where the toolbar is
        // inserted.
        LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
        Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.toolbar_configuracion, root, false);
        // Index 0 puts the toolbar above the preference list.
        root.addView(bar, 0);

        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Drawable drawableFondo = this.getResources().getDrawable(R.drawable.actionbar);
        bar.setBackgroundDrawable(drawableFondo);
    }


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The home button acts like Back.
		if(id == android.R.id.home)
			onBackPressed();

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
