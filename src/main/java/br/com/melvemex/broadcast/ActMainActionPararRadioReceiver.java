/*
 * Handles the radio-stopped broadcast by updating MainActivity: the progress indicator is hidden,
 * the play/pause button is shown with the play icon, and ServiceBound is cleared.
 */
package br.com.melvemex.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import br.com.melvemex.R;
import br.com.melvemex.activity.MainActivity;

/*
 * Classe responsavel por receber broadcast evento informando a parada do serviço de radio WEB
 */
public class ActMainActionPararRadioReceiver extends BroadcastReceiver {

    /**
     * onReceive changes this activity's views and flag directly, so it must be the live, displayed
     * instance.
     */
    private MainActivity _mainView;

    public ActMainActionPararRadioReceiver(MainActivity mainActivity) {
        _mainView = mainActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        _mainView.prgRadio.setVisibility(View.GONE);
        _mainView.imgPlayPause.setVisibility(View.VISIBLE);
        _mainView.imgPlayPause.setImageResource(R.drawable.ic_play_circle_outline_black_48dp);
        _mainView.ServiceBound = false;
    }
}
