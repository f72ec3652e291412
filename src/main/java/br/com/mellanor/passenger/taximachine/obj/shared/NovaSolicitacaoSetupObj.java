/*
 * Keeps the ride request being built as one process-wide instance. It is loaded from
 * "SHARED_PREFS" on the first carregar call and written by salvar or salvarQtdCuponsEstimativa.
 * After a load the origin and the stop list are not null, because missing JSON is replaced by an
 * empty address and an empty list, while category, cashback and the scalar fields may stay null.
 * The stop list ends with the destination, so getEnderecoDestino reads its tail, addParada grows
 * it and limparParadas empties it. carregarDasPreferences can be called again to drop unsaved
 * edits, while apagar touches only the disk.
 */
package br.com.mellanor.passenger.taximachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.mellanor.passenger.taximachine.obj.json.CategoriaObj;
import br.com.mellanor.passenger.taximachine.obj.json.EstimativasCategoriasObj;
import br.com.mellanor.passenger.taximachine.obj.telas.EnderecoObj;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedList;

/**
 * A solicitação que o passageiro está montando (origem, paradas com o destino por último, categoria, cupom...), guardada nas SharedPreferences (Gson JSON).
 */
public class NovaSolicitacaoSetupObj {

    /**
     * One instance for the whole process, so screens share its live state, including the list
     * returned by getListaParadas.
     */
    private static NovaSolicitacaoSetupObj instance = null;

    private EnderecoObj enderecoOrigem;
    /**
     * Paradas e, por último, o destino.
     */
    private LinkedList<EnderecoObj> listaParadas;
    private CategoriaObj categoriaObj;
    private EstimativasCategoriasObj.Cashback cashback;
    private String observacao;
    private String referenciaPartida;
    private String cupomDescontoId;
    private Float percDesconto;
    private Integer qtdCuponsEstimativa;

    private NovaSolicitacaoSetupObj() {}

    public static NovaSolicitacaoSetupObj carregar(Context context) {
        if (instance == null) {
            instance = new NovaSolicitacaoSetupObj();
            // Loading is a separate method so the same code can later reload this instance in
            // place, keeping references other code already holds.
            instance.carregarDasPreferences(context);
        }

        return instance;
    }

    /**
     * Volta ao que está salvo, descartando o que mudou desde o último salvar.
     */
    public void carregarDasPreferences(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        // Gson gives null for the "" default, and the fallback keeps getEnderecoOrigem from
        // returning null after a load.
        enderecoOrigem = gson.fromJson(sharedPreferences.getString("NovaSolicitacaoSetupObj_enderecoOrigem_json", ""), EnderecoObj.class);
        if (enderecoOrigem == null) enderecoOrigem = new EnderecoObj();
        // The TypeToken keeps the element type, so stops come back as EnderecoObj rather than
        // generic maps. A missing value falls back to an empty list, so getEnderecoDestino and
        // addParada need no null check.
        listaParadas = gson.fromJson(sharedPreferences.getString("NovaSolicitacaoSetupObj_listaParadas_json", ""), new TypeToken<LinkedList<EnderecoObj>>() {}.getType());
        if (listaParadas == null) listaParadas = new LinkedList<>();
        categoriaObj = gson.fromJson(sharedPreferences.getString("NovaSolicitacaoSetupObj_categoriaObj_json", ""), CategoriaObj.class);
        cashback = gson.fromJson(sharedPreferences.getString("NovaSolicitacaoSetupObj_cashback_json", ""), EstimativasCategoriasObj.Cashback.class);
        observacao = sharedPreferences.getString("NovaSolicitacaoSetupObj_observacao", null);
        referenciaPartida = sharedPreferences.getString("NovaSolicitacaoSetupObj_referenciaPartida", null);
        cupomDescontoId = sharedPreferences.getString("NovaSolicitacaoSetupObj_cupomDescontoId", null);
        // contains() tells a saved zero apart from nothing saved: a stored 0.0 loads as 0.0, while
        // no key loads as null.
        percDesconto = sharedPreferences.contains("NovaSolicitacaoSetupObj_percDesconto") ? sharedPreferences.getFloat("NovaSolicitacaoSetupObj_percDesconto", 0) : null;
        qtdCuponsEstimativa = sharedPreferences.contains("NovaSolicitacaoSetupObj_qtdCuponsEstimativa") ? sharedPreferences.getInt("NovaSolicitacaoSetupObj_qtdCuponsEstimativa", 0) : null;
    }

