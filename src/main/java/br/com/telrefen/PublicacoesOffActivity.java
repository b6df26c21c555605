/*
 * Lists the publications read through PublicacaoDAO in the same layout as the online list, without
 * contacting the server. While it exists, it switches PublicacoesAdapter's static ehOFFline flag
 * on so the shared adapter draws offline cards, and it turns the flag off again in onDestroy.
 */
package br.com.telrefen;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import br.com.telrefen.Classes.Publicacoes.Publicacoes;
import br.com.telrefen.Classes.Publicacoes.PublicacoesAdapter;
import br.com.telrefen.Classes.Publicacoes.PublicacoesInterface;
import br.com.telrefen.dbSQLite.PublicacaoDAO;

import java.util.ArrayList;

/**
 * Lista as Publicações salvas no aparelho (anexadas aos agendamentos), sem internet.
 */
public class PublicacoesOffActivity extends AppCompatActivity implements PublicacoesInterface {

    private RecyclerView recyclerView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publicacoes_abertas);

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
        getSupportActionBar().setTitle("Publicações Salvas");

        // Cards offline enquanto esta tela existir
        PublicacoesAdapter.ehOFFline = true;

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_publicacoes);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        ArrayList<Publicacoes> listaPublicacoes = new PublicacaoDAO(this).busca("");
        // The read flag is passed as false. The whole list is loaded at once, which is why
        // novasPublicacoes below ignores requests for more pages.
        recyclerView.setAdapter(new PublicacoesAdapter(this, listaPublicacoes, false));
    }

    @Override
    protected void onDestroy() {
        // Until this runs, the static flag stays true for any adapter that reads it;
        // PublicacoesActivity also resets it itself in onCreate.
        super.onDestroy();
        // As outras listas voltam a mostrar os cards normais
        PublicacoesAdapter.ehOFFline = false;
    }

    @Override
    public void novasPublicacoes(Integer position) {
        // Offline não há páginas para buscar
    }
}
