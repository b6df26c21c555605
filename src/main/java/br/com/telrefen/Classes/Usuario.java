package br.com.telrefen.Classes;

import org.json.JSONException;
import org.json.JSONObject;

public class Usuario {

    private int id;
    private String nome;
    private String email;
    private String status;
    private String codigoEscritorio;

    public Usuario(int id, String nome, String email, String status) {
        this.id = id;
        this.nome = nome;
        this.email = email;
        this.status = status;
    }

    public Usuario(JSONObject jsonObject) {
        try {
            this.id = jsonObject.getInt("id");
            this.nome = jsonObject.getString("nome");
            this.email = jsonObject.getString("email");
            this.status = jsonObject.getString("status");
            this.codigoEscritorio = jsonObject.getString("codigoEscritorio");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    public String getEmail() {
        return email;
    }

    public String getStatus() {
        return status;
    }

    public String getCodigoEscritorio() {
        return codigoEscritorio;
    }
}
