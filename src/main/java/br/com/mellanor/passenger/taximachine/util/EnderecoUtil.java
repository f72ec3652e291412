package br.com.mellanor.passenger.taximachine.util;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import br.com.mellanor.passenger.taximachine.obj.json.ExcluirEnderecoObj;
import br.com.mellanor.passenger.taximachine.obj.json.IncluirEnderecoObj;
import br.com.mellanor.passenger.taximachine.obj.json.ListaEnderecosObj;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;
import br.com.mellanor.passenger.taximachine.obj.shared.FcmConfigObj;
import br.com.mellanor.passenger.taximachine.obj.telas.DadosEnderecoObj;
import br.com.mellanor.passenger.taximachine.obj.telas.EnderecoObj;
import br.com.mellanor.passenger.taximachine.servico.ExcluirEnderecoService;
import br.com.mellanor.passenger.taximachine.servico.IncluirEnderecoService;
import br.com.mellanor.passenger.taximachine.servico.ListarEnderecosService;

/** Endereços do passageiro: a lista salva no servidor (os favoritos) e as unidades federativas. */
public class EnderecoUtil {

    /** Distância (m) até a qual um endereço é tido como o mesmo lugar que um favorito salvo. */
    private static final double DISTANCIA_MESMO_ENDERECO = 20;

    /** Sigla de cada unidade federativa, pelo nome. */
    private static Map<String, String> listaUFs;

    /** Carrega as unidades federativas do Brasil (nome e sigla). */
    public static void setListaUFs(Context context) {
        String[] ufs = {
                "AC", "Acre", "AL", "Alagoas", "AP", "Amapá", "AM", "Amazonas", "BA", "Bahia",
                "CE", "Ceará", "DF", "Distrito Federal", "ES", "Espírito Santo", "GO", "Goiás",
                "MA", "Maranhão", "MT", "Mato Grosso", "MS", "Mato Grosso do Sul", "MG", "Minas Gerais",
                "PA", "Pará", "PB", "Paraíba", "PR", "Paraná", "PE", "Pernambuco", "PI", "Piauí",
                "RJ", "Rio de Janeiro", "RN", "Rio Grande do Norte", "RS", "Rio Grande do Sul",
                "RO", "Rondônia", "RR", "Roraima", "SC", "Santa Catarina", "SP", "São Paulo",
                "SE", "Sergipe", "TO", "Tocantins"};
        Map<String, String> mapa = new LinkedHashMap<>();
        // The array alternates sigla and name, so i steps by 2 and the name at i + 1 is the key.
        // Insertion order keeps the listed order.
        for (int i = 0; i < ufs.length; i += 2)
            mapa.put(ufs[i + 1], ufs[i]);
        // Unmodifiable, so code that reads the shared map cannot change it. Each call replaces the
        // whole map.
        listaUFs = Collections.unmodifiableMap(mapa);
    }

    /**
     * Pede ao servidor os endereços salvos do passageiro; o ListarEnderecosService guarda a
     * resposta na lista compartilhada (ListaEnderecosObj). Roda em segundo plano, sem progresso nem
     * mensagens de erro, pois o contexto pode ser o da aplicação.
     */
    public static void setMeusEnderecos(Context context) {
        ListaEnderecosObj obj = new ListaEnderecosObj();
        // The user id sent is the FcmConfigObj token.
        obj.setUser_id(FcmConfigObj.carregar(context).getToken());
        obj.setCliente_id(ClienteSetupObj.carregar(context).getClienteID());

        ListarEnderecosService service = new ListarEnderecosService(context, (mensagem, resposta) -> {
            // Only a non-null message is logged. Nothing is shown, because the context may be the
            // application's.
            if (mensagem != null)
                Util.log("Endereços do passageiro: " + mensagem);
        });
        service.setShowProgress(false);
        service.setShowError(false);
        service.enviar(obj);
    }

    /** Tira da lista compartilhada o endereço com o id dado (depois de excluído no servidor). */
    public static void excluirListaEnderecos(Context context, String id) {
        ListaEnderecosObj.EnderecoJson[] enderecos = ListaEnderecosObj.getStaticResponse(context);
        // With no list loaded yet, there is nothing to remove.
        if (enderecos == null)
            return;

        ArrayList<ListaEnderecosObj.EnderecoJson> restantes = new ArrayList<>();
        for (ListaEnderecosObj.EnderecoJson endereco : enderecos) {
            // The id is compared as text, so a numeric id matches its string form. Every entry
            // with that id is dropped.
            if (!String.valueOf(endereco.getId()).equals(id))
                restantes.add(endereco);
        }
        // The shared array is replaced by a new one, not changed in place.
        ListaEnderecosObj.setStaticResponse(restantes.toArray(new ListaEnderecosObj.EnderecoJson[0]));
    }

