/*
 * Fetches the app's configuration and the client's account data from the server, merges each
 * answer into the shared ClienteSetupObj held in cliObj, then reports success to a
 * RefreshDataCallback. Each refresh method reloads cliObj from storage before sending, so the
 * asynchronous response writes into a copy that existed when the request began. After a successful
 * configuration fetch, the session token may be renewed in two ways in the same pass: once when
 * the installed app version changed, and once when the server asks for a token and the stored one
 * is empty or expired. Renewals run in the background, and the caller's callback does not wait for
 * them.
 */
package br.com.mellanor.passenger.taximachine.util;

import android.content.Context;

import br.com.mellanor.passenger.taximachine.gps.GPSDataObj;
import br.com.mellanor.passenger.taximachine.obj.json.BandeiraConfiguracaoObj;
import br.com.mellanor.passenger.taximachine.obj.json.LoginObj;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;
import br.com.mellanor.passenger.taximachine.obj.shared.FcmConfigObj;
import br.com.mellanor.passenger.taximachine.servico.ConfiguracaoService;
import br.com.mellanor.passenger.taximachine.servico.ObterDadosClienteService;
import br.com.mellanor.passenger.taximachine.servico.core.BaseCallback;
import br.com.mellanor.passenger.taximachine.servico.core.ICallback;
import br.com.mellanor.passenger.taximachine.servico.core.ICallback2;

import java.io.Serializable;
import java.util.Date;

public class RefreshDataUtil
{
	public static int MIN_DISTANCE_CONFIG = 50;
	/**
	 * Set by refreshConfigData and refreshDadosCliente, and read by isSessaoExpirada,
	 * atualizarTokenSeVersaoMudou and the refreshDadosCliente callback.
	 */
	private static ClienteSetupObj cliObj;

	/**
	 * Shortcut with no user position, so the request carries no lat/lng and setConfigPosition
	 * receives null.
	 */
	public static void refreshConfigData(final Context ctx, final boolean showProgress, final RefreshDataCallback callback)
		{
		refreshConfigData(ctx, null, showProgress, callback);
		}

	public static void refreshConfigData(final Context ctx, final GPSDataObj gpsUsuario, final boolean showProgress, final RefreshDataCallback callback)
		{
		// Must be loaded before the service can answer, because the callback below and
		// atualizarTokenSeVersaoMudou write into this shared object.
		cliObj = ClienteSetupObj.carregar(ctx);

		ConfiguracaoService configuracaoService = new ConfiguracaoService(ctx, new ICallback()
			{
			@Override
			public void callback(String error, Serializable response)
				{
				// Stays false when the response is null or not marked successful; the error text
				// is not forwarded, so callers always get null for it.
				boolean successConfig = false;
				if (response != null)
					{
					BandeiraConfiguracaoObj bandeiraConfiguracaoObj = (BandeiraConfiguracaoObj) response;
					if (bandeiraConfiguracaoObj.isSuccess())
						{
						cliObj.carregarFromBandeiraConfiguracaoObj(ctx, bandeiraConfiguracaoObj);
						cliObj.setConfigPosition(gpsUsuario);

						// Reads the stored login state rather than the in-memory copy to decide
						// whether this configuration was taken before login.
						ClienteSetupObj cliObjSaved = ClienteSetupObj.carregar(ctx);
						cliObj.setConfigBeforeLogin(!cliObjSaved.isLogado()); //Verificar se deve setar referencia de que a  última config foi antes do login

						//Atualizar o token da sessão caso a versão do app tenha mudado
						RefreshDataUtil.atualizarTokenSeVersaoMudou(ctx);

						// Renewal is considered only when the client is logged in and the server
						// sets the flag; it then runs only when no token is held or
						// isSessaoExpirada reports expiry.
						boolean precisaRenovarToken = cliObj.isLogado() && bandeiraConfiguracaoObj.getResponse().isAdquirirSessionToken();
						if (precisaRenovarToken && (Util.ehVazio(cliObj.getSessionToken()) || isSessaoExpirada()))
							{
							LoginFacade.getInstance(ctx).renovarSessionToken(new ICallback2()
								{
								@Override
								public void callback(String error2, Serializable response2, boolean redirectLogin2)
									{
									if(!Util.ehVazio(error2))
										{
										CrashUtil.log("Erro ao renovar token de sessão ao receber flag da api configuração: " + error2);
										CrashUtil.logException(new Exception("SegurancaLogin: Erro ao renovar o token de sessão ao receber flag da api configuração."));
										}
									}
								});
							}
						successConfig = true;
						}
					}

				if (callback != null)
					callback.callback(null, successConfig);
				}
			});
		// The request is built from separately loaded copies: user_id is the FCM token, cliente_id
		// is sent only for a logged-in client, and coordinates only for a logged-in client with a
		// given position.
		FcmConfigObj fcmConfigSave = FcmConfigObj.carregar(ctx);
		ClienteSetupObj cliObj = ClienteSetupObj.carregar(ctx);
		BandeiraConfiguracaoObj bandeiraConfiguracaoObjRequest = new BandeiraConfiguracaoObj();
		bandeiraConfiguracaoObjRequest.setUser_id(fcmConfigSave.getToken());
		if (cliObj.isLogado())
			{
			bandeiraConfiguracaoObjRequest.setCliente_id(cliObj.getClienteID());
			if (gpsUsuario != null)
				{
				bandeiraConfiguracaoObjRequest.setLat(gpsUsuario.getLatitude());
				bandeiraConfiguracaoObjRequest.setLng(gpsUsuario.getLongitude());
				}
			}
		configuracaoService.setShowProgress(showProgress);
		configuracaoService.enviar(bandeiraConfiguracaoObjRequest);
		}

