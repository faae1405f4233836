package br.com.melvemex.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.melvemex.AnalyticsTrackers;
import br.com.melvemex.R;
import br.com.melvemex.util.Utils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class StreamingPlayer extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    private ImageButton buttonPlayPause;

    private SeekBar seekBarProgress;
    private MediaPlayer mediaPlayer;

    private int mediaFileLengthInMilliseconds;
    private boolean preparado;
    private final Handler handler = new Handler();
    private TextView txtDuracao, txtReproduzido;

    /**
     * Static, so a launch without extras reuses the last URL set in this process.
     */
    private static String urlMp3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_streaming_player);

        TextView txtTitulo = findViewById(R.id.txtTitulo);
        txtDuracao = findViewById(R.id.txtDuracao);
        txtReproduzido = findViewById(R.id.txtReproduzido);

        Bundle extras = getIntent().getExtras();
        if (extras != null){
            urlMp3 = extras.getString("mp3_url");
            txtTitulo.setText(extras.getString("mp3_titulo"));
        }

        initView();

        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                playPause();
            }
        };

        // Preparing starts by itself 100 ms after onCreate, once initView has created the player
        // and bound the views; playback follows once the stream is prepared.
        handler.postDelayed(runnable, 100);
    }


    @Override
    public void onResume()
    {
        super.onResume();

        // Send a screen view.
        Tracker mTracker = AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
        mTracker.setScreenName("StreamingPlayer");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onDestroy()
    {
        if (mediaPlayer.isPlaying())
        {
            mediaPlayer.stop();
        }
        handler.removeCallbacksAndMessages(null);
        mediaPlayer.release();
        super.onDestroy();
    }

    private void initView()
    {
        buttonPlayPause = findViewById(R.id.ButtonTestPlayPause);
        buttonPlayPause.setOnClickListener(this);

        seekBarProgress = findViewById(R.id.SeekBarTestPlay);
        // Progress runs on a 0–99 scale; the updater and the seek handler both convert through a
        // factor of 100.
        seekBarProgress.setMax(99); // It means 100% .0-99
        seekBarProgress.setOnTouchListener(this);

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    private void primarySeekBarProgressUpdater()
    {
        // Example: position 30000 ms of 120000 ms gives 0.25 × 100 = progress 25.
        seekBarProgress.setProgress((int) (((float) mediaPlayer.getCurrentPosition() / mediaFileLengthInMilliseconds) * 100)); // This
        // math
        // construction
        // give
        // a
        // percentage
        // of
        // "was playing"/"song
        // length"
        txtReproduzido.setText(Utils.convertMillisecondsToHMmSs(mediaPlayer.getCurrentPosition()));
        // Reschedules itself every second only while playing. Pausing or finishing ends the chain,
        // and playPause restarts it.
        if (mediaPlayer.isPlaying())
        {
            Runnable progressUpdater = new Runnable() {
                @Override
                public void run() {
                    primarySeekBarProgressUpdater();
                }
            };
            handler.postDelayed(progressUpdater, 1000);
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.ButtonTestPlayPause)
        {
            playPause();
        }
    }

    /**
     * The first call sets the source and prepares it in the background; onPrepared then calls
     * this again to play. A call while it prepares does nothing.
     */
    private void playPause(){

        if (!preparado) {
            try {
                mediaPlayer.setDataSource(urlMp3);
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        mediaFileLengthInMilliseconds = mediaPlayer.getDuration();
        txtDuracao.setText(Utils.convertMillisecondsToHMmSs(mediaFileLengthInMilliseconds));
        // comprimento de musica total em milisegundos
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            buttonPlayPause.setImageResource(R.drawable.ic_pause_circle_outline_black_48dp);

        } else {
            mediaPlayer.pause();
            buttonPlayPause.setImageResource(R.drawable.ic_play_circle_outline_black_48dp);
        }
        primarySeekBarProgressUpdater();

    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.SeekBarTestPlay) {
            /** Seekbar onTouch event handler. Method which seeks MediaPlayer
             * to seekBar primary progress position
             * */
            if (mediaPlayer.isPlaying()) {
                SeekBar sb = (SeekBar) v;
                // Divides before multiplying, so the position is in whole hundredths of the
                // length. Example: 125500 ms / 100 = 1255, × progress 40 = 50200 ms.
                int playPositionInMillisecconds = (mediaFileLengthInMilliseconds / 100) * sb.getProgress();
                mediaPlayer.seekTo(playPositionInMillisecconds);
            }
        }
        // Returning false lets the SeekBar handle the touch too, so its thumb still moves.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        /** MediaPlayer onCompletion event handler. Method which calls then song playing is complete */
        buttonPlayPause.setImageResource(R.drawable.ic_play_circle_outline_black_48dp);

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        preparado = true;
        playPause();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Toast.makeText(this, "Não foi possível tocar o áudio", Toast.LENGTH_LONG).show();
        // Not handled here, so onCompletion follows and shows the play icon.
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        /** Method which updates the SeekBar secondary progress by current song loading from URL position */
        seekBarProgress.setSecondaryProgress(percent);
    }
}
