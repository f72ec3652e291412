package br.com.mellanor.passenger.taximachine.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.List;
import java.util.Locale;

/** Ajudantes do sistema: versão do app, token de push, barra de status e teclado. */
public class ManagerUtil {

    /** Código do pedido de permissão da câmera; a tela o confere em onRequestPermissionsResult. */
    public static final int REQUEST_PERMISSAO_CAMERA = 15;

    /** Prefixo da plataforma na versão enviada ao servidor. */
    private static final String PREFIXO_VERSAO = "A";

    /** A versão do app (versionName) precedida da letra da plataforma, por exemplo "A1.2.3". */
    public static String getAppVersion(Context context) {
        try {
            return PREFIXO_VERSAO + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            CrashUtil.logException(e);
            // Falls back to the bare prefix "A", so callers always get a non-null version string.
            return PREFIXO_VERSAO;
        }
    }

    /** FLAG_IMMUTABLE onde o sistema a conhece (API 23+), senão 0. */
    public static int getSafeImmutableFlag() {
        // PendingIntent.FLAG_IMMUTABLE exists only from API 23. Below that, 0 leaves the intent
        // mutable, which is the only behavior those releases have.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
    }

    /** Apaga o token de push atual, para que o próximo pedido gere um novo. */
    public static void resetFirebase() {
        // Asynchronous: this returns before the token is gone. A failure is only handed to
        // CrashUtil.logException.
        FirebaseMessaging.getInstance().deleteToken().addOnFailureListener(CrashUtil::logException);
    }

    /** Troca o token de push: apaga o atual e pede um novo (entregue ao serviço de mensagens em onNewToken). */
    public static void refreshPushToken() {
        // getToken runs only once deleteToken has finished, whether it succeeded or failed, so the
        // new request never overlaps the deletion. A failed delete is not logged here.
        FirebaseMessaging.getInstance().deleteToken().addOnCompleteListener(tarefa ->
                FirebaseMessaging.getInstance().getToken().addOnFailureListener(CrashUtil::logException));
    }

    /** Barra de status na cor do tema, com ícones escuros quando a cor é clara. */
    public static void setStatusBarColorida(Activity activity) {
        int cor = StyleUtil.getThemeColorPrimary(activity);
        Window window = activity.getWindow();
        window.setStatusBarColor(cor);
        // Luminance above 0.5 counts as light and gets dark icons. setSystemUiVisibility replaces
        // every flag, so any layout flags set by setStatusBarTransparente are dropped.
        window.getDecorView().setSystemUiVisibility(ColorUtils.calculateLuminance(cor) > 0.5 ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0);
    }

    /** Barra de status vermelha (sem conexão), com ícones claros. */
    public static void setStatusBarVermelha(Activity activity) {
        Window window = activity.getWindow();
        window.setStatusBarColor(ContextCompat.getColor(activity, android.R.color.holo_red_dark));
        // 0 clears all flags: the icons turn light and content stops being drawn under the bar.
        window.getDecorView().setSystemUiVisibility(0);
    }

    /**
     * Barra de status transparente, com o conteúdo da tela desenhado por baixo dela. Os ícones
     * ficam claros com iconesClaros, senão escuros.
     */
    public static void setStatusBarTransparente(Activity activity, boolean iconesClaros) {
        Window window = activity.getWindow();
        window.setStatusBarColor(Color.TRANSPARENT);
        // With these flags the layout reaches under the status bar, so the screen has to leave
        // room for it itself.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (!iconesClaros)
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        window.getDecorView().setSystemUiVisibility(flags);
    }

    public static void hideSoftKeyboard(Activity activity) {
        View foco = activity.getCurrentFocus();
        // With no focused view, the decor view's window token is used so the keyboard still
        // closes.
        if (foco == null)
            foco = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(foco.getWindowToken(), 0);
    }

    public static void showSoftKeyboard(Activity activity, EditText editText) {
        // Focus comes first because showSoftInput works on the view that holds focus.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static boolean hasCameraPermissions(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /** Pede a permissão da câmera; a resposta chega à tela com o código REQUEST_PERMISSAO_CAMERA (15). */
    public static void requestCameraPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSAO_CAMERA);
    }

    /** Abre os detalhes do app nas configurações do sistema (onde o usuário concede permissões). */
    public static void abrirDetalhesApp(Activity activity) {
        // A "package" URI with this app's package name selects this app's details page.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /** Se o processo do app está em primeiro plano (alguma tela dele visível ao usuário). */
    public static boolean isApplicationInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processos = activityManager.getRunningAppProcesses();
        // A null list is treated as not in the foreground.
        if (processos == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo processo : processos) {
            // Only this process's own entry counts. Any importance other than
            // IMPORTANCE_FOREGROUND, such as visible or service, counts as background.
            if (processo.pid == Process.myPid())
                return processo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        }
        return false;
    }

    /** O texto com a primeira letra maiúscula e o resto como veio: "motorista chegando" vira "Motorista chegando". */
    public static String capitalize(String texto) {
        if (texto == null || texto.isEmpty())
            return texto;
        // Uses the device locale, so casing follows its rules; in Turkish, "i" becomes "İ".
        return texto.substring(0, 1).toUpperCase(Locale.getDefault()) + texto.substring(1);
    }
}