	/**
	 * Compares dates at day precision, both parsed with the pattern yyyy-MM-dd, so a token whose
	 * expiry day is today already counts as expired even if it runs until later that day. A
	 * missing expiry also counts as expired, and each expired result is logged to CrashUtil.
	 */
	public static boolean isSessaoExpirada()
		{
		if (Util.ehVazio(cliObj.getSessionTokenExpiresAt()))
			{
			CrashUtil.logException(new Exception("SegurancaLogin: Data de expiracão do token está nula"));
			return true;
			}

		Date dataAtual = Util.getDateFromString(Util.getCurrentTimeISO(), "yyyy-MM-dd");
		Date dataExpiracao = Util.getDateFromString(cliObj.getSessionTokenExpiresAt(), "yyyy-MM-dd");

		boolean isSessionExpirado = false;
		if (dataAtual.equals(dataExpiracao))
			{
			isSessionExpirado = true;
			}
		else if (dataAtual.after(dataExpiracao))
			{
			isSessionExpirado = true;
			}
		if (isSessionExpirado)
			{
			CrashUtil.log("Data atual: " + dataAtual + " - Data de expiração do sessionToken: " + dataExpiracao);
			CrashUtil.logException(new Exception("SegurancaLogin: Token considerado expirado"));
			}

		return isSessionExpirado;
		}

	/**
	 * The running version is saved before the blocking flag is checked, so it is recorded even
	 * when renewal is skipped, and a later call with the same version will not renew again.
	 */
	private static void atualizarTokenSeVersaoMudou(final Context context)
		{
		String versaoAppInstalada = cliObj.getVersaoSessionToken();
		String versaoAtualizada = ManagerUtil.getAppVersion(context);

		cliObj.salvarVersaoSessionToken(context, versaoAtualizada);

		if (cliObj.isImpedirRenovacaoAposAtualizacaoPassageiro())
			return;

		// Renews only when the saved version differs from the running one and the secure session
		// feature is on; a failure is only logged.
		if (!versaoAtualizada.equals(versaoAppInstalada) && cliObj.isSessaoSegurancaAtiva())
			{
			LoginFacade.getInstance(context).renovarSessionToken(new ICallback2()
				{
				@Override
				public void callback(String error, Serializable response, boolean redirectLogin)
					{
					if(!Util.ehVazio(error))
						{
						CrashUtil.log("Erro ao renovar token de sessão: " + error);
						CrashUtil.logException(new Exception("SegurancaLogin: Erro ao renovar o token de sessão após atualização de versão do app."));
						}
					}
				});
			}
		}

	public static void refreshDadosCliente(final Context ctx, final boolean showProgress, final RefreshDataCallback callback)
		{
		// Both the service and its callback use the application context instead of the one passed
		// in.
		final Context appCtx = ctx.getApplicationContext();
		cliObj = ClienteSetupObj.carregar(appCtx);
		ObterDadosClienteService clienteService = new ObterDadosClienteService(appCtx, new ICallback()
			{
			@Override
			public void callback(String error, Serializable response)
				{
				boolean success = false;
				if (response != null)
					{
					LoginObj obj = (LoginObj) response;
					if (obj.isSuccess())
						{
						// A successful response without a body is still reported as failure.
						if (obj.getResponse() != null)
							{
							// Writes into the shared copy loaded above.
							cliObj.carregarFromLoginJson(appCtx, obj.getResponse());
							success = true;
							}
						}
					}
				// Unlike the configuration refresh, the server error text is passed through to the
				// caller.
				if (callback != null)
					callback.callback(error, success);
				}
			});
		clienteService.setShowProgress(showProgress);
		clienteService.enviar(new LoginObj());
		}

	public interface RefreshDataCallback extends BaseCallback
		{
		void callback(String error, boolean success);
		}
	}
