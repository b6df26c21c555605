package br.com.telrefen.Classes.CheckList;

public class CheckList {

    private String id;
    private String descricao;
    private String idTipoAgendamento;

    public CheckList(String descricao, String idTipoAgendamento) {
        this.descricao = descricao;
        this.idTipoAgendamento = idTipoAgendamento;
    }

    public CheckList(String id, String descricao, String idTipoAgendamento) {
        this.id = id;
        this.descricao = descricao;
        this.idTipoAgendamento = idTipoAgendamento;
    }

    public String getId() {
        return id;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getIdTipoAgendamento() {
        return idTipoAgendamento;
    }
}
