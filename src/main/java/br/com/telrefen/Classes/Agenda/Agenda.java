package br.com.telrefen.Classes.Agenda;

import br.com.telrefen.Util.Functions;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Agenda {

    private int codigo;
    private String data;
    private String titulo;
    private String comentario;
    private int tipoAgendamento;
    private String hora;
    private String alerta;
    private Date data_alerta;
    private String id_publicacao_anexo;
    private String status;
    private String alertado;

    public Agenda(String codigo, String data, String titulo, String comentario, int tipoAgendamento, String hora, String alerta, Date data_alerta, String id_publicacao_anexo, String status, String alertado) {
        this.codigo = Integer.valueOf(codigo);
        this.data = data;
        this.titulo = titulo;
        this.comentario = comentario;
        this.tipoAgendamento = tipoAgendamento;
        this.hora = hora;
        this.alerta = alerta;
        this.data_alerta = data_alerta;
        this.id_publicacao_anexo = id_publicacao_anexo;
        this.status = status;
        this.alertado = alertado;
    }

    // Agenda vinda da sincronização (chaves de Sincronizacao.geraJson)
    public Agenda(JSONObject jsonObject) {
        try {
            this.codigo = jsonObject.getInt("codigo");
            this.data_alerta = Functions.convertStringToDate(jsonObject.getString("data_agenda_alerta"));
            this.data = Functions.dataBrasil(jsonObject.getString("data_agenda_alerta"));
            this.hora = jsonObject.getString("hora");
            this.titulo = jsonObject.getString("titulo");
            this.comentario = jsonObject.getString("comentario");
            this.tipoAgendamento = jsonObject.getInt("tipo_agendamento");
            this.alerta = jsonObject.getString("alerta");
            this.alertado = jsonObject.getString("alertado");
            this.id_publicacao_anexo = jsonObject.getString("id_anexo_publicacao");
            this.status = jsonObject.getString("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getCodigo() {
        return codigo;
    }

    public String getData() {
        return data;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getComentario() {
        return comentario;
    }

    public int getTipoAgendamento() {
        return tipoAgendamento;
    }

    public String getHora() {
        return hora;
    }

    public String getAlerta() {
        return alerta;
    }

    public Date getData_alerta() {
        return data_alerta;
    }

    public String getData_alerta_usa() {
        return Functions.convertDateToString(data_alerta);
    }

    public String getId_publicacao_anexo() {
        return id_publicacao_anexo == null ? "" : id_publicacao_anexo;
    }

    public String getStatus() {
        return status;
    }

    public String getAlertado() {
        return alertado;
    }

    public String getDia() {
        return data.split("/")[0];
    }

    public String getMes() {
        return data.split("/")[1];
    }

    public String getAno() {
        return data.split("/")[2];
    }
}
