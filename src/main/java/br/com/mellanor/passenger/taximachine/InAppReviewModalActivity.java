/*
 * Full-screen review prompt built on ReviewModalFullScreenActivity. It sets the modal and button
 * titles, then registers handlers for the three buttons. Each handler closes the screen through
 * voltar(data, true), with an Intent whose IN_APP_ACAO_CLICADA extra holds the chosen
 * RegistrarAcaoAppReviewService action. Back closes it through voltar(data, false) with
 * PRESSIONOU_VOLTAR_IN_APP set to true. After layout, the icon is resized to fill the space the
 * two texts leave in the middle area.
 */
package br.com.mellanor.passenger.taximachine;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.mellanor.passenger.taximachine.servico.RegistrarAcaoAppReviewService;

public class InAppReviewModalActivity extends ReviewModalFullScreenActivity {

    /**
     * Space in dp taken from the middle area before the rest is given to the icon.
     */
    private static final int OFFSET_CONTEUDO_CENTRAL = 60;
    public static String IN_APP_ACAO_CLICADA = "IN_APP_ACAO_CLICADA";
    public static String PRESSIONOU_VOLTAR_IN_APP = "PRESSIONOU_VOLTAR_IN_APP";
    private ImageView imgInAppReviewIcon;
    private TextView txtInAppModalConvite;
    private TextView txtInAppModalDescricao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.inicializarView();
    }

    private void inicializarView() {
        super.setModalTitulo(getResources().getString(R.string.avaliacao));
        super.setBotaoColoridoTitulo(getResources().getString(R.string.quero_ajudar));
        super.setBotaoTransparenteTitulo(getResources().getString(R.string.pergunte_depois));
        super.setBotaoAcaoSublinhadoTitulo(getResources().getString(R.string.nao_obrigado));
        // Coloured, transparent and underlined buttons map to AVALIAR, PERGUNTAR_DEPOIS and
        // NAO_OBRIGADO respectively.
        super.setBotaosAcoes(new ReviewModalFullScreenAcoes() {
            @Override
            public void pressionouBotaoAcaoColorido() {
                Intent data = new Intent();
                data.putExtra(IN_APP_ACAO_CLICADA, RegistrarAcaoAppReviewService.ACOES.AVALIAR);
                voltar(data, true);
            }

            @Override
            public void pressionouBotaoAcaoTransparente() {
                Intent data = new Intent();
                data.putExtra(IN_APP_ACAO_CLICADA, RegistrarAcaoAppReviewService.ACOES.PERGUNTAR_DEPOIS);
                voltar(data, true);
            }

            @Override
            public void pressionouBotaoAcaoSublinhado() {
                Intent data = new Intent();
                data.putExtra(IN_APP_ACAO_CLICADA, RegistrarAcaoAppReviewService.ACOES.NAO_OBRIGADO);
                voltar(data, true);
            }
        });
        LinearLayout centerContent = (LinearLayout) View.inflate(this, R.layout.content_center_in_app_review_modal, null);
        // The views below are found through the activity only after this addView has put the
        // inflated layout into the view hierarchy.
        layReviewModalMiddleContent.addView(centerContent);
        imgInAppReviewIcon = findViewById(R.id.imgInAppReviewIcon);
        txtInAppModalConvite = findViewById(R.id.txtInAppModalConvite);
        txtInAppModalDescricao = findViewById(R.id.txtInAppModalDescricao);

        // Posting waits until layout has run, so getHeight returns measured sizes rather than 0.
        layReviewModalMiddleContent.post(new Runnable() {
                                             @Override
                                             public void run() {
                                                 DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                                                 // The heights are converted to dp, then the texts
                                                 // and the offset are subtracted. For example, at
                                                 // density 2, a 800 px area with 100 px and 200 px
                                                 // texts gives 400 - 50 - 100 - 60 = 190 dp, which is
                                                 // 380 px.
                                                 final float heightDpValue = ((layReviewModalMiddleContent.getHeight() / displayMetrics.density) -
                                                         (txtInAppModalConvite.getHeight() / displayMetrics.density) -
                                                         (txtInAppModalDescricao.getHeight() / displayMetrics.density)) - OFFSET_CONTEUDO_CENTRAL;
                                                 ViewGroup.LayoutParams layoutParams = imgInAppReviewIcon.getLayoutParams();
                                                 layoutParams.height = (int) (heightDpValue * displayMetrics.density);
                                                 imgInAppReviewIcon.setLayoutParams(layoutParams);
                                                 // The icon is made visible only after it is sized,
                                                 // so it never shows at its layout height.
                                                 imgInAppReviewIcon.setVisibility(View.VISIBLE);
                                             }
                                         }
        );

    }

    @Override
    void voltar() {
        Intent data = new Intent();
        data.putExtra(PRESSIONOU_VOLTAR_IN_APP, true);
        voltar(data, false);
    }
}
