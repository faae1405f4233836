/*
 * Plays an internet radio stream with ExoPlayer as an Android service and mirrors playback in a
 * notification and a media session. onStartCommand registers the stop receiver, lazily builds the
 * player, session and notification builder, then routes play or stop actions through the session's
 * transport controls to CallbackRadio, which calls iniciarRadio or pararRadio. Player state
 * changes drive the rest: READY puts the service in the foreground with a stop button and
 * broadcasts that the radio is playing, and IDLE drops the foreground, posts a play button and
 * broadcasts the stop. onDestroy stops and releases the player, receiver and session.
 */
package br.com.melvemex.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;

import br.com.melvemex.R;
import br.com.melvemex.activity.MainActivity;
import br.com.melvemex.broadcast.PararRadioBroadcastReceiver;
import br.com.melvemex.shoutcast.Metadata;
import br.com.melvemex.shoutcast.ShoutcastDataSourceFactory;
import br.com.melvemex.shoutcast.ShoutcastMetadataListener;
import br.com.melvemex.util.Constant;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;

import okhttp3.OkHttpClient;

public class RadioService extends Service implements ShoutcastMetadataListener, Player.EventListener {

    /**
     * Read from a resource on each start command and used as both the id and the name of the
     * notification channel.
     */
    private String channelId;
    /**
     * Null until the first start command; iniciarRadio swaps in a new instance.
     */
    public SimpleExoPlayer mediaPlayer;
    private NotificationManager gerenciadorNotificacao;
    private NotificationCompat.Builder notificacaoBuilder;
    /**
     * Also serves as the flag that the session has been built; carregarMediaSession returns early
     * once it is set.
     */
    private MediaSessionManager gerenciadorMediaSession;
    private MediaSessionCompat mediaSession;
    /**
     * Controls of this service's own session; play and stop calls on them reach CallbackRadio.
     */
    private MediaControllerCompat.TransportControls controles;
    /**
     * Created in onStartCommand before carregarPlayer, which passes it to the media source for
     * event delivery.
     */
    private Handler handler;
    private PararRadioBroadcastReceiver pararRadioReceiver;
    /**
     * True between startForeground and stopForeground. It decides whether the channel may be
     * deleted and recreated.
     */
    private boolean emPrimeiroPlano;

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder; clients reach the service through its Servico field.
        return new LocalBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        this.registrarRecebedoresBroadcast();

        // The channel id must be set before carregarNotificacao builds the builder with it.
        channelId = getString(R.string.notificationChannelIdRadio);
        handler = new Handler();

        try {
            // Repeated start commands reuse the session and notification builder; only missing
            // ones are built. The first builds the player; a later one without an action starts
            // the radio again through iniciarRadio.
            if (mediaPlayer == null) {
                this.carregarPlayer();
            } else if (intent == null || intent.getAction() == null || intent.getAction().equals("")) {
                this.iniciarRadio();
            }
            if (gerenciadorMediaSession == null) {
                this.carregarMediaSession();
            }
            if (notificacaoBuilder == null || gerenciadorNotificacao == null) {
                this.carregarNotificacao();
            }
        } catch (Exception e) {
            // Any exception while building the player, session or notification builder asks the
            // system to stop the service.
            this.stopSelf();
        }

        this.tratarIntencoes(intent);

