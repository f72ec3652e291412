package br.com.mellanor.passenger.taximachine.passageiro;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.Slide;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.obj.json.CategoriaObj;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;
import br.com.mellanor.passenger.taximachine.obj.shared.FormaPagamentoSetupObj;
import br.com.mellanor.passenger.taximachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.mellanor.passenger.taximachine.passageiro.adapter.DescontoCategoriaAdapter;
import br.com.mellanor.passenger.taximachine.util.CrashUtil;
import br.com.mellanor.passenger.taximachine.util.IBasicCallback;
import br.com.mellanor.passenger.taximachine.util.ModalBottomSheet;
import br.com.mellanor.passenger.taximachine.util.StyleUtil;
import br.com.mellanor.passenger.taximachine.util.Util;

import java.util.ArrayList;

public class DescontoFragment extends Fragment {

    private static final String SIGLA_MOEDA = "SIGLA_MOEDA";
    private static final String VALOR_INTEGRAL = "VALOR_INTEGRAL";
    private static final String VALOR_PENDENTE = "VALOR_PENDENTE";
    private static final String PADDING_TOP = "PADDING_TOP";

    //Componentes
    private String siglaMoeda;
    private int paddingTop = 0;

    private ConstraintLayout clEstimativa;
    private ConstraintLayout clValorEstimado;
    private TextView txtValorFinal;
    private TextView txtNomeCategoria;
    private RecyclerView recyclerDescontos;
    private Button btnConfirmar;

    //Adapter para a lista de descontos
    private DescontoCategoriaAdapter descontosAdapter;

    //Dados para as estimativas
    private CategoriaObj.EstimativaPagamentoObj[] estimativasPagamento;
    private FormaPagamentoSetupObj pagamentoSetupObj;//Objeto SharedPretendece que contem os dados de pagamentos utilizados na tela

    //Callbacks para interagir com outras telas/fragments
    private IBasicCallback onBackPressed;
    private IBasicCallback onConfirmarCorrida;

