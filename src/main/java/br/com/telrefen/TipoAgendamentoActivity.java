/*
 * Shows the appointment types read from TipoAgendamentoDAO and opens the new-type dialog from its
 * button. The list is rebuilt only through the static carregaTipoAgendamento, which onCreate calls
 * once. The dialog also calls it after a save, a behaviour chosen by the static flag that is set
 * before the dialog opens.
 */
package br.com.telrefen;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import br.com.telrefen.Classes.TipoAgendamento.TipoAgendamentoListaAdapter;
import br.com.telrefen.Fragment.AgendaFragment;
import br.com.telrefen.dbSQLite.TipoAgendamentoDAO;

/**
 * Lista os Tipos de Agendamento; um toque abre o checklist do tipo, um toque longo apaga.
 */
public class TipoAgendamentoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tipo_agendamento);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getSupportActionBar().setTitle("Tipos de Agendamento");

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view_tipo_agendamento);
        recyclerView.setHasFixedSize(true);
        // The layout manager is set once here and survives each adapter swap made in
        // carregaTipoAgendamento.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        Button btnNovoTipoAgendamento = (Button) findViewById(R.id.btnNovoTipoAgendamento);
        btnNovoTipoAgendamento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Depois de salvar, o dialog recarrega esta lista (carregaTipoAgendamento)
                AgendaFragment.DialogFiltroAgendamento.DialogNovoTipoAgendamento.novoTipoAgendamentoExterno = true;
                AgendaFragment.DialogFiltroAgendamento.DialogNovoTipoAgendamento d = new AgendaFragment.DialogFiltroAgendamento.DialogNovoTipoAgendamento();
                // Given this activity before showMessage, the call that displays the dialog.
                d.setActivity(TipoAgendamentoActivity.this);
                d.showMessage();
            }
        });

        carregaTipoAgendamento(this);
    }

    /**
     * (Re)carrega a lista de Tipos de Agendamento na RecyclerView desta tela.
     */
    public static void carregaTipoAgendamento(Activity activity) {
        // Works on any activity whose current layout holds recycler_view_tipo_agendamento. Each
        // call builds a new adapter from a fresh buscaAll read, replacing the old list in full.
        RecyclerView recyclerView = (RecyclerView) activity.findViewById(R.id.recycler_view_tipo_agendamento);
        recyclerView.setAdapter(new TipoAgendamentoListaAdapter(activity, new TipoAgendamentoDAO(activity).buscaAll()));
    }
}
