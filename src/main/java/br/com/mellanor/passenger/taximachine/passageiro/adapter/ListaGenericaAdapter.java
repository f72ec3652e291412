/*
 * Binds a list of ItemGenericoView rows into recycled holders inflated from one layout. Each bind
 * sets every view property from the item, clearing listeners, tints and visibility as well, so
 * nothing carries over from the row a holder showed before. Items are fixed except for the
 * trailing icon. The list can be replaced or inspected from outside, and any change needs a notify
 * call from the caller to appear.
 */
package br.com.mellanor.passenger.taximachine.passageiro.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.util.Util;

import java.util.ArrayList;
import java.util.Objects;

/**
 * A list of rows with an icon, one or two lines of text and an optional trailing icon with its own
 * click. A row with no text and no icon is a spacer.
 */
public class ListaGenericaAdapter extends RecyclerView.Adapter<ListaGenericaAdapter.ItemHolder> {

    private final LayoutInflater mInflater;
    private ArrayList<ItemGenericoView> itensList;

    public ListaGenericaAdapter(Context context, ArrayList<ItemGenericoView> itensList) {
        this.mInflater = LayoutInflater.from(context);
        // A null list becomes an empty one, so binding and contemItem start from a valid list.
        this.itensList = itensList != null ? itensList : new ArrayList<>();
    }

    public ArrayList<ItemGenericoView> getItensList() {
        return itensList;
    }

    /**
     * Replaces the list without notifying.
     */
    public void setItensList(ArrayList<ItemGenericoView> itensList) {
        this.itensList = itensList;
    }

    /**
     * Whether a row already shows these two lines.
     */
    public boolean contemItem(String primeiraLinha, String segundaLinha) {
        for (ItemGenericoView item : itensList) {
            // Objects.equals lets null match null, so contemItem(null, null) finds a row whose two
            // lines are both null, such as a spacer.
            if (Objects.equals(item.texto1, primeiraLinha) && Objects.equals(item.texto2, segundaLinha)) {
                return true;
            }
        }
        return false;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemHolder(mInflater.inflate(R.layout.lista_generica_item, parent, false));
    }

    @Override
    public int getItemCount() {
        // The null check covers a null list passed to setItensList, which then shows no rows.
        return itensList != null ? itensList.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        ItemGenericoView item = itensList.get(position);
        // A spacer hides the whole text block. Its leading icon is null by definition, while a
        // trailing icon still shows if one is set.
        boolean espaco = item.texto1 == null && item.icone == null;
        holder.llTextos.setVisibility(espaco ? View.GONE : View.VISIBLE);
        holder.txtPrimeiraLinha.setText(item.texto1);
        holder.txtPrimeiraLinha.setTypeface(null, item.destaque ? Typeface.BOLD : Typeface.NORMAL);
        holder.txtSegundaLinha.setText(item.texto2);
        // A null or empty second line is hidden, so single-line rows keep no empty gap.
        holder.txtSegundaLinha.setVisibility(Util.ehVazio(item.texto2) ? View.GONE : View.VISIBLE);
        // The leading icon never gets a click or accessibility text; only the trailing one does.
        configurarIcone(holder.imgIcone, item.icone, item.cor, null, null);
        configurarIcone(holder.imgIconeFinal, item.iconeFinal, item.corIconeFinal, item.clickIconeFinal, item.acessibilidadeIcone);
        holder.itemView.setOnClickListener(item.click);
        // setOnClickListener(null) leaves the view clickable, so clickability is reset explicitly
        // for rows without a click.
        holder.itemView.setClickable(item.click != null);
        holder.itemView.setContentDescription(item.acessibilidadeItem);
    }

    private static void configurarIcone(ImageView img, Integer icone, Integer cor, View.OnClickListener click, String acessibilidade) {
        // With no icon the image is hidden, and any listener left from an earlier bind is dropped.
        if (icone == null) {
            img.setVisibility(View.GONE);
            img.setOnClickListener(null);
            return;
        }
        img.setVisibility(View.VISIBLE);
        img.setImageResource(icone);
        // A null color removes the tint instead of keeping the one from the holder's earlier row.
        img.setImageTintList(cor != null ? ColorStateList.valueOf(cor) : null);
        img.setOnClickListener(click);
        // Same reason as for the row: a null listener alone would leave a recycled icon clickable.
        img.setClickable(click != null);
        img.setContentDescription(acessibilidade);
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        /**
         * The views are looked up once per holder, so binding does not call findViewById again.
         */
        private final ImageView imgIcone, imgIconeFinal;
        private final View llTextos;
        private final TextView txtPrimeiraLinha, txtSegundaLinha;

        public ItemHolder(View itemView) {
            super(itemView);
            imgIcone = itemView.findViewById(R.id.imgIcone);
            imgIconeFinal = itemView.findViewById(R.id.imgIconeFinal);
            llTextos = itemView.findViewById(R.id.llTextos);
            txtPrimeiraLinha = itemView.findViewById(R.id.txtPrimeiraLinha);
            txtSegundaLinha = itemView.findViewById(R.id.txtSegundaLinha);
        }
    }

    /**
     * One row: id, two lines, leading and trailing icons with their tints, the row's and the
     * trailing icon's clicks, whether the first line is highlighted (a link to another list) and
     * the accessibility texts of the trailing icon and of the row.
     */
    public static class ItemGenericoView {
        private final int id;
        private final String texto1, texto2;
        private final Integer icone, cor, corIconeFinal;
        /**
         * Not final, so setTailingDrawable can swap the trailing icon after creation; the new icon
         * shows when the row is bound again.
         */
        private Integer iconeFinal;
        private final View.OnClickListener click, clickIconeFinal;
        private final boolean destaque;
        private final String acessibilidadeIcone, acessibilidadeItem;

        public ItemGenericoView(int id, String texto1, String texto2, Integer icone, Integer iconeFinal, Integer cor, Integer corIconeFinal,
                                View.OnClickListener click, View.OnClickListener clickIconeFinal, String acessibilidadeItem) {
            // Short form: the first line is not highlighted and the trailing icon has no
            // accessibility text.
            this(id, texto1, texto2, icone, iconeFinal, cor, corIconeFinal, click, clickIconeFinal, false, null, acessibilidadeItem);
        }

        public ItemGenericoView(int id, String texto1, String texto2, Integer icone, Integer iconeFinal, Integer cor, Integer corIconeFinal,
                                View.OnClickListener click, View.OnClickListener clickIconeFinal, boolean destaque,
                                String acessibilidadeIcone, String acessibilidadeItem) {
            this.id = id;
            this.texto1 = texto1;
            this.texto2 = texto2;
            this.icone = icone;
            this.iconeFinal = iconeFinal;
            this.cor = cor;
            this.corIconeFinal = corIconeFinal;
            this.click = click;
            this.clickIconeFinal = clickIconeFinal;
            this.destaque = destaque;
            this.acessibilidadeIcone = acessibilidadeIcone;
            this.acessibilidadeItem = acessibilidadeItem;
        }

        public int getId() {
            return id;
        }

        /**
         * Changes only the item; the adapter must be notified for the row to redraw.
         */
        public void setTailingDrawable(Integer iconeFinal) {
            this.iconeFinal = iconeFinal;
        }
    }
}
