/*
 * Renders the receipt of a finished ride: date, thank-you text, payment method, total, and
 * optional wallet, discount, coupon, price-detail and cashback rows. The ride can arrive before or
 * after the view exists. onViewCreated binds the views and draws once, and setCorrida redraws at
 * once only when viewCreated says the views are bound. The host supplies back and download actions
 * through setCallbacks, and each click is ignored while its callback is null.
 */
package br.com.mellanor.passenger.taximachine.passageiro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.obj.enumerator.TipoPagamentoEnum;
import br.com.mellanor.passenger.taximachine.obj.json.HistoricoCorridasFinalizadasObj;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;
import br.com.mellanor.passenger.taximachine.passageiro.adapter.ValorDetalheAdapter;
import br.com.mellanor.passenger.taximachine.util.CrashUtil;
import br.com.mellanor.passenger.taximachine.util.IBasicCallback;
import br.com.mellanor.passenger.taximachine.util.Util;

public class VisualizacaoReciboFragment extends Fragment {

    /**
     * Null until setCorrida; atualizarView draws nothing while it is null.
     */
    private HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson corrida;
    private TextView txtDataHora;
    private TextView txtObrigado;
    private TextView txtValorTotal;
    private TextView txtMetodoPagamento;
    private TextView txtValorViagem;
     private TextView txtValorSaldo;
    private TextView txtValorSaldoLabel;
    private TextView txtValorDesconto;
    private TextView txtValorDescontoLabel;
    private TextView txtValorCupom;
    private TextView txtValorCupomLabel;
    private ListView listValorDetalhes;
    private ConstraintLayout clGanhoCashback;
    private TextView txtCashback;
    private IBasicCallback onBackPressed;
    private IBasicCallback onClickBaixarRecibo;
    /**
     * Set only after every TextView is bound, so setCorrida never calls atualizarView against null
     * view fields.
     */
    private boolean viewCreated = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_visualizacao_recibo, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((TextView) view.findViewById(R.id.layModalTitle)).setText(R.string.recibo);

        txtDataHora = view.findViewById(R.id.txtDataHora);
        txtObrigado = view.findViewById(R.id.txtObrigado);
        txtValorTotal = view.findViewById(R.id.txtValorTotal);
        txtMetodoPagamento = view.findViewById(R.id.txtMetodoPagamento);
        txtValorViagem = view.findViewById(R.id.txtValorViagem);
        txtValorSaldo = view.findViewById(R.id.txtValorSaldo);
        txtValorDesconto = view.findViewById(R.id.txtValorDesconto);
        txtValorCupom = view.findViewById(R.id.txtValorCupom);
        txtValorSaldoLabel = view.findViewById(R.id.txtValorSaldoLabel);
        txtValorDescontoLabel = view.findViewById(R.id.txtValorDescontoLabel);
        txtValorCupomLabel = view.findViewById(R.id.txtValorCupomLabel);
        clGanhoCashback = view.findViewById(R.id.clGanhoCashback);
        txtCashback = view.findViewById(R.id.txtCashback);
        listValorDetalhes = view.findViewById(R.id.listValorDetalhes);

        view.findViewById(R.id.clBaixarRecibo).setOnClickListener(btn -> {
            if (onClickBaixarRecibo != null) {
                onClickBaixarRecibo.callback();
            }
        });

        ImageButton btnVoltar = view.findViewById(R.id.layVoltarModalBtn);
        btnVoltar.setOnClickListener(btn -> {
            if (onBackPressed != null) {
                onBackPressed.callback();
            }
        });
        btnVoltar.setContentDescription(getString(R.string.botao_voltar_detalhes_corrida));

        // Draws whatever ride was set before the view existed; if none was set, this is a no-op
        // and setCorrida draws it later.
        atualizarView();

