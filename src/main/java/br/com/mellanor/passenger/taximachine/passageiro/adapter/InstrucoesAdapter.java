package br.com.mellanor.passenger.taximachine.passageiro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.mellanor.passenger.taximachine.R;

/**
 * Shows numbered instruction steps; the number shown is the position plus one, so the first step
 * reads "1".
 */
public class InstrucoesAdapter extends ArrayAdapter<String> {
	private String[] instrucoes;

	private Context ctx;

	private LayoutInflater mInflater;

	public InstrucoesAdapter(Context context, String[] instrucoes) {
		super(context, R.layout.item_etapa_instrucao, instrucoes);
		this.instrucoes = instrucoes;
		this.ctx = context;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// assign the view we are converting to a local variable
		View v = convertView;

		// first check to see if the view is null. if so, we have to inflate it.
		if (v == null) {
			// Inflated without attaching; the ListView adds the view itself.
			v = mInflater.inflate(R.layout.item_etapa_instrucao, parent, false);
		}
		// set the data to be displayed to the user
		TextView txtDescricao = v.findViewById(R.id.txtDescricao);
		TextView txtItem = v.findViewById(R.id.txtItem);

		// Reads from the array given at construction, so it must stay the same length as the
		// adapter's data.
		txtDescricao.setText(instrucoes[position]);
		txtItem.setText(String.valueOf(position + 1));

		return v;
	}
}
