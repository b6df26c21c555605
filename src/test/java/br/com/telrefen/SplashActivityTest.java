package br.com.telrefen;

import android.content.Intent;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SplashActivityTest extends AppTest {

    @Test
    public void semUsuarioVaiParaLogin() {
        start(SplashActivity.class, new Intent());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
