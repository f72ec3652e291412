// Stand-in (Robolectric shadow) for Google Maps' BitmapDescriptorFactory, which needs the Play
// Services map renderer: each BitmapDescriptor wraps its Bitmap, which a test reads back with
// getOrigem.
package stubs.shadows;

import android.graphics.Bitmap;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Ícones de marcador do mapa sem renderizador. */
@Implements(BitmapDescriptorFactory.class)
public class ShadowBitmapDescriptorFactory {

    @Implementation
    protected static BitmapDescriptor fromBitmap(Bitmap imagem) {
        // Works without a renderer, while Maps throws here until it has been initialised.
        return new BitmapDescriptor(ObjectWrapper.wrap(imagem));
    }

    /** O Bitmap de que o ícone foi feito. */
    public static Bitmap getOrigem(BitmapDescriptor icone) {
        return ObjectWrapper.unwrap(icone.zza());
    }
}
