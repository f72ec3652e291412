/*
 * Shows the driver and status panel for the current ride request, using the request setup loaded
 * from storage in onCreate and the static ride-details response. onViewCreated binds every view
 * and then calls atualizarDados. That method picks a status title and description, fills in the
 * driver's name, plate, model and colour, photo and rating, and then calls configurarStatus and
 * atualizarMensagens. configurarStatus sets the status text and the clock and wires the messages,
 * call and details buttons. The driver photo comes from a shared bitmap cache keyed by the MD5 of
 * its URL, and Glide downloads it when the cache misses. A call either goes out as a request
 * through LigarViaIntegracaoService or dials the driver's own number, depending on the setup flag.
 */
package br.com.mellanor.passenger.taximachine.passageiro;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.obj.DefaultObj;
import br.com.mellanor.passenger.taximachine.obj.enumerator.RegistroCorridaEnum;
import br.com.mellanor.passenger.taximachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.mellanor.passenger.taximachine.obj.json.DetalhesCorridaClienteObj;
import br.com.mellanor.passenger.taximachine.obj.json.LigarViaIntegracaoObj;
import br.com.mellanor.passenger.taximachine.obj.shared.SolicitacaoSetupObj;
import br.com.mellanor.passenger.taximachine.passageiro.ui.detalhesCorrida.DetalhesCorridaActivity;
import br.com.mellanor.passenger.taximachine.servico.LigarViaIntegracaoService;
import br.com.mellanor.passenger.taximachine.servico.core.ICallback;
import br.com.mellanor.passenger.taximachine.util.BitmapDrawableCache;
import br.com.mellanor.passenger.taximachine.util.CrashUtil;
import br.com.mellanor.passenger.taximachine.util.ManagerUtil;
import br.com.mellanor.passenger.taximachine.util.ModalBottomSheet;
import br.com.mellanor.passenger.taximachine.util.Util;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.Serializable;

public class DadosCorridaBottomSheetFragment extends Fragment {

    /**
     * Loaded once in onCreate and read by every update below; atualizarMensagens reloads it only
     * when it is null, so later changes in storage are not picked up here.
     */
    private SolicitacaoSetupObj solicitacaoSetupObj;
    private ImageView imgFotoMotorista;
    private ConstraintLayout clMensagens, clComponentesMensagens, clTempo, clAvaliacaoMotorista, clVerDetalhes;
    private TextView txtAvaliacao;
    private TextView txtPlaca;
    private TextView txtModeloCor;
    private TextView txtNomeCondutor;
    private TextView txtMensagensButton;
    private TextView txtDigiteSuaMensagem;
    private TextView txtMsgDescricao;
    private TextView txtMsgTitulo;
    private TextView txtTempo;
    private ImageButton btnLigar;
    private View viewMensagensBtn;
    private View layMensagensButton;
    /**
     * Created on the first call tap and then reused, so its isRunning check can block a second
     * request while one is pending.
     */
    private LigarViaIntegracaoService ligarViaIntegracaoService;
    /**
     * The "connecting" sheet from the last integration call, kept so that a failed callback can
     * dismiss it.
     */
    private BottomSheetDialog dialogLigacaoIntegracao;
    /**
     * Shared cache instance obtained in onViewCreated; preencherFoto both reads from it and writes
     * to it.
     */
    private BitmapDrawableCache drawableCache;

