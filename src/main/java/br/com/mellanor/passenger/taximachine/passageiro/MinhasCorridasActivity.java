/*
 * Pages through the client's ride history. buscarPagina asks HistoricoCorridasFinalizadasService
 * for the next page number, and the one shared callback either appends the answer for the adapter
 * or rolls the page counter back. The scroll listener calls buscarPagina whenever the list can no
 * longer scroll down, and fimDaLista plus the service's running flag stop repeat requests. Tapping
 * a row opens either the receipt overlay or the contact screen; the receipt's ride is remembered
 * in corridaRecibo for the download and lost-object actions.
 */
package br.com.mellanor.passenger.taximachine.passageiro;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.mellanor.passenger.taximachine.BaseFragmentActivity;
import br.com.mellanor.passenger.taximachine.InputFilterRemoverQuebraLinhas;
import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.mellanor.passenger.taximachine.obj.json.HistoricoCorridasFinalizadasObj;
import br.com.mellanor.passenger.taximachine.obj.json.HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson;
import br.com.mellanor.passenger.taximachine.obj.json.InformarObjetoPerdidoObj;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;
import br.com.mellanor.passenger.taximachine.obj.shared.FcmConfigObj;
import br.com.mellanor.passenger.taximachine.passageiro.adapter.HistoricoAdapter;
import br.com.mellanor.passenger.taximachine.passageiro.adapter.ListaEnderecosAdapter;
import br.com.mellanor.passenger.taximachine.servico.HistoricoCorridasFinalizadasService;
import br.com.mellanor.passenger.taximachine.servico.InformarObjetoPerdidoService;
import br.com.mellanor.passenger.taximachine.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Minhas corridas, opened from the menu: the client's rides (HistoricoAdapter), a page more each time the list is
 * scrolled to its end. A finished ride shows its receipt (VisualizacaoReciboFragment) with its route and, where the
 * company allows it, the lost-object form; a cancelled ride's "Contestar cobrança" opens the contact screen.
 */
public class MinhasCorridasActivity extends BaseFragmentActivity {

