/*
 * Shows one rated ride. The Avaliacao from the intent is kept, views are bound, the header is set,
 * and then ObterDetalhesTaxistaService is asked for the driver by taxista_id. Only when that
 * answer succeeds does preencherTela fill the driver block and, unless isMeusTaxistas returns
 * true, the ride block and the start-point map. The protected hooks are the points a subclass
 * changes, and onCreate calls them in a fixed order.
 */
package br.com.mellanor.passenger.taximachine.passageiro;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.mellanor.passenger.taximachine.BaseFragmentActivity;
import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.obj.enumerator.TipoPagamentoEnum;
import br.com.mellanor.passenger.taximachine.obj.json.DetalhesTaxistaObj;
import br.com.mellanor.passenger.taximachine.obj.json.ListaAvaliacoesObj;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;
import br.com.mellanor.passenger.taximachine.servico.ObterDetalhesTaxistaService;
import br.com.mellanor.passenger.taximachine.util.Util;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.Serializable;

/**
 * Detalhe de uma avaliação do passageiro (Intent.EXTRA_INTENT): o condutor da corrida, buscado por buscarDadosTaxista,
 * a nota dada, tempo e distância, o mapa da corrida, a saída, o número do pedido e o pagamento. O botão chamar abre a
 * seleção de endereços com esse condutor. MeusTaxistasFavoritosDetalhesActivity reaproveita a tela para um favorito.
 */
public class MinhasAvaliacoesDetalheActivity extends BaseFragmentActivity {

    /**
     * These are protected so a subclass sharing this screen reaches the same views and the fetched
     * driver. detalheTaxista stays null until buscarDadosTaxista succeeds.
     */
    protected Button btnChamar;
    protected TextView txtTempo;
    protected TextView txtPercorrido;
    protected Fragment mapViewFragment;
    protected DetalhesTaxistaObj.DetalhesTaxistaJson detalheTaxista;

    private ListaAvaliacoesObj.Avaliacao avaliacao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_minhas_avaliacoes_detalhe);

        // This must run first, because buscarDadosTaxista reads the taxista id from the object
        // stored here.
        setExternalData(getIntent().getSerializableExtra(Intent.EXTRA_INTENT));
        inicializarView();
        mostrarHeader(findViewById(R.id.layModalTitle));
        buscarDadosTaxista();
    }

    protected void inicializarView() {
        findViewById(R.id.layVoltarModalBtn).setOnClickListener(v -> onBackPressed());
        btnChamar = findViewById(R.id.btnChamar);
        txtTempo = findViewById(R.id.txtTempo);
        txtPercorrido = findViewById(R.id.txtPercorrido);
        mapViewFragment = getSupportFragmentManager().findFragmentById(R.id.mapViewFragment);

        btnChamar.setOnClickListener(v -> {
            // Taps before the driver details arrive, or after a failed request, do nothing,
            // because the id passed on comes from detalheTaxista.
            if (detalheTaxista == null)
                return;
            // O condutor vai no extra que a seleção de endereços lê e repassa às estimativas.
            Intent intent = new Intent(this, SelecaoEnderecosActivity.class);
            intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, detalheTaxista.getTaxista().getId());
            startActivity(intent);
        });
    }

    protected void setExternalData(Serializable serializable) {
        // The cast requires the extra to be a ListaAvaliacoesObj.Avaliacao, which is what
        // MinhasAvaliacoesActivity puts in it.
        avaliacao = (ListaAvaliacoesObj.Avaliacao) serializable;
    }

    protected void mostrarHeader(TextView txtHeader) {
        txtHeader.setText(R.string.avaliacao_detalhe_titulo);
    }

    protected String getSolicitacaoId() {
        return avaliacao.getSolicitacao_id();
    }

    protected boolean isMeusTaxistas() {
        return false;
    }

    /**
     * Os dados do condutor da corrida avaliada, que a lista de avaliações não traz.
     */
    protected void buscarDadosTaxista() {
        DetalhesTaxistaObj obj = new DetalhesTaxistaObj();
        obj.setTaxista_id(avaliacao.getTaxista_id());
        // The answer is posted through handler before the views change. A failure leaves
        // detalheTaxista null, so neither the screen nor the call button fill in, and an error
        // text shows only when one came.
        new ObterDetalhesTaxistaService(this, (msgErro, resposta) -> handler.post(() -> {
            if (resposta instanceof DetalhesTaxistaObj && ((DetalhesTaxistaObj) resposta).isSuccess()) {
                detalheTaxista = ((DetalhesTaxistaObj) resposta).getResponse();
                preencherTela();
            } else if (!Util.ehVazio(msgErro)) {
                Util.showMessageAviso(this, msgErro);
            }
        })).enviar(obj);
    }

    protected void preencherTela() {
        // This runs only after a successful driver fetch, so detalheTaxista is set here. The photo
        // is loaded with Glide only when its URL is not empty.
        DetalhesTaxistaObj.Taxista taxista = detalheTaxista.getTaxista();
        ((TextView) findViewById(R.id.txtNomeTaxista)).setText(taxista.getNome());
        ((TextView) findViewById(R.id.txtAvaliacaoMedia)).setText(getString(R.string.avaliacao_media, taxista.getAvaliacao_media()));
        if (!Util.ehVazio(taxista.getFoto_rosto_url()))
            Glide.with(this).load(taxista.getFoto_rosto_url()).into((ImageView) findViewById(R.id.imgFotoTaxista));
        // Um favorito não tem corrida: só o condutor.
        if (isMeusTaxistas())
            return;

        ((TextView) findViewById(R.id.txtNota)).setText(getString(R.string.avaliacao_nota, avaliacao.getNota()));
        ((TextView) findViewById(R.id.txtMensagem)).setText(avaliacao.getComentario());
        // Time and distance go into the shared protected fields. The payment line joins the
        // payment type's name with the fare, formatted in the client's stored currency code.
        txtTempo.setText(getString(R.string.avaliacao_tempo, avaliacao.getTempo_corrida()));
        txtPercorrido.setText(getString(R.string.avaliacao_distancia, avaliacao.getDistancia_percorrida()));
        ((TextView) findViewById(R.id.txtSaida)).setText(Util.formataDiaMesAnoHoraMinuto(avaliacao.getData_hora_solicitacao())
                + "\n" + avaliacao.getEndereco_partida());
        ((TextView) findViewById(R.id.txtNumOS)).setText(getSolicitacaoId());
        ((TextView) findViewById(R.id.txtPagamento)).setText(TipoPagamentoEnum.getNomeForTipoPag(this, avaliacao.getTipo_pagamento())
                + " " + Util.formatarMoeda(avaliacao.getValor_corrida(), ClienteSetupObj.carregar(this).getSiglaMoeda()));
        // The start marker and camera (zoom 15) appear only when both coordinates are present.
        // mapViewFragment is cast to SupportMapFragment, and the marker waits for getMapAsync to
        // deliver the map.
        if (avaliacao.getLat_partida() != null && avaliacao.getLng_partida() != null) {
            LatLng saida = new LatLng(avaliacao.getLat_partida(), avaliacao.getLng_partida());
            ((SupportMapFragment) mapViewFragment).getMapAsync(mapa -> {
                mapa.addMarker(new MarkerOptions().position(saida));
                mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(saida, 15));
            });
        }
    }
}
