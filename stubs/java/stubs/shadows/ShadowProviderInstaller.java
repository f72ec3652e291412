// Stand-in (Robolectric shadow) for Google Play Services' ProviderInstaller: the JVM's security
// provider is already current, so there is nothing to install (BugFixerSSLPriorAndroid6 then
// succeeds without asking for a restart).
package stubs.shadows;

import android.content.Context;

import com.google.android.gms.security.ProviderInstaller;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Provedor de segurança já atualizado: nada a instalar. */
@Implements(ProviderInstaller.class)
public class ShadowProviderInstaller {

    /**
     * Does nothing; Play Services' version can throw.
     */
    @Implementation
    protected static void installIfNeeded(Context context) {
    }
}
