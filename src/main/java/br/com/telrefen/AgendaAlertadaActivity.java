package br.com.telrefen;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import br.com.telrefen.Classes.Agenda.Agenda;
import br.com.telrefen.Fragment.AgendaFragment;
import br.com.telrefen.dbSQLite.AgendaDAO;

import java.util.ArrayList;

/**
 * Lista os agendamentos cujo alerta já foi disparado.
 */
public class AgendaAlertadaActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private TextView txtSemAgendaAlertada;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agenda_alertada);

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
        getSupportActionBar().setTitle("Agendamentos Alertados");

        txtSemAgendaAlertada = (TextView) findViewById(R.id.txtSemAgendaAlertada);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_agenda_alertada);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        ArrayList<Agenda> listaAgenda = new AgendaDAO(this).buscaWhereLista(" WHERE ALERTADO = 'S' AND STATUS not in ( 'D' )");
        // Editar e apagar agem sobre a lista da aba Agenda: aqui os cards só mostram e abrem o anexo.
        recyclerView.setAdapter(new AgendaFragment.DialogNovoAgendamento.AgendaAdapter(this, listaAgenda) {
            @Override
            public void onBindViewHolder(MyViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                holder.itemView.findViewById(R.id.linearApagarAgenda).setOnClickListener(null);
                holder.itemView.findViewById(R.id.card_view).setOnLongClickListener(null);
            }
        });

        if (listaAgenda.size() == 0) {
            recyclerView.setVisibility(View.INVISIBLE);
            txtSemAgendaAlertada.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            txtSemAgendaAlertada.setVisibility(View.INVISIBLE);
        }
    }
}
