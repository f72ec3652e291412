/*
 * Lets the passenger set a trip's origin, stops and destination as editable rows in
 * recyclerEnderecos, backed by EnderecoInputAdapter: row 0 is the origin and row i maps to
 * novaSetupObj.getListaParadas() index i-1, the last row being the destination. Focusing a row
 * shows a list of initial suggestions (favorites, history, "don't inform", pick on map); typing at
 * least four characters shows a debounced Places autocomplete instead. Picking an entry resolves
 * an EnderecoObj and writes it to both the row and its slot in novaSetupObj through
 * configurarEnderecoObj. The flag alteracaoAutomatica marks text set by code, so the focus and
 * text callbacks do not treat it as typing. The advance button validates and saves novaSetupObj,
 * then either finishes or opens the estimates screen; back reloads the setup from preferences,
 * dropping unsaved edits.
 */
package br.com.mellanor.passenger.taximachine.passageiro;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import br.com.mellanor.passenger.taximachine.BaseFragmentActivity;
import br.com.mellanor.passenger.taximachine.OnStartDragListener;
import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.SimpleItemTouchHelperCallback;
import br.com.mellanor.passenger.taximachine.mapa.ICallbackAddress;
import br.com.mellanor.passenger.taximachine.obj.json.ListaEnderecosObj;
import br.com.mellanor.passenger.taximachine.obj.rota.json.LatLongObj;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteHistoricoObj;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;
import br.com.mellanor.passenger.taximachine.obj.shared.FormaPagamentoSetupObj;
import br.com.mellanor.passenger.taximachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.mellanor.passenger.taximachine.obj.telas.DadosEnderecoObj;
import br.com.mellanor.passenger.taximachine.obj.telas.EnderecoObj;
import br.com.mellanor.passenger.taximachine.passageiro.adapter.EnderecoInputAdapter;
import br.com.mellanor.passenger.taximachine.passageiro.adapter.ListaGenericaAdapter;
import br.com.mellanor.passenger.taximachine.passageiro.ui.ScrollTravavelLayoutManager;
import br.com.mellanor.passenger.taximachine.util.AnalyticsUtil;
import br.com.mellanor.passenger.taximachine.util.CrashUtil;
import br.com.mellanor.passenger.taximachine.util.EnderecoUtil;
import br.com.mellanor.passenger.taximachine.util.IBasicCallback;
import br.com.mellanor.passenger.taximachine.util.IDoubleCallback;
import br.com.mellanor.passenger.taximachine.util.ISimpleCallback;
import br.com.mellanor.passenger.taximachine.util.LocationGooglePlayRetriever;
import br.com.mellanor.passenger.taximachine.util.ManagerUtil;
import br.com.mellanor.passenger.taximachine.util.ModalBottomSheet;
import br.com.mellanor.passenger.taximachine.util.StyleUtil;
import br.com.mellanor.passenger.taximachine.util.Util;
import br.com.util.google.PlaceAutocompleteAdapter;
import br.com.util.google.PlacesAutocompleteRequest;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class SelecaoEnderecosActivity extends BaseFragmentActivity {

    /**
     * Created on the first call to exibirFavoritosFragment and reused afterwards; later calls only
     * refresh its list.
     */
    private EnderecosFavoritosFragment enderecosFavoritosFragment;
    private RecyclerView recyclerEnderecos;
    private RecyclerView recyclerOpcoesIniciais;
    private RecyclerView recyclerAutocomplete;
    private TextView txtErro;
    /**
     * Set true when the coupon pill is shown and false in ocultarAlertaPilula.
     */
    private boolean exibindoAlertaCupom;
    private NovaSolicitacaoSetupObj novaSetupObj;
    private ConstraintLayout clProgressBar;
    private ConstraintLayout clAlertaPilula;
    private EnderecoInputAdapter enderecoInputAdapter;
    private EnderecoObj enderecoOrigem;
    /**
     * Set by the focus callback, or by the text callback when a typed change arrives while no row
     * has focus. configurarEnderecoObj reads it to choose which slot of novaSetupObj receives an
     * address.
     */
    private int indexInputComFoco; // -1 quando não há input com foco
    /**
     * These five callbacks are built in onCreate before atualizarView runs, because atualizarView
     * passes them into the EnderecoInputAdapter constructor.
     */
    private IBasicCallback onItemArrastadoCallback;
    private IDoubleCallback<View, Integer> afterTextChangedCallback;
    private ISimpleCallback<Integer> onBtnFavoritoClickCallback;
    private ISimpleCallback<Integer> onBtnAcaoClickCallback;
    private IDoubleCallback<Integer, Boolean> onFocusChangeCallback;
    /**
     * Query of the latest autocomplete request. A response whose query differs from it is dropped
     * as stale.
     */
    private String ultimoEnderecoAutocomplete;
    /**
     * True while updateEnderecoOrigem is still resolving the origin. Focusing row 0 clears it,
     * which also stops the pending reverse-geocode callback from calling updateEnderecoOrigem
     * again.
     */
    private boolean carregandoLocalAtual;
    /**
     * Set before code writes into a row or rebinds rows, so that the next text or focus event is
     * not handled as user typing. The text callback resets it at its end, so it covers one change
     * only.
     */
    private boolean alteracaoAutomatica;
    /**
     * While true, favorite and add/remove clicks are ignored. It is set during a row's disappear
     * animation and for DURACAO_ANIMACAO ms after a drag is released.
     */
    private boolean animandoLista;
    private boolean reabertaFromTelaCategorias;
    private boolean escolherEnderecoAtual;
    private boolean voltarConfirmarPartida;
    private boolean jaExibiuAlertaCupom;
    private Button btnAvancar;
    private ListaGenericaAdapter opcoesIniciaisAdapter;
    private ListaGenericaAdapter autocompleteAdapter;
    /**
     * Coordinates of the suggestions already listed. sugestaoContemLatLng uses them to skip a
     * history entry at the same point as an entry shown earlier.
     */
    private ArrayList<LatLng> listLatLngSugestoes;
    private FragmentContainerView fragmentContainerFavoritos;
    /**
     * Pending debounced autocomplete request. It is cancelled and replaced on each keystroke, and
     * cancelled again in limparListaAutocomplete.
     */
    private Runnable exibirAutocompleteRunnable;
    private ActivityResultLauncher<Intent> localizacaoAtualResultLauncher;
    /**
     * Maps an address's short display name to a clone of the resolved EnderecoObj. Typing a name
     * that exactly matches a key restores that address without a new lookup.
     */
    private HashMap<String, EnderecoObj> enderecosSelecionados;
    private OnStartDragListener onStartDragListener;
    private ItemTouchHelper touchHelper;
    /**
     * Results of the last Places request, reused when the same query is asked again.
     */
    private ArrayList<PlaceAutocompleteAdapter.PlaceAutocomplete> listaAutocomplete;
    private ClienteSetupObj clienteSetupObj;
    private FormaPagamentoSetupObj pagSetupObj;
    /**
     * Taken from Intent.EXTRA_INITIAL_INTENTS in onCreate and forwarded unchanged to
     * EstimativasCategoriasActivity.
     */
    private String taxistaEspecificado;
    private TextView txtModalTitle;
    private TextView txtAlertTitle;
    private ImageView imgAlertConfirmar;
    /**
     * Set in onStop only when the whole app has left the foreground; onResume then skips the
     * rebuild, so typed text survives.
     */
    private boolean estaVoltandoDeBackground = false;
    public static final String EXTRA_ESCOLHER_ENDERECO_ATUAL = "EXTRA_ESCOLHER_ENDERECO_ATUAL";
    public static final String INTENT_EDITAR_PARTIDA = "intent_editar_partida";

    public static String INTENT_REABERTA_FROM_TELA_CATEGORIAS;
    public static final String EXTRA_EXIBIR_ALERTA_CUPOM = "EXTRA_EXIBIR_ALERTA_CUPOM";
    /**
     * Maximum size of listaParadas; the add-row action refuses to add a stop once the list has
     * this many.
     */
    public static int QUANTIDADE_MAXIMA_DESTINOS = 4;

    /**
     * At most this many favorites and this many history entries go into the initial list. For
     * example, with five favorites only the first two are shown.
     */
    private static final int QTD_MAX_SUGESTOES_TIPO = 2;
    private static final String FONTE_FAVORITOS = "favoritos";
    private static final String FONTE_HISTORICO = "historico";
    private static final String FONTE_AUTOCOMPLETE = "autocomplete";
    private static final String FONTE_TELA_FAVORITOS = "tela_favoritos";
    private static final String TIPO_ORIGEM = "origem";
    private static final String TIPO_DESTINO = "destino";
    /**
     * Texts shorter than this get the initial list and longer ones get autocomplete. For example,
     * "Rua" (3 chars) shows the initial list and "Rua A" (5) queries Places.
     */
    private static final int QTD_MIN_CARACTERES_AUTOCOMPLETE = 4;
    /**
     * Used both for the favorites overlay fade and as the delay before the list is redrawn after a
     * drag is released.
     */
    private static final int DURACAO_ANIMACAO = 200;
    /**
     * The pill slides in or out over ANIMACAO_CUPOM_TRANSICAO_MS and hides itself
     * ANIMACAO_CUPOM_DURACAO_MS after being shown.
     */
    private static final int ANIMACAO_CUPOM_TRANSICAO_MS = 1000;
    private static final int ANIMACAO_CUPOM_DURACAO_MS = 3000;

    /**
     * Reads the intent flags and the three setup objects, binds the views, and defines every
     * adapter callback before atualizarView builds the rows. novaSetupObj is changed in place and
     * is persisted only by salvar in validarEnderecosEAvancar.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selecao_enderecos);
        ManagerUtil.setStatusBarTransparente(this, false);
        // With resize mode the layout shrinks when the keyboard opens, so the suggestion lists
        // stay above it.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        reabertaFromTelaCategorias = this.getIntent().getBooleanExtra(INTENT_REABERTA_FROM_TELA_CATEGORIAS, false);
        // In this mode only the origin row is built, no map option is offered, the title stays
        // fixed, and advancing hands the origin back to MainPassageiroActivity.
        escolherEnderecoAtual = this.getIntent().getBooleanExtra(EXTRA_ESCOLHER_ENDERECO_ATUAL, false);
        voltarConfirmarPartida = this.getIntent().getBooleanExtra(INTENT_EDITAR_PARTIDA, false);
        clienteSetupObj = ClienteSetupObj.carregar(this);
        novaSetupObj = NovaSolicitacaoSetupObj.carregar(this);
        pagSetupObj = FormaPagamentoSetupObj.carregar(this);

        txtModalTitle = findViewById(R.id.layModalTitle);
        txtModalTitle.setText(R.string.definirEndereco);
        txtModalTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.categorias_title_size));

        txtErro = findViewById(R.id.txtErro);
        ImageButton layVoltarModalBtn = findViewById(R.id.layVoltarModalBtn);
        layVoltarModalBtn.setOnClickListener(view -> onBackPressed());
        layVoltarModalBtn.setContentDescription(Util.getContentDescriptionVoltar(this, getUltimaActivity()));

        btnAvancar = findViewById(R.id.btnAvancar);
        // The stop check runs unless a destination exists and is marked not informed. For example,
        // a null destination makes the argument true.
        btnAvancar.setOnClickListener(view -> validarEnderecosEAvancar(novaSetupObj.getEnderecoDestino() == null || !novaSetupObj.getEnderecoDestino().isNaoInformado()));
        StyleUtil.corrigirContrasteTextoButton(this, btnAvancar);
        clProgressBar = findViewById(R.id.clProgressBar);
        ConstraintLayout mainLayout = findViewById(R.id.clRoot);
        fragmentContainerFavoritos = findViewById(R.id.fragmentContainerFavoritos);
        recyclerEnderecos = findViewById(R.id.recyclerEnderecos);
        recyclerEnderecos.setNestedScrollingEnabled(false);
        ScrollTravavelLayoutManager scrollLayoutManager = new ScrollTravavelLayoutManager(this);
        scrollLayoutManager.setScrollAtivoY(false);
        scrollLayoutManager.setScrollAtivoX(false);
        recyclerEnderecos.setLayoutManager(scrollLayoutManager);
        recyclerOpcoesIniciais = findViewById(R.id.recyclerOpcoesIniciais);
        recyclerOpcoesIniciais.setNestedScrollingEnabled(false);
        recyclerAutocomplete = findViewById(R.id.recyclerAutocomplete);
        recyclerAutocomplete.setNestedScrollingEnabled(false);
        clAlertaPilula = findViewById(R.id.clAlertaPilula);
        txtAlertTitle = findViewById(R.id.txtAlertTitle);
        imgAlertConfirmar = findViewById(R.id.imgAlertConfirmar);

        // The extra is removed after being read, so later reads of getIntent() no longer see it.
        if (getIntent().getStringExtra(Intent.EXTRA_INITIAL_INTENTS) != null) {
            taxistaEspecificado = getIntent().getStringExtra(Intent.EXTRA_INITIAL_INTENTS);
            getIntent().removeExtra(Intent.EXTRA_INITIAL_INTENTS);
        }

        // The header's top margin becomes 4dp plus the status bar height, and the favorites
        // container is padded by that same height. The insets are returned as consumed, so child
        // views do not apply them again.
        ViewCompat.setOnApplyWindowInsetsListener(mainLayout, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                int statusBarInset = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
                // Offset relativo à barra de status
                RelativeLayout layHeader = findViewById(R.id.layHeader);
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) layHeader.getLayoutParams();
                params.topMargin = (int) getResources().getDimension(R.dimen.dimen_4dp) + statusBarInset;
                fragmentContainerFavoritos.setPadding(0, statusBarInset, 0, 0);
                return WindowInsetsCompat.CONSUMED;
            }
        });
        // Handles a row gaining or losing focus; positions outside the row list are ignored. On
        // gain it records the row, titles the screen by the row's role (0 = origin, last =
        // destination, others = stop), and picks which suggestion list to show.
        onFocusChangeCallback = (posicao, isOnFocus) -> {
            if (posicao < 0 || posicao >= enderecoInputAdapter.getEnderecosList().size()) {
                return;
            }
            if (isOnFocus) {
                indexInputComFoco = posicao;
                String formatoTitulo = getString(R.string.selecionar) + " %s";
                String tipo;
                if (posicao == 0) {
                    tipo = getString(R.string.enderecopartidaCAP);
                    EnderecoInputAdapter.EnderecoInputView item = enderecoInputAdapter.getEnderecosList().get(0);
                    // If the origin is still loading when the user focuses it, the "loading" text
                    // is wiped and the load flag cleared, so the user can type at once and the
                    // geocode callback does not refill the row.
                    if (carregandoLocalAtual) {
                        item.setEnderecoStr("");
                        carregandoLocalAtual = false;
                        alteracaoAutomatica = false;
                        EnderecoInputAdapter.EnderecoHolder holder = (EnderecoInputAdapter.EnderecoHolder) recyclerEnderecos.findViewHolderForAdapterPosition(0);
                        if (holder != null) {
                            holder.getEditText().setText("");
                        }
                    }
                } else if (posicao == enderecoInputAdapter.getEnderecosList().size() - 1) {
                    tipo = getString(R.string.destino);
                    // This only applies with a single destination. The "don't inform" placeholder
                    // is cleared so the user can type a real destination.
                    if (enderecoInputAdapter.getEnderecosList().size() == 2) {
                        // If a suggestion list is already showing items, the automatic flag is
                        // dropped so the focus is handled as a user action.
                        if (opcoesIniciaisAdapter != null && opcoesIniciaisAdapter.getItemCount() > 0
                                || autocompleteAdapter != null && autocompleteAdapter.getItemCount() > 0) {
                            alteracaoAutomatica = false;
                        }
                        if (enderecoInputAdapter.getEnderecosList().get(1).getEnderecoObj().isNaoInformado()) {
                            EnderecoInputAdapter.EnderecoHolder holder = (EnderecoInputAdapter.EnderecoHolder) recyclerEnderecos.findViewHolderForAdapterPosition(1);
                            String textoAtual = holder != null ? holder.getEditText().getText().toString() : null;
                            if (holder != null && this.getString(R.string.naoInformar).equals(textoAtual)) {
                                holder.getEditText().setText("");
                                alteracaoAutomatica = false;
                            }
                        }
                    }
                } else {
                    tipo = getString(R.string.parada);
                }
                if (!escolherEnderecoAtual) {
                    txtModalTitle.setText(String.format(formatoTitulo, tipo.toLowerCase()));
                }
                boolean enderecoValido;
                // Focus that follows a programmatic change always gets the initial list and
                // consumes the flag, so no autocomplete request is fired for text the code wrote.
                if (alteracaoAutomatica) {
                    alteracaoAutomatica = false;
                    enderecoValido = !Util.ehVazio(enderecoInputAdapter.getEnderecosList().get(posicao).getEnderecoStr())
                            && !enderecoInputAdapter.getEnderecosList().get(posicao).getEnderecoObj().isNaoInformado();
                    exibirListaSugestoesIniciais(posicao == 0);
                } else {
                    String enderecoAtual = enderecoInputAdapter.getEnderecosList().get(posicao).getEnderecoStr();
                    // The initial list is shown when the row already holds a resolved address, is
                    // marked not informed, or has fewer than four characters. Only unresolved text
                    // such as "Av Paulista" triggers autocomplete.
                    if (!EnderecoUtil.ehVazio(enderecoInputAdapter.getEnderecosList().get(posicao).getEnderecoObj())
                            || enderecoInputAdapter.getEnderecosList().get(posicao).getEnderecoObj().isNaoInformado()
                            || Util.ehVazio(enderecoAtual)
                            || enderecoAtual.length() < QTD_MIN_CARACTERES_AUTOCOMPLETE) {
                        exibirListaSugestoesIniciais(posicao == 0);
                    } else {
                        exibirListaAutocomplete(enderecoAtual, posicao == 0);
                    }
                    enderecoValido = !Util.ehVazio(enderecoInputAdapter.getEnderecosList().get(posicao).getEnderecoStr())
                            && !enderecoInputAdapter.getEnderecosList().get(posicao).getEnderecoObj().isNaoInformado();
                }
                // The list helpers above post a hide; this post comes later on the same handler,
                // so it decides the final visibility: the button shows only for non-empty text
                // that is not marked not informed.
                configurarBtnAvancar(enderecoValido);
            } else if (indexInputComFoco == posicao && fragmentContainerFavoritos.getVisibility() != View.VISIBLE) { // Endereço desselecionado
                limparListaSugestoesIniciais(true);
                limparListaAutocomplete(true);
                indexInputComFoco = -1;
                if (!escolherEnderecoAtual) {
                    txtModalTitle.setText(R.string.definirEndereco);
                }
                // If the user left the origin empty, updateEnderecoOrigem is posted to refill it
                // from the stored origin or the device location.
                if (!alteracaoAutomatica && posicao == 0 && Util.ehVazio(enderecoInputAdapter.getEnderecosList().get(0).getEnderecoStr())) {
                    this.handler.post(this::updateEnderecoOrigem);
                }
            }
            // The last row's keyboard action is NEXT while it is empty and DONE once it has text.
            if (posicao == enderecoInputAdapter.getItemCount() - 1) {
                EnderecoInputAdapter.EnderecoHolder holder = (EnderecoInputAdapter.EnderecoHolder) recyclerEnderecos.findViewHolderForAdapterPosition(posicao);
                if (holder != null && holder.getEditText() != null) {
                    EnderecoInputAdapter.EnderecoInputView item = enderecoInputAdapter.getEnderecosList().get(enderecoInputAdapter.getItemCount() - 1);
                    holder.getEditText().setImeOptions(Util.ehVazio(item.getEnderecoStr()) ? EditorInfo.IME_ACTION_NEXT : EditorInfo.IME_ACTION_DONE);
                }
            }
            // Touching any other row while only origin and a not-informed destination exist puts
            // the "don't inform" text back into an emptied destination field.
            if (posicao != 1 && enderecoInputAdapter.getEnderecosList().size() == 2 && enderecoInputAdapter.getEnderecosList().get(1).getEnderecoObj().isNaoInformado()) {
                EnderecoInputAdapter.EnderecoHolder holder = (EnderecoInputAdapter.EnderecoHolder) recyclerEnderecos.findViewHolderForAdapterPosition(1);
                if (holder != null && Util.ehVazio(holder.getEditText().getText().toString())) {
                    holder.getEditText().setText(getString(R.string.naoInformar));
                }
            }
        };
        // Called after each text change. campo is the EditText and posicao is its adapter
        // position. Changes on a row other than the focused one are ignored. If nothing had focus
        // and the change was typed, that row becomes the focused one.
        afterTextChangedCallback = (campo, posicao) -> {
            if (!alteracaoAutomatica && indexInputComFoco == -1) {
                indexInputComFoco = posicao;
            }
            if (posicao < 0 || posicao >= enderecoInputAdapter.getEnderecosList().size() || indexInputComFoco != posicao) {
                return;
            }
            // The typed text is copied into the row model before any branch, so the model always
            // matches the field.
            String enderecoAtual = ((EditText) campo).getText().toString();
            EnderecoInputAdapter.EnderecoInputView item = enderecoInputAdapter.getEnderecosList().get(posicao);
            item.setEnderecoStr(enderecoAtual);
            if (!alteracaoAutomatica) {
                // Short text shows the initial list right away. Longer text is debounced by
                // AUTOCOMPLETE_REQUEST_DELAY, and when the runnable fires it re-checks that the
                // row still has focus and that the text is not the placeholder on a not-informed
                // row.
                if (enderecoAtual.length() < QTD_MIN_CARACTERES_AUTOCOMPLETE) {
                    exibirListaSugestoesIniciais(posicao == 0);
                } else {
                    handler.removeCallbacks(exibirAutocompleteRunnable);
                    exibirAutocompleteRunnable = () -> {
                        if (indexInputComFoco == posicao && (!item.getEnderecoObj().isNaoInformado() || !getString(R.string.naoInformar).equals(enderecoAtual))) {
                            exibirListaAutocomplete(enderecoAtual, posicao == 0);
                        }
                    };
                    handler.postDelayed(exibirAutocompleteRunnable, PlacesAutocompleteRequest.AUTOCOMPLETE_REQUEST_DELAY);
                }
                EnderecoObj endereco;
                // Text that is empty or absent from the cache becomes a fresh EnderecoObj, keeping
                // the not-informed mark. A cached match is retyped by row role; for example, with
                // two stops, row 2 equals listaParadas.size() and becomes the destination.
                if (Util.ehVazio(enderecoAtual) || !enderecosSelecionados.containsKey(enderecoAtual)) {
                    endereco = new EnderecoObj();
                    if (enderecoInputAdapter.getEnderecosList().get(posicao).getEnderecoObj().isNaoInformado()) {
                        endereco.setNaoInformado(true);
                    }
                } else {
                    endereco = enderecosSelecionados.get(enderecoAtual);
                    if (endereco == null) {
                        CrashUtil.logException(new Exception("SelecaoEnderecosActivity: EnderecoObj nulo salvo em cache"));
                    } else {
                        if (posicao == 0) {
                            endereco.setTipoEnderecoOrigem();
                        } else if (posicao == novaSetupObj.getListaParadas().size()) {
                            endereco.setTipoEnderecoDestino();
                        } else {
                            endereco.setTipoEnderecoParada();
                        }
                    }
                    // The favorite button is shown only while there is at most one stop.
                    if (endereco != null) {
                        EnderecoInputAdapter.EnderecoHolder holder = (EnderecoInputAdapter.EnderecoHolder) recyclerEnderecos.findViewHolderForAdapterPosition(indexInputComFoco);
                        // Apenas tentar exibir o botão de favorito para o endereço imediato digitado, ao invés de paradas
                        if (holder != null && novaSetupObj.getListaParadas().size() <= 1) {
                            holder.exibirFavorito(true);
                        }
                    }
                }
                EnderecoObj finalEndereco = endereco;
                // Posted so the update runs after this text event finishes. It is dropped if focus
                // moved to another row in between. atualizarInputs is false, so the typed text is
                // not overwritten.
                recyclerEnderecos.post(() -> {
                    if (posicao == indexInputComFoco) {
                        configurarEnderecoObj(finalEndereco != null ? finalEndereco.clone() : new EnderecoObj(), false, true);
                    }
                });
            } else {
                // A programmatic change clears both suggestion lists and lets them decide whether
                // the advance button shows.
                limparListaSugestoesIniciais(true);
                limparListaAutocomplete(true);
            }
            // The flag is consumed here, so only one text change per flag is treated as automatic.
            alteracaoAutomatica = false;
        };
        // Toggles the row's address in favorites; an address that EnderecoUtil.ehVazio reports as
        // empty only gets a warning. On success all rows are rebound, with the automatic flag set
        // so the re-set text is not handled as typing.
        onBtnFavoritoClickCallback = posicao -> {
            if (animandoLista || posicao < 0 || posicao >= enderecoInputAdapter.getEnderecosList().size()) {
                return;
            }
            EnderecoInputAdapter.EnderecoInputView item = enderecoInputAdapter.getEnderecosList().get(posicao);
            EnderecoObj enderecoObj = item.getEnderecoObj();
            if (EnderecoUtil.isFavorito(this, enderecoObj)) {
                EnderecoUtil.excluirEnderecoFavorito(this, enderecoObj, sucesso -> {
                    if (sucesso) {
                        alteracaoAutomatica = true;
                        enderecoInputAdapter.notifyDataSetChanged();
                    }
                });
            } else if (!EnderecoUtil.ehVazio(enderecoObj)) {
                EnderecoUtil.favoritarEndereco(this, enderecoObj, sucesso -> {
                    if (sucesso) {
                        alteracaoAutomatica = true;
                        enderecoInputAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                ModalBottomSheet.show(this, getString(R.string.aviso), getString(R.string.naoFoiPossivelFavoritar));
            }
        };
        // On the last row this adds a stop and on any earlier row it removes that stop. The work
        // is posted to the handler so it runs outside the adapter's click handling. Clicks during
        // animation or on bad positions are ignored.
        onBtnAcaoClickCallback = posicao -> {
            if (animandoLista || posicao < 0 || posicao >= enderecoInputAdapter.getEnderecosList().size()) {
                return;
            }
            this.handler.post(() -> {
                if (posicao == enderecoInputAdapter.getEnderecosList().size() - 1) {
                    // For example, with four stops already (origin plus five rows), the limit
                    // message is shown and nothing changes.
                    if (novaSetupObj.getListaParadas().size() == QUANTIDADE_MAXIMA_DESTINOS) {
                        ModalBottomSheet.show(this,
                            getString(R.string.aviso),
                            getString(R.string.limiteDestinosAtingido, QUANTIDADE_MAXIMA_DESTINOS));
                        return;
                    }
                    // The current destination turns into a stop. A "don't inform" placeholder is
                    // cleared so the new stop starts empty.
                    if (enderecoInputAdapter.getEnderecosList().get(posicao).getEnderecoObj().isNaoInformado()) {
                        enderecoInputAdapter.getEnderecosList().get(posicao).getEnderecoObj().setNaoInformado(false);
                        if (getString(R.string.naoInformar).equals(enderecoInputAdapter.getEnderecosList().get(posicao).getEnderecoStr())) {
                            enderecoInputAdapter.getEnderecosList().get(posicao).setEnderecoStr("");
                        }
                    }
                    enderecoInputAdapter.getEnderecosList().get(posicao).getEnderecoObj().setTipoEnderecoParada();

                    enderecoInputAdapter.notifyItemChanged(posicao);

                    // A new empty destination is appended to both novaSetupObj and the rows,
                    // keeping row count equal to stops plus one. For example, 2 rows become 3, and
                    // the new row is inserted at position 2.
                    EnderecoObj enderecoDestino = new EnderecoObj();
                    enderecoDestino.setTipoEnderecoDestino();
                    novaSetupObj.addParada(enderecoDestino);

                    enderecoInputAdapter.getEnderecosList().add(new EnderecoInputAdapter.EnderecoInputView(enderecoDestino, ""));

                    enderecoInputAdapter.notifyItemInserted(posicao + 1);

                    // Atualização de item é necessária caso seja o primeiro item e haja mais de 2 enderecos na lista
                    if (posicao == 1) {
                        enderecoInputAdapter.notifyItemChanged(0);
                    }
                } else if (posicao < enderecoInputAdapter.getEnderecosList().size() - 1) {
                    // Row posicao maps to stop posicao-1. For example, removing row 2 removes
                    // listaParadas index 1; the row itself is removed after its animation in
                    // deleteItem.
                    novaSetupObj.getListaParadas().remove(posicao - 1); // O primeiro endereço dessa lista é a origem
                    deleteItem(posicao);
                    alteracaoAutomatica = true;
                }
            });
        };
        // Runs after rows are reordered by drag. Every row's role is reassigned by its new
        // position, and each object is written back to its slot: row 0 becomes the origin and row
        // i becomes listaParadas index i-1. This relies on the row count being stops plus one.
        onItemArrastadoCallback = () -> {
            alteracaoAutomatica = true;
            ArrayList<EnderecoInputAdapter.EnderecoInputView> items = enderecoInputAdapter.getEnderecosList();
            for (int i = 0; i < items.size(); i++) {
                if (i == 0) {
                    items.get(i).getEnderecoObj().setTipoEnderecoOrigem();
                    novaSetupObj.setEnderecoOrigem(items.get(i).getEnderecoObj());
                } else if (i == items.size() - 1) {
                    items.get(i).getEnderecoObj().setTipoEnderecoDestino();
                    novaSetupObj.getListaParadas().set(i - 1, items.get(i).getEnderecoObj()); // O primeiro endereço dessa lista é a origem
                } else {
                    items.get(i).getEnderecoObj().setTipoEnderecoParada();
                    novaSetupObj.getListaParadas().set(i - 1, items.get(i).getEnderecoObj()); // O primeiro endereço dessa lista é a origem
                }
            }
        };
        // Drags start only through this listener, since long-press drag is disabled. The automatic
        // flag is set so the rebinds caused by the drag are not handled as typing.
        onStartDragListener = viewHolder -> {
            alteracaoAutomatica = true;
            if (touchHelper != null) {
                touchHelper.startDrag(viewHolder);
            }
        };

        // Result of the pick-on-map screen. On RESULT_OK it reads back the shared search instance
        // that gerarEnderecoViewVerNoMapa primed, stores a clone in the focused row, and closes
        // the initial list.
        localizacaoAtualResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            EnderecoObj endereco = EnderecoObj.getInstanceSearch().clone();
                            configurarEnderecoObj(endereco, true);
                            limparListaSugestoesIniciais(true);
                        }
                    }
                });

        // Seeds the name cache with the stops already chosen, so retyping one of their names
        // restores it.
        if (enderecosSelecionados == null) {
            enderecosSelecionados = new HashMap<>();
        }
        for (EnderecoObj endereco : novaSetupObj.getListaParadas()) {
            if (!EnderecoUtil.ehVazio(endereco) && !Util.ehVazio(endereco.getDisplayNameResumido())) {
                enderecosSelecionados.put(endereco.getDisplayNameResumido(), endereco.clone());
            }
        }
        // Builds the rows, attaches the adapter and starts resolving the origin.
        atualizarView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sets the background flag only when the whole app is no longer in the foreground; moving to
     * another activity of the app leaves it false.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!ManagerUtil.isApplicationInForeground(this)) {
            estaVoltandoDeBackground = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming from the app background keeps the rows as they are. Any other resume, such as
        // returning from another screen, rebuilds them from novaSetupObj. The flag is reset either
        // way.
        if (!estaVoltandoDeBackground) {
            atualizarView();
        }
        estaVoltandoDeBackground = false;
        // The coupon pill is shown at most once per activity instance, only when the intent asks
        // for it and the payment setup has a coupon id.
        if (this.getIntent().getBooleanExtra(EXTRA_EXIBIR_ALERTA_CUPOM, false) && !jaExibiuAlertaCupom
                && pagSetupObj.getCupom() != null && !Util.ehVazio(pagSetupObj.getCupom().getCupomDescontoId())) {
            configurarExibicaoAlertaPilula(true, true);
        }
    }

    /**
     * The favorites overlay is closed first. Otherwise novaSetupObj is reloaded from preferences
     * before leaving, which discards edits not saved by validarEnderecosEAvancar.
     */
    @Override
    public void onBackPressed() {
        if (fragmentContainerFavoritos.getVisibility() == View.VISIBLE) {
            ocultarFavoritosFragment();
        } else {
            novaSetupObj.carregarDasPreferences(this);
            super.onBackPressed();
        }
    }

    /**
     * Builds the row list from novaSetupObj: the origin when present, then each stop. With no
     * stops, outside current-address mode, an empty destination is created and also added to
     * novaSetupObj. The first call creates the adapter and touch helper; later calls only swap the
     * list. updateEnderecoOrigem then fills row 0.
     */
    private void atualizarView() {
        ArrayList<EnderecoInputAdapter.EnderecoInputView> enderecoList = new ArrayList<>();
        EnderecoObj enderecoOrigem = novaSetupObj.getEnderecoOrigem();
        if (enderecoOrigem != null) {
            enderecoOrigem.setTipoEnderecoOrigem();
            enderecoList.add(new EnderecoInputAdapter.EnderecoInputView(enderecoOrigem, enderecoOrigem.getDisplayNameResumido()));
        }
        if (Util.ehVazio(novaSetupObj.getListaParadas())) {
            if (!escolherEnderecoAtual) {
                EnderecoObj enderecoDestino = new EnderecoObj();
                enderecoDestino.setTipoEnderecoDestino();
                novaSetupObj.addParada(enderecoDestino);
                enderecoList.add(new EnderecoInputAdapter.EnderecoInputView(enderecoDestino, ""));
            }
        } else {
            for (EnderecoObj enderecoObj : novaSetupObj.getListaParadas()) {
                enderecoList.add(new EnderecoInputAdapter.EnderecoInputView(enderecoObj, enderecoObj.getDisplayNameResumido(getBaseContext())));
            }
        }
        if (enderecoInputAdapter == null) {
            enderecoInputAdapter = new EnderecoInputAdapter(
                    this, enderecoList,
                    onFocusChangeCallback, afterTextChangedCallback, onBtnFavoritoClickCallback,
                    onBtnAcaoClickCallback, onItemArrastadoCallback, onStartDragListener);
            // Swipe-to-delete and long-press drag are both disabled, so rows move only through
            // onStartDragListener and are removed only by the action button.
            SimpleItemTouchHelperCallback simpleItemTouchHelperCallback = new SimpleItemTouchHelperCallback(enderecoInputAdapter);
            simpleItemTouchHelperCallback.setAllowSwipe(false); // Não permitir deletar ao deslizar item
            simpleItemTouchHelperCallback.setAllowLongPressDrag(false); // Não permitir arrastar item com toque longo
            simpleItemTouchHelperCallback.setOnTouchCallback(state -> {
                // A release starts an animation window: clicks are blocked and, after
                // DURACAO_ANIMACAO ms, the whole list is redrawn with the new order.
                if (state == SimpleItemTouchHelperCallback.OnTouchCallback.ACTION_RELEASED) {
                    animandoLista = true;
                    this.handler.postDelayed(() -> {
                        enderecoInputAdapter.notifyDataSetChanged();
                        animandoLista = false;
                    }, DURACAO_ANIMACAO);
                }
            });
            touchHelper = new ItemTouchHelper(simpleItemTouchHelperCallback);
            touchHelper.attachToRecyclerView(recyclerEnderecos);
        } else {
            enderecoInputAdapter.setEnderecosList(enderecoList);
            enderecoInputAdapter.notifyDataSetChanged();
        }
        recyclerEnderecos.setAdapter(enderecoInputAdapter);
        updateEnderecoOrigem();
    }

    /**
     * Sets the automatic flag before changing the row, because the rebind that follows writes this
     * text into the EditText and fires the text callback.
     */
    private void configurarEnderecoInput(EnderecoInputAdapter.EnderecoInputView enderecoInput, EnderecoObj endereco, String enderecoStr) {
        alteracaoAutomatica = true;
        enderecoInput.setEnderecoStr(enderecoStr);
        enderecoInput.setEnderecoObj(endereco);
    }

    /**
     * Same as the three-argument form with ignorarSugestoes false, so the favorite button is never
     * hidden by this call.
     */
    private void configurarEnderecoObj(EnderecoObj endereco, boolean atualizarInputs) {
        configurarEnderecoObj(endereco, atualizarInputs, false);
    }

    /**
     * Stores an address for the focused row. Non-empty addresses are cached by short name. Focus 0
     * sets the origin; focus 1..size sets listaParadas index focus-1, as destination on the last
     * index and as stop otherwise. For example, with 3 stops, focus 3 writes index 2 as
     * destination. Any other focus is logged and nothing changes.
     */
    private void configurarEnderecoObj(EnderecoObj endereco, boolean atualizarInputs, boolean ignorarSugestoes) {
        if (!EnderecoUtil.ehVazio(endereco) && !Util.ehVazio(endereco.getDisplayNameResumido())) {
            enderecosSelecionados.put(endereco.getDisplayNameResumido(), endereco.clone());
        }
        if (indexInputComFoco == 0) {
            endereco.setTipoEnderecoOrigem();
            novaSetupObj.setEnderecoOrigem(endereco);
        } else if (indexInputComFoco > 0 && indexInputComFoco - 1 < novaSetupObj.getListaParadas().size()) {
            if (indexInputComFoco == novaSetupObj.getListaParadas().size()) {
                endereco.setTipoEnderecoDestino();
            } else {
                endereco.setTipoEnderecoParada();
            }
            novaSetupObj.getListaParadas().set(indexInputComFoco - 1, endereco); // O primeiro endereço dessa lista é a origem
        } else {
            CrashUtil.logException(new Exception("Input com foco fora dos limites da lista de paradas: " + indexInputComFoco + "/" + novaSetupObj.getListaParadas().size()));
            return;
        }
        // With atualizarInputs the row's text becomes the display name and the row is rebound.
        // Without it only the object is replaced, and the text the user typed stays.
        if (atualizarInputs) {
            configurarEnderecoInput(enderecoInputAdapter.getEnderecosList().get(indexInputComFoco), endereco, endereco.getDisplayNameResumido());
            enderecoInputAdapter.notifyItemChanged(indexInputComFoco);
        } else {
            enderecoInputAdapter.getEnderecosList().get(indexInputComFoco).setEnderecoObj(endereco);
            // Ocultar botão de favoritar se o endereço não for válido
            if (ignorarSugestoes && !endereco.isValid()) {
                EnderecoInputAdapter.EnderecoHolder holder = (EnderecoInputAdapter.EnderecoHolder) recyclerEnderecos
                        .findViewHolderForAdapterPosition(indexInputComFoco);
                if (holder != null) {
                    holder.exibirFavorito(false);
                }
            }
        }
    }

    /**
     * Builds the "don't inform destination" entry. Its click empties the focused row, replaces all
     * stops with one destination marked not informed, and advances without the stop check.
     */
    private ListaGenericaAdapter.ItemGenericoView gerarEnderecoViewNaoInformar() {
        return new ListaGenericaAdapter.ItemGenericoView(
                0,
                getString(R.string.naoInformarDestino),
                null, R.drawable.ic_block_fill, null,
                ContextCompat.getColor(this, R.color.cinza_medio_escuro),
                null,
                view -> {
                    configurarEnderecoInput(
                            enderecoInputAdapter.getEnderecosList().get(indexInputComFoco),
                            new EnderecoObj(),
                            "");
                    novaSetupObj.limparParadas(this);
                    // Destino vazio marcado como não informado
                    EnderecoObj enderecoDestino = new EnderecoObj();
                    enderecoDestino.setTipoEnderecoDestino();
                    enderecoDestino.setNaoInformado(true);
                    novaSetupObj.addParada(enderecoDestino);
                    validarEnderecosEAvancar(false);
                },
                null,
                getString(R.string.botao_description, getString(R.string.naoInformarDestino))
        );
    }

    /**
     * Builds the pick-on-map entry. The map starts from the focused row's address if its position
     * is valid, otherwise from a clone of the origin, otherwise from the device location. If none
     * is valid the error is logged and nothing opens. A fallback start is retyped by the focused
     * row's role before launch.
     */
    private ListaGenericaAdapter.ItemGenericoView gerarEnderecoViewVerNoMapa() {
        return new ListaGenericaAdapter.ItemGenericoView(
                0,
                this.getString(R.string.escolher_no_mapa), null, R.drawable.ic_push_pin, null,
                ContextCompat.getColor(this, R.color.cinza_medio_escuro), null,
                view -> {
                    AnalyticsUtil.logFAEvent(mFirebaseAnalytics, getString(R.string.fa_localizacao),
                            getString(R.string.fa_reposicionamento,
                                    indexInputComFoco == 0 ? TIPO_ORIGEM : TIPO_DESTINO),
                            null, null);
                    Intent localizacaoIntent = new Intent(SelecaoEnderecosActivity.this,
                            LocalizacaoAtualActivity.class);
                    EnderecoObj enderecoObj = enderecoInputAdapter
                            .getEnderecosList()
                            .get(indexInputComFoco)
                            .getEnderecoObj();
                    if (Util.invalidPosition(enderecoObj)) {
                        // A copy of the origin, so the type set below does not change the origin itself
                        enderecoObj = novaSetupObj.getEnderecoOrigem() != null ? novaSetupObj.getEnderecoOrigem().clone() : null;
                        Location location = LocationGooglePlayRetriever.getInstance(this).getCurrentLocation();
                        if (Util.invalidPosition(enderecoObj)) {
                            if (Util.invalidPosition(location)) {
                                CrashUtil.logException(new Exception("SelecaoEnderecosActivity: Local atual do usuário com coordenada inválida: "
                                        + (location != null ? location.getLatitude() + ", " + location.getLongitude() : "null")));
                                carregandoLocalAtual = false;
                                return;
                            }
                            enderecoObj = new EnderecoObj();
                            enderecoObj.setLat(location.getLatitude());
                            enderecoObj.setLng(location.getLongitude());
                        }
                        if (indexInputComFoco == 0) {
                            enderecoObj.setTipoEnderecoOrigem();
                        } else if (indexInputComFoco == novaSetupObj.getListaParadas().size()) {
                            enderecoObj.setTipoEnderecoDestino();
                        } else {
                            enderecoObj.setTipoEnderecoParada();
                        }
                    }
                    // The shared search instance takes the start's type here; the result launcher
                    // reads this same instance back on RESULT_OK.
                    EnderecoObj endereco = EnderecoObj.getInstanceSearch();
                    endereco.setTipoEndereco(enderecoObj.getTipoEndereco());
                    localizacaoIntent.putExtra(Intent.EXTRA_INTENT, enderecoObj.clone());
                    localizacaoAtualResultLauncher.launch(localizacaoIntent);
                },
                null,
                getString(R.string.botao_description, getString(R.string.escolher_no_mapa)));
    }

    /**
     * Posted to the handler, so among calls made in the same pass the last one decides the
     * visibility.
     */
    private void configurarBtnAvancar(boolean mostrar) {
        this.handler.post(() -> btnAvancar.setVisibility(mostrar ? View.VISIBLE : View.GONE));
    }

    /**
     * Uses LatLng equality, so only identical coordinates count as a match; nearby points do not.
     */
    private boolean sugestaoContemLatLng(LatLng latLng) {
        if (Util.ehVazio(listLatLngSugestoes)) {
            return false;
        }
        for (LatLng item : listLatLngSugestoes) {
            if (item.equals(latLng)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fills the initial list in this order: an item with all-null content, up to two favorites,
     * the "my favorites" entry, another all-null item, up to two history entries, then "don't
     * inform" when allowed and pick-on-map unless in current-address mode. Favorites come from
     * near the origin for the origin row and from desired addresses otherwise. This needs a
     * non-null origin in novaSetupObj.
     */
    private void exibirListaSugestoesIniciais(boolean isOrigem) {
        if (opcoesIniciaisAdapter == null) {
            opcoesIniciaisAdapter = new ListaGenericaAdapter(this, null);
            recyclerOpcoesIniciais.setAdapter(opcoesIniciaisAdapter);
        }
        // Both lists are emptied first without showing the button, and the button is hidden, so
        // only one list is visible at a time.
        limparListaSugestoesIniciais(false);
        limparListaAutocomplete(false);
        configurarBtnAvancar(false);
        txtErro.setVisibility(View.GONE);
        listLatLngSugestoes = new ArrayList<>();
        opcoesIniciaisAdapter.getItensList().add(new ListaGenericaAdapter.ItemGenericoView(0, null, null, null, null, null, null, null, null, null));
        ListaEnderecosObj.EnderecoJson[] meusEnderecos;
        if (isOrigem) {
            meusEnderecos = EnderecoUtil.getMeusEnderecosProximos(this, novaSetupObj.getEnderecoOrigem().getLatLng(), Double.MAX_VALUE);
        } else {
            meusEnderecos = EnderecoUtil.getMeusEnderecosDesejados(this, novaSetupObj.getEnderecoOrigem().getLatLng(), 0d);
        }
        if (!Util.ehVazio(meusEnderecos)) {
            int quantidadeMaxima = meusEnderecos.length <= QTD_MAX_SUGESTOES_TIPO ? meusEnderecos.length : QTD_MAX_SUGESTOES_TIPO;
            for (int i = 0; i < quantidadeMaxima; i++) {
                ListaEnderecosObj.EnderecoJson item = meusEnderecos[i];
                DadosEnderecoObj enderecoObj = new DadosEnderecoObj();
                enderecoObj.setFavorito(true);
                enderecoObj.preencherFromEnderecoJson(item);
                listLatLngSugestoes.add(new LatLng(item.getLat(), item.getLng()));
                opcoesIniciaisAdapter.getItensList().add(new ListaGenericaAdapter.ItemGenericoView(
                        0, enderecoObj.getPrimeiraLinha(),
                        enderecoObj.getSegundaLinha(),
                        R.drawable.ic_favoritos, null,
                        ContextCompat.getColor(this, R.color.cinza_medio_escuro),
                        null,
                        view -> {
                            AnalyticsUtil.logFAEvent(mFirebaseAnalytics, getString(R.string.fa_localizacao),
                                    getString(R.string.fa_buscar_endereco_click,
                                            indexInputComFoco == 0 ? TIPO_ORIGEM : TIPO_DESTINO),
                                    FONTE_FAVORITOS, null);
                            onSugestaoSelecionada(enderecoObj);
                        },
                        null, false,
                        getString(R.string.favoritar_endereco),
                        getString(R.string.botao_endereco_favorito, enderecoObj.getPrimeiraLinha() + " " + enderecoObj.getSegundaLinha())));
            }
        }
        opcoesIniciaisAdapter.getItensList().add(new ListaGenericaAdapter.ItemGenericoView(
                0, getString(R.string.meusFavoritos), null, R.drawable.ic_favoritos, null,
                ContextCompat.getColor(this, R.color.gray3), null,
                view -> exibirFavoritosFragment(), null, true,
                getString(R.string.botao_excluir_parada),
                getString(R.string.botao_description, getString(R.string.meusFavoritos))));

        opcoesIniciaisAdapter.getItensList().add(new ListaGenericaAdapter.ItemGenericoView(0, null, null, null, null, null, null, null, null, null));

        ClienteHistoricoObj clienteHistoricoObj = ClienteHistoricoObj.getInstance(this);
        ClienteHistoricoObj.HistoricoEndereco[] sugestoes;
        if (isOrigem) {
            sugestoes = clienteHistoricoObj.getHistoricoPartida();
        } else {
            sugestoes = clienteHistoricoObj.getHistoricoDesejado();
        }
        if (sugestoes != null) {
            // Only the first two history entries are considered, and duplicates are skipped, so
            // fewer may appear. For example, if entry B has the same coordinates as a listed
            // favorite, only A is added.
            int quantidadeMaxima = sugestoes.length <= QTD_MAX_SUGESTOES_TIPO ? sugestoes.length : QTD_MAX_SUGESTOES_TIPO;
            for (int i = 0; i < quantidadeMaxima; i++) {
                final DadosEnderecoObj enderecoObj = new DadosEnderecoObj();
                enderecoObj.preencherFromHistoricoObj(sugestoes[i]);
                if (!opcoesIniciaisAdapter.contemItem(enderecoObj.getPrimeiraLinha(), enderecoObj.getSegundaLinha())
                        && !sugestaoContemLatLng(new LatLng(sugestoes[i].getLat(), sugestoes[i].getLng()))
                        && !Util.ehVazio(enderecoObj.getPrimeiraLinha())) {
                    enderecoObj.setRecente(true);
                    enderecoObj.setFavorito(EnderecoUtil.isFavorito(this, enderecoObj.getEnderecoCompleto()));
                    listLatLngSugestoes.add(new LatLng(sugestoes[i].getLat(), sugestoes[i].getLng()));
                    // The item's index is captured before it is added, so the favorite toggle
                    // updates its icon. The count is checked again in the callback because the
                    // list may have been cleared meanwhile.
                    final int posicaoItem = opcoesIniciaisAdapter.getItemCount();
                    opcoesIniciaisAdapter.getItensList().add(new ListaGenericaAdapter.ItemGenericoView(
                            0, enderecoObj.getPrimeiraLinha(),
                            enderecoObj.getSegundaLinha(),
                            R.drawable.ic_recentes_24dp,
                            enderecoObj.isFavorito() ? R.drawable.ic_favoritado : R.drawable.ic_favoritos,
                            ContextCompat.getColor(this, R.color.cinza_medio_escuro),
                            null,
                            view -> {
                                AnalyticsUtil.logFAEvent(mFirebaseAnalytics, getString(R.string.fa_localizacao),
                                        getString(R.string.fa_buscar_endereco_click,
                                                indexInputComFoco == 0 ? TIPO_ORIGEM : TIPO_DESTINO),
                                        FONTE_HISTORICO, null);
                                onSugestaoSelecionada(enderecoObj);
                            },
                            view -> onSugestaoFavoritada(
                                    (enderecoObj),
                                    sucesso -> {
                                        if (sucesso) {
                                            if (opcoesIniciaisAdapter != null
                                                    && opcoesIniciaisAdapter.getItemCount() > posicaoItem) {
                                                enderecoObj.setFavorito(!enderecoObj.isFavorito());
                                                opcoesIniciaisAdapter
                                                        .getItensList()
                                                        .get(posicaoItem)
                                                        .setTailingDrawable(enderecoObj.isFavorito()
                                                                ? R.drawable.ic_favoritado
                                                                : R.drawable.ic_favoritos);
                                                opcoesIniciaisAdapter.notifyItemChanged(posicaoItem);
                                            }
                                        } else {
                                            ModalBottomSheet.show(this,
                                                    getString(R.string.aviso),
                                                    getString(R.string.naoFoiPossivelFavoritar));
                                        }
                                    }),
                            false,
                            enderecoObj.isFavorito()
                                    ? getString(R.string.botao_desfavoritar_endereco)
                                    : getString(R.string.favoritar_endereco),
                            getString(R.string.botao_endereco_recente, enderecoObj.getPrimeiraLinha() + " " + enderecoObj.getSegundaLinha())));
                }
            }
        }
        // "Don't inform" is offered only when the client does not require a destination, focus is
        // on row 1 and there is exactly one stop.
        if (!clienteSetupObj.getExigir_endereco_desejado()
                && indexInputComFoco == 1
                && novaSetupObj.getListaParadas().size() == 1) {
            opcoesIniciaisAdapter.getItensList().add(gerarEnderecoViewNaoInformar());
        }
        if (!escolherEnderecoAtual) {
            opcoesIniciaisAdapter.getItensList().add(gerarEnderecoViewVerNoMapa());
        }
        opcoesIniciaisAdapter.notifyDataSetChanged();
    }

    /**
     * Empties the initial list. The advance button returns only when asked and the autocomplete
     * list is empty too.
     */
    private void limparListaSugestoesIniciais(boolean atualizarBotao) {
        if (opcoesIniciaisAdapter == null) {
            return;
        }
        opcoesIniciaisAdapter.setItensList(new ArrayList<>());
        opcoesIniciaisAdapter.notifyDataSetChanged();
        if (atualizarBotao && (autocompleteAdapter == null || autocompleteAdapter.getItemCount() == 0)) {
            configurarBtnAvancar(true);
        }
    }

    /**
     * Sends a Places request when the query changed or there are no cached results; otherwise the
     * cached results are reused. For example, the first call (no previous query, empty cache)
     * requests; repeating the same query with results does not. The query is recorded after
     * sending, and the posted response is compared against it.
     */
    private void exibirListaAutocomplete(final String enderecoStr, final boolean isOrigem) {
        if (autocompleteAdapter == null) {
            autocompleteAdapter = new ListaGenericaAdapter(this, null);
            recyclerAutocomplete.setAdapter(autocompleteAdapter);
        }
        limparListaSugestoesIniciais(false);
        limparListaAutocomplete(false);
        // Raises the address rows by 10dp (density times 10 px) while autocomplete is open;
        // limparListaAutocomplete resets it to 0.
        recyclerEnderecos.setElevation(this.getResources().getDisplayMetrics().density * 10);
        configurarBtnAvancar(false);
        // The focused row is captured so preencherAutocomplete can drop results that arrive after
        // focus moved.
        final int ultimoInputFocado = indexInputComFoco;
        if (ultimoEnderecoAutocomplete != null
                && !ultimoEnderecoAutocomplete.equals(enderecoStr)
                || Util.ehVazio(listaAutocomplete)) {
            clProgressBar.setVisibility(View.VISIBLE);
            final PlacesAutocompleteRequest.ICallbackPlaces callbackPlaces
                    = new PlacesAutocompleteRequest.ICallbackPlaces() {
                        @Override
                        public void callback(ArrayList<PlaceAutocompleteAdapter.PlaceAutocomplete> listaEnderecos) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    clProgressBar.setVisibility(View.GONE);
                                    if (!enderecoStr.toString().equals(ultimoEnderecoAutocomplete.toString())) {
                                        // Ignora respostas de buscas anteriores
                                        return;
                                    }
                                    listaAutocomplete = listaEnderecos;
                                    // Results are ignored if the initial list is showing. An empty
                                    // answer shows an error text instead of a list.
                                    if (opcoesIniciaisAdapter == null || opcoesIniciaisAdapter.getItemCount() == 0) {
                                        if (Util.ehVazio(listaEnderecos)) {
                                            txtErro.setText(String.format("%s %s.",
                                                    getString(R.string.naoFoiPossivelObterEnderecos),
                                                    getString(R.string.internetNOK)));
                                            txtErro.setVisibility(View.VISIBLE);
                                        } else {
                                            preencherAutocomplete(enderecoStr, ultimoInputFocado, isOrigem);
                                        }
                                    }
                                }
                            });
                        }
                    };
            // The 1/2 argument selects origin or destination, the same code passed in
            // onAutocompleteSelecionado.
            PlacesAutocompleteRequest.getInstance(this)
                    .getAutocomplete(
                            this, enderecoStr,
                            isOrigem ? 1 : 2,
                            callbackPlaces);
        } else if (!Util.ehVazio(listaAutocomplete)) {
            preencherAutocomplete(enderecoStr, ultimoInputFocado, isOrigem);
        }
        ultimoEnderecoAutocomplete = enderecoStr;

    }

    /**
     * Fills the autocomplete list in this order: the first favorite whose first line contains the
     * query (case-insensitive), the first matching history entry not already listed, every Places
     * result not already listed, then "don't inform" when allowed and pick-on-map. For example,
     * "pau" matches "Av Paulista". It returns early if focus left the requesting row.
     */
    private void preencherAutocomplete(final CharSequence enderecoStr, final int ultimoInputFocado, final boolean isOrigem) {
        if (ultimoInputFocado != indexInputComFoco) {
            return; // resposta de um input que já não está com foco
        }
        configurarBtnAvancar(false);
        txtErro.setVisibility(View.GONE);
        clProgressBar.setVisibility(View.GONE);
        listLatLngSugestoes = new ArrayList<>();
        ListaEnderecosObj.EnderecoJson[] sugestoes;
        if (isOrigem) {
            sugestoes = EnderecoUtil.getMeusEnderecosProximos(this,
                    novaSetupObj.getEnderecoOrigem().getLatLng(), Double.MAX_VALUE);
        } else {
            sugestoes = EnderecoUtil.getMeusEnderecosDesejados(this,
                    novaSetupObj.getEnderecoOrigem().getLatLng(), 0d);
        }
        if (!Util.ehVazio(sugestoes)) {
            for (ListaEnderecosObj.EnderecoJson item : sugestoes) {
                DadosEnderecoObj enderecoObj = new DadosEnderecoObj();
                enderecoObj.preencherFromEnderecoJson(item);
                if (enderecoObj.getPrimeiraLinha() != null
                        && enderecoObj.getPrimeiraLinha().toLowerCase().contains(enderecoStr.toString().toLowerCase())) {
                    enderecoObj.setFavorito(true);
                    listLatLngSugestoes.add(new LatLng(item.getLat(), item.getLng()));
                    autocompleteAdapter.getItensList().add(new ListaGenericaAdapter.ItemGenericoView(
                            0, enderecoObj.getPrimeiraLinha(), enderecoObj.getSegundaLinha(),
                            R.drawable.ic_favoritos, null,
                            ContextCompat.getColor(this, R.color.cinza_medio_escuro), null,
                            view -> {
                                AnalyticsUtil.logFAEvent(mFirebaseAnalytics, getString(R.string.fa_localizacao),
                                        getString(R.string.fa_buscar_endereco_click,
                                                indexInputComFoco == 0 ? TIPO_ORIGEM : TIPO_DESTINO),
                                        FONTE_FAVORITOS, null);
                                onSugestaoSelecionada(enderecoObj);
                            },
                            null, false, enderecoObj.isFavorito()
                            ? getString(R.string.botao_desfavoritar_endereco)
                            : getString(R.string.favoritar_endereco), null));
                    // Stops after the first matching favorite, so at most one favorite appears.
                    break;
                }
            }
        }
        ClienteHistoricoObj clienteHistoricoObj = ClienteHistoricoObj.getInstance(this);
        ClienteHistoricoObj.HistoricoEndereco[] historico;
        if (isOrigem) {
            historico = clienteHistoricoObj.getHistoricoPartida();
        } else {
            historico = clienteHistoricoObj.getHistoricoDesejado();
        }
        if (historico != null) {
            for (final ClienteHistoricoObj.HistoricoEndereco historicoEndereco : historico) {
                final DadosEnderecoObj enderecoObj = new DadosEnderecoObj();
                enderecoObj.preencherFromHistoricoObj(historicoEndereco);
                if (!autocompleteAdapter.contemItem(enderecoObj.getPrimeiraLinha(), enderecoObj.getSegundaLinha())
                        && enderecoObj.getPrimeiraLinha() != null
                        && enderecoObj.getPrimeiraLinha().toLowerCase().contains(enderecoStr.toString().toLowerCase())
                        && !sugestaoContemLatLng(new LatLng(historicoEndereco.getLat(), historicoEndereco.getLng()))) {
                    enderecoObj.setRecente(true);
                    enderecoObj.setFavorito(EnderecoUtil.isFavorito(this, enderecoObj.getEnderecoCompleto()));
                    listLatLngSugestoes.add(new LatLng(historicoEndereco.getLat(), historicoEndereco.getLng()));
                    final int posicaoItem = autocompleteAdapter.getItemCount();
                    autocompleteAdapter.getItensList().add(new ListaGenericaAdapter.ItemGenericoView(
                            0, enderecoObj.getPrimeiraLinha(), enderecoObj.getSegundaLinha(), R.drawable.ic_recentes_24dp,
                            enderecoObj.isFavorito() ? R.drawable.ic_favoritado : R.drawable.ic_favoritos,
                            ContextCompat.getColor(this, R.color.cinza_medio_escuro), null,
                            view -> {
                                AnalyticsUtil.logFAEvent(mFirebaseAnalytics, getString(R.string.fa_localizacao),
                                        getString(R.string.fa_buscar_endereco_click,
                                                indexInputComFoco == 0 ? TIPO_ORIGEM : TIPO_DESTINO),
                                        FONTE_HISTORICO, null);
                                onSugestaoSelecionada(enderecoObj);
                            },
                            view -> onSugestaoFavoritada(
                                    (enderecoObj),
                                    sucesso -> {
                                        if (sucesso) {
                                            if (autocompleteAdapter != null
                                                    && autocompleteAdapter.getItemCount() > posicaoItem) {
                                                enderecoObj.setFavorito(!enderecoObj.isFavorito());
                                                autocompleteAdapter
                                                        .getItensList()
                                                        .get(posicaoItem)
                                                        .setTailingDrawable(enderecoObj.isFavorito()
                                                                ? R.drawable.ic_favoritado
                                                                : R.drawable.ic_favoritos);
                                                autocompleteAdapter.notifyItemChanged(posicaoItem);
                                            }
                                        } else {
                                            ModalBottomSheet.show(this,
                                                    getString(R.string.aviso),
                                                    getString(R.string.naoFoiPossivelFavoritar));
                                        }
                                    }),
                            false, enderecoObj.isFavorito()
                            ? getString(R.string.botao_desfavoritar_endereco)
                            : getString(R.string.favoritar_endereco), null));
                    // Likewise at most one history entry is added.
                    break;
                }
            }
        }
        // Places results are compared by main and secondary text, so a result already shown as a
        // favorite or history entry is not listed twice.
        for (PlaceAutocompleteAdapter.PlaceAutocomplete item : listaAutocomplete) {
            if (!autocompleteAdapter.contemItem(item.getMainText(), item.secondary_text)) {
                autocompleteAdapter.getItensList().add(new ListaGenericaAdapter.ItemGenericoView(
                        0, item.getMainText(), item.secondary_text,
                        R.drawable.ic_partida_borda, null, ContextCompat.getColor(this, R.color.gray3),
                        null,
                        view -> {
                            AnalyticsUtil.logFAEvent(mFirebaseAnalytics, getString(R.string.fa_localizacao),
                                    getString(R.string.fa_buscar_endereco_click,
                                            indexInputComFoco == 0 ? TIPO_ORIGEM : TIPO_DESTINO),
                                    FONTE_AUTOCOMPLETE, null);
                            onAutocompleteSelecionado(item, indexInputComFoco == 0);
                        },
                        null, null));
            }
        }
        if (!clienteSetupObj.getExigir_endereco_desejado()
                && indexInputComFoco == 1
                && novaSetupObj.getListaParadas().size() == 1) {
            autocompleteAdapter.getItensList().add(gerarEnderecoViewNaoInformar());
        }
        if (!escolherEnderecoAtual) {
            autocompleteAdapter.getItensList().add(gerarEnderecoViewVerNoMapa());
        }
        autocompleteAdapter.notifyDataSetChanged();
    }

    /**
     * Besides emptying the list, this cancels any pending debounced request, resets the rows'
     * elevation and hides the error and progress views.
     */
    private void limparListaAutocomplete(boolean atualizarBtnAvancar) {
        if (autocompleteAdapter == null) {
            return;
        }
        autocompleteAdapter.setItensList(new ArrayList<>());
        autocompleteAdapter.notifyDataSetChanged();
        recyclerEnderecos.setElevation(0);
        handler.removeCallbacks(exibirAutocompleteRunnable);
        if (atualizarBtnAvancar && (opcoesIniciaisAdapter == null || opcoesIniciaisAdapter.getItemCount() == 0)) {
            configurarBtnAvancar(true);
        }
        txtErro.setVisibility(View.GONE);
        clProgressBar.setVisibility(View.GONE);
    }

    /**
     * Resolves the full address for a chosen suggestion and stores it in the focused row. It then
     * clears the initial list and drops focus, which runs the lost-focus branch. A null result is
     * only logged.
     */
    private void onSugestaoSelecionada(DadosEnderecoObj enderecoObj) {
        EnderecoUtil.obterEnderecoPelosDados(
                this, enderecoObj, indexInputComFoco == 0, new ISimpleCallback<EnderecoObj>() {
                    @Override
                    public void callback(EnderecoObj endereco) {
                        if (endereco == null) {
                            CrashUtil.logException(new Exception("Erro ao obter endereço: " + enderecoObj.getEnderecoCompleto().getEndereco()));
                        } else {
                            configurarEnderecoObj(endereco, true);
                            limparListaSugestoesIniciais(true);
                            removerFocoEditText();
                        }
                    }
                });
    }

    /**
     * Resolves the suggestion, then removes it from favorites if it is already one, or adds it
     * otherwise. simpleCallback gets false when resolution fails or the address is empty.
     */
    private void onSugestaoFavoritada(DadosEnderecoObj enderecoObj, ISimpleCallback<Boolean> simpleCallback) {
        EnderecoUtil.obterEnderecoPelosDados(
                this, enderecoObj, indexInputComFoco == 0, new ISimpleCallback<EnderecoObj>() {
                    @Override
                    public void callback(EnderecoObj endereco) {
                        if (endereco == null) {
                            CrashUtil.logException(new Exception("Erro ao obter endereço: " + enderecoObj.getEnderecoCompleto().getEndereco()));
                            simpleCallback.callback(false);
                        } else if (EnderecoUtil.isFavorito(SelecaoEnderecosActivity.this, endereco)) {
                            EnderecoUtil.excluirEnderecoFavorito(SelecaoEnderecosActivity.this, endereco, simpleCallback);
                        } else if (!EnderecoUtil.ehVazio(endereco)) {
                            EnderecoUtil.favoritarEndereco(SelecaoEnderecosActivity.this, endereco, simpleCallback);
                        } else {
                            simpleCallback.callback(false);
                        }
                    }
                });
    }

    /**
     * Geocodes the chosen prediction from its description and place id, copies its nickname, and
     * stores a clone in the focused row. A null answer leaves everything unchanged.
     */
    private void onAutocompleteSelecionado(final PlaceAutocompleteAdapter.PlaceAutocomplete item,
                                           final boolean isOrigem) {
        final LocationGooglePlayRetriever locationGooglePlayRetriever = LocationGooglePlayRetriever.getInstance(this);
        final String enderecoStr = item.description.toString();
        final String apelidoStr = item.getApelido();
        locationGooglePlayRetriever.getEndereco(
                this, enderecoStr, item.placeId != null ? item.placeId.toString() : null,
                clienteSetupObj.getUsar_geocode_nativo_autocomplete(),
                isOrigem ? 1 : 2,
                new ICallbackAddress() {
                    @Override
                    public void callback(EnderecoObj enderecoObj) {
                        if (enderecoObj != null) {
                            enderecoObj.setApelido(apelidoStr);
                            configurarEnderecoObj(enderecoObj.clone(), true);
                            limparListaAutocomplete(true);
                            removerFocoEditText();
                        }
                    }
                });
    }

    /**
     * Clearing focus fires onFocusChangeCallback with false for this row, which closes the lists
     * and resets indexInputComFoco.
     */
    private void removerFocoEditText() {
        EnderecoInputAdapter.EnderecoHolder holder = (EnderecoInputAdapter.EnderecoHolder) recyclerEnderecos
                .findViewHolderForAdapterPosition(indexInputComFoco);
        if (holder != null && holder.getEditText() != null) {
            holder.getEditText().clearFocus();
        }
    }

    /**
     * Resolves the origin shown in row 0. An origin with no name and an invalid position takes the
     * device location. A valid position without street, city or neighborhood is looked up in
     * history first; on a hit the data is copied and the method runs again. Otherwise it
     * reverse-geocodes while row 0 shows "loading". A complete origin is written to row 0 and
     * cached.
     */
    private void updateEnderecoOrigem() {
        carregandoLocalAtual = true;
        enderecoOrigem = novaSetupObj.getEnderecoOrigem();
        if (Util.ehVazio(enderecoOrigem.getDisplayNameResumido())
                && Util.invalidPosition(enderecoOrigem)
                && Util.invalidPosition(enderecoOrigem)) {
            Location location = LocationGooglePlayRetriever.getInstance(this).getCurrentLocation();
            if (Util.invalidPosition(location)) {
                CrashUtil.logException(new Exception("SelecaoEnderecosActivity: Local atual do usuário com coordenada inválida: "
                        + (location != null ? location.getLatitude() + ", " + location.getLongitude() : "null")));
                carregandoLocalAtual = false;
                return;
            }
            enderecoOrigem.setLat(location.getLatitude());
            enderecoOrigem.setLng(location.getLongitude());
        }
        if (!Util.invalidPosition(enderecoOrigem)
                && (Util.ehVazio(enderecoOrigem.getEndereco())
                && Util.ehVazio(enderecoOrigem.getCidade())
                && Util.ehVazio(enderecoOrigem.getBairro()))) {
            final ClienteHistoricoObj.HistoricoEndereco dadosEnderecoHistorico =
                    ClienteHistoricoObj
                            .getInstance(this)
                            .getEnderecoFromLatLngObj(
                                    new LatLongObj(
                                            enderecoOrigem.getLat(),
                                            enderecoOrigem.getLng()));
            if (dadosEnderecoHistorico != null) {
                enderecoOrigem.copyDataFrom(this, dadosEnderecoHistorico);
                updateEnderecoOrigem();
            } else {
                LocationGooglePlayRetriever.getInstance(this).getEndereco(
                        this, enderecoOrigem.getLat(), enderecoOrigem.getLng(),
                        clienteSetupObj.getUsar_geocode_nativo_gps(),
                        1,
                        new ICallbackAddress() {
                            @Override
                            public void callback(EnderecoObj endereco) {
                                // Runs again only while still loading. Focusing the origin clears
                                // the flag, so a late answer fills the object but does not
                                // overwrite what the user typed.
                                enderecoOrigem.copyDataFrom(endereco);
                                if (carregandoLocalAtual) {
                                    updateEnderecoOrigem();
                                }
                            }
                        });

                EnderecoInputAdapter.EnderecoInputView item =
                        enderecoInputAdapter.getEnderecosList().get(0);
                // Writes "loading" only once, so repeated passes do not rebind the row each time.
                if (carregandoLocalAtual
                        && !getString(R.string.loading).equals(item.getEnderecoStr())) {
                    configurarEnderecoInput(
                            item, enderecoOrigem,
                            getString(R.string.loading));
                    enderecoInputAdapter.notifyItemChanged(0);
                }
            }
        } else {
            EnderecoInputAdapter.EnderecoInputView item =
                    enderecoInputAdapter.getEnderecosList().get(0);
            configurarEnderecoInput(
                    item, enderecoOrigem,
                    enderecoOrigem.getDisplayNameResumido());
            enderecosSelecionados.put(enderecoOrigem.getDisplayNameResumido(), enderecoOrigem.clone());
            enderecoInputAdapter.notifyItemChanged(0);
            // Clearing the flag ends loading, so no callback calls this method again.
            carregandoLocalAtual = false;
        }
    }

    /**
     * Requires an origin with a display name. In current-address mode the origin goes to
     * MainPassageiroActivity. With the stop check, any stop without coordinates but with typed
     * text stops with an error; resolved stops are kept and blank ones dropped. For example, stops
     * [A, B] with B unresolved and typed: B is at position 2 of 2 stops, so the destination
     * message shows.
     */
    private void validarEnderecosEAvancar(boolean verificarParadasNaoPreenchidas) {
        if (EnderecoUtil.ehVazio(novaSetupObj.getEnderecoOrigem())
                || Util.ehVazio(novaSetupObj.getEnderecoOrigem().getDisplayNameResumido())) {
            ModalBottomSheet.show(this,
                    getString(R.string.enderecoPartidaIncompleto),
                    getString(R.string.utilizeOpcoesCompletarEndereco));
            return;
        }
        if (escolherEnderecoAtual) {
            final Intent homeIntent = new Intent(this, MainPassageiroActivity.class);
            homeIntent.putExtra(MainPassageiroActivity.EXTRA_GPS_USUARIO,
                    novaSetupObj.getEnderecoOrigem().clone());
            startActivity(homeIntent);
            finish();
            return;
        }
        if (verificarParadasNaoPreenchidas) {
            final LinkedList<EnderecoObj> listaAux = new LinkedList<>();
            int posicaoAux = 1;
            for (final EnderecoObj enderecoObj : novaSetupObj.getListaParadas()) {
                if (enderecoObj.getLatLng() == null) {
                    final EnderecoInputAdapter.EnderecoHolder enderecoHolder =
                            (EnderecoInputAdapter.EnderecoHolder) recyclerEnderecos.findViewHolderForAdapterPosition(posicaoAux);
                    final String texto = enderecoHolder.getEditText().getText().toString().trim();
                    if (!Util.ehVazio(texto)) {
                        ModalBottomSheet.show(this,
                                posicaoAux == novaSetupObj.getListaParadas().size()
                                        ? getString(R.string.enderecoDestinoIncompleto)
                                        : getString(R.string.enderecoParadaIncompleto, posicaoAux),
                                getString(R.string.utilizeOpcoesCompletarEndereco));
                        return;
                    }
                } else if (!EnderecoUtil.ehVazio(enderecoObj)
                        || !Util.ehVazio(enderecoObj.getDisplayNameResumido())) {
                    listaAux.add(enderecoObj);
                }
                posicaoAux++;
            }
            // Exige ao menos um destino quando o cliente exige endereço desejado
            if (listaAux.size() == 0 && clienteSetupObj.getExigir_endereco_desejado()) {
                ModalBottomSheet.show(this,
                        getString(R.string.enderecoDestinoIncompleto),
                        getString(R.string.utilizeOpcoesCompletarEndereco));
                return;
            }
            ajustarTiposEndereco(listaAux);
            novaSetupObj.setListaParadas(listaAux);
        } else if (enderecoInputAdapter != null
                && enderecoInputAdapter.getEnderecosList() != null
                && enderecoInputAdapter.getEnderecosList().size() > 1
                && !Util.ehVazio(enderecoInputAdapter.getEnderecosList().get(1).getEnderecoStr())
                && !getString(R.string.naoInformar).equals(enderecoInputAdapter.getEnderecosList().get(1).getEnderecoStr())) {
            ModalBottomSheet.show(this,
                    getString(R.string.enderecoDestinoIncompleto),
                    getString(R.string.utilizeOpcoesCompletarEndereco));
            return;
        }
        // Saved before leaving. A reopened screen finishes, and reports RESULT_OK only when
        // editing the departure; otherwise the estimates screen opens with the chosen driver
        // extra.
        novaSetupObj.salvar(this);
        if (reabertaFromTelaCategorias) {
            if (voltarConfirmarPartida) {
                setResult(Activity.RESULT_OK);
            }
            finish();
        } else {
            Intent intentEstimativas = new Intent(this, EstimativasCategoriasActivity.class);
            if (taxistaEspecificado != null) {
                intentEstimativas.putExtra(Intent.EXTRA_INITIAL_INTENTS, taxistaEspecificado);
            }
            startActivity(intentEstimativas);
        }
    }

    /**
     * Retypes stops by position: the last becomes destination and the rest stops. For example, [A,
     * B, C] becomes stop, stop, destination. An empty list gets one destination marked not
     * informed.
     */
    private void ajustarTiposEndereco(LinkedList<EnderecoObj> listaEnderecos) {
        if (listaEnderecos == null || listaEnderecos.isEmpty()) {
            if (listaEnderecos == null) {
                listaEnderecos = new LinkedList<>();
            }
            listaEnderecos.add(new EnderecoObj());
            listaEnderecos.get(0).setTipoEnderecoDestino();
            listaEnderecos.get(0).setNaoInformado(true);
            return;
        }
        for (int i = 0; i < listaEnderecos.size(); i++) {
            EnderecoObj item = listaEnderecos.get(i);
            if (i == listaEnderecos.size() - 1) {
                item.setTipoEnderecoDestino();
            } else {
                item.setTipoEnderecoParada();
            }
        }
    }

    /**
     * Creates and adds the favorites fragment on first use, with callbacks to close it and to pick
     * a favorite (resolve, then close); later calls refresh its list. The suggestion lists are
     * hidden behind a fade-in, and focus and keyboard are dismissed. The focus callback skips its
     * lost-focus branch while this container is visible, so the focused row stays recorded.
     */
    private void exibirFavoritosFragment() {
        if (enderecosFavoritosFragment == null) {
            enderecosFavoritosFragment = EnderecosFavoritosFragment.newInstance();
            enderecosFavoritosFragment.setCallbacks(
                    this::ocultarFavoritosFragment,
                    (endereco) -> {
                        AnalyticsUtil.logFAEvent(mFirebaseAnalytics, getString(R.string.fa_localizacao),
                                getString(R.string.fa_buscar_endereco_click, indexInputComFoco == 0 ? TIPO_ORIGEM : TIPO_DESTINO),
                                FONTE_TELA_FAVORITOS, null);
                        onSugestaoSelecionada(endereco);
                        ocultarFavoritosFragment();
                    });
            getSupportFragmentManager().beginTransaction()
                    .setReorderingAllowed(true)
                    .add(R.id.fragmentContainerFavoritos,
                            enderecosFavoritosFragment)
                    .commit();
        } else {
            enderecosFavoritosFragment.atualizarLista();
        }

        fragmentContainerFavoritos.setVisibility(View.VISIBLE);
        findViewById(R.id.scrollListas).setVisibility(View.GONE);
        fragmentContainerFavoritos.clearAnimation();
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_fade_in);
        animation.setDuration(DURACAO_ANIMACAO);
        fragmentContainerFavoritos.startAnimation(animation);

        View editTextFocado = recyclerEnderecos.findFocus();
        if (editTextFocado != null) {
            editTextFocado.clearFocus();
            Util.hideKeyboard(editTextFocado);
        }
    }

    /**
     * Shows the lists again and fades the overlay out, hiding it at the end of the animation. The
     * initial list is rebuilt if it was showing.
     */
    private void ocultarFavoritosFragment() {
        if (fragmentContainerFavoritos.getVisibility() == View.VISIBLE) {
            fragmentContainerFavoritos.clearAnimation();
            View scrollListas = findViewById(R.id.scrollListas);
            scrollListas.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_fade_out);
            animation.setDuration(DURACAO_ANIMACAO);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    fragmentContainerFavoritos.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            fragmentContainerFavoritos.startAnimation(animation);
            if (opcoesIniciaisAdapter != null && opcoesIniciaisAdapter.getItemCount() > 0) {
                exibirListaSugestoesIniciais(indexInputComFoco == 0);
            }
        }
    }

    /**
     * Animates the row away, then restores its height and alpha so the recycled view is reusable,
     * and removes the row model and rebinds. Clicks stay blocked by animandoLista until then.
     * Nothing happens if the row is not laid out.
     */
    private void deleteItem(final int position) {
        final EnderecoInputAdapter.EnderecoHolder holder = (EnderecoInputAdapter.EnderecoHolder)
                recyclerEnderecos.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            return;
        }
        animandoLista = true;
        holder.animarDesaparecimento(new IBasicCallback() {
            @Override
            public void callback() {
                ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.itemView.setLayoutParams(layoutParams);
                holder.itemView.setAlpha(1);
                animandoLista = false;
                if (enderecoInputAdapter.getItemCount() == 0) {
                    return;
                }
                enderecoInputAdapter.getEnderecosList().remove(position);
                enderecoInputAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Showing marks the pill as shown, slides it down by twice modal_notificacao_alerta, colors it
     * green and schedules the animated hide after ANIMACAO_CUPOM_DURACAO_MS. An animated hide
     * slides it back and fades it, then resets it at the end or on cancel unless the activity is
     * destroyed.
     */
    private synchronized void configurarExibicaoAlertaPilula(boolean exibir, boolean animar) {
        if (exibir) {
            jaExibiuAlertaCupom = true;
        }
        clAlertaPilula.setElevation(getResources().getDimension(R.dimen.dimen_20dp));
        if (animar) {
            clAlertaPilula.animate()
                    .translationY(exibir ? (int) (getResources().getDimension(R.dimen.modal_notificacao_alerta) * 2) : 0)
                    .setDuration(ANIMACAO_CUPOM_TRANSICAO_MS)
                    .setListener(null);
        } else {
            clAlertaPilula.setTranslationY(exibir ? (int) (getResources().getDimension(R.dimen.modal_notificacao_alerta) * 2) : 0);
        }
        if (exibir) {
            clAlertaPilula.setVisibility(View.VISIBLE);
            exibindoAlertaCupom = true;
            txtAlertTitle.setText(R.string.cupomAdicionado);
            imgAlertConfirmar.setVisibility(View.VISIBLE);
            clAlertaPilula.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_fundo_arredondado_verde));
            handler.postDelayed(() -> configurarExibicaoAlertaPilula(false, true), ANIMACAO_CUPOM_DURACAO_MS);
        } else if (!animar) {
            ocultarAlertaPilula();
        } else {
            if (clAlertaPilula.getVisibility() == View.VISIBLE) {
                clAlertaPilula.animate()
                        .alpha(0f)
                        .setDuration(ANIMACAO_CUPOM_TRANSICAO_MS)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (isDestroyed()) {
                                    return;
                                }
                                ocultarAlertaPilula();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                if (isDestroyed()) {
                                    return;
                                }
                                ocultarAlertaPilula();
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        });
            }
        }
    }

    /**
     * Resets visibility, translation and alpha, so the next show starts from a fully opaque,
     * unshifted pill.
     */
    private void ocultarAlertaPilula() {
        exibindoAlertaCupom = false;
        clAlertaPilula.setVisibility(View.GONE);
        clAlertaPilula.setTranslationY(0);
        clAlertaPilula.setAlpha(1);
    }
}
