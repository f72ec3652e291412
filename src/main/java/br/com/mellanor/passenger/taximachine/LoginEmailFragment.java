package br.com.mellanor.passenger.taximachine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.mellanor.passenger.taximachine.obj.enumerator.TipoLoginEnum;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;
import br.com.mellanor.passenger.taximachine.util.IBasicCallback;
import br.com.mellanor.passenger.taximachine.util.IDoubleCallback;
import br.com.mellanor.passenger.taximachine.util.ISimpleCallback;
import br.com.mellanor.passenger.taximachine.util.ManagerUtil;
import br.com.mellanor.passenger.taximachine.util.Util;

/**
 * Etapa de login: o passageiro digita e-mail ou telefone; um e-mail segue para a senha, um telefone
 * com máscara para o código SMS. Também oferece o cadastro e os logins pelo Facebook e Google.
 */
public class LoginEmailFragment extends Fragment {

    /**
     * Último login digitado ou atualizado (esqueceu a senha); preenche o campo ao voltar para esta etapa.
     */
    private static String loginSalvo;

    private EditText edtLogin;
    private TextView txtErroLogin;
    private Button btnEntrarFacebook;
    private Button btnEntrarGoogle;

    // Callbacks para a LoginActivity
    private IDoubleCallback<String, String> onContinuar;
    private ISimpleCallback<String> onLoginFacebook;
    private ISimpleCallback<String> onLoginGoogle;

    public static LoginEmailFragment newInstance() {
        return new LoginEmailFragment();
    }

    /**
     * Guarda o login salvo no ClienteSetupObj (e-mail, senão telefone) para preencher o campo.
     */
    public static void atualizarLogin(LoginActivity activity) {
        ClienteSetupObj cliObj = ClienteSetupObj.carregar(activity);
        // E-mail comes first. If it is empty, the phone is used even when that is empty or null
        // too.
        loginSalvo = !Util.ehVazio(cliObj.getEmail()) ? cliObj.getEmail() : cliObj.getTelefone();
    }

    /**
     * onVoltar e onCarregando não são chamados: esta tela volta pelo cabeçalho da LoginActivity e
     * confere o login sem consultar o servidor.
     */
    public void setCallbacks(IBasicCallback onVoltar, IDoubleCallback<String, String> onContinuar,
                             ISimpleCallback<String> onLoginFacebook, ISimpleCallback<String> onLoginGoogle,
                             IBasicCallback onCarregando) {
        this.onContinuar = onContinuar;
        this.onLoginFacebook = onLoginFacebook;
        this.onLoginGoogle = onLoginGoogle;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_email, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.edtLogin = view.findViewById(R.id.edtLogin);
        this.txtErroLogin = view.findViewById(R.id.txtErroLogin);
        this.btnEntrarFacebook = view.findViewById(R.id.btnEntrarFacebook);
        this.btnEntrarGoogle = view.findViewById(R.id.btnEntrarGoogle);
        Button btnContinuar = view.findViewById(R.id.btnContinuar);
        Button btnCriarConta = view.findViewById(R.id.btnCriarConta);

        btnContinuar.setOnClickListener(v -> this.continuar());
        // The text is passed as typed, even when empty, without the checks in continuar.
        btnCriarConta.setOnClickListener(v -> {
            /* --- Cadastro: o login digitado preenche o cadastro --- */
            if (this.onContinuar != null)
                this.onContinuar.callback(TipoLoginEnum.CADASTRO.getData(), this.edtLogin.getText().toString().trim());
        });
        this.btnEntrarFacebook.setOnClickListener(v -> {
            if (this.onLoginFacebook != null)
                this.onLoginFacebook.callback(this.edtLogin.getText().toString().trim());
        });
        this.btnEntrarGoogle.setOnClickListener(v -> {
            if (this.onLoginGoogle != null)
                this.onLoginGoogle.callback(this.edtLogin.getText().toString().trim());
        });

        // Loaded from ClienteSetupObj only while nothing is kept. After that the kept value wins,
        // including a login accepted by continuar.
        if (loginSalvo == null)
            atualizarLogin((LoginActivity) this.requireActivity());
        this.atualizarDados();
        this.atualizarExibicaoLogins();
    }

    /**
     * Confere o login digitado: vazio ou que não seja e-mail válido nem telefone (com máscara ou só
     * os números com DDD) é recusado com uma mensagem; senão segue com o tipo de login.
     */
    private void continuar() {
        String login = this.edtLogin.getText().toString().trim();
        /* --- Telefone digitado só com números (DDD + número) recebe a máscara --- */
        if (login.matches("\\d{10,11}")) {
            // For 11 digits, 11987654321 gives meio 7 and becomes (11) 98765-4321. For 10 digits,
            // 1132654321 gives meio 6 and becomes (11) 3265-4321.
            int meio = login.length() - 4;
            login = "(" + login.substring(0, 2) + ") " + login.substring(2, meio) + "-" + login.substring(meio);
            // The field shows the same masked text that goes to the callback.
            this.edtLogin.setText(login);
        }

        String tipoLogin = null;
        // The phone check runs first, so text that passes both checks counts as SMS.
        if (Util.isTelefoneComMascara(login))
            tipoLogin = TipoLoginEnum.SMS.getData();
        else if (Util.ehEmailValido(login))
            tipoLogin = TipoLoginEnum.EMAIL.getData();

        if (tipoLogin == null) {
            // Empty text and invalid text get different messages.
            this.txtErroLogin.setText(Util.ehVazio(login) ? R.string.login_email_erro_vazio : R.string.login_email_erro_invalido);
            this.txtErroLogin.setVisibility(View.VISIBLE);
            return;
        }

        this.txtErroLogin.setVisibility(View.GONE);
        // Kept only after the checks pass.
        loginSalvo = login;
        if (this.onContinuar != null)
            this.onContinuar.callback(tipoLogin, login);
    }

    /**
     * Preenche o campo com o login guardado
     */
    public void atualizarDados() {
        // Does nothing before onViewCreated, since edtLogin is still null. The selection puts the
        // cursor after the text.
        if (this.edtLogin != null && !Util.ehVazio(loginSalvo)) {
            this.edtLogin.setText(loginSalvo);
            this.edtLogin.setSelection(loginSalvo.length());
        }
    }

    /**
     * Exibe os botões do Facebook e do Google conforme a configuração da bandeira
     */
    public void atualizarExibicaoLogins() {
        // Both buttons are set together in onViewCreated, so this one check covers both.
        // onViewCreated calls this again once they exist.
        if (this.btnEntrarFacebook == null)
            return;

        // The setup is read again on every call.
        ClienteSetupObj cliObj = ClienteSetupObj.carregar(this.requireContext());
        this.btnEntrarFacebook.setVisibility(cliObj.isExibirFbLogin() ? View.VISIBLE : View.GONE);
        this.btnEntrarGoogle.setVisibility(cliObj.isExibirGoogleLogin() ? View.VISIBLE : View.GONE);
    }

    public void removerFocoEdtLogin() {
        if (this.edtLogin != null)
            this.edtLogin.clearFocus();
        // requireActivity throws if the fragment is not attached.
        ManagerUtil.hideSoftKeyboard(this.requireActivity());
    }

    /**
     * Remove o fragment da tela
     */
    public void dismiss() {
        // The isAdded check makes a repeat call do nothing.
        if (this.isAdded())
            this.getParentFragmentManager().beginTransaction().remove(this).commit();
    }
}
