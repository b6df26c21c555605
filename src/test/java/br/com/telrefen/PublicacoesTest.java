/*
 * Robolectric tests that drive the publication screens against a local HTTP server. They cover the
 * dates tab with its unread counts, refresh by swipe or menu, and the offline panel, then the
 * unread and per-date lists, the full publication screen, deleting, restoring, saved copies,
 * sharing, and the refused and offline cases. State is read from rendered cards through card(),
 * ids() and datas(), while server state is checked by POSTing to it directly with servidor().
 * servePublicacoes() restarts the server on the same port with a generated data file, and puxa()
 * replays a pull gesture then calls the refresh listener by reflection.
 */
package br.com.telrefen;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.com.telrefen.Classes.Publicacoes.Publicacoes;
import br.com.telrefen.Classes.PublicacoesNaoLidas.PublicacoesNaoLidas;
import br.com.telrefen.Classes.Usuario;
import br.com.telrefen.Fragment.AgendaFragment;
import br.com.telrefen.dbSQLite.AcessosDAO;
import br.com.telrefen.dbSQLite.AgendaDAO;
import br.com.telrefen.dbSQLite.PublicacaoDAO;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Aba de datas, listas, publicação completa, apagadas, salvas, compartilhar. */
public class PublicacoesTest extends AppTest {

    /**
     * Opening of each publication's process text; compared by prefix because the shown text goes
     * on after it.
     */
    private static final String TEXTO_101 = "Processo 1004521-33.2024.8.26.0100 - Procedimento Comum Cível";
    private static final String TEXTO_102 = "Processo 1012876-90.2023.8.26.0001 - Divórcio Litigioso";
    /**
     * ids() reads only LISTA and datas() only DATAS.
     */
    private static final int LISTA = R.id.recycler_view_publicacoes;
    private static final int DATAS = R.id.recycler_view_home;

    private static void usuaria() {
        storeUser(1, "Helena Martins Prado", "helena.prado@exemplo.com.br", "A");
    }

    /**
     * Waits for both the access row and a filled dates list, so the first-access sync and the
     * first page are in before a test acts.
     */
    private HomeActivity home() {
        usuaria();
        HomeActivity home = start(HomeActivity.class, new Intent());
        waitFor(() -> new AcessosDAO(home).buscaQuantidade() == 1 && itens(home, DATAS) > 0);
        return home;
    }

    /** Todas as não lidas, como o aviso da aba as abre. */
    private PublicacoesAbertasActivity naoLidas(HomeActivity home) {
        // The unread banner starts the list; the started intent is then used to launch a new
        // activity instance.
        home.findViewById(R.id.tbNaoLidas).performClick();
        PublicacoesAbertasActivity lista = start(PublicacoesAbertasActivity.class, nextStarted());
        waitFor(() -> itens(lista, LISTA) > 0);
        return lista;
    }

    private PublicacaoCompletaActivity completa(PublicacoesAbertasActivity lista, int posicao) {
        // Taps the card's body, then opens the full screen from the started intent and waits for
        // its text to load.
        toca(lista, LISTA, posicao, R.id.card_view);
        PublicacaoCompletaActivity completa = start(PublicacaoCompletaActivity.class, nextStarted());
        waitFor(() -> texto(completa, R.id.expedienteComp).length() > 0);
        return completa;
    }