    /**
     * Cria o fragment com os argumentos informados
     *
     * @param valorPendente Os valores parciais podem ser nulos
     */
    public static DescontoFragment newInstance(String siglaMoeda,
                                               int paddingTop,
                                               Float valorIntegral,
                                               Float valorPendente) {
        DescontoFragment descontoFragment = new DescontoFragment();

        // Define os parâmetros de Argumentos para utilizar
        Bundle bundle = new Bundle();
        bundle.putString(SIGLA_MOEDA, siglaMoeda);
        bundle.putInt(PADDING_TOP, paddingTop);

        // The full value is stored only when given; a reader must allow for the key being absent.
        if (valorIntegral != null)
            bundle.putFloat(VALOR_INTEGRAL, valorIntegral);

        // A null pending value is stored as 0, so VALOR_PENDENTE is always present in the
        // arguments.
        if (valorPendente == null)
            bundle.putFloat(VALOR_PENDENTE, 0);
        else
            bundle.putFloat(VALOR_PENDENTE, valorPendente);

        descontoFragment.setArguments(bundle);

        return descontoFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the symbol stays null and the top padding stays 0.
        if (getArguments() != null) {

            //Recebe os dados da view criadora
            siglaMoeda = getArguments().getString(SIGLA_MOEDA,
                    getContext() != null ? getContext().getString(R.string.simboloDinheiro) : null);
            paddingTop = getArguments().getInt(PADDING_TOP);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_desconto, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageButton layVoltarBtn = view.findViewById(R.id.layVoltarModalBtn);
        layVoltarBtn.setOnClickListener(v -> getActivity().onBackPressed());
        layVoltarBtn.setContentDescription(getString(R.string.botao_voltar_confirmar_partida));

        TextView layModalTitle = view.findViewById(R.id.layModalTitle);
        layModalTitle.setText(R.string.desconto);

        // The padding is applied before the context check, so it holds even if the rest of the
        // setup is skipped.
        view.setPadding(0, paddingTop, 0, 0);

        Context context = getContext();
        // With no attached context, the fields below stay null, and atualizarView would fail on
        // btnConfirmar if it were called later.
        if (context == null) return;

        btnConfirmar = view.findViewById(R.id.btnConfirmar);
        clEstimativa = view.findViewById(R.id.clEstimativa);
        clValorEstimado = view.findViewById(R.id.clValorEstimado);
        txtValorFinal = view.findViewById(R.id.txtValorFinal);
        txtNomeCategoria = view.findViewById(R.id.txtNomeCategoria);
        recyclerDescontos = view.findViewById(R.id.recyclerDescontos);

        TextView txtSujeitoAlteracao = view.findViewById(R.id.txtSujeitoAlteracao);
        String sujeitoAlteracao = Util.getStringInicialMaiuscula(txtSujeitoAlteracao.getText().toString());
        txtSujeitoAlteracao.setText(sujeitoAlteracao);

        //Corrige o contraste do texto do botão
        StyleUtil.corrigirContrasteTextoButton(context, btnConfirmar);

        // Confirming does nothing when no callback was set through setCallbacks.
        btnConfirmar.setOnClickListener(v -> {  //Executa o Callback criado pela tela pai
            if (DescontoFragment.this.onConfirmarCorrida != null)
                DescontoFragment.this.onConfirmarCorrida.callback();
        });

        atualizarView();
    }

    /**
     * Atualiza seu conteúdo conforme ele foi preenchido em NovaSolicitacao
     */
    public void atualizarView() {
        // This calls the parent onResume each time the view is refreshed, not just when the
        // fragment resumes.
        super.onResume();

        Context context = getContext();
        if (context == null) return;

        //Carrega o objeto para obter a categoria selecionada e estimativas
        NovaSolicitacaoSetupObj novaSolicitacaoSetupObj = NovaSolicitacaoSetupObj.carregar(context);

        //Valida se a categoria selecionada existe para obter as estimativas
        if (novaSolicitacaoSetupObj.getCategoriaObj() == null) {
            exibirErro(getString(R.string.erroObterCategoriasEstimativas));
            return;
        }

        //Carrega a forma de pagamento selecionada
        pagamentoSetupObj = FormaPagamentoSetupObj.carregar(context);

        // Without a payment type there is no key for picking estimates, so the screen shows an
        // error and stops.
        if (pagamentoSetupObj.getTipoPagamento() == null) {
            exibirErro(getString(R.string.erroObterFormasPagamentos));
            return;
        }

        //Carrega as estimativas para a forma de pagamento selecionada
        estimativasPagamento = novaSolicitacaoSetupObj.getCategoriaObj().getEstimativaPagamentos(pagamentoSetupObj.getTipoPagamento().getTipo());
        if (Util.ehVazio(estimativasPagamento)) {
            exibirErro(getString(R.string.erroObterCategoriasEstimativas));
            return;
        }

        //Atualiza o texto do botão com o nome da categoria selecionada
        btnConfirmar.setText(getString(R.string.confirmarCategoria, novaSolicitacaoSetupObj.getCategoriaObj().getNome()));

        //Define a visibilidade dos dados da estimativa da corrida
        if (!ClienteSetupObj.carregar(context).getExibir_estimativa_corrida()) {
            // Only the estimate block is hidden here; nothing makes it visible again on a later
            // refresh.
            clEstimativa.setVisibility(View.GONE);
        }
        else {
            //Preenche o texto com o nome da categoria
            txtNomeCategoria.setText(getString(R.string.categoria_x, novaSolicitacaoSetupObj.getCategoriaObj().getNome()));
        }

        ArrayList<DescontoCategoriaAdapter.DescontoView> dadosDescontos = new ArrayList<>();
        // -1 means no earlier discount matched any estimate; the button and value panel are turned
        // off below.
        int posDescontoSelecionado = -1;
        for (int i = 0; i < estimativasPagamento.length; i++) {
            // An estimate with no discount percentage is logged and left out of the list, so the
            // row's list position (dadosDescontos.size()) is what selects it, not i.
            if (estimativasPagamento[i].getPercDesconto() == null) {
                CrashUtil.logException(new Exception("Porcentagem de desconto da EstimativaPagamento nula."));
                continue;
            }

            //Pré seleciona o item de desconto utilzado anteriormente, caso exista
            if (pagamentoSetupObj.getDesconto() != null &&
                    estimativasPagamento[i].getPercDesconto().floatValue() == pagamentoSetupObj.getDesconto().getPercDesconto().floatValue()
            ) {
                preencherDetalhes(i);
                posDescontoSelecionado = dadosDescontos.size();
            }

            // i is copied so the click listener captures this iteration's index.
            int index = i;
            int posicao = dadosDescontos.size();
            dadosDescontos.add(new DescontoCategoriaAdapter.DescontoView(
                    estimativasPagamento[i].getPercDesconto(),
                    estimativasPagamento[i].getQtdMotoristas(),
                    new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click updates the stored discount on the in-memory object only. No save
                    // is done here.
                    descontosAdapter.setPosItemSelecionado(posicao);

                    //Salva o desconto selecionado
                    pagamentoSetupObj.setDesconto(estimativasPagamento[index]);
                    // The button may have been disabled because nothing was preselected. A click
                    // enables it.
                    if (!btnConfirmar.isEnabled())
                        btnConfirmar.setEnabled(true);

                    preencherDetalhes(index);
                }
            }));
        }

