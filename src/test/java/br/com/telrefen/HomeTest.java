/*
 * Robolectric tests that start the home screen for a stored user and check several things: the
 * drawer header, the one-time agenda sync on first access (dialog, toast, alarm, access row), the
 * toolbar and drawer actions, the refused-user and offline paths, and the new-publications notice
 * raised by a push. Most tests go through home(), which stores the user and clears static fields
 * before starting the activity, so each such start behaves like a fresh process. The row count
 * read through AcessosDAO is the signal that the first-access sync finished. Menu actions are
 * checked through the intent each one starts, and dialogs are found by their visible text.
 */
package br.com.telrefen;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.telrefen.Classes.Agenda.Agenda;
import br.com.telrefen.Dialogs.DialogNovasPublicacoes;
import br.com.telrefen.Fragment.AgendaFragment;
import br.com.telrefen.Fragment.PublicacoesFragment;
import br.com.telrefen.Servico.FbMessagingService;
import br.com.telrefen.dbSQLite.AcessosDAO;
import br.com.telrefen.dbSQLite.AgendaDAO;
import br.com.telrefen.dbSQLite.TipoAgendamentoDAO;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home (cabeçalho, sincronização do primeiro acesso, alarme, menu e gaveta) e aviso de push. */
public class HomeTest extends AppTest {

    /**
     * Text of the dialog shown while the first-access sync runs; dialogos() matches it exactly, so
     * it must equal the app's message character for character.
     */
    private static final String SINCRONIZANDO = "Sincronizando sua agenda, aguarde...";

    /**
     * Stores the given user id on the device, then starts the home screen and idles 300 ms. Id 1
     * is answered by the server and 99 is refused, as the refusal test shows.
     */
    private HomeActivity home(int id) {
        storeUser(id, "Helena Martins Prado", "helena.prado@exemplo.com.br", "A");
        // Como num processo novo (o sistema refaz a Home): as views das abas ainda não existem e o
        // usuário logado só está no aparelho.
        Prius.usuario = null;
        // Cleared so no view left by an earlier start is still referenced when the tabs are
        // rebuilt.
        AgendaFragment.recyclerViewAgenda = null;
        PublicacoesFragment.recyclerView = null;
        PublicacoesFragment.swipe = null;
        HomeActivity home = start(HomeActivity.class, new Intent());
        idle(300);
        return home;
    }

    /**
     * Rows in the accesses table: 0 until a first-access sync succeeds, then 1; the refused and
     * offline cases check that it stays 0.
     */
    private static int acessos() {
        return new AcessosDAO(RuntimeEnvironment.getApplication()).buscaQuantidade();
    }

    @Test
    public void homeMostraUsuarioESincronizaAgendaSoNoPrimeiroAcesso() {
        HomeActivity home = home(1);
        View header = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Helena Martins Prado", ((TextView) header.findViewById(R.id.nomeuser)).getText().toString());
        assertEquals("helena.prado@exemplo.com.br", ((TextView) header.findViewById(R.id.emailuser)).getText().toString());
        assertEquals("Versão: 1.0", ((TextView) header.findViewById(R.id.versaoUser)).getText().toString());

        // The sync finishes in the background, so the test polls for the stored access before
        // reading the local agenda.
        waitFor(() -> acessos() == 1);
        ArrayList<Agenda> agenda = new AgendaDAO(home).busca("");
        assertEquals(1, agenda.size());
        // One agenda entry pointing at publication 102 and the schedule type with code 6 arrive
        // from the server data.
        assertEquals("102", agenda.get(0).getId_publicacao_anexo());
        assertEquals("Conciliação", new TipoAgendamentoDAO(home).buscaWhere(" WHERE CODIGO = 6").getNome());
        // Shown once and no longer open: the sync dialog is closed after success.
        assertEquals(1, dialogos(SINCRONIZANDO, false));
        assertEquals(0, dialogos(SINCRONIZANDO, true));
        assertEquals("Sincronização realizada com Sucesso!", lastToast());
        AlarmManager alarme = (AlarmManager) home.getSystemService(Context.ALARM_SERVICE);
        // The first access leaves exactly one scheduled alarm.
        assertEquals(1, shadowOf(alarme).getScheduledAlarms().size());

        // Segundo início: nada vem do servidor de novo.
        new AgendaDAO(home).deleteAll();
        home(1);
        idle(1000);
        // The agenda was emptied before this restart; staying empty with the count still at 1
        // shows the second start did not sync again.
        assertTrue(new AgendaDAO(home).busca("").isEmpty());
        assertEquals(1, acessos());
    }

