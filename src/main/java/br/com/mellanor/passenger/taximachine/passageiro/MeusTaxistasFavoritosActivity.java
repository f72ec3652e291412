/*
 * Lists the passenger's favorite drivers in two sections, free and busy. On the first resume,
 * buscarTaxistas creates empty lists and sends ListarTaxistasFavoritosService a request with the
 * client id and FCM token. The callback is posted through handler; it sorts each driver by status
 * into listaDisponiveis or listaOcupados, then calls preencherTela to inflate one row per driver.
 * Each row's tag holds its index in its list, and the click listeners use it to pick the driver
 * passed to the detail screen. The back key is tracked from press to release and then returns to
 * ConfiguracaoActivity.
 */
package br.com.mellanor.passenger.taximachine.passageiro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.mellanor.passenger.taximachine.FooterControllerActivity;
import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.obj.enumerator.StatusTaxiEnum;
import br.com.mellanor.passenger.taximachine.obj.json.ListaTaxistasFavoritosObj;
import br.com.mellanor.passenger.taximachine.obj.json.ListaTaxistasFavoritosObj.TaxistaFavorito;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;
import br.com.mellanor.passenger.taximachine.obj.shared.FcmConfigObj;
import br.com.mellanor.passenger.taximachine.servico.ListarTaxistasFavoritosService;
import br.com.mellanor.passenger.taximachine.servico.core.ICallback;
import br.com.mellanor.passenger.taximachine.util.CheckApp;
import br.com.mellanor.passenger.taximachine.util.Util;

import java.io.Serializable;
import java.util.ArrayList;

public class MeusTaxistasFavoritosActivity extends FooterControllerActivity{
	
	private TextView txtHeader;
	/**
	 * Created in setContentView; the service callback posts through it, so list and view changes
	 * run on that handler's thread.
	 */
	private Handler handler;
	private LayoutInflater mInflater;
	/**
	 * Free drivers. Together with listaOcupados, it stays null until the first fetch and is reused
	 * afterwards; the click listeners read it through row tags.
	 */
	private ArrayList<TaxistaFavorito> listaDisponiveis;
	private ArrayList<TaxistaFavorito> listaOcupados;
	/**
	 * Kept so onPause can hide the progress shown by the running request.
	 */
	private ListarTaxistasFavoritosService service;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void setContentView() {
		// handler and mInflater are set here, so fetching and rendering both depend on
		// setContentView having run first.
		handler = new Handler();
		mInflater = (LayoutInflater) this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		setContentView(R.layout.meus_taxistas);
	}
	
