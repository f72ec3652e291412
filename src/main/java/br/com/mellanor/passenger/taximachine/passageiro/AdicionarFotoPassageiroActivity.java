/*
 * Lets a passenger choose a profile photo with the camera or the system photo picker, shrinks and
 * compresses it, and checks it with on-device face detection before the continue button is
 * enabled. Each launcher result goes through adicionarFotoFromUri, which decodes and resizes the
 * image, shows it, and starts chamarReconhecimentoFacial. That detection callback sets
 * fotoValidada and calls configurarStatusTela, which decides the button labels, visibility and
 * enabled state. bmFotoPassageiro is the shared current photo: each load replaces it, and continue
 * reads it. In the logged-in flow continue uploads the photo; otherwise it leaves the photo in
 * BitmapDrawableCache for the calling screen.
 */
package br.com.mellanor.passenger.taximachine.passageiro;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import br.com.mellanor.passenger.taximachine.BaseFragmentActivity;
import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.obj.json.EnviarFotoPassageiroObj;
import br.com.mellanor.passenger.taximachine.obj.json.UploadLogFotoObj;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;
import br.com.mellanor.passenger.taximachine.obj.shared.FcmConfigObj;
import br.com.mellanor.passenger.taximachine.servico.EnviarFotoPassageiroService;
import br.com.mellanor.passenger.taximachine.servico.UploadLogFotoService;
import br.com.mellanor.passenger.taximachine.servico.core.ICallback;
import br.com.mellanor.passenger.taximachine.util.BitmapDrawableCache;
import br.com.mellanor.passenger.taximachine.util.CrashUtil;
import br.com.mellanor.passenger.taximachine.util.IBasicCallback;
import br.com.mellanor.passenger.taximachine.util.ImageUtil;
import br.com.mellanor.passenger.taximachine.util.ManagerUtil;
import br.com.mellanor.passenger.taximachine.util.ModalBottomSheet;
import br.com.mellanor.passenger.taximachine.util.StyleUtil;
import br.com.mellanor.passenger.taximachine.util.Util;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * Intent extras read in onCreate pick the starting state. When leaving through a button, the
 * activity finishes with RESULT_OK whether or not a photo was kept. In the signed-out flow the
 * caller must check the DRAWABLE_FOTO_ESCOLHIDA cache entry to learn whether a photo was chosen.
 */
