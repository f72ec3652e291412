/*
 * Shows the saved favourite addresses in a list and lets the user pick one or delete one.
 * atualizarLista reads the favourites from storage, using the pending request's origin as the
 * reference point. It appends one row per address to the adapter's own list, which is kept across
 * refreshes. The row tap and the back button call the callbacks given to setCallbacks. Deleting an
 * address resolves it, asks for confirmation, removes it through EnderecoUtil and then rebuilds
 * the list.
 */
package br.com.mellanor.passenger.taximachine.passageiro;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.obj.json.ListaEnderecosObj;
import br.com.mellanor.passenger.taximachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.mellanor.passenger.taximachine.obj.telas.DadosEnderecoObj;
import br.com.mellanor.passenger.taximachine.obj.telas.EnderecoObj;
import br.com.mellanor.passenger.taximachine.passageiro.adapter.ListaGenericaAdapter;
import br.com.mellanor.passenger.taximachine.util.CrashUtil;
import br.com.mellanor.passenger.taximachine.util.EnderecoUtil;
import br.com.mellanor.passenger.taximachine.util.IBasicCallback;
import br.com.mellanor.passenger.taximachine.util.ISimpleCallback;
import br.com.mellanor.passenger.taximachine.util.ModalBottomSheet;
import br.com.mellanor.passenger.taximachine.util.Util;

import java.util.ArrayList;

public class EnderecosFavoritosFragment extends Fragment {

    /**
     * Kept for the fragment's lifetime, and the delete callbacks read this field when they finish,
     * not a captured copy.
     */
    private ListaGenericaAdapter adapter;

    //Callbacks para interagir com outras telas/fragments
    private IBasicCallback onBackPressed;
    /**
     * Read only while rows are built, so it has to be set before atualizarLista runs for the rows
     * to be clickable.
     */
    private ISimpleCallback<DadosEnderecoObj> onEnderecoSelecionado;

    // Componentes
    private RecyclerView recyclerFavoritos;
    private TextView txtNenhumFavorito;

    /**
     * Takes no arguments; everything the screen shows comes from storage when the list is filled.
     */
    public static EnderecosFavoritosFragment newInstance() {
        return new EnderecosFavoritosFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_enderecos_favoritos, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageButton layVoltarBtn = view.findViewById(R.id.layVoltarModalBtn);
        // Closing is left to the parent through the callback; with no callback set, tapping back
        // does nothing here.
        layVoltarBtn.setOnClickListener(v -> {
            if (EnderecosFavoritosFragment.this.onBackPressed != null)
                EnderecosFavoritosFragment.this.onBackPressed.callback();
        });
        layVoltarBtn.setContentDescription(getString(R.string.botao_voltar_selecao_enderecos));

        TextView layModalTitle = view.findViewById(R.id.layModalTitle);
        layModalTitle.setText(R.string.meusFavoritos);

        recyclerFavoritos = view.findViewById(R.id.recyclerFavoritos);
        txtNenhumFavorito = view.findViewById(R.id.txtNenhumFavorito);

        // The first fill happens as soon as the view exists, so callbacks set after this point
        // only reach rows built by a later atualizarLista call.
        atualizarLista();
    }

    /**
     * Define os Callbacks para utilizar com as variaveis
     * correspondentes
     *
     * @param onBackPressed      Ao voltar para a tela anterior
     * @param onEnderecoSelecionado  Ao selecionar um endereço
     */
    public void setCallbacks(IBasicCallback onBackPressed,
                             ISimpleCallback<DadosEnderecoObj> onEnderecoSelecionado) {
        this.onBackPressed = onBackPressed;
        this.onEnderecoSelecionado = onEnderecoSelecionado;
    }

