/*
 * Shows a list of discount options as RecyclerView rows, each with a percentage or a no-discount
 * text, an optional driver-count line and a radio button. One index, posItemSelecionado, records
 * which row is chosen. setPosItemSelecionado moves that index and asks the RecyclerView to rebind
 * only the old and new rows. onBindViewHolder then sets the radio state and the semibold typeface
 * from the index. The adapter handles no clicks itself: each DescontoView carries its own
 * listener, which is put on the row's root view at every bind.
 */
package br.com.mellanor.passenger.taximachine.passageiro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.util.Util;

import java.util.ArrayList;

public class DescontoCategoriaAdapter extends RecyclerView.Adapter<DescontoCategoriaAdapter.DescontoHolder> {
    private final Context ctx;
    private final LayoutInflater mInflater;
    private final ArrayList<DescontoView> descontosList;
    private int posItemSelecionado;

    /**
     * The starting index is stored without a range check, so a value such as -1 leaves every row
     * unselected until setPosItemSelecionado is called.
     */
    public DescontoCategoriaAdapter(Context ctx, ArrayList<DescontoView> descontosList, int posItemSelecionado) {
        this.ctx = ctx;
        this.mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.descontosList = descontosList;
        this.posItemSelecionado = posItemSelecionado;
    }

    /**
     * A position outside the list is ignored and the old selection stays. Otherwise only two rows
     * are rebound, not the whole list.
     */
    public void setPosItemSelecionado(int posItemSelecionado) {
        if (posItemSelecionado >= 0 && posItemSelecionado < descontosList.size()) {
            int posItemSelecionadoAntigo = this.posItemSelecionado;
            this.posItemSelecionado = posItemSelecionado;

            // The old index may be out of range if the constructor got one, so it is checked
            // before notifying.
            if (posItemSelecionadoAntigo >= 0 && posItemSelecionadoAntigo < descontosList.size()) {
                this.notifyItemChanged(posItemSelecionadoAntigo);
            }

            this.notifyItemChanged(posItemSelecionado);
        }
    }

    public int getPosItemSelecionado() {
        return posItemSelecionado;
    }

    @NonNull
    @Override
    public DescontoHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new DescontoHolder(mInflater.inflate(R.layout.desconto_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DescontoHolder holder, int i) {
        DescontoView desconto = descontosList.get(i);

        // This is an exact float comparison, so only a percentage of exactly 0 shows the
        // no-discount text.
        if (desconto.getPercDesconto() == 0) {
            holder.txtPercDesconto.setText(ctx.getString(R.string.semDesconto));
        } else {
            holder.txtPercDesconto.setText(ctx.getString(R.string.porcentoDeDesconto, Util.getDescontoString(desconto.getPercDesconto())));
        }

        // With a null driver count the text is hidden; it is shown first, since a recycled holder
        // may come from a row that hid it.
        holder.txtQtdMotoristas.setVisibility(View.VISIBLE);
        if (desconto.getQtdMotoristas() == null) {
            holder.txtQtdMotoristas.setVisibility(View.GONE);
        } else if (desconto.getQtdMotoristas() == 1) {
            // Exactly one driver uses the singular template, whose id is resolved through
            // Util.getDynamicId.
            holder.txtQtdMotoristas.setText(ctx.getString(Util.getDynamicId(ctx, R.string.taxistaDisponivelDesconto), desconto.getQtdMotoristas()));
        } else {
            // A count of zero or below fills the plural template with the "sem" string instead of
            // a number. For example, 0 gives that string and 5 gives 5.
            Object qtdMotoristasStr = desconto.getQtdMotoristas() > 0 ? desconto.getQtdMotoristas() : ctx.getString(R.string.sem);
            holder.txtQtdMotoristas.setText(ctx.getString(Util.getDynamicId(ctx, R.string.taxistasDisponiveisDesconto), qtdMotoristasStr));
        }

        boolean ehItemSelecionado = i == posItemSelecionado;
        holder.txtPercDesconto.setTypeface(ResourcesCompat.getFont(ctx, ehItemSelecionado ? R.font.source_sans_pro_semibold : R.font.source_sans_pro));
        holder.txtQtdMotoristas.setTypeface(ResourcesCompat.getFont(ctx, !ehItemSelecionado ? R.font.source_sans_pro : R.font.source_sans_pro_semibold));
        holder.radioBtn.setChecked(ehItemSelecionado);

        // The listener is replaced at every bind; a null one clears the listener left on a
        // recycled row.
        holder.view.setOnClickListener(desconto.getOnClickListener());
    }

    @Override
    public int getItemCount() {
        return descontosList.size();
    }

    public static class DescontoHolder extends RecyclerView.ViewHolder {
        View view;
        TextView txtPercDesconto, txtQtdMotoristas;
        RadioButton radioBtn;

        public DescontoHolder(@NonNull View itemView) {
            super(itemView);
            view = itemView;
            txtPercDesconto = itemView.findViewById(R.id.txtPercDesconto);
            txtQtdMotoristas = itemView.findViewById(R.id.txtQtdMotoristas);
            radioBtn = itemView.findViewById(R.id.radioBtnDesconto);
        }
    }

    /**
     * A mutable row model. Its setters do not notify the adapter, so a caller that changes a field
     * must notify the row itself.
     */
    public static class DescontoView {
        private float percDesconto;
        private Integer qtdMotoristas;
        private View.OnClickListener onClickListener;

        public DescontoView(float percDesconto, Integer qtdMotoristas, View.OnClickListener onClickListener) {
            this.percDesconto = percDesconto;
            this.qtdMotoristas = qtdMotoristas;
            this.onClickListener = onClickListener;
        }

        public void setPercDesconto(float percDesconto) {
            this.percDesconto = percDesconto;
        }

        public float getPercDesconto() {
            return percDesconto;
        }

        public void setQtdMotoristas(Integer qtdMotoristas) {
            this.qtdMotoristas = qtdMotoristas;
        }

        public Integer getQtdMotoristas() {
            return qtdMotoristas;
        }

        public View.OnClickListener getOnClickListener() {
            return onClickListener;
        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }
    }
}
