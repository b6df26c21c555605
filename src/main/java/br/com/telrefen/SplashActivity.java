/*
 * Splash screen that loads the locally stored user, refreshes that user's status from the server
 * when online, and then routes to login, home or the alerted-agenda screen. onCreate either starts
 * an asynchronous POST whose result arrives in processFinish, or goes straight to analisa. In both
 * cases the next screen is opened by analisa after a delay, or directly by processFinish when the
 * request fails.
 */
package br.com.telrefen;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import br.com.telrefen.Classes.Usuario;
import br.com.telrefen.Constrants.consCONEXAO;
import br.com.telrefen.Server.Connection;
import br.com.telrefen.Server.ConnectionResponse;
import br.com.telrefen.Server.Message;
import br.com.telrefen.Util.Functions;
import br.com.telrefen.dbSQLite.UsuarioDAO;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity implements ConnectionResponse {

    /**
     * Delay in milliseconds before analisa opens the next screen.
     */
    private final int SPLASH_DISPLAY_LENGTH = 1500;
    private static final String ANALISA_LOGIN = "ANALISA_LOGIN";
    private Usuario usuario = null;
    private UsuarioDAO uDAO;
    /**
     * This initial value is replaced in onCreate by the AGENDA extra, which is null when the extra
     * is absent; analisa handles null.
     */
    private String ehAgenda = "N";
    private String ehPublicacao = null;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);

        ehAgenda = (String) getIntent().getSerializableExtra("AGENDA");

        uDAO = new UsuarioDAO(this);

        usuario = uDAO.buscaUsuario();

        // The list of read publications is reset on every launch.
        Prius.listaPubLidas =  new ArrayList<>();

        // The local user is published globally before any network call, so other code can read it
        // at once.
        Prius.usuario = usuario;

        // The server is contacted only when there is a connection and a stored user; otherwise
        // routing uses the locally stored status.
        if (Functions.verificaConexao(this) && usuario != null)
        {
            JSONObject json = null;
            try {
                json = new JSONObject();
                json.put("usuario", usuario.getId());
                Connection con = new Connection(this);
                con.setMensagem("Atualizando...");
                con.setName(ANALISA_LOGIN);
                con.setMetodo(Connection.C_POST);
                con.setUrl(consCONEXAO.ACCESS);
                con.setNoProgressBar(false);
                con.setParametros(json);
                // onCreate returns without navigating; navigation continues in processFinish once
                // the request finishes.
                con.execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else
        {
            analisa();
        }

    }

    private void analisa()
    {
        // Status "B" sends the user back to login with a blocked message; the status checks assume
        // getStatus is not null.
        if(usuario != null && usuario.getStatus().equals("B"))
        {
            // Usuario Bloqueado
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent mainIntent = new Intent(SplashActivity.this, LoginActivity.class);
                    startActivity(mainIntent);
                    finish();
                }
            }, SPLASH_DISPLAY_LENGTH);

            Toast.makeText(this, "Este usuário se encontra Bloqueado. Em caso de dúvida, entre em contato", Toast.LENGTH_SHORT).show();

        }
        else if (usuario != null && usuario.getStatus().equals("N"))
        {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent mainIntent = new Intent(SplashActivity.this, LoginActivity.class);
                    startActivity(mainIntent);
                    finish();
                }
            }, SPLASH_DISPLAY_LENGTH);

            Toast.makeText(this, "Olá " + usuario.getNome() + ", já recebemos seus dados, entraremos em contato em breve.", Toast.LENGTH_SHORT).show();
        }
        else if (usuario != null && usuario.getStatus().equals("A"))
        {
            // Only the extra value "S" opens the alerted-agenda screen; null or any other value
            // goes to home.
            if (ehAgenda != null && ehAgenda.equals("S"))
            {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent mainIntent = new Intent(SplashActivity.this, AgendaAlertadaActivity.class);
                        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target on
                        // the back stack and removes the screens above it.
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(mainIntent);
                        finish();
                    }
                }, SPLASH_DISPLAY_LENGTH);
            }
            else
            {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent mainIntent = new Intent(SplashActivity.this, HomeActivity.class);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(mainIntent);
                        finish();
                    }
                }, SPLASH_DISPLAY_LENGTH);
            }

        }
        else
        {
            // No stored user, or any status other than B, N or A, goes to login without a message.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent mainIntent = new Intent(SplashActivity.this, LoginActivity.class);
                    startActivity(mainIntent);
                    finish();
                }
            }, SPLASH_DISPLAY_LENGTH);
        }
    }

    @Override
    public void processFinish(Message ret) {

        // Type 0 means success, and the value is the user's JSON object.
        if(ret.getType() == 0) {

            // Only this field is replaced; Prius.usuario still holds the object loaded in
            // onCreate.
            usuario = new Usuario((JSONObject) ret.getValue());
            UsuarioDAO uDAO = new UsuarioDAO(this);

            // Saves the refreshed status locally before analisa routes on it.
            uDAO.atualizaStatus(usuario);

            if(usuario.getCodigoEscritorio() != null && usuario.getCodigoEscritorio().length() > 0) {
                // Subscribes this device to the push topic named by the office code, and only when
                // that code is non-empty.
                FirebaseMessaging.getInstance().subscribeToTopic(usuario.getCodigoEscritorio());
            }

            analisa();

        } else if(ret.getType() == 3) {
            // Type 3 skips the splash delay and goes straight to login.
            Toast.makeText(this,"Sem Internet",Toast.LENGTH_SHORT).show();

            startActivity(new Intent(this,LoginActivity.class));
            finish();
        } else if (ret.getType() == 1) {

            try {

                // Type 1 carries a JSON text with a "mensagem" field, which is shown to the user
                // before going to login.
                JSONObject json = new JSONObject(String.valueOf(ret.getValue()));
                String mensagem = json.get("mensagem").toString();

                Toast.makeText(this, mensagem, Toast.LENGTH_LONG).show();
                startActivity(new Intent(this, LoginActivity.class));
                finish();

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this,"Erro de comunicação com o servidor. Tente mais tarde =(.",Toast.LENGTH_LONG).show();
                startActivity(new Intent(this,LoginActivity.class));
                finish();
            }

        } else {
            // Any other result type is treated as a generic server error and leads to login.
            Toast.makeText(this,"Erro de comunicação com o servidor. Tente mais tarde =(.",Toast.LENGTH_LONG).show();

            startActivity(new Intent(this,LoginActivity.class));
            finish();
        }
    }
}
