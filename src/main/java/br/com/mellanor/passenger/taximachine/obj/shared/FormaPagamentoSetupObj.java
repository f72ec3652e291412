/*
 * Holds the payment choice for the next ride request in one process-wide instance. It is read from
 * "SHARED_PREFS" on the first carregar call and persisted only by salvar. Object fields travel as
 * Gson JSON strings, with "" meaning absent, while the booleans and voucher strings use native
 * preference types. Setters change memory only, so a choice lasts past the process only after
 * salvar, whereas apagar clears both disk and memory. The five isX helpers all go through isTipo,
 * which matches the stored payment type against an enum's data value.
 */
package br.com.mellanor.passenger.taximachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.mellanor.passenger.taximachine.obj.enumerator.TipoPagamentoEnum;
import br.com.mellanor.passenger.taximachine.obj.json.CategoriaObj;
import br.com.mellanor.passenger.taximachine.obj.json.ResgatarCupomObj;
import br.com.mellanor.passenger.taximachine.obj.json.TipoPagamentoObj;

import com.google.gson.Gson;

/**
 * Forma de pagamento (tipo, cartão do app, voucher, carteira), desconto e cupom escolhidos para a próxima solicitação, guardados nas SharedPreferences (Gson JSON).
 */
public class FormaPagamentoSetupObj {

    /**
     * Because carregar fills it only while null, every caller afterwards reads and edits this same
     * in-memory state until the process ends.
     */
    private static FormaPagamentoSetupObj instance = null;

    private TipoPagamentoObj tipoPagamento;
    private ResgatarCupomObj.ResgatarCupomJson cupom;
    private ClienteCartoesObj.CartaoObj cartao;
    private CategoriaObj.EstimativaPagamentoObj desconto;
    private boolean sobrescreverCupomAutomatico;
    private boolean saldoCreditosHabilitado;
    private String bandeira_voucher_id;
    private String serie;
    private String numero;

    private FormaPagamentoSetupObj() {}

    public static FormaPagamentoSetupObj carregar(Context context) {
        if (instance == null) {
            instance = new FormaPagamentoSetupObj();
            SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
            Gson gson = new Gson();
            // Gson returns null for the "" default, so each object field is null when nothing was
            // saved or after apagar.
            instance.tipoPagamento = gson.fromJson(sharedPreferences.getString("FormaPagamentoSetupObj_tipoPagamento_json", ""), TipoPagamentoObj.class);
            instance.cupom = gson.fromJson(sharedPreferences.getString("FormaPagamentoSetupObj_cupom_json", ""), ResgatarCupomObj.ResgatarCupomJson.class);
            instance.cartao = gson.fromJson(sharedPreferences.getString("FormaPagamentoSetupObj_cartao_json", ""), ClienteCartoesObj.CartaoObj.class);
            instance.desconto = gson.fromJson(sharedPreferences.getString("FormaPagamentoSetupObj_desconto_json", ""), CategoriaObj.EstimativaPagamentoObj.class);
            instance.sobrescreverCupomAutomatico = sharedPreferences.getBoolean("FormaPagamentoSetupObj_sobrescreverCupomAutomatico", false);
            instance.saldoCreditosHabilitado = sharedPreferences.getBoolean("FormaPagamentoSetupObj_saldoCreditosHabilitado", false);
            // In this class the voucher id, series and number have no setters, so only loading and
            // apagar change them.
            instance.bandeira_voucher_id = sharedPreferences.getString("FormaPagamentoSetupObj_bandeira_voucher_id", null);
            instance.serie = sharedPreferences.getString("FormaPagamentoSetupObj_serie", null);
            instance.numero = sharedPreferences.getString("FormaPagamentoSetupObj_numero", null);
        }

        return instance;
    }

    public void salvar(Context context) {
        SharedPreferences.Editor preferenceEditor = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit();
        Gson gson = new Gson();
        // A null object is saved as "" rather than removed, which carregar turns back into null
        // through Gson.
        preferenceEditor.putString("FormaPagamentoSetupObj_tipoPagamento_json", tipoPagamento == null ? "" : gson.toJson(tipoPagamento));
        preferenceEditor.putString("FormaPagamentoSetupObj_cupom_json", cupom == null ? "" : gson.toJson(cupom));
        preferenceEditor.putString("FormaPagamentoSetupObj_cartao_json", cartao == null ? "" : gson.toJson(cartao));
        preferenceEditor.putString("FormaPagamentoSetupObj_desconto_json", desconto == null ? "" : gson.toJson(desconto));
        preferenceEditor.putBoolean("FormaPagamentoSetupObj_sobrescreverCupomAutomatico", sobrescreverCupomAutomatico);
        preferenceEditor.putBoolean("FormaPagamentoSetupObj_saldoCreditosHabilitado", saldoCreditosHabilitado);
        // A null value given to putString removes the key in SharedPreferences, so a null voucher
        // field loads back as the null default.
        preferenceEditor.putString("FormaPagamentoSetupObj_bandeira_voucher_id", bandeira_voucher_id);
        preferenceEditor.putString("FormaPagamentoSetupObj_serie", serie);
        preferenceEditor.putString("FormaPagamentoSetupObj_numero", numero);
        preferenceEditor.apply();
    }

