/*
 * Application class that turns on multidex and keeps process-wide state in static fields. onCreate
 * stores the instance so the static helpers can reach the application context, package info and
 * secure settings without a Context argument; they only work after onCreate has run. It also keeps
 * the current foreground activity, which BaseActionBarActivity sets on resume and clears on pause,
 * and a shared DireccionBean any screen can set or read.
 */
package com.fenvirel.taxi423.usuario;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.fenvirel.taxi423.usuario.modelo.DireccionBean;
import com.fenvirel.taxi423.usuario.utils.Utils;

public class NMTaxiUsuarioApp extends MultiDexApplication {

    private static final String TAG = NMTaxiUsuarioApp.class.getSimpleName();

    /**
     * Assigned in onCreate; getContext, getAppDirectory and getAndroidId dereference it, so
     * calling them before the application is created throws a NullPointerException.
     */
    private static NMTaxiUsuarioApp instance;

    /**
     * Null means no BaseActionBarActivity is currently between onResume and onPause.
     */
    private static Activity mCurrentActivity;

    private static DireccionBean mDireccionBean;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    /**
     * Obtiene la carpeta de datos de la aplicacion
     *
     * @return The data folder of the application, or an empty string if it cannot be found
     */
    public static String getAppDirectory() {
        // Returned unchanged when the package lookup throws NameNotFoundException, after the error
        // is logged.
        String appFolder = "";
        try {
            PackageInfo packageInfo = instance.getApplicationContext().getPackageManager().getPackageInfo(instance.getPackageName(), 0);
            appFolder = packageInfo.applicationInfo.dataDir;
        } catch (PackageManager.NameNotFoundException e) {
            Utils.log(TAG, e);
        }

        return appFolder;
    }

    /**
     * Acquired from ContentResolver
     *
     * @return The ANDROID_ID of the device
     */
    public static String getAndroidId() {
        return Settings.Secure.getString(NMTaxiUsuarioApp.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Unlike getAppDirectory, both version getters let NameNotFoundException reach the caller.
     */
    public static int getVersionCode(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }

    public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    public static Activity getCurrentActivity(){
        return mCurrentActivity;
    }

    public static void setCurrentActivity(Activity currentActivity){
        mCurrentActivity = currentActivity;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed right after the base context is attached so secondary dex classes are loadable
        // before onCreate runs.
        MultiDex.install(this);
    }

    public static DireccionBean getDireccionBean() {
        return mDireccionBean;
    }

    public static void setDireccionBean(DireccionBean mDireccionBean) {
        NMTaxiUsuarioApp.mDireccionBean = mDireccionBean;
    }
}
