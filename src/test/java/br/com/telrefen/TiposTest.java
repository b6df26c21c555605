/*
 * Exercises the appointment-type list and its checklists: creating types through the name and
 * colour dialogs, adding and deleting checklist items, and the rules for deleting a type. Views
 * are reached through AgendaTest's helpers abre, acha, ok, pressiona and toca. Each test checks
 * both the adapter counts on screen and what the DAOs read back. Four types exist at the start, so
 * counts begin at 4, and the first new type's checklist is read under code 5.
 */
package br.com.telrefen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import br.com.telrefen.Classes.Agenda.Agenda;
import br.com.telrefen.Classes.TipoAgendamento.TipoAgendamento;
import br.com.telrefen.Util.Functions;
import br.com.telrefen.dbSQLite.AcessosDAO;
import br.com.telrefen.dbSQLite.AgendaDAO;
import br.com.telrefen.dbSQLite.ChecklistDAO;
import br.com.telrefen.dbSQLite.TipoAgendamentoDAO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static br.com.telrefen.AgendaTest.abre;
import static br.com.telrefen.AgendaTest.acha;
import static br.com.telrefen.AgendaTest.ok;
import static br.com.telrefen.AgendaTest.pressiona;
import static br.com.telrefen.AgendaTest.toca;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Types and checklists. */
public class TiposTest extends AppTest {

    /**
     * The refusal toast for deleting a type that an entry uses.
     */
    private static final String EM_USO = "Este Tipo Agendamento está vinculado a uma agendamento, para excluí-lo é preciso apagar o agendamento.";
    private final Context app = RuntimeEnvironment.getApplication();

    // The types screen adds a type with a name and a picked colour and opens its checklist,
    // which adds (once) and deletes items; a long press deletes the unused new type.
    @Test
    public void tiposEChecklist() {
        TipoAgendamentoActivity tela = start(TipoAgendamentoActivity.class, new Intent());
        RecyclerView tipos = tela.findViewById(R.id.recycler_view_tipo_agendamento);
        assertEquals(4, tipos.getAdapter().getItemCount());
        novoTipo(tela, "Perícia", true);
        assertEquals(5, tipos.getAdapter().getItemCount());
        // The picker's first colour is stored in the ARGB hex form.
        assertEquals("#fff44336", new TipoAgendamentoDAO(app).buscaWhere(" WHERE NOME = 'Perícia'").getCor());

        toca(tipos, "Perícia");
        // Tapping the type starts the checklist screen with the type as a serializable extra, and
        // that same intent starts the checklist here.
        Intent abre = nextStarted();
        assertEquals("Perícia", ((TipoAgendamento) abre.getSerializableExtra("TIPO_AGENDAMENTO")).getNome());
        ChecklistActivity checklist = start(ChecklistActivity.class, abre);
        LinearLayout itens = checklist.findViewById(R.id.llItensChecklist);
        // The repeated item is added only once, which leaves two children.
        for (String item : new String[]{"Levar laudo", "Levar laudo", "Pagar custas"}) {
            ((EditText) checklist.findViewById(R.id.edtChecklist)).setText(item);
            checklist.findViewById(R.id.btnAdicionarChecklist).performClick();
        }
        assertEquals(2, itens.getChildCount());
        toca(itens.getChildAt(0), "Apagar");
        assertEquals(1, itens.getChildCount());
        assertNotNull(acha(itens, "Pagar custas"));
        // The remaining item belongs to code 5, the new type.
        assertEquals(1, new ChecklistDAO(app).busca("5").size());

        // Deleting the unused new type shows no toast and also removes its checklist rows.
        assertNull(apagaTipo(tipos, "Perícia"));
        assertEquals(4, tipos.getAdapter().getItemCount());
        assertNull(new TipoAgendamentoDAO(app).buscaWhere(" WHERE NOME = 'Perícia'"));
        assertEquals(0, new ChecklistDAO(app).busca("5").size());
    }

    // A new type without name and colour, without colour, or without name is refused with
    // the message naming what is missing.
    @Test
    public void novoTipoExigeNomeECor() {
        TipoAgendamentoActivity tela = start(TipoAgendamentoActivity.class, new Intent());
        // The three refusals differ by what is missing, and none adds a row, so the count stays at
        // 4.
        novoTipo(tela, "", false);
        assertEquals("Tipo Agendamento não criado,\nDefina um nome e uma cor.", lastToast());
        novoTipo(tela, "Perícia", false);
        assertEquals("Tipo Agendamento não criado,\nDefina uma cor...", lastToast());
        novoTipo(tela, "", true);
        assertEquals("Tipo Agendamento não criado,\nDefina um nome...", lastToast());
        assertEquals(4, new TipoAgendamentoDAO(app).buscaAll().size());
    }

