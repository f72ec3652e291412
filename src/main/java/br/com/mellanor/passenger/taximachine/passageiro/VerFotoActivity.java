/*
 * Shows one image full-screen: Glide loads it from the URL string passed in the intent, and the
 * back button closes the screen with a fade.
 */
package br.com.mellanor.passenger.taximachine.passageiro;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import br.com.mellanor.passenger.taximachine.BaseFragmentActivity;
import br.com.mellanor.passenger.taximachine.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class VerFotoActivity extends BaseFragmentActivity {

    /**
     * Intent extra key for the image URL; callers must put a String under it, since onCreate reads
     * it with getStringExtra.
     */
    public static final String INTENT_URL_IMAGEM = "intent_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fades this screen in as it opens; the same pair of animations is applied again when the
        // back button finishes it.
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);

        setContentView(R.layout.ver_foto);
        final ImageView imgFoto = findViewById(R.id.imgFoto);
        final ImageButton btnVoltar = findViewById(R.id.btnVoltar);

        // Load the image with Glide
        Glide.with(this)
                .asDrawable()
                .load(getIntent().getStringExtra(VerFotoActivity.INTENT_URL_IMAGEM))
                .into(new CustomTarget<Drawable>() {
                    // The loaded drawable is set on the ImageView only here; nothing else sets the
                    // photo.
                    @Override
                    public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                        imgFoto.setImageDrawable(drawable);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable drawable) {
                        // Glide calls this when the request is cleared, for example as the
                        // activity is destroyed, so the view swaps to the ic_user_novo drawable
                        // instead of holding one Glide may reuse.
                        imgFoto.setImageDrawable(ContextCompat.getDrawable(VerFotoActivity.this, R.drawable.ic_user_novo));
                    }
                });

        btnVoltar.setOnClickListener(view -> {
            overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            finish();
        });
    }

}
