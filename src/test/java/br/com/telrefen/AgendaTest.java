package br.com.telrefen;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.telrefen.Classes.Agenda.Agenda;
import br.com.telrefen.Classes.Publicacoes.Publicacoes;
import br.com.telrefen.Fragment.AgendaFragment;
import br.com.telrefen.Util.Functions;
import br.com.telrefen.dbSQLite.AcessosDAO;
import br.com.telrefen.dbSQLite.AgendaDAO;
import br.com.telrefen.dbSQLite.ParametrosDAO;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Agenda tab, new entry, edit and delete, filters, alerted entries, settings. */
public class AgendaTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private HomeActivity home;
    private ActivityController<HomeActivity> controle;

    // The empty panel, then a pull to refresh lists the pending entry with its date, times
    // and its type's name and colour (the alerted one stays out).
    @Test
    public void abaAgendaListaPendentesEAtualiza() throws Exception {
        home();
        assertEquals(View.VISIBLE, vista(R.id.conteudoSemAgenda).getVisibility());
        entrada("10/06/2025", "14:30", "2025-06-09 12:30", "Reunião com cliente", 3, "");
        new AgendaDAO(app).atualizaAlertado(entrada("11/06/2025", "10:00", "2025-06-11 10:00", "Já alertada", 3, ""));
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) vista(R.id.swipe);
        puxa(swipe);
        assertEquals(View.VISIBLE, vista(R.id.conteudoAgenda).getVisibility());
        assertEquals(View.INVISIBLE, vista(R.id.conteudoSemAgenda).getVisibility());
        assertFalse(swipe.isRefreshing());
        View card = card(0);
        assertEquals(1, lista().getAdapter().getItemCount());
        assertEquals("Reunião com cliente|10|JUN|2025|14:30|12:30|Reunião", campos(card, R.id.titulo, R.id.dia, R.id.mes, R.id.ano, R.id.horas, R.id.horaAlerta, R.id.tipo));
        assertEquals(Color.parseColor("#586867"), cor(card, R.id.relativeTipo));
        // the form's default time has an unpadded hour ("9:00"): it still sorts before 14:30
        entrada("10/06/2025", "9:00", "2025-06-10 09:00", "Café com cliente", 3, "");
        puxa(swipe);
        assertEquals("Café com cliente", campos(card(0), R.id.titulo));
    }

    // Title, comment and type are asked for in that order; the type dialog fills the form;
    // the calendar, the time picker and the alert offset set the entry, which is saved and listed;
    // with AGENDA_GOOGLE "N" nothing goes to the device calendar.
    @Test
    public void novoAgendamentoValidaEGuardaComAlerta() {
        home();
        new ParametrosDAO(app).insert("AGENDA_GOOGLE", "N");
        Dialog form = novo();
        form.onBackPressed(); // only its own buttons close the form
        idle(300);
        assertTrue(form.isShowing());
        form.findViewById(R.id.btnSalvar).performClick();
        assertEquals("Informe o Titulo para Salvar", erro(form, R.id.novoTituloText));
        escreve(form, R.id.novoTituloText, "Audiência trabalhista");
        form.findViewById(R.id.btnSalvar).performClick();
        assertEquals("Informe o Comentário para Salvar", erro(form, R.id.novoComentarioText));
        escreve(form, R.id.novoComentarioText, "Levar testemunhas");
        form.findViewById(R.id.btnSalvar).performClick();
        idle(300);
        assertEquals("Escolha um Tipo de Agendamento", lastToast());
        toca(ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view_filtro_agendamento), "Audiência");
        View f = form.getWindow().getDecorView();
        assertEquals("Audiência", campos(f, R.id.btnTipoAgendamento));
        assertEquals(Color.parseColor("#feae01"), cor(f, R.id.corTipoAgendamentoSelecionado));
        LinearLayout checklist = form.findViewById(R.id.llChecklist);
        assertEquals(3, checklist.getChildCount());
        assertNotNull(acha(checklist, "Avisar testemunhas"));

        form.findViewById(R.id.novaData).performClick();
        escolheDia(CalendarDay.from(2025, 5, 10));
        TimePickerDialog relogio = (TimePickerDialog) abre(form.findViewById(R.id.novaHora));
        relogio.updateTime(14, 30);
        ok(relogio);
        Dialog alerta = abre(form.findViewById(R.id.btnAlerta));
        escreve(alerta, R.id.alertDias, "1");
        escreve(alerta, R.id.alertaHoras, "2");
        ok(alerta);
        assertEquals("10/06/2025|14:30|1 dia 2 horas antes", campos(f, R.id.novaData, R.id.novaHora, R.id.btnAlerta));
        form.findViewById(R.id.btnSalvar).performClick();
        idle(300);

        List<Agenda> guardadas = new AgendaDAO(app).busca("");
        assertEquals(1, guardadas.size());
        Agenda a = guardadas.get(0);
        assertEquals("10/06/2025 14:30 2025-06-09 12:30 1", a.getData() + " " + a.getHora() + " " + a.getData_alerta_usa() + " " + a.getTipoAgendamento());
        assertFalse(form.isShowing());
        assertEquals("Audiência trabalhista", campos(card(0), R.id.titulo));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    // With AGENDA_GOOGLE "S" the saved entry goes to the device calendar as an insert, and
    // the calendar's answer is acknowledged.
    @Test
    public void novoAgendamentoComAgendaGoogleVaiAoCalendario() {
        home();
        new ParametrosDAO(app).insert("AGENDA_GOOGLE", "S");
        Dialog form = novo();
        escreve(form, R.id.novoTituloText, "Protocolar recurso");
        escreve(form, R.id.novoComentarioText, "Prazo final");
        toca(abre(form.findViewById(R.id.btnTipoAgendamento)).findViewById(R.id.recycler_view_filtro_agendamento), "Lembrete");
        form.findViewById(R.id.btnSalvar).performClick();
        idle(300);
        ShadowActivity.IntentForResult pedido = shadowOf(home).getNextStartedActivityForResult();
        assertNotNull(pedido);
        assertEquals(Intent.ACTION_INSERT, pedido.intent.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, pedido.intent.getData());
        assertEquals("Protocolar recurso", pedido.intent.getStringExtra(CalendarContract.Events.TITLE));
        long inicio = new AgendaDAO(app).busca("").get(0).getData_alerta().getTime();
        assertEquals(inicio, pedido.intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        shadowOf(home).receiveResult(pedido.intent, Activity.RESULT_OK, null);
        assertEquals("Agendamento enviado para o Calendário.", lastToast());
    }

    // The card's corner opens edit, which refills the form with the entry's own date and
    // keeps its attached publication and alert offset when saved in place; the edit/delete
    // dialog and the form outlast the screen turning.
    @Test
    public void editarRefazFormularioESalvaNoLugar() {
        Agenda a = entrada("10/06/2025", "09:00", "2025-06-09 09:00", "Perícia", 2, "102");
        home();
        abre(card(0).findViewById(R.id.linearApagarAgenda));
        gira();
        abre(ShadowDialog.getLatestDialog().findViewById(R.id.btnEditar));
        gira();
        Dialog form = ShadowDialog.getLatestDialog();
        View f = form.getWindow().getDecorView();
        assertEquals(View.VISIBLE, form.findViewById(R.id.txtEditando).getVisibility());
        assertEquals("Perícia|Comentário|10/06/2025|09:00|Diligência|1 dia antes",
                campos(f, R.id.novoTituloText, R.id.novoComentarioText, R.id.novaData, R.id.novaHora, R.id.btnTipoAgendamento, R.id.btnAlerta));
        escreve(form, R.id.novoTituloText, "Perícia contábil");
        form.findViewById(R.id.btnSalvar).performClick();
        idle(300);
        List<Agenda> guardadas = new AgendaDAO(app).busca("");
        assertEquals(1, guardadas.size());
        Agenda e = guardadas.get(0);
        assertEquals(a.getCodigo() + " Perícia contábil 10/06/2025 102 2025-06-09 09:00",
                e.getCodigo() + " " + e.getTitulo() + " " + e.getData() + " " + e.getId_publicacao_anexo() + " " + e.getData_alerta_usa());
        assertEquals("Perícia contábil", campos(card(0), R.id.titulo));
    }

    // A cancelled edit is not left behind: scheduling from a publication then opens a new
    // entry.
    @Test
    public void editarCanceladoNaoPassaAoAgendarPublicacao() throws Exception {
        entrada("10/06/2025", "09:00", "2025-06-10 09:00", "Perícia", 2, "");
        home();
        abre(abre(card(0).findViewById(R.id.linearApagarAgenda)).findViewById(R.id.btnEditar)).findViewById(R.id.btnCancelar).performClick();
        JSONObject item = new JSONObject().put("id", 102).put("dataCadastro", "20/05/2024").put("dataPublicacao", "20/05/2024").put("dataDivulgacao", "17/05/2024");
        for (String chave : "nomeVinculo varaDescricao orgaoDescricao processoPublicacao descricaoUF codPublicacao".split(" ")) {
            item.put(chave, "x");
        }
        Intent intent = new Intent().putExtra("PUBLICACAO", new Publicacoes(item, false)).putExtra("LEU", true).putExtra("POSITION", 0);
        Dialog form = abre(start(PublicacaoCompletaActivity.class, intent).findViewById(R.id.btnAgendarComp));
        assertEquals(View.INVISIBLE, form.findViewById(R.id.txtEditando).getVisibility());
        assertEquals("", campos(form.getWindow().getDecorView(), R.id.novoTituloText));
        form.findViewById(R.id.btnCancelar).performClick();
    }

    // A long press (which does not also open the attached publication), then delete and its
    // confirmation: a never-synced entry is removed, a synced one is marked D; both leave the
    // list, which ends on the empty panel. atualizaDeletado marks the entry it names.
    @Test
    public void apagarRemoveNovoEMarcaSincronizado() {
        entrada("10/06/2025", "09:00", "2025-06-10 09:00", "Nova", 4, "102");
        Agenda sinc = new Agenda("7", "12/06/2025", "Sincronizada", "Comentário", 4, "10:00", "No horário",
                Functions.convertStringToDate("2025-06-12 10:00"), "", "S", "N");
        new AgendaDAO(app).insertSincronizacao(sinc);
        home();
        assertEquals(2, lista().getAdapter().getItemCount());
        pressiona(card(0));
        assertNull(shadowOf(home).getNextStartedActivity());
        apaga(ShadowDialog.getLatestDialog());
        assertTrue(new AgendaDAO(app).buscaWhereLista(" WHERE TITULO = 'Nova'").isEmpty());
        assertEquals("Sincronizada", campos(card(0), R.id.titulo));
        apaga(abre(card(0).findViewById(R.id.linearApagarAgenda)));
        assertEquals("D", new AgendaDAO(app).busca("7").get(0).getStatus());
        assertEquals(0, lista().getAdapter().getItemCount());
        assertEquals(View.VISIBLE, vista(R.id.conteudoSemAgenda).getVisibility());
        Agenda outra = entrada("13/06/2025", "09:00", "2025-06-13 09:00", "Outra", 4, "");
        new AgendaDAO(app).atualizaDeletado(String.valueOf(outra.getCodigo()));
        assertEquals("D", new AgendaDAO(app).busca(String.valueOf(outra.getCodigo())).get(0).getStatus());
    }

    // After a cancelled new-entry form, by type and by date (days with entries dotted), both
    // leaving deleted entries out; the banner names the filter and a tap on it brings back the
    // pending list. OK on the pre-selected day filters by today; the range holds today and
    // January 2016.
    @Test
    public void filtrosPorTipoEPorData() {
        entrada("10/06/2025", "09:00", "2025-06-10 09:00", "Reunião de equipe", 3, "");
        entrada("12/06/2025", "10:00", "2025-06-12 10:00", "Ligar para cliente", 4, "");
        Agenda apagada = new Agenda("9", "12/06/2025", "Apagada", "Comentário", 4, "11:00", "No horário",
                Functions.convertStringToDate("2025-06-12 11:00"), "", "S", "N");
        new AgendaDAO(app).insertSincronizacao(apagada);
        new AgendaDAO(app).atualizaSincronizadoDelete(apagada);
        home();
        novo().findViewById(R.id.btnCancelar).performClick();
        dial("Filtrar por Tipo");
        toca(ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view_filtro_agendamento), "Lembrete");
        assertFiltro("Filtrado por Tipo de Agendamento", "Ligar para cliente");
        limpaFiltro();

        dial("Filtrar por Data");
        MaterialCalendarView calendario = ShadowDialog.getLatestDialog().findViewById(R.id.calendarView);
        calendario.setCurrentDate(CalendarDay.from(2025, 5, 1));
        idle(300);
        assertTrue(temPonto(calendario, 10) && temPonto(calendario, 12) && !temPonto(calendario, 11));
        escolheDia(CalendarDay.from(2025, 5, 10));
        assertFiltro("Filtro por Data: 10/06/2025", "Reunião de equipe");
        limpaFiltro();

        dial("Filtrar por Data");
        calendario = ShadowDialog.getLatestDialog().findViewById(R.id.calendarView);
        assertNotNull(diaVisivel(calendario, CalendarDay.today()));
        calendario.setCurrentDate(CalendarDay.from(2016, 0, 1));
        idle(300);
        assertNotNull(diaVisivel(calendario, CalendarDay.from(2016, 0, 1)));
        ok(ShadowDialog.getLatestDialog());
        assertEquals("Filtro por Data: " + new SimpleDateFormat("dd/MM/yyyy").format(new Date()), ((TextView) vista(R.id.filtrotexto)).getText().toString());
        assertEquals(0, lista().getAdapter().getItemCount());
    }

    // The entry the server sends already alerted is not pending; the menu's alerted screen
    // lists it.
    @Test
    public void agendaAlertadaListaAsDisparadas() {
        storeUser(1, "Helena Martins Prado", "helena.prado@exemplo.com.br", "A");
        home = start(HomeActivity.class, new Intent());
        waitFor(() -> new AcessosDAO(app).buscaQuantidade() > 0);
        assertEquals(View.VISIBLE, vista(R.id.conteudoSemAgenda).getVisibility());
        shadowOf(home).clickMenuItem(R.id.action_agenda_apagada);
        AgendaAlertadaActivity alertadas = start(AgendaAlertadaActivity.class, nextStarted());
        idle(300);
        RecyclerView rv = alertadas.findViewById(R.id.recycler_view_agenda_alertada);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("Audiência de conciliação - Divórcio Nogueira", campos(rv.getChildAt(0), R.id.titulo));
        assertEquals(View.INVISIBLE, alertadas.findViewById(R.id.txtSemAgendaAlertada).getVisibility());
        // edit and delete act on the tab's list, so the alerted cards offer neither
        rv.getChildAt(0).findViewById(R.id.linearApagarAgenda).performClick();
        idle(100);
        assertNull(alertadas.getFragmentManager().findFragmentByTag(""));
    }

    // The switch stores AGENDA_GOOGLE as S or N and shows it when the screen is reopened.
    @Test
    public void configuracaoGuardaAgendaGoogle() {
        for (String valor : new String[]{"S", "N"}) {
            SwitchCompat chave = start(ConfiguracaoActivity.class, new Intent()).findViewById(R.id.switchAgendaGoogle);
            assertEquals(valor.equals("N"), chave.isChecked());
            chave.performClick();
            assertEquals(valor, new ParametrosDAO(app).busca("AGENDA_GOOGLE"));
        }
        assertFalse(((SwitchCompat) start(ConfiguracaoActivity.class, new Intent()).findViewById(R.id.switchAgendaGoogle)).isChecked());
    }

    // ---------- helpers ----------

    private void home() {
        if (Prius.usuario == null) {
            storeUser(1, "Helena Martins Prado", "helena.prado@exemplo.com.br", "A");
        }
        new AcessosDAO(app).insert("2");
        controle = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup();
        abaAgenda();
    }

    /** The screen turns: Home is rebuilt by the system with the dialog that is open. */
    private void gira() {
        controle.recreate();
        abaAgenda();
    }

    private void abaAgenda() {
        home = controle.get();
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(1).select();
        idle(300);
    }

    private Agenda entrada(String data, String hora, String alerta, String titulo, int tipo, String anexo) {
        String rotulo = alerta.equals(Functions.DateToFormatoAmericano(data) + " " + hora) ? "No horário" : "1 dia antes";
        new AgendaDAO(app).insert(new Agenda("0", data, titulo, "Comentário", tipo, hora, rotulo, Functions.convertStringToDate(alerta), anexo, "N", "N"));
        return new AgendaDAO(app).buscaWhere(" WHERE TITULO = '" + titulo + "'");
    }

    /** A view of the agenda tab (the publications tab has views with the same ids). */
    private View vista(int id) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof AgendaFragment) {
                return f.getView().findViewById(id);
            }
        }
        return null;
    }

    private RecyclerView lista() {
        return (RecyclerView) vista(R.id.recycler_view_agenda);
    }

    private View card(int i) {
        idle(300);
        return lista().getChildAt(i);
    }

    private Dialog novo() {
        dial("Novo Agendamento");
        return ShadowDialog.getLatestDialog();
    }

    private void dial(String item) {
        toca(vista(R.id.fab_speed_dial), "+");
        toca(vista(R.id.fab_speed_dial), item);
        idle(300);
    }

    /** Opens the calendar's month of the day, taps the day and confirms. */
    private static void escolheDia(CalendarDay dia) {
        idle(300);
        Dialog d = ShadowDialog.getLatestDialog();
        MaterialCalendarView calendario = d.findViewById(R.id.calendarView);
        calendario.setCurrentDate(dia);
        idle(300);
        diaVisivel(calendario, dia).performClick();
        ok(d);
    }

    private void apaga(Dialog editarApagar) {
        Dialog confirma = abre(editarApagar.findViewById(R.id.btnApagar));
        assertNotNull(acha(confirma.getWindow().getDecorView(), "Apagar este Agendamento ?"));
        ok(confirma);
    }

    /** Taps the view and returns the dialog it opens. */
    static Dialog abre(View v) {
        v.performClick();
        idle(300);
        return ShadowDialog.getLatestDialog();
    }

    static void ok(Dialog d) {
        d.findViewById(android.R.id.button1).performClick();
        idle(300);
    }

    private void assertFiltro(String aviso, String titulo) {
        idle(300);
        assertEquals(View.VISIBLE, vista(R.id.relativeFiltro).getVisibility());
        assertEquals(aviso, ((TextView) vista(R.id.filtrotexto)).getText().toString());
        assertEquals(1, lista().getAdapter().getItemCount());
        assertEquals(titulo, campos(card(0), R.id.titulo));
    }

    private void limpaFiltro() {
        vista(R.id.relativeFiltro).performClick();
        idle(300);
        assertEquals(View.INVISIBLE, vista(R.id.relativeFiltro).getVisibility());
        assertEquals(2, lista().getAdapter().getItemCount());
    }

    /** A pull on the swipe layout ends in its refresh listener (called here as the library does
     *  at the end of its spinner animation, which needs drawing). */
    private static void puxa(SwipeRefreshLayout swipe) throws ReflectiveOperationException {
        swipe.setRefreshing(true);
        Field ouvinte = SwipeRefreshLayout.class.getDeclaredField("mListener");
        ouvinte.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) ouvinte.get(swipe)).onRefresh();
        idle(300);
    }

    /** A long press by touch: held past the long-press time, then released. */
    static void pressiona(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle(ViewConfiguration.getLongPressTimeout() + 300);
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        idle(300);
    }

    private static boolean temPonto(MaterialCalendarView calendario, int dia) {
        CharSequence t = ((TextView) diaVisivel(calendario, CalendarDay.from(2025, 5, dia))).getText();
        return t instanceof Spanned && ((Spanned) t).getSpans(0, t.length(), DotSpan.class).length > 0;
    }

    /** The calendar's cell of that day (the library's package-private DayView). */
    private static View diaVisivel(View calendario, CalendarDay dia) {
        return acha(calendario, v -> {
            try {
                Method data = v.getClass().getMethod("getDate");
                data.setAccessible(true);
                return v.getClass().getSimpleName().equals("DayView") && v.isEnabled() && dia.equals(data.invoke(v));
            } catch (ReflectiveOperationException e) {
                return false;
            }
        });
    }

    private static void escreve(Dialog d, int id, String s) {
        ((EditText) d.findViewById(id)).setText(s);
    }

    private static String erro(Dialog d, int id) {
        return String.valueOf(((EditText) d.findViewById(id)).getError());
    }

    /** The texts of the views, joined by "|". */
    private static String campos(View raiz, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) {
            s.append(s.length() > 0 ? "|" : "").append(((TextView) raiz.findViewById(id)).getText());
        }
        return s.toString();
    }

    private static int cor(View raiz, int id) {
        return ((ColorDrawable) raiz.findViewById(id).getBackground()).getColor();
    }

    /** Taps the view under root showing texto, or its nearest clickable parent (a card). */
    static void toca(View root, String texto) {
        idle(300);
        View v = acha(root, texto);
        assertNotNull(texto, v);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle(300);
    }

    static View acha(View raiz, String texto) {
        return acha(raiz, v -> v instanceof TextView && texto.contentEquals(((TextView) v).getText()));
    }

    private static View acha(View v, Predicate<View> p) {
        if (p.test(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = acha(((ViewGroup) v).getChildAt(i), p);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }
}