    // A long press refuses types 1-4 and a type an entry uses and deletes an unused one, in
    // the agenda's type dialog (which stays open, unfiltered) and on the types screen (whose
    // checklist does not open).
    @Test
    public void apagarTipoRecusaFixosEEmUso() {
        TipoAgendamentoDAO taDAO = new TipoAgendamentoDAO(app);
        // These become codes 5 and 6; the entry uses type 6 (Prazo), so Prazo is in use while
        // Perícia is not.
        taDAO.insert("Perícia", "#ff3f51b5");
        taDAO.insert("Prazo", "#ff009688");
        new AgendaDAO(app).insert(new Agenda("0", "10/06/2025", "Recurso", "Comentário", 6, "09:00", "No horário",
                Functions.convertStringToDate("2025-06-10 09:00"), "", "N", "N"));
        // A user and an access row are needed for home to open.
        storeUser(1, "Helena Martins Prado", "helena.prado@exemplo.com.br", "A");
        new AcessosDAO(app).insert("2");
        HomeActivity home = start(HomeActivity.class, new Intent());
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(1).select();
        toca(home.findViewById(R.id.fab_speed_dial), "+");
        toca(home.findViewById(R.id.fab_speed_dial), "Filtrar por Tipo");
        Dialog tiposAbertos = ShadowDialog.getLatestDialog();
        RecyclerView tipos = tiposAbertos.findViewById(R.id.recycler_view_filtro_agendamento);
        assertEquals("Este Tipo Agendamento é Fixo.", apagaTipo(tipos, "Audiência"));
        assertEquals(EM_USO, apagaTipo(tipos, "Prazo"));
        assertNull(apagaTipo(tipos, "Perícia"));
        // Five of the six types remain; the dialog stays open and no filter is applied, since
        // relativeFiltro stays invisible.
        assertEquals(5, tipos.getAdapter().getItemCount());
        assertNull(taDAO.buscaWhere(" WHERE NOME = 'Perícia'"));
        assertTrue(tiposAbertos.isShowing());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.relativeFiltro).getVisibility());

        tipos = start(TipoAgendamentoActivity.class, new Intent()).findViewById(R.id.recycler_view_tipo_agendamento);
        assertEquals("Este Tipo Agendamento é Fixo.", apagaTipo(tipos, "Lembrete"));
        assertEquals(EM_USO, apagaTipo(tipos, "Prazo"));
        assertEquals(5, tipos.getAdapter().getItemCount());
        // The long presses on the types screen did not open a checklist.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    // A default type that came from a sync with a code above 4 is deleted; the types are
    // read again and the default is seeded back.
    @Test
    public void tipoPadraoSincronizadoApagadoVoltaNaSemeadura() {
        TipoAgendamentoDAO taDAO = new TipoAgendamentoDAO(app);
        // Only a synced Audiência with code 7 exists; it is not refused as fixed, and after the
        // idle the list is read again with four types, Audiência among them.
        taDAO.deleteAll();
        taDAO.insertSincronizacao(new TipoAgendamento(7, "Audiência", "#feae01", "S"));
        TipoAgendamentoActivity tela = start(TipoAgendamentoActivity.class, new Intent());
        assertNull(apagaTipo(tela.findViewById(R.id.recycler_view_tipo_agendamento), "Audiência"));
        RecyclerView tipos = tela.findViewById(R.id.recycler_view_tipo_agendamento);
        idle(300);
        assertEquals(4, tipos.getAdapter().getItemCount());
        assertNotNull(acha(tipos, "Audiência"));
    }

    /** The new-type dialog with the name and, if cor, the picker's first colour, then Salvar. */
    private static void novoTipo(Activity tela, String nome, boolean cor) {
        Dialog d = abre(tela.findViewById(R.id.btnNovoTipoAgendamento));
        ((EditText) d.findViewById(R.id.tipoAgendamentoText)).setText(nome);
        if (cor) {
            // Inside the colour dialog's content, the second child's first child is the first
            // swatch; Selecionar then confirms it.
            ViewGroup seletor = (ViewGroup) ((ViewGroup) abre(d.findViewById(R.id.btncolor)).findViewById(android.R.id.content)).getChildAt(0);
            ((ViewGroup) seletor.getChildAt(1)).getChildAt(0).performClick();
            toca(seletor, "Selecionar");
        }
        ok(d);
    }

    /** Long-presses the type's card and confirms; returns the refusal shown, or null. */
    private static String apagaTipo(RecyclerView tipos, String nome) {
        // Lets the list lay out so that acha can find the card.
        idle(300);
        View card = acha(tipos, nome);
        // Climbs from the found text to the first long-clickable ancestor, the card that holds the
        // handler.
        while (!card.isLongClickable()) {
            card = (View) card.getParent();
        }
        // Reset so that lastToast gives null when the delete shows no toast, which is how a
        // successful delete is told apart.
        ShadowToast.reset();
        pressiona(card);
        Dialog confirma = ShadowDialog.getLatestDialog();
        // Checks that the confirmation question is shown before pressing OK.
        assertNotNull(acha(confirma.getWindow().getDecorView(), "Apagar este Tipo de Agendamento?"));
        ok(confirma);
        return lastToast();
    }
}
