/*
 * Drives the app's start screen, login form, sign-up dialogs and exit menu through Robolectric,
 * and checks which activity each path starts, which toast it leaves, and what the local user and
 * access tables hold afterwards. Each test first seeds state with storeUser or the DAOs. It then
 * launches an activity with start and reads the outcome through nextStarted, lastToast and the
 * shadow dialogs. The replies come from the server field, so each expected message or status is
 * the one given for that e-mail. Private helpers wrap the repeated steps of starting, logging in,
 * signing up and asking to exit.
 */
package br.com.telrefen;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.telrefen.dbSQLite.AcessosDAO;
import br.com.telrefen.dbSQLite.UsuarioDAO;

import com.google.firebase.messaging.FirebaseMessaging;

import java.lang.reflect.Field;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, login, registration, exit. */
public class StartAccountTest extends AppTest {

    /**
     * The three e-mails get different replies in the tests: the first logs in as active, the
     * second gets the waiting-for-contact message with status N, and the third gets the blocked or
     * inactive refusal.
     */
    private static final String HELENA = "helena.prado@exemplo.com.br";
    private static final String ROGERIO = "rogerio.lima@exemplo.com.br";
    private static final String CAIO = "caio.ferraz@exemplo.com.br";
    /**
     * The Robolectric application, used for system services, for shadows and as the DAOs' context.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    // ---------- Start ----------

    @Test
    public void inicioSemUsuarioVaiParaLoginAposEspera() {
        start(SplashActivity.class, new Intent());
        idle(1200);
        // Nothing has started 1200 ms in, so the start screen waits longer than that before moving
        // on; the login start is only expected afterwards, through nextStarted.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void inicioUsuarioQueOServidorDizAtivoVaiParaHome() throws Exception {
        // getTopics returns a copy, so reflection reaches the static set itself and clears it;
        // without this, topics subscribed by earlier tests in the same JVM would make the contains
        // check pass regardless.
        Field topicos = FirebaseMessaging.class.getDeclaredField("topics");
        topicos.setAccessible(true);
        ((Set<?>) topicos.get(null)).clear();
        // Stored with status N; the start path refreshes it from the server, which is why the DAO
        // then holds A and topic ESC1 is subscribed.
        storeUser(1, "Helena Martins Prado", HELENA, "N");
        assertEquals(HomeActivity.class.getName(), splash(new Intent()));
        assertEquals("A", new UsuarioDAO(app).buscaUsuario().getStatus());
        assertTrue(FirebaseMessaging.getTopics().contains("ESC1"));
    }

    @Test
    public void inicioStatusBeNDoServidorVoltamAoLoginComMensagem() {
        // Status A is stored locally, yet the server's status decides: the blocked reply sends the
        // start back to login with its message.
        storeUser(3, "Caio Bastos Ferraz", CAIO, "A");
        assertEquals(LoginActivity.class.getName(), splash(new Intent()));
        assertEquals("Este usuário se encontra Bloqueado. Em caso de dúvida, entre em contato", lastToast());
        // Clears the first user so that the second case starts from a single stored user.
        new UsuarioDAO(app).deleteAll();
        storeUser(2, "Rogério Tavares Lima", ROGERIO, "A");
        assertEquals(LoginActivity.class.getName(), splash(new Intent()));
        assertEquals("Olá Rogério Tavares Lima, já recebemos seus dados, entraremos em contato em breve.", lastToast());
    }

    @Test
    public void inicioPelaNotificacaoDaAgendaAbreAgendaAlertada() {
        storeUser(1, "Helena Martins Prado", HELENA, "A");
        // The AGENDA extra set to S sends the start to the alerted-agenda screen instead of home.
        assertEquals(AgendaAlertadaActivity.class.getName(), splash(new Intent().putExtra("AGENDA", "S")));
    }

    @Test
    public void inicioSemConexaoUsaOStatusGuardado() {
        // With no active network the stored status A alone decides, and home opens.
        semConexao();
        storeUser(2, "Rogério Tavares Lima", ROGERIO, "A");
        assertEquals(HomeActivity.class.getName(), splash(new Intent()));
    }

    @Test
    public void inicioComRecusaOuErroDoServidorVaiParaLogin() {
        // An unknown e-mail yields the server's refusal; stopping the server then turns the same
        // start into the communication-error path.
        storeUser(99, "Fulano de Tal", "fulano@exemplo.com.br", "A");
        assertEquals(LoginActivity.class.getName(), splash(new Intent()));
        assertEquals("Usuário não encontrado.", lastToast());
        server.stop();
        assertEquals(LoginActivity.class.getName(), splash(new Intent()));
        assertEquals("Erro de comunicação com o servidor. Tente mais tarde =(.", lastToast());
    }

    /**
     * Returns the class name of the activity the start screen launches next, which is how every
     * start case is asserted.
     */
    private String splash(Intent intent) {
        start(SplashActivity.class, intent);
        return nextStarted().getComponent().getClassName();
    }

