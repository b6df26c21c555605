package br.com.telrefen.Classes.Publicacoes;

/**
 * Pede a próxima página de publicações ao chegar no fim da lista.
 */
public interface PublicacoesInterface {
    void novasPublicacoes(Integer position);
}