    /** Põe na lista compartilhada o endereço que o servidor acabou de salvar. */
    public static void incluirListaEnderecos(Context context, ListaEnderecosObj.EnderecoJson endereco) {
        ListaEnderecosObj.EnderecoJson[] enderecos = ListaEnderecosObj.getStaticResponse(context);
        // With no list loaded yet, the address is not added.
        if (enderecos == null)
            return;

        ArrayList<ListaEnderecosObj.EnderecoJson> lista = new ArrayList<>(Arrays.asList(enderecos));
        lista.add(endereco);
        ListaEnderecosObj.setStaticResponse(lista.toArray(new ListaEnderecosObj.EnderecoJson[0]));
    }

    /**
     * Salva o endereço no servidor como favorito (o serviço o põe também na lista local), com o
     * texto completo ("logradouro - bairro, cidade - UF"). O callback recebe true quando o
     * servidor confirma.
     */
    public static void favoritarEndereco(Context context, EnderecoObj endereco, ISimpleCallback<Boolean> callback) {
        IncluirEnderecoObj obj = new IncluirEnderecoObj();
        obj.setUser_id(FcmConfigObj.carregar(context).getToken());
        obj.setCliente_id(ClienteSetupObj.carregar(context).getClienteID());
        obj.setApelido(endereco.getApelido());
        // Empty parts are skipped along with their separator. For example, "Rua A", no bairro, "X"
        // and "SP" give "Rua A - X - SP".
        obj.setEndereco(juntar(juntar(endereco.getEndereco(), " - ", juntar(endereco.getBairro(), ", ", endereco.getCidade())), " - ", endereco.getUf()));
        obj.setLat(endereco.getLat());
        obj.setLng(endereco.getLng());
        // Any reply that is not a successful IncluirEnderecoObj, null included, reports false.
        new IncluirEnderecoService(context, (mensagem, resposta) ->
                callback.callback(resposta instanceof IncluirEnderecoObj && ((IncluirEnderecoObj) resposta).isSuccess()))
                .enviar(obj);
    }

    private static String juntar(String primeiro, String separador, String segundo) {
        // The separator is used only when both parts have text. When both parts are empty, the
        // result is an empty string.
        if (Util.ehVazio(primeiro)) return Util.ehVazio(segundo) ? "" : segundo;
        return Util.ehVazio(segundo) ? primeiro : primeiro + separador + segundo;
    }

    /**
     * O endereço completo de uma sugestão (favorito ou recente): uma cópia do que ela já tem
     * quando tem posição e texto; senão o texto geocodificado, com o apelido da sugestão. O
     * callback recebe null quando não há como resolvê-lo.
     */
    public static void obterEnderecoPelosDados(Context context, DadosEnderecoObj dados, boolean isOrigem, ISimpleCallback<EnderecoObj> callback) {
        EnderecoObj endereco = dados.getEnderecoCompleto();
        // With no text to geocode, null is reported at once on the caller's thread.
        if (endereco == null || Util.ehVazio(endereco.getEndereco())) {
            callback.callback(null);
        } else if (endereco.isValid()) {
            callback.callback(endereco.clone());
        } else {
            LocationGooglePlayRetriever.getInstance(context).getEndereco(context, endereco.getEndereco(), null,
                    ClienteSetupObj.carregar(context).getUsar_geocode_nativo_input(), isOrigem ? 1 : 2, resultado -> {
                        if (resultado != null)
                            resultado.setApelido(endereco.getApelido());
                        callback.callback(resultado);
                    });
        }
    }

    /** Se o endereço não está resolvido: sem posição ou sem o texto do endereço. */
    public static boolean ehVazio(EnderecoObj endereco) {
        return endereco == null || endereco.getLatLng() == null || Util.ehVazio(endereco.getEndereco());
    }