public class AdicionarFotoPassageiroActivity extends BaseFragmentActivity {
    private static final int TAM_MAX_CARD_DP = 200;
    /**
     * Size limit passed to ImageUtil.redimensionarImagemEComprimir by both processing paths:
     * photos from a Uri and photos from a Drawable.
     */
    private static final int TAM_MAX_MENOR_LADO = 1080;
    /**
     * When this extra is true, onCreate restores the photo from the cache instead of loading
     * EXTRA_URL_FOTO, and continue starts enabled.
     */
    public static final String FOTO_JA_INFORMADA_CADASTRO = "FOTO_JA_INFORMADA_CADASTRO";
    /**
     * Cache key shared with the calling screen. The signed-out continue button writes it. Every
     * upload result deletes it, whether the upload worked or not.
     */
    public static final String DRAWABLE_FOTO_ESCOLHIDA = "DRAWABLE_FOTO_ESCOLHIDA";
    /**
     * Read only when FLUXO_LOGADO is true and FOTO_JA_INFORMADA_CADASTRO is false.
     */
    public static final String EXTRA_URL_FOTO = "EXTRA_URL_FOTO";
    private CardView cardFotoPerfil;
    private LinearLayout layErroImagem;
    private LinearLayout layAdicionarFoto;
    private Button btnContinuar;
    private Button btnContinuarSemFoto;
    private TextView txtTitulo;
    private TextView txtErroImagem;
    private TextView txtAdicionarFoto;
    private ImageView imgAdicionarFoto;
    private ImageView imgFotoPassageiro;
    /**
     * Reset to false by each new camera or gallery photo. Set by the face detection callbacks:
     * true if at least one face was found, and also true when the detector itself fails.
     */
    private boolean fotoValidada;
    /**
     * Current photo. It is replaced at each load step, so it can be null after a failed decode or
     * resize. Continue uploads or caches whatever this holds at that moment.
     */
    private Bitmap bmFotoPassageiro;
    /**
     * Kept as a field because the camera result callback receives no file. The camera writes to
     * the URI made from this file before the callback runs.
     */
    private File photoFile;
    private FaceDetector faceDetector;
    private ClienteSetupObj cliObj;
    private EnviarFotoPassageiroService enviarFotoService;
    private BitmapDrawableCache drawableCache;
    /**
     * When true, a failed upload keeps the screen open and shows a modal. When false, the failure
     * still finishes with RESULT_OK.
     */
    public static final String EXIBIR_ERRO_TELA = "EXIBIR_ERRO_TELA";
    private boolean exibirErroTela;
    private boolean fluxoLogado;
    public static final String FLUXO_LOGADO = "FLUXO_LOGADO";
    private boolean fluxoSolicitacao;
    /**
     * Records which action asked for the camera permission, so onRequestPermissionsResult knows
     * whether to resume the camera or the gallery.
     */
    private boolean solicitouAcessoCamera;
    /**
     * Registered as a field initializer so the launcher exists before the activity starts, as
     * androidx result launchers require. The camera returns no bitmap; the photo is read back from
     * photoFile.
     */
    private final ActivityResultLauncher<Intent> cameraActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                // Cleared before the result code is checked, so even a cancelled capture marks the
                // photo as not validated.
                fotoValidada = false;
                if (result.getResultCode() == Activity.RESULT_OK) {
                    if (photoFile != null && photoFile.exists()) {
                        adicionarFotoFromUri(Uri.fromFile(photoFile), true);
                        // Applies the state again with continue disabled. The face detection
                        // started inside adicionarFotoFromUri finishes later, and its listener is
                        // what can enable continue.
                        configurarStatusTela(bmFotoPassageiro != null, false);
                    } else {
                        // Logs the expected path so the crash report shows which file was missing.
                        CrashUtil.log("Uri: " + (photoFile != null ? Uri.fromFile(photoFile).toString() : null));
                        CrashUtil.logException(new Exception("Erro ao tirar foto - arquivo nulo ou inexistente"));
                        txtErroImagem.setText(R.string.erroAoCarregarImagem);
                        layErroImagem.setVisibility(View.VISIBLE);
                        configurarStatusTela(bmFotoPassageiro != null, false);
                    }
                } else {
                    CrashUtil.log("Erro ao tirar foto - resultCode: " + result.getResultCode());
                }
            });

    /**
     * PickVisualMedia delivers a null uri when the user backs out of the picker. In that case the
     * current photo and the button state stay untouched.
     */
    private final ActivityResultLauncher<PickVisualMediaRequest> galleryActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.PickVisualMedia(), uri -> {
                if (uri != null) {
                    fotoValidada = false;
                    adicionarFotoFromUri(uri, true);
                    configurarStatusTela(bmFotoPassageiro != null, false);
                } else {
                    CrashUtil.log("Erro ao selecionar imagem da galeria - uri nula");
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adicionar_foto_perfil);
        ManagerUtil.setStatusBarTransparente(this, false);

        layAdicionarFoto = findViewById(R.id.layAdicionarFoto);
        btnContinuar = findViewById(R.id.btnContinuar);
        btnContinuarSemFoto = findViewById(R.id.btnContinuarSemFoto);
        txtTitulo = findViewById(R.id.layModalTitle);
        imgFotoPassageiro = findViewById(R.id.imgFotoPassageiro);
        layErroImagem = findViewById(R.id.layErroImagem);
        txtErroImagem = findViewById(R.id.txtErroImagem);
        txtAdicionarFoto = findViewById(R.id.txtAdicionarFoto);
        imgAdicionarFoto = findViewById(R.id.imgAdicionarFoto);
        cardFotoPerfil = findViewById(R.id.cardFotoPerfil);
        // Image view sizes are only known after the first layout pass. The listener removes itself
        // so the card is sized once, and later relayouts do not resize it again.
        cardFotoPerfil.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                cardFotoPerfil.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                corrigirTamanhoLayoutImagem(cardFotoPerfil, imgFotoPassageiro);
            }
        });
        // Loaded once here. configurarStatusTela reads isExigirFotoCliente from it, and a
        // successful upload updates and saves it.
        cliObj = ClienteSetupObj.carregar(this);
        drawableCache = BitmapDrawableCache.getInstance(this);

        StyleUtil.corrigirContrasteTextoButton(this, btnContinuar);
        // Signed in: the bitmap is uploaded and the service callback decides when to finish.
        // Signed out: the bitmap is wrapped as a drawable, stored under DRAWABLE_FOTO_ESCOLHIDA
        // for the caller, and the screen closes at once.
        btnContinuar.setOnClickListener(view -> {
            if (fluxoLogado) {
                chamarServicoFoto(bmFotoPassageiro);
            } else {
                // Salvar foto e retornar para a tela anterior
                Drawable dbFotoEscolhida = new BitmapDrawable(getResources(), bmFotoPassageiro);
                drawableCache.salvarDrawable(DRAWABLE_FOTO_ESCOLHIDA, dbFotoEscolhida);
                setResult(Activity.RESULT_OK, new Intent());
                finish();
            }
        });
        // Finishes without writing to the cache. Only configurarStatusTela shows this button, and
        // only when a photo is optional and the user is not signed in.
        btnContinuarSemFoto.setOnClickListener(view -> {
            setResult(Activity.RESULT_OK, new Intent());
            finish();
        });

        ImageButton btnVoltar = findViewById(R.id.layVoltarModalBtn);
        btnVoltar.setOnClickListener(view -> {
            onBackPressed();
        });
        btnVoltar.setContentDescription(Util.getContentDescriptionVoltar(this, getUltimaActivity()));
        txtTitulo.setText(R.string.fotoDePerfil);

        // Opens a bottom sheet with three actions. Take photo goes through the permission check in
        // abrirCamera, select from gallery calls abrirGaleria, and cancel has a null callback.
        layAdicionarFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModalBottomSheet.show(AdicionarFotoPassageiroActivity.this, null,
                        null, null, View.VISIBLE, View.VISIBLE, View.VISIBLE,
                        getString(R.string.tirarFoto), new IBasicCallback() {
                            @Override
                            public void callback() {
                                abrirCamera();
                            }
                        }, getString(R.string.selecionarDaGaleria),
                        new IBasicCallback() {
                            @Override
                            public void callback() {
                                abrirGaleria();
                            }
                        }, getString(R.string.cancelar), null, true, null);
            }
        });

        // Accurate mode with no smile or eye classification. With a minimum face size of 0.3,
        // heads narrower than 30% of the image width are not reported, so a small or distant face
        // leaves fotoValidada false.
        FaceDetectorOptions opcoesDetector =
                new FaceDetectorOptions.Builder()
                        .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
                        .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_NONE)
                        .setMinFaceSize(0.3f)
                        .build();
        faceDetector = FaceDetection.getClient(opcoesDetector);
        fluxoLogado = getIntent().getBooleanExtra(FLUXO_LOGADO, false);
        exibirErroTela = getIntent().getBooleanExtra(EXIBIR_ERRO_TELA, false);
        boolean temFoto = false;
        boolean deveHabilitarAvan = false;
        // Restores the drawable without processing, so detection is not run again and continue
        // starts enabled. If the cache entry is gone, the screen starts with no photo.
        if (getIntent().getBooleanExtra(FOTO_JA_INFORMADA_CADASTRO, false)) {
            CrashUtil.log("Foto já informada");
            // Já foi informada - carrega o drawable escolhido anteriormente do cache
            BitmapDrawable drawableFoto = drawableCache.getDrawable(DRAWABLE_FOTO_ESCOLHIDA);
            if (drawableFoto != null) {
                adicionarFotoFromDrawable(drawableFoto, false);
                temFoto = true;
                deveHabilitarAvan = true;
            }
        } else {
            CrashUtil.log("Foto não informada");
            // An existing remote photo counts as present, but continue stays disabled until a new
            // photo passes detection. When the URL is not cached, the Glide target later calls
            // configurarStatusTela again itself.
            if (fluxoLogado) {
                String urlFotoPerfil = getIntent().getStringExtra(EXTRA_URL_FOTO);
                if (urlFotoPerfil != null) {
                    adicionarFotoFromUrl(urlFotoPerfil);
                    temFoto = true;
                }
            }
        }
        // Applies the initial state. After a cache miss on the URL, the Glide callback may
        // override this once the download finishes.
        configurarStatusTela(temFoto, deveHabilitarAvan);
    }

    /**
     * Uploads the bitmap as JPEG bytes, with the FCM token as the user id. The service callback
     * posts its work through the inherited handler before touching views or finishing.
     */
    private void chamarServicoFoto(Bitmap bmFotoPassageiro) {
        enviarFotoService = new EnviarFotoPassageiroService(this, new ICallback() {
            @Override
            public void callback(String msgErro, Serializable resposta) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean fotoSalva = false;
                        EnviarFotoPassageiroObj enviarFotoRet = null;
                        // A null response or a response where isSuccess is false both fall through
                        // to the not-saved branch below.
                        if (resposta != null) {
                            enviarFotoRet = (EnviarFotoPassageiroObj) resposta;
                            if (enviarFotoRet.isSuccess()) {
                                fotoSalva = true;
                                // Foto salva com sucesso - atualiza o cadastro e salva o drawable em cache
                                cliObj.setUrlFotoPassageiro(enviarFotoRet.getResponse().getFotoPassageiroUrl());
                                cliObj.setFotoRemovida(false);
                                cliObj.salvar(AdicionarFotoPassageiroActivity.this);
                                // Apagar drawable de foto escolhida em cache
                                drawableCache.apagarDrawable(DRAWABLE_FOTO_ESCOLHIDA);
                                // The drawable is cached under the MD5 of the new URL, the same
                                // key adicionarFotoFromUrl looks up. A later visit then shows this
                                // bitmap without downloading it.
                                String hashUrl = Util.md5(cliObj.getUrlFotoPassageiro());
                                Drawable dbFotoPassageiro = new BitmapDrawable(getResources(), bmFotoPassageiro);
                                BitmapDrawableCache.getInstance(AdicionarFotoPassageiroActivity.this)
                                        .salvarDrawable(hashUrl, dbFotoPassageiro);

                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        }
                        // The chosen-photo entry is deleted here too, so after a failed upload the
                        // caller finds no cached drawable.
                        if (!fotoSalva) {
                            // Foto não foi salva - apaga a foto escolhida em cache
                            drawableCache.apagarDrawable(DRAWABLE_FOTO_ESCOLHIDA);
                            if (exibirErroTela) {
                                // The server text is shown only when there is both a response and
                                // a non-empty message. For example, resposta null with msgErro
                                // "x", or resposta set with msgErro "", both show the internetNOK
                                // string.
                                String msg = resposta == null || Util.ehVazio(msgErro) ?
                                        getString(R.string.internetNOK) : msgErro;
                                ModalBottomSheet.show(AdicionarFotoPassageiroActivity.this,
                                        getString(R.string.suaFotoNaoFoiSalva), msg, true,
                                        null);
                            } else {
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        }
                    }
                });
            }
        });
        // Built after the service exists but sent last, so the callback is in place before any
        // reply arrives.
        EnviarFotoPassageiroObj enviarFotoPassageiroObj = new EnviarFotoPassageiroObj();
        enviarFotoPassageiroObj.setUserId(FcmConfigObj.carregar(this).getToken());
        byte[] bytesFotoPerfil = ImageUtil.getJpegBytes(bmFotoPassageiro);
        enviarFotoPassageiroObj.setFotoPassageiro(bytesFotoPerfil);
        enviarFotoService.enviar(enviarFotoPassageiroObj);
    }

    /**
     * Makes the card square and round around the measured image. For example, with a 200px
     * maximum, an image of 300x250 gives a 200x200 card with radius 100. An image of 150x120 gives
     * a 150x150 card with radius 75. A 120x120 image keeps its layout and only gets radius 60.
     */
    private void corrigirTamanhoLayoutImagem(CardView pCardView, ImageView pImgFotoPassageiro) {
        int imageWidth = pImgFotoPassageiro.getWidth();
        int imageHeight = pImgFotoPassageiro.getHeight();
        float tamMaxCard = this.getResources().getDimension(R.dimen.tam_max_card_foto);
        int cardLayoutParamsSize = 0;
        int cardRadius = imageWidth / 2;
        // Either side above the dimension caps the card at that dimension, whatever the aspect
        // ratio.
        if (imageWidth > tamMaxCard || imageHeight > tamMaxCard) {
            cardLayoutParamsSize = Math.round(tamMaxCard);
            cardRadius = (int) (cardLayoutParamsSize / 2.0);
        } else if (imageWidth != imageHeight) {
            cardLayoutParamsSize = Math.max(imageWidth, imageHeight);
            cardRadius = (int) (cardLayoutParamsSize / 2.0);
        }
        // Redefinir tamanho do Layout para ficar quadrado
        if (cardLayoutParamsSize != 0) {
            ViewGroup.LayoutParams lps = pCardView.getLayoutParams();
            lps.width = cardLayoutParamsSize;
            lps.height = cardLayoutParamsSize;
            pCardView.setLayoutParams(lps);
        }
        pCardView.setRadius(cardRadius);
    }

    /**
     * possuiFoto only switches the icon, label and accessibility text between add and change.
     * habilitarAvan is copied directly into the continue button's enabled state.
     */
    private void configurarStatusTela(boolean possuiFoto, boolean habilitarAvan) {
        CrashUtil.log("Habilitar avançar: " + habilitarAvan);
        // Definir texto e imagem da opção de adicionar foto com base na presença ou não da foto escolhida
        if (possuiFoto) {
            // Trocar foto
            imgAdicionarFoto.setImageDrawable(AppCompatResources.
                    getDrawable(this, R.drawable.ic_trocar_chumbo));
            txtAdicionarFoto.setText(R.string.trocarFoto);
            layAdicionarFoto.setContentDescription(
                    getString(R.string.botao_description, getString(R.string.trocarFoto)));
        } else {
            // Adicionar foto
            imgAdicionarFoto.setImageDrawable(AppCompatResources.
                    getDrawable(this, R.drawable.ic_adicionar_chumbo));
            txtAdicionarFoto.setText(R.string.adicionarFoto);
            layAdicionarFoto.setContentDescription(
                    getString(R.string.botao_description, getString(R.string.adicionarFoto)));
        }
        btnContinuar.setEnabled(habilitarAvan);
        // A photo is optional here and the user is signed out, so exactly one of the two buttons
        // is visible, depending on whether a photo is present.
        if (!cliObj.isExigirFotoCliente() && !fluxoLogado) {
            // Se a foto não é obrigatória e o usuário não está logado - poderá ficar sem foto
            if (possuiFoto) {
                btnContinuar.setVisibility(View.VISIBLE);
                btnContinuarSemFoto.setVisibility(View.GONE);
            } else {
                btnContinuar.setVisibility(View.GONE);
                btnContinuarSemFoto.setVisibility(View.VISIBLE);
            }
        } else {
            // When a photo is required and the user is signed out, both buttons keep the
            // visibility the layout gave them.
            if (fluxoLogado) {
                btnContinuar.setVisibility(View.VISIBLE);
                btnContinuar.setText(R.string.salvar);
            }
        }
    }

    /**
     * Looks in the cache first, under the MD5 of the URL, the key chamarServicoFoto writes after
     * an upload. A cache hit does not call configurarStatusTela, because onCreate does that right
     * after this method returns.
     */
    private void adicionarFotoFromUrl(String fotoUrl) {
        // Primeiro tenta carregar em cache
        String hashUrl = Util.md5(fotoUrl);
        BitmapDrawable dbImagem = drawableCache.getDrawable(hashUrl);
        if (dbImagem != null) {
            // Imagem está em cache - apenas carrega
            imgFotoPassageiro.setImageDrawable(dbImagem);
            bmFotoPassageiro = ImageUtil.getBitmapFromDrawable(dbImagem);
        } else {
            // Carrega imagem de forma assíncrona
            Glide.with(this).asDrawable().load(fotoUrl).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    imgFotoPassageiro.setImageDrawable(resource);
                    bmFotoPassageiro = ImageUtil.getBitmapFromDrawable(resource);
                    configurarStatusTela(true, false);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                    configurarStatusTela(false, false);
                }
            });
        }
    }

    /**
     * With processarImagem false the drawable is shown as is and continue is enabled. With true,
     * the photo is resized and sent to face detection, and the final call leaves continue disabled
     * until detection answers.
     */
    private void adicionarFotoFromDrawable(Drawable pDrawable, boolean processarImagem) {
        bmFotoPassageiro = ImageUtil.getBitmapFromDrawable(pDrawable);
        if (processarImagem) {
            try {
                CrashUtil.log("Bm pré processamento - from drawable");
                CrashUtil.log("Tam foto: " + bmFotoPassageiro.getWidth() +
                        "x" + bmFotoPassageiro.getHeight());
                CrashUtil.log("Tam pixel: " + bmFotoPassageiro.getAllocationByteCount());
                CrashUtil.log("Has alpha: " + bmFotoPassageiro.hasAlpha());
                CrashUtil.log("Bm config: " + bmFotoPassageiro.getConfig());
                CrashUtil.log("ColorSpace: " + bmFotoPassageiro.getColorSpace());
                CrashUtil.log("Reciclado: " + bmFotoPassageiro.isRecycled());

                // A null result means the resize failed. The error is shown and the method returns
                // before the photo reaches the view or the detector.
                bmFotoPassageiro = ImageUtil.redimensionarImagemEComprimir(bmFotoPassageiro, TAM_MAX_MENOR_LADO);
                if (bmFotoPassageiro == null) {
                    CrashUtil.logException(new Exception("Erro ao redimensionar imagem - bitmap nulo (from drawable)"));
                    txtErroImagem.setText(R.string.erroAoCarregarImagem);
                    layErroImagem.setVisibility(View.VISIBLE);
                    configurarStatusTela(bmFotoPassageiro != null, false);
                    return;
                }
                // Adicionar foto ao card
                imgFotoPassageiro.setImageBitmap(bmFotoPassageiro);
                // Chamar serviço de detecção de rosto
                chamarReconhecimentoFacial(bmFotoPassageiro);
            } catch (Exception ex) {
                CrashUtil.log("Erro ao redimensionar imagem e setar na ImageView");
                CrashUtil.logException(ex);
                txtErroImagem.setText(R.string.erroAoCarregarImagem);
                layErroImagem.setVisibility(View.VISIBLE);
                configurarStatusTela(bmFotoPassageiro != null, false);
            }
        } else {
            imgFotoPassageiro.setImageDrawable(pDrawable);
        }
        imgAdicionarFoto.setImageDrawable(AppCompatResources.
                getDrawable(this, R.drawable.ic_trocar_chumbo));
        configurarStatusTela(true, !processarImagem);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Releases the ML Kit detector, which was created once in onCreate and is shared by every
        // detection call.
        faceDetector.close();
        super.onDestroy();
    }

    /**
     * Decodes the Uri, resizes it, shows it and starts detection. Any failed step shows the load
     * error and returns early with continue disabled.
     */
    private void adicionarFotoFromUri(Uri imageUri, boolean processarImagem) {
        CrashUtil.log("Uri: " + imageUri.toString() + " tamanhoBm: " +
                cardFotoPerfil.getWidth() + " x " + cardFotoPerfil.getHeight());
        // The card's current size is the decode target, so large photos are sampled down while
        // decoding, before the resize step.
        bmFotoPassageiro = ImageUtil.decodeSampledBitmapFromResourceMemOpt(this,
                imageUri, cardFotoPerfil.getWidth(), cardFotoPerfil.getHeight());
        if (bmFotoPassageiro == null) {
            CrashUtil.log("Erro ao carregar imagem da galeria - bitmap nulo");
            txtErroImagem.setText(R.string.erroAoCarregarImagem);
            layErroImagem.setVisibility(View.VISIBLE);
            configurarStatusTela(bmFotoPassageiro != null, false);
            return;
        }
        if (processarImagem) {
            try {
                CrashUtil.log("Bm pré processamento - fromUri");
                CrashUtil.log("Tam foto: " + bmFotoPassageiro.getWidth() +
                        "x" + bmFotoPassageiro.getHeight());
                CrashUtil.log("Tam pixel: " + bmFotoPassageiro.getAllocationByteCount());
                CrashUtil.log("Has alpha: " + bmFotoPassageiro.hasAlpha());
                CrashUtil.log("Bm config: " + bmFotoPassageiro.getConfig());
                CrashUtil.log("ColorSpace: " + bmFotoPassageiro.getColorSpace());
                CrashUtil.log("Reciclado: " + bmFotoPassageiro.isRecycled());

                bmFotoPassageiro = ImageUtil.redimensionarImagemEComprimir(bmFotoPassageiro, TAM_MAX_MENOR_LADO);
                // A failed resize leaves bmFotoPassageiro null. The status call therefore reports
                // no photo, and continue has nothing to send.
                if (bmFotoPassageiro == null) {
                    CrashUtil.log("Uri: " + imageUri.toString());
                    CrashUtil.logException(new Exception("Erro ao redimensionar imagem - bitmap nulo"));
                    txtErroImagem.setText(R.string.erroAoCarregarImagem);
                    layErroImagem.setVisibility(View.VISIBLE);
                    configurarStatusTela(bmFotoPassageiro != null, false);
                    return;
                }
                // Adicionar foto ao card
                imgFotoPassageiro.setImageBitmap(bmFotoPassageiro);
                // Chamar serviço de detecção de rosto
                chamarReconhecimentoFacial(bmFotoPassageiro);
            } catch (Exception ex) {
                CrashUtil.log("Erro ao redimensionar imagem e setar na ImageView");
                CrashUtil.log("Uri: " + imageUri.toString());
                CrashUtil.logException(ex);
                txtErroImagem.setText(R.string.erroAoCarregarImagem);
                layErroImagem.setVisibility(View.VISIBLE);
                configurarStatusTela(bmFotoPassageiro != null, false);
                return;
            }
        } else {
            // Without processing, the view loads the Uri itself and continue is enabled with no
            // face check.
            imgFotoPassageiro.setImageURI(imageUri);
        }
        // A photo that loaded hides an earlier error. The detection listener can still show the
        // no-face error later.
        layErroImagem.setVisibility(View.GONE);
        configurarStatusTela(true, !processarImagem);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // REQUEST_PERMISSAO_CAMERA is the request code checked here for the camera permission
        // request made by ManagerUtil.
        if (requestCode == ManagerUtil.REQUEST_PERMISSAO_CAMERA) {
            // Verificar se todas as permissões foram concedidas
            boolean permissionsGranted = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    permissionsGranted = false;
                    break;
                }
            }

            if (permissionsGranted) {
                // Permissão foi concedida - abrir camera
                if (solicitouAcessoCamera) {
                    abrirCamera();
                } else {
                    abrirGaleria();
                }
            } else {
                // Se precisou solicitar permissão para a câmera - e foi negada - mostrar alerta
                if (solicitouAcessoCamera) {
                    ModalBottomSheet.show(this, getString(R.string.permitirAcessoACamera), getString(R.string.necessarioPermitirAcessoCamera), View.VISIBLE, View.VISIBLE,
                            getString(R.string.abrirPermissoes), () -> ManagerUtil.abrirDetalhesApp(this), getString(R.string.cancelar), null);
                }
            }
        }
    }

    /**
     * Rotation 0 tells the detector to use the bitmap without turning it. The listeners run later,
     * so continue stays in whatever state the caller left until one of them calls
     * configurarStatusTela.
     */
    private void chamarReconhecimentoFacial(Bitmap bitmap) {
        faceDetector.process(bitmap, 0)
                .addOnSuccessListener(faces -> {
                    // One or more detected faces is enough. The count is not checked any further.
                    fotoValidada = faces.size() > 0;
                    // Se não validou a foto - logar o bitmap usado no reconhecimento facial
                    if (!fotoValidada) {
                        // Enviar imagem escolhida em servidor de logs
                        UploadLogFotoService uploadLogFotoService = new UploadLogFotoService(this, null);
                        UploadLogFotoObj uploadLogFotoObj = new UploadLogFotoObj();
                        uploadLogFotoObj.setUserId(FcmConfigObj.carregar(this).getToken());
                        // The same UUID is sent with the uploaded image and stored as a crash
                        // report key, so the two records can be matched.
                        UUID uuid = UUID.randomUUID();
                        uploadLogFotoObj.setUuid(uuid.toString());
                        uploadLogFotoObj.setFotoPassageiro(ImageUtil.getJpegBytes(bitmap));
                        uploadLogFotoService.enviar(uploadLogFotoObj);
                        CrashUtil.log("Bm pós processamento - rosto não identificado");
                        CrashUtil.log("Tam foto: " + bitmap.getWidth() +
                                "x" + bitmap.getHeight());
                        CrashUtil.log("Tam pixel: " + bitmap.getAllocationByteCount());
                        CrashUtil.log("Has alpha: " + bitmap.hasAlpha());
                        CrashUtil.log("Bm config: " + bitmap.getConfig());
                        CrashUtil.log("ColorSpace: " + bitmap.getColorSpace());
                        CrashUtil.log("Reciclado: " + bitmap.isRecycled());
                        CrashUtil.log("Faces: " + faces.size());
                        CrashUtil.log("UUID: " + uuid.toString());
                        CrashUtil.setString("UUID", uuid.toString());
                        CrashUtil.logException(new Exception("Rosto não identificado"));

                        txtErroImagem.setText(R.string.rostoNaoIdentificado);
                    }
                    // Hides the error once a face is found. With no face, the rostoNaoIdentificado
                    // text set above is shown.
                    layErroImagem.setVisibility(fotoValidada ? View.GONE : View.VISIBLE);
                    configurarStatusTela(true, fotoValidada);

                })
                .addOnFailureListener(
                        e -> {
                            // Only the failure itself is reported to the crash log. The exception
                            // e is not attached to it.
                            CrashUtil.logException(new Exception("Erro ao chamar reconhecimento facial"));
                            // Habilita avançar de qualquer forma
                            fotoValidada = true;
                            configurarStatusTela(true, true);
                        });

    }

    /**
     * Clears the camera flag so a later permission result does not reopen the camera. The photo
     * picker launch is wrapped so a device with no picker gets a toast instead of a crash.
     */
    private void abrirGaleria() {
        CrashUtil.log("Abrir galeria");
        solicitouAcessoCamera = false;
        Intent galleryIntent = new Intent(Intent.ACTION_PICK);
        galleryIntent.setType("image/*");
        try {
            galleryActivityResultLauncher.launch(
                    new PickVisualMediaRequest.Builder()
                            .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                            .build()
            );
        } catch (Exception ex) {
            CrashUtil.log("Usuário não possui app de galeria");
            CrashUtil.logException(ex);
            Toast.makeText(this, getString(R.string.naoPossuiGaleria), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Without the permission, the method only requests it and returns. onRequestPermissionsResult
     * calls this method again once the permission is granted.
     */
    private void abrirCamera() {
        CrashUtil.log("Abrir câmera");
        // Verificar permissão para usar a camera
        if (!ManagerUtil.hasCameraPermissions(this)) {
            CrashUtil.log("Solicitando permissão de câmera");
            solicitouAcessoCamera = true;
            ManagerUtil.requestCameraPermission(this);
        } else {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Ensure that the device has a camera
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                // Create the File where the photo should go
                photoFile = null;
                try {
                    photoFile = createImageFile();

                    // Continue only if the File was successfully created
                    Uri photoURI = FileProvider.getUriForFile(this,
                            "br.com.mellanor.passenger.taximachine.provider",
                            photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

                    cameraActivityResultLauncher.launch(takePictureIntent);
                } catch (IOException ex) {
                    // Error occurred while creating the File
                    CrashUtil.log("Erro ao criar arquivo de imagem e abrir câmera");
                    CrashUtil.log("PhotoFile: " + photoFile);
                    CrashUtil.logException(ex);
                    txtErroImagem.setText(R.string.erroAoCarregarImagem);
                    layErroImagem.setVisibility(View.VISIBLE);
                    configurarStatusTela(bmFotoPassageiro != null, false);
                }
            } else {
                Toast.makeText(this, getString(R.string.naoPossuiCamera), Toast.LENGTH_SHORT).show();
                CrashUtil.logException(new Exception("Não foi possível abrir a câmera"));
            }
        }
    }

    /**
     * Creates an empty JPEG file in the app's external pictures directory. The prefix is JPEG_,
     * then a second-resolution timestamp, then an underscore. createTempFile adds a unique part
     * before .jpg, so two captures in the same second still get separate files.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
    }


}
