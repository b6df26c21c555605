/*
 * Shows a one-column list of publication dates fetched from the server, with a banner for the
 * unread count. Tapping the banner opens PublicacoesAbertasActivity. onCreateView stores its views
 * and the host activity in static fields, then asks for page 0 through carregaDataPublicacoes,
 * which posts the user id and page via Connection. The reply goes to the host activity's
 * processFinish. prepareDataPublicacoes, given a JSON array, fills the list through the same
 * static fields, so it must run only after onCreateView. Pulling down to refresh always asks for
 * page 0 again.
 */
package br.com.telrefen.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.telrefen.Classes.DataPublicacao.DataPublicacao;
import br.com.telrefen.Classes.DataPublicacao.DataPublicacoesAdapter;
import br.com.telrefen.Constrants.consCONEXAO;
import br.com.telrefen.Prius;
import br.com.telrefen.PublicacoesAbertasActivity;
import br.com.telrefen.R;
import br.com.telrefen.Server.Connection;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicacoesFragment extends Fragment {

    /**
     * Passed to Connection as its name, so a successful reply's Message carries it and the
     * receiver can tell this request from others.
     */
    public static final String BUSCA_DATA_PUBLICACOES = "BUSCA_DATA_PUBLICACOES";

    /**
     * These static fields are shared by every instance of the fragment. Each onCreateView
     * overwrites the views and the activity, so static calls act on the most recently created
     * view.
     */
    public static ArrayList<DataPublicacao> listaDataPublicacao;
    public static DataPublicacoesAdapter adapter;
    public static RecyclerView recyclerView;
    public static SwipeRefreshLayout swipe;
    /**
     * Page last requested. prepareDataPublicacoes reads it to choose between replacing the adapter
     * (page 0) and appending to it.
     */
    public static int page;
    public static Boolean usoOnResume = false;
    public static RelativeLayout relativeSemInternet;
    private static Resources resource;
    private static Activity activity;
    private static View view;
    private static TextView tbNaoLidas;
    public static RelativeLayout rlNaolidas;
    /**
     * Index passed to the adapter when a later page is appended. This class never assigns it, so
     * its default of 0 applies unless other code sets it.
     */
    public static int position;

    public PublicacoesFragment() {
        // Required empty public constructor
    }



    /**
     * Gives grid items spacing so that every gap between columns comes out the same width. Each
     * column's share of a gap is split between its left and right offsets. Outer margins are added
     * only when includeEdge is true.
     */
    public static class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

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
            // Items fill rows left to right, so the remainder gives the column. With spanCount 3,
            // position 4 falls in column 1.
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Java evaluates this as (column * spacing) / spanCount, so integer truncation
                // happens only after the multiplication. With spanCount 3 and spacing 12, columns
                // 0, 1, 2 get left 12, 8, 4 and right 4, 8, 12. Each inner gap is then 4 + 8 = 12.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row has nothing above it, so only it needs its own top margin.
                // Every later row is spaced by the previous row's bottom offset.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, with spanCount 3 and spacing 12, left is 0, 4, 8 and right is 8,
                // 4, 0. The outer sides stay flush and each inner gap is still 12.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Rows after the first get their spacing as a top offset, so no gap appears above
                // the first row or below the last.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Sends the request in the background. The answer reaches the host activity's processFinish,
     * not this method. It relies on activity having been set by onCreateView.
     */
    public static void carregaDataPublicacoes(Integer _page, Boolean showLoad) {

        JSONObject jsonParametros = new JSONObject();
        try {
            // If a put fails, the exception is only printed and the request is still sent with
            // whatever was already added.
            jsonParametros.put("usuarioId", Prius.usuario.getId());
            jsonParametros.put("page", _page);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Stored before sending, so that when the reply is processed, page tells whether to
        // rebuild the list or append to it.
        page = _page;
        // Connection casts the activity to ConnectionResponse, so the host activity must implement
        // it.
        Connection con = new Connection(activity);
        con.setMensagem("Buscando Publicações");
        con.setName(BUSCA_DATA_PUBLICACOES);
        con.setMetodo(Connection.C_POST);
        con.setUrl(consCONEXAO.DATA_PUBLICACAO);
        // true shows a blocking progress dialog and false loads silently.
        con.setNoProgressBar(showLoad);
        con.setParametros(jsonParametros);
        con.execute();

    }

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            carregaDataPublicacoes(page, false);
        }
    };

    public static void prepareDataPublicacoes(JSONArray jsonArray) {

        // A null array changes nothing, so the list, the banner and the visibility of both keep
        // their earlier state.
        if (jsonArray != null) {
            // The new list holds only this page's items. When appending, only these items are
            // passed to the adapter.
            listaDataPublicacao = new ArrayList<>();
            recyclerView.setVisibility(View.VISIBLE);
            relativeSemInternet.setVisibility(View.INVISIBLE);

            for (int i = 0; i <= jsonArray.length() - 1; i++) {
                try {
                    DataPublicacao dataPublicacao = new DataPublicacao((JSONObject) jsonArray.get(i));
                    listaDataPublicacao.add(dataPublicacao);
                    // Each item rewrites the banner, so the last item in the array decides its
                    // final text and visibility. The count is compared as the string "0".
                    if(dataPublicacao.getQtdeNaoLidoTodos().equals("0")){

                        // Height 0 collapses the banner so it takes no space, besides being
                        // hidden.
                        rlNaolidas.getLayoutParams().height = 0;
                        tbNaoLidas.setText(dataPublicacao.getQtdeNaoLidoTodos()+" Não Lida(s)");
                        rlNaolidas.setVisibility(View.INVISIBLE);

                    }else{

                        // LayoutParams heights are in pixels, so 70 is raw pixels and does not
                        // scale with screen density.
                        rlNaolidas.getLayoutParams().height = 70;
                        tbNaoLidas.setText(dataPublicacao.getQtdeNaoLidoTodos()+" Não Lida(s)");
                        rlNaolidas.setVisibility(View.VISIBLE);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Page 0 replaces the adapter and its data completely. Any other page adds items to
            // the adapter already attached, which therefore must exist from an earlier page-0
            // load.
            if(page == 0) {
                adapter = new DataPublicacoesAdapter(activity, listaDataPublicacao);
                recyclerView.setAdapter(adapter);
            }else{
                if(listaDataPublicacao.size() > 0) {
                    adapter.addItens(position,listaDataPublicacao);
                }

            }
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_publicacoes, container, false);
        activity = this.getActivity();

        tbNaoLidas = (TextView) view.findViewById(R.id.tbNaoLidas);
        tbNaoLidas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, PublicacoesAbertasActivity.class);
                startActivity(i);
            }
        });

        rlNaolidas = (RelativeLayout) view.findViewById(R.id.rlNaolidas);
        rlNaolidas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(activity, PublicacoesAbertasActivity.class);
                startActivity(i);
            }
        });

        swipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        // A refresh always goes back to page 0, with no dialog, so the list is rebuilt from the
        // start.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                carregaDataPublicacoes(0, false);
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_home);
        relativeSemInternet = (RelativeLayout) view.findViewById(R.id.relativeSemInternet);

        // One span gives a single column. With includeEdge, each item then gets the full 6dp on
        // the left, on the right and below, and the first item also above.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(6), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The first load shows the progress dialog.
        carregaDataPublicacoes(0, true);

        return view;
    }

    /**
     * Converts dp to pixels with the current display density and rounds. At density 2.0, 6dp
     * becomes 12 pixels.
     */
    private int dpToPx(int dp) {
        resource = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resource.getDisplayMetrics()));
    }

}
