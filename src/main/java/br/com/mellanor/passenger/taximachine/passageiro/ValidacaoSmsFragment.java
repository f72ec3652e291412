/*
 * Runs the SMS code step. When the view is created it shows the phone from the arguments and asks
 * the server to send a code. Only after the server confirms sending does it register a receiver
 * for the SMS Retriever broadcast, which fills the code field from the message. Validation sends
 * the phone and the typed code to the server, and when a token comes back it unregisters the
 * receiver and passes code and token to the owner. Both requests show failures in the inline error
 * text. The receiver and the header fragment are torn down in onDestroyView.
 */
package br.com.mellanor.passenger.taximachine.passageiro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import br.com.mellanor.passenger.taximachine.HeaderFragment;
import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.obj.json.SolicitarCodigoSmsObj;
import br.com.mellanor.passenger.taximachine.obj.json.ValidarCodigoSmsObj;
import br.com.mellanor.passenger.taximachine.servico.SolicitarCodigoSmsService;
import br.com.mellanor.passenger.taximachine.servico.ValidarCodigoSmsService;
import br.com.mellanor.passenger.taximachine.util.IBasicCallback;
import br.com.mellanor.passenger.taximachine.util.IDoubleCallback;
import br.com.mellanor.passenger.taximachine.util.Util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Etapa do código SMS: pede ao servidor um código para o telefone, confere o código digitado e
 * devolve (código, token da validação); também leva à etapa da senha.
 */
public class ValidacaoSmsFragment extends Fragment {

    private static final String TELEFONE = "TELEFONE";
    /**
     * Broadcast do SMS Retriever do Google Play Services com o texto do SMS recebido
     */
    private static final String ACAO_SMS_RECEBIDO = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";
    private static final String EXTRA_MENSAGEM_SMS = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE";
    /**
     * Permission the broadcast sender must hold, given when the receiver is registered.
     */
    private static final String PERMISSAO_SMS_RETRIEVER = "com.google.android.gms.auth.api.phone.permission.SEND";
    /**
     * Takes the first standalone run of 4 to 8 digits: in "Your code is 482913." it captures
     * 482913, while a 9-digit run never matches because no word boundary falls inside it.
     */
    private static final Pattern PATTERN_CODIGO = Pattern.compile("\\b(\\d{4,8})\\b");

    /**
     * Sent with both requests and shown in the phone text; set from the arguments in onViewCreated
     * or later through setTelefone.
     */
    private String telefone;
    private TextView txtTelefoneSms;
    private EditText edtCodigoSms;
    private TextView txtErroCodigoSms;
    /**
     * Non-null only while registered, which also guards against registering twice.
     */
    private BroadcastReceiver smsBroadcastReceiver;
    private HeaderFragment headerFragment;

    // Callbacks para a LoginActivity
    private IBasicCallback onEntrarComSenha;
    private IDoubleCallback<String, String> onSmsValidado;

