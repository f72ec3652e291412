/*
 * Shows a favorite driver's details by reusing MinhasAvaliacoesDetalheActivity with its trip and
 * rating parts hidden. The driver arrives through setExternalData and is stored in taxista.
 * inicializarView, buscarDadosTaxista, mostrarHeader and getSolicitacaoId all read it, so it must
 * be set before any of them runs. buscarDadosTaxista makes no request: it copies the driver's id,
 * photo, name and average rating into a DetalhesTaxistaJson and renders it at once.
 */
package br.com.mellanor.passenger.taximachine.passageiro;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import br.com.mellanor.passenger.taximachine.obj.enumerator.StatusTaxiEnum;
import br.com.mellanor.passenger.taximachine.obj.json.DetalhesTaxistaObj;
import br.com.mellanor.passenger.taximachine.obj.json.ListaTaxistasFavoritosObj;

import java.io.Serializable;

public class MeusTaxistasFavoritosDetalhesActivity extends MinhasAvaliacoesDetalheActivity {
	
	private ListaTaxistasFavoritosObj.TaxistaFavorito taxista;
	private View layDadosPagamento;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void inicializarView() {
		super.inicializarView();
		// The call button is hidden for a busy driver; INVISIBLE keeps its space, so the layout
		// does not shift.
		if (StatusTaxiEnum.OCUPADO.getData().equals(taxista.getStatusTaxi())) {
			btnChamar.setVisibility(View.INVISIBLE);
		}else{
			btnChamar.setVisibility(View.VISIBLE);
		}
		// Hides the base screen's message, rating, distance, time, map, departure, order-number
		// and payment views, none of which buscarDadosTaxista fills.
		findViewById(br.com.mellanor.passenger.taximachine.R.id.txtLabelMensagem).setVisibility(View.GONE);
		findViewById(br.com.mellanor.passenger.taximachine.R.id.txtMensagem).setVisibility(View.GONE);
		findViewById(br.com.mellanor.passenger.taximachine.R.id.layAvaliacao).setVisibility(View.GONE);
		
		findViewById(br.com.mellanor.passenger.taximachine.R.id.txtLabelPercorrido).setVisibility(View.GONE);	
		findViewById(br.com.mellanor.passenger.taximachine.R.id.txtLabelTempo).setVisibility(View.GONE);
		txtTempo.setVisibility(View.GONE);
		txtPercorrido.setVisibility(View.GONE);
		mapViewFragment.getView().setVisibility(View.GONE);
		findViewById(br.com.mellanor.passenger.taximachine.R.id.laySaida).setVisibility(View.GONE);
		findViewById(br.com.mellanor.passenger.taximachine.R.id.layNumOS).setVisibility(View.GONE);
		layDadosPagamento = findViewById(br.com.mellanor.passenger.taximachine.R.id.layDadosPagamento);
		layDadosPagamento.setVisibility(View.GONE);
	}
	
	@Override
	protected void buscarDadosTaxista() {
		DetalhesTaxistaObj obj = new DetalhesTaxistaObj();
		DetalhesTaxistaObj.DetalhesTaxistaJson tJson = obj.new DetalhesTaxistaJson();
		DetalhesTaxistaObj.Taxista t = obj.new Taxista();
		t.setId(taxista.getId());
		t.setFoto_rosto_id(taxista.getFotoRostoId());
		t.setFoto_rosto_url(taxista.getFotoRostoUrl());
		t.setNome(taxista.getNome());
		t.setAvaliacao_media(taxista.getAvaliacaoMedia());
		tJson.setTaxista(t);
		// The base field is assigned before preencherTela so the render uses this locally built
		// data.
		this.detalheTaxista = tJson;
		preencherTela();
	}
	
	@Override
	protected void setExternalData(Serializable serializable) {
		taxista = (ListaTaxistasFavoritosObj.TaxistaFavorito) serializable;
	}
	
	@Override
	protected void mostrarHeader(TextView txtHeader) {
		// Header keeps at most the first two words of the name, separated by a space. For
		// "Ana Maria Souza" it shows "Ana Maria".
		String[] palavras = taxista.getNome().split(" ");
		String nomeCabecalho = "";
		for (int i = 0; i < palavras.length; i++) {
			nomeCabecalho += (i == 0 ? "" : " ") + palavras[i];
			if (i == 1) break;
		}
		txtHeader.setText(nomeCabecalho);
	}
	
	@Override
	protected String getSolicitacaoId() {
		// Returns the driver id where the base screen asks for a request id.
		return taxista.getId();
	}
	
	@Override
	protected boolean isMeusTaxistas() {
		return true;
	}


}
