package br.com.mellanor.passenger.taximachine.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.model.LatLng;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.obj.telas.EnderecoObj;
import br.com.mellanor.passenger.taximachine.servico.core.ICallback;

/** Ajudantes gerais: textos, datas, dinheiro, hashes, diálogos e o servidor em uso. */
public class Util {

    private static final String TAG = "TaxiMachine";
    /** Telefone com a máscara do app: "(11) 91234-5678" ou "(11) 1234-5678". */
    private static final Pattern TELEFONE_COM_MASCARA = Pattern.compile("^\\(\\d{2}\\) ?\\d{4,5}-\\d{4}$");

    public static boolean ehVazio(String texto) {
        // Text containing only whitespace also counts as empty.
        return texto == null || texto.trim().isEmpty();
    }

    public static boolean ehVazio(Object[] lista) {
        return lista == null || lista.length == 0;
    }

    public static boolean ehVazio(Collection<?> lista) {
        return lista == null || lista.isEmpty();
    }

    public static boolean ehVazio(Map<?, ?> mapa) {
        return mapa == null || mapa.isEmpty();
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
        // A saved value wins. A missing or blank one falls back to the resource.
        String url = context.getSharedPreferences(EnvironmentUtil.SHARED_PREFS, Context.MODE_PRIVATE)
                .getString(EnvironmentUtil.CHAVE_URL, null);
        if (ehVazio(url))
            url = getPropertiesURL(context);
        // The trailing slash lets callers append paths directly: "servidor" becomes "servidor/",
        // while "servidor/" stays the same.
        return url.endsWith("/") ? url : url + "/";
    }

    /** A chave de app da bandeira em uso: a salva por EnvironmentUtil.setEnvironment, senão a dos recursos. */
    public static String getAppKey(Context context) {
        String appKey = context.getSharedPreferences(EnvironmentUtil.SHARED_PREFS, Context.MODE_PRIVATE)
                .getString(EnvironmentUtil.CHAVE_APPKEY, null);
        // A missing or blank saved key falls back to R.string.app_key.
        return ehVazio(appKey) ? context.getString(R.string.app_key) : appKey;
    }

