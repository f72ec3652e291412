/*
 * Shows the account settings screen with rows for personal data, password change, terms of use,
 * privacy policy and account deletion. inicializarView loads the stored ClienteSetupObj once and
 * uses it both to decide which rows appear and to fill the requests for the current legal text.
 * The data, password and delete rows open their own screens with a fade transition. The terms and
 * privacy rows each send an ObterTermoAtualService request; its callback opens the text viewer on
 * success or an error modal otherwise. onResume and onPause set and clear CheckApp's running flag.
 */
package br.com.mellanor.passenger.taximachine.passageiro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import br.com.mellanor.passenger.taximachine.FooterControllerActivity;
import br.com.mellanor.passenger.taximachine.MensagemErroModalActivity;
import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.obj.json.ObterTermoAtualObj;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;
import br.com.mellanor.passenger.taximachine.passageiro.ui.deletarConta.DeletarContaActivity;
import br.com.mellanor.passenger.taximachine.servico.ObterTermoAtualService;
import br.com.mellanor.passenger.taximachine.servico.core.ICallback;
import br.com.mellanor.passenger.taximachine.util.CheckApp;

import java.io.Serializable;

public class MeusDadosActivity extends FooterControllerActivity{
	
	
	private Button btnBackHeader;
	private View layAlterarSenha;
	private View layDadosPessoais;
	private View layTermosDeUso;
	private View layPoliticaPrivacidade;
	private View layDeletarConta;
	/**
	 * Client setup loaded in inicializarView; the click handlers read its ids when they run, so it
	 * stays set for the life of the screen.
	 */
	private ClienteSetupObj cliObj;



    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void setContentView() {
		setContentView(R.layout.minha_conta);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Marks the app as running while this screen is in front; onPause clears the flag, so the
		// pair brackets the visible period.
		CheckApp.setRunning(true);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		CheckApp.setRunning(false);
	}
    
    
	@Override
	protected void doMainButtonPressed(){
		Intent intent = new Intent(MeusDadosActivity.this, MainPassageiroActivity.class);
		// CLEAR_TOP returns to a MainPassageiroActivity already in the task by closing the screens
		// above it, this one included, instead of stacking a new copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	@Override
	public void inicializarView(){
		super.inicializarView();
		
		cliObj = ClienteSetupObj.carregar(this);
		
		TextView txtHeader = findViewById(R.id.txtHeader);
		txtHeader.setText(R.string.meus_dados);

		btnBackHeader = findViewById(R.id.btnBackHeader);
		btnBackHeader.setVisibility(View.VISIBLE);
		btnBackHeader.setContentDescription(getString(R.string.botao_voltar_para_configuracao));
		btnBackHeader.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The header back button behaves the same as the system back key.
				onBackPressed();
			}
		});

		layDadosPessoais = findViewById(R.id.layDadosPessoais);
		layDadosPessoais.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MeusDadosActivity.this, AlterarDadosPessoaisActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
			}
		});
		
		layAlterarSenha = findViewById(R.id.layAlterarSenha);
		layAlterarSenha.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MeusDadosActivity.this, AlterarSenhaActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
			}
		});
		// When the client may not change the password, the row and divider_one are both set to
		// GONE, so no stray separator remains.
		if (!cliObj.getPermite_alterar_senha()) {
			setVisibility(false, layAlterarSenha, findViewById(R.id.divider_one));
		}
		
		layTermosDeUso = findViewById(R.id.layTermosDeUso);
		layTermosDeUso.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ObterTermoAtualService servico = new ObterTermoAtualService(MeusDadosActivity.this, new ICallback() {
					@Override
					public void callback(String msgErro, Serializable resposta) {
						// Decide oque fazer com o retorno
						boolean sucesso = false;
						ObterTermoAtualObj obterTermoAtualObj = null;
						// A null response counts as failure; msgErro is not shown, because the
						// modal uses fixed string resources instead.
						if (resposta != null){
							obterTermoAtualObj = (ObterTermoAtualObj) resposta;
							sucesso = obterTermoAtualObj.isSuccess();
						}
						
						if (sucesso){
							// The flags passed here match the privacy callback; only the opener
							// method and the modal title differ between the two rows.
							TermosUsoPrivacidadeActivity.abrirTelaDeTermosOuPolitica(MeusDadosActivity.this, obterTermoAtualObj.getResponse(), true, false, false);
						}else {
							MensagemErroModalActivity.irParaTela(MeusDadosActivity.this, R.string.termos_de_uso_titulo, R.string.algoDeuErrado, R.string.legal_indisponivel, false, true);
						}
					}
				});
				
				// The request carries only the brand configuration id and the client id from
				// cliObj; the service is built first so its callback is in place before enviar
				// sends.
				ObterTermoAtualObj obj = new ObterTermoAtualObj();
				obj.setBandeira_id(cliObj.getBandeiraConfiguracaoId());
				obj.setCliente_id(cliObj.getClienteID());
				servico.enviar(obj);
			}
		});
		// Unlike the password row, this row follows the flag both ways, VISIBLE or GONE, together
		// with divider_two.
		setVisibility(cliObj.isExibirTermosUso(), layTermosDeUso, findViewById(R.id.divider_two));
		
		
		layPoliticaPrivacidade = findViewById(R.id.layPoliticaPrivacidade);
		// The privacy row gets no visibility toggle in this method; its handler repeats the terms
		// flow with the privacy opener and title.
		layPoliticaPrivacidade.setOnClickListener(view -> {
        	ObterTermoAtualService servico = new ObterTermoAtualService(MeusDadosActivity.this, new ICallback() {
				@Override
				public void callback(String msgErro, Serializable resposta) {
					// Decide oque fazer com o retorno
					boolean sucesso = false;
					ObterTermoAtualObj obterTermoAtualObj = null;
					if (resposta != null){
						obterTermoAtualObj = (ObterTermoAtualObj) resposta;
						sucesso = obterTermoAtualObj.isSuccess();
					}
					
					if (sucesso){
						TermosUsoPrivacidadeActivity.abrirTelaPoliticaPrivacidade(MeusDadosActivity.this, obterTermoAtualObj.getResponse(), true, false, false);
					}else {
						MensagemErroModalActivity.irParaTela(MeusDadosActivity.this, R.string.termos_politica_privacidade_titulo, R.string.algoDeuErrado, R.string.legal_indisponivel, false, true);
					}
				}
			});
			
			ObterTermoAtualObj obj = new ObterTermoAtualObj();
			obj.setBandeira_id(cliObj.getBandeiraConfiguracaoId());
			obj.setCliente_id(cliObj.getClienteID());
			servico.enviar(obj);
        });

		layDeletarConta = findViewById(R.id.layDeletarConta);
		layDeletarConta.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MeusDadosActivity.this, DeletarContaActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
			}
		});




	}
	
	/**
	 * Applies VISIBLE or GONE to every view given; GONE rather than INVISIBLE so hidden rows take
	 * no space.
	 */
	private void setVisibility(boolean visible, View...views){
		for(View view : views){
			view.setVisibility(visible?View.VISIBLE:View.GONE);
		}
	}
	
}
