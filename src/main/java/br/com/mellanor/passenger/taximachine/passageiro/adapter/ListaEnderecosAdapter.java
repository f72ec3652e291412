/*
 * Draws an ordered list of address strings as a vertical route. The first row gets the user pin
 * with no line above, the last row a coloured pin with no line below, and every row between them a
 * padded stop marker with lines on both sides. A blank address keeps both line segments but shows
 * no marker or text. A null list in the constructor is replaced by an empty one.
 */
package br.com.mellanor.passenger.taximachine.passageiro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.util.StyleUtil;
import br.com.mellanor.passenger.taximachine.util.Util;

import java.util.ArrayList;

public class ListaEnderecosAdapter extends RecyclerView.Adapter<ListaEnderecosAdapter.EnderecoHolder> {
    private final Context context;
    private LayoutInflater mInflater;
    private ArrayList<String> enderecosList;

    public ListaEnderecosAdapter(Context context, ArrayList<String> enderecosList) {
        this.context               = context;
        if (enderecosList != null) {
            this.enderecosList = enderecosList;
        } else {
            this.enderecosList = new ArrayList<>();
        }
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ArrayList<String> getEnderecosList() {
        return enderecosList;
    }

    /**
     * Stores the reference without notifying the RecyclerView, so the caller must trigger a
     * refresh; a null list makes getItemCount report zero.
     */
    public void setEnderecosList(ArrayList<String> enderecosList) {
        this.enderecosList = enderecosList;
    }

    @Override
    public EnderecoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EnderecoHolder(mInflater.inflate(R.layout.endereco_detalhes_item, parent, false));
    }

    @Override
    public void onBindViewHolder(EnderecoHolder holder, int position) {
        // A blank address gets an empty row: no pin, both line segments and no text, as a new row.
        if(!Util.ehVazio(enderecosList.get(position))) {
            // 2dp converted to pixels for the current screen density.
            int padding2 = (int) StyleUtil.convertDpToPx(context, 2);

            holder.imgMarcador.setPadding(0, 0, 0, 0);
            // A one-item list matches this branch, not the last-row branch: the inner check then
            // hides the lower line too, leaving a single user pin with no segments.
            if(position == 0) {
                // INVISIBLE rather than GONE keeps the segment's space, so markers stay at the
                // same position in every row.
                holder.viewTracoTrajetoAcima.setVisibility(View.INVISIBLE);
                holder.viewTracoTrajetoAbaixo.setVisibility(position == enderecosList.size() - 1 ? View.INVISIBLE : View.VISIBLE);
                holder.imgMarcador.setImageResource(R.drawable.user_pin);
            } else if(position == enderecosList.size() - 1) {
                holder.viewTracoTrajetoAcima.setVisibility(View.VISIBLE);
                holder.viewTracoTrajetoAbaixo.setVisibility(View.INVISIBLE);
                holder.imgMarcador.setImageResource(R.drawable.user_pin_colorido);
            } else {
                holder.viewTracoTrajetoAcima.setVisibility(View.VISIBLE);
                holder.viewTracoTrajetoAbaixo.setVisibility(View.VISIBLE);
                holder.imgMarcador.setImageResource(R.drawable.endereco_parada_marcador_lista);
                // Only stop markers get the 2dp padding; the end pins have it reset above.
                holder.imgMarcador.setPadding(padding2, padding2, padding2, padding2);
            }

            holder.txtEndereco.setText(enderecosList.get(position));
        } else {
            // Every part is set explicitly because a recycled holder may still show another row's
            // pin, padding or text.
            holder.viewTracoTrajetoAcima.setVisibility(View.VISIBLE);
            holder.viewTracoTrajetoAbaixo.setVisibility(View.VISIBLE);
            holder.imgMarcador.setImageDrawable(null);
            holder.txtEndereco.setText(null);
        }
    }

    @Override
    public int getItemCount() {
        // Guards against a null list stored through setEnderecosList.
        return enderecosList != null ? enderecosList.size() : 0;
    }

    protected class EnderecoHolder extends RecyclerView.ViewHolder {
        private final View viewTracoTrajetoAcima;
        private final View viewTracoTrajetoAbaixo;
        private final ImageView imgMarcador;
        private final TextView txtEndereco;

        public EnderecoHolder(View itemView) {
            super(itemView);

            viewTracoTrajetoAcima = itemView.findViewById(R.id.viewTracoTrajetoAcima);
            viewTracoTrajetoAbaixo = itemView.findViewById(R.id.viewTracoTrajetoAbaixo);
            imgMarcador = itemView.findViewById(R.id.imgCirculoVazado);
            txtEndereco = itemView.findViewById(R.id.txtEndereco);
        }
    }

    @Override
    public void onViewDetachedFromWindow(EnderecoHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }
}
