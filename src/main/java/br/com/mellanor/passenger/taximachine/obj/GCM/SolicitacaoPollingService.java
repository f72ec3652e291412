package br.com.mellanor.passenger.taximachine.obj.GCM;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Serviço de acompanhamento da solicitação em primeiro plano; do que ele faz, o código dado só
 * mostra que entra em primeiro plano (NewerApiUtil.startForeground). Não aceita bind.
 */
public class SolicitacaoPollingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
