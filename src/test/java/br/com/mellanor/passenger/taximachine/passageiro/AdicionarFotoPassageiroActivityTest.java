/*
 * Robolectric tests of the profile photo screen, run with native graphics so real JPEG files are
 * written and decoded. Helpers open the screen as a logged-in user, pick the gallery or camera
 * option from its sheet, and answer the resulting picker intent with a one-colour photo written to
 * disk. The colour decides the face check: PELE lets continue upload the photo, while AZUL
 * disables continue and sends a log. After each upload the tests check the server requests made
 * through servidor and the saved ClienteSetupObj, including the path from the menu to the
 * full-screen viewer.
 */
package br.com.mellanor.passenger.taximachine.passageiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import br.com.mellanor.passenger.taximachine.AppTeste;
import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;

/** Profile photo: gallery and camera, the face check (the stand-in's skin-colour rule) and the upload. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdicionarFotoPassageiroActivityTest extends AppTeste {

    /**
     * Solid fills for the test photos. A photo filled with PELE passes the face check and one
     * filled with AZUL fails it, as the tests below assert.
     */
    private static final int PELE = Color.rgb(224, 172, 140);
    private static final int AZUL = Color.rgb(30, 90, 200);

    /**
     * Opens the screen as a logged-in user (FLUXO_LOGADO true). exibirErroTela decides whether a
     * failed upload shows the error sheet or lets the screen close anyway.
     */
    private AdicionarFotoPassageiroActivity abrir(boolean exibirErroTela) throws Exception {
        salvarLogin("101", "ana@exemplo.com.br");
        Intent intent = new Intent(app, AdicionarFotoPassageiroActivity.class)
                .putExtra(AdicionarFotoPassageiroActivity.FLUXO_LOGADO, true)
                .putExtra(AdicionarFotoPassageiroActivity.EXIBIR_ERRO_TELA, exibirErroTela);
        return Robolectric.buildActivity(AdicionarFotoPassageiroActivity.class, intent).setup().get();
    }

    /** Picks, in the screen's sheet, the option of the given button, as the user does. */
    private static void escolherOpcao(Activity tela, int botao) {
        // Tapping the add area opens a sheet, which is read from the latest dialog. The tests use
        // btnAcaoPositiva2 for the gallery and btnAcaoPositiva for the camera.
        tela.findViewById(R.id.layAdicionarFoto).performClick();
        Dialog folha = ShadowDialog.getLatestDialog();
        folha.findViewById(botao).performClick();
    }

    private static void gravarFoto(File arquivo, int cor) throws IOException {
        // Writes a 400 by 400 image of a single colour as a JPEG at quality 90, so the face check
        // sees one uniform colour.
        Bitmap bm = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        bm.eraseColor(cor);
        try (FileOutputStream out = new FileOutputStream(arquivo)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private void escolherDaGaleria(AdicionarFotoPassageiroActivity tela, int cor) throws IOException {
        // The picked file sits in the app's cache dir and is handed back as a file Uri, in the
        // data of the result intent.
        File foto = new File(app.getCacheDir(), "galeria.jpg");
        gravarFoto(foto, cor);
        escolherOpcao(tela, R.id.btnAcaoPositiva2);
        // The gallery option must have started ACTION_PICK_IMAGES for a result. Robolectric never
        // answers that request, so the test delivers RESULT_OK itself.
        Intent pedido = shadowOf(tela).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_PICK_IMAGES, pedido.getAction());
        shadowOf(tela).receiveResult(pedido, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(foto)));
        esperar(() -> true);
    }

    @Test
    public void fotoComRostoDaGaleriaEhEnviadaSalvaEAbreEmTelaCheiaPeloMenu() throws Exception {
        // Showing the client photo is switched on in the saved client setup before the menu is
        // built, so the menu reads it at creation.
        salvarLogin("101", "ana@exemplo.com.br");
        ClienteSetupObj cliente = ClienteSetupObj.carregar(app);
        cliente.setExibirFotoCliente(true);
        cliente.salvar(app);
        ActivityController<ConfiguracaoActivity> controle = Robolectric.buildActivity(ConfiguracaoActivity.class).setup();
        ConfiguracaoActivity menu = controle.get();
        // No photo is saved yet, so the profile image stays hidden.
        assertEquals(View.GONE, menu.findViewById(R.id.imgFotoPerfil).getVisibility());
        menu.findViewById(R.id.txtMenuFotoPerfil).performClick();
        AdicionarFotoPassageiroActivity tela = proximaTela(menu, AdicionarFotoPassageiroActivity.class);

        escolherDaGaleria(tela, PELE);
        tela.findViewById(R.id.btnContinuar).performClick();
        // Continue uploads the photo and then finishes with RESULT_OK. The saved URL must start
        // with the server's passageiro/foto/ path.
        esperar(tela::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        String url = ClienteSetupObj.carregar(app).getUrlFotoPassageiro();
        assertTrue(url, url.startsWith(servidor.url() + "passageiro/foto/"));

        // Pausing and resuming makes the menu read the new URL and show the image. Tapping the
        // image then opens the full-screen viewer with that same URL, which loads it as a bitmap.
        controle.pause().resume();
        menu.findViewById(R.id.imgFotoPerfil).performClick();
        VerFotoActivity foto = proximaTela(menu, VerFotoActivity.class);
        assertEquals(url, foto.getIntent().getStringExtra(VerFotoActivity.INTENT_URL_IMAGEM));
        esperar(() -> ((ImageView) foto.findViewById(R.id.imgFoto)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void fotoSemRostoEhRecusadaESeuLogChegaAoServidor() throws Exception {
        AdicionarFotoPassageiroActivity tela = abrir(true);
        escolherDaGaleria(tela, AZUL);
        // A photo with no face disables continue, shows rostoNaoIdentificado in the error area,
        // and sends a log to uploadLogFoto carrying a uuid.
        assertFalse(tela.findViewById(R.id.btnContinuar).isEnabled());
        assertEquals(View.VISIBLE, tela.findViewById(R.id.layErroImagem).getVisibility());
        assertEquals(app.getString(R.string.rostoNaoIdentificado), ((TextView) tela.findViewById(R.id.txtErroImagem)).getText().toString());
        esperar(() -> servidor.requisicoes("passageiro/uploadLogFoto") == 1);
        assertNotNull(servidor.ultimaRequisicao("passageiro/uploadLogFoto").parametro("uuid"));
    }

    @Test
    public void envioQueFalhaMostraOErroSoComExibirErroTela() throws Exception {
        // The next two photo uploads fail, so the sends of both screens below fail. With
        // exibirErroTela the sheet titled suaFotoNaoFoiSalva appears and the screen stays open.
        // Without it the screen closes with RESULT_OK, yet no photo URL is saved.
        servidor.falhar("passageiro/enviarFoto", 2);
        AdicionarFotoPassageiroActivity comErro = abrir(true);
        escolherDaGaleria(comErro, PELE);
        comErro.findViewById(R.id.btnContinuar).performClick();
        esperar(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.txtBottomSheetTitle) != null
                && app.getString(R.string.suaFotoNaoFoiSalva).equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtBottomSheetTitle)).getText().toString()));
        assertFalse(comErro.isFinishing());

        AdicionarFotoPassageiroActivity semErro = abrir(false);
        escolherDaGaleria(semErro, PELE);
        semErro.findViewById(R.id.btnContinuar).performClick();
        esperar(semErro::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(semErro).getResultCode());
        assertTrue(ClienteSetupObj.carregar(app).getUrlFotoPassageiro() == null || ClienteSetupObj.carregar(app).getUrlFotoPassageiro().isEmpty());
    }

    @Test
    public void cameraPedePermissaoEGravaNoArquivoDoProvedor() throws Exception {
        AdicionarFotoPassageiroActivity tela = abrir(true);
        // The device must report a camera before the camera option goes on to ask for the
        // permission.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        escolherOpcao(tela, R.id.btnAcaoPositiva);
        // Without the CAMERA permission, the screen first asks for it with request code 15.
        assertEquals(15, shadowOf(tela).getLastRequestedPermission().requestCode);

        String[] camera = {Manifest.permission.CAMERA};
        shadowOf(app).grantPermissions(camera);
        // Robolectric does not call back after a grant, so the test calls
        // onRequestPermissionsResult itself with the same code and the granted result.
        tela.onRequestPermissionsResult(15, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent pedido;
        // Other activities may have been started for a result before the capture. The loop skips
        // them until it reaches the ACTION_IMAGE_CAPTURE intent.
        do {
            pedido = shadowOf(tela).getNextStartedActivityForResult().intent;
        } while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(pedido.getAction()));
        Uri saida = pedido.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri comes from the app's file provider. The file behind it is the single file
        // in the external Pictures dir.
        assertEquals("br.com.mellanor.passenger.taximachine.provider", saida.getAuthority());

        File[] arquivos = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, arquivos.length);
        gravarFoto(arquivos[0], PELE);
        // The test writes a PELE photo into that file and returns RESULT_OK with no data intent,
        // because the capture goes to EXTRA_OUTPUT. A photo that passes the face check then
        // enables continue.
        shadowOf(tela).receiveResult(pedido, Activity.RESULT_OK, null);
        esperar(() -> tela.findViewById(R.id.btnContinuar).isEnabled());
    }
}
