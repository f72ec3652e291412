package br.com.mellanor.passenger.taximachine.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;

import androidx.appcompat.app.AlertDialog;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.servico.core.ICallback;

/** Ajudantes gerais: textos, datas, dinheiro, hashes, diálogos e o servidor em uso. */
public class Util {

    private static final String TAG = "TaxiMachine";
    /** Telefone com a máscara do app: "(11) 91234-5678" ou "(11) 1234-5678". */
    private static final Pattern TELEFONE_COM_MASCARA = Pattern.compile("^\\(\\d{2}\\) ?\\d{4,5}-\\d{4}$");

    public static boolean ehVazio(String texto) {
        return texto == null || texto.trim().isEmpty();
    }

    public static boolean ehVazio(Object[] lista) {
        return lista == null || lista.length == 0;
    }

    /** O endereço do servidor que vem nos recursos do app (R.string.url_servidor). */
    public static String getPropertiesURL(Context context) {
        return context.getString(R.string.url_servidor);
    }

    /**
     * O endereço do servidor em uso, sempre terminado em "/": o salvo por
     * EnvironmentUtil.setEnvironment, senão o dos recursos.
     */
    public static String getURL(Context context) {
        String url = context.getSharedPreferences(EnvironmentUtil.SHARED_PREFS, Context.MODE_PRIVATE)
                .getString(EnvironmentUtil.CHAVE_URL, null);
        if (ehVazio(url))
            url = getPropertiesURL(context);
        return url.endsWith("/") ? url : url + "/";
    }

    /** A chave de app da bandeira em uso: a salva por EnvironmentUtil.setEnvironment, senão a dos recursos. */
    public static String getAppKey(Context context) {
        String appKey = context.getSharedPreferences(EnvironmentUtil.SHARED_PREFS, Context.MODE_PRIVATE)
                .getString(EnvironmentUtil.CHAVE_APPKEY, null);
        return ehVazio(appKey) ? context.getString(R.string.app_key) : appKey;
    }

    public static void log(String mensagem) {
        Log.d(TAG, String.valueOf(mensagem));
    }

    public static void showMessageAviso(Context context, int mensagemId) {
        showMessageAviso(context, context.getString(mensagemId));
    }

    public static void showMessageAviso(Context context, String mensagem) {
        showMessageAviso(context, mensagem, null);
    }

    /** Mostra um aviso com um botão OK; o callback, se houver, roda quando o aviso é fechado. */
    public static void showMessageAviso(Context context, String mensagem, ICallback callback) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.aviso)
                .setMessage(mensagem)
                .setPositiveButton(R.string.ok, null)
                .create();
        if (callback != null)
            dialog.setOnDismissListener(d -> callback.callback(null, null));
        dialog.show();
    }

    /**
     * Aviso de que esta versão do app não é mais aceita: não pode ser cancelado, e o botão abre a
     * página do app na loja. O callback, se houver, roda quando o aviso é fechado.
     */
    public static void atualizacaoDialog(Context context, String mensagem, ICallback callback) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.aviso)
                .setMessage(mensagem)
                .setCancelable(false)
                .setPositiveButton(R.string.atualizar, (d, which) -> {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        CrashUtil.logException(e);
                    }
                })
                .create();
        if (callback != null)
            dialog.setOnDismissListener(d -> callback.callback(null, null));
        dialog.show();
    }

    /**
     * Lista de opções com título (e a mensagem, quando há, abaixo dele); o listener recebe o índice
     * da opção escolhida.
     */
    public static void showMultipleOptionsDialogWithMessage(Context context, String titulo, String mensagem, String[] opcoes, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(ehVazio(mensagem) ? titulo : titulo + "\n" + mensagem)
                .setItems(opcoes, listener)
                .show();
    }

    public static ProgressDialog getProgressDialog(Context context) {
        return new ProgressDialog(context);
    }

    /** Se a tela do contexto ainda pode mostrar diálogos: uma Activity que não está terminando nem destruída. */
    public static boolean isRunning(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity))
            context = ((ContextWrapper) context).getBaseContext();
        if (!(context instanceof Activity))
            return false;
        Activity activity = (Activity) context;
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isTelefoneComMascara(String texto) {
        return texto != null && TELEFONE_COM_MASCARA.matcher(texto).matches();
    }

    public static boolean ehEmailValido(String texto) {
        return texto != null && Patterns.EMAIL_ADDRESS.matcher(texto).matches();
    }

    /** Se este app é o da marca Táxi Executivo (pelo nome do pacote). */
    public static boolean isTaxiExecutivo(Context context) {
        return context.getPackageName().toLowerCase(Locale.ROOT).contains("executivo");
    }

    /** A data do texto no formato dado (SimpleDateFormat), ou null se o texto não estiver nele. */
    public static Date getDateFromString(String data, String formato) {
        try {
            return new SimpleDateFormat(formato, Locale.US).parse(data);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Data e hora locais em ISO 8601, por exemplo "2024-05-10T14:30:00-03:00". */
    public static String getCurrentTimeISO() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).format(new Date());
    }

    /** Valor com duas casas no formato do aparelho, precedido da sigla da moeda, por exemplo "R$ 1.234,50". */
    public static String formatarMoeda(double valor, String siglaMoeda) {
        NumberFormat formato = NumberFormat.getNumberInstance(Locale.getDefault());
        formato.setMinimumFractionDigits(2);
        formato.setMaximumFractionDigits(2);
        return ehVazio(siglaMoeda) ? formato.format(valor) : siglaMoeda + " " + formato.format(valor);
    }

    /** Atributo de cor do tema resolvido para o id do recurso de cor (para ContextCompat.getColor). */
    public static int getAttributeColor(Context context, int atributo) {
        TypedValue valor = new TypedValue();
        context.getTheme().resolveAttribute(atributo, valor, true);
        return valor.resourceId;
    }

    public static String sha1(String texto) {
        return hash("SHA-1", texto);
    }

    public static String md5(String texto) {
        return hash("MD5", texto);
    }

    /** Hash do texto (UTF-8) em hexadecimal minúsculo. */
    private static String hash(String algoritmo, String texto) {
        try {
            byte[] bytes = MessageDigest.getInstance(algoritmo).digest(texto.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(bytes.length * 2);
            for (byte b : bytes)
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