    public void salvar(Context context) {
        SharedPreferences.Editor preferenceEditor = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit();
        Gson gson = new Gson();
        // Origin and stops are always written. A null value becomes the JSON text "null", which
        // loads back as null and is then replaced by the defaults in carregarDasPreferences.
        preferenceEditor.putString("NovaSolicitacaoSetupObj_enderecoOrigem_json", gson.toJson(enderecoOrigem));
        preferenceEditor.putString("NovaSolicitacaoSetupObj_listaParadas_json", gson.toJson(listaParadas));
        preferenceEditor.putString("NovaSolicitacaoSetupObj_categoriaObj_json", categoriaObj == null ? "" : gson.toJson(categoriaObj));
        preferenceEditor.putString("NovaSolicitacaoSetupObj_cashback_json", cashback == null ? "" : gson.toJson(cashback));
        preferenceEditor.putString("NovaSolicitacaoSetupObj_observacao", observacao);
        preferenceEditor.putString("NovaSolicitacaoSetupObj_referenciaPartida", referenciaPartida);
        preferenceEditor.putString("NovaSolicitacaoSetupObj_cupomDescontoId", cupomDescontoId);
        // Null numbers remove the key instead of writing a sentinel, so the contains() checks on
        // load restore them as null.
        if (percDesconto == null) preferenceEditor.remove("NovaSolicitacaoSetupObj_percDesconto");
        else preferenceEditor.putFloat("NovaSolicitacaoSetupObj_percDesconto", percDesconto);
        if (qtdCuponsEstimativa == null) preferenceEditor.remove("NovaSolicitacaoSetupObj_qtdCuponsEstimativa");
        else preferenceEditor.putInt("NovaSolicitacaoSetupObj_qtdCuponsEstimativa", qtdCuponsEstimativa);
        preferenceEditor.apply();
    }

    /**
     * Apaga o que está salvo; a cópia em memória fica (a tela de estimativas segue com ela).
     */
    public void apagar(Context context) {
        // After this, a later carregarDasPreferences would reset memory to an empty origin, an
        // empty stop list and null for the other fields.
        SharedPreferences.Editor preferenceEditor = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit();
        preferenceEditor.remove("NovaSolicitacaoSetupObj_enderecoOrigem_json");
        preferenceEditor.remove("NovaSolicitacaoSetupObj_listaParadas_json");
        preferenceEditor.remove("NovaSolicitacaoSetupObj_categoriaObj_json");
        preferenceEditor.remove("NovaSolicitacaoSetupObj_cashback_json");
        preferenceEditor.remove("NovaSolicitacaoSetupObj_observacao");
        preferenceEditor.remove("NovaSolicitacaoSetupObj_referenciaPartida");
        preferenceEditor.remove("NovaSolicitacaoSetupObj_cupomDescontoId");
        preferenceEditor.remove("NovaSolicitacaoSetupObj_percDesconto");
        preferenceEditor.remove("NovaSolicitacaoSetupObj_qtdCuponsEstimativa");
        preferenceEditor.apply();
    }

    /**
     * Sem origem salva, um endereço vazio.
     */
    public EnderecoObj getEnderecoOrigem() {
        return enderecoOrigem;
    }

    public void setEnderecoOrigem(EnderecoObj enderecoOrigem) {
        this.enderecoOrigem = enderecoOrigem;
    }

    /**
     * O destino: a última parada; null sem paradas.
     */
    public EnderecoObj getEnderecoDestino() {
        // For example, stops [A, B, C] give C. The destination has no field of its own, so
        // removing the last stop changes the destination.
        return listaParadas.isEmpty() ? null : listaParadas.getLast();
    }

    /**
     * A lista viva (alterá-la altera a solicitação).
     */
    public LinkedList<EnderecoObj> getListaParadas() {
        return listaParadas;
    }

    public void setListaParadas(LinkedList<EnderecoObj> listaParadas) {
        this.listaParadas = listaParadas;
    }

    /**
     * Põe o endereço no fim: ele passa a ser o destino.
     */
    public void addParada(EnderecoObj parada) {
        listaParadas.add(parada);
    }

    /**
     * Tira todas as paradas e o destino (só em memória, até o próximo salvar).
     */
    public void limparParadas(Context context) {
        listaParadas.clear();
    }

    public CategoriaObj getCategoriaObj() {
        return categoriaObj;
    }

    public void setCategoriaObj(CategoriaObj categoriaObj) {
        this.categoriaObj = categoriaObj;
    }

    public EstimativasCategoriasObj.Cashback getCashback() {
        return cashback;
    }

    public void setCashback(EstimativasCategoriasObj.Cashback cashback) {
        this.cashback = cashback;
    }

    public String getObservacao() {
        return observacao;
    }

    public String getReferenciaPartida() {
        return referenciaPartida;
    }

    public void setReferenciaPartida(String referenciaPartida) {
        this.referenciaPartida = referenciaPartida;
    }

    public void setCupomDescontoId(String cupomDescontoId) {
        this.cupomDescontoId = cupomDescontoId;
    }

    public void setPercDesconto(Float percDesconto) {
        this.percDesconto = percDesconto;
    }

    /**
     * Quantos cupons a última estimativa trouxe; -1 quando não há o número.
     */
    public int getQtdCuponsEstimativa() {
        // Unboxes with -1 as the missing marker, so a stored 0 returns 0 and not -1.
        return qtdCuponsEstimativa == null ? -1 : qtdCuponsEstimativa;
    }

    /**
     * Guarda a quantidade (null: sem número) e salva a solicitação inteira.
     */
    public void salvarQtdCuponsEstimativa(Context context, Integer qtdCuponsEstimativa) {
        // salvar writes every field, so any other unsaved edits in this instance are persisted at
        // the same time.
        this.qtdCuponsEstimativa = qtdCuponsEstimativa;
        salvar(context);
    }
}
