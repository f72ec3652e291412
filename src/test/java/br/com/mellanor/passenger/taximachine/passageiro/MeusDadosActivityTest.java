package br.com.mellanor.passenger.taximachine.passageiro;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import br.com.mellanor.passenger.taximachine.AppTeste;
import br.com.mellanor.passenger.taximachine.MensagemErroModalActivity;
import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;
import br.com.mellanor.passenger.taximachine.passageiro.ui.deletarConta.DeletarContaActivity;

/** My data, opened from the menu: its rows, the stand-in's terms and privacy texts, the error modal. */
public class MeusDadosActivityTest extends AppTeste {

    private MeusDadosActivity abrirPeloMenu(boolean permiteAlterarSenha) throws Exception {
        salvarLogin("101", "ana@exemplo.com.br");
        ClienteSetupObj cliente = ClienteSetupObj.carregar(app);
        cliente.setPermite_alterar_senha(permiteAlterarSenha);
        cliente.salvar(app);
        ConfiguracaoActivity menu = Robolectric.buildActivity(ConfiguracaoActivity.class).setup().get();
        menu.findViewById(R.id.txtMenuMeusDados).performClick();
        return proximaTela(menu, MeusDadosActivity.class);
    }

    private static String texto(android.app.Activity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    @Test
    public void linhasAbremSuasTelasETermosMostramOsTextosDoServidor() throws Exception {
        MeusDadosActivity tela = abrirPeloMenu(true);
        tela.findViewById(R.id.layDadosPessoais).performClick();
        proximaTela(tela, AlterarDadosPessoaisActivity.class);
        tela.findViewById(R.id.layAlterarSenha).performClick();
        proximaTela(tela, AlterarSenhaActivity.class);
        tela.findViewById(R.id.layDeletarConta).performClick();
        proximaTela(tela, DeletarContaActivity.class);

        tela.findViewById(R.id.layTermosDeUso).performClick();
        TermosUsoPrivacidadeActivity termos = proximaTela(tela, TermosUsoPrivacidadeActivity.class);
        assertEquals("Termos de uso", texto(termos, R.id.layModalTitle));
        assertEquals("Ao usar o app você concorda em seguir as regras de conduta nas corridas e em pagar a tarifa mostrada ao fim de cada uma.",
                texto(termos, R.id.txtTermo));

        tela.findViewById(R.id.layPoliticaPrivacidade).performClick();
        TermosUsoPrivacidadeActivity politica = proximaTela(tela, TermosUsoPrivacidadeActivity.class);
        assertEquals("Política de privacidade", texto(politica, R.id.layModalTitle));
        assertEquals("Sua localização é usada apenas durante as corridas; seus dados não são vendidos a terceiros.",
                texto(politica, R.id.txtTermo));
    }

    @Test
    public void termosQueOServidorNaoEntregaAbremOModalDeErro() throws Exception {
        servidor.falhar("termo/atual", 1);
        MeusDadosActivity tela = abrirPeloMenu(true);
        tela.findViewById(R.id.layTermosDeUso).performClick();
        MensagemErroModalActivity modal = proximaTela(tela, MensagemErroModalActivity.class);
        assertEquals("Termos de uso", texto(modal, R.id.layModalTitle));
        assertEquals(app.getString(R.string.legal_indisponivel), texto(modal, R.id.txtMensagemErro));
    }

    @Test
    public void senhaOcultaQuandoOClienteNaoPodeAlterala() throws Exception {
        MeusDadosActivity tela = abrirPeloMenu(false);
        assertEquals(View.GONE, tela.findViewById(R.id.layAlterarSenha).getVisibility());
        assertEquals(View.GONE, tela.findViewById(R.id.divider_one).getVisibility());
        assertEquals(View.VISIBLE, tela.findViewById(R.id.layTermosDeUso).getVisibility());
    }
}
