/*
 * Shows one publication in full and lets the user delete, restore, schedule or share it. onCreate
 * takes the publication and its list position from the intent, shows only restore for a deleted
 * item or delete and schedule otherwise, and requests the full text. processFinish fills the
 * header from the intent object and the body from the response. For delete or restore, it removes
 * the entry from the originating adapter's static list, notifies that screen's static adapter and
 * closes. Scheduling reuses AgendaFragment's dialog, and onActivityResult forwards results to
 * AgendaFragment.calendarEvento.
 */
package br.com.telrefen;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import br.com.telrefen.Classes.Publicacoes.Publicacoes;
import br.com.telrefen.Classes.Publicacoes.PublicacoesAdapter;
import br.com.telrefen.Classes.PublicacoesNaoLidas.PublicacoesNaoLidasAdapter;
import br.com.telrefen.Constrants.consCONEXAO;
import br.com.telrefen.Fragment.AgendaFragment;
import br.com.telrefen.Server.Connection;
import br.com.telrefen.Server.ConnectionResponse;
import br.com.telrefen.Server.Message;
import br.com.telrefen.Util.Compartilhar;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicacaoCompletaActivity extends AppCompatActivity implements ConnectionResponse {

    /**
     * Response name for the full-text request, matched in processFinish.
     */
    private static final String PUBLICACAO_COMP = "PUBLICACAO_COMP";

    /**
     * Replaced on each onCreate and read by every button listener and by processFinish.
     */
    private static Publicacoes publicacoes;
    /**
     * Index of this publication in the list it was opened from. The delete and restore branches
     * remove the entry at this index.
     */
    private int _position;

    Button btnApagarComp,btnAgendarComp,btnRestaurarComp,btnCompartilharComp;
    TextView idComp,dataDisponibilizacaoComp,dataPublicacaoComp,tribunalComp,secretariaComp,expedienteComp;
    private String idPublicacao;
    Boolean naolida = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publicacao_completa);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Callers must supply PUBLICACAO and POSITION. POSITION is unboxed into an int.
        publicacoes = (Publicacoes)getIntent().getSerializableExtra("PUBLICACAO");
        naolida = (Boolean)getIntent().getSerializableExtra("LEU");
        _position = (Integer)getIntent().getSerializableExtra("POSITION");

        idComp = (TextView)findViewById(R.id.idComp);
        dataDisponibilizacaoComp = (TextView)findViewById(R.id.dataDisponibilizacaoComp);
        dataPublicacaoComp = (TextView)findViewById(R.id.dataPublicacaoComp);
        tribunalComp = (TextView)findViewById(R.id.tribunalComp);
        secretariaComp = (TextView)findViewById(R.id.secretariaComp);
        expedienteComp = (TextView)findViewById(R.id.expedienteComp);
        btnApagarComp = (Button)findViewById(R.id.btnApagarComp);
        btnAgendarComp = (Button)findViewById(R.id.btnAgendarComp);
        btnRestaurarComp = (Button)findViewById(R.id.btnRestaurarComp);
        btnCompartilharComp = (Button)findViewById(R.id.btnCompartilharComp);

        /*
        * Botão de Agendamento
        * */
        btnAgendarComp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AgendaFragment.acesso_externo = true;
                AgendaFragment.DialogNovoAgendamento d = new AgendaFragment.DialogNovoAgendamento();
                d.setActivity(PublicacaoCompletaActivity.this);
                d.setPublicacoes(publicacoes);
                d.showMessage();

            }
        });

        /*
        * Verifica o que está habilitado ou desabilitado na view.
        * Apagada = restaurar | não apagada = apagar e agendar.
        * */
        if(publicacoes.getPublicacoes_apagadas()){

            btnRestaurarComp.setVisibility(View.VISIBLE);
            btnApagarComp.setVisibility(View.INVISIBLE);
            btnAgendarComp.setVisibility(View.INVISIBLE);

        }else{

            btnRestaurarComp.setVisibility(View.INVISIBLE);
            btnApagarComp.setVisibility(View.VISIBLE);
            btnAgendarComp.setVisibility(View.VISIBLE);

        }

        /*
        * Ação do Botão de apagar uma publicação
        * */
        btnApagarComp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Using the unread adapter's request name routes the reply to the branch that
                // edits PublicacoesNaoLidasAdapter's list.
                confirmaEEnvia("Deseja apagar esta Publicação?", "Apagar", "Apagando Publicações", PublicacoesNaoLidasAdapter.PUBLICACOES_APAGAR, consCONEXAO.PUBLICACAO_APAGAR);
            }
        });

        /*
        * Ação do Botão de restaurar uma publicação apagada
        * */
        btnRestaurarComp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Using PublicacoesAdapter.RESTAURAR routes the reply to the branch that edits
                // PublicacoesAdapter's list.
                confirmaEEnvia("Deseja Restaurar esta Publicação ?", "Restaurar", "Restaurando Publicações", PublicacoesAdapter.RESTAURAR, consCONEXAO.RESTAURAR);
            }
        });

        /*
        * Ação do botão de Compartilhar
        * */
        btnCompartilharComp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares only the publication id, as text.
                Compartilhar.share(PublicacaoCompletaActivity.this, String.valueOf(publicacoes.getId()));
            }
        });

        // Sent after the listeners are attached. The text views stay unfilled until the response
        // reaches processFinish.
        carregaPublicacaoCompleta(String.valueOf(publicacoes.getId()), this, PUBLICACAO_COMP);
    }

    /*
    * Pede confirmação e envia a publicação ao servidor (apagar ou restaurar)
    * */
    private void confirmaEEnvia(String pergunta, String acao, final String mensagem, final String name, final String url){
        AlertDialog.Builder builder = new AlertDialog.Builder(PublicacaoCompletaActivity.this);

        builder.setTitle(pergunta);

        builder.setPositiveButton(acao, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                JSONObject jsonParametros = new JSONObject();

                try {
                    // Requires Prius.usuario to be set, because its id goes into every request
                    // body.
                    jsonParametros.put("usuarioId",Prius.usuario.getId());
                    jsonParametros.put("publicacaoId",publicacoes.getId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Connection con = new Connection(PublicacaoCompletaActivity.this);
                con.setMensagem(mensagem);
                con.setName(name);
                con.setMetodo(Connection.C_POST);
                con.setUrl(url);
                con.setNoProgressBar(true);
                con.setParametros(jsonParametros);
                con.execute();
            }
        });

        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /*
    * Carrega a publicação completa
    * */
    public static void carregaPublicacaoCompleta(String idPub,Activity activity,String name){

        JSONObject jsonParametros = new JSONObject();

        try {
            jsonParametros.put("usuarioId", Prius.usuario.getId());
            jsonParametros.put("publicacaoId", idPub);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Connection con = new Connection(activity);
        con.setMensagem("Carregando Publicação");
        con.setName(name);
        con.setMetodo(Connection.C_POST);
        con.setUrl(consCONEXAO.PUBLICACAO_COMPLETA);
        con.setNoProgressBar(true);
        con.setParametros(jsonParametros);
        con.execute();

    }

    @Override
    public void processFinish(Message ret) {

        if(ret.getType() == 0){

            if(ret.getName().equals(PUBLICACAO_COMP)){

                // Header values come from the intent's object. Only the body text comes from the
                // response, and it is also stored on that object.
                idComp.setText(publicacoes.getCodPublicacao() + " - " + publicacoes.getNomeVinculo());
                dataDisponibilizacaoComp.setText(publicacoes.getDataDivulgacao_string_br());
                dataPublicacaoComp.setText(publicacoes.getDataPublicacao_string_br());
                tribunalComp.setText("Tribunal: " + publicacoes.getOrgaoDescricao() + " \nUF: " + publicacoes.getDescricaoUF());
                secretariaComp.setText("Secretaria: " + publicacoes.getVaraDescricao());
                expedienteComp.setText(String.valueOf(ret.getValue()));

                publicacoes.setProcessoPublicacao(String.valueOf(ret.getValue()));

            }else if(ret.getName().equals(PublicacoesNaoLidasAdapter.PUBLICACOES_APAGAR)){

                // Takes the entry at _position and removes that object, so the static list must
                // still match the one the screen was opened from.
                Publicacoes pub = PublicacoesNaoLidasAdapter.listaPublicacoes.get(_position);
                PublicacoesNaoLidasAdapter.listaPublicacoes.remove(pub);

                PublicacoesAbertasActivity.adapter.notifyDataSetChanged();

                // Records that a deletion happened, for other screens to read.
                Prius.pubApagada = true;

                Toast.makeText(PublicacaoCompletaActivity.this, "Está Publicação foi Apagada!", Toast.LENGTH_SHORT).show();

                finish();

            }else if(ret.getName().equals(PublicacoesAdapter.RESTAURAR)){

                // Removes by index. For example, _position 3 removes the fourth entry and shifts
                // later ones down.
                PublicacoesAdapter.listaPublicacoes.remove(_position);

                PublicacoesActivity.adapter.notifyDataSetChanged();

                Toast.makeText(PublicacaoCompletaActivity.this, "Publicação Restaurada com Sucesso!", Toast.LENGTH_SHORT).show();

                finish();

            }
        }else if(ret.getType() == 3){

            Toast.makeText(PublicacaoCompletaActivity.this,"Sem Internet",Toast.LENGTH_SHORT).show();

        }else if(ret.getType() == 1){

            try {

                // A body without "mensagem" or not in JSON form throws JSONException and falls
                // back to the generic toast.
                JSONObject jsonObject = new JSONObject(String.valueOf(ret.getValue()));
                Toast.makeText(PublicacaoCompletaActivity.this,jsonObject.get("mensagem").toString(),Toast.LENGTH_LONG).show();

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this,"Erro de comunicação com o servidor. Tente mais tarde =(.",Toast.LENGTH_LONG).show();
            }
        }else{

            Toast.makeText(this,"Erro de comunicação com o servidor. Tente mais tarde =(.",Toast.LENGTH_LONG).show();

        }
    }

    /*
    * Repassa o resultado ao agendador
    * */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, whatever its requestCode, so the static calendarEvento must
        // be set before any result arrives.
        AgendaFragment.calendarEvento.calendarEventoOnResult(requestCode, resultCode, data);
    }
}