	@Override
	protected void doMainButtonPressed(){
		Intent intent = new Intent(MeusTaxistasFavoritosActivity.this, MainPassageiroActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	protected void doFavoritosPressed() {

	}
	
	@Override
	public void onPause() {
		super.onPause();
		CheckApp.setRunning(false);
		// Null until the first fetch starts.
		if (service != null) {
			service.hideProgress();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		CheckApp.setRunning(true);
		// Fetches only when neither list exists. buscarTaxistas creates both lists before the
		// reply arrives, so later resumes keep the current content and do not refetch, even after
		// a failed reply.
		if (listaDisponiveis == null && listaOcupados == null) {
			buscarTaxistas();
		}
	}
	
	@Override
	public void inicializarView(){
		super.inicializarView();
		
		txtHeader = findViewById(R.id.txtHeader);
		// The header text depends on the vehicle type: moto-taxi is checked first, then executive
		// car, and otherwise the default string is used.
		txtHeader.setText(Util.isMotoTaxi(this)? R.string.moto_meusTaxistas : (Util.isTaxiExecutivo(this)? R.string.carro_meusTaxistas : R.string.meusTaxistas));

		Button btnBackHeader = findViewById(R.id.btnBackHeader);
		btnBackHeader.setContentDescription(getString(R.string.botao_voltar_para_configuracao));
		btnBackHeader.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The header button only finishes this screen, while the back key goes to
				// ConfiguracaoActivity through back().
				finish();
				overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);				
			}
		});		
	}
	
	private void buscarTaxistas() {
		// The lists are created before the request so the callback can fill them and onResume sees
		// them as non-null.
		listaDisponiveis = new ArrayList<>();
		listaOcupados = new ArrayList<>();

		service = new ListarTaxistasFavoritosService(this, new ICallback() {
			@Override
			public void callback(String msgErro, Serializable resposta) {
				// The reply is handled through handler so the list updates and preencherTela run
				// on its thread, not on whatever thread delivered the callback.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (resposta != null) {
							ListaTaxistasFavoritosObj obj = (ListaTaxistasFavoritosObj) resposta;
							// Cleared on every reply, so results never pile up across calls.
							listaDisponiveis.clear();
							listaOcupados.clear();
							
							// Only a successful reply with a driver list is rendered. Otherwise
							// msgErro is shown if it is non-empty, and the rows on screen stay as
							// they were, although the lists have already been emptied.
							if (obj.isSuccess() && obj.getResponse() != null && obj.getResponse().getTaxistas() != null) {
								
								for (TaxistaFavorito taxistaFavorito : obj.getResponse().getTaxistas()) {
									// Any status other than LIVRE goes to the busy list; for
									// example, statuses LIVRE, OCUPADO, LIVRE give two free rows
									// and one busy row.
									if (taxistaFavorito.getStatusTaxi().equals(StatusTaxiEnum.LIVRE.getData())) {
										listaDisponiveis.add(taxistaFavorito);
									}else {
										listaOcupados.add(taxistaFavorito);
									}
								}
								preencherTela();
							}else{
								if (!Util.ehVazio(msgErro)) {
									Util.showMessageAviso(MeusTaxistasFavoritosActivity.this, msgErro);
								}
							}
						}else {
							if (!Util.ehVazio(msgErro)) {
								Util.showMessageAviso(MeusTaxistasFavoritosActivity.this, msgErro);
							}
						}
					}
				});
			}
		});
		
		// The request sends the stored client id and, as the user id, the stored FCM token.
		FcmConfigObj fcm = FcmConfigObj.carregar(this);
		ClienteSetupObj cliSetup = ClienteSetupObj.carregar(this);
		
		ListaTaxistasFavoritosObj obj = new ListaTaxistasFavoritosObj();
		obj.setClienteId(cliSetup.getClienteID());
		obj.setUserId(fcm.getToken());
		service.enviar(obj);
	}

	private void preencherTela() {
		TextView txtMensagem = findViewById(R.id.txtMensagem);
		txtMensagem.setTypeface(Util.getCustomFontNextHeavy(this));
		
		ViewGroup layTaxistasDisponiveis = findViewById(R.id.layTaxistasDisponiveis);
		ViewGroup layTaxistasOcupados = findViewById(R.id.layTaxistasOcupados);
		
		TextView txtLabelTaxistasDisponiveis = findViewById(R.id.txtLabelTaxistasDisponiveis);
		TextView txtLabelTaxistasOcupados = findViewById(R.id.txtLabelTaxistasOcupados);
		
		// Old rows are removed first, so a repeated render does not duplicate entries.
		layTaxistasDisponiveis.removeAllViews();
		layTaxistasOcupados.removeAllViews();
		
		// With both lists empty, only txtMensagem shows, and both sections and their labels are
		// hidden before returning.
		if ((listaDisponiveis == null || listaDisponiveis.size() < 1) && (listaOcupados == null || listaOcupados.size() < 1)) {
			txtMensagem.setVisibility(View.VISIBLE);
			layTaxistasDisponiveis.setVisibility(View.GONE);
			layTaxistasOcupados.setVisibility(View.GONE);
			txtLabelTaxistasDisponiveis.setVisibility(View.GONE);
			txtLabelTaxistasOcupados.setVisibility(View.GONE);
			return;
		}else {
			txtMensagem.setVisibility(View.GONE);
		}
		

		if (listaDisponiveis.size() < 1) {
			layTaxistasDisponiveis.setVisibility(View.GONE);
			txtLabelTaxistasDisponiveis.setVisibility(View.GONE);
			
		}else{

			txtLabelTaxistasDisponiveis.setTypeface(Util.getCustomFontNextHeavy(this));
			txtLabelTaxistasDisponiveis.setText(StatusTaxiEnum.getText(StatusTaxiEnum.LIVRE.getData(), this));
			
			int i = 0;
			for (TaxistaFavorito taxistaFavorito : listaDisponiveis) {
				View viewRow = mInflater.inflate(R.layout.meus_taxistas_row, layTaxistasDisponiveis, false);
				// The tag is the row's index in listaDisponiveis; clickListenerAvaliacaoDisponivel
				// reads it back to pick the driver, so rows are added in list order.
				viewRow.setTag(i);
				viewRow.setOnClickListener(clickListenerAvaliacaoDisponivel);
				viewRow = alimentarView(taxistaFavorito, viewRow);
				layTaxistasDisponiveis.addView(viewRow);
				
				View viewDivider = viewRow.findViewById(R.id.divider);
				// The divider is hidden on the last row so the section ends without a separator.
				if (listaDisponiveis.indexOf(taxistaFavorito) == listaDisponiveis.size() - 1) {
					viewDivider.setVisibility(View.GONE);
				}else {
					viewDivider.setVisibility(View.VISIBLE);
				}
				i++;
			}
		}
		
		
		if (listaOcupados.size() < 1) {
			layTaxistasOcupados.setVisibility(View.GONE);
			txtLabelTaxistasOcupados.setVisibility(View.GONE);
			
		}else{

			txtLabelTaxistasOcupados.setTypeface(Util.getCustomFontNextHeavy(this));
			txtLabelTaxistasOcupados.setTypeface(Util.getCustomFontNextHeavy(this));
			txtLabelTaxistasOcupados.setText(StatusTaxiEnum.getText(StatusTaxiEnum.OCUPADO.getData(), this));
			
			
			
			int i = 0;
			for (TaxistaFavorito taxistaFavorito : listaOcupados) {
				View viewRow = mInflater.inflate(R.layout.meus_taxistas_row, layTaxistasOcupados, false);
				// The same index tag scheme is used as in the free section, here indexing
				// listaOcupados.
				viewRow.setTag(i);
				viewRow.setOnClickListener(clickListenerAvaliacaoOcupado);
				viewRow = alimentarView(taxistaFavorito, viewRow);
				layTaxistasOcupados.addView(viewRow);
				
				View viewDivider = viewRow.findViewById(R.id.divider);
				if (listaOcupados.indexOf(taxistaFavorito) == listaOcupados.size() - 1) {
					viewDivider.setVisibility(View.GONE);
				}else {
					viewDivider.setVisibility(View.VISIBLE);
				}
				i++;
			}
		}
	}

    /**
     * Both listeners read the list field at click time, so the tag indexes into the list's current
     * contents.
     */
    private OnClickListener clickListenerAvaliacaoDisponivel = new OnClickListener() {

        @Override
        public void onClick(View v) {
        	ArrayList<TaxistaFavorito> lista = listaDisponiveis;
        	showDetalhesActivity(v, lista);
        }
    };

    private OnClickListener clickListenerAvaliacaoOcupado = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
        	ArrayList<TaxistaFavorito> lista = listaOcupados;
        	showDetalhesActivity(v, lista);
        }
    };

	private void showDetalhesActivity(View v, ArrayList<TaxistaFavorito> lista) {
		// The tag is checked against the list size before use. For a list of 2, tags 0 and 1 open
		// the details, and any other tag shows the unexpected-error message.
		if(lista != null && lista.size() > ((Integer) v.getTag())) {
        	Intent intent = new Intent(MeusTaxistasFavoritosActivity.this, MeusTaxistasFavoritosDetalhesActivity.class);
        	// The chosen TaxistaFavorito is passed as a Serializable extra under the EXTRA_INTENT
        	// key.
        	intent.putExtra(Intent.EXTRA_INTENT, lista.get((Integer) v.getTag()));
        	startActivity(intent);
        }else {
        	Util.showMessageAviso(MeusTaxistasFavoritosActivity.this, R.string.erroinesperado);
        }
	}
	
	private View alimentarView(TaxistaFavorito taxistaFavorito, View viewRow) {
		TextView txtNomeTaxista = viewRow.findViewById(R.id.txtNomeTaxista);
		txtNomeTaxista.setTypeface(Util.getCustomFontMedium(this));
		txtNomeTaxista.setText(taxistaFavorito.getNome());
		viewRow.setContentDescription(getString(R.string.botao_description, taxistaFavorito.getNome()));
		
		ImageView img1 = viewRow.findViewById(R.id.imgCoracao1);
		ImageView img2 = viewRow.findViewById(R.id.imgCoracao2);
		ImageView img3 = viewRow.findViewById(R.id.imgCoracao3);
		ImageView img4 = viewRow.findViewById(R.id.imgCoracao4);
		ImageView img5 = viewRow.findViewById(R.id.imgCoracao5);
		
		ImageView[] componentes = {img1, img2, img3, img4, img5};
		
		// -1 means no rating. It stays -1 when parsing throws, for example on a null or
		// non-numeric value, and then all five hearts are hidden.
		double nota = -1;
		try {
			nota = Double.parseDouble(taxistaFavorito.getAvaliacaoMedia());
		} catch (Exception e) {
		}

		if (nota == -1) {
			for (int i = 0; i < componentes.length; i++) {
				componentes[i].setVisibility(View.GONE);
			}
		}else {
			// Hearts before the integer part are full, a heart covering a fraction is half, and
			// the rest are empty. For 3.5: inteira is 3, hearts 0 to 2 are full, heart 3 is half
			// since 3 - 3.5 < 0, and heart 4 is empty. For 4.0, heart 4 is empty since 4 - 4 is
			// not below 0.
			int inteira = (int) Math.floor(nota);
			for (int i = 0; i < componentes.length; i++) {
				if (i < inteira) {
					componentes[i].setImageResource(R.drawable.ic_favorite_full);
				}else if ((i - nota) < 0) {
					componentes[i].setImageResource(R.drawable.ic_favorite_half);
				}else {
					componentes[i].setImageResource(R.drawable.ic_favorite);
				}
			}
		}
		
		
		
		return viewRow;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first press of the back key is tracked and consumed, so the action happens only on
		// the matching release.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			event.startTracking();
			return true;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// A tracked, uncanceled back release goes to ConfiguracaoActivity via back() instead of
		// the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
			back();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	private void back() {
		Intent intent = new Intent(MeusTaxistasFavoritosActivity.this, ConfiguracaoActivity.class);
		// CLEAR_TOP returns to a ConfiguracaoActivity already in the task and closes the screens
		// above it, this one included.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

}
