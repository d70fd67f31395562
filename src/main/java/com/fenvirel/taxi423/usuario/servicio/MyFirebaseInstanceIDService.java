/*
 * Keeps the device's Firebase registration token in step with local storage and the server. When
 * Firebase reports a refreshed token, onTokenRefresh reads it and discards null, empty text or the
 * literal text "null". It then passes the token to setRegistrationId, which stores it under
 * registration_id in 'preferencias' and sends it on the stored user with the update flag set.
 */
package com.fenvirel.taxi423.usuario.servicio;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvirel.taxi423.usuario.dao.UserBeanDao;
import com.fenvirel.taxi423.usuario.modelo.PersonaBean;
import com.fenvirel.taxi423.usuario.sync.NetworkUtilities;
import com.fenvirel.taxi423.usuario.utils.Utils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Servicio para actualizar el registration_id unico
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    public static String TAG = MyFirebaseInstanceIDService.class.getSimpleName();
    protected PersonaBean personaBean;

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        if (refreshedToken == null || refreshedToken.equalsIgnoreCase("null") || refreshedToken.equals("")) {
            return;
        }
        setRegistrationId(refreshedToken);
    }

    private void setRegistrationId(String reg_id) {
        SharedPreferences.Editor editor = getSharedPreferences("preferencias", Context.MODE_PRIVATE).edit();
        editor.putString("registration_id", reg_id);
        editor.commit();

        // The preference is saved first, so it remains even if there is no stored user or the
        // upload throws; such errors are only logged.
        try {
            personaBean = UserBeanDao.getInstance(this).getUserBean();
            personaBean.setCodigoGcm(reg_id);
            personaBean.setActualizarCodigoGcm(true);
            NetworkUtilities.setUserBean(personaBean);
        }catch (Exception e){
            Utils.log(TAG,e);
        }

    }

}
