package br.com.mellanor.passenger.taximachine.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import br.com.mellanor.passenger.taximachine.obj.json.EnvironmentResponseObj;
import br.com.mellanor.passenger.taximachine.servico.core.ICallback;

/**
 * O ambiente (servidor e bandeira) em uso. O salvo aqui vale no lugar do endereço e da chave dos
 * recursos (ver Util.getURL e Util.getAppKey).
 */
public class EnvironmentUtil {

    /**
     * Package-visible, so Util can read the saved server and app key from the same file and keys.
     */
    static final String SHARED_PREFS = "SHARED_PREFS";
    static final String CHAVE_URL = "EnvironmentUtil_url";
    static final String CHAVE_APPKEY = "EnvironmentUtil_appkey";
    private static final String CHAVE_BANDEIRA = "EnvironmentUtil_bandeira";
    private static final String CHAVE_INPUT_IP = "EnvironmentUtil_input_ip";
    private static final String CHAVE_INPUT_APPKEY = "EnvironmentUtil_input_appkey";

    /** Caminho, no servidor em uso, da lista de ambientes e das suas bandeiras. */
    private static final String URL_LISTA_AMBIENTES = "ambiente/lista";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
    }

    /** Produção é um servidor servido por HTTPS; os de teste e os locais (Docker) usam HTTP. */
    public static boolean isProd(String url) {
        // Only the scheme is checked, ignoring case. Null counts as not production.
        return url != null && url.toLowerCase().startsWith("https://");
    }

    /** Ambientes de teste e de demonstração comercial, cujo endereço começa por "trial" ou "vendas". */
    public static boolean isTrialOuVendas(String url) {
        String prefixo = getPrefixo(url);
        return "trial".equalsIgnoreCase(prefixo) || "vendas".equalsIgnoreCase(prefixo);
    }

    /** A troca de ambiente existe só nas versões do app cujo servidor dos recursos não é o de produção. */
    public static boolean permiteAlterarAmbiente(Context context) {
        // Decided by the properties URL, not the saved one. Switching to a production server
        // therefore does not hide the switch.
        return !isProd(Util.getPropertiesURL(context));
    }

    /** O nome do servidor em uso, por exemplo "staging.exemplo.com". */
    public static String getBackendDomain(Context context) {
        String host = Uri.parse(Util.getURL(context)).getHost();
        return host == null ? "" : host;
    }

    /** A primeira parte do nome do servidor em uso, por exemplo "staging". */
    public static String getBackendUrlPrefix(Context context) {
        return getPrefixo(Util.getURL(context));
    }

    private static String getPrefixo(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        if (host == null)
            return "";
        int ponto = host.indexOf('.');
        return ponto < 0 ? host : host.substring(0, ponto);
    }

    /** O nome da bandeira escolhida, ou "" quando nenhuma foi salva com nome. */
    public static String getEnvironmentBandeira(Context context) {
        return getPrefs(context).getString(CHAVE_BANDEIRA, "");
    }

    /** O rótulo da bandeira em uso quando o nome dela não é conhecido: a própria chave de app. */
    public static String getBandeiraPelaAppKey(Context context) {
        return Util.getAppKey(context);
    }

    /** Salva o servidor (terminado em "/") e a bandeira (chave e nome) que passam a valer. */
    public static void setEnvironment(Context context, String url, EnvironmentResponseObj.EnvironmentBandeira bandeira) {
        // commit writes synchronously, so the new environment is stored before this returns. The
        // trailing "/" lets paths such as URL_LISTA_AMBIENTES be appended directly.
        getPrefs(context).edit()
                .putString(CHAVE_URL, url.endsWith("/") ? url : url + "/")
                .putString(CHAVE_APPKEY, bandeira.getAppkey())
                .putString(CHAVE_BANDEIRA, bandeira.getNome())
                .commit();
    }

    /**
     * Guarda o ambiente em uso para preencher a digitação manual da próxima vez: o endereço sem o
     * "http://" e o "api/" que a tela acrescenta, e a chave de app.
     */
    public static void saveInputIpAndAppKey(Context context) {
        String ip = Util.getURL(context).replaceFirst("^https?://", "").replaceFirst("/?(api/?)?$", "");
        getPrefs(context).edit()
                .putString(CHAVE_INPUT_IP, ip)
                .putString(CHAVE_INPUT_APPKEY, Util.getAppKey(context))
                .apply();
    }

    public static String loadSavedInputIP(Context context) {
        return getPrefs(context).getString(CHAVE_INPUT_IP, "");
    }

    public static String loadSavedInputAppKey(Context context) {
        return getPrefs(context).getString(CHAVE_INPUT_APPKEY, "");
    }

    /**
     * Pede ao servidor em uso a lista de ambientes. O callback recebe (null, EnvironmentResponseObj)
     * ou, quando o pedido ou a leitura falha, (mensagem de erro, null).
     */
    public static void loadEnvironmentsList(Context context, ICallback callback) {
        new AsyncHttpClient().get(context, Util.getURL(context) + URL_LISTA_AMBIENTES, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                EnvironmentResponseObj resposta;
                try {
                    // Gson returns null for an empty body, and that null is passed on as the
                    // result.
                    resposta = new Gson().fromJson(content, EnvironmentResponseObj.class);
                } catch (JsonParseException e) {
                    // A reply that is not the expected JSON goes to Crashlytics and reaches the
                    // caller as an error message.
                    CrashUtil.logException(e);
                    callback.callback(e.getMessage(), null);
                    return;
                }
                callback.callback(null, resposta);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                Util.log("Lista de ambientes: " + error);
                callback.callback(error.getLocalizedMessage(), null);
            }
        });
    }
}