    private void semConexao() {
        // A null active network makes the app's connectivity check see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    // ---------- Login ----------

    @Test
    public void loginAtivoGuardaUsuarioEAbreHome() {
        // Another user is stored first; after login exactly one row remains, holding the new
        // e-mail, so login replaces the stored user rather than adding one.
        storeUser(2, "Rogério Tavares Lima", ROGERIO, "N");
        LoginActivity login = start(LoginActivity.class, new Intent());
        entra(login, HELENA, "123456");
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(1, new UsuarioDAO(app).busca("").size());
        assertEquals(HELENA, new UsuarioDAO(app).buscaUsuario().getEmail());
    }

    @Test
    public void loginCamposVaziosESemConexaoNadaEnviam() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        // Each attempt stops before anything is sent: an empty e-mail, an empty password, then no
        // connection, each with its own toast.
        entra(login, "", "123456");
        assertEquals("Informe o seu E-mail", lastToast());
        entra(login, HELENA, "");
        assertEquals("Informe sua Senha", lastToast());
        semConexao();
        entra(login, HELENA, "123456");
        assertEquals("Sem Internet", lastToast());
        // After the idle, the absence of a dialog, a stored user and a started activity shows that
        // no request went out.
        idle(500);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(new UsuarioDAO(app).buscaUsuario());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void loginSenhaErradaMostraMensagemDoServidor() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        entra(login, HELENA, "654321");
        // The reply arrives after the click, so the toast is awaited rather than read at once.
        esperaToast("E-mail ou senha inválidos.");
        assertNull(new UsuarioDAO(app).buscaUsuario());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void loginNovoEBloqueadoFicamNoLoginComMensagem() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        // The new and blocked replies still store the user with the server's status (N, then B),
        // yet leave the login screen open and not finishing.
        entra(login, ROGERIO, "123456");
        esperaToast("Olá Rogério Tavares Lima, já recebemos seus dados, entraremos em contato em breve.");
        assertEquals("N", new UsuarioDAO(app).buscaUsuario().getStatus());
        entra(login, CAIO, "123456");
        esperaToast("Este usuário se encontra Inativo. Em caso de dúvida, entre em contato");
        assertEquals("B", new UsuarioDAO(app).buscaUsuario().getStatus());
        idle(300);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    /**
     * Fills both login fields and presses Entrar; validation and sending run in the click handler.
     */
    private static void entra(LoginActivity login, String email, String senha) {
        ((EditText) login.findViewById(R.id.loginText)).setText(email);
        ((EditText) login.findViewById(R.id.senhaText)).setText(senha);
        login.findViewById(R.id.btnEntrar).performClick();
    }

    private static void esperaToast(String texto) {
        // Waits until the latest toast equals the text, for replies that arrive after the click.
        waitFor(() -> texto.equals(lastToast()));
    }

    // ---------- Registration ----------

    @Test
    public void cadastroVerificaOsCamposNaOrdem() {
        Dialog d = abreCadastro();
        int[] campos = {R.id.nomeUsuarioText, R.id.numerOABText, R.id.ufOABText, R.id.cidadeText, R.id.emailText,
                R.id.telefoneText, R.id.telefoneText, R.id.senhaCadText, R.id.repetirSenhaText};
        String[] erros = {"Informe seu Nome", "Informe o número da OAB", "Informe a UF", "Informe a sua Cidade",
                "Informe o seu E-mail", "Informe o seu Telefone", "Informe um Telefone válido.", "Informe a Senha", "Repita a Senha"};
        String[] valores = {"Ana Souza", "123456", "SP", "Campinas", "ana@exemplo.com.br", "1198765432", "11987654321", "abc123", "abc124"};
        // Each pass presses Cadastrar while the current field is still empty or invalid, checks
        // that field's error, and then fills it, so the errors must come in this field order. The
        // phone appears twice: the 10-digit value gets the validity error, then the 11-digit value
        // passes.
        for (int i = 0; i < campos.length; i++) {
            d.findViewById(R.id.btnCadastrar).performClick();
            assertEquals(erros[i], String.valueOf(((EditText) d.findViewById(campos[i])).getError()));
            ((EditText) d.findViewById(campos[i])).setText(valores[i]);
        }
        // The 11-digit entry 11987654321 shows as (11) 98765-4321, so the phone field formats as
        // it is typed.
        assertEquals("(11) 98765-4321", ((EditText) d.findViewById(R.id.telefoneText)).getText().toString());
        d.findViewById(R.id.btnCadastrar).performClick();
        // Every field is now valid except that the passwords differ (abc123 vs abc124), so only
        // the mismatch toast shows and the form stays the latest dialog.
        assertEquals("As senhas devem ser Idênticas. por favor, ajuste-as.", lastToast());
        idle(200);
        assertSame(d, ShadowDialog.getLatestDialog());
    }

    // The screen turns with the sign-up open and again with the success dialog open.
    @Test
    public void cadastroAceitoMostraSucessoEEntraComONovoUsuario() {
        // The controller is kept so that the activity can be recreated, as on rotation; the
        // sign-up and success dialogs must survive it.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup();
        login.get().findViewById(R.id.btnCadastrar).performClick();
        idle(100);
        login.recreate();
        idle(100);
        Dialog termo = preencheEAceita(ShadowDialog.getLatestDialog(), "ana.souza@exemplo.com.br");
        // The success dialog is recognised by its msgusuario view.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.msgusuario) != null);
        assertFalse(termo.isShowing());
        login.recreate();
        idle(100);
        // After the second recreation, the sign-up dialog is found among the shown dialogs by its
        // Cadastrar button, so that its closing can be checked later.
        Dialog cadastro = ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(R.id.btnCadastrar) != null).findFirst().get();
        Dialog sucesso = ShadowDialog.getLatestDialog();
        // The success text shows the name in capitals, while the later toast shows it as typed.
        assertEquals("Olá ANA SOUZA, acabamos de receber seu cadastro, entraremos em contato em breve.",
                ((TextView) sucesso.findViewById(R.id.msgusuario)).getText().toString());
        // Tapping the success layout goes on to log in with the new account; the sign-up dialog
        // closes and the stored user has the new e-mail.
        sucesso.findViewById(R.id.linearSuccess).performClick();
        esperaToast("Olá Ana Souza, já recebemos seus dados, entraremos em contato em breve.");
        assertFalse(cadastro.isShowing());
        assertEquals("ana.souza@exemplo.com.br", new UsuarioDAO(app).buscaUsuario().getEmail());
    }

