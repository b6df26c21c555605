package br.com.telrefen.Classes.DataPublicacao;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import br.com.telrefen.PublicacoesAbertasActivity;
import br.com.telrefen.R;
import br.com.telrefen.Util.Functions;

import java.util.ArrayList;
import java.util.List;

/**
 * Um card por data de publicação, com as quantidades e os botões de não lidas e todas.
 */
public class DataPublicacoesAdapter extends RecyclerView.Adapter<DataPublicacoesAdapter.MyViewHolder> {

    private List<DataPublicacao> listaDataPublicacao;
    private Context mContext;

    private DataPublicacaointerface delegate;
    private Integer TOTAL_PUB = 15;

    public DataPublicacoesAdapter(Context _mContext, List<DataPublicacao> _listaDataPublicacao) {
        mContext = _mContext;
        listaDataPublicacao = _listaDataPublicacao;

        delegate = (DataPublicacaointerface) mContext;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView dataPublicacao;
        TextView qtdeNaoLido;
        TextView qtdeTodos;
        Button btnNaoLidas;
        Button btnTodas;

        public MyViewHolder(View itemView) {
            super(itemView);
            dataPublicacao = (TextView) itemView.findViewById(R.id.dataPublicacao);
            qtdeNaoLido = (TextView) itemView.findViewById(R.id.qtdeNaoLido);
            qtdeTodos = (TextView) itemView.findViewById(R.id.qtdeTodos);
            btnNaoLidas = (Button) itemView.findViewById(R.id.btnNaoLidas);
            btnTodas = (Button) itemView.findViewById(R.id.btnTodas);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.data_publicacao_card, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        DataPublicacao dataPublicacao = listaDataPublicacao.get(position);

        if ((listaDataPublicacao.size() == (position + 1)) && (listaDataPublicacao.size() >= TOTAL_PUB)) {
            delegate.novasPostagens(position + 1);
        }

        holder.dataPublicacao.setText(dataPublicacao.getDataPublicacao_string_br());
        holder.qtdeNaoLido.setText(dataPublicacao.getQtdeNaoLido() + " Não Lida(s)");
        holder.qtdeTodos.setText(dataPublicacao.getQtdeTodos() + " Publicação(ões)");

        holder.btnNaoLidas.setTag(position);
        holder.btnNaoLidas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                abrePublicacoes((Integer) v.getTag(), true);
            }
        });

        holder.btnTodas.setTag(position);
        holder.btnTodas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                abrePublicacoes((Integer) v.getTag(), false);
            }
        });
    }

    // Abre as publicações da data: true = não lidas, false = todas
    private void abrePublicacoes(int pos, Boolean naoLidas) {
        Intent intent = new Intent(mContext, PublicacoesAbertasActivity.class);
        intent.putExtra("DATA_PUBLICACAO", listaDataPublicacao.get(pos));
        intent.putExtra(PublicacoesAbertasActivity.OPEN, naoLidas);
        mContext.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return listaDataPublicacao.size();
    }

    public void addItens(int _postition, ArrayList<DataPublicacao> _listaDataPublicacao) {
        // Verifica se já existe, se nao existe add (na ordem recebida).
        Functions.insereNovos(listaDataPublicacao, _postition, _listaDataPublicacao);
        notifyItemChanged(_postition);
        notifyDataSetChanged();
    }
}
