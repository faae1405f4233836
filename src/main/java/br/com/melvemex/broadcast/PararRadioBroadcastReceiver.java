package br.com.melvemex.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.melvemex.services.RadioService;

/*
 * Classe responsavel por receber broadcast evento para parada do serviço de radio WEB
 */
public class PararRadioBroadcastReceiver extends BroadcastReceiver {

    private RadioService servico;

    public PararRadioBroadcastReceiver(RadioService servicoRadio) {
        this.servico = servicoRadio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Delegates to the service given in the constructor; the intent's contents are not read.
        this.servico.pararRadio();
    }
}
