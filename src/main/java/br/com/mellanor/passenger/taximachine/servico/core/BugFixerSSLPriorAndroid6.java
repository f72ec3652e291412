/*
 * Updates the security provider through Google Play services, obtains an SSLContext for the newest
 * of TLS 1.2, 1.1 and 1.0 that the platform offers, initializes it with default managers and
 * builds an SSLEngine with SSL protocols removed. All state is static: doFix reports whether the
 * context has been initialized, and getNeedRestart whether the last provider update failed with a
 * Play services error.
 */
package br.com.mellanor.passenger.taximachine.servico.core;

import android.content.Context;

import br.com.mellanor.passenger.taximachine.util.CrashUtil;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

public class BugFixerSSLPriorAndroid6 {

    private static final String TLS_V1 = "TLSv1";
    private static final String TLS_V11 = "TLSv1.1";
    private static final String TLS_V12 = "TLSv1.2";
    private static boolean needRestart;
    /**
     * Once true, later doFix calls skip the provider update and the context lookup, but still call
     * init on the stored context and rebuild the engine.
     */
    private static boolean initSuccess;
    private static SSLContext sslContext;
    private static SSLEngine engine;

    public static boolean doFix(Context context) {

        try {
            if (!initSuccess) {
                ProviderInstaller.installIfNeeded(context);
                try {
                    sslContext = SSLContext.getInstance(TLS_V12);
                } catch (NoSuchAlgorithmException ex) {
                    try {
                        sslContext = SSLContext.getInstance(TLS_V11);
                    } catch (NoSuchAlgorithmException ex2) {
                        try {
                            sslContext = SSLContext.getInstance(TLS_V1);
                        } catch (NoSuchAlgorithmException ignored) {
                        }
                    }
                }
            }

            try {
                // Null arguments select the default key managers, trust managers and random
                // source; initSuccess becomes true only if this succeeds.
                sslContext.init(null, null, null);
                initSuccess = true;
            } catch (KeyManagementException ignored) {
            }

            // Keep only TLS protocols enabled on the engine
            List<String> enabledProtocols = new ArrayList<>();

            engine = sslContext.createSSLEngine();
            for (String protocol : engine.getEnabledProtocols()) {
                // For example, enabled protocols {"SSLv3", "TLSv1", "TLSv1.2"} become {"TLSv1",
                // "TLSv1.2"}.
                if (!protocol.startsWith("SSL")) {
                    enabledProtocols.add(protocol);
                }
            }


            String[] enabled = new String[enabledProtocols.size()];
            enabled = enabledProtocols.toArray(enabled);
            engine.setEnabledProtocols(enabled);

            // Reached only when no Play services exception was thrown, so a later successful call
            // clears an earlier restart request.
            needRestart = false;

        } catch (GooglePlayServicesRepairableException e) {
            needRestart = true;
            CrashUtil.logException(e);
        } catch (GooglePlayServicesNotAvailableException e) {
            needRestart = true;
            CrashUtil.logException(e);
        }
        // May be true from an earlier call even when this call's provider update failed.
        return initSuccess;

    }

    public static boolean getNeedRestart() {
        return needRestart;
    }


}
