/*
 * Handles the radio-started broadcast by updating MainActivity: the progress indicator is hidden,
 * the play/pause button is shown with the pause icon, and ServiceBound is set to true.
 */
package br.com.melvemex.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import br.com.melvemex.R;
import br.com.melvemex.activity.MainActivity;

/*
 * Classe para receber broadcast evento informando ao usuario que o radio foi iniciado
 */
public class ActMainActionIniciarRadioReceiver extends BroadcastReceiver {

    /**
     * onReceive writes this activity's views and ServiceBound directly, so it must be the
     * displayed instance.
     */
    private MainActivity _mainView;

    public ActMainActionIniciarRadioReceiver(MainActivity mainActivity) {
        _mainView = mainActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        _mainView.prgRadio.setVisibility(View.GONE);
        _mainView.imgPlayPause.setVisibility(View.VISIBLE);
        _mainView.imgPlayPause.setImageResource(R.drawable.ic_pause_circle_outline_black_48dp);
        _mainView.ServiceBound = true;
    }
}
