/*
 * Holds the data for a registration and serialises it to a JSONObject with GeraJson. The
 * constructor takes the user-entered fields, and the remaining fields start at empty or false
 * defaults. Only getters are shown, so the object does not change after it is built.
 */
package br.com.telrefen.Classes;

import org.json.JSONException;
import org.json.JSONObject;

public class Cadastro {

    /**
     * No shown code changes id, so GeraJson always sends "0" for it.
     */
    private String id = "0";
    private String nome;
    private String email;
    private String telefone;
    private String cidade;
    private String numeroOAB;
    private String ufOAB;
    private String tipoPessoa;
    private Boolean ehClientePrius;
    private String senha;
    private String idPush;
    private String codigoEscritorio;
    private String senhaEscritorio;
    private String status;
    private Boolean novaPostagem;

    /**
     * A null String or Boolean argument leaves its key out of the JSON, because org.json's put
     * removes the key when the value is null.
     */
    public Cadastro(String nome, String email, String telefone, String cidade, String numeroOAB, String ufOAB, String tipoPessoa, Boolean ehClientePrius, String senha) {
        this.nome = nome;
        this.email = email;
        this.telefone = telefone;
        this.cidade = cidade;
        this.numeroOAB = numeroOAB;
        this.ufOAB = ufOAB;
        this.tipoPessoa = tipoPessoa;
        this.ehClientePrius = ehClientePrius;
        this.senha = senha;


        // These defaults make sure the fields that are not passed in still appear in the JSON as
        // empty strings or false instead of being left out.
        this.idPush = "";
        this.codigoEscritorio = "";
        this.senhaEscritorio = "";
        this.status = "";
        this.novaPostagem = false;
    }

    /**
     * If a put throws, the stack trace is printed and the object built so far is returned with
     * only the keys added before the failure, not null.
     */
    public JSONObject GeraJson()
    {
        JSONObject json = null;

        try {
            json = new JSONObject();
            json.put("id", this.id);
            json.put("nome", this.nome);
            json.put("email", this.email);
            json.put("telefone", this.telefone);
            json.put("cidade", this.cidade);
            json.put("numeroOAB", this.numeroOAB);
            json.put("ufOAB", this.ufOAB);
            json.put("tipoPessoa", this.tipoPessoa);
            // The Boolean fields go in as JSON booleans, not as strings.
            json.put("ehClientePrius", this.ehClientePrius);
            json.put("senha", this.senha);
            json.put("idPush", this.idPush);
            json.put("codigoEscritorio", this.codigoEscritorio);
            json.put("senhaEscritorio", this.senhaEscritorio);
            json.put("status", this.status);
            json.put("novaPostagem", this.novaPostagem);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    public String getNome() {
        return nome;
    }

    public String getEmail() {
        return email;
    }

    public String getTelefone() {
        return telefone;
    }

    public String getCidade() {
        return cidade;
    }

    public String getNumeroOAB() {
        return numeroOAB;
    }

    public String getUfOAB() {
        return ufOAB;
    }

    public String getTipoPessoa() {
        return tipoPessoa;
    }

    public Boolean getEhClientePrius() {
        return ehClientePrius;
    }

    public String getSenha() {
        return senha;
    }

    public String getIdPush() {
        return idPush;
    }

    public String getCodigoEscritorio() {
        return codigoEscritorio;
    }

    public String getSenhaEscritorio() {
        return senhaEscritorio;
    }

    public String getStatus() {
        return status;
    }

    public Boolean getNovaPostagem() {
        return novaPostagem;
    }
}
