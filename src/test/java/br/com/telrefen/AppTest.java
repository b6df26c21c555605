package br.com.telrefen;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import br.com.telrefen.Classes.Usuario;
import br.com.telrefen.dbSQLite.UsuarioDAO;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: each test gets a fresh server stand-in (stubs/server) with the sample
 * data on one port for the whole run, which the app reaches through the telrefen.server setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StubServer server;

    @Before
    public void startServer() throws IOException {
        if (System.getProperty("telrefen.server") == null) {
            try (ServerSocket s = new ServerSocket(0)) {
                System.setProperty("telrefen.server", "http://127.0.0.1:" + s.getLocalPort());
            }
        }
        server = StubServer.start(URI.create(System.getProperty("telrefen.server")).getPort(), "stubs/server/sample-data.json");
    }

    @After
    public void stopServer() {
        server.stop();
        Prius.usuario = null;
    }

    /** Runs the main looper, letting worker threads (AsyncTask, the server) go on, until cond holds. */
    protected static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(50);
        }
    }

    /** Lets ms of main-looper time pass (timers fire) while worker threads run. */
    protected static void idle(long ms) {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** The next activity the app started, waiting for it while the app works. */
    protected static Intent nextStarted() {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The sample data's users, stored on the device as a login would store them. */
    protected static Usuario storeUser(int id, String nome, String email, String status) {
        Usuario usuario = new Usuario(id, nome, email, status);
        UsuarioDAO uDAO = new UsuarioDAO(RuntimeEnvironment.getApplication());
        uDAO.insert(usuario);
        uDAO.atualizaStatus(usuario);
        Prius.usuario = usuario;
        return usuario;
    }
}
