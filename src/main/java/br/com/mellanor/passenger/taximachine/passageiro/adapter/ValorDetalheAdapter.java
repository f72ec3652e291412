/*
 * Shows the fare breakdown of a ride estimate in a list, one valor_detalhe_item row for each
 * SolicitacaoValorDetalhe. Each row shows the item's description and its value, formatted with the
 * currency code given to the constructor.
 */
package br.com.mellanor.passenger.taximachine.passageiro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.obj.json.EstimativaCorridaObj.SolicitacaoValorDetalhe;
import br.com.mellanor.passenger.taximachine.util.Util;

/**
 * The parts of a ride's fare, one row each: its description and its value in the client's currency.
 */
public class ValorDetalheAdapter extends ArrayAdapter<SolicitacaoValorDetalhe> {

    /**
     * Currency code that Util.formatarMoeda uses for every row, fixed for the life of the adapter.
     */
    private final String siglaMoeda;

    public ValorDetalheAdapter(Context context, String siglaMoeda, SolicitacaoValorDetalhe[] detalhes) {
        super(context, R.layout.valor_detalhe_item, detalhes);
        this.siglaMoeda = siglaMoeda;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list offers one, so only new rows are inflated.
        // attachToRoot is false because the list attaches the returned row itself.
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.valor_detalhe_item, parent, false);
        // A null getValor() sets the value text to "", so a reused row never keeps an earlier
        // row's amount.
        SolicitacaoValorDetalhe detalhe = getItem(position);
        ((TextView) view.findViewById(R.id.txtDescricaoDetalhe)).setText(detalhe.getDescricao());
        ((TextView) view.findViewById(R.id.txtValorDetalhe)).setText(detalhe.getValor() == null ? "" : Util.formatarMoeda(detalhe.getValor(), siglaMoeda));
        return view;
    }
}
