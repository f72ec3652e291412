// Stand-in for the app's own server, which can't be had. A small HTTP server (JDK HttpServer, Gson for JSON) on
// 127.0.0.1 and a free port, answering the paths the app's services call under "<url>/api/". Its state lives in
// memory, seeded from servidor.json on the classpath, and each reply is computed from the request and that state.
// Tests and the start command run it in-process: Servidor.iniciar(), then point the app at url().
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Servidor HTTP em processo que faz as vezes do servidor do app: estado em memória semeado por servidor.json.
 */
public class Servidor {

    private static final String BASE = "/api/";
    private static final int POR_PAGINA = 10;
    private static final int DIAS_SESSAO = 30;
    /**
     * Caminhos que pedem o passageiro: o da sessão (um Session-Token desconhecido ou vencido recebe 401), ou o do
     * parâmetro cliente_id quando não vem token. Os outros ignoram o token: é por eles que o app entra e renova a sessão.
     */
    private static final Set<String> DO_PASSAGEIRO = Set.of("passageiro/dados", "passageiro/atualizarToken",
            "endereco/lista", "endereco/exclusao", "solicitacao/historico", "solicitacao/listaAvaliacoes",
            "solicitacao/listaCondutoresFavoritos", "objetoPerdido/informar", "solicitacao/ligarViaIntegracao",
            "solicitacao/logSolicitacao", "solicitacao/logCorridaPassageiro", "solicitacao/detalhes",
            "solicitacao/corridaAtiva", "passageiro/extratoCreditos", "taxista/proximo", "endereco/inclusao",
            "solicitacao/alterarPercurso",
            "solicitacao/mensagens", "solicitacao/enviarMensagem", "solicitacao/marcarMensagensLidas",
            "solicitacao/estimativasCategorias",
            "passageiro/alterarDados", "passageiro/alterarSenha", "passageiro/deletarConta",
            "cupom/lista", "cupom/resgatar");
    private static final Set<String> STATUS_FINAIS = Set.of("F", "C", "N");

    /**
     * Uma requisição recebida, como os testes a leem.
     */
    public static class Requisicao {
        public final String metodo;
        public final Map<String, String> parametros;
        public final Map<String, String> cabecalhos = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        Requisicao(String metodo, Map<String, String> parametros) {
            this.metodo = metodo;
            this.parametros = parametros;
        }

        public String parametro(String nome) {
            return parametros.get(nome);
        }

        public String cabecalho(String nome) {
            return cabecalhos.get(nome);
        }
    }

    private static class Sessao {
        final JsonObject cliente;
        Instant expira;

        Sessao(JsonObject cliente, Instant expira) {
            this.cliente = cliente;
            this.expira = expira;
        }
    }

    private final HttpServer http;
    private final JsonObject estado;
    private final SecureRandom aleatorio = new SecureRandom();
    private final Map<String, Sessao> sessoes = new HashMap<>();
    private final Set<String> fluxos = new HashSet<>();
    private final Map<String, String> codigosSms = new HashMap<>();
    private final Map<String, String> tokensSms = new HashMap<>();
    private final Map<String, String> loginsExternos = new HashMap<>();
    private String ultimoTokenExterno;
    private final Map<String, Requisicao> ultimas = new HashMap<>();
    private final Map<String, Integer> contagem = new HashMap<>();
    private final Map<String, Integer> falhas = new HashMap<>();
    private final Map<String, Integer> silencios = new HashMap<>();
    // Carteira: os tokens de recarga emitidos com o extrato, e o cliente de cada um
    private final Map<String, JsonObject> tokensRecarga = new HashMap<>();

    private Servidor(JsonObject estado) throws IOException {
        this.estado = estado;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext(BASE, this::atender);
        http.createContext(BASE + "solicitacao/recibo", this::recibo);
        http.start();
    }

