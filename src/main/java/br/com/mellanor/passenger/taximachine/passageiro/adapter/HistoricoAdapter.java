/*
 * Binds a list of ride history records into RecyclerView rows, choosing status text, colour,
 * action label, shown amount and which part of the row takes clicks from each record's request
 * status. A month/year header appears above the first row and above any row whose month differs
 * from the row before it. The adapter keeps the list passed to its constructor rather than a copy,
 * so addItems clearing and refilling it also changes the caller's list. Clicks on the whole row
 * and on its action area both go to the one registered listener with the adapter position.
 */
package br.com.mellanor.passenger.taximachine.passageiro.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.obj.enumerator.StatusPagamentoCancelamentoEnum;
import br.com.mellanor.passenger.taximachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.mellanor.passenger.taximachine.obj.json.HistoricoCorridasFinalizadasObj;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;
import br.com.mellanor.passenger.taximachine.util.Util;

import java.util.List;

public class HistoricoAdapter extends RecyclerView.Adapter<HistoricoAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Same instance the constructor received; getItemCount, getItem, getPreviousItem and addItems
     * all work on it by position.
     */
    private List<HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson> mItems;
    private OnItemClickListener mListener;
    /**
     * Read once in the constructor; its currency code formats every amount shown in the rows.
     */
    private final ClienteSetupObj mClient;

    public void setOnItemClickListener(OnItemClickListener listener){
        mListener = listener;
    }

    /**
     * The view argument is either the row itself or its action area, so one handler can tell a
     * details click from a contest-charge click.
     */
    public interface OnItemClickListener{
        void onItemClick(View view, int position);
    }

    public HistoricoAdapter(Context context, List<HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson> items) {
        mContext = context;
        mItems = items;
        mClient = ClienteSetupObj.carregar(context);
    }

    @NonNull
    @Override
    public HistoricoAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; the parent
        // is still passed so the layout params resolve.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.minhas_corridas_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HistoricoAdapter.ViewHolder holder, int position) {
        HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson item = getItem(position);
        // Null for position 0, where the header is always shown instead.
        HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson prevItem = getPreviousItem(position);

        // Only the style flags of the bold font are kept; they are applied on top of the medium
        // typeface in the setTypeface(typeface, textStyle) calls below.
        int textStyle  = Util.getCustomFontBold(mContext).getStyle();
        Typeface typeface = Util.getCustomFontMedium(mContext);
        holder.mTxtLabelMesAno.setTypeface(Util.getCustomFontNextHeavy(mContext));

        holder.mTxtLabelOrigem.setTypeface(Util.getCustomFontNextCondensedHeavy(mContext));
        holder.mTxtLabelDestino.setTypeface(Util.getCustomFontNextCondensedHeavy(mContext));

        holder.mTxtEnderecoOrigem.setTypeface(typeface);
        holder.mTxtEnderecoDestino.setTypeface(typeface);
        holder.mTxtData.setTypeface(typeface, textStyle);
        holder.mTxtNumOS.setTypeface(typeface, textStyle);
        holder.mTxtStatus.setTypeface(typeface, textStyle);

        holder.mTxtValor.setTypeface(typeface, textStyle);
        holder.mTxtValorRasurado.setTypeface(typeface, textStyle);

        holder.mTxtEnderecoOrigem.setText(item.getEndereco_partida());

        holder.mTxtAcao.setTypeface(typeface);

        // Reset before the status branches (action text, row click, strike-through); only the
        // finished branch makes the row clickable again, only the cancelled one the action area.
        holder.mLayAcao.setClickable(false);
        holder.mLayAcao.setFocusable(false);
        holder.mTxtAcao.setText(null);
        holder.mTxtAcao.setContentDescription(null);
        holder.itemView.setClickable(false);
        holder.itemView.setFocusable(false);
        // Holders are recycled, so a strike-through left by an earlier cancelled, discarded row is
        // masked out here before this row decides.
        holder.mTxtValorRasurado.setPaintFlags(holder.mTxtValorRasurado.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

        // A null destination hides the divider and the destination block together, so no empty
        // second address line is left.
        if (item.getEndereco_destino() != null) {
            holder.mTxtEnderecoDestino.setText(item.getEndereco_destino());
            this.setVisibility(true, holder.mDivider, holder.mLayDestino);
        } else {
            this.setVisibility(false, holder.mDivider, holder.mLayDestino);
        }

        String dataHora = item.getData_hora_solicitacao();
        holder.mTxtData.setText(Util.formataDiaMesAnoHoraMinuto(dataHora));
        holder.mTxtNumOS.setText(item.getId());
        // The spoken label spaces out each character, for example id "4821" is read as "4 8 2 1".
        holder.mTxtNumOS.setContentDescription(getNumeroOsExtenso(item.getId()));

        String statusSolicitacao = item.getStatus_solicitacao();
        // Status is matched with equals on the enum's data, so a null or unknown status falls
        // through to the in-progress branch at the end.
        if ( StatusSolicitacaoEnum.FINALIZADO.getData().equals(statusSolicitacao) ) {
            holder.mTxtStatus.setTextColor(ContextCompat.getColor(mContext, R.color.color_text_status_ok_historico));
            holder.mTxtStatus.setText(R.string.status_corrida_finalizada);

            holder.mTxtAcao.setText(R.string.detalhes);
            holder.mTxtAcao.setContentDescription(mContext.getString(R.string.botao_mais_detalhes));
            holder.mTxtValorRasurado.setVisibility(View.GONE);

            holder.itemView.setClickable(true);
            holder.itemView.setFocusable(true);
        } else if ( StatusSolicitacaoEnum.NAO_ATENDIDO.getData().equals(statusSolicitacao) ) {
            holder.mTxtStatus.setTextColor(ContextCompat.getColor(mContext, R.color.color_text_status_ok_historico));
            holder.mTxtStatus.setText(R.string.status_corrida_nao_atendida);

            // Not-attended rows show neither the amount, the struck amount nor the contest-charge
            // block.
            holder.mTxtValor.setVisibility(View.GONE);
            holder.mTxtValorRasurado.setVisibility(View.GONE);
            holder.mLayContestarCobranca.setVisibility(View.GONE);
        } else if ( StatusSolicitacaoEnum.CANCELADO.getData().equals(statusSolicitacao) ) {
            holder.mTxtStatus.setTextColor(ContextCompat.getColor(mContext, R.color.color_text_status_cancelado_historico));
            holder.mTxtStatus.setText(R.string.status_corrida_cancelada);

            holder.mTxtAcao.setText(R.string.contestar_cobranca_title);
            holder.mTxtAcao.setContentDescription(mContext.getString(R.string.botao_description, mContext.getString(R.string.contestar_cobranca_title)));

            // Cancelled rows take clicks only on the action area, not on the row.
            holder.itemView.setClickable(false);
            holder.itemView.setFocusable(false);

            holder.mLayAcao.setClickable(true);
            holder.mLayAcao.setFocusable(true);

            // A discarded cancellation fee is shown struck through.
            if (StatusPagamentoCancelamentoEnum.DESCARTADO.getData().equals(item.getStatusPagamentoCancelamento())) {
                holder.mTxtValorRasurado.setVisibility(View.VISIBLE);
                holder.mTxtValorRasurado.setPaintFlags(holder.mTxtValorRasurado.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                holder.mTxtValorRasurado.setVisibility(View.GONE);
            }
        } else {
            // Any status not matched above, including null, is shown as in progress with no
            // contest-charge block or struck amount.
            holder.mTxtStatus.setTextColor(ContextCompat.getColor(mContext, R.color.color_text_status_ok_historico));
            holder.mTxtStatus.setText(R.string.status_corrida_em_andamento);
            holder.mLayContestarCobranca.setVisibility(View.GONE);
            holder.mTxtValorRasurado.setVisibility(View.GONE);
        }

        String mdaISO4217 = mClient.getSiglaMoeda();
        boolean showTxtValor = false;

        Double valor = item.getValor_corrida();

        if ( StatusSolicitacaoEnum.CANCELADO.getData().equals(statusSolicitacao) ) {
            // For cancelled rides the amount shown is the cancellation fee, not the ride value.
            valor = item.getValorCancelamento();
        }

        // Used as is when the amount is null: the row then shows a formatted zero and the
        // contest-charge block stays hidden.
        String valorFinalExibe = Util.getCurrencyValue("0", mdaISO4217, false);

        if (valor != null) {
            valorFinalExibe = Util.getCurrencyValue(String.valueOf(valor), mdaISO4217, false);
            showTxtValor = true;

            if ( StatusSolicitacaoEnum.CANCELADO.getData().equals(statusSolicitacao) ) {
                // Cancellation amounts go through formatarMoeda rather than getCurrencyValue.
                valorFinalExibe = Util.formatarMoeda(valor, mdaISO4217);

                // The Double is unboxed for an exact zero check; a zero fee shows the no-charge
                // text instead of an amount, with the typeface set without the style argument used
                // above.
                if (valor == 0) {
                    valorFinalExibe = mContext.getString(R.string.cancelamento_sem_cobranca);
                    showTxtValor = false;
                    holder.mTxtValor.setTypeface(typeface);
                } else if (StatusPagamentoCancelamentoEnum.DESCARTADO.getData().equals(item.getStatusPagamentoCancelamento())) {
                    holder.mTxtValorRasurado.setText(valorFinalExibe);
                    valorFinalExibe = Util.getCurrencyValue("0", mdaISO4217, false);
                    showTxtValor = false;
                }
            } else if ( StatusSolicitacaoEnum.NAO_ATENDIDO.getData().equals(statusSolicitacao) ) {
                // Not-attended rows show zero whatever amount came in, and the contest-charge
                // block stays hidden.
                valorFinalExibe = Util.getCurrencyValue("0", mdaISO4217, false);
                showTxtValor = false;
            }
        }

        // Value view is visible unless the ride was not attended, so a null value shows the
        // formatted zero.
        this.setVisibility(!StatusSolicitacaoEnum.NAO_ATENDIDO.getData().equals(statusSolicitacao), holder.mTxtValor);

        holder.mTxtValor.setText(valorFinalExibe);
        // showTxtValor governs the contest-charge block, not the value view; it ends true only
        // when a non-null amount belongs to a finished ride or to a cancellation with a non-zero
        // fee that was not discarded.
        this.setVisibility(showTxtValor, holder.mLayContestarCobranca);

        // First row always gets a header. Later rows get one only when the month or year differs
        // from the previous row.
        if (position == 0) {
            this.setupMonth(holder.mTxtLabelMesAno, dataHora);
        } else if (prevItem != null) {
            // Recycled holders may carry a visible header from another row, so the no-change case
            // hides it explicitly.
            if (this.isNextMonth(prevItem.getData_hora_solicitacao(), dataHora)) {
                this.setupMonth(holder.mTxtLabelMesAno, dataHora);
            } else {
                holder.mTxtLabelMesAno.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Expects a non-null id; an empty id gives an empty string, and no space is added after the
     * last character.
     */
    private CharSequence getNumeroOsExtenso(String idCorrida) {
        StringBuilder osIdExtenso = new StringBuilder();
        for (int i=0; i<idCorrida.length(); i++) {
            char numero = idCorrida.charAt(i);
            osIdExtenso.append(numero);

            if (i < idCorrida.length()-1) {
                osIdExtenso.append(" ");
            }
        }
        return osIdExtenso.toString();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * The same list stays in use: clear runs before addAll, so passing the adapter's own list
     * leaves it empty.
     */
    public void addItems(List<HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson> items){
        mItems.clear();
        mItems.addAll(items);
        // Rebinds every row, which also recomputes all month headers, since each header depends on
        // the row before it.
        notifyDataSetChanged();
    }

    public HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson getItem(int position){
        return mItems.get(position);
    }

    private HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson getPreviousItem(int position) {
        // Position 0 has no predecessor and gets null.
        return position > 0 ? mItems.get(position-1) : null;
    }

    private void setupMonth(TextView textView, String dataHora){
        // Takes the first seven characters, the year-hyphen-month part; a shorter string throws
        // StringIndexOutOfBoundsException.
        textView.setText(Util.formataMesAno(dataHora.substring(0, 7)));
        textView.setVisibility(View.VISIBLE);
    }

    /**
     * Compares the year and month digits ("yyyyMM"), so two rides in the same month of different
     * years get a header between them.
     */
    private boolean isNextMonth(String prevDataHora, String nextDataHora) {
        // The prefix must be digits apart from the hyphen, otherwise Integer.valueOf throws
        // NumberFormatException while binding.
        int mesPrev = Integer.valueOf(prevDataHora.substring(0, 7).replace("-", ""));
        int mesNext = Integer.valueOf(nextDataHora.substring(0, 7).replace("-", ""));

        return mesPrev != mesNext;
    }

    private void setVisibility(boolean visible, View... views) {
        // GONE rather than INVISIBLE, so hidden views take no space in the row.
        int estado = visible ? View.VISIBLE : View.GONE;
        for (View view : views)
            view.setVisibility(estado);
    }

    /**
     * Inner, not static, so onClick reads the adapter's current mListener at click time, including
     * one set after the holder was created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mTxtLabelMesAno;
        private TextView mTxtLabelOrigem;
        private TextView mTxtLabelDestino;
        private TextView mTxtEnderecoOrigem;
        private TextView mTxtEnderecoDestino;
        private TextView mTxtData;
        private TextView mTxtNumOS;
        private TextView mTxtStatus;
        private TextView mTxtValor;
        private TextView mTxtValorRasurado;
        private View mDivider;
        private View mLayDestino;
        private View mLayContestarCobranca;
        private View mLayAcao;
        private TextView mTxtAcao;

        public ViewHolder(View itemView) {
            super(itemView);

            mTxtLabelMesAno = itemView.findViewById(R.id.txtLabelMesAno);
            mTxtLabelOrigem = itemView.findViewById(R.id.txtLabelOrigem);
            mTxtLabelDestino = itemView.findViewById(R.id.txtLabelDestino);
            mTxtEnderecoOrigem = itemView.findViewById(R.id.txtEnderecoOrigem);
            mTxtEnderecoDestino = itemView.findViewById(R.id.txtEnderecoDestino);
            mTxtData = itemView.findViewById(R.id.txtData);
            mTxtNumOS = itemView.findViewById(R.id.txtNumOS);
            mTxtStatus = itemView.findViewById(R.id.txtStatus);
            mTxtValor = itemView.findViewById(R.id.txtValorFinal);
            mTxtValorRasurado = itemView.findViewById(R.id.txtValorRasurado);
            mDivider = itemView.findViewById(R.id.divider_one);
            mLayDestino = itemView.findViewById(R.id.layDestino);
            mLayContestarCobranca = itemView.findViewById(R.id.layContestarCobranca);
            mLayAcao = itemView.findViewById(R.id.layAcao);
            mTxtAcao = itemView.findViewById(R.id.txtAcao);

            itemView.setOnClickListener(this);
            // Both targets share this handler; whether each responds is switched per row by the
            // clickable flags set while binding.
            mLayAcao.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Clicks before a listener is set are dropped.
            if(mListener == null){
                return;
            }
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while an adapter update is
            // pending; it is passed to the listener unchanged.
            mListener.onItemClick(view, getAdapterPosition());
        }

    }
}
