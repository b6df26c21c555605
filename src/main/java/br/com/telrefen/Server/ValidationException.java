package br.com.telrefen.Server;

/**
 * Exceção de validação; a mensagem do servidor (type 1) já vem como JSON com "mensagem".
 */
public class ValidationException extends Exception {

    private String messagem;

    public ValidationException(String message) {
        super(message);
        this.messagem = message;
    }

    public String getMessagem() {
        return messagem;
    }

    public Message convertMessage() {
        Message message = new Message();
        message.setType(1);
        message.setValue(messagem);
        return message;
    }
}
