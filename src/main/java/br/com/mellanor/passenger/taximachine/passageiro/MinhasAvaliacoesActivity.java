/*
 * Builds a request from the stored push token and client id and sends it to
 * ListarAvaliacoesService once, on creation. A successful answer becomes one clickable row per
 * rating inside llAvaliacoes. Any other answer only shows the service's error text, if it sent
 * one.
 */
package br.com.mellanor.passenger.taximachine.passageiro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.mellanor.passenger.taximachine.BaseFragmentActivity;
import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.obj.json.ListaAvaliacoesObj;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;
import br.com.mellanor.passenger.taximachine.obj.shared.FcmConfigObj;
import br.com.mellanor.passenger.taximachine.servico.ListarAvaliacoesService;
import br.com.mellanor.passenger.taximachine.util.Util;

/**
 * Minhas avaliações, aberta do menu: as avaliações que o passageiro deu (ListarAvaliacoesService), uma linha cada; uma
 * linha abre o seu detalhe (MinhasAvaliacoesDetalheActivity, com a avaliação em Intent.EXTRA_INTENT).
 */
public class MinhasAvaliacoesActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_minhas_avaliacoes);

        ((TextView) findViewById(R.id.layModalTitle)).setText(R.string.minhas_avaliacoes_titulo);
        findViewById(R.id.layVoltarModalBtn).setOnClickListener(v -> onBackPressed());

        ListaAvaliacoesObj obj = new ListaAvaliacoesObj();
        obj.setUser_id(FcmConfigObj.carregar(this).getToken());
        obj.setCliente_id(ClienteSetupObj.carregar(this).getClienteID());
        // The callback is posted through handler before it touches any view. A response that is
        // not a successful ListaAvaliacoesObj falls to the error branch, where an empty error text
        // shows nothing.
        new ListarAvaliacoesService(this, (msgErro, resposta) -> handler.post(() -> {
            if (resposta instanceof ListaAvaliacoesObj && ((ListaAvaliacoesObj) resposta).isSuccess()) {
                mostrarAvaliacoes(((ListaAvaliacoesObj) resposta).getResponse());
            } else if (!Util.ehVazio(msgErro)) {
                Util.showMessageAviso(this, msgErro);
            }
        })).enviar(obj);
    }

    private void mostrarAvaliacoes(ListaAvaliacoesObj.Avaliacao[] avaliacoes) {
        // The empty-state text is visible exactly when Util.ehVazio judges the array empty. A null
        // array then returns before llAvaliacoes is looked up.
        findViewById(R.id.txtSemAvaliacoes).setVisibility(Util.ehVazio(avaliacoes) ? View.VISIBLE : View.GONE);
        if (avaliacoes == null)
            return;
        LinearLayout llAvaliacoes = findViewById(R.id.llAvaliacoes);
        for (ListaAvaliacoesObj.Avaliacao avaliacao : avaliacoes) {
            // Each row is a TextView styled as MenuItem, with the name, the formatted request
            // date-time and the grade. Its tap passes that same Avaliacao object to the detail
            // screen as a Serializable extra.
            TextView linha = new TextView(this, null, 0, R.style.MenuItem);
            linha.setText(getString(R.string.avaliacao_linha, avaliacao.getNome(),
                    Util.formataDiaMesAnoHoraMinuto(avaliacao.getData_hora_solicitacao()), avaliacao.getNota()));
            linha.setOnClickListener(v -> startActivity(new Intent(this, MinhasAvaliacoesDetalheActivity.class)
                    .putExtra(Intent.EXTRA_INTENT, avaliacao)));
            llAvaliacoes.addView(linha, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