    @Test
    public void cadastroEmailRepetidoMostraMensagemDoServidor() {
        // An e-mail the server already knows gets the duplicate reply, and the terms dialog closes
        // anyway.
        Dialog termo = preencheEAceita(abreCadastro(), HELENA);
        esperaToast("E-mail já cadastrado.");
        assertFalse(termo.isShowing());
    }

    private Dialog abreCadastro() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        login.findViewById(R.id.btnCadastrar).performClick();
        idle(100);
        return ShadowDialog.getLatestDialog();
    }

    /* Preenche o cadastro válido, confirma, e aceita os termos; devolve o diálogo dos termos */
    private static Dialog preencheEAceita(Dialog d, String email) {
        // Valid values in field order, with matching passwords and the 11-digit phone.
        int[] campos = {R.id.nomeUsuarioText, R.id.numerOABText, R.id.ufOABText, R.id.cidadeText, R.id.emailText,
                R.id.telefoneText, R.id.senhaCadText, R.id.repetirSenhaText};
        String[] valores = {"Ana Souza", "123456", "SP", "Campinas", email, "11987654321", "abc123", "abc123"};
        for (int i = 0; i < campos.length; i++) {
            ((EditText) d.findViewById(campos[i])).setText(valores[i]);
        }
        d.findViewById(R.id.btnCadastrar).performClick();
        idle(100);
        Dialog termo = ShadowDialog.getLatestDialog();
        // A valid form opens the terms as a separate dialog; if the click only set a field error,
        // the form would still be the latest dialog.
        assertNotSame(d, termo);
        termo.findViewById(R.id.btnAceitoTU).performClick();
        return termo;
    }

    // ---------- Exit ----------

    @Test
    public void sairConfirmadoApagaUsuarioEAcessosEVoltaAoLogin() {
        // Confirming must start login, leave no scheduled alarm, delete the user and empty the
        // access table.
        AlertDialog pergunta = perguntaSair();
        Button sair = pergunta.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Sair", sair.getText().toString());
        sair.performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
        assertNull(new UsuarioDAO(app).buscaUsuario());
        assertEquals(0, (int) new AcessosDAO(app).buscaQuantidade());
    }

    @Test
    public void sairCanceladoMantemTudo() {
        // Cancel must leave the alarms, the user and the single access row in place.
        AlertDialog pergunta = perguntaSair();
        Button cancelar = pergunta.getButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Cancelar", cancelar.getText().toString());
        cancelar.performClick();
        idle(300);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
        assertEquals(HELENA, new UsuarioDAO(app).buscaUsuario().getEmail());
        assertEquals(1, (int) new AcessosDAO(app).buscaQuantidade());
    }

    private AlertDialog perguntaSair() {
        // An active user and one access row let home open and schedule alarms, which is asserted
        // before Sair is chosen from the drawer menu.
        storeUser(1, "Helena Martins Prado", HELENA, "A");
        new AcessosDAO(app).insert("2");
        HomeActivity home = start(HomeActivity.class, new Intent());
        idle(500);
        NavigationView nav = home.findViewById(R.id.nav_view);
        assertFalse(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_sair));
        idle(100);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
