/*
 * Produces, for each signing certificate of the running app, an 11-character Base64 code derived
 * from a SHA-256 digest of the package name and the certificate. getAppSignatures reads the
 * certificates through the PackageManager of the wrapped context and passes each one, with the
 * package name, to hash, which digests, truncates and encodes them.
 */
package br.com.mellanor.passenger.taximachine.servico.core;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Computes a short hash of the package name combined with each signing certificate of the app.
 */

public class AppSigHelper extends ContextWrapper {
    public static final String TAG = "AppSigHelper";

    private static final String HASH_TYPE = "SHA-256";
    /**
     * 9 bytes encode to exactly 12 Base64 characters with no padding; the substring in hash then
     * keeps only the first NUM_BASE64_CHAR of them.
     */
    public static final int NUM_HASHED_BYTES = 9;
    public static final int NUM_BASE64_CHAR = 11;

    public AppSigHelper(Context context) {
        super(context);
    }

    /**
     * Get all the app signatures for the current package
     */
    public ArrayList<String> getAppSignatures() {
        ArrayList<String> appCodes = new ArrayList<>();

        try {
            // Get all package signatures for the current package
            String packageName = getPackageName();
            PackageManager packageManager = getPackageManager();
            Signature[] signatures = packageManager.getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES).signatures;

            // For each signature create a compatible hash
            for (Signature signature : signatures) {
                String hash = hash(packageName, signature.toCharsString());
                if (hash != null) {
                    appCodes.add(String.format("%s", hash));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        // If the package lookup throws NameNotFoundException the list comes back empty, and a null
        // hash is skipped, so the list can hold fewer codes than there are certificates.
        return appCodes;
    }

    private static String hash(String packageName, String signature) {
        // A single space joins the two parts, so any change to this text or its separator changes
        // every code produced.
        String appInfo = packageName + " " + signature;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(HASH_TYPE);
            try {
                // If UTF-8 were rejected the digest would cover no input, yet a code would still
                // be returned.
                messageDigest.update(appInfo.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
            }
            byte[] hashSignature = messageDigest.digest();

            // truncated into NUM_HASHED_BYTES
            hashSignature = Arrays.copyOfRange(hashSignature, 0, NUM_HASHED_BYTES);
            // encode into Base64
            String base64Hash = Base64.encodeToString(hashSignature, Base64.NO_PADDING | Base64.NO_WRAP);
            base64Hash = base64Hash.substring(0, NUM_BASE64_CHAR);

            return base64Hash;
        } catch (NoSuchAlgorithmException e) {
        }
        // Reached only when SHA-256 is unavailable; getAppSignatures drops the null.
        return null;
    }
}
