/*
 * Holds the server base address and the endpoint URLs derived from it, each built once from SERVER
 * when the class is initialised.
 */
package br.com.telrefen.Constrants;

public class consCONEXAO {
	// The address can be pointed elsewhere (tests, the start run) with -Dtelrefen.server=http://host:port
	public static final String SERVER = System.getProperty("telrefen.server", "http://203.0.113.10:8080");
	/**
	 * Written out on its own without a port, so it does not follow the system property that SERVER
	 * reads.
	 */
	public static final String IP = "http://203.0.113.10";
    /**
     * Every endpoint below appends a path to SERVER, so changing the property moves all of them
     * together; the property must be set before this class is first loaded.
     */
    public static final String ACCESS = SERVER + "/usuario/access";
    public static final String CADASTRO = SERVER + "/cadastro/usuario";
	public static final String LOGIN = SERVER + "/login/usuario";
	public static final String GET_SINCRONIZAR = SERVER + "/agenda/getAgendaTodos";
	public static final String SINCRONIZAR = SERVER + "/agenda/sincronizar";
	public static final String PUBLICACAO_GET = SERVER + "/publicacao/";
	public static final String PUBLICACAO = SERVER + "/publicacao/getPublicacaoItem";
	public static final String DATA_PUBLICACAO = SERVER + "/publicacao/getPublicacaoTodos";
	public static final String PUBLICACAO_APAGAR = SERVER + "/publicacao/apagar";
	public static final String PUBLICACAO_COMPLETA = SERVER + "/publicacao/ler";
	public static final String NEWS = SERVER + "/publicacao/news";
	public static final String PUBLICACAO_NAOLIDAS = SERVER + "/publicacao/getAllNaoLidas";
	public static final String PUBLICACOES_APAGADAS = SERVER + "/publicacao/getPublicacaoApagadas";
	public static final String RESTAURAR = SERVER + "/publicacao/restaurar";

}
