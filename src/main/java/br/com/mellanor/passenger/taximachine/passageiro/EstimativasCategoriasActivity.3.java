package br.com.mellanor.passenger.taximachine.passageiro;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import br.com.mellanor.passenger.taximachine.MapControllerActivity;
import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.obj.enumerator.TipoPagamentoEnum;
import br.com.mellanor.passenger.taximachine.obj.json.CategoriaObj;
import br.com.mellanor.passenger.taximachine.obj.json.ResgatarCupomObj;
import br.com.mellanor.passenger.taximachine.obj.json.TipoPagamentoObj;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteCartoesObj;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;
import br.com.mellanor.passenger.taximachine.obj.shared.FiltrosSolicitacaoSetupObj;
import br.com.mellanor.passenger.taximachine.obj.shared.FormaPagamentoSetupObj;
import br.com.mellanor.passenger.taximachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.mellanor.passenger.taximachine.obj.telas.EnderecoObj;
import br.com.mellanor.passenger.taximachine.util.BitmapDrawableCache;
import br.com.mellanor.passenger.taximachine.util.CrashUtil;
import br.com.mellanor.passenger.taximachine.util.ModalBottomSheet;
import br.com.mellanor.passenger.taximachine.util.StyleUtil;
import br.com.mellanor.passenger.taximachine.util.Util;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.bottomsheet.BottomSheetDialog;

// Tela que da ao usuario as opcoes de pagamento e os recursos
public class EstimativasCategoriasActivity extends MapControllerActivity {

	private Button btnConfirmar;
	private CategoriaObj[] categorias;
	private ConstraintLayout clOpcionaisHeader;
	private ClienteSetupObj cliSetupObj;
	private ConfirmarPartidaFragment confirmarPartidaFragment;
	private CoordinatorLayout coordBottomSheet;
	private BottomSheetDialog dialogAdicionarCartao;
	private BitmapDrawableCache drawableCache;
	private boolean exibiuModalAdicionarCartao;
	private FiltrosSolicitacaoSetupObj filtrosSetupObj;
	private ActivityResultLauncher<Intent> fotoPassageiroResultLauncher;
	private ImageView imgMetodoPagamento;
	private LinearLayout laySaldo;
	private NovaSolicitacaoSetupObj novaSetupObj;
	private FormaPagamentoSetupObj pagSetupObj;
	private boolean precisaReestimar;
	private boolean selecionarDescontoAutomaticamente;
	private TimePicker timePickerAgendamento;
	private TextView txtNomeMetodoPagamento;
	private TextView txtOpcionais;
	private TextView txtQtdOpcionais;
	private TextView txtQtdOpcionaisInferior;
	private TextView txtValorSaldo;
	private double ultimaLatPartida;
	private double ultimaLngPartida;
	private boolean ultimoComRetorno;
	private String ultimoIdCupom;
	private View viewOpcionaisBorder;
	private double[] ultimaLatParadas = new double[0];
	private double[] ultimaLngParadas = new double[0];
	private boolean agendamentoAberto = false;
	private boolean permitirReestimativaOpcionalComRetorno = false;
	private boolean atualizouPartida = false;

