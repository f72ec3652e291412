// Stand-in (Robolectric shadow) for Google Play Services' GoogleApiAvailability: the test device has
// Play Services installed and current, as a phone with the Play Store has, unless a test sets another result
// (Play Services missing, then installed).
package stubs.shadows;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Play Services presente e atualizado no aparelho de teste. */
@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {

    public static int resultado = ConnectionResult.SUCCESS;

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return resultado;
    }

    /** O aviso para instalar ou atualizar o Play Services: nada a mostrar aqui. */
    @Implementation
    protected Task<Void> makeGooglePlayServicesAvailable(Activity activity) {
        // Succeeds even when resultado is not SUCCESS, and shows no dialog.
        return Tasks.forResult(null);
    }
}