    /**
     * The phone goes into the fragment arguments, so it survives when the system recreates the
     * fragment.
     */
    public static ValidacaoSmsFragment newInstance(String telefone) {
        ValidacaoSmsFragment fragment = new ValidacaoSmsFragment();
        Bundle args = new Bundle();
        args.putString(TELEFONE, telefone);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The callbacks are plain fields, not arguments, so they must be set again on any new
     * instance; a null callback turns its action into a no-op.
     */
    public void setCallbacks(IBasicCallback onEntrarComSenha, IDoubleCallback<String, String> onSmsValidado) {
        this.onEntrarComSenha = onEntrarComSenha;
        this.onSmsValidado = onSmsValidado;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_validacao_sms, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.txtTelefoneSms = view.findViewById(R.id.txtTelefoneSms);
        this.edtCodigoSms = view.findViewById(R.id.edtCodigoSms);
        this.txtErroCodigoSms = view.findViewById(R.id.txtErroCodigoSms);
        Button btnValidarCodigo = view.findViewById(R.id.btnValidarCodigo);
        TextView txtReenviarCodigo = view.findViewById(R.id.txtReenviarCodigo);
        TextView txtEntrarComSenha = view.findViewById(R.id.txtEntrarComSenha);

        btnValidarCodigo.setOnClickListener(v -> this.validarCodigo());
        // Resending clears the code and the error first; the receiver from the earlier request
        // stays, since registration is skipped when one exists.
        txtReenviarCodigo.setOnClickListener(v -> {
            this.esvaziarInputs();
            this.solicitarCodigo();
        });
        txtEntrarComSenha.setOnClickListener(v -> {
            if (this.onEntrarComSenha != null)
                this.onEntrarComSenha.callback();
        });

        // O cabeçalho é um fragment do framework: entra pelo FragmentManager da activity
        this.headerFragment = new HeaderFragment();
        this.requireActivity().getFragmentManager().beginTransaction().replace(R.id.layHeaderSms, this.headerFragment).commit();

        this.setTelefone(this.getArguments() != null ? this.getArguments().getString(TELEFONE) : null);
        // A code is requested every time the view is created, including when it is recreated.
        this.solicitarCodigo();
    }

    @Override
    public void onDestroyView() {
        // commitAllowingStateLoss is used because this can run after the activity has saved its
        // state, where a plain commit would throw.
        this.requireActivity().getFragmentManager().beginTransaction().remove(this.headerFragment).commitAllowingStateLoss();
        this.removerSmsBroadcastReceiver();
        super.onDestroyView();
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
        if (this.txtTelefoneSms != null)
            this.txtTelefoneSms.setText(this.getString(R.string.sms_codigo_enviado_para, telefone));
    }

    /**
     * Pede ao servidor o envio do código para o telefone; enviado, passa a escutar o SMS.
     */
    public void solicitarCodigo() {
        SolicitarCodigoSmsService service = new SolicitarCodigoSmsService(this.requireContext(), (msg, resposta) -> {
            // The reply can arrive after the fragment has left its activity; without this check,
            // getString and the view fields would be used on a detached fragment.
            if (!this.isAdded())
                return;

            SolicitarCodigoSmsObj retorno = (SolicitarCodigoSmsObj) resposta;
            // Success needs all four conditions. Anything else, including a null reply, shows the
            // server message, or the generic send error when that message is empty.
            if (retorno != null && retorno.isSuccess() && retorno.getResponse() != null && retorno.getResponse().isEnviado()) {
                this.registrarSmsBroadcastReceiver();
            } else {
                this.exibirErro(Util.ehVazio(msg) ? this.getString(R.string.sms_erro_envio) : msg);
            }
        });
        service.setShowError(false);

        SolicitarCodigoSmsObj obj = new SolicitarCodigoSmsObj();
        obj.setTelefone(this.telefone);
        service.enviar(obj);
    }

    /**
     * Confere o código digitado; válido, devolve o código e o token da validação.
     */
    private void validarCodigo() {
        // Trimmed, so a code made only of spaces counts as empty and never reaches the server.
        String codigo = this.edtCodigoSms.getText().toString().trim();
        if (Util.ehVazio(codigo)) {
            this.exibirErro(this.getString(R.string.sms_erro_codigo_vazio));
            return;
        }
        // Hides an earlier error before the request; the error shows again only if this attempt
        // fails.
        this.txtErroCodigoSms.setVisibility(View.GONE);

        ValidarCodigoSmsService service = new ValidarCodigoSmsService(this.requireContext(), (msg, resposta) -> {
            if (!this.isAdded())
                return;

            ValidarCodigoSmsObj retorno = (ValidarCodigoSmsObj) resposta;
            // Only a non-empty token counts as validated. The receiver is removed before the
            // callback, so no later SMS overwrites the field.
            if (retorno != null && retorno.isSuccess() && retorno.getResponse() != null && !Util.ehVazio(retorno.getResponse().getToken())) {
                this.removerSmsBroadcastReceiver();
                if (this.onSmsValidado != null)
                    this.onSmsValidado.callback(codigo, retorno.getResponse().getToken());
            } else {
                this.exibirErro(Util.ehVazio(msg) ? this.getString(R.string.sms_erro_codigo_invalido) : msg);
            }
        });
        service.setShowError(false);

        ValidarCodigoSmsObj obj = new ValidarCodigoSmsObj();
        obj.setTelefone(this.telefone);
        obj.setCodigo(codigo);
        service.enviar(obj);
    }

    private void exibirErro(String mensagem) {
        this.txtErroCodigoSms.setText(mensagem);
        this.txtErroCodigoSms.setVisibility(View.VISIBLE);
    }

    public void esvaziarInputs() {
        // Guarded because this can be called before the view exists, when both fields are still
        // null.
        if (this.edtCodigoSms != null) {
            this.edtCodigoSms.setText(null);
            this.txtErroCodigoSms.setVisibility(View.GONE);
        }
    }

    /**
     * Escuta o SMS entregue pelo SMS Retriever e preenche o código que vier no texto
     */
    private void registrarSmsBroadcastReceiver() {
        if (this.smsBroadcastReceiver != null)
            return;

        this.smsBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String mensagem = intent.getStringExtra(EXTRA_MENSAGEM_SMS);
                Matcher matcher = PATTERN_CODIGO.matcher(mensagem != null ? mensagem : "");
                // Only fills the field and does not validate, so the user still taps validate. A
                // message with no match leaves the field as it is.
                if (matcher.find() && ValidacaoSmsFragment.this.edtCodigoSms != null)
                    ValidacaoSmsFragment.this.edtCodigoSms.setText(matcher.group(1));
            }
        };
        // RECEIVER_EXPORTED is needed because the broadcast comes from another app; the permission
        // argument limits who can send it.
        ContextCompat.registerReceiver(this.requireContext(), this.smsBroadcastReceiver, new IntentFilter(ACAO_SMS_RECEBIDO),
                PERMISSAO_SMS_RETRIEVER, null, ContextCompat.RECEIVER_EXPORTED);
    }

    public void removerSmsBroadcastReceiver() {
        // Uses getContext for the guard, so a call on a detached fragment returns quietly instead
        // of throwing.
        if (this.smsBroadcastReceiver != null && this.getContext() != null) {
            this.requireContext().unregisterReceiver(this.smsBroadcastReceiver);
            this.smsBroadcastReceiver = null;
        }
    }
}
