/*
 * Shows publication cards in a RecyclerView, in one of two modes picked by the static ehOFFline
 * flag. Online cards have buttons to schedule, delete, restore and share, and a tap opens
 * PublicacaoCompletaActivity with the list item. Offline cards use another layout, and a tap
 * reloads the record by id through PublicacaoDAO. Delete and restore first ask for confirmation,
 * then POST usuarioId and publicacaoId through a Connection named PUBLICACOES_APAGAR or RESTAURAR.
 * Paging works through the hosting context, which must implement PublicacoesInterface: binding the
 * last row asks it for more items, and addItens merges the new page into the shared static list.
 */
package br.com.telrefen.Classes.Publicacoes;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import br.com.telrefen.Constrants.consCONEXAO;
import br.com.telrefen.Dialogs.DialogTemplateInterface;
import br.com.telrefen.Prius;
import br.com.telrefen.PublicacaoCompletaActivity;
import br.com.telrefen.PublicacaoCompletaOffActivity;
import br.com.telrefen.PublicacoesActivity;
import br.com.telrefen.R;
import br.com.telrefen.Server.Connection;
import br.com.telrefen.Util.Compartilhar;
import br.com.telrefen.Util.Functions;
import br.com.telrefen.dbSQLite.PublicacaoDAO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicacoesAdapter extends RecyclerView.Adapter<PublicacoesAdapter.MyViewHolder> implements DialogTemplateInterface{

    /**
     * These names are given to the Connection with setName, so delete and restore requests carry
     * distinct names.
     */
    public static final String PUBLICACOES_APAGAR = "PUBLICACOES_APAGAR" ;
    public final static String RESTAURAR = "RESTAURAR";

    /**
     * This list is static, so each new adapter replaces the list that every instance and any
     * outside reader sees.
     */
    public static List<Publicacoes> listaPublicacoes;
    private Context mContext;
    /**
     * The delete and restore buttons set this when their dialog opens. The delete confirmation
     * reads it at confirm time, so it holds whichever button was pressed last.
     */
    public static Integer iPosition;
    /**
     * The flag is static and is read both when a holder is created (to choose the layout) and when
     * it is bound (to choose the behaviour). It must be set before views are created, because an
     * existing holder keeps the layout it was created with.
     */
    public static Boolean ehOFFline = false;

    private PublicacoesInterface delegate;
    /**
     * This is the minimum list size at which binding the last row asks the delegate for more
     * items.
     */
    private Integer TOTAL_PUB = 15;
    /**
     * Passed to the detail screen as the "LEU" extra when a card is tapped online.
     */
    private Boolean naoLida = false;

    public PublicacoesAdapter(Context _mContext,List<Publicacoes> _listaPublicacoes,Boolean naolida){
        mContext = _mContext;
        listaPublicacoes = _listaPublicacoes;
        this.naoLida = naolida;

        // The cast makes it a rule that the context implements PublicacoesInterface; any other
        // context throws ClassCastException here.
        delegate = (PublicacoesInterface) mContext;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        TextView id;
        TextView dataDisponibilizacao;
        TextView dataPublicacao;
        TextView tribunal;
        TextView secretaria;
        TextView expediente;
        Button btnAgendar;
        Button btnCompartilhar;
        Button btnApagar;
        Button btnRestaurar;

        /**
         * All views are looked up once per holder and reused across binds.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            id = (TextView) itemView.findViewById(R.id.id);
            dataDisponibilizacao = (TextView) itemView.findViewById(R.id.dataDisponibilizacao);
            dataPublicacao = (TextView) itemView.findViewById(R.id.dataPublicacao);
            tribunal = (TextView) itemView.findViewById(R.id.tribunal);
            secretaria = (TextView) itemView.findViewById(R.id.secretaria);
            expediente = (TextView) itemView.findViewById(R.id.expediente);
            btnAgendar =  (Button) itemView.findViewById(R.id.btnAgendar);
            btnApagar = (Button) itemView.findViewById(R.id.btnApagar);
            btnRestaurar = (Button) itemView.findViewById(R.id.btnRestaurar);
            btnCompartilhar =  (Button) itemView.findViewById(R.id.btnCompartilhar);
        }

    }

    @Override
    public PublicacoesAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView;

        if (ehOFFline) {
             itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.publicacoes_card_off, parent, false);
        }else{
             itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.publicacoes_card, parent, false);
        }

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        Publicacoes publicacoes = listaPublicacoes.get(position);

        // Example: with 15 items, binding position 14 gives size == 14 + 1 and 15 >= 15, so
        // novasPublicacoes(15) is called. A list shorter than 15 never asks, and the call repeats
        // each time the last row is bound again.
        if ((listaPublicacoes.size() == (position + 1))&&(listaPublicacoes.size() >= TOTAL_PUB)) {
            delegate.novasPublicacoes(position+1);
        }

        // The card title joins the publication code and the linked name with " - ".
        holder.id.setText(publicacoes.getCodPublicacao() + " - " + publicacoes.getNomeVinculo());
        holder.dataDisponibilizacao.setText(publicacoes.getDataDivulgacao_string_br());
        holder.dataPublicacao.setText(publicacoes.getDataPublicacao_string_br());
        holder.tribunal.setText("Tribunal: " + publicacoes.getOrgaoDescricao()+" \nUF: "+publicacoes.getDescricaoUF());
        holder.secretaria.setText("Secretaria: " + publicacoes.getVaraDescricao());
        holder.expediente.setText(publicacoes.getProcessoPublicacao().trim());

        if (!ehOFFline) {
            // SÓ SAO APAGADAS VALIDAS NA TELA DE APAGADAS, SO PODE RESTAURAR AS APAGADAS
            if ((publicacoes.getPublicacoes_apagadas() != null) && (publicacoes.getPublicacoes_apagadas())) {
                holder.btnRestaurar.setVisibility(View.VISIBLE);
                holder.btnApagar.setVisibility(View.INVISIBLE);
                holder.btnAgendar.setVisibility(View.INVISIBLE);
            } else {
                holder.btnRestaurar.setVisibility(View.INVISIBLE);
                holder.btnApagar.setVisibility(View.VISIBLE);
                holder.btnAgendar.setVisibility(View.VISIBLE);
            }

            // Each button stores its bind-time position in its tag, and the listener reads it back
            // from the view. A new listener is set on every bind, so recycled holders point at
            // their current row.
            holder.btnAgendar.setTag(position);
            holder.btnAgendar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (Integer) v.getTag();
                    // The chosen item is placed in a static field on PublicacoesActivity before
                    // the full publication is loaded by id with the "AGENDAR" mode.
                    PublicacoesActivity.publicacoesExterna = listaPublicacoes.get(pos);
                    PublicacaoCompletaActivity.carregaPublicacaoCompleta(String.valueOf(listaPublicacoes.get(pos).getId()), (Activity) mContext,"AGENDAR");
                }
            });

            holder.btnApagar.setTag(position);
            holder.btnApagar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("Deseja apagar esta Publicação?");
                    iPosition = (Integer) v.getTag();
                    builder.setPositiveButton("Apagar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Execute metodo.
                            JSONObject jsonParametros = new JSONObject();
                            // Reads the static iPosition as it is when the user confirms, not a
                            // copy taken when the dialog opened.
                            Publicacoes _pub = listaPublicacoes.get(iPosition);
                            try {
                                // A JSONException here is only printed, and the request is still
                                // sent with whatever parameters were added.
                                jsonParametros.put("usuarioId",Prius.usuario.getId());
                                jsonParametros.put("publicacaoId",_pub.getId());

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Connection con = new Connection((Activity) mContext);
                            con.setMensagem("Apagando Publicações");
                            con.setName(PUBLICACOES_APAGAR);
                            con.setMetodo(Connection.C_POST);
                            con.setUrl(consCONEXAO.PUBLICACAO_APAGAR);
                            // The connection is fully set up (message, name, POST method, URL, no
                            // progress bar, parameters) before execute runs it.
                            con.setNoProgressBar(true);
                            con.setParametros(jsonParametros);
                            con.execute();
                        }
                    });
                    builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            //Não faz nada
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            });

            holder.btnRestaurar.setTag(position);
            holder.btnRestaurar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("Deseja Restaurar esta Publicação ?");
                    iPosition = (Integer) v.getTag();
                    // Unlike the delete dialog, restore keeps its own final copy of the position,
                    // so pressing another button before confirming does not change which item is
                    // restored.
                    final Integer iPos = (Integer) v.getTag();
                    builder.setPositiveButton("Restaurar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            JSONObject jsonParametros = new JSONObject();
                            Publicacoes _pub = listaPublicacoes.get(iPos);

                            try {
                                jsonParametros.put("usuarioId",Prius.usuario.getId());
                                jsonParametros.put("publicacaoId",_pub.getId());

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Execute metodo.
                            Connection con = new Connection((Activity) mContext);
                            con.setMensagem("Restaurando Publicações");
                            con.setName(RESTAURAR);
                            con.setMetodo(Connection.C_POST);
                            con.setUrl(consCONEXAO.RESTAURAR);
                            con.setNoProgressBar(true);
                            con.setParametros(jsonParametros);
                            con.execute();

                        }
                    });
                    builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            //Não faz nada
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            });



            holder.btnCompartilhar.setTag(position);
            holder.btnCompartilhar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the publication id, as a string, is passed to Compartilhar.share.
                    Publicacoes p = listaPublicacoes.get((Integer) view.getTag());
                    Compartilhar.share((Activity) mContext, String.valueOf(p.getId()));
                }
            });

            holder.cardView.setTag(position);
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (Integer) v.getTag();
                    Publicacoes _publicacoes = listaPublicacoes.get(pos);

                    Intent intent = new Intent(mContext, PublicacaoCompletaActivity.class);
                    // The whole Publicacoes object goes through the Intent as a Serializable
                    // extra. POSITION tells the opened screen which row it came from.
                    intent.putExtra("PUBLICACAO", _publicacoes);
                    intent.putExtra("LEU", naoLida);
                    intent.putExtra("POSITION", pos);
                    mContext.startActivity(intent);
                }
            });
        }else{

            // In offline mode the tag holds the record id instead of the row position, so a tap
            // reloads the record from the database rather than reading the list.
            holder.cardView.setTag ( publicacoes.getId());
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    PublicacaoDAO pDAO  =  new PublicacaoDAO(mContext);
                    // The detail screen receives the object loaded by buscaCodigo, not the one
                    // shown in the list.
                    Publicacoes pub = pDAO.buscaCodigo(String.valueOf(v.getTag()));


                    Intent intent = new Intent(mContext, PublicacaoCompletaOffActivity.class);
                    intent.putExtra("PUBLICACAO",pub);
                    mContext.startActivity(intent);
                }
            });

        }

    }

    @Override
    public int getItemCount() {
        return listaPublicacoes.size();
    }

    /**
     * Functions.insereNovos merges the new page into the shared static list starting at the given
     * position. notifyDataSetChanged then redraws every row, which also covers rows inserted
     * beyond that position.
     */
    public void addItens(int _postition, ArrayList<Publicacoes> _listaPublicacoes) {
        // Verifica se já existe, se nao existe add (na ordem recebida).
        Functions.insereNovos(listaPublicacoes, _postition, _listaPublicacoes);
        notifyItemChanged(_postition);
        notifyDataSetChanged();
    }

    /**
     * Redraws every row; callers use it after changing the static list directly.
     */
    public void refresh () {
        notifyDataSetChanged();
    }

    /**
     * Both DialogTemplateInterface callbacks are empty, so dialog results sent to this adapter do
     * nothing.
     */
    @Override
    public void YesResult(String idResult, View view) {

    }

    @Override
    public void NoResult(String idResult, View view) {

    }

}