    /** O favorito salvo no mesmo lugar que o endereço, ou null. */
    private static ListaEnderecosObj.EnderecoJson getFavorito(Context context, EnderecoObj endereco) {
        ListaEnderecosObj.EnderecoJson[] enderecos = ListaEnderecosObj.getStaticResponse(context);
        // Without a position or a loaded list, no favourite can match.
        if (endereco == null || endereco.getLatLng() == null || enderecos == null)
            return null;
        for (ListaEnderecosObj.EnderecoJson salvo : enderecos) {
            // The first saved address within 20 m wins, in server order, even if a later one is
            // closer.
            if (Util.calcularDistanciaMetrosByLongLat(endereco.getLatLng(), new LatLng(salvo.getLat(), salvo.getLng())) <= DISTANCIA_MESMO_ENDERECO)
                return salvo;
        }
        return null;
    }

    /** Se o endereço está entre os favoritos salvos (no mesmo lugar que um deles). */
    public static boolean isFavorito(Context context, EnderecoObj endereco) {
        return getFavorito(context, endereco) != null;
    }

    /**
     * Exclui no servidor o favorito salvo no lugar do endereço (o serviço o tira também da lista
     * local). O callback recebe true quando o servidor confirma; false, sem chamar o servidor, se o
     * endereço não é um favorito.
     */
    public static void excluirEnderecoFavorito(Context context, EnderecoObj endereco, ISimpleCallback<Boolean> callback) {
        ListaEnderecosObj.EnderecoJson favorito = getFavorito(context, endereco);
        // Not a favourite, so false is reported without calling the server.
        if (favorito == null) {
            callback.callback(false);
            return;
        }
        ExcluirEnderecoObj obj = new ExcluirEnderecoObj();
        obj.setUser_id(FcmConfigObj.carregar(context).getToken());
        obj.setCliente_id(ClienteSetupObj.carregar(context).getClienteID());
        // The server's id of the matched favourite.
        obj.setId(favorito.getId());
        new ExcluirEnderecoService(context, (mensagem, resposta) ->
                callback.callback(resposta instanceof ExcluirEnderecoObj && ((ExcluirEnderecoObj) resposta).isSuccess()))
                .enviar(obj);
    }

    /**
     * Os favoritos salvos a até distanciaMaxima metros da origem, do mais perto ao mais longe; todos,
     * na ordem do servidor, sem origem. Null enquanto a lista não chegou.
     */
    public static ListaEnderecosObj.EnderecoJson[] getMeusEnderecosProximos(Context context, LatLng origem, double distanciaMaxima) {
        ListaEnderecosObj.EnderecoJson[] enderecos = ListaEnderecosObj.getStaticResponse(context);
        // A null list stays null. With no origin, the full list is returned as is, unfiltered and
        // unsorted.
        if (enderecos == null || origem == null)
            return enderecos;
        ArrayList<ListaEnderecosObj.EnderecoJson> proximos = new ArrayList<>();
        for (ListaEnderecosObj.EnderecoJson endereco : enderecos) {
            // Inclusive: an address exactly at distanciaMaxima is kept.
            if (distancia(origem, endereco) <= distanciaMaxima)
                proximos.add(endereco);
        }
        // The distance is recomputed on each comparison. Ties keep server order, because
        // Collections.sort is stable.
        Collections.sort(proximos, Comparator.comparingDouble(endereco -> distancia(origem, endereco)));
        return proximos.toArray(new ListaEnderecosObj.EnderecoJson[0]);
    }

    /**
     * Os favoritos salvos que servem de destino: a pelo menos distanciaMinima metros da origem, na
     * ordem do servidor; todos sem origem. Null enquanto a lista não chegou.
     */
    public static ListaEnderecosObj.EnderecoJson[] getMeusEnderecosDesejados(Context context, LatLng origem, double distanciaMinima) {
        ListaEnderecosObj.EnderecoJson[] enderecos = ListaEnderecosObj.getStaticResponse(context);
        if (enderecos == null || origem == null)
            return enderecos;
        ArrayList<ListaEnderecosObj.EnderecoJson> desejados = new ArrayList<>();
        for (ListaEnderecosObj.EnderecoJson endereco : enderecos) {
            // Inclusive: an address exactly distanciaMinima away still counts. With 0, every
            // address passes.
            if (distancia(origem, endereco) >= distanciaMinima)
                desejados.add(endereco);
        }
        return desejados.toArray(new ListaEnderecosObj.EnderecoJson[0]);
    }

    /**
     * Metres from origem to the saved address's coordinates.
     */
    private static double distancia(LatLng origem, ListaEnderecosObj.EnderecoJson endereco) {
        return Util.calcularDistanciaMetrosByLongLat(origem, new LatLng(endereco.getLat(), endereco.getLng()));
    }
}
