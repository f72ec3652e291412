package br.com.mellanor.passenger.taximachine;

import android.os.Bundle;
import android.widget.TextView;

/**
 * Tela de login antiga, aberta quando a configuração da bandeira desliga o login novo: na forma
 * mais simples, só o cabeçalho com título e voltar.
 */
public class LoginAntigoActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the header views are looked up, or findViewById returns
        // null.
        setContentView(R.layout.activity_login_antigo);

        ((TextView) findViewById(R.id.layModalTitle)).setText(R.string.app_name);
        // The header back button takes the same path as the system back.
        findViewById(R.id.layVoltarModalBtn).setOnClickListener(v -> onBackPressed());
    }
}
