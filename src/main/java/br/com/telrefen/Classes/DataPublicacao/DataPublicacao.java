package br.com.telrefen.Classes.DataPublicacao;

import br.com.telrefen.Util.Functions;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DataPublicacao implements Serializable {

    private String dataPublicacao_string;
    private String dataPublicacao_string_br;
    private int qtdeNaoLido;
    private int qtdeTodos;
    private String qtdeNaoLidoTodos;

    public DataPublicacao(JSONObject jsonObject) throws JSONException {
        this.dataPublicacao_string = jsonObject.getString("dataPublicacao");
        this.dataPublicacao_string_br = Functions.dataBrasil(dataPublicacao_string);
        this.qtdeNaoLido = jsonObject.getInt("qtdeNaoLido");
        this.qtdeTodos = jsonObject.getInt("qtdeTodos");
        this.qtdeNaoLidoTodos = jsonObject.getString("qtdeNaoLidoTodos");
    }

    public String getDataPublicacao_string() {
        return dataPublicacao_string;
    }

    public String getDataPublicacao_string_br() {
        return dataPublicacao_string_br;
    }

    public int getQtdeNaoLido() {
        return qtdeNaoLido;
    }

    public int getQtdeTodos() {
        return qtdeTodos;
    }

    public String getQtdeNaoLidoTodos() {
        return qtdeNaoLidoTodos;
    }
}
