/*
 * Holds one publication record: three dates, each kept as a Date and as day/month/year text, plus
 * text fields for name, court, section, process, state and code. Three constructors fill it. One
 * takes plain values and rebuilds the text dates from Functions.convertDateToString. One reads
 * JSON whose dates come year first. One reads JSON whose dates are already in the day/month/year
 * form and derives the Date and year-first forms from them. The class is Serializable so the
 * adapter can pass a whole record as an Intent extra; after construction only jalida and
 * processoPublicacao can be changed.
 */
package br.com.telrefen.Classes.Publicacoes;

import br.com.telrefen.Util.Functions;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable is needed because PublicacoesAdapter puts instances into Intent extras with
 * putExtra.
 */
public class Publicacoes implements Serializable{

    private int id;
    private String nomeVinculo;
    private Date dataCadastro;
    private String dataCadastro_string_br;
    private Date dataPublicacao;
    private String dataPublicacao_string_br;
    private Date dataDivulgacao;
    private String dataDivulgacao_string_br;
    private String varaDescricao;
    private String orgaoDescricao;
    private String processoPublicacao;
    /**
     * Only the value constructor and the two-argument JSON constructor set this; otherwise it
     * stays null, so readers must check for null before unboxing.
     */
    private Boolean publicacoes_apagadas;
    private String descricaoUF;
    private String codPublicacao;

    /**
     * Starts false and changes only through setJalida; no constructor touches it.
     */
    private Boolean jalida = false;
    /**
     * These raw date strings are filled only by the JSON constructors and stay null for objects
     * built by the value constructor.
     */
    private String dataCadastro_string;
    private String dataPublicacao_string;
    private String dataDivulgacao_string;

    public Boolean getPublicacoes_apagadas() {
        return publicacoes_apagadas;
    }

    public String getOrgaoDescricao() {
        return orgaoDescricao;
    }

    public Boolean getJalida() {
        return jalida;
    }

    public void setJalida(Boolean jalida) {
        this.jalida = jalida;
    }

    public Publicacoes (int id,String nomeVinculo,Date dataCadastro, Date dataPublicacao, Date dataDivulgacao,String varaDescricao,String orgaoDescricao, String processoPublicacao,Boolean publicacoes_apagadas ,String descricaoUF,String codPublicacao){

        this.id = id;
        this.nomeVinculo = nomeVinculo;
        this.dataCadastro = dataCadastro;
        // Removes a " 00:00" suffix and splits the rest on dashes, so a "YYYY-MM-DD 00:00" string
        // becomes the parts YYYY, MM and DD. Only that exact midnight suffix is removed; any other
        // time would stay attached to the third part.
        String[] _dataSplit = Functions.convertDateToString(dataCadastro).replace(" 00:00","").split("-");
        // Reverses the parts into the day/month/year form, for example "YYYY-MM-DD" becomes
        // "DD/MM/YYYY"; a string without two dashes throws ArrayIndexOutOfBoundsException.
        this.dataCadastro_string_br = _dataSplit[2] + "/" + _dataSplit[1] + "/" + _dataSplit[0] ;
        this.dataPublicacao = dataPublicacao;
        _dataSplit = Functions.convertDateToString(dataPublicacao).replace(" 00:00","").split("-");
        this.dataPublicacao_string_br = _dataSplit[2] + "/" + _dataSplit[1] + "/" + _dataSplit[0] ;
        this.dataDivulgacao = dataDivulgacao;
        _dataSplit = Functions.convertDateToString(dataDivulgacao).replace(" 00:00","").split("-");
        this.dataDivulgacao_string_br = _dataSplit[2] + "/" + _dataSplit[1] + "/" + _dataSplit[0] ;
        this.varaDescricao = varaDescricao;
        this.orgaoDescricao = orgaoDescricao;
        this.processoPublicacao = processoPublicacao;
        this.publicacoes_apagadas = publicacoes_apagadas;
        this.descricaoUF = descricaoUF;
        this.codPublicacao = codPublicacao;
    }

