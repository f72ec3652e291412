package br.com.mellanor.passenger.taximachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.mellanor.passenger.taximachine.obj.json.EstimativasCategoriasObj;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Os filtros (opcionais) da solicitação que o passageiro ligou: id do filtro -> ligado, guardados nas SharedPreferences (Gson JSON).
 */
public class FiltrosSolicitacaoSetupObj {

    private static FiltrosSolicitacaoSetupObj instance = null;

    private Map<String, Boolean> filtrosAtivos;

    private FiltrosSolicitacaoSetupObj() {}

    /**
     * Os filtros que a bandeira oferece agora (filtros), cada um com o valor salvo (desligado se novo); os que ela não oferece mais saem.
     */
    public static FiltrosSolicitacaoSetupObj carregar(Context context, EstimativasCategoriasObj.FiltroSolicitacao[] filtros) {
        // Unlike the other setup objects, every call rebuilds the map from the saved JSON and the
        // given filters. Toggles that were not saved are lost.
        if (instance == null) {
            instance = new FiltrosSolicitacaoSetupObj();
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        // With nothing saved, the string is "" and Gson returns null. The null check below covers
        // that case.
        Map<String, Boolean> salvos = new Gson().fromJson(sharedPreferences.getString("FiltrosSolicitacaoSetupObj_filtrosAtivos_json", ""), new TypeToken<LinkedHashMap<String, Boolean>>() {}.getType());
        // LinkedHashMap keeps the order of filtros. Saved ids that are no longer offered are
        // dropped here and disappear at the next salvar.
        instance.filtrosAtivos = new LinkedHashMap<>();
        // A null filtros leaves the map empty, so getValue returns false for every id.
        if (filtros != null) {
            for (EstimativasCategoriasObj.FiltroSolicitacao filtro : filtros) {
                Boolean ativo = salvos == null ? null : salvos.get(filtro.getId());
                // A missing or null saved value counts as off.
                instance.filtrosAtivos.put(filtro.getId(), ativo != null && ativo);
            }
        }

        return instance;
    }

    public void salvar(Context context) {
        SharedPreferences.Editor preferenceEditor = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit();
        preferenceEditor.putString("FiltrosSolicitacaoSetupObj_filtrosAtivos_json", new Gson().toJson(filtrosAtivos));
        preferenceEditor.apply();
    }

    /**
     * Desliga todos os filtros.
     */
    public void limparFiltros() {
        // Only the values change; the set of offered ids stays the same. Nothing is persisted
        // until salvar.
        for (Map.Entry<String, Boolean> filtro : filtrosAtivos.entrySet()) {
            filtro.setValue(false);
        }
    }

    /**
     * Id do filtro -> ligado, para cada filtro oferecido.
     */
    public Map<String, Boolean> getFiltrosAtivos() {
        return filtrosAtivos;
    }

    /**
     * Se o filtro de id está ligado (false se não é oferecido).
     */
    public boolean getValue(String id) {
        Boolean ativo = filtrosAtivos.get(id);
        return ativo != null && ativo;
    }
}
