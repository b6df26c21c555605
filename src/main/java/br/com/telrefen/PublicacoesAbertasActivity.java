/*
 * Shows a single-column list of publications that are fetched from the server one page at a time,
 * either for one publication date with an unread-only flag or without any filter. onCreate reads
 * the intent extras, sets up the toolbar and the list, and asks for page 0. Each Connection
 * reports back through processFinish, which acts on the message type and name. A call to
 * novasPublicacoes raises the page number, repeats the same request, and inserts the results at
 * the given position. Static fields link this screen with the list adapters and the agenda dialog.
 */
package br.com.telrefen;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import br.com.telrefen.Classes.DataPublicacao.DataPublicacao;
import br.com.telrefen.Classes.Publicacoes.Publicacoes;
import br.com.telrefen.Classes.Publicacoes.PublicacoesAdapter;
import br.com.telrefen.Classes.PublicacoesNaoLidas.PublicacoesNaoLidas;
import br.com.telrefen.Classes.PublicacoesNaoLidas.PublicacoesNaoLidasAdapter;
import br.com.telrefen.Classes.PublicacoesNaoLidas.PublicacoesNaoLidasInterface;
import br.com.telrefen.Constrants.consCONEXAO;
import br.com.telrefen.Dialogs.DialogTemplateInterface;
import br.com.telrefen.Fragment.AgendaFragment;
import br.com.telrefen.Server.Connection;
import br.com.telrefen.Server.ConnectionResponse;
import br.com.telrefen.Server.Message;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicacoesAbertasActivity extends AppCompatActivity implements ConnectionResponse, PublicacoesNaoLidasInterface, DialogTemplateInterface {

    // Minhas Publicações
    ArrayList<PublicacoesNaoLidas> listaPublicacoes;
    private RecyclerView recyclerView;
    /**
     * Static, so other classes reach the current list through it; a page-0 result replaces it,
     * later pages append to it, and the delete, restore and AGENDAR branches of processFinish rely
     * on it being set.
     */
    public static PublicacoesNaoLidasAdapter adapter;

    /**
     * Names each request so that processFinish can tell the responses apart; PUBLICACOES_RET and
     * PUBLICACOES_APAGADAS both lead to preparePublicacoes.
     */
    private static final String PUBLICACOES_RET = "PUBLICACOES_RET";
    private static final String PUBLICACOES_APAGADAS = "PUBLICACOES_APAGADAS";

    private RelativeLayout relativeSemInternetPub;

    private DataPublicacao dataPublicacao;
    /**
     * Zero-based index of the last page requested; preparePublicacoes reads it to choose between
     * building a new adapter and appending to the existing one.
     */
    private Integer page = 0;
    /**
     * Passed into every PublicacoesNaoLidas built in preparePublicacoes; nothing in this class
     * changes it from false.
     */
    private Boolean bApagada = false;
    /**
     * Insert index received by novasPublicacoes and later handed to addItens when the next page
     * arrives.
     */
    private Integer position = 0;

    /**
     * Read from the OPEN extra; when it is null, the code sets no title and sends no
     * somenteNaoLido parameter.
     */
    private Boolean bNaoLida = false;
    public static final String OPEN = "OPEN";

    //EXTERNO dialog calendario
    public static PublicacoesNaoLidas publicacoesExterna = null;
    private String StatusPublicacao;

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

        // A date extra selects the date-filtered loader in the branch below; without it the
        // unfiltered loader is used.
        dataPublicacao = (DataPublicacao) getIntent().getSerializableExtra("DATA_PUBLICACAO");
        bNaoLida = (Boolean) getIntent().getSerializableExtra(OPEN);

        if(bNaoLida!= null && bNaoLida == true)
            getSupportActionBar().setTitle("Publicações Não Lidas");
        else if(bNaoLida!= null && bNaoLida == false)
            getSupportActionBar().setTitle("Todas Publicações");

        relativeSemInternetPub = (RelativeLayout) findViewById(R.id.relativeSemInternetPub);
        // define uma RecyclerView
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_publicacoes);
        // Tells the RecyclerView that its own size does not change when the adapter contents
        // change, so inserts and removals do not force a full re-layout.
        recyclerView.setHasFixedSize(true);

        // cria um layout em grade com 1 coluna
        RecyclerView.LayoutManager mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);

        // item decorator para deixar espaçamento igual entre as celulas do grid
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(8), true));

        // The initial load always requests page 0, so the first response builds a new adapter.
        if (dataPublicacao != null) {
            carregarPublicacoesComData(page, true, dataPublicacao);
        } else {
            carregarPublicacoes(page, true);
        }
    }

    /**
     * Sends the date, the user id, the page and, when bNaoLida is set, somenteNaoLido "S" or "N".
     * If a put fails, the JSONException is only logged and the request still goes out with
     * whatever fields were already added.
     */
    private void carregarPublicacoesComData(Integer _page, Boolean showLoad, DataPublicacao _datapublicacao) {
        JSONObject jsonParametros = new JSONObject();
        try {
            jsonParametros.put("dataPublicacao", _datapublicacao.getDataPublicacao_string());
            jsonParametros.put("usuarioId", Prius.usuario.getId());
            jsonParametros.put("page", _page);

            if(bNaoLida!= null && bNaoLida == true)
                jsonParametros.put("somenteNaoLido", "S");
            else if(bNaoLida!= null && bNaoLida == false)
                jsonParametros.put("somenteNaoLido", "N");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Keeps the field in step with the page that was sent, because preparePublicacoes reads
        // page rather than receiving it.
        page = _page;

        String _msg = "Buscando Publicações\nDia: " + _datapublicacao.getDataPublicacao_string_br();
        // Only the first page names the day in the message; later pages, for example page 1
        // reached by scrolling, show the generic text.
        if (_page > 0) {
            _msg = "Buscando novas Publicações...";
        }

        Connection con = new Connection(this);
        con.setMensagem(_msg);
        con.setName(PUBLICACOES_RET);
        con.setMetodo(Connection.C_POST);
        con.setUrl(consCONEXAO.PUBLICACAO_NAOLIDAS);
        con.setNoProgressBar(showLoad);
        con.setParametros(jsonParametros);
        con.execute();
    }

    /**
     * Uses the same endpoint and response name as the dated loader but sends only the user id and
     * the page, with no date or unread filter.
     */
    private void carregarPublicacoes(Integer _page, Boolean showLoad) {
        JSONObject jsonParametros = new JSONObject();
        try {
            jsonParametros.put("usuarioId", Prius.usuario.getId());
            jsonParametros.put("page", _page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        page = _page;

        String _msg = "Buscando novas Publicações...";

        Connection con = new Connection(this);
        con.setMensagem(_msg);
        con.setName(PUBLICACOES_RET);
        con.setMetodo(Connection.C_POST);
        con.setUrl(consCONEXAO.PUBLICACAO_NAOLIDAS);
        con.setNoProgressBar(showLoad);
        con.setParametros(jsonParametros);
        con.execute();
    }


    /**
     * Turns the response into PublicacoesNaoLidas items; an element that fails to convert is
     * logged and skipped, and a null array changes nothing. On page 0 a new adapter replaces the
     * old one. On a later page a non-empty list is inserted at position, so page 2 with 5 items
     * and position 20 calls addItens(20, list). An empty later page is ignored.
     */
    private void preparePublicacoes(JSONArray jsonArray) {
        if (jsonArray != null) {
            // Adição de itens ao Adapter
            listaPublicacoes = new ArrayList<>();
            // Runs from 0 to length minus 1; an empty array gives an empty list.
            for (int i = 0; i <= jsonArray.length() - 1; i++) {
                try {
                    // Definição das Publicações
                    PublicacoesNaoLidas publicacoes = new PublicacoesNaoLidas((JSONObject) jsonArray.get(i), bApagada);
                    listaPublicacoes.add(publicacoes);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Definição do Adapter
            if(page == 0) {
                adapter = new PublicacoesNaoLidasAdapter(this, listaPublicacoes);
                recyclerView.setAdapter(adapter);
            } else if (listaPublicacoes.size() > 0) {
                adapter.addItens(position, listaPublicacoes);
            }
        }
    }

    @Override
    public void processFinish(Message ret) {
        if (ret.getType() == 0) {
            if (ret.getName().equals(PUBLICACOES_RET)) {preparePublicacoes((JSONArray)ret.getValue());}
            if (ret.getName().equals(PublicacoesNaoLidasAdapter.PUBLICACOES_APAGAR)){
                // Removes the entry at the adapter's static iPosition from its static list,
                // notifies the shared adapter, and sets Prius.pubApagada.
                Publicacoes pub = PublicacoesNaoLidasAdapter.listaPublicacoes.get(PublicacoesNaoLidasAdapter.iPosition);
                PublicacoesNaoLidasAdapter.listaPublicacoes.remove(pub);
                adapter.notifyDataSetChanged();
                Prius.pubApagada = true;
                Toast.makeText(this, "Publicação Apagada com Sucesso!", Toast.LENGTH_SHORT).show();
            }
            if (ret.getName().equals(PUBLICACOES_APAGADAS)) {preparePublicacoes((JSONArray)ret.getValue());}
            if (ret.getName().equals(PublicacoesAdapter.RESTAURAR)) {
                // Reads the item from PublicacoesAdapter's static list and position but notifies
                // this activity's adapter.
                Publicacoes pub = PublicacoesAdapter.listaPublicacoes.get(PublicacoesAdapter.iPosition);
                PublicacoesAdapter.listaPublicacoes.remove(pub);
                adapter.notifyDataSetChanged();
                Toast.makeText(this, "Publicação Restaurada com Sucesso!", Toast.LENGTH_SHORT).show();
            }
            // Builds a Publicacoes from the item saved in publicacoesExterna, passing the response
            // value as the eighth argument, and opens the new-appointment dialog in external mode.
            // Clearing the field afterwards means a later AGENDAR response does nothing until
            // another item is saved.
            if (ret.getName().equals("AGENDAR") && publicacoesExterna != null) {

                Publicacoes pub = new Publicacoes(publicacoesExterna.getId(),publicacoesExterna.getNomeVinculo(),publicacoesExterna.getDataCadastro(),
                        publicacoesExterna.getDataPublicacao(),publicacoesExterna.getDataDivulgacao(),publicacoesExterna.getVaraDescricao(),
                        publicacoesExterna.getOrgaoDescricao(), String.valueOf(ret.getValue()),false, publicacoesExterna.getDescricaoUF(),publicacoesExterna.getCodPublicacao());
                AgendaFragment.acesso_externo = true;
                AgendaFragment.DialogNovoAgendamento d = new AgendaFragment.DialogNovoAgendamento();
                d.setActivity(this);
                d.setPublicacoes(pub);
                d.showMessage();
                publicacoesExterna = null;
            }
        } else if (ret.getType() == 3) {
            Toast.makeText(this, "Sem Internet", Toast.LENGTH_SHORT).show();
            // Hides the list and shows the no-internet layout; no code in this class makes the
            // list visible again.
            recyclerView.setVisibility(View.INVISIBLE);
            relativeSemInternetPub.setVisibility(View.VISIBLE);
        } else if (ret.getType() == 1) {
            try {
                // Expects the error value to be a JSON object with a "mensagem" key; a parse
                // failure or a missing key throws JSONException and falls back to the generic
                // toast.
                Toast.makeText(this, new JSONObject(String.valueOf(ret.getValue())).get("mensagem").toString(), Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this, "Erro de comunicação com o servidor. Tente mais tarde =(.", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "Erro de comunicação com o servidor. Tente mais tarde =(.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void novasPublicacoes(Integer position) {
        this.position = position;
        page++;
        if (dataPublicacao != null) {
            carregarPublicacoesComData(page, true, dataPublicacao);
        } else {
            carregarPublicacoes(page, true);
        }
    }

    @Override
    public void YesResult(String idResult, View view) {
        // Only the "APAGAR" id gives feedback; any other id is ignored.
        if (idResult.equals("APAGAR")) {
            Toast.makeText(this, "Item Apagado com Sucesso!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void NoResult(String idResult, View view) {

    }

    /**
     * Converting dp to pixel
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        // applyDimension multiplies by the display density and the result is rounded, so 8 dp on a
        // density-2.0 screen gives 16 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every activity result to the static calendarEvento in AgendaFragment, so that
        // field must be set before any result arrives.
        AgendaFragment.calendarEvento.calendarEventoOnResult(requestCode, resultCode, data);
    }

    /**
     * RecyclerView item decoration - give equal margin around grid item
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            // Column index within the span; with the single span used here it is always 0.
            int column = position % spanCount; // item column

            if (includeEdge) {
                // With includeEdge the left and right insets of all columns share the spacing so
                // the outer edges get a full gap. For spanCount 3, spacing 12 and column 1 this
                // gives left 12-4=8 and right 24/3=8; here, with spanCount 1 and spacing 16, it
                // gives left 16 and right 16.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets a top inset; the other rows get their gap from the
                // bottom inset of the row above.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges the outer sides get no inset; for spanCount 3, spacing 12 and
                // column 0 this gives left 0 and right 12-4=8.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Every row except the first gets a top gap, and no row gets a bottom inset.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
