/*
 * Password step of the login. The login comes from the "LOGIN" argument when the view is created,
 * or later through atualizarView, and is shown above the password field. Entering builds a
 * LoginObj from that login and the typed password and passes it to the host LoginActivity's
 * chamarServicoLogin. The forgot-password link passes the same stored login to the callback given
 * to setCallback, which may be set before the view exists because the click reads the field only
 * when it happens.
 */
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

import br.com.mellanor.passenger.taximachine.obj.json.LoginObj;
import br.com.mellanor.passenger.taximachine.util.ISimpleCallback;
import br.com.mellanor.passenger.taximachine.util.ManagerUtil;
import br.com.mellanor.passenger.taximachine.util.Util;

/**
 * Etapa da senha: mostra o login do argumento "LOGIN" e envia login e senha pelo login da
 * LoginActivity; o link esqueci a senha chama o callback com o login.
 */
public class LoginSenhaFragment extends Fragment {

    /**
     * Held apart from the views so that the login call and the forgot-password link can use it; it
     * is null when no "LOGIN" argument was given.
     */
    private String login;
    private TextView txtLoginSenha;
    private EditText edtSenha;
    private TextView txtErroSenha;

    // Esqueci minha senha
    private ISimpleCallback<String> onEsqueciSenha;

    public static LoginSenhaFragment newInstance() {
        return new LoginSenhaFragment();
    }

    public void setCallback(ISimpleCallback<String> onEsqueciSenha) {
        this.onEsqueciSenha = onEsqueciSenha;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_senha, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.txtLoginSenha = view.findViewById(R.id.txtLoginSenha);
        this.edtSenha = view.findViewById(R.id.edtSenha);
        this.txtErroSenha = view.findViewById(R.id.txtErroSenha);
        Button btnEntrar = view.findViewById(R.id.btnEntrar);
        TextView txtEsqueciSenha = view.findViewById(R.id.txtEsqueciSenha);

        btnEntrar.setOnClickListener(v -> this.entrar());
        txtEsqueciSenha.setOnClickListener(v -> {
            if (this.onEsqueciSenha != null)
                this.onEsqueciSenha.callback(this.login);
        });

        // Runs after the views are bound, so the argument is both stored and shown. It also
        // replaces any login passed to atualizarView before the view existed.
        this.atualizarView(this.getArguments() != null ? this.getArguments().getString("LOGIN") : null);
    }

    /**
     * Envia login e senha: uma senha vazia é recusada com uma mensagem.
     */
    private void entrar() {
        // The password is read without trim, unlike the login in LoginEmailFragment, so
        // surrounding spaces are sent as part of it.
        String senha = this.edtSenha.getText().toString();
        if (Util.ehVazio(senha)) {
            this.txtErroSenha.setVisibility(View.VISIBLE);
            return;
        }
        this.txtErroSenha.setVisibility(View.GONE);
        ManagerUtil.hideSoftKeyboard(this.requireActivity());

        LoginObj loginObj = new LoginObj();
        loginObj.setLogin(this.login);
        loginObj.setSenha(senha);
        ((LoginActivity) this.requireActivity()).chamarServicoLogin(loginObj);
    }

    /**
     * Mostra o login informado e limpa a senha digitada
     */
    public void atualizarView(String login) {
        this.login = login;
        // Before onViewCreated the views are still null, so only the login is stored; this check
        // keeps that early call from throwing.
        if (this.txtLoginSenha != null) {
            this.txtLoginSenha.setText(login);
            // Clearing the field means a password typed for an earlier login is not sent with the
            // new one.
            this.edtSenha.setText(null);
        }
    }

    /**
     * Remove o fragment da tela
     */
    public void dismiss() {
        // The isAdded guard avoids getParentFragmentManager throwing when the fragment is
        // detached.
        if (this.isAdded())
            this.getParentFragmentManager().beginTransaction().remove(this).commit();
    }
}
