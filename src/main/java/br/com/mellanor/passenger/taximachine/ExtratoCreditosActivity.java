/*
 * Shows the passenger's credit wallet: a balance line and a paged statement list that loads more
 * as the user scrolls to the end. onCreate binds the views, sets the adapter and then calls
 * obterExtrato. That method sends one request per page through a single reused service. Its
 * callback stores the new balance in clienteSetupObj and posts atualizarSaldo and atualizarExtrato
 * to the handler. carregouExtratoCompleto is shared by the scroll listener, the add-credits result
 * and atualizarExtrato to decide whether another page may be requested. After credits are added
 * successfully, the list is cleared and loading starts again from position zero.
 */
package br.com.mellanor.passenger.taximachine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import br.com.mellanor.passenger.taximachine.obj.json.ObterExtratoCreditoObj;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;
import br.com.mellanor.passenger.taximachine.passageiro.adapter.ExtratoAdapter;
import br.com.mellanor.passenger.taximachine.servico.ObterExtratoCreditosService;
import br.com.mellanor.passenger.taximachine.servico.core.ICallback;
import br.com.mellanor.passenger.taximachine.util.ManagerUtil;
import br.com.mellanor.passenger.taximachine.util.ModalBottomSheet;
import br.com.mellanor.passenger.taximachine.util.StyleUtil;
import br.com.mellanor.passenger.taximachine.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class ExtratoCreditosActivity extends BaseFragmentActivity {

    /**
     * Boolean extra; when true, the balance already stored in ClienteSetupObj is shown at once
     * instead of a spinner until the first response.
     */
    public final static String INTENT_ABERTA_FROM_PAGAMENTOS = "INTENT_ABERTA_FROM_PAGAMENTOS";
    private ProgressBar pbCarregandoSaldo;
    private ImageView imgErro;
    private ClienteSetupObj clienteSetupObj;
    private TextView txtSaldo;
    private TextView txtNenhumaTransacao;
    private ObterExtratoCreditosService service;
    private ExtratoAdapter extratoAdapter;
    private TextView txtSemMaisTransacoes;
    private NestedScrollView scrollView;
    private ConstraintLayout clCarregandoExtrato;
    /**
     * Token from the last successful response; it is passed to the add-credits screen, and the add
     * button is shown only while it is non-empty.
     */
    private String jwt;
    private View viewDivisora2, viewDivisora3;
    private LinearLayout layAdicionar;
    private TextView txtAdicionar;
    private ImageView imgAdicionar;
    private ActivityResultLauncher<Intent> adicionarCreditosResultLauncher;
    /**
     * Becomes true once a page shorter than 20 items arrives, which stops the scroll listener from
     * asking for more pages.
     */
    private boolean carregouExtratoCompleto = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extrato_creditos);
        ManagerUtil.setStatusBarTransparente(this, false);

        // Holds the currency symbol and the balance; the callback writes the new balance here and
        // atualizarSaldo reads it back.
        clienteSetupObj = ClienteSetupObj.carregar(this);

        ((TextView) findViewById(R.id.layModalTitle)).setText(R.string.carteira);

        ImageButton layVoltarModalBtn = ((ImageButton) findViewById(R.id.layVoltarModalBtn));
        layVoltarModalBtn.setOnClickListener(v -> onBackPressed());

        // The back button's accessibility label depends on the activity that opened this screen.
        layVoltarModalBtn.setContentDescription(Util.getContentDescriptionVoltar(this, getUltimaActivity()));

        ((TextView) findViewById(R.id.txtSiglaMoeda)).setText(clienteSetupObj.getSiglaMoeda());

        txtSaldo = findViewById(R.id.txtSaldo);
        txtSemMaisTransacoes = findViewById(R.id.txtSemMaisTransacoes);
        txtNenhumaTransacao = findViewById(R.id.txtNenhumaTransacao);
        pbCarregandoSaldo = findViewById(R.id.pbCarregandoSaldo);
        imgErro = findViewById(R.id.imgErro);

        RecyclerView recyclerExtrato = findViewById(R.id.recyclerExtrato);
        scrollView = findViewById(R.id.scrollView);
        clCarregandoExtrato = findViewById(R.id.clCarregandoExtrato);
        viewDivisora2 = findViewById(R.id.viewDivisora2);
        viewDivisora3 = findViewById(R.id.viewDivisora3);
        layAdicionar = findViewById(R.id.layAdicionar);
        txtAdicionar = findViewById(R.id.txtAdicionar);
        imgAdicionar = findViewById(R.id.imgAdicionar);

        StyleUtil.corrigirContrasteTexto(this, txtAdicionar);
        StyleUtil.corrigirContrasteView(this, imgAdicionar);

        adicionarCreditosResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result != null) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            // The reload is skipped while a page request is still running, so a
                            // late response cannot append onto the cleared list.
                            if (service == null || !service.isRunning()) {
                                // The count is read before clearing, because the removal notice
                                // needs the old size.
                                int count = extratoAdapter.getItemCount();
                                extratoAdapter.getExtratoList().clear();
                                extratoAdapter.notifyItemRangeRemoved(0, count);
                                // The statement starts over: paging is open again and the
                                // empty-state views follow the new load.
                                carregouExtratoCompleto = false;
                                // With a null array and an empty adapter, this shows the
                                // empty-state text and hides the dividers and the "no more" text
                                // until the new first page arrives.
                                atualizarExtrato(null);

                                // The adapter is empty now, so this request starts again at
                                // position 0.
                                obterExtrato();
                            }
                        }
                    }
                });

        layAdicionar.setOnClickListener(v -> {
            Intent i = new Intent(this, AdicionarCreditosActivity.class);
            i.putExtra(AdicionarCreditosActivity.EXTRA_JWT, jwt);
            adicionarCreditosResultLauncher.launch(i);
        });

        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Carrega a próxima página ao chegar no fim da rolagem
                if (!carregouExtratoCompleto && !scrollView.canScrollVertically(1) && !service.isRunning()) {
                    obterExtrato();
                }
            }
        });

        // The adapter must exist before obterExtrato runs, since that method reads its item count
        // to build the request.
        recyclerExtrato.setAdapter(extratoAdapter = new ExtratoAdapter(this, new ArrayList<>()));

        if (getIntent().getBooleanExtra(INTENT_ABERTA_FROM_PAGAMENTOS, false)) {
            atualizarSaldo();
        } else {
            pbCarregandoSaldo.setVisibility(View.VISIBLE);
            txtSaldo.setVisibility(View.INVISIBLE);
        }

        // The first page always loads, whichever way the balance is shown.
        obterExtrato();
    }

    private void obterExtrato() {

        if (service == null) {
            // The service and its callback are created once and reused for every page.
            service = new ObterExtratoCreditosService(this, new ICallback() {
                @Override
                public void callback(String message, Serializable retorno) {

                    ObterExtratoCreditoObj retornoObterExtratoObj = null;

                    // The cast is made only after the null check. Success needs both the success
                    // flag and a non-null response.
                    if (retorno != null && (retornoObterExtratoObj = (ObterExtratoCreditoObj) retorno).isSuccess() && retornoObterExtratoObj.getResponse() != null) {

                        clienteSetupObj.setSaldoCreditos(retornoObterExtratoObj.getResponse().getSaldo());

                        ObterExtratoCreditoObj finalRetornoObterExtratoObj = retornoObterExtratoObj;
                        // UI updates go through the handler so they run on the handler's thread in
                        // the order they were posted.
                        handler.post(() -> atualizarExtrato(finalRetornoObterExtratoObj.getResponse().getExtrato()));

                        jwt = retornoObterExtratoObj.getResponse().getJwtRecargaPix();
                        layAdicionar.setVisibility(Util.ehVazio(jwt) ? View.GONE : View.VISIBLE);

                    } else {

                        handler.post(() -> atualizarExtrato(null));

                        // Falls back to the generic error text when the service gives no message.
                        ModalBottomSheet.show(ExtratoCreditosActivity.this,
                                getString(R.string.aviso),
                                Util.ehVazio(message) ? getString(R.string.erroinesperado) : message);
                    }

                    // Posted after the statement update on both paths, so the balance line and the
                    // loading panel are settled whether the request succeeded or failed.
                    handler.post(() -> {
                        atualizarSaldo();
                        clCarregandoExtrato.setVisibility(View.INVISIBLE);
                    });
                }
            });
        }

        ObterExtratoCreditoObj obj = new ObterExtratoCreditoObj();
        // The next page starts after the rows already shown; for example, with two full pages of
        // 20 rows loaded, the request starts at 40.
        obj.setPosicaoPartida(extratoAdapter.getItemCount());

        // When the request cannot be sent, a connection warning is shown and the views fall back
        // to the stored balance and the empty-state logic.
        if (!service.enviar(obj)) {

            ModalBottomSheet.show(this, getString(R.string.aviso), getString(R.string.internetNOK));

            atualizarSaldo();
            atualizarExtrato(null);
        } else {
            clCarregandoExtrato.setVisibility(View.VISIBLE);
        }
    }

    private void atualizarSaldo() {

        Float saldo = clienteSetupObj.getSaldoCreditos();

        if (saldo != null) {
            // Two decimals in the device locale; for example 12.5 becomes "12.50", or "12,50" in a
            // locale that uses a comma.
            txtSaldo.setText(String.format(Locale.getDefault(), "%.2f", saldo));
            txtSaldo.setVisibility(View.VISIBLE);
            imgErro.setVisibility(View.GONE);
        } else {
            // A null balance shows the error icon in place of the amount.
            imgErro.setVisibility(View.VISIBLE);
            txtSaldo.setVisibility(View.INVISIBLE);
        }

        // The spinner is hidden on both paths.
        pbCarregandoSaldo.setVisibility(View.GONE);
    }

    private void atualizarExtrato(ObterExtratoCreditoObj.ExtratoItem[] extratoArray) {

        // Only a real array ends paging; a length-0 array counts as short, but null (from a
        // failure or a reset) does not.
        if (extratoArray != null && extratoArray.length < 20) {
            carregouExtratoCompleto = true;
            txtSemMaisTransacoes.setVisibility(View.VISIBLE);
        }

        if (!Util.ehVazio(extratoArray)) {

            extratoAdapter.getExtratoList().addAll(new ArrayList<>(Arrays.asList(extratoArray)));
            // The insertion starts at the old size; for example, 20 rows plus 5 new gives a count
            // of 25, so the notice covers positions 20 to 24.
            extratoAdapter.notifyItemRangeInserted(extratoAdapter.getItemCount() - extratoArray.length, extratoArray.length);

            txtNenhumaTransacao.setVisibility(View.GONE);
            viewDivisora2.setVisibility(View.VISIBLE);
            viewDivisora3.setVisibility(View.VISIBLE);

        } else if (extratoAdapter.getItemCount() == 0) {

            txtNenhumaTransacao.setVisibility(View.VISIBLE);
            txtSemMaisTransacoes.setVisibility(View.GONE);
            viewDivisora2.setVisibility(View.GONE);
            viewDivisora3.setVisibility(View.GONE);
        }
    }
}