    public static void log(String mensagem) {
        // String.valueOf turns a null message into the text "null".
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
                    // NEW_TASK is needed because the context may not be an Activity.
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
        // Unwraps wrappers such as ContextThemeWrapper. An Activity is itself a ContextWrapper, so
        // the loop stops at it. An application context ends up returning false.
        while (context instanceof ContextWrapper && !(context instanceof Activity))
            context = ((ContextWrapper) context).getBaseContext();
        if (!(context instanceof Activity))
            return false;
        Activity activity = (Activity) context;
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isTelefoneComMascara(String texto) {
        // The space after the area code is optional, so "(11)91234-5678" also matches.
        return texto != null && TELEFONE_COM_MASCARA.matcher(texto).matches();
    }

    public static boolean ehEmailValido(String texto) {
        return texto != null && Patterns.EMAIL_ADDRESS.matcher(texto).matches();
    }

    /** Se este app é o da marca Táxi Executivo (pelo nome do pacote). */
    public static boolean isTaxiExecutivo(Context context) {
        // A plain substring test: any package name containing "executivo" counts.
        return context.getPackageName().toLowerCase(Locale.ROOT).contains("executivo");
    }

    /** A data do texto no formato dado (SimpleDateFormat), ou null se o texto não estiver nele. */
    public static Date getDateFromString(String data, String formato) {
        try {
            // Locale.US keeps digits and month names fixed whatever the device language is. Null
            // text throws NullPointerException here; the one-argument overload checks for it.
            return new SimpleDateFormat(formato, Locale.US).parse(data);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Data e hora locais em ISO 8601, por exemplo "2024-05-10T14:30:00-03:00". */
    public static String getCurrentTimeISO() {
        // XXX writes the offset with a colon, and "Z" for UTC.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).format(new Date());
    }

    /** Valor com duas casas no formato do aparelho, precedido da sigla da moeda, por exemplo "R$ 1.234,50". */
    public static String formatarMoeda(double valor, String siglaMoeda) {
        return formatarMoeda(valor, siglaMoeda, 2);
    }

    private static String formatarMoeda(double valor, String siglaMoeda, int casas) {
        // Separators follow the device locale: 1234.5 gives "1.234,50" in pt-BR and "1,234.50" in
        // en-US.
        NumberFormat formato = NumberFormat.getNumberInstance(Locale.getDefault());
        formato.setMinimumFractionDigits(casas);
        formato.setMaximumFractionDigits(casas);
        // A blank acronym leaves the number alone, with no prefix.
        return ehVazio(siglaMoeda) ? formato.format(valor) : siglaMoeda + " " + formato.format(valor);
    }

    /** Atributo de cor do tema resolvido para o id do recurso de cor (para ContextCompat.getColor). */
    public static int getAttributeColor(Context context, int atributo) {
        TypedValue valor = new TypedValue();
        // resourceId stays 0 when the attribute is missing or holds a literal color instead of a
        // reference.
        context.getTheme().resolveAttribute(atributo, valor, true);
        return valor.resourceId;
    }

    /** Formato das datas e horas que o servidor envia e recebe. */
    private static final String FORMATO_DATA_HORA_SERVIDOR = "yyyy-MM-dd HH:mm:ss";

    /** A data e hora no formato do servidor ("yyyy-MM-dd HH:mm:ss"), ou null se o texto não estiver nele. */
    public static Date getDateFromString(String data) {
        return data == null ? null : getDateFromString(data, FORMATO_DATA_HORA_SERVIDOR);
    }

    /** Data para o servidor: "yyyy-MM-dd". */
    public static String getSQLDate(Date data) {
        // Locale.US keeps ASCII digits in text meant for the server.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(data);
    }

    /** Hora para o servidor: "HH:mm". */
    public static String getStrTime(Date data) {
        return new SimpleDateFormat("HH:mm", Locale.US).format(data);
    }

    /** Hora no formato do aparelho (12 ou 24 horas, conforme a configuração do sistema). */
    private static String getHora(Context context, Date data) {
        return android.text.format.DateFormat.getTimeFormat(context).format(data);
    }

    /** Dia e mês com a hora, por exemplo "10/05 14:30". Null sem data. */
    public static String getDataDiaMesHora(Context context, Date data) {
        return data == null ? null : new SimpleDateFormat("dd/MM", Locale.getDefault()).format(data) + " " + getHora(context, data);
    }

    /** Dia, mês e ano com a hora, por exemplo "10/05/2024 14:30". Null sem data. */
    public static String getDataDiaMesAnoHora(Context context, Date data) {
        return data == null ? null : new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(data) + " " + getHora(context, data);
    }

    /** A data no formato curto do aparelho com a hora, por exemplo "10/05/2024 14:30". */
    public static String getDataHoraFormatada(Context context, Date data) {
        return android.text.format.DateFormat.getDateFormat(context).format(data) + " " + getHora(context, data);
    }

    /** Dia da semana, dia e mês com a hora, por exemplo "Sex, 10/05 14:30". */
    public static String getDataSemanaDiaMesHora(Context context, Date data) {
        // Capitalized because some locales give the weekday abbreviation in lowercase.
        return getStringInicialMaiuscula(new SimpleDateFormat("EEE, dd/MM", Locale.getDefault()).format(data)) + " " + getHora(context, data);
    }

    /** Data e hora do servidor ("yyyy-MM-dd HH:mm:ss") como "10/05/2024 14:30"; o texto como veio se não estiver nesse formato. */
    public static String formataDiaMesAnoHoraMinuto(String dataHora) {
        Date data = getDateFromString(dataHora);
        return data == null ? dataHora : new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(data);
    }

    /** Ano e mês "yyyy-MM" como o nome do mês e o ano, por exemplo "Maio 2024"; o texto como veio se não estiver nesse formato. */
    public static CharSequence formataMesAno(String anoMes) {
        Date data = getDateFromString(anoMes, "yyyy-MM");
        // LLLL is the standalone month name, the correct form in languages that inflect month
        // names inside dates.
        return data == null ? anoMes : getStringInicialMaiuscula(new SimpleDateFormat("LLLL yyyy", Locale.getDefault()).format(data));
    }

    /** O texto com a primeira letra maiúscula e as demais minúsculas, por exemplo "SUJEITO A ALTERAÇÃO" vira "Sujeito a alteração". */
    public static String getStringInicialMaiuscula(String texto) {
        if (ehVazio(texto))
            return texto;
        // Everything after the first letter is lowercased, proper nouns and acronyms included.
        return texto.substring(0, 1).toUpperCase(Locale.getDefault()) + texto.substring(1).toLowerCase(Locale.getDefault());
    }

    /** O valor com duas casas e a sigla da moeda (formatarMoeda); null sem valor. */
    public static String getValorDinheiroFormatado(Context context, String siglaMoeda, Float valor) {
        return valor == null ? null : formatarMoeda(valor, siglaMoeda);
    }

    /**
     * Valor em texto ("12.5") formatado na moeda: com o símbolo da moeda quando siglaMoeda é um
     * código ISO 4217 ("BRL"), senão precedido da própria sigla ("R$"). Sem centavos com semCentavos.
     */
    public static String getCurrencyValue(String valor, String siglaMoeda, boolean semCentavos) {
        // Expects a dot decimal whatever the locale. Non-numeric text throws NumberFormatException
        // and null throws NullPointerException; neither is caught here.
        double numero = Double.parseDouble(valor);
        Currency moeda = null;
        try {
            // Currency.getInstance rejects anything that is not an ISO 4217 code, such as "R$".
            moeda = ehVazio(siglaMoeda) ? null : Currency.getInstance(siglaMoeda);
        } catch (IllegalArgumentException e) {
            // Não é um código ISO 4217: a sigla vai como prefixo.
        }
        if (moeda == null) {
            return formatarMoeda(numero, siglaMoeda, semCentavos ? 0 : 2);
        }
        // The symbol and its position come from the device locale: BRL shows as "R$ 12,50" in
        // pt-BR and "R$12.50" in en-US.
        NumberFormat formato = NumberFormat.getCurrencyInstance(Locale.getDefault());
        formato.setCurrency(moeda);
        // Must come after setCurrency, which resets the fraction digits to the currency's default.
        formato.setMinimumFractionDigits(semCentavos ? 0 : 2);
        formato.setMaximumFractionDigits(semCentavos ? 0 : 2);
        // Rounds half-even, so with semCentavos 12.5 gives 12 and 13.5 gives 14.
        return formato.format(numero);
    }

    /** Porcentagem de desconto sem casas desnecessárias: 10 vira "10", 12.5 vira "12,5". */
    public static String getDescontoString(float percentual) {
        NumberFormat formato = NumberFormat.getNumberInstance(Locale.getDefault());
        // Minimum fraction digits stay at 0, which is why 10 prints without ",00".
        formato.setMaximumFractionDigits(2);
        return formato.format(percentual);
    }

    /** O número em texto decimal simples (sem notação científica), por exemplo -23.5505199. */
    public static String getBigDecimalString(Double valor) {
        // Goes through Double.toString, so 1e-7 becomes "0.00000010". A null value throws when
        // unboxed.
        return BigDecimal.valueOf(valor).toPlainString();
    }

    /** Só as letras e os dígitos do texto: "+55 (11) 91234-5678" vira "5511912345678". */
    public static String apenasAlfanumericos(String texto) {
        // Only ASCII letters are kept, so "ç" and other accented letters are dropped as well.
        return texto == null ? null : texto.replaceAll("[^A-Za-z0-9]", "");
    }

    /** Telefone só com dígitos, de 8 a 13 (número local até o número com país e DDD). */
    public static boolean validarTelefone(String telefone) {
        // No separators are allowed: "(11) 1234-5678" fails until it is reduced to digits.
        return telefone != null && telefone.matches("\\d{8,13}");
    }

    /** Se este app é o da marca de mototáxi (pelo nome do pacote). */
    public static boolean isMotoTaxi(Context context) {
        // A plain substring test. getDynamicId checks it before isTaxiExecutivo, so a package name
        // containing both words gets "moto_".
        return context.getPackageName().toLowerCase(Locale.ROOT).contains("moto");
    }

    /**
     * O id da variante do texto para a marca do app: "moto_" + nome no app de mototáxi, "carro_" +
     * nome no Táxi Executivo, quando o recurso existe; senão o próprio id.
     */
    public static int getDynamicId(Context context, int stringId) {
        String prefixo = isMotoTaxi(context) ? "moto_" : (isTaxiExecutivo(context) ? "carro_" : null);
        if (prefixo == null)
            return stringId;
        // The bare entry name, so R.string.titulo leads to a lookup of "moto_titulo". An id that
        // does not exist throws Resources.NotFoundException.
        String nome = context.getResources().getResourceEntryName(stringId);
        int variante = context.getResources().getIdentifier(prefixo + nome, "string", context.getPackageName());
        // getIdentifier returns 0 when there is no variant.
        return variante != 0 ? variante : stringId;
    }

    /** O texto na variante da marca do app (getDynamicId). */
    public static String getStringSubstituida(Context context, int stringId) {
        return context.getString(getDynamicId(context, stringId));
    }

    /** Aviso com título, ícone (0 para nenhum) e mensagem, fechado pelo botão OK. */
    public static void showMessage(Context context, String titulo, int icone, String mensagem) {
        new AlertDialog.Builder(context)
                .setTitle(titulo)
                .setIcon(icone)
                .setMessage(mensagem)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * Descrição do botão voltar para leitores de tela: "Voltar" e o nome (rótulo no manifesto) da
     * tela anterior, dada pelo nome simples da classe, por exemplo "Voltar: Login"; só "Voltar"
     * quando ela não é conhecida.
     */
    public static String getContentDescriptionVoltar(Context context, String ultimaActivity) {
        if (!ehVazio(ultimaActivity)) {
            try {
                PackageManager pm = context.getPackageManager();
                ActivityInfo[] activities = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
                if (activities != null) {
                    for (ActivityInfo info : activities) {
                        // Matching on "." plus the simple name keeps "Login" from matching
                        // "SocialLogin". Activities without their own label (labelRes 0) are
                        // skipped.
                        if (info.name.endsWith("." + ultimaActivity) && info.labelRes != 0)
                            return context.getString(R.string.voltar) + ": " + info.loadLabel(pm);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                CrashUtil.logException(e);
            }
        }
        return context.getString(R.string.voltar);
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // A view that is not attached has a null token, and then nothing is hidden.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static Typeface getCustomFontBold(Context context) {
        return Typeface.create("sans-serif", Typeface.BOLD);
    }

    public static Typeface getCustomFontMedium(Context context) {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    public static Typeface getCustomFontNextHeavy(Context context) {
        return Typeface.create("sans-serif-black", Typeface.NORMAL);
    }

    public static Typeface getCustomFontNextCondensedHeavy(Context context) {
        return Typeface.create("sans-serif-condensed", Typeface.BOLD);
    }

    /** Desenha o layout (um marcador do mapa) num bitmap do seu tamanho natural. */
    public static Drawable generateMarker(Context context, int layoutId) {
        // With a null parent, the root's layout_width and layout_height are ignored, and
        // UNSPECIFIED measuring gives the content's natural size.
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // At least 1 px, because createBitmap throws IllegalArgumentException for a zero width or
        // height.
        int largura = Math.max(view.getMeasuredWidth(), 1);
        int altura = Math.max(view.getMeasuredHeight(), 1);
        view.layout(0, 0, largura, altura);
        // ARGB_8888 keeps the transparent areas around the marker.
        Bitmap bitmap = Bitmap.createBitmap(largura, altura, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /** Distância em metros entre os dois pontos, sobre o elipsoide WGS84. */
    public static double calcularDistanciaMetrosByLongLat(LatLng origem, LatLng destino) {
        float[] resultado = new float[1];
        Location.distanceBetween(origem.latitude, origem.longitude, destino.latitude, destino.longitude, resultado);
        // distanceBetween writes a float, so the result has float precision.
        return resultado[0];
    }

    /** Se as coordenadas não são um ponto válido: fora da faixa, ou exatamente 0,0 (posição não obtida). */
    private static boolean invalidPosition(double lat, double lng) {
        // An exact 0,0 is rejected even though it is a real point on the globe.
        return lat < -90 || lat > 90 || lng < -180 || lng > 180 || (lat == 0 && lng == 0);
    }

    public static boolean invalidPosition(EnderecoObj endereco) {
        // The boxed coordinates are checked for null before they are unboxed.
        return endereco == null || endereco.getLat() == null || endereco.getLng() == null
                || invalidPosition(endereco.getLat(), endereco.getLng());
    }

    public static boolean invalidPosition(Location location) {
        return location == null || invalidPosition(location.getLatitude(), location.getLongitude());
    }

    public static boolean invalidPosition(LatLng latLng) {
        return latLng == null || invalidPosition(latLng.latitude, latLng.longitude);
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
            // Null text throws NullPointerException.
            byte[] bytes = MessageDigest.getInstance(algoritmo).digest(texto.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(bytes.length * 2);
            for (byte b : bytes)
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5 and SHA-1, so this only happens on a broken
            // runtime.
            throw new IllegalStateException(e);
        }
    }
}
