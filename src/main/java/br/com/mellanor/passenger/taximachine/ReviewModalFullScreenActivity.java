/*
 * Full-screen modal with a white status bar, a title, a back button and three action buttons
 * styled as coloured, transparent and underlined. onCreate inflates the layout and binds the
 * views, after which the package-level setters change titles and visibility, and setBotaosAcoes
 * routes button taps to a ReviewModalFullScreenAcoes. Every exit goes through a voltar overload,
 * which finishes with RESULT_OK, a slide-down animation and a DEVE_FECHAR_POPUP_MODAL boolean in
 * the result.
 */
package br.com.mellanor.passenger.taximachine;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class ReviewModalFullScreenActivity extends BaseFragmentActivity
{
    /**
     * Boolean result extra written by every voltar overload; both back paths send false, and only
     * the overloads taking deveFechar can send true.
     */
    public static final String DEVE_FECHAR_POPUP_MODAL = "DEVE_FECHAR_POPUP_MODAL";

    /**
     * Public and assigned in inicialiarView, so they are null until onCreate has run.
     */
    public View layReviewModalContainer;
    public ScrollView layReviewModalMiddleContent;

    private TextView layModalTitle;
    /**
     * Null until setBotaosAcoes sets it; passing null there leaves the buttons clickable but
     * without effect.
     */
    private ReviewModalFullScreenAcoes acoes;

    private Button btnReviewModalColorido, btnReviewModalTransparente, btnReviewModaSublinhado;
    private ImageButton layVoltarModalBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_modal_full_screen);
        inicialiarView();
    }

    private void inicialiarView()
    {
        // Translucency is cleared and system bar backgrounds are enabled so that setStatusBarColor
        // takes effect, and the light-status-bar flag makes the status icons dark so they stay
        // visible on the white bar.
        Window window = getWindow();

        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(ContextCompat.getColor(this,R.color.white));

        layReviewModalContainer = findViewById(R.id.layReviewModalContainer);
        layModalTitle = findViewById(R.id.layModalTitle);
        layVoltarModalBtn = findViewById(R.id.layVoltarModalBtn);
        layReviewModalMiddleContent = findViewById(R.id.layReviewModalMiddleContent);

        btnReviewModalColorido = findViewById(R.id.btnReviewModalColorido);
        btnReviewModalTransparente = findViewById(R.id.btnReviewModalTransparente);
        btnReviewModaSublinhado = findViewById(R.id.btnReviewModaSublinhado);

        layVoltarModalBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                voltar();
            }
        });
    }

    /**
     * Must be called after onCreate, since the buttons it wires are found there. The listeners
     * read the field at tap time, so calling it again simply replaces the receiver.
     */
    void setBotaosAcoes(ReviewModalFullScreenAcoes pAcoes)
    {
        acoes = pAcoes;

        btnReviewModalColorido.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (acoes != null)
                    acoes.pressionouBotaoAcaoColorido();
            }
        });

        btnReviewModalTransparente.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (acoes != null)
                    acoes.pressionouBotaoAcaoTransparente();
            }
        });

        btnReviewModaSublinhado.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (acoes != null)
                    acoes.pressionouBotaoAcaoSublinhado();
            }
        });
    }

    /**
     * Like the other setters here, it needs the views bound in onCreate; GONE also frees the space
     * the view used.
     */
    void setBotaoVoltarVisivel(boolean visivel)
    {
        layVoltarModalBtn.setVisibility(visivel ? View.VISIBLE : View.GONE);
    }

    void setModalTitulo(String titulo)
    {
        layModalTitle.setText(titulo);
    }

    void setBotaoColoridoTitulo(String titulo)
    {
        btnReviewModalColorido.setText(titulo);
    }

    void setBotaoColoridoVisivel(boolean visivel)
    {
        btnReviewModalColorido.setVisibility(visivel ? View.VISIBLE : View.GONE);
    }

    void setBotaoTransparenteTitulo(String titulo)
    {
        btnReviewModalTransparente.setText(titulo);
    }

    void setBotaoAcaoTransparenteVisivel(boolean visivel)
    {
        btnReviewModalTransparente.setVisibility(visivel ? View.VISIBLE : View.GONE);
    }

    /**
     * The whole title is underlined by a span from index 0 to its length, so a title of 8
     * characters gets one UnderlineSpan over 0 to 8.
     */
    void setBotaoAcaoSublinhadoTitulo(String titulo)
    {
        SpannableString content = new SpannableString(titulo);
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        btnReviewModaSublinhado.setText(content);
    }

    void setBotaoAcaoSublinhadoVisivel(boolean visivel)
    {
        btnReviewModaSublinhado.setVisibility(visivel ? View.VISIBLE : View.GONE);
    }

    void voltar()
    {
        voltar(false);
    }

    /**
     * Puts the flag into the caller's intent, so any extras already in it are returned along with
     * DEVE_FECHAR_POPUP_MODAL.
     */
    void voltar(Intent data, boolean deveFechar)
    {
        data.putExtra(DEVE_FECHAR_POPUP_MODAL, deveFechar);
        setResult(RESULT_OK, data);
        finish();
        // Applied after finish so this closing slides down instead of using the default
        // transition.
        overridePendingTransition(R.anim.anim_no_slide, R.anim.anim_slide_down);
    }

    void voltar(boolean deveFechar)
    {
        Intent data = new Intent();
        data.putExtra(DEVE_FECHAR_POPUP_MODAL, deveFechar);

        setResult(RESULT_OK, data);
        finish();
        overridePendingTransition(R.anim.anim_no_slide, R.anim.anim_slide_down);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first event of a press is handled here; repeats from a held key go to the
        // default handling. Returning true consumes the event so the default back behaviour does
        // not also run.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
        {
            voltar();
            return true;
        }
        else
            return super.onKeyDown(keyCode, event);
    }

}