    @Test
    public void menuEGavetaAbremOQueNomeiam() {
        HomeActivity home = home(1);
        waitFor(() -> acessos() == 1);
        Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        // Each item is fired by id and the class targeted by the started intent is compared.
        assertTela(AgendaAlertadaActivity.class, abre(menu, R.id.action_agenda_apagada));
        assertApagadas(abre(menu, R.id.action_publicacoes_apagadas));
        assertTela(PublicacoesOffActivity.class, abre(menu, R.id.action_pub_off));
        // The social link opens a view intent on a web URL rather than an app screen.
        Intent facebook = abre(menu, R.id.facebook);
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertTrue(facebook.getDataString().startsWith("https://www.facebook.com/"));
        assertTrue(enviar(abre(menu, R.id.shareApp)).getStringExtra(Intent.EXTRA_TEXT).contains("Telrefen"));

        Menu gaveta = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        assertTela(SincronizacaoActivity.class, abre(gaveta, R.id.nav_sincroniza));
        assertTela(TipoAgendamentoActivity.class, abre(gaveta, R.id.nav_checklist));
        assertTela(ConfiguracaoActivity.class, abre(gaveta, R.id.nav_configuracao));
        assertApagadas(abre(gaveta, R.id.nav_publicacoes_apagadas));
        TabLayout abas = (TabLayout) home.findViewById(R.id.tabs);
        // The agenda item selects tab 1 and the publications item tab 0, without starting any
        // screen.
        gaveta.performIdentifierAction(R.id.nav_agenda, 0);
        assertEquals(1, abas.getSelectedTabPosition());
        gaveta.performIdentifierAction(R.id.nav_publicacoes, 0);
        assertEquals(0, abas.getSelectedTabPosition());
        gaveta.performIdentifierAction(R.id.nav_contato, 0);
        // Contact and about texts come from string resources and must still be showing when
        // counted.
        assertEquals(1, dialogos(home.getString(R.string.contato_texto), true));
        gaveta.performIdentifierAction(R.id.nav_sobre, 0);
        assertEquals(1, dialogos(home.getString(R.string.sobre_texto), true));
        // The criticism item goes through a chooser whose send intent carries exactly one
        // recipient.
        assertArrayEquals(new String[]{"atendimento@empresa.example"},
                enviar(abre(gaveta, R.id.nav_criticas)).getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(enviar(abre(gaveta, R.id.nav_compartilhar)).getStringExtra(Intent.EXTRA_TEXT).contains("Telrefen"));
    }

    @Test
    public void primeiroAcessoRecusadoOuSemInternetAvisaENaoGravaAcesso() {
        // The refused user gets the not-found toast, the sync dialog is shown and closed, and no
        // access is stored.
        home(99);
        idle(1000);
        assertEquals("Usuário não encontrado.", lastToast());
        assertEquals(1, dialogos(SINCRONIZANDO, false));
        assertEquals(0, dialogos(SINCRONIZANDO, true));
        assertEquals(0, acessos());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network the restart shows the offline panel and hides the dates list;
        // the dialog count is 2 because Robolectric keeps every dialog shown earlier in the same
        // test.
        shadowOf(cm).setActiveNetworkInfo(null);
        HomeActivity home = home(1);
        idle(500);
        assertEquals("Sem Internet", lastToast());
        assertEquals(View.VISIBLE, home.findViewById(R.id.relativeSemInternet).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.recycler_view_home).getVisibility());
        assertEquals(2, dialogos(SINCRONIZANDO, false));
        assertEquals(0, dialogos(SINCRONIZANDO, true));
        assertEquals(0, acessos());
    }

    @Test
    public void pushMostraAvisoDeNovasPublicacoesUmaVez() {
        storeUser(1, "Helena Martins Prado", "helena.prado@exemplo.com.br", "A");
        // Built with a controller instead of home() so the same activity can be recreated; static
        // fields are not cleared here.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup();
        waitFor(() -> acessos() == 1);
        controller.recreate(); // a tela girou: a Home é refeita
        idle(300);
        // Two pushes after the recreation must leave exactly one notice showing, counted on the
        // recreated activity's fragment manager.
        push();
        push();
        idle(300);
        int avisos = 0;
        for (android.app.Fragment f : controller.get().getFragmentManager().getFragments()) {
            if (f instanceof DialogNovasPublicacoes && ((DialogNovasPublicacoes) f).getDialog().isShowing()) avisos++;
        }
        assertEquals(1, avisos);
    }

    /**
     * Feeds the messaging service an intent with the messaging event action and a mensagem extra,
     * through create() and startCommand().
     */
    private static void push() {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("mensagem", "Novas publicações");
        Robolectric.buildService(FbMessagingService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Fires the item and returns what nextStarted() reports as the intent it started.
     */
    private static Intent abre(Menu menu, int item) {
        menu.performIdentifierAction(item, 0);
        return nextStarted();
    }

    private static void assertTela(Class<?> tela, Intent intent) {
        assertEquals(tela.getName(), intent.getComponent().getClassName());
    }

    private static void assertApagadas(Intent intent) {
        assertTela(PublicacoesActivity.class, intent);
        // The getter defaults are the opposite of the expected values, so a missing extra fails
        // the check.
        assertFalse(intent.getBooleanExtra("LIDO", true));
        assertTrue(intent.getBooleanExtra("PUBLICACOES_APAGADAS", false));
    }

    /** O ACTION_SEND de dentro da escolha de app. */
    private static Intent enviar(Intent escolha) {
        assertEquals(Intent.ACTION_CHOOSER, escolha.getAction());
        Intent enviar = escolha.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, enviar.getAction());
        return enviar;
    }

    /** Quantos diálogos mostrados neste teste (ou só os ainda abertos) têm o texto. */
    private static long dialogos(String texto, boolean abertos) {
        // distinct() drops a dialog recorded more than once; with abertos false, closed dialogs
        // are counted too.
        return ShadowDialog.getShownDialogs().stream().distinct()
                .filter(d -> (!abertos || d.isShowing()) && temTexto(d.getWindow().getDecorView(), texto)).count();
    }

    /**
     * Depth-first search for a TextView whose whole text equals texto; a partial match does not
     * count.
     */
    private static boolean temTexto(View view, String texto) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(texto)) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (temTexto(((ViewGroup) view).getChildAt(i), texto)) return true;
        }
        return false;
    }
}
