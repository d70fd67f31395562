package com.fenvirel.taxi423.usuario;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Base of the app's tests: the server stand-in is up and each test starts as a new process. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AnfitrionCuentas.class, AnfitrionGeocoder.class})
public abstract class PruebaApp {
    @Before
    public void prepararEntorno() throws Exception {
        Entorno.iniciarServidor();
        Entorno.nuevoProceso();
    }

    @After
    public void detenerRegistro() {
        Entorno.detenerRegistro();
    }
}
