package br.com.mellanor.passenger.taximachine.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import br.com.mellanor.passenger.taximachine.obj.json.ListaEnderecosObj;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;
import br.com.mellanor.passenger.taximachine.obj.shared.FcmConfigObj;
import br.com.mellanor.passenger.taximachine.servico.ListarEnderecosService;

/** Endereços do passageiro: a lista salva no servidor e as unidades federativas. */
public class EnderecoUtil {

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
        for (int i = 0; i < ufs.length; i += 2)
            mapa.put(ufs[i + 1], ufs[i]);
        listaUFs = Collections.unmodifiableMap(mapa);
    }

    /**
     * Pede ao servidor os endereços salvos do passageiro; o ListarEnderecosService guarda a
     * resposta na lista compartilhada (ListaEnderecosObj). Roda em segundo plano, sem progresso nem
     * mensagens de erro, pois o contexto pode ser o da aplicação.
     */
    public static void setMeusEnderecos(Context context) {
        ListaEnderecosObj obj = new ListaEnderecosObj();
        obj.setUser_id(FcmConfigObj.carregar(context).getToken());
        obj.setCliente_id(ClienteSetupObj.carregar(context).getClienteID());

        ListarEnderecosService service = new ListarEnderecosService(context, (mensagem, resposta) -> {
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
        if (enderecos == null)
            return;

        ArrayList<ListaEnderecosObj.EnderecoJson> restantes = new ArrayList<>();
        for (ListaEnderecosObj.EnderecoJson endereco : enderecos) {
            if (!String.valueOf(endereco.getId()).equals(id))
                restantes.add(endereco);
        }
        ListaEnderecosObj.setStaticResponse(restantes.toArray(new ListaEnderecosObj.EnderecoJson[0]));
    }
}