	private void setHoraTimePicker(int hora) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			timePickerAgendamento.setHour(hora);
		} else {
			//noinspection deprecation
			timePickerAgendamento.setCurrentHour(hora);
		}
	}
	private void setMinutoTimePicker(int minuto) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			timePickerAgendamento.setMinute(minuto);
		} else {
			//noinspection deprecation
			timePickerAgendamento.setCurrentMinute(minuto);
		}
	}
	private int getHoraAgendamento() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return timePickerAgendamento.getHour();
		} else {
			//noinspection deprecation
			return timePickerAgendamento.getCurrentHour();
		}
	}
	private int getMinutoAgendamento() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return timePickerAgendamento.getMinute();
		} else {
			//noinspection deprecation
			return timePickerAgendamento.getCurrentMinute();
		}
	}

	// --- Configuracoes da tela
	private void configurarPaddingsBottomSheet() {
		ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) coordBottomSheet.getLayoutParams();
		params.bottomMargin = getMarginBottomCategorias();
		coordBottomSheet.setLayoutParams(params);
	}

	private void configurarFormaPagamentoECupom() {
		// Runs only when a coupon with an id is applied and the current payment type is not one
		// the coupon accepts. The first of the client's payment types that the coupon accepts is
		// selected.
		if(pagSetupObj.getCupom() != null && !Util.ehVazio(pagSetupObj.getCupom().getCupomDescontoId()) && !pagSetupObj.getCupom().possuiTipoPagamento(pagSetupObj.getTipoPagamento())) {
			//O metodo de pagamento selecionado não é aceito pelo cupom. Tentar selecionar um dos que sao validos
			boolean encontrou = false;
			for (TipoPagamentoObj obj : cliSetupObj.getTiposPagamento()) {
				if (pagSetupObj.getCupom().possuiTipoPagamento(obj)) {
					pagSetupObj.setTipoPagamento(obj);
					encontrou = true;
					break;
				}
			}
			// No payment type fits the coupon, so the coupon is dropped and the user is told why.
			if(!encontrou) {
				//Remover o cupom, sem tipos de pagamento compativeis
				pagSetupObj.setCupom(null);
				ModalBottomSheet.show(this, getString(R.string.cupomRemovido), getString(R.string.cupomNaoAceitaPagamento), false, null);
			}
		}
	}

	private BottomSheetDialog dialogAdicionarFoto;
	private void exibirAvisoAdicionarFoto() {
		// Returns early so that repeated calls do not stack a second dialog on top of the one
		// already showing.
		if(dialogAdicionarFoto != null && dialogAdicionarFoto.isShowing()) {
			return;
		}

		//Salvar solicitacao
		novaSetupObj.salvar(this);
		pagSetupObj.salvar(this);

		dialogAdicionarFoto = ModalBottomSheet.showAvisoComDismiss(this,
				getString(R.string.precisaFotoSolicitarCorridas),
				getString(R.string.descricaoAvisoAdicionarFoto),
				getString(R.string.adicionarFoto),
				() -> {
					ocultarAlertaPilula();
					Intent intent = new Intent(this, AdicionarFotoPassageiroActivity.class);
					intent.putExtra("FLUXO_LOGADO", true);
					intent.putExtra("EXIBIR_ERRO_TELA", true);
					fotoPassageiroResultLauncher.launch(intent);
					overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_no_slide);
				}, null);
	}

	private void atualizarView() {
		atualizarView(true);
	}
	/**
	 * Recounts the optional filters, reconciles the payment method, card and coupon, and refreshes
	 * their labels. It then decides whether the route must be estimated again. The
	 * exibirCategorias flag set to false suppresses a new estimate.
	 */
	private void atualizarView(boolean exibirCategorias) {
		boolean reestimar = false;
		boolean reestimarRetorno = false;
		int qtdFiltros = 0;

		// A filled-in note counts as one optional item alongside the active filters.
		if(!Util.ehVazio(novaSetupObj.getObservacao())) {
			qtdFiltros++;
		}

		//Gambiarra para contar apenas a quantidade de tipos de viagem selecionados
		if(filtrosSetupObj.getFiltrosAtivos().size() > 0) {
			// Only entries whose value is true are counted. For example, {a=true, b=false, c=true}
			// with a note gives a count of 3.
			for(Boolean ativo : filtrosSetupObj.getFiltrosAtivos().values()) {
				if(ativo.booleanValue()) {
					qtdFiltros++;
				}
			}
		}

		//Se nao possui pagamento, selecionar por padrao o selecionado no servidor
		if(pagSetupObj.getTipoPagamento() == null) {
			pagSetupObj.setTipoPagamento(cliSetupObj.getTipoPagamentoDefault());
		}

		//Se ja estimou e escolheu um cupom
		ResgatarCupomObj.ResgatarCupomJson cupom = pagSetupObj.getCupom();
		if(cupom != null && !Util.ehVazio(pagSetupObj.getCupom().getCupomDescontoId())) {
			// A coupon id different from the last one seen triggers a new estimate. The id is then
			// stored so the same coupon does not trigger it again.
			if(!pagSetupObj.getCupom().getCupomDescontoId().equals(ultimoIdCupom)) {
				configurarExibicaoAlertaPilula(true, true, true, true);
				reestimar = true;
				ultimoIdCupom = pagSetupObj.getCupom().getCupomDescontoId();

			}
		//Se o cupom foi removido
		} else if(pagSetupObj.getCupom() == null && ultimoIdCupom != null) {
			configurarExibicaoAlertaPilula(true, false, true, true);
			reestimar = true;
			ultimoIdCupom = null;
		}

		//'Ida com retorno'
		if(permitirReestimativaOpcionalComRetorno) {
			boolean comRetornoHabilitado = isComRetornoHabilitado();
			if(comRetornoHabilitado != ultimoComRetorno) {
				ultimoComRetorno = comRetornoHabilitado;
				reestimar = true;
				reestimarRetorno = true;
			}
		}

		configurarConfirmacaoEndereco(!isFragmentosEscondidos());

		// Se possui filtros ativos
		if(qtdFiltros > 0) {
			//Exibir label com a quantidade de filtros
			txtQtdOpcionais.setVisibility(View.VISIBLE);
			txtQtdOpcionaisInferior.setVisibility(View.VISIBLE);

			String qtdFiltrosStr = String.format("%d", qtdFiltros);
			txtQtdOpcionais.setText(qtdFiltrosStr);
			txtQtdOpcionaisInferior.setText(qtdFiltrosStr);

			int colorPrimary = StyleUtil.getThemeColorPrimary(this);
			txtOpcionais.setTextColor(colorPrimary);
			// Keeps the primary colour's RGB and forces the alpha byte to 0x28 (40 of 255, about
			// 16% opacity), so the header gets a faint tint of the theme colour rather than a
			// solid fill.
			clOpcionaisHeader.setBackgroundTintList(ColorStateList.valueOf(0x28000000 | (0x00FFFFFF & colorPrimary)));
			viewOpcionaisBorder.setVisibility(View.VISIBLE);

			//Oculta indicador da qtd de filtros
		} else {
			txtQtdOpcionais.setVisibility(View.GONE);
			txtQtdOpcionaisInferior.setVisibility(View.GONE);
			txtOpcionais.setTextColor(ContextCompat.getColor(this, R.color.solid_black));
			clOpcionaisHeader.setBackgroundTintList(null);
			viewOpcionaisBorder.setVisibility(View.GONE);
		}

		// Se ja escolheu forma de pagto, mas nao tem mais a configuracao, selecionar outro pagto disponivel
		if(pagSetupObj.getTipoPagamento() != null && pagSetupObj.getTipoPagamento().getTipo() != null) {
			boolean possuiTipo = false;
			for(TipoPagamentoObj obj : cliSetupObj.getTiposPagamento()) {
				if(pagSetupObj.getTipoPagamento().equals(obj)) {
					possuiTipo = true;
					break;
				}
			}
			if(!possuiTipo) {
				// Voltar para o pagamento padrao do servico
				if(cliSetupObj.getTipoPagamentoDefault() != null && pagSetupObj.getTipoPagamento().equals(cliSetupObj.getTipoPagamentoDefault())) {
					// The selected payment is the service default but is not in the client's list,
					// so any other listed type is taken instead. The loop does not break, so the
					// last entry that differs from the current one ends up selected.
					for(TipoPagamentoObj obj : cliSetupObj.getTiposPagamento()) {
						// Se for diferente do pagto ja setado, selecionar ele
						if(!pagSetupObj.getTipoPagamento().equals(obj)) {
							pagSetupObj.setTipoPagamento(obj);
						}
					}
				// Selecionar o default
				} else {
					pagSetupObj.setTipoPagamento(cliSetupObj.getTipoPagamentoDefault());
				}
			}

			String nomeMetodoPagamento;
			String urlIcone;

			//Selecionar o cartao salvo se nao tiver mais o cartao selecionado
			if(TipoPagamentoEnum.CARTAO_APP.getData().equals(pagSetupObj.getTipoPagamento().getTipo())) {
				ClienteCartoesObj.CartaoObj[] cartoes = ClienteCartoesObj.getInstance(this).getCartoes();
				boolean possuiCartao = false;
				if(pagSetupObj.getCartao() != null && pagSetupObj.getCartao().getUltimos_digitos() != null) {
					for (ClienteCartoesObj.CartaoObj cartao : cartoes) {
						if (pagSetupObj.getCartao().getUltimos_digitos().equals(cartao.getUltimos_digitos()) && !cartao.isPendente()) {
							possuiCartao = true;
							break;
						}
					}
				}

				// The saved card is missing or pending, so the first non-pending card is used
				// instead.
				if(!possuiCartao) {
					for (ClienteCartoesObj.CartaoObj cartao : cartoes) {
						if(!cartao.isPendente()) {
							pagSetupObj.setCartaoObj(cartao);
							possuiCartao = true;
							break;
						}
					}
				}

				if(possuiCartao) {
					nomeMetodoPagamento = String.format("%s \u00B7\u00B7\u00B7\u00B7 %s", pagSetupObj.getCartao().getOperadora(), pagSetupObj.getCartao().getUltimos_digitos());
					urlIcone = pagSetupObj.getCartao().getUrlIcone();
				} else {
					//Por enquanto trata como se não tivesse metodo de pagto selecionado. Exibe o modal solicitando para adicionar um cartao
					if(cliSetupObj.getTipoPagamentoDefault() != null && TipoPagamentoEnum.CARTAO_APP.getData().equals(cliSetupObj.getTipoPagamentoDefault().getTipo())) {
						// A primeira vez, exibe o modal solicitando para adicionar um cartao
						if(!exibiuModalAdicionarCartao) {
							showAvisoAdicionarCartao();
						// Senao, seleciona o primeiro pagto que nao eh cartao app
						} else if(dialogAdicionarCartao == null || !dialogAdicionarCartao.isShowing()) {
							for(TipoPagamentoObj obj : cliSetupObj.getTiposPagamento()) {
								if (!TipoPagamentoEnum.CARTAO_APP.getData().equals(obj.getTipo())) {
									pagSetupObj.setTipoPagamento(obj);
									break;
								}
							}
						// Se ainda estiver o modal aberto, exibir novamente
						} else {
							showAvisoAdicionarCartao();
						}
					// O default do servico nao eh cartao app, entao o default deve ser outro
					} else if(pagSetupObj.getCupom() == null || pagSetupObj.getCupom().getQtdTiposPagamento() != 1 || !TipoPagamentoEnum.CARTAO_APP.getData().equals(pagSetupObj.getCupom().getTipos_pagamento()[0].getTipo())) {
						pagSetupObj.setTipoPagamento(cliSetupObj.getTipoPagamentoDefault());
					}
					nomeMetodoPagamento = pagSetupObj.getTipoPagamento().getNome();
					urlIcone = pagSetupObj.getTipoPagamento().getUrlIcone();
				}
			} else {
				nomeMetodoPagamento = pagSetupObj.getTipoPagamento().getNome();
				urlIcone = pagSetupObj.getTipoPagamento().getUrlIcone();
			}

			if(pagSetupObj.getCupom() != null) {
				nomeMetodoPagamento = nomeMetodoPagamento + " + " + getString(R.string.cupom);
			}

			//Configura o saldo do cliente
			boolean saldoHabilitado = false;
			float saldo = 0;
			if(cliSetupObj.getSaldoCreditos() != null) {
				saldo = cliSetupObj.getSaldoCreditos();
			}

			// The wallet balance is offered only when categories are loaded, the client may use
			// credits, the balance is above 0 and the payment type accepts credits.
			if (!Util.ehVazio(categorias) && cliSetupObj.isPermitirCarteiraCreditos() && saldo > 0 && pagSetupObj.getTipoPagamento().isPermitirPagamentoCreditos()) {
				// Confirmacao de partida aberta
				if (confirmarPartidaFragment != null && confirmarPartidaFragment.isVisible()) {
					saldoHabilitado = false;
					configurarLabelsSaldoCupons(false, true);
				} else {
					if (pagSetupObj.isSaldoCreditosHabilitado()) {
						nomeMetodoPagamento = TipoPagamentoObj.formatarPagamentoComSaldo(this, nomeMetodoPagamento);
						saldoHabilitado = true;
					}
					configurarLabelsSaldoCupons(true, true);
					// Formats the balance with two decimals after the currency code, for example "
					// R$ 12.50".
					String saldoMonetario = String.format(" %s %.2f", cliSetupObj.getSiglaMoeda(), saldo);
					txtValorSaldo.setText(saldoMonetario);
					laySaldo.setContentDescription(getString(R.string.saldo_disponivel_na_carteira, saldoMonetario));
				}
			} else {
				configurarLabelsSaldoCupons(false, true);
			}

			txtNomeMetodoPagamento.setText(nomeMetodoPagamento);

			// The button confirms directly unless the payment type has a discount that is not
			// applied automatically. In that case it advances to the next step instead.
			if (selecionarDescontoAutomaticamente || !pagSetupObj.getTipoPagamento().hasDesconto()) {
				if (novaSetupObj.getCategoriaObj() != null && !Util.ehVazio(novaSetupObj.getCategoriaObj().getNome())) {
					btnConfirmar.setText(getString(R.string.confirmarCategoria, novaSetupObj.getCategoriaObj().getNome()));
				} else {
					btnConfirmar.setText(R.string.confirmar);
				}
			} else {
				btnConfirmar.setText(R.string.mainbuttonAvancar);
			}

			//Exibir o icone do metodo de pagamento
			if(saldoHabilitado) {
				imgMetodoPagamento.setVisibility(View.VISIBLE);
				imgMetodoPagamento.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_carteira));

			} else if(!Util.ehVazio(urlIcone)) {
				// The MD5 of the URL is the cache key for the icon. A failed load evicts that key
				// so a stale entry is not reused.
				String md5Url = Util.md5(urlIcone);
				BitmapDrawable bDraw = drawableCache.getDrawable(md5Url);
				if (bDraw != null) {
					imgMetodoPagamento.setVisibility(View.VISIBLE);
					imgMetodoPagamento.setImageDrawable(bDraw);

				} else {
					Glide.with(this)
							.asDrawable()
							.load(Uri.parse(urlIcone))
							.into(new CustomTarget<Drawable>() {

								@Override
								public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
									imgMetodoPagamento.setVisibility(View.VISIBLE);
									imgMetodoPagamento.setImageDrawable(resource);
									drawableCache.salvarDrawable(md5Url, resource);
								}

								@Override
								public void onLoadFailed(@Nullable Drawable errorDrawable) {
									super.onLoadFailed(errorDrawable);
									imgMetodoPagamento.setVisibility(View.GONE);
									drawableCache.apagarDrawable(md5Url);
								}

								@Override
								public void onLoadCleared(@Nullable Drawable placeholder) {}
							});
				}
			} else {
				imgMetodoPagamento.setVisibility(View.GONE);
			}

			// The reconciled payment choice is persisted so that other screens read the same
			// selection.
			pagSetupObj.salvar(this);

		} else {
			CrashUtil.log("Método de pagamento nulo");
		}

		//Atualiza variavel local
		novaSetupObj = NovaSolicitacaoSetupObj.carregar(this);
		atualizarEnderecoOrigem();
		if (!agendamentoAberto && isFragmentosEscondidos()) {
			atualizarMapa();
		}

		if (novaSetupObj.getEnderecoOrigem() != null && novaSetupObj.getEnderecoOrigem().getLatLng() != null) {
			// A change in origin latitude, origin longitude or the number of stops forces a new
			// estimate. The per-stop loop below runs only when the counts match, so indexing
			// ultimaLatParadas[i] stays in bounds.
			if (ultimaLatPartida != novaSetupObj.getEnderecoOrigem().getLat() ||
					ultimaLngPartida != novaSetupObj.getEnderecoOrigem().getLng() ||
					ultimaLatParadas.length != novaSetupObj.getListaParadas().size()) {
				atualizarUltimosEnderecos();
				reestimar = true;
			} else {
				for (int i = 0; i < novaSetupObj.getListaParadas().size(); i++) {
					EnderecoObj enderecoObj = novaSetupObj.getListaParadas().get(i);
					// A stop with no coordinates counts as changed only if the stored values are
					// not both 0, since 0 is what is recorded for a stop without a position. A
					// stop with coordinates counts as changed when either value differs from the
					// stored one.
					if (((enderecoObj.getLatLng() == null && (ultimaLatParadas[i] != 0d || ultimaLngParadas[i] != 0d)) ||
							(enderecoObj.getLat() != null && ultimaLatParadas[i] != enderecoObj.getLat()) ||
							(enderecoObj.getLng() != null && ultimaLngParadas[i] != enderecoObj.getLng()))) {
						atualizarUltimosEnderecos();
						reestimar = true;
						break;
					}
				}
			}
			// Reestima se mudou o endereco, o cupom ou a opcao de retorno
			if(reestimar && exibirCategorias && !atualizouPartida) {
				if (isFragmentosEscondidos()) {
					enviarService(reestimarRetorno);
					desenharRota();

				} else {
					// With the fragments on screen, the estimate is postponed and recorded in
					// precisaReestimar instead of being requested now.
					precisaReestimar = true;
				}
			// Apenas atualiza as categorias
			} else {
				atualizarCategorias();
			}
		} else {
			CrashUtil.logException(new Exception("Endereco de partida nulo"));
		}
	}

}
