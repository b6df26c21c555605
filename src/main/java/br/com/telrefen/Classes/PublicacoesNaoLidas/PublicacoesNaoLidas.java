package br.com.telrefen.Classes.PublicacoesNaoLidas;

import br.com.telrefen.Classes.Publicacoes.Publicacoes;

import org.json.JSONObject;

/**
 * Publicação da lista de não lidas; mesmos dados de Publicacoes (JSON da lista, datas dd/MM/yyyy).
 */
public class PublicacoesNaoLidas extends Publicacoes {

    public PublicacoesNaoLidas(JSONObject jsonObject, Boolean publicacoes_apagadas) {
        super(jsonObject, publicacoes_apagadas);
    }

}
