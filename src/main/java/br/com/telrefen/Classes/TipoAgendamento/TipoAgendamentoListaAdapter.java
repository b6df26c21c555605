/*
 * Shows each appointment type as a coloured card in a RecyclerView, backed by a list that the
 * caller passes in and that this adapter changes. A tap opens ChecklistActivity with the tapped
 * type as an extra. A long press asks for confirmation and then, if allowed, marks the type
 * deleted through TipoAgendamentoDAO, drops it from the list, deletes its checklist rows and asks
 * TipoAgendamentoActivity to reload. Both listeners find their item through the position stored as
 * the card's tag at bind time.
 */
package br.com.telrefen.Classes.TipoAgendamento;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import br.com.telrefen.ChecklistActivity;
import br.com.telrefen.R;
import br.com.telrefen.TipoAgendamentoActivity;
import br.com.telrefen.dbSQLite.AgendaDAO;
import br.com.telrefen.dbSQLite.ChecklistDAO;
import br.com.telrefen.dbSQLite.TipoAgendamentoDAO;

import java.util.ArrayList;

public class TipoAgendamentoListaAdapter extends RecyclerView.Adapter<TipoAgendamentoListaAdapter.MyViewHolder> {

    ArrayList<TipoAgendamento> listaTipoAgendamento;
    Activity activity;
    /**
     * Overwritten on every bind, so it holds the position bound most recently, not the one the
     * user touched.
     */
    public static int getposition;

    public TipoAgendamentoListaAdapter(Activity activity, ArrayList<TipoAgendamento> listaTipoAgendamento) {
        this.activity = activity;
        this.listaTipoAgendamento = listaTipoAgendamento;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tipo_agendamento_card, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Color.parseColor throws IllegalArgumentException if getCor is not a colour string it
        // accepts, such as "#RRGGBB".
        TipoAgendamento ta = listaTipoAgendamento.get(position);

        holder.cardView.setCardBackgroundColor(Color.parseColor(ta.getCor()));
        holder.titulo.setText(ta.getNome());

        // Recycled holders are re-tagged on each bind, so the tag follows the item now shown; both
        // listeners below read the item back through it.
        holder.cardView.setTag(position);

        holder.cardView.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                TipoAgendamento ta = listaTipoAgendamento.get((int)view.getTag());

                Intent in = new Intent(activity, ChecklistActivity.class);
                in.putExtra("TIPO_AGENDAMENTO", ta);
                activity.startActivity(in);
            }
        });

        holder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                builder.setTitle("Apagar este Tipo de Agendamento?");

                // Captured when the dialog opens; the list is read at this index only when the
                // user confirms.
                final Integer iPosition = (int)view.getTag();

                builder.setPositiveButton("Apagar", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        TipoAgendamento tip = listaTipoAgendamento.get(iPosition);

                        AgendaDAO aDAO = new AgendaDAO(activity);
                        // Counts agenda rows that use this type's code and whose STATUS is not
                        // 'D'; any such row blocks deletion.
                        int qtdTipoAgendamentoVinculadoAgenda = aDAO.buscaWhereLista(" where TIPO_AGENDAMENTO = "+ tip.getCodigo() + " AND STATUS NOT IN ('D')").size();

                        // Codes 1 to 4 are never deleted here. Example: code 7 with 0 linked rows
                        // is deleted; code 3 reaches the 'Fixo' toast even with 0 links; code 7
                        // with 2 linked rows reaches the last toast.
                        if (qtdTipoAgendamentoVinculadoAgenda == 0 && tip.getCodigo() > 4) {
                            TipoAgendamentoDAO taDAO = new TipoAgendamentoDAO(activity);
                            // The stored record is updated first, then the shared list shrinks, so
                            // getItemCount drops by one.
                            taDAO.atualizarDelete(tip);

                            listaTipoAgendamento.remove(tip);

                            ChecklistDAO ckDAO = new ChecklistDAO(activity);
                            // Removes the checklist rows tied to this type's code.
                            ckDAO.delete("ID_TIPO_AGENDAMENTO = " + tip.getCodigo());
                            TipoAgendamentoActivity.carregaTipoAgendamento(activity);
                        }
                        else if (tip.getCodigo() <= 4) {
                            Toast.makeText(activity, "Este Tipo Agendamento é Fixo.", Toast.LENGTH_LONG).show();
                        }
                        else {
                            Toast.makeText(activity, "Este Tipo Agendamento está vinculado a uma agendamento, para excluí-lo é preciso apagar o agendamento.", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();

                // Returning true consumes the long press, so the tap listener does not also open
                // the checklist.
                return true;
            }
        });

        getposition = position;
    }

    @Override
    public int getItemCount() {
        return listaTipoAgendamento.size();
    }

    /**
     * Looks up the card and title views once per inflated item, so binding does not search for
     * them again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView titulo;

        public MyViewHolder (View v) {
            super(v);
            cardView = (CardView) v.findViewById(R.id.card_view);
            titulo = (TextView) v.findViewById(R.id.titulo);
        }
    }
}
