package br.com.telrefen.Classes.TipoAgendamento;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TipoAgendamento implements Serializable {

    private int codigo;
    private String nome;
    private String cor;
    private String status;

    public TipoAgendamento(int codigo, String nome, String cor, String status) {
        this.codigo = codigo;
        this.nome = nome;
        this.cor = cor;
        this.status = status;
    }

    // Tipo de agendamento vindo da sincronização (chaves de Sincronizacao.geraJson)
    public TipoAgendamento(JSONObject jsonObject) {
        try {
            this.codigo = jsonObject.getInt("codigo");
            this.nome = jsonObject.getString("nome");
            this.cor = jsonObject.getString("cor");
            this.status = jsonObject.getString("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getCodigo() {
        return codigo;
    }

    public String getNome() {
        return nome;
    }

    public String getCor() {
        return cor;
    }

    public String getStatus() {
        return status;
    }
}