    @Test
    public void abaDatasMostraContagensEAtualiza() throws Exception {
        HomeActivity home = home();
        // Each entry is date, unread and total; the banner's 4 is 2+1+1+0 from these dates.
        assertEquals(Arrays.asList("20/05/2024 2 Não Lida(s) 4 Publicação(ões)", "17/05/2024 1 Não Lida(s) 2 Publicação(ões)",
                "16/05/2024 1 Não Lida(s) 3 Publicação(ões)", "14/05/2024 0 Não Lida(s) 1 Publicação(ões)"), datas(home));
        assertEquals("4 Não Lida(s)", texto(home, R.id.tbNaoLidas));
        assertEquals(View.VISIBLE, home.findViewById(R.id.rlNaolidas).getVisibility());

        // Publication 101 is marked read on the server first, so the pull must bring 20/05/2024
        // from 2 unread to 1 and the banner from 4 to 3.
        servidor("/publicacao/ler", "{\"usuarioId\":1,\"publicacaoId\":101}");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.findViewById(R.id.swipe);
        puxa(swipe);
        waitFor(() -> datas(home).get(0).startsWith("20/05/2024 1 Não Lida(s)"));
        assertEquals("3 Não Lida(s)", texto(home, R.id.tbNaoLidas));
        assertFalse(swipe.isRefreshing());

        // Same through the toolbar refresh item: reading 102 leaves that date at 0 and the banner
        // at 2.
        servidor("/publicacao/ler", "{\"usuarioId\":1,\"publicacaoId\":102}");
        ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.refresh, 0);
        waitFor(() -> datas(home).get(0).startsWith("20/05/2024 0 Não Lida(s)"));
        assertEquals("2 Não Lida(s)", texto(home, R.id.tbNaoLidas));

        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be put back after the offline refresh.
        NetworkInfo rede = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        puxa(swipe);
        waitFor(() -> home.findViewById(R.id.relativeSemInternet).getVisibility() == View.VISIBLE);
        shadowOf(cm).setActiveNetworkInfo(rede);
        // With the network back, a refresh hides the offline panel and shows the dates list again.
        puxa(swipe);
        waitFor(() -> home.findViewById(DATAS).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, home.findViewById(R.id.relativeSemInternet).getVisibility());
    }

    @Test
    public void abaDatasPedeProximaPaginaNoFimEEscondeAvisoSemNaoLidas() throws Exception {
        // 17 read publications on separate March days: the first page shows 15 dates, the banner
        // hides with nothing unread, and scrolling to row 14 loads the last 2, ending at
        // 01/03/2024.
        servePublicacoes(17, "lida");
        HomeActivity home = home();
        RecyclerView datas = (RecyclerView) home.findViewById(DATAS);
        idle(500);
        assertEquals(15, datas.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.rlNaolidas).getVisibility());
        datas.scrollToPosition(14);
        waitFor(() -> datas.getAdapter().getItemCount() == 17);
        assertEquals("01/03/2024 0 Não Lida(s) 1 Publicação(ões)", datas(home).get(16));
    }

    @Test
    public void listasAbremNaoLidasEDaDataECardAbrePublicacao() {
        HomeActivity home = home();
        PublicacoesAbertasActivity lista = naoLidas(home);
        // Position 1 is 101, and its card passes that publication as the PUBLICACAO extra.
        assertEquals(Arrays.asList(102, 101, 105, 110), ids(lista));
        toca(lista, LISTA, 1, R.id.card_view);
        Intent intent = nextStarted();
        assertEquals(PublicacaoCompletaActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(101, ((Publicacoes) intent.getSerializableExtra("PUBLICACAO")).getId());
        lista.finish();

        // Buttons on the first date card (20/05/2024): unread opens its 2 unread, 102 and 101; all
        // opens its 4 publications.
        toca(home, DATAS, 0, R.id.btnNaoLidas);
        PublicacoesAbertasActivity doDia = start(PublicacoesAbertasActivity.class, nextStarted());
        waitFor(() -> ids(doDia).equals(Arrays.asList(102, 101)));
        assertEquals("Publicações Não Lidas", doDia.getSupportActionBar().getTitle());
        doDia.finish();
        toca(home, DATAS, 0, R.id.btnTodas);
        PublicacoesAbertasActivity todas = start(PublicacoesAbertasActivity.class, nextStarted());
        waitFor(() -> ids(todas).equals(Arrays.asList(104, 103, 102, 101)));
        assertEquals("Todas Publicações", todas.getSupportActionBar().getTitle());
    }

    @Test
    public void listaApagaComConfirmacaoEAgendaComAPublicacao() throws Exception {
        // Confirming the delete at position 1 (101) leaves 102, 105, 110, and the server's news
        // value is then 3.
        PublicacoesAbertasActivity lista = naoLidas(home());
        toca(lista, LISTA, 1, R.id.btnApagar);
        confirma();
        waitFor(() -> ids(lista).equals(Arrays.asList(102, 105, 110)));
        assertEquals(3, servidor("/publicacao/news", "{\"usuarioId\":1}"));

        // After the delete, position 1 is 105, so the new entry is attached to 105.
        toca(lista, LISTA, 1, R.id.btnAgendar);
        agenda(lista);
        assertEquals("105", agendaNova());
    }

    @Test
    public void listaPedeMaisQuinzeNoFim() throws Exception {
        // A null mark leaves all 17 unread, so the unread list pages the same way as the dates
        // tab.
        servePublicacoes(17, null);
        assertPaginas(naoLidas(home()));
    }

    // A tela gira com o novo agendamento aberto: o anexo continua no formulário.
    @Test
    public void publicacaoCompletaMostraTextoContaLidaEAgendaComAnexo() throws Exception {
        toca(naoLidas(home()), LISTA, 1, R.id.card_view);
        // Built with a controller so the screen can be recreated while the new-entry form is open.
        ActivityController<PublicacaoCompletaActivity> controle = Robolectric.buildActivity(PublicacaoCompletaActivity.class, nextStarted()).setup();
        PublicacaoCompletaActivity completa = controle.get();
        waitFor(() -> texto(completa, R.id.expedienteComp).length() > 0);
        assertTrue(texto(completa, R.id.expedienteComp).startsWith(TEXTO_101));
        assertEquals("DJE-20240520-00101 - HELENA MARTINS PRADO", texto(completa, R.id.idComp));
        assertEquals("20/05/2024 17/05/2024", texto(completa, R.id.dataPublicacaoComp) + " " + texto(completa, R.id.dataDisponibilizacaoComp));
        assertEquals("Tribunal: Tribunal de Justiça do Estado de São Paulo \nUF: SP", texto(completa, R.id.tribunalComp));
        assertEquals("Secretaria: 2ª Vara Cível - Foro Central Cível", texto(completa, R.id.secretariaComp));
        // Opening publication 101 on the full screen brings the server's news value to 3.
        assertEquals(3, servidor("/publicacao/news", "{\"usuarioId\":1}"));

        completa.findViewById(R.id.btnAgendarComp).performClick();
        idle(300);
        // Recreated after the form opens; agenda() then finds the form on the new instance and
        // checks the attach button there.
        controle.recreate();
        agenda(controle.get());
        assertEquals("101", agendaNova());
        // Scheduling also leaves publication 101 stored locally with its process text.
        assertTrue(new PublicacaoDAO(completa).buscaCodigo("101").getProcessoPublicacao().startsWith(TEXTO_101));
    }

    @Test
    public void publicacaoCompletaApagaDaListaEFecha() throws Exception {
        PublicacoesAbertasActivity lista = naoLidas(home());
        PublicacaoCompletaActivity completa = completa(lista, 1);
        completa.findViewById(R.id.btnApagarComp).performClick();
        confirma();
        // Deleting from the full screen finishes it; the list behind it drops 101, which the
        // server then returns first among deleted ones.
        waitFor(completa::isFinishing);
        assertEquals(Arrays.asList(102, 105, 110), ids(lista));
        assertEquals(101, ((JSONArray) servidor("/publicacao/getPublicacaoApagadas", "{\"usuarioId\":1,\"page\":0}")).getJSONObject(0).getInt("id"));
    }

    @Test
    public void apagadasListaERestaura() throws Exception {
        home();
        // The deleted list shows 107 and 112; restoring position 1 (112) leaves 107, and the
        // server then returns 2 publications for 14 May, where the dates tab showed 1.
        PublicacoesActivity apagadas = start(PublicacoesActivity.class, apagadasIntent());
        waitFor(() -> ids(apagadas).equals(Arrays.asList(107, 112)));
        toca(apagadas, LISTA, 1, R.id.btnRestaurar);
        confirma();
        waitFor(() -> ids(apagadas).equals(Arrays.asList(107)));
        Object doDia = servidor("/publicacao/getAllNaoLidas", "{\"usuarioId\":1,\"page\":0,\"dataPublicacao\":\"2024-05-14\",\"somenteNaoLido\":\"N\"}");
        assertEquals(2, ((JSONArray) doDia).length());

        // Restoring 107 from its full screen finishes it and empties both the on-screen deleted
        // list and the server's.
        toca(apagadas, LISTA, 0, R.id.card_view);
        PublicacaoCompletaActivity completa = start(PublicacaoCompletaActivity.class, nextStarted());
        completa.findViewById(R.id.btnRestaurarComp).performClick();
        confirma();
        waitFor(completa::isFinishing);
        assertEquals("Publicação Restaurada com Sucesso!", lastToast());
        assertEquals(0, itens(apagadas, LISTA));
        assertEquals(0, ((JSONArray) servidor("/publicacao/getPublicacaoApagadas", "{\"usuarioId\":1,\"page\":0}")).length());
    }

    @Test
    public void apagadasPedeMaisQuinzeNoFim() throws Exception {
        servePublicacoes(17, "apagada");
        usuaria();
        // Opened without home(); storing the user is enough for the deleted screen to load.
        PublicacoesActivity apagadas = start(PublicacoesActivity.class, apagadasIntent());
        waitFor(() -> itens(apagadas, LISTA) > 0);
        assertPaginas(apagadas);
    }

    @Test
    public void anexoNaoGuardadoEBuscadoEGuardadoEDepoisListadoNasSalvas() {
        HomeActivity home = home();
        ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_agenda_apagada, 0);
        AgendaAlertadaActivity alertadas = start(AgendaAlertadaActivity.class, nextStarted());
        idle(300);
        // Publication 102 is not stored locally until the alerted-agenda card opens it; the
        // offline full screen then loads it, and it becomes the only saved publication.
        assertNull(new PublicacaoDAO(home).buscaCodigo("102"));
        toca(alertadas, R.id.recycler_view_agenda_alertada, 0, R.id.card_view);
        PublicacaoCompletaOffActivity buscada = start(PublicacaoCompletaOffActivity.class, nextStarted());
        waitFor(() -> texto(buscada, R.id.idComp).equals("DJE-20240520-00102 - HELENA MARTINS PRADO"));
        assertTrue(texto(buscada, R.id.expedienteComp).startsWith(TEXTO_102));

        ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_pub_off, 0);
        PublicacoesOffActivity salvas = start(PublicacoesOffActivity.class, nextStarted());
        idle(300);
        assertEquals(Arrays.asList(102), ids(salvas));
        toca(salvas, LISTA, 0, R.id.card_view);
        PublicacaoCompletaOffActivity guardada = start(PublicacaoCompletaOffActivity.class, nextStarted());
        // Read without waiting, unlike the loaded case above.
        assertEquals("DJE-20240520-00102 - HELENA MARTINS PRADO", texto(guardada, R.id.idComp));
        assertTrue(texto(guardada, R.id.expedienteComp).startsWith(TEXTO_102));
        assertEquals("20/05/2024 17/05/2024", texto(guardada, R.id.dataPublicacaoComp) + " " + texto(guardada, R.id.dataDisponibilizacaoComp));
    }

    @Test
    public void compartilharPublicacaoAbreEscolhaComOLink() {
        PublicacoesAbertasActivity lista = naoLidas(home());
        // Shared from a list card and from the full screen; position 2 is 105.
        toca(lista, LISTA, 1, R.id.btnCompartilhar);
        assertLink(nextStarted(), 101);
        completa(lista, 2).findViewById(R.id.btnCompartilharComp).performClick();
        assertLink(nextStarted(), 105);
    }

    @Test
    public void recusaESemInternetMostramAvisoNasTelas() throws Exception {
        usuaria();
        // Intents pair by index with TELAS; the last carries an unknown PUB_OFF code. User 99 is
        // set in memory, so phase 0 expects refusal toasts. The network is then removed, so phase
        // 1 expects the offline toast on every screen and the offline panel on the two list
        // screens.
        Intent[] intents = {new Intent(), apagadasIntent(), completaIntent(), new Intent().putExtra("PUB_OFF", "999")};
        Prius.usuario = new Usuario(99, "Sem Cadastro", "sem@exemplo.com.br", "A");
        for (int fase = 0; fase < 2; fase++) {
            for (int i = 0; i < intents.length; i++) {
                String aviso = fase == 1 ? "Sem Internet" : i < 3 ? "Usuário não encontrado." : "Publicação não encontrada.";
                // Reset so a toast left by an earlier screen cannot satisfy the wait.
                ShadowToast.reset();
                Activity activity = start(TELAS.get(i), intents[i]);
                waitFor(() -> aviso.equals(lastToast()));
                if (fase == 1 && i < 2) assertEquals(View.VISIBLE, activity.findViewById(R.id.relativeSemInternetPub).getVisibility());
            }
            shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
    }

    // ---- ajudas

    /** 15 publicações (217 a 203); no fim da lista, as 2 seguintes, na ordem. */
    private static void assertPaginas(Activity activity) {
        RecyclerView rv = (RecyclerView) activity.findViewById(LISTA);
        assertEquals(15, rv.getAdapter().getItemCount());
        rv.scrollToPosition(14);
        waitFor(() -> rv.getAdapter().getItemCount() == 17);
        // Positions 14 to 16: the last of the first page, then the two loaded after the scroll.
        assertEquals(Arrays.asList(203, 202, 201), ids(activity).subList(14, 17));
    }

    /**
     * One screen for each intent in recusaESemInternetMostramAvisoNasTelas, in the same order.
     */
    private static final List<Class<? extends Activity>> TELAS = Arrays.asList(PublicacoesAbertasActivity.class,
            PublicacoesActivity.class, PublicacaoCompletaActivity.class, PublicacaoCompletaOffActivity.class);

    /** A primeira não lida, como o card a passa. */
    private static Intent completaIntent() throws Exception {
        // Built from the server's first unread item, with LEU true and position 0.
        JSONObject item = ((JSONArray) servidor("/publicacao/getAllNaoLidas", "{\"usuarioId\":1,\"page\":0}")).getJSONObject(0);
        return new Intent().putExtra("PUBLICACAO", new PublicacoesNaoLidas(item, false)).putExtra("LEU", true).putExtra("POSITION", 0);
    }

    private static Intent apagadasIntent() {
        // The extras that make the publications screen list deleted ones, the same pair
        // assertApagadas checks in the home test.
        return new Intent().putExtra("LIDO", false).putExtra("PUBLICACOES_APAGADAS", true);
    }

    /** Preenche e salva o novo agendamento aberto (título, comentário e o primeiro tipo). */
    private static void agenda(Activity activity) {
        // The form may not be showing right after the tap, so the helper polls for it.
        waitFor(() -> dialogo(activity, AgendaFragment.DialogNovoAgendamento.class) != null);
        Dialog form = dialogo(activity, AgendaFragment.DialogNovoAgendamento.class);
        // The attach button must be visible on a form opened from a publication.
        assertEquals(View.VISIBLE, form.findViewById(R.id.btnAnexo).getVisibility());
        ((EditText) form.findViewById(R.id.novoTituloText)).setText("Prazo");
        ((EditText) form.findViewById(R.id.novoComentarioText)).setText("Manifestação");
        form.findViewById(R.id.btnTipoAgendamento).performClick();
        idle(300);
        // The first card of the type dialog is picked as the entry's type.
        Dialog tipos = dialogo(activity, AgendaFragment.DialogFiltroAgendamento.class);
        ((RecyclerView) tipos.findViewById(R.id.recycler_view_filtro_agendamento)).getChildAt(0).findViewById(R.id.card_view).performClick();
        form.findViewById(R.id.btnSalvar).performClick();
        idle(300);
    }

    private static Dialog dialogo(Activity activity, Class<?> tipo) {
        // Returns the dialog of the first showing fragment of that class, or null when none is
        // showing.
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (tipo.isInstance(f) && ((DialogFragment) f).getDialog().isShowing()) return ((DialogFragment) f).getDialog();
        }
        return null;
    }

    /** A publicação anexada ao agendamento salvo. */
    private static String agendaNova() {
        // The saved entry is found by the title Prazo that agenda() types.
        return new AgendaDAO(RuntimeEnvironment.getApplication()).buscaWhere(" WHERE TITULO = 'Prazo'").getId_publicacao_anexo();
    }

    /**
     * Presses the positive button of the latest dialog, the confirmation asked before deleting or
     * restoring.
     */
    private static void confirma() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static void assertLink(Intent escolha, int id) {
        // The chooser's send intent must end its text with /publicacao/ and the id, e.g.
        // /publicacao/101.
        assertEquals(Intent.ACTION_CHOOSER, escolha.getAction());
        Intent enviar = escolha.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, enviar.getAction());
        assertTrue(enviar.getStringExtra(Intent.EXTRA_TEXT).endsWith("/publicacao/" + id));
    }

    /** Puxa a lista, como o dedo; o aviso do fim da animação do círculo (que aqui não roda) vai à mão. */
    private static void puxa(SwipeRefreshLayout swipe) throws Exception {
        // 13 events at y = 0, 50, ..., 600: DOWN at 0, MOVE in between, UP at 600, each timed y ms
        // after t; the 600 px drag must leave the layout refreshing.
        long t = SystemClock.uptimeMillis();
        for (int y = 0; y <= 600; y += 50) {
            int acao = y == 0 ? MotionEvent.ACTION_DOWN : y == 600 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, acao, 100, y, 0));
        }
        assertTrue(swipe.isRefreshing());
        // Reads a private field, so this helper depends on the support library's internal name.
        Field ouvinte = SwipeRefreshLayout.class.getDeclaredField("mListener");
        ouvinte.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) ouvinte.get(swipe)).onRefresh();
    }

    private static int itens(Activity activity, int lista) {
        RecyclerView rv = (RecyclerView) activity.findViewById(lista);
        // 0 while the list or its adapter is not there yet, so polling can begin before the screen
        // binds it.
        return rv == null || rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** O card na posição, com a lista medida alta o bastante para ter todos. */
    private static View card(Activity activity, int lista, int posicao) {
        RecyclerView rv = (RecyclerView) activity.findViewById(lista);
        // A 20000 px exact height keeps every row laid out, so the view holder lookup finds rows
        // that would be off screen.
        rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, rv.getWidth(), 20000);
        return rv.findViewHolderForAdapterPosition(posicao).itemView;
    }

    private static void toca(Activity activity, int lista, int posicao, int botao) {
        card(activity, lista, posicao).findViewById(botao).performClick();
    }

    private static List<Integer> ids(Activity activity) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < itens(activity, LISTA); i++) {
            String id = texto(card(activity, LISTA, i), R.id.id);
            // Takes the three characters before " - " in the id line: DJE-20240520-00101 - ...
            // gives 101, and DJE-203 - ... gives 203.
            ids.add(Integer.valueOf(id.substring(id.indexOf(" - ") - 3, id.indexOf(" - "))));
        }
        return ids;
    }

    private static List<String> datas(Activity activity) {
        List<String> datas = new ArrayList<>();
        for (int i = 0; i < itens(activity, DATAS); i++) {
            View card = card(activity, DATAS, i);
            // Joined as in 20/05/2024 2 Não Lida(s) 4 Publicação(ões).
            datas.add(texto(card, R.id.dataPublicacao) + " " + texto(card, R.id.qtdeNaoLido) + " " + texto(card, R.id.qtdeTodos));
        }
        return datas;
    }

    private static String texto(Activity activity, int id) {
        // Searches from the content root, so only the activity's own layout is read.
        return texto(activity.findViewById(android.R.id.content), id);
    }

    private static String texto(View raiz, int id) {
        return ((TextView) raiz.findViewById(id)).getText().toString();
    }

    /** O servidor recomeça (mesma porta) com n publicações da usuária 1, uma por dia de março, marcadas (lida, apagada) ou não. */
    private void servePublicacoes(int n, String marca) throws Exception {
        // Copies the first user's first publication n times with id 200+i, code DJE-(200+i) and
        // every date set to 2024-03-i; e.g. i=3 gives id 203 dated 2024-03-03.
        JSONObject dados = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/sample-data.json")), StandardCharsets.UTF_8));
        JSONArray pubs = new JSONArray();
        for (int i = 1; i <= n; i++) {
            String dia = String.format("2024-03-%02d", i);
            JSONObject pub = new JSONObject(dados.getJSONArray("usuarios").getJSONObject(0).getJSONArray("publicacoes").getJSONObject(0).toString());
            pubs.put(pub.put("id", 200 + i).put("codPublicacao", "DJE-" + (200 + i)).put("dataCadastro", dia).put("dataPublicacao", dia)
                    .put("dataDivulgacao", dia));
            // marca names the flag set to true on every copy; null leaves all copies unmarked.
            if (marca != null) pub.put(marca, true);
        }
        dados.getJSONArray("usuarios").getJSONObject(0).put("publicacoes", pubs);
        Path arquivo = Files.createTempFile("publicacoes", ".json");
        arquivo.toFile().deleteOnExit();
        Files.write(arquivo, dados.toString().getBytes(StandardCharsets.UTF_8));
        // Stopped first, then restarted on the port from the telrefen.server property, so the URL
        // the app uses still reaches it.
        server.stop();
        server = StubServer.start(URI.create(System.getProperty("telrefen.server")).getPort(), arquivo.toString());
    }

    /** O valor da resposta do servidor ao POST do corpo. */
    private static Object servidor(String caminho, String corpo) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("telrefen.server") + caminho).openConnection();
        // Enabling output makes HttpURLConnection send a POST rather than a GET.
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write(corpo.getBytes(StandardCharsets.UTF_8));
        }
        // Only the response's value field is returned; it may be a number or a JSON array, hence
        // the Object type.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).get("value");
    }
}