    /**
     * Preenche e atualiza a lista de endereço favoritos
     */
    public void atualizarLista() {
        Context context = getContext();
        // Besides a context, this needs recyclerFavoritos and txtNenhumFavorito, which exist only
        // after onViewCreated.
        if (context == null) return;

        // The adapter is created once. Later refreshes clear its list instead of replacing it, and
        // a RecyclerView made again with the fragment's view is given the same adapter.
        if (adapter == null) {
            ArrayList<ListaGenericaAdapter.ItemGenericoView> itensList = new ArrayList<>();
            adapter = new ListaGenericaAdapter(context, itensList);
        }
        else
            adapter.setItensList(new ArrayList<>());

        //Atualiza o adapter do recyclerview
        if (recyclerFavoritos.getAdapter() != adapter)
            recyclerFavoritos.setAdapter(adapter);

        //Obtém os endereços favoritos, usando a origem da solicitação como referência
        ListaEnderecosObj.EnderecoJson[] enderecosFavoritos
                = EnderecoUtil.getMeusEnderecosDesejados(context,
                NovaSolicitacaoSetupObj.carregar(context).getEnderecoOrigem().getLatLng(), 0);

        //Preenche/Atualiza a Lista de Endereços Favoritos na view
        if (!Util.ehVazio(enderecosFavoritos)) {

            // Any non-empty result hides the empty message; a null or empty array shows it instead
            // and leaves the cleared list empty.
            txtNenhumFavorito.setVisibility(View.GONE);

            //Cria objeto para a visualização de cada endereço do EnderecoJson
            for (int i = 0; i < enderecosFavoritos.length; i++) {
                // Each row's id is its index in this array, so ids run 0, 1, 2 and are numbered
                // again on every refresh.
                ListaEnderecosObj.EnderecoJson enderecoDesejado = enderecosFavoritos[i];

                DadosEnderecoObj dadosEnderecoObj = new DadosEnderecoObj();
                dadosEnderecoObj.setFavorito(true);
                dadosEnderecoObj.preencherFromEnderecoJson(enderecoDesejado);

                //Obtém a lista atual dos endereços favoritos para realizar a manipulação
                ArrayList<ListaGenericaAdapter.ItemGenericoView> itensList = adapter.getItensList();

                String texto1 = dadosEnderecoObj.getPrimeiraLinha();
                String texto2 = dadosEnderecoObj.getSegundaLinha();
                Integer iconClique = R.drawable.ic_favoritos;
                Integer iconClique2 = R.drawable.icon_lixeira;
                Integer corFundo = ContextCompat.getColor(context, R.color.cinza_medio_escuro);
                Integer corFundo2 = ContextCompat.getColor(context, R.color.gray3);

                // Captured once per row, so a row built while onEnderecoSelecionado was null stays
                // without a tap action until the list is rebuilt.
                View.OnClickListener onClickListener;
                if (onEnderecoSelecionado != null)
                    onClickListener = view -> EnderecosFavoritosFragment.this.onEnderecoSelecionado.callback(dadosEnderecoObj);
                else
                    onClickListener = null;

                // The delete handler finds its row by this id rather than by list position,
                // because the list can change between building the row and tapping it.
                int pos = i;//Pra poder utlizar abaixo:
                View.OnClickListener onClickListenerExcluir = view -> {
                    EnderecoUtil.obterEnderecoPelosDados(context, dadosEnderecoObj, false, new ISimpleCallback<EnderecoObj>() {
                        @Override
                        public void callback(EnderecoObj endereco) {
                            //Procura a posição na lista do adapter para esse endereço
                            int posItem = -1;
                            // Scans the adapter's current list for the row whose id equals pos;
                            // with rows of ids 0, 1 and 2, deleting id 2 gives posItem 2.
                            for (int i = 0; i < EnderecosFavoritosFragment.this.adapter.getItensList().size(); i++) {
                                if (EnderecosFavoritosFragment.this.adapter.getItensList().get(i).getId() == pos) {
                                    posItem = i;
                                    break;
                                }
                            }

                            // If the address can't be resolved or its row is gone, the error is
                            // logged, the user is warned and nothing is removed.
                            if (endereco == null || posItem < 0) {
                                CrashUtil.logException(new Exception("Erro ao obter endereço: " + dadosEnderecoObj.getEnderecoCompleto().getEndereco()));
                                ModalBottomSheet.show(context, getString(R.string.aviso), getString(R.string.naoFoiPossivelExcluirFavorito));
                                return;
                            }

                            final int posFavorito = posItem;
                            // Deletion runs only from the confirm action; cancelling passes no
                            // action, so the list stays as it is.
                            ModalBottomSheet.show(context, getString(R.string.confirmarExcluirEnderecoFavorito), null, View.VISIBLE, View.VISIBLE,
                                    getString(R.string.excluir),
                                    () -> {
                                        //Exclui o endereço
                                        EnderecoUtil.excluirEnderecoFavorito(context, endereco, new ISimpleCallback<Boolean>() {
                                            @Override
                                            public void callback(Boolean removido) {
                                                // The size is checked again because the removal
                                                // finishes asynchronously and the list may have been
                                                // rebuilt in the meantime.
                                                if (removido && EnderecosFavoritosFragment.this.adapter != null &&
                                                        EnderecosFavoritosFragment.this.adapter.getItemCount() > posFavorito
                                                ) {
                                                    //Atualiza a lista de favoritos do adapter
                                                    EnderecosFavoritosFragment.this.adapter.getItensList().remove(posFavorito);
                                                    // The row is removed at once for the animation, then
                                                    // the full list is rebuilt from storage so that the
                                                    // remaining ids match their array indexes again.
                                                    EnderecosFavoritosFragment.this.adapter.notifyItemRemoved(posFavorito);
                                                    atualizarLista();
                                                }
                                            }
                                        });
                                    }, getString(R.string.cancelar), null);
                        }
                    });
                };

                // Spoken label for the trash icon; the next label names the whole row using both
                // address lines.
                String acessibilidade = getString(R.string.botao_remover_dos_favoritos);

                //Cria o acesso ao item da lista e adiciona ao adapter
                String acessibilidadeItem = getString(R.string.botao_endereco_favorito,
                        dadosEnderecoObj.getPrimeiraLinha() + " " + dadosEnderecoObj.getSegundaLinha());
                // Appended to the adapter's own list, so the single notifyDataSetChanged after the
                // loop shows every new row.
                itensList.add(new ListaGenericaAdapter.ItemGenericoView(
                        i, texto1, texto2, iconClique, iconClique2, corFundo, corFundo2, onClickListener,
                        onClickListenerExcluir, false, acessibilidade, acessibilidadeItem));
            }
        }
        else
            txtNenhumFavorito.setVisibility(View.VISIBLE);

        //Atualiza a view da lista de enderecos favoritos
        adapter.notifyDataSetChanged();
    }

}
