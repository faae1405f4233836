/*
 * Links a bound RadioService to MainActivity by writing straight into two of the activity's public
 * fields.
 */
package br.com.melvemex.util;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import br.com.melvemex.activity.MainActivity;
import br.com.melvemex.services.RadioService;

/**
 *  Serviço conexão da Radio
 */
public class ConexaoRadio implements ServiceConnection {

    private MainActivity _mainView;

    public ConexaoRadio(MainActivity mainView){
        this._mainView = mainView;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

        // The cast requires the binder to come from RadioService, otherwise a ClassCastException
        // is thrown.
        RadioService.LocalBinder binder = (RadioService.LocalBinder) iBinder;

        this._mainView.ServicoRadio = binder.Servico;
        this._mainView.ServiceBound = true;

    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is cleared, and ServicoRadio keeps its last reference, so callers should
        // check ServiceBound first.
        this._mainView.ServiceBound = false;
    }

}
