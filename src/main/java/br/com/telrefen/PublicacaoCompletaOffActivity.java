/*
 * Shows one publication's details, either from a Publicacoes passed in the PUBLICACAO extra or,
 * when that extra is absent, by fetching it with a GET on PUBLICACAO_GET plus the code in the
 * PUB_OFF extra. The fetched reply comes back through processFinish, which builds the Publicacoes
 * from JSON, writes it to the local database through PublicacaoDAO and fills the same text views
 * that onCreate fills when the publication is passed in. Each path fills the views once; nothing
 * refreshes them later.
 */
package br.com.telrefen;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import br.com.telrefen.Classes.Publicacoes.Publicacoes;
import br.com.telrefen.Constrants.consCONEXAO;
import br.com.telrefen.Server.Connection;
import br.com.telrefen.Server.ConnectionResponse;
import br.com.telrefen.Server.Message;
import br.com.telrefen.dbSQLite.PublicacaoDAO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apresenta Detalhes das Publicações
 */
public class PublicacaoCompletaOffActivity extends AppCompatActivity implements ConnectionResponse {
    TextView idComp;
    TextView tribunalComp;
    TextView secretariaComp;
    TextView expedienteComp;
    TextView dataDisponibilizacaoComp;
    TextView dataPublicacaoComp;

    Publicacoes publicacoes;
    /**
     * The code appended to PUBLICACAO_GET; used only when no PUBLICACAO extra was given.
     */
    String codigo_anexo;

    PublicacaoDAO pDAO = null;

    /**
     * Used both as the intent extra key for the code and as the Connection name, so processFinish
     * can recognise this request's reply.
     */
    public static final String PUB_OFF = "PUB_OFF";

    @Override
    protected void onCreate (@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publicacao_completa_off);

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

        idComp = (TextView) findViewById(R.id.idComp);
        dataDisponibilizacaoComp =  (TextView) findViewById(R.id.dataDisponibilizacaoComp);
        dataPublicacaoComp = (TextView) findViewById(R.id.dataPublicacaoComp);
        tribunalComp = (TextView) findViewById(R.id.tribunalComp);
        secretariaComp = (TextView) findViewById(R.id.secretariaComp);
        expedienteComp = (TextView) findViewById(R.id.expedienteComp);

        publicacoes = (Publicacoes) getIntent().getSerializableExtra("PUBLICACAO");
        // Read as a Serializable and cast to String, so the caller must put a String under
        // PUB_OFF.
        codigo_anexo = (String) getIntent().getSerializableExtra(PUB_OFF);

        //Offline
        if(publicacoes == null){
            // Runs only when no publication was passed; the views keep their layout text until
            // processFinish receives the reply.
            Connection con = new Connection(this);
            con.setMensagem("Carregando Publicação Offline...");
            con.setName(PUB_OFF);
            con.setMetodo(Connection.C_GET);
            con.setUrl(consCONEXAO.PUBLICACAO_GET + codigo_anexo);
            con.setNoProgressBar(true);
            con.execute();
        }

        // Kept apart from the fetch branch: when the fetch starts, publicacoes is still null here,
        // so the views are filled later in processFinish instead.
        if(publicacoes != null) {
            idComp.setText(publicacoes.getCodPublicacao() + " - " + publicacoes.getNomeVinculo());
            tribunalComp.setText("Tribunal: " + publicacoes.getOrgaoDescricao()+" \nUF: "+publicacoes.getDescricaoUF() );
            secretariaComp.setText("Secretaria: " + publicacoes.getVaraDescricao());
            expedienteComp.setText(publicacoes.getProcessoPublicacao());
            dataDisponibilizacaoComp.setText(publicacoes.getDataDivulgacao_string_br());
            dataPublicacaoComp.setText(publicacoes.getDataPublicacao_string_br());
        }
    }

    @Override
    public void processFinish(Message ret){
        // Type 0 is a result; only the PUB_OFF name is handled, so a result under any other name
        // is ignored.
        if (ret.getType() == 0) {
            if (ret.getName().equals(PUB_OFF)) {
                JSONObject jsonObject = (JSONObject)ret.getValue();
                // The reply value is cast straight to JSONObject, and Publicacoes reads its fields
                // from it.
                publicacoes = new Publicacoes(jsonObject);

                pDAO = new PublicacaoDAO(this);
                // The fetched publication is inserted into the local database before it is shown.
                pDAO.insert(publicacoes);

                idComp.setText(publicacoes.getCodPublicacao() + " - " + publicacoes.getNomeVinculo());
                tribunalComp.setText("Tribunal: " + publicacoes.getOrgaoDescricao());
                secretariaComp.setText("Secretaria: " + publicacoes.getVaraDescricao());
                expedienteComp.setText(publicacoes.getProcessoPublicacao());
                dataDisponibilizacaoComp.setText(publicacoes.getDataDivulgacao_string_br());
                dataPublicacaoComp.setText(publicacoes.getDataPublicacao_string_br());
            }

        } else if (ret.getType() == 3) {
            // Type 3 means no internet; the views are left as they were.
            Toast.makeText(this, "Sem Internet", Toast.LENGTH_SHORT).show();
        } else if (ret.getType() == 1) {
            try {
                // Type 1 carries JSON text whose mensagem field is shown as is; if the text does
                // not parse, the generic server error is shown instead.
                Toast.makeText(this, new JSONObject(String.valueOf(ret.getValue())).get("mensagem").toString(), Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this, "Erro de comunicação com o servidor. Tente mais tarde =(.", Toast.LENGTH_LONG).show();
            }
        } else {
            // Any other type, such as 2, gets the generic server error.
            Toast.makeText(this, "Erro de comunicação com o servidor. Tente mais tarde =(.", Toast.LENGTH_LONG).show();
        }
    }

}
