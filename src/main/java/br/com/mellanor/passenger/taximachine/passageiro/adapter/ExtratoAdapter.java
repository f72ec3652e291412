/*
 * Lists the client's credit statement entries, one row per item, with name, date and signed
 * amount. Each amount's sign, its reversal flag and its type together set the prefix, color,
 * strike-through and reversal icon of the row. The currency symbol is read once, when the adapter
 * is built.
 */
package br.com.mellanor.passenger.taximachine.passageiro.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.obj.json.ObterExtratoCreditoObj;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;
import br.com.mellanor.passenger.taximachine.util.Util;

import java.util.ArrayList;
import java.util.Locale;

public class ExtratoAdapter extends RecyclerView.Adapter<ExtratoAdapter.ExtratoHolder> {

    private Context ctx;
    private ArrayList<ObterExtratoCreditoObj.ExtratoItem> extratoList;
    private LayoutInflater layoutInflater;
    private String siglaMoeda;

    public ExtratoAdapter(Context ctx, ArrayList<ObterExtratoCreditoObj.ExtratoItem> extratoList) {
        this.ctx = ctx;
        this.extratoList = extratoList;
        this.layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.siglaMoeda = ClienteSetupObj.carregar(ctx).getSiglaMoeda();
    }

    public ArrayList<ObterExtratoCreditoObj.ExtratoItem> getExtratoList() {
        return extratoList;
    }

    @Override
    public int getItemCount() {
        // extratoList must be non-null; the constructor stores it as given.
        return extratoList.size();
    }

    @NonNull
    @Override
    public ExtratoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.extrato_credito_item, parent, false);
        return new ExtratoHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ExtratoHolder holder, int position) {
        ObterExtratoCreditoObj.ExtratoItem item = extratoList.get(position);
        holder.txtNomeExtrato.setText(item.getNome());
        holder.txtDataExtrato.setText(Util.getDataDiaMesHora(ctx, Util.getDateFromString(item.getDataHora())));

        String stValor = item.getValor();
        // An empty value counts as 0, and Float.parseFloat throws NumberFormatException on text
        // that is not a number.
        float valor = !Util.ehVazio(stValor) ? Float.parseFloat(stValor) : 0f;

        // Only strictly positive amounts are entries, so 0 is shown as "- <sigla>0.00". credito
        // starts equal to entrada and can only be cleared below.
        boolean entrada = valor > 0;
        boolean credito = entrada;
        if (item.isEstornado()) {
            // The flag is both set and cleared because recycled holders keep the paint flags of
            // the row they showed before.
            holder.txtValor.setPaintFlags(holder.txtValor.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.txtDataExtrato.setPaintFlags(holder.txtDataExtrato.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.txtNomeExtrato.setPaintFlags(holder.txtNomeExtrato.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            credito = false;
        } else {
            holder.txtValor.setPaintFlags(holder.txtValor.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            holder.txtDataExtrato.setPaintFlags(holder.txtDataExtrato.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            holder.txtNomeExtrato.setPaintFlags(holder.txtNomeExtrato.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
        }

        // An entry of this type shows the reversal icon and is never shown as a credit, even when
        // positive.
        if ("estorno_evento_mpay".equals(item.getTipoFatoGerador())) {
            holder.imgEstorno.setVisibility(View.VISIBLE);
            credito = false;
        } else {
            holder.imgEstorno.setVisibility(View.GONE);
        }

        // Example: "15.5" not reversed gives "+ <sigla>15.50" in green. The same amount reversed
        // gives "<sigla>15.50", struck through, in black. "-8" gives "- <sigla>8.00" in black.
        if(entrada) {
            if(credito) {
                holder.txtValor.setText(String.format(Locale.getDefault(), "+ %s%.2f", siglaMoeda, valor));
            } else {
                holder.txtValor.setText(String.format(Locale.getDefault(), "%s%.2f", siglaMoeda, valor));
            }
        } else {
            holder.txtValor.setText(String.format(Locale.getDefault(), "- %s%.2f", siglaMoeda, Math.abs(valor)));
        }

        holder.txtValor.setTextColor(ContextCompat.getColor(ctx, credito ? R.color.verde1 : R.color.solid_black));

        // Only the last row hides its divider.
        holder.viewDivisora.setVisibility(position == extratoList.size() - 1 ? View.GONE : View.VISIBLE);
    }

    public static class ExtratoHolder extends RecyclerView.ViewHolder {

        private final ImageView imgEstorno;
        private final TextView txtNomeExtrato;
        private final TextView txtDataExtrato;
        private final TextView txtValor;
        private final View viewDivisora;

        public ExtratoHolder(@NonNull View itemView) {
            super(itemView);
            imgEstorno = itemView.findViewById(R.id.imgEstorno);
            txtNomeExtrato = itemView.findViewById(R.id.txtNomeExtrato);
            txtDataExtrato = itemView.findViewById(R.id.txtDataExtrato);
            txtValor = itemView.findViewById(R.id.txtValor);
            viewDivisora = itemView.findViewById(R.id.viewDivisora);
        }

    }
}