    /**
     * Takes no arguments because all displayed data comes from the stored request setup.
     */
    public static DadosCorridaBottomSheetFragment newInstance() {
        return new DadosCorridaBottomSheetFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loaded here, before the view exists, because atualizarDados in onViewCreated needs it.
        this.solicitacaoSetupObj = SolicitacaoSetupObj.carregar(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_detalhes_corrida, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        clTempo = view.findViewById(R.id.clTempo);
        clAvaliacaoMotorista = view.findViewById(R.id.clAvaliacaoMotorista);
        clVerDetalhes = view.findViewById(R.id.clVerDetalhes);
        clMensagens = view.findViewById(R.id.clMensagens);
        clComponentesMensagens = view.findViewById(R.id.clComponentesMensagens);
        imgFotoMotorista = view.findViewById(R.id.imgFotoMotorista);
        txtAvaliacao = view.findViewById(R.id.txtAvaliacao);
        txtPlaca = view.findViewById(R.id.txtPlaca);
        txtModeloCor = view.findViewById(R.id.txtModeloCor);
        txtNomeCondutor = view.findViewById(R.id.txtNomeCondutor);
        txtMensagensButton = view.findViewById(R.id.txtMensagensButton);
        txtDigiteSuaMensagem = view.findViewById(R.id.txtDigiteSuaMensagem);
        txtMsgTitulo = view.findViewById(R.id.txtMsgTitulo);
        txtMsgDescricao = view.findViewById(R.id.txtMsgDescricao);
        txtTempo = view.findViewById(R.id.txtTempo);
        btnLigar = view.findViewById(R.id.btnLigar);
        viewMensagensBtn = view.findViewById(R.id.viewMensagensBtn);
        layMensagensButton = view.findViewById(R.id.layMensagensButton);
        drawableCache = BitmapDrawableCache.getInstance(getContext());

        // The listener removes itself on the first layout pass, so it runs exactly once, and it
        // does no other work.
        view.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // gets called after layout has been done but before display
                        view.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                    }
                });

        // Must run after all the findViewById calls above, since it writes into those views.
        atualizarDados();
    }

    /**
     * An empty title or description hides its text view rather than showing a blank line. tempo is
     * shown as whole minutes. Each call replaces the three click listeners below, so repeated
     * updates never stack handlers.
     */
    public void configurarStatus(String titulo, String descricao, int tempo) {

        if (!Util.ehVazio(titulo)) {
            txtMsgTitulo.setVisibility(View.VISIBLE);
            txtMsgTitulo.setText(titulo);
        } else {
            txtMsgTitulo.setVisibility(View.GONE);
        }

        if (!Util.ehVazio(descricao)) {
            txtMsgDescricao.setVisibility(View.VISIBLE);
            txtMsgDescricao.setText(descricao);
        } else {
            txtMsgDescricao.setVisibility(View.GONE);
        }

        // The clock and start-aligned text show for every ride stage except arrival at the pickup
        // point, also before any ride record exists; on arrival the clock hides and the text is centred.
        if (this.solicitacaoSetupObj.getRegistroCorrida() == null || !RegistroCorridaEnum.CHEGADA_AO_LOCAL.getData().equals(this.solicitacaoSetupObj.getRegistroCorrida().getRegistro())) {
            clTempo.setVisibility(View.VISIBLE);
            txtTempo.setText(String.valueOf(tempo));

            txtMsgTitulo.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            txtMsgDescricao.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        } else {
            clTempo.setVisibility(View.GONE);

            txtMsgTitulo.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            txtMsgDescricao.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }

        // Opens the chat screen for the ride.
        viewMensagensBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), MensagensActivity.class);

                getContext().startActivity(intent);
            }
        });

        btnLigar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The setup flag chooses between a server-placed call to the passenger and a
                // direct dial of the driver's number.
                if (solicitacaoSetupObj.isLigacaoViaIntegracao()) {
                    if (ligarViaIntegracaoService == null) {
                        // Only failure is handled here. A null response or a non-success response
                        // dismisses the connecting sheet and shows a warning with the server's
                        // message, or a generic error if that message is empty. On success the
                        // connecting sheet stays open.
                        ligarViaIntegracaoService = new LigarViaIntegracaoService(getContext(), new ICallback() {
                            @Override
                            public void callback(String mensagem, Serializable resposta) {
                                // The response can arrive after the fragment has detached;
                                // getContext is then null and no UI can be shown.
                                if (getContext() == null) {
                                    return;
                                }

                                if (resposta == null || !((DefaultObj) resposta).isSuccess()) {
                                    if (dialogLigacaoIntegracao != null) {
                                        dialogLigacaoIntegracao.dismiss();
                                    }
                                    ModalBottomSheet.show(getContext(), getContext().getString(R.string.aviso), Util.ehVazio(mensagem) ? getContext().getString(R.string.erroAoLigarIntegracao) : mensagem);
                                }
                            }
                        });
                    }
                    // Each tap otherwise sends the request ID and opens a connecting sheet. While
                    // a request is still running, further taps do nothing, which prevents
                    // duplicate calls.
                    if (!ligarViaIntegracaoService.isRunning() && getContext() != null) {
                        LigarViaIntegracaoObj ligarViaIntegracaoObj = new LigarViaIntegracaoObj();
                        ligarViaIntegracaoObj.setSolicitacaoId(solicitacaoSetupObj.getSolicitacaoID());

                        ligarViaIntegracaoService.enviar(ligarViaIntegracaoObj);

                        dialogLigacaoIntegracao = ModalBottomSheet.show(getContext(), Util.getStringSubstituida(getContext(), R.string.voceReceberaLigacaoTaxista), Util.getStringSubstituida(getContext(), R.string.conectandoComTaxista), null, View.INVISIBLE, View.VISIBLE, null, null, getContext().getString(R.string.ok), null, true, null);
                    }
                } else {
                    // A ride not yet accepted has no driver to dial.
                    if (solicitacaoSetupObj.getTaxista() == null || solicitacaoSetupObj.getTaxista().getTelefone() == null) {
                        return;
                    }
                    String telefone = solicitacaoSetupObj.getTaxista().getTelefone();

                    // The number is stripped to alphanumerics before it is checked and put into
                    // the tel: URI. An invalid number makes the tap do nothing, without any
                    // message.
                    if (getContext() != null && Util.validarTelefone(Util.apenasAlfanumericos(telefone))) {
                        String telUri = "tel:" + Util.apenasAlfanumericos(telefone);

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(telUri));
                        getContext().startActivity(intent);
                    }
                }
            }
        });

        clVerDetalhes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Details open only once the request has been accepted; before that the tap is
                // ignored.
                if (StatusSolicitacaoEnum.isSolicitacaoAceita(getContext())) {
                    Intent intent = new Intent(getContext(), DetalhesCorridaActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Returns silently when detached. The minute count, the ride record and the acceptance state
     * decide which status text is shown, and the driver fields are filled only when a driver is
     * present.
     */
    public void atualizarDados() {
        if (getContext() == null) {
            return;
        }

        int minutos = 0;
        if (DetalhesCorridaClienteObj.getStaticResponse() != null && !Util.ehVazio(DetalhesCorridaClienteObj.getStaticResponse().getEstimativa_segundos_passageiro())) {
            double tempoSegundos = Double.parseDouble(DetalhesCorridaClienteObj.getStaticResponse().getEstimativa_segundos_passageiro());
            // The cast truncates, so 250 seconds gives 4.16 and then 4 minutes, and 179 seconds
            // gives 2. With no estimate, minutos stays 0.
            minutos = (int) (tempoSegundos / 60);
        }

        if (this.solicitacaoSetupObj.getSolicitacao() != null && this.solicitacaoSetupObj.getSolicitacao().getStatusSolicitacao() != null) {
            String titulo = "";
            String descricao = "";

            // The order matters. If the request is not accepted or has no ride record, the
            // server's status message is used. On arrival the "arrived, find the driver" text is
            // used. Otherwise an estimate of 3 minutes or less, including the default 0 when no
            // estimate exists, shows "driver arriving". Anything else falls back to the server
            // message; for example, 4 minutes shows the server text.
            if (!StatusSolicitacaoEnum.isSolicitacaoAceita(getContext()) || this.solicitacaoSetupObj.getRegistroCorrida() == null) {
                titulo = this.solicitacaoSetupObj.getSolicitacao().getStatusSolicitacao().getMensagem_clienteCorreta();
            } else if (RegistroCorridaEnum.CHEGADA_AO_LOCAL.getData().equals(this.solicitacaoSetupObj.getRegistroCorrida().getRegistro())) {
                titulo = Util.getStringSubstituida(getContext(), R.string.titulo_status_chegou_local);
                descricao = Util.getStringSubstituida(getContext(), R.string.encontre_o_motorista);
            } else if (minutos <= 3) {
                titulo = ManagerUtil.capitalize(Util.getStringSubstituida(getContext(), R.string.motoristaChegando));
                descricao = Util.getStringSubstituida(getContext(), R.string.aguarde_local_embarque);
            } else {
                titulo = this.solicitacaoSetupObj.getSolicitacao().getStatusSolicitacao().getMensagem_clienteCorreta();
            }

            configurarStatus(titulo, descricao, minutos);

            // When there is no driver these views keep whatever text they already had.
            if (this.solicitacaoSetupObj.getTaxista() != null) {
                String nome = this.solicitacaoSetupObj.getTaxista().getNome();

                this.txtNomeCondutor.setText(nome);
                this.txtNomeCondutor.setContentDescription(Util.getStringSubstituida(getContext(), R.string.nome_do_condutor) + " " + nome);
            }

            if (this.solicitacaoSetupObj.getTaxista() != null && this.solicitacaoSetupObj.getTaxista().getVeiculo() != null) {
                String placa = this.solicitacaoSetupObj.getTaxista().getVeiculo().getPlaca();

                this.txtPlaca.setText(placa);
                this.txtPlaca.setContentDescription(getString(R.string.placa_veiculo, placa));

                String modelo = this.solicitacaoSetupObj.getTaxista().getVeiculo().getModelo();
                // The content description is built before the colour is appended to modelo. For
                // example, model "Onix" and colour "Prata" display as "ONIX - PRATA".
                if (this.solicitacaoSetupObj.getTaxista().getVeiculo().getNome_cor() != null) {
                    String cor = this.solicitacaoSetupObj.getTaxista().getVeiculo().getNome_cor();
                    this.txtModeloCor.setContentDescription(getString(R.string.modelo_cor, modelo, cor));
                    modelo += " - " + cor;
                } else {
                    this.txtModeloCor.setContentDescription(getString(R.string.modelo) + " " + modelo);
                }

                this.txtModeloCor.setText(modelo.toUpperCase());
            }

            if (this.solicitacaoSetupObj.getTaxista() != null) {
                // An empty photo URL shows the default user icon without touching the cache or the
                // network.
                if (!Util.ehVazio(this.solicitacaoSetupObj.getTaxista().getFoto_rosto_url())) {
                    preencherFoto();
                } else {
                    imgFotoMotorista.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_user_novo));
                }

                // The rating is printed with Double.toString, so 4.8 shows as "4.8". When it is
                // missing the block becomes INVISIBLE rather than GONE, so the layout keeps its
                // space.
                if (this.solicitacaoSetupObj.getTaxista().getAvaliacao_media() != null) {
                    this.clAvaliacaoMotorista.setVisibility(View.VISIBLE);
                    String avaliacaoMedia = Double.toString(this.solicitacaoSetupObj.getTaxista().getAvaliacao_media());
                    this.txtAvaliacao.setText(avaliacaoMedia);
                    this.clAvaliacaoMotorista.setContentDescription(Util.getStringSubstituida(getContext(), R.string.avaliacao_do_condutor) + avaliacaoMedia);
                } else {
                    this.clAvaliacaoMotorista.setVisibility(View.INVISIBLE);
                }
            }

            atualizarMensagens();
        } else {
            // With no request or status, only the exception is logged; no view is updated and the
            // message state is not refreshed.
            CrashUtil.logException(new Exception("Status da solicitação nulo"));
        }
    }

    /**
     * Public so it can be called on its own when the unread count changes; it reads the count from
     * the setup object held in memory.
     */
    public void atualizarMensagens() {
        if (getContext() == null) {
            return;
        }

        if (this.solicitacaoSetupObj == null) {
            this.solicitacaoSetupObj = SolicitacaoSetupObj.carregar(getContext());
        }

        // Unread messages switch the box to the coloured background and show a counter such as the
        // new-messages text followed by "(2)", hiding the typing prompt. A count of zero does the
        // reverse with the grey background.
        if (this.solicitacaoSetupObj.getNaoLidas() > 0) {
            clMensagens.setBackground(AppCompatResources.getDrawable(getContext(), R.drawable.bg_fundo_arredondado_5dp_colored));

            clComponentesMensagens.setVisibility(View.VISIBLE);

            txtMensagensButton.setText(String.format("%1$s (%2$d)", getContext().getString(R.string.novasMensagens), this.solicitacaoSetupObj.getNaoLidas()));

            txtDigiteSuaMensagem.setVisibility(View.GONE);
        } else {
            clMensagens.setBackground(AppCompatResources.getDrawable(getContext(), R.drawable.bg_fundo_arredondado_5dp_cinza));

            clComponentesMensagens.setVisibility(View.GONE);

            txtDigiteSuaMensagem.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Repeats the empty-URL check because it reads the URL again from the setup.
     */
    private void preencherFoto() {
        if (getContext() == null) {
            return;
        }

        if (Util.ehVazio(this.solicitacaoSetupObj.getTaxista().getFoto_rosto_url())) {
            imgFotoMotorista.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_user_novo));
            return;
        }

        final String urlMotorista = this.solicitacaoSetupObj.getTaxista().getFoto_rosto_url();
        // The MD5 of the URL is the cache key, so any screen that uses the shared cache with the
        // same URL gets a hit.
        final String md5FotoUrl = Util.md5(urlMotorista);

        BitmapDrawable drawable = this.drawableCache.getDrawable(md5FotoUrl);

        // A cache hit sets the image at once. A miss starts an asynchronous Glide download, and
        // the view keeps its current image until that download finishes.
        if (drawable != null) {
            imgFotoMotorista.setImageDrawable(drawable);
        } else {
            Glide.with(getContext())
                    .asDrawable()
                    .load(Uri.parse(urlMotorista))
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            imgFotoMotorista.setImageDrawable(resource);

                            // Stored under the same key, so the next refresh takes the cache path.
                            drawableCache.salvarDrawable(md5FotoUrl, resource);
                        }

                        // Left empty, so the view keeps the last drawable when Glide clears the
                        // request.
                        @Override
                        public void onLoadCleared(Drawable placeholder) {

                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            // Falls back to the default icon only while the fragment is still
                            // attached, because the drawable lookup needs a context.
                            if (getContext() != null) {
                                imgFotoMotorista.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_user_novo));
                            }
                        }
                    });
        }
    }
}
