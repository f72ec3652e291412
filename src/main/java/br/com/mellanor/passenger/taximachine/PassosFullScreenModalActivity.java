/*
 * Shows a full-screen modal with a title, up to two description texts, a numbered list of steps
 * and up to two action buttons, all filled from a PassosModalObj passed in the launching intent
 * under DADOS_ALIMENTAR_TELA. inicializarView binds the views, wires the three buttons and then
 * builds the step list. Each button finishes the activity with RESULT_OK and a fade-out. The
 * positive and negative buttons each put their own boolean extra, set to true, in the result,
 * while the back button returns no data, so the caller tells the three exits apart by which extra
 * is present.
 */
package br.com.mellanor.passenger.taximachine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.mellanor.passenger.taximachine.obj.PassosModalObj;
import br.com.mellanor.passenger.taximachine.util.Util;

public class PassosFullScreenModalActivity extends BaseFragmentActivity
{

    /**
     * Intent extra key whose value must be a PassosModalObj; it is read with getSerializableExtra
     * and cast without a type check.
     */
    public static final String DADOS_ALIMENTAR_TELA = "DADOS_ALIMENTAR_TELA";
    /**
     * Result extra set to true only by the positive button; the negative button uses the key below
     * instead.
     */
    public static final String PRESSIONOU_ACAO_POSITIVA = "PRESSIONOU_ACAO_POSITIVA";
    public static final String PRESSIONOU_ACAO_NEGATIVA = "PRESSIONOU_ACAO_NEGATIVA";

    private TextView layModalTitle, txtTitulo, txtDescricaoPrimaria, txtDescricaoSecundaria;
    private Button acaoPositivaBtn, acaoNegativaBtn;
    private LinearLayout layContentPassos;
    private ImageButton layVoltarModalBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passos_full_screen_modal);
        inicializarView();
    }

    /**
     * Must run after setContentView, because every view it looks up comes from the layout inflated
     * there.
     */
    public void inicializarView()
    {
        layModalTitle = findViewById(R.id.layModalTitle);
        txtTitulo = findViewById(R.id.txtTitulo);
        txtDescricaoPrimaria = findViewById(R.id.txtDescricaoPrimaria);
        txtDescricaoSecundaria = findViewById(R.id.txtDescricaoSecundaria);
        acaoPositivaBtn = findViewById(R.id.btnAcaoPositiva);
        acaoNegativaBtn = findViewById(R.id.btnAcaoNegativa);
        layContentPassos = findViewById(R.id.layContentPassos);
        layVoltarModalBtn = findViewById(R.id.layVoltarModalBtn);

        // Title and step container are reset before filling (the title from the data below), so
        // nothing from the layout preview stays on screen.
        layModalTitle.setText("");
        layContentPassos.removeAllViews();

        acaoPositivaBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent data = new Intent();
                data.putExtra(PassosFullScreenModalActivity.PRESSIONOU_ACAO_POSITIVA, true);
                setResult(RESULT_OK, data);
                finish();
                // Called right after finish so the closing uses these animations instead of the
                // default transition; the same pair is used by all three buttons.
                overridePendingTransition(R.anim.anim_no_slide, R.anim.anim_fade_out);
            }
        });

        acaoNegativaBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent data = new Intent();
                data.putExtra(PassosFullScreenModalActivity.PRESSIONOU_ACAO_NEGATIVA, true);
                setResult(RESULT_OK, data);
                finish();
                overridePendingTransition(R.anim.anim_no_slide, R.anim.anim_fade_out);
            }
        });

        layVoltarModalBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.anim_no_slide, R.anim.anim_fade_out);
            }
        });

        // With no extras at all, the screen keeps the layout's own texts apart from the cleared
        // title and has an empty step list, while the buttons still close it.
        if (getIntent().getExtras() != null) {
            PassosModalObj dados = (PassosModalObj) getIntent().getSerializableExtra(DADOS_ALIMENTAR_TELA);
            layModalTitle.setText(dados.getTitulo());
            txtTitulo.setText(dados.getTitulo());

            // Each description is hidden with GONE, so it takes no space, when Util.ehVazio
            // reports it empty; otherwise it is made visible and filled.
            if (Util.ehVazio(dados.getDescricaoPrimaria())){
                txtDescricaoPrimaria.setVisibility(View.GONE);
            }
            else{
                txtDescricaoPrimaria.setVisibility(View.VISIBLE);
                txtDescricaoPrimaria.setText(dados.getDescricaoPrimaria());
            }

            if (Util.ehVazio(dados.getDescricaoSecundaria())){
                txtDescricaoSecundaria.setVisibility(View.GONE);
            }
            else{
                txtDescricaoSecundaria.setVisibility(View.VISIBLE);
                txtDescricaoSecundaria.setText(dados.getDescricaoSecundaria());
            }

            String acaoPositivaTitulo = dados.getAcaoPositivaTitulo();
            String acaoNegativaTitulo = dados.getAcaoNegativaTitulo();

            // An action with an empty title has its button removed; a non-empty title only sets
            // the text, so the button keeps whatever visibility the layout gives it.
            if (Util.ehVazio(acaoPositivaTitulo)){
                acaoPositivaBtn.setVisibility(View.GONE);
            }
            else {
                acaoPositivaBtn.setText(acaoPositivaTitulo);
            }

            if (Util.ehVazio(acaoNegativaTitulo)){
                acaoNegativaBtn.setVisibility(View.GONE);
            }
            else {
                acaoNegativaBtn.setText(acaoNegativaTitulo);
            }

            LayoutInflater layoutInflater = (LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // One-based counter shown on each step and also used to recognise the first step,
            // which gets no spacer above it.
            int numeroItemPasso = 1;
            for (PassosModalObj.PassosObj item : dados.getPassos())
            {
                // Inflated with no parent, so the layout_ attributes on the item's root are
                // ignored and the container supplies default layout parameters when the view is
                // added.
                View view = layoutInflater.inflate(R.layout.item_custom_passo, null);
                TextView txtNumeroDoPasso = view.findViewById(R.id.txtNumeroDoPasso);
                txtNumeroDoPasso.setText(String.valueOf(numeroItemPasso));

                TextView txtDescricao = view.findViewById(R.id.txtDescricaoDoPasso);
                txtDescricao.setText(item.getDescricao());

                TextView txtSubdescricao = view.findViewById(R.id.txtSubdescricaoDoPasso);
                String subdescricao = item.getSubdescricao();

                // The sub-description block is only made visible when there is text; with empty
                // text it keeps the state set in the item layout.
                if (!Util.ehVazio(subdescricao)){
                    View laySubdescricao = view.findViewById(R.id.laySubdescricaoDoPasso);
                    laySubdescricao.setVisibility(View.VISIBLE);
                    txtSubdescricao.setText(subdescricao);
                }

                // A spacer goes before every step but the first, so three steps get two spacers.
                // Its height turns 20 dp into pixels and rounds: at density 2.0, 20 * 2.0 + 0.5 =
                // 40.5, cast to 40 px; at density 1.5 it is 30.5, cast to 30 px.
                if (numeroItemPasso>1){
                    View divider = new View(this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, (int) (20 * getResources().getDisplayMetrics().density + 0.5f));
                    divider.setLayoutParams(params);
                    layContentPassos.addView(divider);
                }

                layContentPassos.addView(view);

                numeroItemPasso++;
            }
        }
    }

}