    /**
     * The JSON dates are expected year first. Any missing key throws JSONException, which is only
     * printed, so every field after the failing key keeps its default. publicacoes_apagadas is
     * never set here and stays null.
     */
    public Publicacoes(JSONObject jsonObject) {
        try{
            this.id =  jsonObject.getInt("id");
            this.nomeVinculo = jsonObject.getString("nomeVinculo");
            this.dataCadastro = Functions.convertStringToDate(jsonObject.getString("dataCadastro"));
            this.dataPublicacao= Functions.convertStringToDate(jsonObject.getString("dataPublicacao"));
            this.dataDivulgacao= Functions.convertStringToDate(jsonObject.getString("dataDivulgacao"));
            this.dataCadastro_string = jsonObject.getString("dataCadastro");
            this.dataPublicacao_string = jsonObject.getString("dataPublicacao");
            this.dataDivulgacao_string = jsonObject.getString("dataDivulgacao");
            // Taking the text before the first space drops any time part before the date is split
            // on dashes and reversed into day/month/year.
            String _data[] = dataCadastro_string.split(" ")[0].split("-");
            this.dataCadastro_string_br = _data[2] + "/" + _data[1] + "/" + _data[0] ;
            _data = dataPublicacao_string.split(" ")[0].split("-");
            this.dataPublicacao_string_br = _data[2] + "/" + _data[1] + "/" + _data[0] ;
            _data = dataDivulgacao_string.split(" ")[0].split("-");
            this.dataDivulgacao_string_br = _data[2] + "/" + _data[1] + "/" + _data[0] ;
            this.varaDescricao = jsonObject.getString("varaDescricao");
            this.orgaoDescricao = jsonObject.getString("orgaoDescricao");
            this.processoPublicacao = jsonObject.getString("processoPublicacao");
            // N PEGUEI -->    "publicacoes_apagadas": null
            this.descricaoUF = jsonObject.getString("descricaoUF");
            this.codPublicacao = jsonObject.getString("codPublicacao");
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * The JSON dates are expected already in the display form, and they are stored unchanged as
     * the _br fields.
     */
    public Publicacoes(JSONObject jsonObject,Boolean publicacoes_apagadas) {
        try{
            // This is assigned before any JSON read, so the flag survives even when a later key is
            // missing and the catch block ends construction early.
            this.publicacoes_apagadas = publicacoes_apagadas;
            this.id =  jsonObject.getInt("id");
            this.nomeVinculo = jsonObject.getString("nomeVinculo");
            // Each date is converted with DateToFormatoAmericano and given a " 00:00" suffix
            // before parsing, the same suffix the value constructor strips off.
            this.dataCadastro = Functions.convertStringToDate(Functions.DateToFormatoAmericano(jsonObject.getString("dataCadastro")) + " 00:00");
            this.dataPublicacao= Functions.convertStringToDate(Functions.DateToFormatoAmericano(jsonObject.getString("dataPublicacao")) + " 00:00");
            this.dataDivulgacao= Functions.convertStringToDate(Functions.DateToFormatoAmericano(jsonObject.getString("dataDivulgacao")) + " 00:00");

            this.dataCadastro_string = Functions.DateToFormatoAmericano(jsonObject.getString("dataCadastro"));
            this.dataPublicacao_string = Functions.DateToFormatoAmericano(jsonObject.getString("dataPublicacao"));
            this.dataDivulgacao_string = Functions.DateToFormatoAmericano(jsonObject.getString("dataDivulgacao"));
            this.dataCadastro_string_br = jsonObject.getString("dataCadastro");
            this.dataPublicacao_string_br = jsonObject.getString("dataPublicacao");
            this.dataDivulgacao_string_br = jsonObject.getString("dataDivulgacao");
            this.varaDescricao = jsonObject.getString("varaDescricao");
            this.orgaoDescricao = jsonObject.getString("orgaoDescricao");
            this.processoPublicacao = jsonObject.getString("processoPublicacao");
            this.descricaoUF = jsonObject.getString("descricaoUF");
            this.codPublicacao = jsonObject.getString("codPublicacao");
        }catch (JSONException e){
            e.printStackTrace();
        }
    }



    public int getId() {
        return id;
    }

    public String getNomeVinculo() {
        return nomeVinculo;
    }

    public Date getDataCadastro() {
        return dataCadastro;
    }

    /**
     * Returns null for records created by the value constructor.
     */
    public String getDataCadastro_string() {
        return dataCadastro_string;
    }

    public Date getDataPublicacao() {
        return dataPublicacao;
    }

    public String getDataPublicacao_string() {
        return dataPublicacao_string;
    }

    public Date getDataDivulgacao() {
        return dataDivulgacao;
    }

    public String getDataDivulgacao_string() {
        return dataDivulgacao_string;
    }

    public String getVaraDescricao() {
        return varaDescricao;
    }

    public String getProcessoPublicacao() {
        return processoPublicacao;
    }
    /**
     * This is the only setter besides setJalida; the adapter trims this value when it shows it.
     */
    public void setProcessoPublicacao(String processoPublicacao){
        this.processoPublicacao=processoPublicacao;
    }

    public String getDataCadastro_string_br() {
        return dataCadastro_string_br;
    }

    public String getDataPublicacao_string_br() {
        return dataPublicacao_string_br;
    }

    public String getDataDivulgacao_string_br() {
        return dataDivulgacao_string_br;
    }

    public String getDescricaoUF() {
        return descricaoUF;
    }

    public String getCodPublicacao() {
        return codPublicacao;
    }

}
