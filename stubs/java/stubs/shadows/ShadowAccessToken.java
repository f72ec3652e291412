// Stand-in (Robolectric shadow) for the Facebook SDK's current AccessToken: kept here in memory
// instead of in the SDK's AccessTokenManager, which needs the SDK initialised against Facebook's
// servers. ShadowLoginManager sets it on a successful login and clears it on logOut.
package stubs.shadows;

import com.facebook.AccessToken;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/** Token atual do Facebook guardado em memória. */
@Implements(AccessToken.class)
public class ShadowAccessToken {

    private static AccessToken tokenAtual;

    @Implementation
    protected static AccessToken getCurrentAccessToken() {
        return tokenAtual;
    }

    @Implementation
    protected static void setCurrentAccessToken(AccessToken token) {
        // Held only in memory: unlike the SDK, the token is not saved and no change is broadcast.
        tokenAtual = token;
    }

    @Resetter
    public static void reset() {
        tokenAtual = null;
    }
}