        //Atualiza a lista de descontos disponíveis
        descontosAdapter = new DescontoCategoriaAdapter(context, dadosDescontos, posDescontoSelecionado);
        recyclerDescontos.setAdapter(descontosAdapter);

        //Desabilita os botões/detalhes se nenhum desconto for selecionado
        if (posDescontoSelecionado == -1) {
            btnConfirmar.setEnabled(false);
            clValorEstimado.setVisibility(View.GONE);
        }

    }

    /**
     * Define os Callbacks para utilizar com as variaveis
     * correspondentes
     *
     * @param onBackPressed     Ao voltar para a tela anterior
     * @param onConfirmar       Ao tentar confirmar a seleção
     */
    public void setCallbacks(IBasicCallback onBackPressed,
                             IBasicCallback onConfirmar) {
        this.onBackPressed = onBackPressed;
        this.onConfirmarCorrida = onConfirmar;
    }

    /**
     * Closing the warning runs the back callback if one was set, which leaves the screen.
     */
    private void exibirErro(String message) {
        ModalBottomSheet.show(getContext(), getString(R.string.aviso), message, false, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (DescontoFragment.this.onBackPressed != null)
                    DescontoFragment.this.onBackPressed.callback();
            }
        });
    }

    /**
     * Preenche os dados de estimativa
     */
    private void preencherDetalhes(int index) {
        CategoriaObj.EstimativaPagamentoObj estimativaSelecionada
                = estimativasPagamento[index];

        //Trata os dados para caso a estimativa esteja vazia
        if (estimativaSelecionada.getValorEstimativa() != null) {
            txtValorFinal
                    .setText(Util.getValorDinheiroFormatado(getContext(), siglaMoeda, estimativaSelecionada.getValorEstimativa()));
            // The slide runs only when the panel changes from hidden to shown, not when switching
            // between items that both have a value.
            if (clValorEstimado.getVisibility() != View.VISIBLE) {
                Transition slideTransition = new Slide(Gravity.BOTTOM);
                // The duration is in milliseconds: 200 ms.
                slideTransition.setDuration(200);
                slideTransition.addTarget(clValorEstimado);
                TransitionManager.beginDelayedTransition(clEstimativa, slideTransition);
                clValorEstimado.setVisibility(View.VISIBLE);
            }
        } else {
            clValorEstimado.setVisibility(View.GONE);
        }
    }
}