        return super.onStartCommand(intent, flag, startId);
    }

    /**
     * The builder keeps fixed icons, title and text; criarNotificacao adds the action for each
     * state. The NotificationManager fetched here must exist before the first player state
     * callback, because criarNotificacao and createNotificationChannelRadio use it.
     */
    private void carregarNotificacao() {
        notificacaoBuilder = new NotificationCompat.Builder(this, this.channelId)
                .setShowWhen(false)
                .setColor(ContextCompat.getColor(this.getBaseContext(), R.color.colorWhite))
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentText("Web Rádio")
                .setContentTitle("Rádio Online");
        this.gerenciadorNotificacao = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.mediaPlayer != null) {
            // Stopping first moves the player to IDLE before it is released.
            this.pararRadio();
            this.mediaPlayer.release();
        }
        if (this.pararRadioReceiver != null) {
            unregisterReceiver(this.pararRadioReceiver);
        }
        if (this.mediaSession != null) {
            this.mediaSession.release();
        }
    }

    /**
     * Builds a fresh player for the stream URL. The data source uses an OkHttp client, a user
     * agent built from the class name, and this service as its metadata listener. The service
     * listens before prepare, so the player's state changes reach onPlayerStateChanged.
     * Play-when-ready starts playback as soon as data is buffered, which leads to READY and the
     * foreground notification.
     */
    private void carregarPlayer() {
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(new DefaultBandwidthMeter());
        ExtractorMediaSource mediaSource = new ExtractorMediaSource(
                Uri.parse(Constant.URL_STREAM_RADIO),
                new ShoutcastDataSourceFactory(
                        new OkHttpClient.Builder()
                                .build(),
                        Util.getUserAgent(this, this.getClass().getSimpleName()),
                        new DefaultBandwidthMeter(),
                        this),
                new DefaultExtractorsFactory(),
                handler,
                null);
        this.mediaPlayer = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(trackSelectionFactory));
        this.mediaPlayer.addListener(this);

        this.mediaPlayer.prepare(mediaSource);
        this.mediaPlayer.setPlayWhenReady(true);
    }

    private void carregarMediaSession() {
        if (this.gerenciadorMediaSession != null) return;

        this.gerenciadorMediaSession = (MediaSessionManager) getSystemService(MEDIA_SESSION_SERVICE);
        // The controller of this same session supplies controles, so tratarIntencoes ends up in
        // the callback set below.
        this.mediaSession = new MediaSessionCompat(getBaseContext(), "AudioPlayer");
        this.controles = this.mediaSession.getController().getTransportControls();

        Intent intent = new Intent(this, MainActivity.class);
        // Request code 0 and no flags. This activity is the one the session offers to open.
        PendingIntent ultimoIntencao = PendingIntent.getActivity(getBaseContext(), 0, intent, 0);

        this.mediaSession.setActive(true);
        this.mediaSession.setSessionActivity(ultimoIntencao);
        // These flags let the session receive media-button presses and transport-control commands.
        this.mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS | MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS);
        this.mediaSession.setCallback(new CallbackRadio(this));
    }

    public void iniciarRadio() {
        if (mediaPlayer == null)
            return;

        // Already playing or buffering means nothing to do. Otherwise the old player is released
        // and a new player and stream are built, which starts playback.
        if(this.mediaPlayer.getPlaybackState() == Player.STATE_READY
                || this.mediaPlayer.getPlaybackState() == Player.STATE_BUFFERING) {
            return;
        }
        // From any state other than READY or BUFFERING, the player is released and carregarPlayer
        // replaces mediaPlayer with a new player and stream.
        this.mediaPlayer.release();
        this.carregarPlayer();
    }

    public void pararRadio() {
        if (mediaPlayer == null)
            return;

        // stop is called only from READY or BUFFERING. It moves the player to STATE_IDLE, which
        // triggers removerNotificacao and the stop broadcast.
        if(this.mediaPlayer.getPlaybackState() == Player.STATE_READY
                || this.mediaPlayer.getPlaybackState() == Player.STATE_BUFFERING) {
            this.mediaPlayer.stop();
        }
    }

    // INICIADO: playing (foreground, stop action); PARADO: stopped (play action)
    private void criarNotificacao(int state) {
        createNotificationChannelRadio();

        notificacaoBuilder.mActions.clear();

        switch (state) {
            case Constant.PLAYBACK_STATUS_INICIADO:
                notificacaoBuilder
                        .addAction(R.drawable.ic_pause_circle_outline_black_48dp, "stop", this.acaoPlayback(Constant.PLAYBACK_STATUS_PARADO))
                        .setOngoing(true);
                // An ongoing notification that cannot be swiped away while the service runs in the
                // foreground.
                startForeground(11, notificacaoBuilder.build());
                emPrimeiroPlano = true;
                break;
            case Constant.PLAYBACK_STATUS_PARADO:
                notificacaoBuilder
                        .addAction(R.drawable.ic_play_circle_outline_black_48dp, "play", this.acaoPlayback(Constant.PLAYBACK_STATUS_INICIADO))
                        .setOngoing(false);
                Notification notification = notificacaoBuilder.build();
                // Posted outside the foreground and not ongoing, so the user can dismiss it.
                gerenciadorNotificacao.notify(11, notification);
                break;
        }
    }

    private void removerNotificacao() {
        // The flag is cleared before criarNotificacao so that createNotificationChannelRadio may
        // delete and recreate the channel; the same id is then posted again with a play action.
        stopForeground(true);
        emPrimeiroPlano = false;
        this.criarNotificacao(Constant.PLAYBACK_STATUS_PARADO);
    }

    /**
     * The returned intent comes back to this service's onStartCommand with a play or stop action,
     * and tratarIntencoes handles it there. The state doubles as the request code, and any other
     * value gives null.
     */
    private PendingIntent acaoPlayback(int state) {
        Intent playbackAction = new Intent(this, RadioService.class);
        switch (state) {
            case Constant.PLAYBACK_STATUS_INICIADO:
                //Play
                playbackAction.setAction(Constant.ACTION_PLAY_RADIO);
                return PendingIntent.getService(this, state, playbackAction, 0);
            case Constant.PLAYBACK_STATUS_PARADO:
                //Stop
                playbackAction.setAction(Constant.ACTION_STOP_RADIO);
                return PendingIntent.getService(this, state, playbackAction, 0);
            default:
                break;
        }
        return null;
    }

    private void tratarIntencoes(Intent intent) {
        // A start command without an action was handled in onStartCommand.
        if (intent == null || intent.getAction() == null || intent.getAction().equals(""))
            return;

        String intentAction = intent.getAction();
        // Both checks run, and an action that matches neither constant is ignored.
        if (intentAction.equals(Constant.ACTION_PLAY_RADIO)) {
            controles.play();
        }

        if (intentAction.equals(Constant.ACTION_STOP_RADIO)) {
            controles.stop();
        }
    }

    private void registrarRecebedoresBroadcast() {
        // Registered once; onDestroy unregisters it.
        if (pararRadioReceiver != null) return;
        pararRadioReceiver = new PararRadioBroadcastReceiver(this);
        registerReceiver(pararRadioReceiver , new IntentFilter(Constant.ACTION_STOP_MAIN_ACTIVITY));
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) { }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) { }

    @Override
    public void onLoadingChanged(boolean isLoading) { }

    /**
     * Only READY and IDLE are handled; BUFFERING and ENDED leave the notification as it is. IDLE
     * follows the stop call in pararRadio.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_READY:
                this.criarNotificacao(Constant.PLAYBACK_STATUS_INICIADO);
                sendBroadcast(new Intent(Constant.ACTION_PLAYING_RADIO));
                break;
            case Player.STATE_IDLE:
                this.removerNotificacao();
                sendBroadcast(new Intent(Constant.ACTION_STOP_RADIO));
                break;
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) { }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) { }

    @Override
    public void onPlayerError(ExoPlaybackException error) { }

    @Override
    public void onPositionDiscontinuity(int reason) { }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) { }

    @Override
    public void onSeekProcessed() { }


    @Override
    public void onMetadataReceived(Metadata metadata) { }

    public void createNotificationChannelRadio() {
        // Channels exist only from API 26, so below that the method does nothing. The channel uses
        // low importance.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //we create a notification channel for oreo or higher as shown below
            NotificationChannel channel = new NotificationChannel(this.channelId, this.channelId, NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("Rádio em execução");
            // The channel of a foreground service's notification can't be deleted.
            if (!emPrimeiroPlano) {
                gerenciadorNotificacao.deleteNotificationChannel(channel.getId());
            }
            gerenciadorNotificacao.createNotificationChannel(channel);
        }
    }

    /**
     * Holds the service handed in by onBind, so a bound client can call iniciarRadio or pararRadio
     * directly.
     */
    public class LocalBinder extends Binder {
        public RadioService Servico;

        public LocalBinder(RadioService servico) {
            Servico = servico;
        }
    }

    /**
     * Receives transport-control and media-button commands from the session and forwards play to
     * iniciarRadio and stop to pararRadio on the stored service.
     */
    public class CallbackRadio extends MediaSessionCompat.Callback {
        private RadioService servico;

        public CallbackRadio(RadioService servico) {
            this.servico = servico;
        }

        @Override
        public void onPlay() {
            super.onPlay();
            this.servico.iniciarRadio();
        }

        @Override
        public void onStop() {
            super.onStop();
            this.servico.pararRadio();
        }
    }
}