    /**
     * Sobe o servidor numa porta livre de 127.0.0.1, com o estado lido de servidor.json.
     */
    public static Servidor iniciar() {
        try (InputStream in = Servidor.class.getResourceAsStream("/servidor.json")) {
            return new Servidor(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + BASE;
    }

    public void parar() {
        http.stop(0);
    }

    /* --- Ganchos dos testes --- */

    /** Muda um campo da configuração da bandeira, como o painel da empresa faria. */
    public synchronized void configurar(String campo, boolean valor) {
        estado.getAsJsonObject("configuracao").addProperty(campo, valor);
    }

    /** Faz vencer todas as sessões emitidas: o próximo pedido com um desses tokens recebe 401. */
    public synchronized void expirarSessoes() {
        for (Sessao s : sessoes.values())
            s.expira = Instant.now().minusSeconds(1);
    }

    /** As próximas {@code vezes} requisições ao caminho recebem HTTP 500. */
    public synchronized void falhar(String caminho, int vezes) {
        falhas.put(caminho, vezes);
    }

    /** As próximas {@code vezes} requisições ao caminho têm a conexão fechada sem resposta. */
    public synchronized void naoResponder(String caminho, int vezes) {
        silencios.put(caminho, vezes);
    }

    public synchronized Requisicao ultimaRequisicao(String caminho) {
        return ultimas.get(caminho);
    }

    /** A bandeirada da categoria muda, como o painel da empresa a mudaria: as estimativas já dadas ficam para trás. */
    public synchronized void mudarBandeirada(String categoriaId, double bandeirada) {
        for (JsonElement e : estado.getAsJsonObject("estimativas").getAsJsonArray("categorias"))
            if (texto(e.getAsJsonObject(), "id").equals(categoriaId))
                e.getAsJsonObject().addProperty("bandeirada", bandeirada);
    }

    /** Todos os taxistas passam a ocupados. */
    public synchronized void naoHaTaxistasLivres() {
        for (JsonElement e : estado.getAsJsonArray("taxistas"))
            e.getAsJsonObject().addProperty("statusTaxi", "O");
    }

    /** As corridas do cliente, como o servidor as guarda (a última é a mais nova). */
    public synchronized List<JsonObject> corridas(String clienteId) {
        List<JsonObject> lista = new ArrayList<>();
        for (JsonElement e : clientePorId(clienteId).getAsJsonArray("corridas"))
            lista.add(e.getAsJsonObject().deepCopy());
        return lista;
    }

    public synchronized int requisicoes(String caminho) {
        return contagem.getOrDefault(caminho, 0);
    }

    public synchronized String ultimoCodigoSms(String telefone) {
        return codigosSms.get(digitos(telefone));
    }

    /** O último token de autenticação externa entregue na configuração (o que o login web leva consigo). */
    public synchronized String ultimoTokenExterno() {
        return ultimoTokenExterno;
    }

    /** Conclui um login web: o token de autenticação externa passa a apontar para o token de acesso da conta. */
    public synchronized void registrarLoginExterno(String tokenExterno, String tokenAcesso) {
        loginsExternos.put(tokenExterno, tokenAcesso);
    }

    /** Ids dos endereços salvos do cliente. */
    public synchronized List<String> enderecos(String clienteId) {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : clientePorId(clienteId).getAsJsonArray("enderecos"))
            ids.add(e.getAsJsonObject().get("id").getAsString());
        return ids;
    }

    /** Carteira: um crédito no extrato do cliente, como uma recarga feita em outro lugar. */
    public synchronized void creditar(String clienteId, double valor) {
        creditar(clientePorId(clienteId), valor);
    }

    /* Convite de avaliação do app e mensagem do SMS */

    private final Map<String, String> mensagensSms = new HashMap<>();

    /** O texto do último SMS de código enviado ao telefone. */
    public synchronized String ultimaMensagemSms(String telefone) {
        return mensagensSms.get(digitos(telefone));
    }

    /** Os dados do cliente passam a pedir à tela inicial o convite de avaliação do app. */
    public synchronized void pedirAvaliacaoApp(String clienteId) {
        dados(clientePorId(clienteId)).addProperty("exibirInAppReview", true);
    }

    /** As escolhas do convite que o cliente registrou, na ordem. */
    public synchronized List<String> acoesAvaliacaoApp(String clienteId) {
        List<String> acoes = new ArrayList<>();
        for (JsonElement e : arrayDe(clientePorId(clienteId), "acoesAvaliacaoApp"))
            acoes.add(e.getAsString());
        return acoes;
    }

    /** Guarda a escolha; os dados do cliente deixam de pedir o convite. */
    private JsonObject registrarAcaoAppReview(Map<String, String> p, JsonObject cliente) {
        if (cliente == null)
            return erro("Passageiro não identificado.");
        if (!Set.of("avaliar", "perguntar_depois", "nao_obrigado").contains(p.get("acao")))
            return validacao("acao", "Ação desconhecida.");
        arrayDe(cliente, "acoesAvaliacaoApp").add(p.get("acao"));
        dados(cliente).addProperty("exibirInAppReview", false);
        return ok(JsonNull.INSTANCE);
    }

    /* Cadastro do passageiro */

    /**
     * Cria o cliente (modelo "novoCliente") com a senha, a cidade e o CPF quando a cidade o exige; recusa um e-mail
     * ou telefone que outro cliente tem. Com o token de um login externo, a conta externa passa a ser do cliente.
     */
    private JsonObject cadastrar(Map<String, String> p) {
        JsonObject exigencias = estado.getAsJsonObject("configuracaoCadastro").getAsJsonObject(p.get("bandeira_id"));
        if (exigencias == null)
            return validacao("bandeira_id", "Cidade não atendida.");
        for (String campo : new String[]{"nome", "email", "telefone", "senha", "cpf"})
            if (vazio(p.get(campo)) && (!campo.equals("cpf") || exigencias.get("exigirCpfPassageiro").getAsBoolean()))
                return validacao(campo, "Preencha o campo " + campo + ".");
        if (clientePorLogin(p.get("email")) != null)
            return validacao("email", "E-mail já cadastrado.");
        if (clientePorLogin(p.get("telefone")) != null)
            return validacao("telefone", "Telefone já cadastrado.");
        int id = 0;
        for (JsonElement e : estado.getAsJsonArray("clientes"))
            id = Math.max(id, Integer.parseInt(texto(dados(e.getAsJsonObject()), "id")));
        JsonObject c = estado.getAsJsonObject("novoCliente").deepCopy();
        JsonObject d = dados(c);
        d.addProperty("id", String.valueOf(id + 1));
        d.addProperty("identityLogin", "passageiro-" + (id + 1));
        d.addProperty("nome_razao", p.get("nome"));
        d.addProperty("email", p.get("email"));
        d.addProperty("telefone", p.get("telefone"));
        d.addProperty("cpf", vazio(p.get("cpf")) ? "" : p.get("cpf"));
        d.getAsJsonArray("fcm_topics").add("bandeira_" + p.get("bandeira_id"));
        c.addProperty("senha", p.get("senha"));
        estado.getAsJsonArray("clientes").add(c);
        JsonObject conta = contaExterna(p.get("tipo_login_externo"), p.get("token_login_externo"));
        if (conta != null)
            conta.addProperty("cliente_id", String.valueOf(id + 1));
        return ok(d.deepCopy());
    }

    /* --- Atendimento --- */

    private void atender(HttpExchange troca) throws IOException {
        String caminho = troca.getRequestURI().getPath().substring(BASE.length());
        byte[] foto = fotos.get(caminho);
        if (foto != null) { // conta: uma foto de perfil salva, na URL que passageiro/enviarFoto devolveu
            troca.getResponseHeaders().set("Content-Type", "image/jpeg");
            troca.sendResponseHeaders(200, foto.length);
            try (OutputStream out = troca.getResponseBody()) {
                out.write(foto);
            }
            return;
        }
        Map<String, String> p = new HashMap<>();
        ler(troca.getRequestURI().getRawQuery(), p);
        ler(new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        Requisicao req = new Requisicao(troca.getRequestMethod(), p);
        troca.getRequestHeaders().forEach((k, v) -> req.cabecalhos.put(k, v.get(0)));

        int status = 200;
        String corpo;
        synchronized (this) {
            ultimas.put(caminho, req);
            contagem.merge(caminho, 1, Integer::sum);
            if (descontar(silencios, caminho)) {
                troca.close();
                return;
            }
            if (descontar(falhas, caminho)) {
                status = 500;
                corpo = "Erro interno do servidor em " + caminho;
            } else if (caminho.equals(RECARGA)) { // carteira: a página de recarga, em HTML
                recarga(troca, req);
                return;
            } else {
                String token = req.cabecalho("Session-Token");
                Sessao sessao = token == null ? null : sessoes.get(token);
                if (token != null && DO_PASSAGEIRO.contains(caminho) && (sessao == null || sessao.expira.isBefore(Instant.now()))) {
                    status = 401;
                    JsonObject erro = new JsonObject();
                    erro.addProperty("code", 401);
                    erro.addProperty("message", sessao == null ? "Sessão desconhecida." : "Sessão expirada.");
                    JsonObject r = new JsonObject();
                    r.add("error", erro);
                    corpo = r.toString();
                } else {
                    JsonObject cliente = sessao != null ? sessao.cliente : clientePorId(p.get("cliente_id"));
                    try {
                        JsonObject r = responder(caminho, p, cliente);
                        status = r == null ? 404 : 200;
                        corpo = r == null ? "Caminho desconhecido: " + caminho : r.toString();
                    } catch (RuntimeException e) {
                        status = 500;
                        corpo = "Erro interno do servidor em " + caminho + ": " + e;
                    }
                }
            }
        }
        byte[] bytes = corpo.getBytes(StandardCharsets.UTF_8);
        troca.getResponseHeaders().set("Content-Type", (status == 200 || status == 401 ? "application/json" : "text/plain") + "; charset=utf-8");
        troca.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = troca.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject responder(String caminho, Map<String, String> p, JsonObject cliente) {
        if (DO_PASSAGEIRO.contains(caminho) && cliente == null)
            return erro("Passageiro não identificado.");
        switch (caminho) {
            case "passageiro/login": return login(p);
            case "passageiro/identidade": return identidade(p);
            case "passageiro/shadowLoginFlow": return fluxoLogin();
            case "passageiro/shadowLogin": return shadowLogin(p);
            case "passageiro/solicitarCodigoSms": return solicitarCodigoSms(p);
            case "passageiro/validarCodigoSms": return validarCodigoSms(p);
            case "passageiro/retornarStatusLoginExterno": return statusLoginExterno(p);
            case "bandeira/configuracao": return configuracao(p);
            case "bandeira/cidades": return ok(estado.get("cidades").deepCopy());
            case "termo/atual": return termo(p);
            case "passageiro/configuracaoCadastro": return configuracaoCadastro(p);
            case "idioma": return ok(estado.get("idiomas").deepCopy());
            case "ambiente/lista": return ambientes();
            case "passageiro/dados": return ok(cliente.get("dados").deepCopy());
            case "passageiro/atualizarToken": return atualizarToken(p, cliente);
            case "endereco/lista": return ok(cliente.get("enderecos").deepCopy());
            case "endereco/exclusao": return excluirEndereco(p, cliente);
            case "solicitacao/historico": return historico(p, cliente);
            case "solicitacao/listaAvaliacoes": return avaliacoes(cliente);
            case "solicitacao/listaCondutoresFavoritos": return favoritos(cliente);
            case "objetoPerdido/informar": return objetoPerdido(p, cliente);
            case "solicitacao/ligarViaIntegracao": return ligar(p, cliente);
            case "solicitacao/logSolicitacao":
            case "solicitacao/logCorridaPassageiro": return logCorrida(p, cliente);
            case "solicitacao/detalhes": return detalhes(cliente);
            case "solicitacao/corridaAtiva": return corridaAtiva(cliente);
            // Corrida em andamento (cartão da corrida)
            case "solicitacao/alterarPercurso": return alterarPercurso(p, cliente);
            // Mensagens da corrida
            case "solicitacao/mensagens": return mensagens(p, cliente);
            case "solicitacao/enviarMensagem": return enviarMensagem(p, cliente);
            case "solicitacao/marcarMensagensLidas": return marcarMensagensLidas(p, cliente);
            case "passageiro/extratoCreditos": return extrato(p, cliente);
            case "taxista/proximo": return taxistaProximo(cliente);
            // Estimativas e pedido de corrida
            case "solicitacao/estimativasCategorias": return estimativas(p, cliente);
            case "solicitacao/solicitarTaxi": return solicitarTaxi(p, cliente, false);
            case "solicitacao/agendarTaxi": return solicitarTaxi(p, cliente, true);
            // favourite drivers and ratings
            case "taxista/detalhes": return detalhesTaxista(p);
            // conta: foto de perfil
            case "passageiro/enviarFoto": return enviarFoto(p, cliente);
            case "passageiro/uploadLogFoto": return uploadLogFoto(p);
            // Convite de avaliação do app
            case "passageiro/registrarAcaoAppReview": return registrarAcaoAppReview(p, cliente);
            // Cadastro do passageiro
            case "passageiro/cadastro": return cadastrar(p);
            // Endereços: favorito salvo; sugestões e geocodificação (JSON do Google) sobre o gazetteer "lugares"
            case "endereco/inclusao": return incluirEndereco(p, cliente);
            case "maps/place/autocomplete/json": return autocompletar(p);
            case "maps/geocode/json": return geocodificar(p);
            // Meus dados: dados pessoais, senha e exclusão da conta
            case "passageiro/alterarDados": return alterarDados(p, cliente);
            case "passageiro/alterarSenha": return alterarSenha(p, cliente);
            case "passageiro/deletarConta": return deletarConta(cliente);
            // Cupons do passageiro
            case "cupom/lista": return cupons(cliente);
            case "cupom/resgatar": return resgatarCupom(p, cliente);
            default: return null;
        }
    }

    /* --- Login --- */

    private JsonObject login(Map<String, String> p) {
        String fb = p.get("fb_access_token");
        String google = p.get("google_access_token");
        String txm = p.get("txm_sms_token");
        String login = p.get("login");
        JsonObject cliente;
        if (!vazio(fb) || !vazio(google)) {
            String tipo = vazio(fb) ? "G" : "F";
            JsonObject conta = contaExterna(tipo, vazio(fb) ? google : fb);
            if (conta == null)
                return erro("Não foi possível validar o acesso pelo " + ("F".equals(tipo) ? "Facebook." : "Google."));
            cliente = conta.has("cliente_id") ? clientePorId(texto(conta, "cliente_id")) : clientePorLogin(texto(conta, "email"));
            if (cliente == null)
                return validacao("F".equals(tipo) ? "fb_email" : "google_email", "E-mail não cadastrado: " + texto(conta, "email"));
        } else if (!vazio(txm)) {
            String telefone = tokensSms.get(txm);
            if (telefone == null || !telefone.equals(digitos(login)) || p.get("sms_code") == null || !p.get("sms_code").equals(codigosSms.get(telefone)))
                return validacao("sms_code", "Código SMS inválido.");
            cliente = clientePorLogin(login);
            if (cliente == null)
                return validacao("login", "Telefone não cadastrado.");
        } else {
            cliente = clientePorLogin(login);
            if (cliente == null)
                return validacao("login", "E-mail ou telefone não cadastrado.");
            if (!texto(cliente, "senha").equals(p.get("senha")))
                return validacao("senha", "Senha incorreta.");
        }
        return ok(cliente.get("dados").deepCopy());
    }

    private JsonObject identidade(Map<String, String> p) {
        JsonObject c = clientePorId(p.get("cliente_id"));
        if (c == null)
            c = clientePorLogin(p.get("email"));
        if (c == null)
            c = clientePorLogin(p.get("telefone"));
        if (c == null)
            return erro("Passageiro não encontrado.");
        boolean confere;
        if (!vazio(p.get("fb_access_token")))
            confere = contaDoCliente(c, contaExterna("F", p.get("fb_access_token")));
        else if (!vazio(p.get("google_access_token")))
            confere = contaDoCliente(c, contaExterna("G", p.get("google_access_token")));
        else if (!vazio(p.get("txm_sms_token")))
            confere = digitos(texto(dados(c), "telefone")).equals(tokensSms.get(p.get("txm_sms_token")));
        else
            confere = texto(c, "senha").equals(p.get("senha"));
        if (!confere)
            return erro("Credenciais inválidas.");
        JsonObject r = new JsonObject();
        r.addProperty("identityLogin", texto(dados(c), "identityLogin"));
        return ok(r);
    }

    private JsonObject fluxoLogin() {
        String id = gerarToken();
        fluxos.add(id);
        JsonObject r = new JsonObject();
        r.addProperty("success", true);
        r.addProperty("id", id);
        return r;
    }

    /**
     * Confere identifier + flowId + password (a senha, ou o sha1 de um token de acesso do cliente: Facebook,
     * Google ou SMS) e emite o token de sessão.
     */
    private JsonObject shadowLogin(Map<String, String> p) {
        if (!fluxos.remove(p.get("flow_id")))
            return erro("Fluxo de login inválido.");
        JsonObject c = null;
        for (JsonElement e : estado.getAsJsonArray("clientes"))
            if (texto(dados(e.getAsJsonObject()), "identityLogin").equals(p.get("identifier")))
                c = e.getAsJsonObject();
        String senha = p.get("password");
        if (c == null || senha == null || !senhaConfere(c, senha))
            return erro("Credenciais inválidas.");
        String token = gerarToken();
        Instant expira = Instant.now().plus(DIAS_SESSAO, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS);
        sessoes.put(token, new Sessao(c, expira));
        JsonObject sessao = new JsonObject();
        sessao.addProperty("expiresAt", expira.toString());
        JsonObject r = new JsonObject();
        r.addProperty("success", true);
        r.addProperty("sessionToken", token);
        r.add("session", sessao);
        return r;
    }

    private boolean senhaConfere(JsonObject c, String senha) {
        if (senha.equals(texto(c, "senha")))
            return true;
        for (JsonElement e : estado.getAsJsonArray("contasExternas"))
            if (contaDoCliente(c, e.getAsJsonObject()) && senha.equalsIgnoreCase(sha1(texto(e.getAsJsonObject(), "token"))))
                return true;
        String telefone = digitos(texto(dados(c), "telefone"));
        for (Map.Entry<String, String> e : tokensSms.entrySet())
            if (e.getValue().equals(telefone) && senha.equalsIgnoreCase(sha1(e.getKey())))
                return true;
        return false;
    }

    private JsonObject solicitarCodigoSms(Map<String, String> p) {
        String telefone = digitos(p.get("telefone"));
        if (telefone.length() < 10)
            return validacao("telefone", "Telefone inválido.");
        codigosSms.put(telefone, String.format("%04d", aleatorio.nextInt(10000)));
        // O SMS termina com o hash do app, que deixa o aparelho ler o código sozinho
        mensagensSms.put(telefone, "<#> Seu código de verificação é " + codigosSms.get(telefone) + (vazio(p.get("app_hash")) ? "" : "\n" + p.get("app_hash")));
        JsonObject r = new JsonObject();
        r.addProperty("enviado", true);
        return ok(r);
    }

    private JsonObject validarCodigoSms(Map<String, String> p) {
        String telefone = digitos(p.get("telefone"));
        String codigo = codigosSms.get(telefone);
        if (codigo == null || !codigo.equals(p.get("codigo")))
            return validacao("codigo", "Código inválido.");
        String token = gerarToken();
        tokensSms.put(token, telefone);
        JsonObject r = new JsonObject();
        r.addProperty("token", token);
        return ok(r);
    }

    private JsonObject statusLoginExterno(Map<String, String> p) {
        JsonObject r = new JsonObject();
        String token = p.get("token");
        if (token == null || !loginsExternos.containsKey(token)) {
            r.addProperty("status", "TOKEN_INVALIDO");
            return ok(r);
        }
        JsonObject conta = contaExterna(p.get("autenticacao"), loginsExternos.get(token));
        if (conta == null) {
            r.addProperty("status", "AGUARDANDO");
            return ok(r);
        }
        r.addProperty("status", "TOKEN");
        r.addProperty("token", texto(conta, "token"));
        r.addProperty("nome", texto(conta, "nome"));
        return ok(r);
    }

    /* --- Empresa --- */

    /**
     * A configuração da empresa, com um token novo de autenticação externa; guarda a posição do passageiro logado.
     */
    private JsonObject configuracao(Map<String, String> p) {
        JsonObject cliente = clientePorId(p.get("cliente_id"));
        if (cliente != null && !vazio(p.get("lat")) && !vazio(p.get("lng"))) {
            cliente.addProperty("lat", Double.parseDouble(p.get("lat")));
            cliente.addProperty("lng", Double.parseDouble(p.get("lng")));
        }
        JsonObject c = estado.getAsJsonObject("configuracao").deepCopy();
        if (cliente != null)
            c.addProperty("qtd_cupons_banner", arrayDe(cliente, "cupons").size());
        String token = gerarToken();
        loginsExternos.put(token, null);
        ultimoTokenExterno = token;
        c.addProperty("autenticacao_externa_token", token);
        c.addProperty("url_facebook_web_login", url() + "loginExterno/F?token=" + token);
        c.addProperty("url_google_web_login", url() + "loginExterno/G?token=" + token);
        c.addProperty("autocomplete_api_url", url() + "maps/place/autocomplete/json");
        c.addProperty("geocode_api_url", url() + "maps/geocode/json");
        return ok(c);
    }

    /**
     * Os ambientes que o app pode escolher; um ambiente sem url é este servidor.
     */
    private JsonObject ambientes() {
        JsonArray lista = estado.getAsJsonArray("ambientes").deepCopy();
        for (JsonElement e : lista)
            if (texto(e.getAsJsonObject(), "url").isEmpty())
                e.getAsJsonObject().addProperty("url", url());
        return ok(lista);
    }

    private JsonObject termo(Map<String, String> p) {
        String bandeira = vazio(p.get("bandeira_id")) ? texto(estado.getAsJsonObject("configuracao"), "bandeira_configuracao_id") : p.get("bandeira_id");
        JsonElement t = estado.getAsJsonObject("termos").get(bandeira);
        return t == null ? erro("Não há termos de uso para esta cidade.") : ok(t.deepCopy());
    }

    private JsonObject configuracaoCadastro(Map<String, String> p) {
        String bandeira = vazio(p.get("bandeira_id")) ? texto(estado.getAsJsonObject("configuracao"), "bandeira_configuracao_id") : p.get("bandeira_id");
        JsonElement c = estado.getAsJsonObject("configuracaoCadastro").get(bandeira);
        return c == null ? validacao("bandeira_id", "Cidade não atendida.") : ok(c.deepCopy());
    }

    /* --- Passageiro --- */

    private JsonObject atualizarToken(Map<String, String> p, JsonObject cliente) {
        if (vazio(p.get("user_id")))
            return validacao("user_id", "Token não informado.");
        cliente.addProperty("tokenFcm", p.get("user_id"));
        return ok(JsonNull.INSTANCE);
    }

    private JsonObject excluirEndereco(Map<String, String> p, JsonObject cliente) {
        JsonArray enderecos = cliente.getAsJsonArray("enderecos");
        for (int i = 0; i < enderecos.size(); i++)
            if (texto(enderecos.get(i).getAsJsonObject(), "id").equals(p.get("id"))) {
                enderecos.remove(i);
                return ok(JsonNull.INSTANCE);
            }
        return erro("Endereço não encontrado.");
    }

    /**
     * Uma página (POR_PAGINA corridas) do histórico, da corrida mais recente para a mais antiga.
     */
    private JsonObject historico(Map<String, String> p, JsonObject cliente) {
        boolean finalizadas = "true".equals(p.get("apenas_finalizadas"));
        int pagina = vazio(p.get("pagina")) ? 1 : Integer.parseInt(p.get("pagina"));
        List<JsonElement> todas = new ArrayList<>();
        for (JsonElement e : cliente.getAsJsonArray("corridas"))
            if (!finalizadas || "F".equals(texto(e.getAsJsonObject(), "status_solicitacao")))
                todas.add(e.deepCopy());
        todas.sort((a, b) -> texto(b.getAsJsonObject(), "data_hora_solicitacao").compareTo(texto(a.getAsJsonObject(), "data_hora_solicitacao")));
        JsonArray pag = new JsonArray();
        for (int i = (pagina - 1) * POR_PAGINA; i >= 0 && i < Math.min(todas.size(), pagina * POR_PAGINA); i++)
            pag.add(todas.get(i));
        return ok(pag);
    }

    private JsonObject favoritos(JsonObject cliente) {
        JsonArray taxistas = new JsonArray();
        for (JsonElement id : cliente.getAsJsonArray("favoritos")) {
            JsonObject t = taxista(id.getAsString());
            t.remove("lat");
            t.remove("lng");
            taxistas.add(t);
        }
        JsonObject r = new JsonObject();
        r.add("taxistas", taxistas);
        return ok(r);
    }

    private JsonObject objetoPerdido(Map<String, String> p, JsonObject cliente) {
        if (corrida(cliente, p.get("solicitacao_id")) == null)
            return validacao("solicitacao_id", "Corrida não encontrada.");
        if (vazio(p.get("descricao")))
            return validacao("descricao", "Descreva o objeto perdido.");
        arrayDe(cliente, "objetosPerdidos").add(new Gson().toJsonTree(p));
        return ok(JsonNull.INSTANCE);
    }

    private JsonObject ligar(Map<String, String> p, JsonObject cliente) {
        JsonObject corrida = corrida(cliente, p.get("solicitacao_id"));
        if (corrida == null || STATUS_FINAIS.contains(texto(corrida, "status_solicitacao")))
            return erro("Não há corrida em andamento para ligar.");
        arrayDe(cliente, "ligacoes").add(new Gson().toJsonTree(p));
        return ok(JsonNull.INSTANCE);
    }

    private JsonObject logCorrida(Map<String, String> p, JsonObject cliente) {
        if (corrida(cliente, p.get("solicitacao_id")) == null)
            return validacao("solicitacao_id", "Corrida não encontrada.");
        arrayDe(cliente, "logsCorrida").add(new Gson().toJsonTree(p));
        return ok(JsonNull.INSTANCE);
    }

    /**
     * A corrida em andamento do passageiro, senão a última, como o app a recebe (estadoCorrida).
     */
    private JsonObject detalhes(JsonObject cliente) {
        JsonArray corridas = cliente.getAsJsonArray("corridas");
        if (corridas.size() == 0)
            return erro("Nenhuma corrida encontrada.");
        JsonObject ativa = corridaEmAndamento(cliente);
        return ok(estadoCorrida(ativa != null ? ativa : corridas.get(corridas.size() - 1).getAsJsonObject()));
    }

    private JsonObject corridaAtiva(JsonObject cliente) {
        JsonObject ativa = corridaEmAndamento(cliente);
        return ok(ativa == null ? JsonNull.INSTANCE : estadoCorrida(ativa));
    }

    /* --- Carteira --- */

    private static final int ITENS_EXTRATO = 20;
    private static final String RECARGA = "webview/recargaCliente";
    private static final String FECHAR_RECARGA = "machine:recarga_pix_cliente_close";

    /**
     * Uma página de 20 lançamentos, do mais recente ao mais antigo, a partir de posicaoPartida; saldo = soma dos
     * lançamentos não estornados; um token novo para a página de recarga.
     */
    private JsonObject extrato(Map<String, String> p, JsonObject cliente) {
        double saldo = 0;
        List<JsonElement> itens = new ArrayList<>();
        for (JsonElement e : cliente.getAsJsonArray("extrato")) {
            if (!e.getAsJsonObject().get("estornado").getAsBoolean())
                saldo += e.getAsJsonObject().get("valor").getAsDouble();
            itens.add(0, e);
        }
        itens.sort(Comparator.comparing((JsonElement e) -> texto(e.getAsJsonObject(), "dataHora")).reversed());
        int inicio = vazio(p.get("posicaoPartida")) ? 0 : Integer.parseInt(p.get("posicaoPartida"));
        JsonArray pagina = new JsonArray();
        for (int i = Math.max(inicio, 0); i < Math.min(itens.size(), inicio + ITENS_EXTRATO); i++)
            pagina.add(itens.get(i).deepCopy());
        String token = gerarToken();
        tokensRecarga.put(token, cliente);
        JsonObject r = new JsonObject();
        r.addProperty("saldo", Math.round(saldo * 100) / 100.0);
        r.add("extrato", pagina);
        r.addProperty("jwtRecargaPix", token);
        return ok(r);
    }

    /**
     * GET com "Authorization: Bearer <token do extrato>": o formulário de recarga. POST do formulário (token, valor):
     * o crédito entra no extrato e a página termina no endereço de fechamento, que a tela do app observa.
     */
    private void recarga(HttpExchange troca, Requisicao req) throws IOException {
        String cabecalho = req.cabecalho("Authorization");
        String token = "POST".equals(req.metodo) ? req.parametro("token")
                : cabecalho != null && cabecalho.startsWith("Bearer ") ? cabecalho.substring(7) : null;
        JsonObject cliente = token == null ? null : tokensRecarga.get(token);
        int status = 200;
        String html;
        if (cliente == null) {
            status = 401;
            html = "<p>Acesso negado.</p>";
        } else if ("POST".equals(req.metodo) && valor(req.parametro("valor")) > 0) {
            creditar(cliente, valor(req.parametro("valor")));
            troca.getResponseHeaders().set("Location", FECHAR_RECARGA);
            status = 303;
            html = "<a href=\"" + FECHAR_RECARGA + "\">Concluído</a>";
        } else {
            html = "<h1>Recarga por Pix</h1>" + ("POST".equals(req.metodo) ? "<p>Informe um valor maior que zero.</p>" : "")
                    + "<form method=\"post\" action=\"recargaCliente\"><input type=\"hidden\" name=\"token\" value=\"" + token + "\">"
                    + "<input name=\"valor\" type=\"number\" step=\"0.01\"><button>Pagar com Pix</button></form>"
                    + "<a href=\"" + FECHAR_RECARGA + "\">Fechar</a>";
        }
        byte[] bytes = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + html + "</body></html>")
                .getBytes(StandardCharsets.UTF_8);
        troca.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        troca.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = troca.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static double valor(String texto) {
        try {
            return Double.parseDouble(texto);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    private static void creditar(JsonObject cliente, double valor) {
        JsonObject item = new JsonObject();
        item.addProperty("nome", "Recarga por Pix");
        item.addProperty("dataHora", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        item.addProperty("valor", String.format(Locale.US, "%.2f", valor));
        item.addProperty("estornado", false);
        item.addProperty("tipoFatoGerador", "R");
        cliente.getAsJsonArray("extrato").add(item);
    }

    /**
     * O taxista livre mais próximo da última posição do passageiro (a que veio com a configuração), com a
     * distância em metros.
     */
    private JsonObject taxistaProximo(JsonObject cliente) {
        if (!cliente.has("lat"))
            return erro("Posição do passageiro desconhecida.");
        double lat = cliente.get("lat").getAsDouble();
        double lng = cliente.get("lng").getAsDouble();
        JsonObject melhor = taxistaLivreMaisProximo(lat, lng);
        if (melhor == null)
            return ok(JsonNull.INSTANCE);
        JsonObject r = melhor.deepCopy();
        r.addProperty("distancia", Math.round(distancia(lat, lng, melhor.get("lat").getAsDouble(), melhor.get("lng").getAsDouble())));
        return ok(r);
    }

    private JsonObject taxistaLivreMaisProximo(double lat, double lng) {
        JsonObject melhor = null;
        double menor = Double.MAX_VALUE;
        for (JsonElement e : estado.getAsJsonArray("taxistas")) {
            JsonObject t = e.getAsJsonObject();
            double d = distancia(lat, lng, t.get("lat").getAsDouble(), t.get("lng").getAsDouble());
            if ("L".equals(texto(t, "statusTaxi")) && d < menor) {
                menor = d;
                melhor = t;
            }
        }
        return melhor;
    }

    /* --- Corrida em andamento (cartão da corrida, detalhes, alteração do percurso) --- */

    /** Velocidade do condutor até a partida, em m/s (25 km/h na cidade). */
    private static final double VELOCIDADE = 25 / 3.6;
    private static final Map<String, String> MENSAGENS_STATUS = Map.of("P", "Procurando um motorista para você",
            "A", "Motorista a caminho", "E", "Em viagem", "F", "Corrida finalizada", "C", "Corrida cancelada",
            "N", "Nenhum motorista disponível");

    /**
     * Cria uma corrida pendente do passageiro com os campos do pedido (endereco_partida, lat_partida, lng_partida,
     * paradas, endereco_desejado...), em JSON; devolve o id.
     */
    public synchronized String novaCorrida(String clienteId, String campos) {
        JsonObject c = JsonParser.parseString(campos).getAsJsonObject();
        int maior = 0;
        for (JsonElement cli : estado.getAsJsonArray("clientes"))
            for (JsonElement e : cli.getAsJsonObject().getAsJsonArray("corridas"))
                maior = Math.max(maior, Integer.parseInt(texto(e.getAsJsonObject(), "id")));
        c.addProperty("id", String.valueOf(maior + 1));
        c.addProperty("status_solicitacao", "P");
        clientePorId(clienteId).getAsJsonArray("corridas").add(c);
        return texto(c, "id");
    }

    /**
     * Leva a corrida em andamento do passageiro à etapa seguinte: aceita (o condutor do pedido, ou o livre mais próximo da partida),
     * a caminho (registro "D", o condutor na metade do caminho até a partida), chegou à partida (registro "C"),
     * passageiro a bordo, finalizada (o condutor no destino, livre).
     */
    public synchronized void avancarCorrida(String clienteId) {
        JsonObject c = corridaEmAndamento(clientePorId(clienteId));
        JsonObject t = c.has("taxista_id") ? taxistaDoEstado(texto(c, "taxista_id")) : null;
        switch (texto(c, "status_solicitacao") + texto(c, "registro")) {
            case "P":
                if (t == null)
                    t = taxistaLivreMaisProximo(c.get("lat_partida").getAsDouble(), c.get("lng_partida").getAsDouble());
                t.addProperty("statusTaxi", "O");
                c.addProperty("taxista_id", texto(t, "id"));
                c.addProperty("status_solicitacao", "A");
                break;
            case "A":
                c.addProperty("registro", "D");
                t.addProperty("lat", (t.get("lat").getAsDouble() + c.get("lat_partida").getAsDouble()) / 2);
                t.addProperty("lng", (t.get("lng").getAsDouble() + c.get("lng_partida").getAsDouble()) / 2);
                break;
            case "AD":
                c.addProperty("registro", "C");
                t.add("lat", c.get("lat_partida"));
                t.add("lng", c.get("lng_partida"));
                break;
            case "AC":
                c.remove("registro");
                c.addProperty("status_solicitacao", "E");
                break;
            default:
                if (c.has("lat_desejado")) {
                    t.add("lat", c.get("lat_desejado"));
                    t.add("lng", c.get("lng_desejado"));
                }
                t.addProperty("statusTaxi", "L");
                c.addProperty("status_solicitacao", "F");
        }
    }

    /** A corrida em andamento do passageiro como o app a recebe; null sem nenhuma. */
    public synchronized JsonObject corridaEmAndamento(String clienteId) {
        JsonObject c = corridaEmAndamento(clientePorId(clienteId));
        return c == null ? null : estadoCorrida(c);
    }

    /** Abre uma sessão do passageiro, como o login faria, e devolve o token. */
    public synchronized String abrirSessao(String clienteId) {
        String token = gerarToken();
        sessoes.put(token, new Sessao(clientePorId(clienteId), Instant.now().plus(DIAS_SESSAO, ChronoUnit.DAYS)));
        return token;
    }

    /** A corrida pedida, aceita ou em andamento (não uma agendada). */
    private JsonObject corridaEmAndamento(JsonObject cliente) {
        for (JsonElement e : cliente.getAsJsonArray("corridas"))
            if (Set.of("P", "A", "E").contains(texto(e.getAsJsonObject(), "status_solicitacao")))
                return e.getAsJsonObject();
        return null;
    }

    /**
     * O status com a mensagem ao passageiro, o condutor com o veículo, o registro da corrida, o tempo até o condutor
     * chegar à partida (enquanto vem a caminho) e o percurso: partida, paradas, destino.
     */
    private JsonObject estadoCorrida(JsonObject c) {
        String status = texto(c, "status_solicitacao");
        JsonObject st = new JsonObject();
        st.addProperty("status", status);
        st.addProperty("mensagem_clienteCorreta", MENSAGENS_STATUS.get(status));
        JsonObject solicitacao = new JsonObject();
        solicitacao.add("statusSolicitacao", st);
        JsonObject r = new JsonObject();
        r.addProperty("solicitacao_id", texto(c, "id"));
        r.add("solicitacao", solicitacao);
        if (c.has("taxista_id") && !"P".equals(status)) {
            JsonObject t = taxistaDoEstado(texto(c, "taxista_id"));
            JsonObject condutor = estado.getAsJsonObject("condutores").getAsJsonObject(texto(t, "id"));
            JsonObject taxista = new JsonObject();
            taxista.addProperty("nome", texto(t, "nome"));
            taxista.addProperty("telefone", texto(condutor, "telefone"));
            taxista.addProperty("foto_rosto_url", texto(t, "fotoRostoUrl"));
            taxista.addProperty("avaliacao_media", t.get("avaliacaoMedia").getAsDouble());
            taxista.add("veiculo", condutor.get("veiculo").deepCopy());
            r.add("taxista", taxista);
            if ("A".equals(status) && !"C".equals(texto(c, "registro"))) {
                double d = distancia(t.get("lat").getAsDouble(), t.get("lng").getAsDouble(), c.get("lat_partida").getAsDouble(), c.get("lng_partida").getAsDouble());
                r.addProperty("estimativa_segundos_passageiro", String.valueOf(Math.round(d / VELOCIDADE)));
            }
        }
        if (c.has("registro")) {
            JsonObject registro = new JsonObject();
            registro.addProperty("registro", texto(c, "registro"));
            r.add("registroCorrida", registro);
        }
        r.addProperty("naoLidas", naoLidas(c));
        JsonElement integracao = estado.getAsJsonObject("configuracao").get("ligacao_via_integracao");
        r.addProperty("ligacaoViaIntegracao", integracao != null && integracao.getAsBoolean());
        JsonArray percurso = new JsonArray();
        percurso.add(endereco(texto(c, "endereco_partida"), c.get("lat_partida"), c.get("lng_partida")));
        JsonElement paradas = c.get("paradas");
        if (paradas != null && paradas.isJsonPrimitive())
            paradas = JsonParser.parseString(paradas.getAsString());
        if (paradas != null)
            percurso.addAll(paradas.getAsJsonArray().deepCopy());
        String destino = c.has("endereco_desejado") ? texto(c, "endereco_desejado") : texto(c, "endereco_destino");
        if (!vazio(destino))
            percurso.add(endereco(destino, c.get("lat_desejado"), c.get("lng_desejado")));
        r.add("percurso", percurso);
        return r;
    }

    private static JsonObject endereco(String endereco, JsonElement lat, JsonElement lng) {
        JsonObject e = new JsonObject();
        e.addProperty("endereco", endereco);
        e.add("lat", lat);
        e.add("lng", lng);
        return e;
    }

    /** Troca as paradas da corrida em andamento pelas enviadas. */
    private JsonObject alterarPercurso(Map<String, String> p, JsonObject cliente) {
        JsonObject c = corrida(cliente, p.get("solicitacao_id"));
        if (c == null || STATUS_FINAIS.contains(texto(c, "status_solicitacao")))
            return erro("Não há corrida em andamento para alterar.");
        c.add("paradas", JsonParser.parseString(vazio(p.get("paradas")) ? "[]" : p.get("paradas")));
        return ok(JsonNull.INSTANCE);
    }

    /* Mensagens da corrida: cada corrida guarda as suas, do condutor ("C") e do passageiro ("P") */

    /** Uma mensagem do condutor na corrida em andamento do cliente, ainda não lida pelo passageiro. */
    public synchronized void mensagemDoCondutor(String clienteId, String texto) {
        adicionarMensagem(corridaEmAndamento(clientePorId(clienteId)), "C", texto);
    }

    private static void adicionarMensagem(JsonObject corrida, String remetente, String texto) {
        JsonObject m = new JsonObject();
        m.addProperty("remetente", remetente);
        m.addProperty("texto", texto);
        m.addProperty("data_hora", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        m.addProperty("lida", false);
        arrayDe(corrida, "mensagens").add(m);
    }

    /** As mensagens do condutor que o passageiro ainda não leu. */
    private static int naoLidas(JsonObject corrida) {
        int n = 0;
        for (JsonElement e : arrayDe(corrida, "mensagens"))
            if ("C".equals(texto(e.getAsJsonObject(), "remetente")) && !e.getAsJsonObject().get("lida").getAsBoolean())
                n++;
        return n;
    }

    /** As mensagens da corrida, da mais antiga à mais nova. */
    private JsonObject mensagens(Map<String, String> p, JsonObject cliente) {
        JsonObject c = corrida(cliente, p.get("solicitacao_id"));
        if (c == null)
            return erro("Corrida não encontrada.");
        return ok(arrayDe(c, "mensagens").deepCopy());
    }

    /** Guarda a mensagem do passageiro na corrida em andamento e responde as mensagens dela. */
    private JsonObject enviarMensagem(Map<String, String> p, JsonObject cliente) {
        JsonObject c = corrida(cliente, p.get("solicitacao_id"));
        if (c == null || STATUS_FINAIS.contains(texto(c, "status_solicitacao")))
            return erro("Não há corrida em andamento para enviar a mensagem.");
        if (vazio(p.get("mensagem")))
            return validacao("mensagem", "Escreva a mensagem.");
        adicionarMensagem(c, "P", p.get("mensagem"));
        return mensagens(p, cliente);
    }

    /** As mensagens do condutor na corrida passam a lidas. */
    private JsonObject marcarMensagensLidas(Map<String, String> p, JsonObject cliente) {
        JsonObject c = corrida(cliente, p.get("solicitacao_id"));
        if (c == null)
            return erro("Corrida não encontrada.");
        for (JsonElement e : arrayDe(c, "mensagens"))
            if ("C".equals(texto(e.getAsJsonObject(), "remetente")))
                e.getAsJsonObject().addProperty("lida", true);
        return ok(JsonNull.INSTANCE);
    }

    /** O taxista no estado (não uma cópia). */
    private JsonObject taxistaDoEstado(String id) {
        for (JsonElement e : estado.getAsJsonArray("taxistas"))
            if (texto(e.getAsJsonObject(), "id").equals(id))
                return e.getAsJsonObject();
        return null;
    }

    /* --- Taxistas favoritos e avaliações (favourite drivers and ratings) --- */

    /**
     * As avaliações que o cliente deu, cada uma com os dados da corrida avaliada e o nome do condutor.
     */
    private JsonObject avaliacoes(JsonObject cliente) {
        JsonArray lista = new JsonArray();
        for (JsonElement e : cliente.getAsJsonArray("avaliacoes")) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            JsonObject corrida = corrida(cliente, texto(a, "solicitacao_id"));
            for (String campo : new String[]{"data_hora_solicitacao", "endereco_partida", "lat_partida", "lng_partida",
                    "tempo_corrida", "distancia_percorrida", "tipo_pagamento", "valor_corrida"})
                if (corrida != null && corrida.has(campo))
                    a.add(campo, corrida.get(campo).deepCopy());
            JsonObject t = taxista(texto(a, "taxista_id"));
            a.addProperty("nome", t == null ? "" : texto(t, "nome"));
            lista.add(a);
        }
        return ok(lista);
    }

    /**
     * Nome, foto e avaliação média de um condutor.
     */
    private JsonObject detalhesTaxista(Map<String, String> p) {
        JsonObject t = taxista(p.get("taxista_id"));
        if (t == null)
            return erro("Condutor não encontrado.");
        JsonObject taxista = new JsonObject();
        taxista.addProperty("id", texto(t, "id"));
        taxista.addProperty("nome", texto(t, "nome"));
        taxista.addProperty("avaliacao_media", texto(t, "avaliacaoMedia"));
        taxista.addProperty("foto_rosto_id", texto(t, "fotoRostoId"));
        taxista.addProperty("foto_rosto_url", texto(t, "fotoRostoUrl"));
        JsonObject r = new JsonObject();
        r.add("taxista", taxista);
        return ok(r);
    }

    /* --- Estimativas e pedido de corrida --- */

    /** As estimativas dadas, por id: km, minutos e o fator do cupom; o valor sai das tarifas de agora. */
    private final Map<Integer, double[]> estimativasDadas = new HashMap<>();

    /**
     * Uma estimativa por categoria para o percurso partida -> paradas (a última é o destino): tarifa = bandeirada +
     * km x valorKm + minutos x valorMinuto (30 km/h), dobrada com o opcional com_retorno; para cada tipo de pagamento,
     * um valor por desconto dele, com o cupom (o automático do cliente, salvo se desabilitado, ou o informado) por cima.
     */
    private JsonObject estimativas(Map<String, String> p, JsonObject cliente) {
        if (vazio(p.get("lat_partida")) || vazio(p.get("lng_partida")))
            return validacao("lat_partida", "Informe o local de partida.");
        JsonObject cfg = estado.getAsJsonObject("estimativas");
        List<double[]> pontos = new ArrayList<>();
        pontos.add(new double[]{Double.parseDouble(p.get("lat_partida")), Double.parseDouble(p.get("lng_partida"))});
        if (!vazio(p.get("latlng_paradas")))
            for (JsonElement e : JsonParser.parseString(p.get("latlng_paradas")).getAsJsonArray())
                if (e.getAsJsonObject().has("lat"))
                    pontos.add(new double[]{e.getAsJsonObject().get("lat").getAsDouble(), e.getAsJsonObject().get("lng").getAsDouble()});
        double km = 0;
        for (int i = 1; i < pontos.size(); i++)
            km += distancia(pontos.get(i - 1)[0], pontos.get(i - 1)[1], pontos.get(i)[0], pontos.get(i)[1]) / 1000;
        JsonObject filtros = vazio(p.get("filtros_solicitacao")) ? new JsonObject() : JsonParser.parseString(p.get("filtros_solicitacao")).getAsJsonObject();
        if (filtros.has("com_retorno") && filtros.get("com_retorno").getAsBoolean())
            km *= 2;
        int minutos = (int) Math.round(km / 30 * 60);
        JsonObject cupom = null;
        for (JsonElement e : arrayDe(cliente, "cupons"))
            if (vazio(p.get("cupom_desconto_id")) ? e.getAsJsonObject().get("automatico").getAsBoolean() && !"true".equals(p.get("desabilitar_cupom_automatico"))
                    : texto(e.getAsJsonObject(), "id").equals(p.get("cupom_desconto_id")))
                cupom = e.getAsJsonObject();
        double fatorCupom = cupom == null ? 1 : 1 - cupom.get("percentual").getAsDouble() / 100;

        int id = estimativasDadas.size() + 1;
        estimativasDadas.put(id, new double[]{km, minutos, fatorCupom});
        JsonArray categorias = new JsonArray();
        for (JsonElement e : cfg.getAsJsonArray("categorias")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            if (pontos.size() > 1) {
                c.addProperty("estimativaOriginal", valor(c, km, minutos, 0, 1));
                JsonObject porTipo = new JsonObject();
                for (JsonElement t : cfg.getAsJsonArray("tiposPagamento")) {
                    JsonArray lista = new JsonArray();
                    for (JsonElement d : t.getAsJsonObject().getAsJsonArray("descontos")) {
                        JsonObject est = new JsonObject();
                        est.addProperty("valorEstimativa", valor(c, km, minutos, d.getAsFloat(), fatorCupom));
                        est.addProperty("percDesconto", d.getAsFloat());
                        est.addProperty("qtdMotoristas", motoristasLivres(d.getAsFloat()));
                        lista.add(est);
                    }
                    porTipo.add(texto(t.getAsJsonObject(), "tipo"), lista);
                }
                c.add("estimativaPagamentos", porTipo);
            }
            categorias.add(c);
        }

        JsonObject r = new JsonObject();
        r.add("categorias", categorias);
        JsonArray tipos = new JsonArray();
        for (JsonElement t : cfg.getAsJsonArray("tiposPagamento")) {
            JsonObject tipo = t.getAsJsonObject().deepCopy();
            tipo.remove("descontos");
            tipos.add(tipo);
        }
        r.add("tiposPagamento", tipos);
        r.add("filtrosSolicitacao", cfg.get("filtros").deepCopy());
        r.addProperty("permitirReestimativaOpcionalComRetorno", true);
        r.addProperty("exibirEstimativaCorrida", true);
        r.addProperty("estimativaPrefixadaApp", true);
        r.addProperty("siglaMoeda", texto(estado.getAsJsonObject("configuracao"), "sigla_moeda"));
        r.addProperty("antecedenciaMinutosAgendamento", cfg.get("antecedenciaMinutosAgendamento").getAsInt());
        r.addProperty("permiteAgendamentoApp", estado.getAsJsonObject("configuracao").get("permite_agendamento_app").getAsBoolean());
        r.addProperty("qtdCuponsDisponiveis", arrayDe(cliente, "cupons").size());
        if (cupom != null && vazio(p.get("cupom_desconto_id"))) {
            JsonObject automatico = new JsonObject();
            automatico.addProperty("cupomDescontoId", texto(cupom, "id"));
            automatico.addProperty("automatico", cupom.get("automatico").getAsBoolean());
            r.add("cupomAutomatico", automatico);
            r.addProperty("cupomDescontoId", texto(cupom, "id"));
        }
        if (pontos.size() > 1) {
            r.addProperty("estimativaId", id);
            r.addProperty("estimativaKm", String.format(java.util.Locale.US, "%.1f", km));
            r.addProperty("estimativaMinutos", String.valueOf(minutos));
            r.addProperty("rotaPolyline", polyline(pontos));
        }
        return ok(r);
    }

    /** A tarifa da categoria para o percurso, com o desconto e o cupom, em centavos arredondados. */
    private static float valor(JsonObject c, double km, double minutos, float perc, double fatorCupom) {
        double original = Math.round((c.get("bandeirada").getAsDouble() + km * c.get("valorKm").getAsDouble()
                + minutos * c.get("valorMinuto").getAsDouble()) * 100) / 100.0;
        return (float) (Math.round(original * (1 - perc / 100) * fatorCupom * 100) / 100.0);
    }

    /** Taxistas livres que aceitam o desconto (o seu descontoMaximo chega a ele). */
    private int motoristasLivres(float perc) {
        int n = 0;
        for (JsonElement e : estado.getAsJsonArray("taxistas"))
            if ("L".equals(texto(e.getAsJsonObject(), "statusTaxi")) && e.getAsJsonObject().get("descontoMaximo").getAsFloat() >= perc)
                n++;
        return n;
    }

    /**
     * O pedido, agendado ou na hora: confere a categoria, o tipo de pagamento, o valor com a estimativa dada e, na
     * hora, um taxista livre que aceite o desconto (o mais próximo da partida, que passa a ocupado); agendado, a
     * antecedência mínima. A corrida entra nas do cliente.
     */
    private JsonObject solicitarTaxi(Map<String, String> p, JsonObject cliente, boolean agendada) {
        JsonObject s = JsonParser.parseString(p.get("solicitacao")).getAsJsonObject();
        if (cliente == null)
            cliente = clientePorId(texto(s, "cliente_id"));
        if (cliente == null)
            return erro("Passageiro não identificado.");
        JsonObject cfg = estado.getAsJsonObject("estimativas");
        double[] dada = s.has("estimativa_id") ? estimativasDadas.get(s.get("estimativa_id").getAsInt()) : null;
        JsonObject categoria = null;
        for (JsonElement e : cfg.getAsJsonArray("categorias"))
            if (texto(e.getAsJsonObject(), "id").equals(texto(s, "categoria_id")))
                categoria = e.getAsJsonObject();
        if (categoria == null || dada == null)
            return validacao("categoria_id", "Categoria indisponível.");
        JsonObject tipo = null;
        for (JsonElement e : cfg.getAsJsonArray("tiposPagamento"))
            if (texto(e.getAsJsonObject(), "tipo").equals(texto(s, "tipo_pagamento")))
                tipo = e.getAsJsonObject();
        float perc = s.has("percDesconto") ? s.get("percDesconto").getAsFloat() : 0f;
        if (tipo == null || !tipo.getAsJsonArray("descontos").contains(new com.google.gson.JsonPrimitive(perc)))
            return validacao("tipo_pagamento", "Forma de pagamento não aceita.");
        float valor = valor(categoria, dada[0], dada[1], perc, dada[2]);
        if (vazio(texto(s, "estimativa_valor")) || Math.abs(Float.parseFloat(texto(s, "estimativa_valor")) - valor) > 0.005)
            return validacao("estimativa_valor", "O valor da corrida mudou.");
        JsonElement exigirFoto = estado.getAsJsonObject("configuracao").get("exigir_foto_cliente");
        if (exigirFoto != null && exigirFoto.getAsBoolean() && vazio(texto(dados(cliente), "urlFotoCliente")))
            return validacao("foto_passageiro", "Adicione uma foto sua para pedir viagens.");
        JsonObject corrida = new JsonObject();
        corrida.addProperty("id", String.valueOf(9100 + cliente.getAsJsonArray("corridas").size()));
        if (agendada) {
            java.time.LocalDateTime quando = java.time.LocalDateTime.parse(texto(s, "data") + "T" + texto(s, "hora"));
            if (quando.isBefore(java.time.LocalDateTime.now().plusMinutes(cfg.get("antecedenciaMinutosAgendamento").getAsInt() - 1)))
                return validacao("data", "Agende com ao menos " + cfg.get("antecedenciaMinutosAgendamento").getAsInt() + " minutos de antecedência.");
            corrida.addProperty("status_solicitacao", "G");
            corrida.addProperty("data_hora_agendamento", texto(s, "data") + " " + texto(s, "hora"));
        } else {
            JsonObject livre = null;
            double menor = Double.MAX_VALUE;
            for (JsonElement e : estado.getAsJsonArray("taxistas")) {
                JsonObject t = e.getAsJsonObject();
                double d = distancia(s.get("lat_partida").getAsDouble(), s.get("lng_partida").getAsDouble(), t.get("lat").getAsDouble(), t.get("lng").getAsDouble());
                if ("L".equals(texto(t, "statusTaxi")) && t.get("descontoMaximo").getAsFloat() >= perc && d < menor) {
                    menor = d;
                    livre = t;
                }
            }
            if (livre == null)
                return validacao("taxistas", "Nenhum motorista livre por perto");
            livre.addProperty("statusTaxi", "O");
            corrida.addProperty("status_solicitacao", "P");
            corrida.addProperty("taxista_id", texto(livre, "id"));
        }
        for (String campo : new String[]{"endereco_partida", "lat_partida", "lng_partida", "endereco_desejado", "lat_desejado", "lng_desejado",
                "categoria_id", "tipo_pagamento", "percDesconto", "estimativa_valor", "paradas", "referenciaPartida", "filtros_solicitacao",
                "cupomDescontoId", "cc_id"})
            if (s.has(campo))
                corrida.add(campo, s.get(campo));
        cliente.getAsJsonArray("corridas").add(corrida);
        JsonObject status = new JsonObject();
        status.addProperty("status", texto(corrida, "status_solicitacao"));
        JsonObject r = new JsonObject();
        r.add("statusSolicitacao", status);
        r.addProperty("id", texto(corrida, "id"));
        return ok(r);
    }

    /** Os pontos na codificação de polyline do Google (precisão de 5 casas). */
    private static String polyline(List<double[]> pontos) {
        StringBuilder sb = new StringBuilder();
        long latAnterior = 0, lngAnterior = 0;
        for (double[] ponto : pontos) {
            long lat = Math.round(ponto[0] * 1e5), lng = Math.round(ponto[1] * 1e5);
            for (long v : new long[]{lat - latAnterior, lng - lngAnterior}) {
                v = v < 0 ? ~(v << 1) : v << 1;
                while (v >= 0x20) {
                    sb.append((char) ((0x20 | (v & 0x1f)) + 63));
                    v >>= 5;
                }
                sb.append((char) (v + 63));
            }
            latAnterior = lat;
            lngAnterior = lng;
        }
        return sb.toString();
    }

    /* --- Cupons do passageiro --- */

    /** Os cupons do cliente: id, nome, percentual e os tipos de pagamento que aceitam (nenhum: todos). */
    private JsonObject cupons(JsonObject cliente) {
        JsonArray lista = new JsonArray();
        for (JsonElement e : arrayDe(cliente, "cupons")) {
            JsonObject c = new JsonObject();
            c.addProperty("id", texto(e.getAsJsonObject(), "id"));
            c.addProperty("nome", texto(e.getAsJsonObject(), "nome"));
            c.addProperty("percDesconto", e.getAsJsonObject().get("percentual").getAsFloat());
            c.add("tipos_pagamento", tiposDoCupom(e.getAsJsonObject()));
            lista.add(c);
        }
        return ok(lista);
    }

    /** O cupom escolhido, se é do cliente, na forma do resgate: o id e os tipos de pagamento que aceita. */
    private JsonObject resgatarCupom(Map<String, String> p, JsonObject cliente) {
        for (JsonElement e : arrayDe(cliente, "cupons"))
            if (texto(e.getAsJsonObject(), "id").equals(p.get("cupom_desconto_id"))) {
                JsonObject r = new JsonObject();
                r.addProperty("cupomDescontoId", texto(e.getAsJsonObject(), "id"));
                r.addProperty("automatico", false);
                r.add("tipos_pagamento", tiposDoCupom(e.getAsJsonObject()));
                return ok(r);
            }
        return validacao("cupom_desconto_id", "Cupom não encontrado.");
    }

    /** Os tipos de pagamento da bandeira cujos códigos o cupom lista em "tipos". */
    private JsonArray tiposDoCupom(JsonObject cupom) {
        JsonArray tipos = new JsonArray();
        for (JsonElement t : estado.getAsJsonObject("estimativas").getAsJsonArray("tiposPagamento"))
            if (arrayDe(cupom, "tipos").contains(t.getAsJsonObject().get("tipo"))) {
                JsonObject tipo = t.getAsJsonObject().deepCopy();
                tipo.remove("descontos");
                tipos.add(tipo);
            }
        return tipos;
    }

    /* --- Conta: foto de perfil --- */

    /** Fotos de perfil salvas, pelo caminho em que são servidas. */
    private final Map<String, byte[]> fotos = new ConcurrentHashMap<>();
    /** Fotos em que o app não achou rosto, guardadas no log pelo UUID que ele mandou. */
    private final Map<String, byte[]> logsFoto = new HashMap<>();

    private JsonObject enviarFoto(Map<String, String> p, JsonObject cliente) {
        if (cliente == null)
            return erro("Passageiro não identificado.");
        byte[] jpeg = jpeg(p.get("foto_passageiro"));
        if (jpeg == null)
            return validacao("foto_passageiro", "A foto deve ser uma imagem JPEG.");
        String caminho = "passageiro/foto/" + gerarToken() + ".jpg";
        fotos.put(caminho, jpeg);
        dados(cliente).addProperty("urlFotoCliente", url() + caminho);
        dados(cliente).addProperty("fotoRemovida", false);
        JsonObject r = new JsonObject();
        r.addProperty("fotoPassageiroUrl", url() + caminho);
        return ok(r);
    }

    private JsonObject uploadLogFoto(Map<String, String> p) {
        byte[] jpeg = jpeg(p.get("foto_passageiro"));
        if (vazio(p.get("uuid")) || jpeg == null)
            return validacao("foto_passageiro", "Informe o UUID e a foto em JPEG.");
        logsFoto.put(p.get("uuid"), jpeg);
        return ok(JsonNull.INSTANCE);
    }

    /** Os bytes de um JPEG mandado em Base64; null se não for um. */
    private static byte[] jpeg(String base64) {
        try {
            byte[] b = Base64.getDecoder().decode(base64);
            return b.length > 2 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xD8 ? b : null;
        } catch (IllegalArgumentException | NullPointerException e) {
            return null;
        }
    }

    /* --- Endereços e mapas (tela de endereços) --- */

    private JsonObject incluirEndereco(Map<String, String> p, JsonObject cliente) {
        if (vazio(p.get("endereco")) || vazio(p.get("lat")) || vazio(p.get("lng")))
            return validacao("endereco", "Endereço incompleto.");
        JsonArray enderecos = cliente.getAsJsonArray("enderecos");
        int id = 0;
        for (JsonElement e : enderecos)
            id = Math.max(id, Integer.parseInt(texto(e.getAsJsonObject(), "id")));
        JsonObject novo = new JsonObject();
        novo.addProperty("id", String.valueOf(id + 1));
        novo.addProperty("apelido", vazio(p.get("apelido")) ? "" : p.get("apelido"));
        novo.addProperty("endereco", p.get("endereco"));
        novo.addProperty("lat", Double.parseDouble(p.get("lat")));
        novo.addProperty("lng", Double.parseDouble(p.get("lng")));
        enderecos.add(novo);
        return ok(novo.deepCopy());
    }

    /** Places Autocomplete: os lugares cujo nome contém o texto (sem caixa nem acentos). */
    private JsonObject autocompletar(Map<String, String> p) {
        // Predictions come only from the "lugares" list, matched by name substring after dropping
        // case and accents, and no key parameter is read; Google's Places Autocomplete refuses a
        // request without a valid key with REQUEST_DENIED and is not limited to a fixed list of
        // places.
        String busca = normalizar(p.get("input"));
        JsonArray previsoes = new JsonArray();
        for (JsonElement e : estado.getAsJsonArray("lugares")) {
            JsonObject l = e.getAsJsonObject();
            if (busca.isEmpty() || !normalizar(texto(l, "nome")).contains(busca))
                continue;
            JsonObject formatacao = new JsonObject();
            formatacao.addProperty("main_text", texto(l, "nome"));
            formatacao.addProperty("secondary_text", complemento(l));
            JsonObject previsao = new JsonObject();
            previsao.addProperty("description", texto(l, "nome") + " - " + complemento(l));
            previsao.addProperty("place_id", texto(l, "place_id"));
            previsao.add("structured_formatting", formatacao);
            previsao.add("types", l.get("tipos").deepCopy());
            previsoes.add(previsao);
        }
        JsonObject r = new JsonObject();
        r.addProperty("status", previsoes.size() == 0 ? "ZERO_RESULTS" : "OK");
        r.add("predictions", previsoes);
        return r;
    }

    /** Geocoding: por place_id, pelo texto (o lugar cujo nome está nele) ou o lugar mais perto de latlng. */
    private JsonObject geocodificar(Map<String, String> p) {
        // This stub returns at most one result and checks no key; for latlng it picks the nearest
        // listed place at any distance. Google's Geocoding API can return several results and
        // refuses a request without a valid key with REQUEST_DENIED.
        JsonObject achado = null;
        double menor = Double.MAX_VALUE;
        for (JsonElement e : estado.getAsJsonArray("lugares")) {
            JsonObject l = e.getAsJsonObject();
            if (!vazio(p.get("place_id"))) {
                if (texto(l, "place_id").equals(p.get("place_id")))
                    achado = l;
            } else if (!vazio(p.get("address"))) {
                if (achado == null && normalizar(p.get("address")).contains(normalizar(texto(l, "nome"))))
                    achado = l;
            } else if (!vazio(p.get("latlng"))) {
                String[] ponto = p.get("latlng").split(",");
                double d = distancia(Double.parseDouble(ponto[0]), Double.parseDouble(ponto[1]), l.get("lat").getAsDouble(), l.get("lng").getAsDouble());
                if (d < menor) {
                    menor = d;
                    achado = l;
                }
            }
        }
        JsonArray resultados = new JsonArray();
        if (achado != null) {
            String[] rua = texto(achado, "endereco").split(", ", 2);
            JsonArray componentes = new JsonArray();
            if (rua.length > 1)
                componentes.add(componente(rua[1], rua[1], "street_number"));
            componentes.add(componente(rua[0], rua[0], "route"));
            componentes.add(componente(texto(achado, "bairro"), texto(achado, "bairro"), "sublocality"));
            componentes.add(componente(texto(achado, "cidade"), texto(achado, "cidade"), "administrative_area_level_2"));
            componentes.add(componente(texto(achado, "estado"), texto(achado, "uf"), "administrative_area_level_1"));
            JsonObject local = new JsonObject();
            local.addProperty("lat", achado.get("lat").getAsDouble());
            local.addProperty("lng", achado.get("lng").getAsDouble());
            JsonObject geometria = new JsonObject();
            geometria.add("location", local);
            JsonObject resultado = new JsonObject();
            resultado.addProperty("formatted_address", texto(achado, "endereco") + " - " + complemento(achado));
            resultado.addProperty("place_id", texto(achado, "place_id"));
            resultado.add("address_components", componentes);
            resultado.add("geometry", geometria);
            resultados.add(resultado);
        }
        JsonObject r = new JsonObject();
        r.addProperty("status", achado == null ? "ZERO_RESULTS" : "OK");
        r.add("results", resultados);
        return r;
    }

    /** O que vem depois do nome: a rua (quando o nome não é ela), o bairro, a cidade e a UF. */
    private static String complemento(JsonObject lugar) {
        String resto = texto(lugar, "bairro") + ", " + texto(lugar, "cidade") + " - " + texto(lugar, "uf");
        return texto(lugar, "nome").equals(texto(lugar, "endereco")) ? resto : texto(lugar, "endereco") + " - " + resto;
    }

    private static JsonObject componente(String longo, String curto, String tipo) {
        JsonObject c = new JsonObject();
        c.addProperty("long_name", longo);
        c.addProperty("short_name", curto);
        JsonArray tipos = new JsonArray();
        tipos.add(tipo);
        // Every component here is also typed "political", route and street_number included;
        // Google's Geocoding API puts "political" only on political areas such as sublocalities
        // and administrative areas.
        tipos.add("political");
        c.add("types", tipos);
        return c;
    }

    private static String normalizar(String s) {
        return s == null ? "" : Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }

    /* --- Estado --- */

    private static JsonObject dados(JsonObject cliente) {
        return cliente.getAsJsonObject("dados");
    }

    private JsonObject clientePorId(String id) {
        for (JsonElement e : estado.getAsJsonArray("clientes"))
            if (texto(dados(e.getAsJsonObject()), "id").equals(id))
                return e.getAsJsonObject();
        return null;
    }

    /**
     * Por e-mail (com "@") ou pelos dígitos do telefone.
     */
    private JsonObject clientePorLogin(String login) {
        if (vazio(login))
            return null;
        for (JsonElement e : estado.getAsJsonArray("clientes")) {
            JsonObject d = dados(e.getAsJsonObject());
            if (login.contains("@") ? login.trim().equalsIgnoreCase(texto(d, "email")) : digitos(login).equals(digitos(texto(d, "telefone"))))
                return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * A conta de Facebook ("F") ou Google ("G") dona do token de acesso, como o provedor a informaria.
     */
    private JsonObject contaExterna(String tipo, String token) {
        for (JsonElement e : estado.getAsJsonArray("contasExternas"))
            if (texto(e.getAsJsonObject(), "tipo").equals(tipo) && texto(e.getAsJsonObject(), "token").equals(token))
                return e.getAsJsonObject();
        return null;
    }

    private static boolean contaDoCliente(JsonObject cliente, JsonObject conta) {
        return conta != null && (texto(conta, "email").equalsIgnoreCase(texto(dados(cliente), "email"))
                || texto(conta, "cliente_id").equals(texto(dados(cliente), "id")));
    }

    private JsonObject taxista(String id) {
        for (JsonElement e : estado.getAsJsonArray("taxistas"))
            if (texto(e.getAsJsonObject(), "id").equals(id))
                return e.getAsJsonObject().deepCopy();
        return null;
    }

    private static JsonObject corrida(JsonObject cliente, String id) {
        for (JsonElement e : cliente.getAsJsonArray("corridas"))
            if (texto(e.getAsJsonObject(), "id").equals(id))
                return e.getAsJsonObject();
        return null;
    }

    private static JsonArray arrayDe(JsonObject o, String nome) {
        if (!o.has(nome))
            o.add(nome, new JsonArray());
        return o.getAsJsonArray(nome);
    }

    /* --- Meus dados: dados pessoais, senha e exclusão da conta --- */

    /** Nome, e-mail e telefone novos; recusa um nome vazio ou um e-mail de outro cliente. */
    private JsonObject alterarDados(Map<String, String> p, JsonObject cliente) {
        if (vazio(p.get("nome")))
            return validacao("nome", "Informe o nome.");
        JsonObject dono = clientePorLogin(p.get("email"));
        if (dono != null && dono != cliente)
            return validacao("email", "Este e-mail já é de outro cliente.");
        dados(cliente).addProperty("nome_razao", p.get("nome"));
        dados(cliente).addProperty("email", p.get("email"));
        dados(cliente).addProperty("telefone", p.get("telefone"));
        return ok(JsonNull.INSTANCE);
    }

    /** Guarda a nova senha se a atual confere. */
    private JsonObject alterarSenha(Map<String, String> p, JsonObject cliente) {
        if (!texto(cliente, "senha").equals(p.get("senha_atual")))
            return validacao("senha_atual", "A senha atual não confere.");
        cliente.addProperty("senha", p.get("nova_senha"));
        return ok(JsonNull.INSTANCE);
    }

    /** O cliente deixa de existir, com as suas sessões. */
    private JsonObject deletarConta(JsonObject cliente) {
        estado.getAsJsonArray("clientes").remove(cliente);
        sessoes.values().removeIf(s -> s.cliente == cliente);
        return ok(JsonNull.INSTANCE);
    }

    /* --- Histórico e recibo --- */

    /**
     * A página do recibo de uma corrida finalizada, que o app abre no navegador (sem token: o cliente vem em
     * cliente_id): data, percurso, as partes do valor, desconto, cupom, carteira, cashback e o total.
     */
    private void recibo(HttpExchange troca) throws IOException {
        Map<String, String> p = new HashMap<>();
        ler(troca.getRequestURI().getRawQuery(), p);
        int status = 404;
        StringBuilder html = new StringBuilder("Recibo não encontrado.");
        synchronized (this) {
            ultimas.put("solicitacao/recibo", new Requisicao(troca.getRequestMethod(), p));
            JsonObject cliente = clientePorId(p.get("cliente_id"));
            JsonObject c = cliente == null ? null : corrida(cliente, p.get("solicitacao_id"));
            if (c != null && "F".equals(texto(c, "status_solicitacao"))) {
                status = 200;
                html = new StringBuilder("<html><body><h1>Recibo da corrida ").append(texto(c, "id")).append("</h1><p>")
                        .append(texto(c, "data_hora_solicitacao")).append("</p><p>").append(texto(c, "endereco_partida"))
                        .append(" &rarr; ").append(texto(c, "endereco_destino")).append("</p><ul>");
                for (JsonElement d : arrayDe(c, "solicitacaoValorDetalhes"))
                    html.append("<li>").append(texto(d.getAsJsonObject(), "descricao")).append(": ").append(moeda(d.getAsJsonObject(), "valor")).append("</li>");
                for (String[] linha : new String[][]{{"Desconto", "valor_desconto"}, {"Cupom", "valor_cupom"}, {"Carteira", "valorCarteiraCreditos"}, {"Cashback", "valorCashback"}})
                    if (!vazio(texto(c, linha[1])) && c.get(linha[1]).getAsDouble() != 0)
                        html.append("<li>").append(linha[0]).append(": ").append(moeda(c, linha[1])).append("</li>");
                html.append("</ul><p>Total: ").append(moeda(c, "valor_corrida")).append("</p></body></html>");
            }
        }
        byte[] bytes = html.toString().getBytes(StandardCharsets.UTF_8);
        troca.getResponseHeaders().set("Content-Type", (status == 200 ? "text/html" : "text/plain") + "; charset=utf-8");
        troca.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = troca.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String moeda(JsonObject o, String nome) {
        return texto(estado.getAsJsonObject("configuracao"), "sigla_moeda") + " " + String.format(java.util.Locale.ROOT, "%.2f", o.get(nome).getAsDouble()).replace('.', ',');
    }

    /* --- Utilitários --- */

    private static JsonObject ok(JsonElement resposta) {
        JsonObject r = new JsonObject();
        r.addProperty("success", true);
        r.add("response", resposta);
        return r;
    }

    private static JsonObject erro(String mensagem) {
        JsonObject r = new JsonObject();
        r.addProperty("success", false);
        r.addProperty("errorMessage", mensagem);
        return r;
    }

    private static JsonObject validacao(String campo, String mensagem) {
        JsonObject v = new JsonObject();
        v.addProperty("field", campo);
        v.addProperty("message", mensagem);
        JsonArray lista = new JsonArray();
        lista.add(v);
        JsonObject r = new JsonObject();
        r.addProperty("success", false);
        r.add("validationErrors", lista);
        return r;
    }

    private static String texto(JsonObject o, String nome) {
        JsonElement e = o.get(nome);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static boolean vazio(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String digitos(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    private static boolean descontar(Map<String, Integer> mapa, String caminho) {
        Integer n = mapa.get(caminho);
        if (n == null || n <= 0)
            return false;
        mapa.put(caminho, n - 1);
        return true;
    }

    private static void ler(String codificado, Map<String, String> p) {
        if (vazio(codificado))
            return;
        for (String par : codificado.split("&")) {
            int i = par.indexOf('=');
            String nome = URLDecoder.decode(i < 0 ? par : par.substring(0, i), StandardCharsets.UTF_8);
            p.put(nome, i < 0 ? "" : URLDecoder.decode(par.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private String gerarToken() {
        byte[] b = new byte[16];
        aleatorio.nextBytes(b);
        return hex(b);
    }

    private static String sha1(String s) {
        try {
            return hex(MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b)
            sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static double distancia(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
