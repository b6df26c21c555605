package br.com.telrefen.Server;

/**
 * Recebe o retorno de uma Connection.
 */
public interface ConnectionResponse {
    void processFinish(Message ret);
}
