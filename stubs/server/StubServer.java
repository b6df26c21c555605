// Stand-in for the app's server (the endpoints of Constrants/consCONEXAO): an HTTP server on this
// machine that keeps users, their publications and their agenda in memory, loaded from a JSON data
// file, and answers with {"type":0|1|2,"value":...} as Server/Connection reads it.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Everything lives in memory: requests change only these lists and maps, nothing is written back
 * to the data file, and atende is synchronized so one request runs at a time. Only GET
 * /publicacao/{id} and the paths handled in post() are served, any other gets type 2, and every
 * reply goes out with HTTP 200, the outcome showing only in the type field.
 */
public class StubServer {

    private static final int POR_PAGINA = 15;

    /* Recusa (type 1): o valor é {"mensagem": ...} */
    private static class Recusa extends Exception {
        Recusa(String mensagem) {
            super(mensagem);
        }
    }

    private final HttpServer http;
    private final List<JSONObject> usuarios = new ArrayList<>();
    private final Map<Integer, List<JSONObject>> publicacoes = new HashMap<>();
    private final Map<Integer, TreeMap<Integer, JSONObject>> agendas = new HashMap<>();
    private final Map<Integer, TreeMap<Integer, JSONObject>> tipos = new HashMap<>();

    private StubServer(int port, String dataFile) throws IOException {
        try {
            carrega(new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            throw new IOException("Arquivo de dados inválido: " + dataFile, e);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::atende);
    }

    public static StubServer start(int port, String dataFile) throws IOException {
        StubServer server = new StubServer(port, dataFile);
        server.http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /* Arquivo: {"usuarios":[{id,nome,email,senha,status,codigoEscritorio,
       "publicacoes":[...], "Agenda":[...], "TipoAgendamento":[...]}]} */
    private void carrega(JSONObject dados) throws JSONException {
        JSONArray lista = dados.getJSONArray("usuarios");
        for (int i = 0; i < lista.length(); i++) {
            JSONObject usuario = lista.getJSONObject(i);
            int id = usuario.getInt("id");
            JSONArray pubs = (JSONArray) usuario.remove("publicacoes");
            JSONArray agenda = (JSONArray) usuario.remove("Agenda");
            JSONArray tipo = (JSONArray) usuario.remove("TipoAgendamento");
            usuarios.add(usuario);
            List<JSONObject> listaPubs = new ArrayList<>();
            for (int j = 0; pubs != null && j < pubs.length(); j++) {
                listaPubs.add(pubs.getJSONObject(j));
            }
            publicacoes.put(id, listaPubs);
            agendas.put(id, new TreeMap<>());
            tipos.put(id, new TreeMap<>());
            guarda(agendas.get(id), agenda);
            guarda(tipos.get(id), tipo);
        }
    }

    private synchronized void atende(HttpExchange troca) throws IOException {
        byte[] corpo;
        try {
            corpo = responde(troca).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        troca.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        troca.sendResponseHeaders(200, corpo.length);
        try (OutputStream os = troca.getResponseBody()) {
            os.write(corpo);
        }
    }

    private JSONObject responde(HttpExchange troca) throws IOException, JSONException {
        String metodo = troca.getRequestMethod();
        String caminho = troca.getRequestURI().getPath();
        try {
            Object valor = null;
            if (metodo.equals("GET") && caminho.matches("/publicacao/\\d+")) {
                valor = publicacaoCompleta(Integer.parseInt(caminho.substring("/publicacao/".length())));
            } else if (metodo.equals("POST")) {
                valor = post(caminho, new JSONObject(new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            if (valor == null) {
                return new JSONObject().put("type", 2).put("value", "Caminho desconhecido: " + metodo + " " + caminho);
            }
            return new JSONObject().put("type", 0).put("value", valor);
        } catch (Recusa r) {
            return new JSONObject().put("type", 1).put("value", new JSONObject().put("mensagem", r.getMessage()));
        } catch (JSONException | RuntimeException e) {
            return new JSONObject().put("type", 2).put("value", "Requisição inválida: " + e.getMessage());
        }
    }

    /* Retorna o valor da resposta, ou null quando o caminho não existe */
    private Object post(String caminho, JSONObject corpo) throws JSONException, Recusa {
        switch (caminho) {
            case "/cadastro/usuario":
                return cadastra(corpo);
            case "/login/usuario": {
                for (JSONObject u : usuarios) {
                    if (u.getString("email").equalsIgnoreCase(corpo.getString("email"))
                            && u.getString("senha").equals(corpo.getString("senha"))) {
                        return publico(u);
                    }
                }
                throw new Recusa("E-mail ou senha inválidos.");
            }
            case "/usuario/access":
                return publico(usuario(corpo.getInt("usuario")));
            case "/publicacao/getPublicacaoTodos":
                return datas(pubsDe(corpo), corpo.getInt("page"));
            case "/publicacao/getAllNaoLidas": {
                Predicate<JSONObject> filtro = p -> !p.optBoolean("apagada") && !p.optBoolean("lida");
                if (corpo.has("dataPublicacao")) {
                    String data = corpo.getString("dataPublicacao");
                    boolean somenteNaoLido = corpo.getString("somenteNaoLido").equals("S");
                    filtro = p -> !p.optBoolean("apagada") && p.optString("dataPublicacao").equals(data)
                            && !(somenteNaoLido && p.optBoolean("lida"));
                }
                return pagina(pubsDe(corpo), filtro, corpo.getInt("page"));
            }
            case "/publicacao/getPublicacaoApagadas":
                return pagina(pubsDe(corpo), p -> p.optBoolean("apagada"), corpo.getInt("page"));
            case "/publicacao/ler": {
                JSONObject pub = publicacao(corpo);
                pub.put("lida", true);
                return pub.getString("texto");
            }
            case "/publicacao/apagar":
                publicacao(corpo).put("apagada", true);
                return "OK";
            case "/publicacao/restaurar":
                publicacao(corpo).put("apagada", false);
                return "OK";
            case "/publicacao/news": {
                int naoLidas = 0;
                for (JSONObject p : pubsDe(corpo)) {
                    if (!p.optBoolean("apagada") && !p.optBoolean("lida")) naoLidas++;
                }
                return naoLidas;
            }
            case "/agenda/getAgendaTodos": {
                int id = usuario(corpo.getInt("usuarioId")).getInt("id");
                return new JSONObject()
                        .put("Agenda", new JSONArray(agendas.get(id).values()))
                        .put("TipoAgendamento", new JSONArray(tipos.get(id).values()));
            }
            case "/agenda/sincronizar": {
                int id = usuario(corpo.getInt("usuarioId")).getInt("id");
                guarda(agendas.get(id), corpo.getJSONArray("Agenda"));
                guarda(tipos.get(id), corpo.getJSONArray("TipoAgendamento"));
                return "OK";
            }
            default:
                return null;
        }
    }

    private String cadastra(JSONObject corpo) throws JSONException, Recusa {
        String email = corpo.getString("email");
        if (email.isEmpty() || corpo.getString("senha").isEmpty() || corpo.getString("nome").isEmpty()) {
            throw new JSONException("nome, email e senha são obrigatórios");
        }
        int novoId = 0;
        for (JSONObject u : usuarios) {
            if (u.getString("email").equalsIgnoreCase(email)) {
                throw new Recusa("E-mail já cadastrado.");
            }
            novoId = Math.max(novoId, u.getInt("id"));
        }
        JSONObject novo = new JSONObject(corpo.toString());
        novo.put("id", ++novoId);
        novo.put("status", "N");
        novo.put("codigoEscritorio", corpo.optString("codigoEscritorio"));
        usuarios.add(novo);
        publicacoes.put(novoId, new ArrayList<>());
        agendas.put(novoId, new TreeMap<>());
        tipos.put(novoId, new TreeMap<>());
        return "OK";
    }

    /* Linhas com status "D" saem; as demais entram ou substituem a de mesmo codigo */
    private static void guarda(TreeMap<Integer, JSONObject> linhas, JSONArray recebidas) throws JSONException {
        for (int i = 0; recebidas != null && i < recebidas.length(); i++) {
            JSONObject linha = recebidas.getJSONObject(i);
            if (linha.getString("status").equals("D")) {
                linhas.remove(linha.getInt("codigo"));
            } else {
                linhas.put(linha.getInt("codigo"), linha);
            }
        }
    }

    private JSONObject usuario(int id) throws Recusa, JSONException {
        for (JSONObject u : usuarios) {
            if (u.getInt("id") == id) return u;
        }
        throw new Recusa("Usuário não encontrado.");
    }

    private static JSONObject publico(JSONObject u) throws JSONException {
        return new JSONObject()
                .put("id", u.getInt("id"))
                .put("nome", u.getString("nome"))
                .put("email", u.getString("email"))
                .put("status", u.getString("status"))
                .put("codigoEscritorio", u.optString("codigoEscritorio"));
    }

    /* Publicações do usuário "usuarioId" do corpo, da mais nova para a mais antiga */
    private List<JSONObject> pubsDe(JSONObject corpo) throws Recusa, JSONException {
        List<JSONObject> lista = new ArrayList<>(publicacoes.get(usuario(corpo.getInt("usuarioId")).getInt("id")));
        lista.sort(Comparator.comparing((JSONObject p) -> p.optString("dataPublicacao"))
                .thenComparing(p -> p.optInt("id")).reversed());
        return lista;
    }

    private JSONObject publicacao(JSONObject corpo) throws Recusa, JSONException {
        int id = corpo.getInt("publicacaoId");
        for (JSONObject p : pubsDe(corpo)) {
            if (p.getInt("id") == id) return p;
        }
        throw new Recusa("Publicação não encontrada.");
    }

    private JSONObject publicacaoCompleta(int id) throws Recusa, JSONException {
        for (List<JSONObject> lista : publicacoes.values()) {
            for (JSONObject p : lista) {
                if (p.getInt("id") == id) {
                    JSONObject completa = item(p);
                    for (String chave : new String[]{"dataCadastro", "dataPublicacao", "dataDivulgacao"}) {
                        completa.put(chave, p.getString(chave) + " 00:00");
                    }
                    return completa.put("processoPublicacao", p.getString("texto"));
                }
            }
        }
        throw new Recusa("Publicação não encontrada.");
    }

    /* Item de lista: datas dd/MM/yyyy e o começo do texto */
    private static JSONObject item(JSONObject p) throws JSONException {
        String texto = p.getString("texto");
        JSONObject item = new JSONObject()
                .put("id", p.getInt("id"))
                .put("nomeVinculo", p.getString("nomeVinculo"))
                .put("varaDescricao", p.getString("varaDescricao"))
                .put("orgaoDescricao", p.getString("orgaoDescricao"))
                .put("processoPublicacao", texto.length() > 150 ? texto.substring(0, 150) + "..." : texto)
                .put("descricaoUF", p.getString("descricaoUF"))
                .put("codPublicacao", p.getString("codPublicacao"));
        for (String chave : new String[]{"dataCadastro", "dataPublicacao", "dataDivulgacao"}) {
            String[] ymd = p.getString(chave).split("-");
            item.put(chave, ymd[2] + "/" + ymd[1] + "/" + ymd[0]);
        }
        return item;
    }

    private static JSONArray pagina(List<JSONObject> lista, Predicate<JSONObject> filtro, int page) throws JSONException {
        JSONArray resultado = new JSONArray();
        int posicao = 0;
        for (JSONObject p : lista) {
            if (filtro.test(p) && posicao++ >= page * POR_PAGINA && resultado.length() < POR_PAGINA) {
                resultado.put(item(p));
            }
        }
        return resultado;
    }

    /* Uma linha por data (não apagadas), da mais nova para a mais antiga, 15 datas por página */
    private static JSONArray datas(List<JSONObject> lista, int page) throws JSONException {
        TreeMap<String, int[]> porData = new TreeMap<>(Comparator.reverseOrder());
        int naoLidoTodos = 0;
        for (JSONObject p : lista) {
            if (p.optBoolean("apagada")) continue;
            int[] qtde = porData.computeIfAbsent(p.getString("dataPublicacao"), d -> new int[2]);
            qtde[1]++;
            if (!p.optBoolean("lida")) {
                qtde[0]++;
                naoLidoTodos++;
            }
        }
        JSONArray resultado = new JSONArray();
        int posicao = 0;
        for (Map.Entry<String, int[]> data : porData.entrySet()) {
            if (posicao++ >= page * POR_PAGINA && resultado.length() < POR_PAGINA) {
                resultado.put(new JSONObject()
                        .put("dataPublicacao", data.getKey())
                        .put("qtdeNaoLido", data.getValue()[0])
                        .put("qtdeTodos", data.getValue()[1])
                        .put("qtdeNaoLidoTodos", naoLidoTodos));
            }
        }
        return resultado;
    }
}