    /**
     * Unlike salvar, this also clears the in-memory fields, so the instance matches the emptied
     * preferences right away.
     */
    public void apagar(Context context) {
        SharedPreferences.Editor preferenceEditor = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit();
        preferenceEditor.remove("FormaPagamentoSetupObj_tipoPagamento_json");
        preferenceEditor.remove("FormaPagamentoSetupObj_cupom_json");
        preferenceEditor.remove("FormaPagamentoSetupObj_cartao_json");
        preferenceEditor.remove("FormaPagamentoSetupObj_desconto_json");
        preferenceEditor.remove("FormaPagamentoSetupObj_sobrescreverCupomAutomatico");
        preferenceEditor.remove("FormaPagamentoSetupObj_saldoCreditosHabilitado");
        preferenceEditor.remove("FormaPagamentoSetupObj_bandeira_voucher_id");
        preferenceEditor.remove("FormaPagamentoSetupObj_serie");
        preferenceEditor.remove("FormaPagamentoSetupObj_numero");
        preferenceEditor.apply();
        tipoPagamento = null;
        cupom = null;
        cartao = null;
        desconto = null;
        sobrescreverCupomAutomatico = false;
        saldoCreditosHabilitado = false;
        bandeira_voucher_id = null;
        serie = null;
        numero = null;
    }

    public TipoPagamentoObj getTipoPagamento() {
        return tipoPagamento;
    }

    public void setTipoPagamento(TipoPagamentoObj tipoPagamento) {
        this.tipoPagamento = tipoPagamento;
    }

    public ResgatarCupomObj.ResgatarCupomJson getCupom() {
        return cupom;
    }

    public void setCupom(ResgatarCupomObj.ResgatarCupomJson cupom) {
        this.cupom = cupom;
    }

    /**
     * O cartão do app escolhido (pagamento CARTAO_APP).
     */
    public ClienteCartoesObj.CartaoObj getCartao() {
        return cartao;
    }

    /**
     * Stores the caller's reference, so later changes to that card object are seen here and by the
     * next salvar.
     */
    public void setCartaoObj(ClienteCartoesObj.CartaoObj cartao) {
        this.cartao = cartao;
    }

    /**
     * O desconto da forma de pagamento escolhido para a categoria.
     */
    public CategoriaObj.EstimativaPagamentoObj getDesconto() {
        return desconto;
    }

    public void setDesconto(CategoriaObj.EstimativaPagamentoObj desconto) {
        this.desconto = desconto;
    }

    /**
     * O cupom escolhido substitui o automático na próxima estimativa.
     */
    public boolean isSobrescreverCupomAutomatico() {
        return sobrescreverCupomAutomatico;
    }

    public void setSobrescreverCupomAutomatico(boolean sobrescreverCupomAutomatico) {
        this.sobrescreverCupomAutomatico = sobrescreverCupomAutomatico;
    }

    /**
     * Usar o saldo da carteira de créditos na corrida.
     */
    public boolean isSaldoCreditosHabilitado() {
        return saldoCreditosHabilitado;
    }

    public String getBandeira_voucher_id() {
        return bandeira_voucher_id;
    }

    public String getSerie() {
        return serie;
    }

    public String getNumero() {
        return numero;
    }

    /**
     * Each of these checks is false while no payment type has been chosen, because isTipo tests
     * for null first.
     */
    public boolean isETicket() {
        return isTipo(TipoPagamentoEnum.ETICKET);
    }

    public boolean isVoucher() {
        return isTipo(TipoPagamentoEnum.VOUCHER);
    }

    public boolean isCredito() {
        return isTipo(TipoPagamentoEnum.CARTAO_CREDITO);
    }

    public boolean isDebito() {
        return isTipo(TipoPagamentoEnum.CARTAO_DEBITO);
    }

    public boolean isCartaoApp() {
        return isTipo(TipoPagamentoEnum.CARTAO_APP);
    }

    /**
     * Matching is delegated to TipoPagamentoObj.isTipo with the enum's data value. A null
     * tipoPagamento short-circuits to false without calling it, so all five isX checks agree
     * before any type is set.
     */
    private boolean isTipo(TipoPagamentoEnum tipo) {
        return tipoPagamento != null && tipoPagamento.isTipo(tipo.getData());
    }
}
