package br.com.telrefen.Classes.PublicacoesNaoLidas;

/**
 * Pede a próxima página de publicações não lidas ao chegar no fim da lista.
 */
public interface PublicacoesNaoLidasInterface {
    void novasPublicacoes(Integer position);
}