    private final List<CorridaFinalizadaJson> corridas = new ArrayList<>();
    private HistoricoAdapter adapter;
    private HistoricoCorridasFinalizadasService service;
    /**
     * pagina holds the last page requested. It starts at 0, so the first request asks for page 1.
     * fimDaLista turns true once a page comes back empty, and from then on it stops every further
     * request.
     */
    private int pagina = 0;
    private boolean fimDaLista = false;
    private View layRecibo;
    private VisualizacaoReciboFragment reciboFragment;
    private CorridaFinalizadaJson corridaRecibo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_minhas_corridas);

        ((TextView) findViewById(R.id.layModalTitle)).setText(R.string.minhas_corridas);
        findViewById(R.id.layVoltarModalBtn).setOnClickListener(v -> onBackPressed());
        layRecibo = findViewById(R.id.layRecibo);

        RecyclerView rvCorridas = findViewById(R.id.rvCorridas);
        rvCorridas.setLayoutManager(new LinearLayoutManager(this));
        adapter = new HistoricoAdapter(this, corridas);
        // Finished rides open the receipt on any tap. Cancelled rides react only to the layAcao
        // view, and rides in any other status ignore the tap.
        adapter.setOnItemClickListener((view, position) -> {
            CorridaFinalizadaJson corrida = adapter.getItem(position);
            if (StatusSolicitacaoEnum.FINALIZADO.getData().equals(corrida.getStatus_solicitacao())) {
                mostrarRecibo(corrida);
            } else if (StatusSolicitacaoEnum.CANCELADO.getData().equals(corrida.getStatus_solicitacao()) && view.getId() == R.id.layAcao) {
                // Contestar cobrança: there is no contest service, the client reaches the company through its contact page.
                startActivity(new Intent(this, SobrePassageiroActivity.class));
            }
        });
        rvCorridas.setAdapter(adapter);
        rvCorridas.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // canScrollVertically(1) returning false means the bottom is reached. This fires
                // on every scroll event there, so the guard in buscarPagina keeps it to one
                // request at a time.
                if (!recyclerView.canScrollVertically(1))
                    buscarPagina();
            }
        });

        service = new HistoricoCorridasFinalizadasService(this, (msgErro, resposta) -> handler.post(() -> {
            CorridaFinalizadaJson[] pag = resposta instanceof HistoricoCorridasFinalizadasObj && ((HistoricoCorridasFinalizadasObj) resposta).isSuccess()
                    ? ((HistoricoCorridasFinalizadasObj) resposta).getResponse() : null;
            // A failed or non-success answer undoes the increment, so the next scroll to the
            // bottom asks again for the same page. For example, when page 2 fails, pagina goes
            // from 2 back to 1 and the retry sends 2.
            if (pag == null) {
                pagina--;
                return;
            }
            // An empty page marks the end. The adapter gets a fresh list holding the rides in
            // corridas followed by this page's rows.
            fimDaLista = pag.length == 0;
            List<CorridaFinalizadaJson> todas = new ArrayList<>(corridas);
            todas.addAll(Arrays.asList(pag));
            adapter.addItems(todas);
        }));
        buscarPagina();
    }

    private void buscarPagina() {
        if (fimDaLista || service.isRunning())
            return;
        HistoricoCorridasFinalizadasObj obj = new HistoricoCorridasFinalizadasObj();
        obj.setUser_id(FcmConfigObj.carregar(this).getToken());
        obj.setCliente_id(ClienteSetupObj.carregar(this).getClienteID());
        // pagina is incremented before sending and decremented again when enviar refuses the
        // request, so it stays advanced only for a request actually sent.
        obj.setPagina(++pagina);
        if (!service.enviar(obj))
            pagina--;
    }

    private void mostrarRecibo(CorridaFinalizadaJson corrida) {
        corridaRecibo = corrida;
        // The fragment is created and committed once, with commitNow so it is attached before
        // setCorrida, and later receipts reuse it. Its close callback hides the overlay, and its
        // download callback runs baixarRecibo.
        if (reciboFragment == null) {
            reciboFragment = new VisualizacaoReciboFragment();
            reciboFragment.setCallbacks(() -> layRecibo.setVisibility(View.GONE), this::baixarRecibo);
            getSupportFragmentManager().beginTransaction().replace(R.id.flRecibo, reciboFragment).commitNow();
        }
        reciboFragment.setCorrida(corrida);

        // The route always lists the start address and adds the destination only when the ride has
        // one.
        ArrayList<String> rota = new ArrayList<>();
        rota.add(corrida.getEndereco_partida());
        if (corrida.getEndereco_destino() != null)
            rota.add(corrida.getEndereco_destino());
        RecyclerView rvRota = findViewById(R.id.rvRota);
        rvRota.setLayoutManager(new LinearLayoutManager(this));
        rvRota.setAdapter(new ListaEnderecosAdapter(this, rota));

        View btnObjetoPerdido = findViewById(R.id.btnObjetoPerdido);
        // The lost-object button follows the permission flag stored in ClienteSetupObj, read again
        // each time a receipt opens.
        btnObjetoPerdido.setVisibility(ClienteSetupObj.carregar(this).isPermitirInformarObjetoPerdido() ? View.VISIBLE : View.GONE);
        btnObjetoPerdido.setOnClickListener(v -> informarObjetoPerdido());
        layRecibo.setVisibility(View.VISIBLE);
    }

    /** The receipt page the server keeps for the ride, opened in the browser. */
    private void baixarRecibo() {
        // Uri.Builder encodes the query values. For ride 123 and client 45, the URL after the
        // server base from Util.getURL ends in
        // solicitacao/recibo?solicitacao_id=123&cliente_id=45.
        Uri recibo = Uri.parse(Util.getURL(this) + "solicitacao/recibo").buildUpon()
                .appendQueryParameter("solicitacao_id", corridaRecibo.getId())
                .appendQueryParameter("cliente_id", ClienteSetupObj.carregar(this).getClienteID()).build();
        startActivity(new Intent(Intent.ACTION_VIEW, recibo));
    }

    private void informarObjetoPerdido() {
        View form = getLayoutInflater().inflate(R.layout.dialog_objeto_perdido, null);
        EditText edtDescricao = form.findViewById(R.id.edtDescricao);
        EditText edtData = form.findViewById(R.id.edtData);
        EditText edtTelefone = form.findViewById(R.id.edtTelefone);
        edtDescricao.setFilters(new InputFilterRemoverQuebraLinhas[]{new InputFilterRemoverQuebraLinhas()});
        // The form starts with the ride's request time and the client's stored phone, both
        // editable. The description filter strips line breaks.
        edtData.setText(Util.formataDiaMesAnoHoraMinuto(corridaRecibo.getData_hora_solicitacao()));
        edtTelefone.setText(ClienteSetupObj.carregar(this).getTelefone());

        new AlertDialog.Builder(this)
                .setTitle(R.string.objeto_perdido_titulo)
                .setView(form)
                .setNegativeButton(R.string.cancelar, null)
                .setPositiveButton(R.string.objeto_perdido_enviar, (d, w) -> {
                    InformarObjetoPerdidoObj obj = new InformarObjetoPerdidoObj();
                    obj.setSolicitacaoId(corridaRecibo.getId());
                    obj.setDescricao(edtDescricao.getText().toString());
                    obj.setData(edtData.getText().toString());
                    obj.setTelefone(edtTelefone.getText().toString());
                    // An error text takes precedence. The confirmation shows only for a successful
                    // InformarObjetoPerdidoObj, and any other answer shows nothing.
                    new InformarObjetoPerdidoService(this, (msgErro, resposta) -> handler.post(() -> {
                        if (!Util.ehVazio(msgErro))
                            Util.showMessageAviso(this, msgErro);
                        else if (resposta instanceof InformarObjetoPerdidoObj && ((InformarObjetoPerdidoObj) resposta).isSuccess())
                            Util.showMessageAviso(this, R.string.objeto_perdido_enviado);
                    })).enviar(obj);
                })
                .show();
    }
}