        viewCreated = true;
    }

    /**
     * Safe to call at any point of the lifecycle: before the view exists the ride is only stored
     * and drawn by onViewCreated.
     */
    public void setCorrida (HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson corrida) {
        this.corrida = corrida;
        if (viewCreated) {
            atualizarView();
        }
    }

    public void setCallbacks(IBasicCallback onBackPressed, IBasicCallback onClickBaixarRecibo) {
        this.onBackPressed = onBackPressed;
        this.onClickBaixarRecibo = onClickBaixarRecibo;
    }

    private void atualizarView() {
        // Skips drawing while detached from a context, because getString and
        // ClienteSetupObj.carregar both need one.
        if (getContext() != null && corrida != null) {
            // Loaded on each redraw; it supplies the currency symbol and the name in the thank-you
            // line.
            ClienteSetupObj clienteSetupObj = ClienteSetupObj.carregar(getContext());
            String siglaMoeda = clienteSetupObj.getSiglaMoeda();
            // Data e hora
            String data = Util.getDataDiaMesAnoHora(getContext(),Util.getDateFromString(corrida.getData_hora_solicitacao()));
            txtDataHora.setText(data);

            String obrigadoText = getString(R.string.obrigado_por_viajar_conosco, clienteSetupObj.getNome());
            txtObrigado.setText(obrigadoText);

            String metodoPagamentoText;

            if(corrida.getTipo_pagamento() != null) {
                // A card paid in the app shows its brand and last digits only when both are
                // non-empty, e.g. brand "X" and digits "1234" give "X ···· 1234"; otherwise the
                // enum's localized name is used.
                if (TipoPagamentoEnum.CARTAO_APP.getData().equals(corrida.getTipo_pagamento()) && corrida.getCartaoInfo() != null && !Util.ehVazio(corrida.getCartaoInfo().getUltimosDigitos()) && !Util.ehVazio(corrida.getCartaoInfo().getOperadora()))  {
                    metodoPagamentoText = corrida.getCartaoInfo().getOperadora() + " " + "\u00B7\u00B7\u00B7\u00B7" + " " + corrida.getCartaoInfo().getUltimosDigitos() ;
                } else {
                    metodoPagamentoText = TipoPagamentoEnum.getNomeForTipoPag(getContext(), corrida.getTipo_pagamento());
                }
            } else {
                // A ride with no payment type is reported to crash logging, and the receipt still
                // renders with an empty payment line.
                CrashUtil.log("OS " + corrida.getId() + "com tipo_pagamento nulo");
                CrashUtil.logException(new Exception("OS do histórico com tipo_pagamento nulo"));

                metodoPagamentoText = "";
            }


            txtMetodoPagamento.setText(metodoPagamentoText);

            String valorText = Util.formatarMoeda(corrida.getValor_corrida(), siglaMoeda);
            txtValorTotal.setText(valorText);

            // Preenche valor utilizado da carteira
            String valorCarteira = corrida.getValorCarteiraCreditos();
            // The wallet amount arrives as a string and must be numeric: Double.valueOf throws
            // NumberFormatException on anything else.
            if (!Util.ehVazio(valorCarteira)) {
                String valorSaldoText = Util.formatarMoeda(Double.valueOf(valorCarteira), siglaMoeda);
                txtValorSaldo.setText(valorSaldoText);
                txtValorSaldo.setVisibility(View.VISIBLE);
                txtValorSaldoLabel.setVisibility(View.VISIBLE);
            } else {
                txtValorSaldo.setVisibility(View.GONE);
                txtValorSaldoLabel.setVisibility(View.GONE);
            }

            // Preenche o valor do desconto
            if (corrida.getValor_desconto() != null && Math.abs(corrida.getValor_desconto()) > 0.001f) {
                String valorDescontoText = "-" + Util.formatarMoeda(corrida.getValor_desconto(), siglaMoeda);
                txtValorDesconto.setText(valorDescontoText);
                txtValorDesconto.setVisibility(View.VISIBLE);
                txtValorDescontoLabel.setVisibility(View.VISIBLE);
            } else {
                txtValorDesconto.setVisibility(View.GONE);
                txtValorDescontoLabel.setVisibility(View.GONE);
            }

            // Preenche o valor do cupom (como o desconto, um cupom zerado não aparece)
            if (corrida.getValor_cupom() != null && Math.abs(corrida.getValor_cupom()) > 0.001f) {
                String valorCupomText = "-" + Util.formatarMoeda(corrida.getValor_cupom(), siglaMoeda);
                txtValorCupom.setText(valorCupomText);
                txtValorCupom.setVisibility(View.VISIBLE);
                txtValorCupomLabel.setVisibility(View.VISIBLE);
            } else {
                txtValorCupom.setVisibility(View.GONE);
                txtValorCupomLabel.setVisibility(View.GONE);
            }


            // Preenche o list com os detalhes de precificação
            if (corrida.getSolicitacaoValorDetalhes() != null && corrida.getSolicitacaoValorDetalhes().length > 0) {
                ValorDetalheAdapter valorDetalheAdapter = new ValorDetalheAdapter(getContext(), siglaMoeda, corrida.getSolicitacaoValorDetalhes());
                listValorDetalhes.setAdapter(valorDetalheAdapter);
                // Na rolagem do recibo a lista mediria só a primeira linha: recebe a altura de todas
                int alturaLista = listValorDetalhes.getDividerHeight() * (valorDetalheAdapter.getCount() - 1);
                for (int i = 0; i < valorDetalheAdapter.getCount(); i++) {
                    // Each row is built and measured off-screen, with no recycled view, only to
                    // learn its natural height.
                    View linha = valorDetalheAdapter.getView(i, null, listValorDetalhes);
                    linha.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    alturaLista += linha.getMeasuredHeight();
                }
                // A fixed height set from the sum lets the list show all rows instead of scrolling
                // inside the receipt.
                listValorDetalhes.getLayoutParams().height = alturaLista;
                listValorDetalhes.setVisibility(View.VISIBLE);
            } else {
                listValorDetalhes.setVisibility(View.GONE);
            }

            // Cashback appears only when positive; null, zero or negative hides the panel.
            if (corrida.getValorCashback() != null && corrida.getValorCashback() > 0.0) {
                clGanhoCashback.setVisibility(View.VISIBLE);
                // Unlike the other amounts, this skips Util.formatarMoeda: the symbol is prefixed
                // straight to two decimals in the default locale, e.g. "$" and 3.5 give "$3.50",
                // or "$3,50" where the locale uses a comma.
                String credCashbackFormatado = String.format("%s%.2f", clienteSetupObj.getSiglaMoeda(), corrida.getValorCashback());
                txtCashback.setText(String.format(getString(R.string.voce_ganhou_na_carteira), credCashbackFormatado));
            } else {
                clGanhoCashback.setVisibility(View.GONE);
            }
        }
    }
}
