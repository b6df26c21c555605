/*
 * Shows when the agenda was last synced and lets the user sync on demand. The button posts the
 * JSON built by Sincronizacao.geraJson to SINCRONIZAR. Local state changes only on a type 0 reply
 * named SINCRONIZACAO whose value is the text OK, so a failed or refused sync leaves the agenda,
 * the types and the timestamp untouched. After a confirmed sync, the label is redrawn from the new
 * timestamp and a confirmation dialog is shown.
 */
package br.com.telrefen;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import br.com.telrefen.Classes.Sincronizacao;
import br.com.telrefen.Constrants.consCONEXAO;
import br.com.telrefen.Dialogs.DialogSincronizacao;
import br.com.telrefen.Server.Connection;
import br.com.telrefen.Server.ConnectionResponse;
import br.com.telrefen.Server.Message;
import br.com.telrefen.Util.Functions;
import br.com.telrefen.dbSQLite.AgendaDAO;
import br.com.telrefen.dbSQLite.SincronizacaoDAO;
import br.com.telrefen.dbSQLite.TipoAgendamentoDAO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mostra a última sincronização da agenda e sincroniza na hora.
 */
public class SincronizacaoActivity extends AppCompatActivity implements ConnectionResponse {

    /**
     * Name given to the Connection and checked in processFinish to recognise its reply.
     */
    private static final String SINCRONIZACAO = "SINCRONIZACAO";

    private TextView txtUltimaSincronizacao;
    private Button btnSincronizar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sincronizacao);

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
        getSupportActionBar().setTitle("Sincronização");

        txtUltimaSincronizacao = (TextView) findViewById(R.id.txtUltimaSincronizacao);
        btnSincronizar = (Button) findViewById(R.id.btnSincronizar);

        btnSincronizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Connection con = new Connection(SincronizacaoActivity.this);
                con.setMensagem("Sincronizando Agendas, Aguarde...");
                con.setName(SINCRONIZACAO);
                con.setMetodo(Connection.C_POST);
                con.setUrl(consCONEXAO.SINCRONIZAR);
                con.setNoProgressBar(true);
                // The payload is rebuilt on each tap, so it reflects the agenda as it stands at
                // that moment.
                con.setParametros(Sincronizacao.geraJson(SincronizacaoActivity.this));
                con.execute();
            }
        });

        // Filled once on create and again after each confirmed sync.
        mostraUltimaSincronizacao();
    }

    // Data da última sincronização (yyyy-MM-dd HH:mm) mostrada como dd/MM/yyyy HH:mm
    private void mostraUltimaSincronizacao() {
        // An empty result means no sync has been recorded and shows the not-yet-synced text.
        String data = new SincronizacaoDAO(this).busca();
        if (data.equals("")) {
            txtUltimaSincronizacao.setText("Agenda ainda não sincronizada.");
        } else {
            // The stored value needs a space between date and time: for 2025-06-09 12:30,
            // dataBrasil formats the date part and split gives 12:30 as the time.
            txtUltimaSincronizacao.setText(Functions.dataBrasil(data) + " " + data.split(" ")[1]);
        }
    }

    @Override
    public void processFinish(Message ret) {
        if (ret.getType() == 0) {
            // Any other value, or a reply under another name, changes nothing.
            if (ret.getName().equals(SINCRONIZACAO) && String.valueOf(ret.getValue()).equals("OK")) {
                AgendaDAO aDAO = new AgendaDAO(this);
                // Agenda entries come first, then types, each with the same delete-then-update
                // pair on its sync markers, and both run only after the server has accepted the
                // upload.
                aDAO.deleteAllSincronizado();
                aDAO.atualizaSincronizado();
                TipoAgendamentoDAO tDAO = new TipoAgendamentoDAO(this);
                tDAO.deleteAllSincronizado();
                tDAO.atualizaSincronizado();
                SincronizacaoDAO sDAO = new SincronizacaoDAO(this);
                // Old timestamp rows are removed before the new one is inserted, so busca then
                // reads the latest sync.
                sDAO.deleteALL();
                sDAO.insert();

                // Redrawn after the insert so the label shows the new time.
                mostraUltimaSincronizacao();

                // Shown last, once all local tables have been updated.
                DialogSincronizacao d = new DialogSincronizacao();
                d.setActivity(this);
                d.showMessage();
            }
        } else if (ret.getType() == 3) {
            Toast.makeText(this, "Sem Internet", Toast.LENGTH_SHORT).show();
        } else if (ret.getType() == 1) {
            try {
                // The mensagem field of the type 1 JSON is shown as is; a parse failure falls back
                // to the generic error.
                Toast.makeText(this, new JSONObject(String.valueOf(ret.getValue())).get("mensagem").toString(), Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this, "Erro de comunicação com o servidor. Tente mais tarde =(.", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "Erro de comunicação com o servidor. Tente mais tarde =(.", Toast.LENGTH_LONG).show();
        }
    }
}
