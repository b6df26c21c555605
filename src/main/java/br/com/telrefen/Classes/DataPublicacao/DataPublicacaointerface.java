package br.com.telrefen.Classes.DataPublicacao;

/**
 * Pede a próxima página de datas de publicação ao chegar no fim da lista.
 */
public interface DataPublicacaointerface {
    void novasPostagens(Integer position);
}
