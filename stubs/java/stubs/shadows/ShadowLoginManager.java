// Stand-in (Robolectric shadow) for the Facebook SDK's LoginManager: no Facebook app, web page or
// server. logInWithReadPermissions starts the (absent) Facebook login activity for a result, as the
// SDK does, and answers it on the next turn of the main looper through the activity's
// onActivityResult: RESULT_OK with the token a test put in tokenDoProximoLogin (delivered as
// onSuccess to the callback registered on the CallbackManager), or RESULT_CANCELED (onCancel)
// when none is set.
package stubs.shadows;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/** Login do Facebook sem o app nem o servidor do Facebook. */
@Implements(LoginManager.class)
public class ShadowLoginManager {

    /** Código de requisição do login: o deslocamento padrão do SDK (0xface) mais o do Login (0). */
    public static final int CODIGO_LOGIN = 0xface;
    private static final String EXTRA_TOKEN = "stubs.facebook.token";
    private static final String EXTRA_PERMISSOES = "stubs.facebook.permissoes";
    private static final String META_APP_ID = "com.facebook.sdk.ApplicationId";

    /** Token que o próximo login entrega; null faz o usuário cancelar. */
    public static String tokenDoProximoLogin;

    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        ((CallbackManagerImpl) callbackManager).registerCallback(CODIGO_LOGIN,
                (resultCode, data) -> entregar(resultCode, data, callback));
    }

    @Implementation
    protected void logInWithReadPermissions(final Activity activity, Collection<String> permissoes) {
        // No permissions are checked here, unlike the SDK, which throws FacebookException when a
        // publish or manage permission is asked for read.
        final Intent pedido = new Intent().setClassName(activity, "com.facebook.FacebookActivity");
        activity.startActivityForResult(pedido, CODIGO_LOGIN);

        final Intent resposta = new Intent();
        final int resultado;
        if (tokenDoProximoLogin != null) {
            resposta.putExtra(EXTRA_TOKEN, tokenDoProximoLogin);
            resposta.putStringArrayListExtra(EXTRA_PERMISSOES, new ArrayList<>(permissoes));
            resultado = Activity.RESULT_OK;
        } else {
            resultado = Activity.RESULT_CANCELED;
        }
        new Handler(Looper.getMainLooper()).post(
                () -> Shadows.shadowOf(activity).receiveResult(pedido, resultado, resposta));
    }

    @Implementation
    protected void logOut() {
        // Only the access token is cleared here; the SDK's logOut also clears the current Profile.
        AccessToken.setCurrentAccessToken(null);
    }

    private static boolean entregar(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra(EXTRA_TOKEN) == null) {
            callback.onCancel();
            return true;
        }
        String token = data.getStringExtra(EXTRA_TOKEN);
        List<String> permissoes = data.getStringArrayListExtra(EXTRA_PERMISSOES);
        AccessToken accessToken = new AccessToken(token, getAppId(), String.valueOf(Math.abs(token.hashCode())),
                permissoes, null, null, AccessTokenSource.FACEBOOK_APPLICATION_NATIVE, null, null, null);
        AccessToken.setCurrentAccessToken(accessToken);
        callback.onSuccess(new LoginResult(accessToken, new HashSet<>(permissoes), new HashSet<>()));
        return true;
    }

    /** O id do app no Facebook, do manifesto (como o SDK o lê); sem ele, o pacote do app. */
    private static String getAppId() {
        Context ctx = RuntimeEnvironment.getApplication();
        try {
            ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(META_APP_ID) != null) {
                return String.valueOf(info.metaData.get(META_APP_ID));
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return ctx.getPackageName();
    }

    @Resetter
    public static void reset() {
        tokenDoProximoLogin = null;
    }
}
