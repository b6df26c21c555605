/*
 * Holds one server reply: the type code that callers branch on, the payload, and the name of the
 * request it answers, so one processFinish can route several requests.
 */
package br.com.telrefen.Server;

/**
 * Retorno do servidor: type 0 = resultado, 1 = mensagem de validação, 2 = erro, 3 = sem internet.
 */
public class Message {

    private int type;
    /**
     * Callers cast it per request: JSONArray for lists, JSONObject for a single publication, or
     * read it as text.
     */
    private Object value;
    private String name;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
