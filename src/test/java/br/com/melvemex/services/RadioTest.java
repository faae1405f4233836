/*
 * Robolectric tests of MainActivity's web radio button and RadioService: start, stop and restart
 * from the button, a tap while starting, the notification's stop and play actions, destroying the
 * bound activity, and stream metadata reaching the service. launch builds the activity and one
 * created service, then registers that service's binder so the activity's bindService connects to
 * the same instance the test inspects. Start commands the app requests are delivered by hand
 * through deliverStartCommand. Commands sent through the service's media controller reach the
 * session only through forwardTransportControl. Each check waits with Host.idleUntil for the
 * play/pause icon before asserting.
 */
package br.com.melvemex.services;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.View;
import android.widget.ImageView;

import br.com.melvemex.Host;
import br.com.melvemex.R;
import br.com.melvemex.activity.MainActivity;
import br.com.melvemex.shoutcast.Metadata;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTransportControls;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RadioTest {

    @Rule
    public StubServers servers = new StubServers(new byte[4000], 1000);

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Built once per test and reused for every start command, so the fields the test reads belong
     * to the same instance the activity binds to.
     */
    private ServiceController<RadioService> service;

    /** The host's part: the service exists to be bound, as Android would create it for bindService. */
    @Before
    public void launch() throws Exception {
        controller = Host.start(null);
        activity = controller.get();
        service = Robolectric.buildService(RadioService.class).create();
        Application app = RuntimeEnvironment.getApplication();
        // From here, binding to the RadioService component yields this instance's binder instead
        // of a fresh service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RadioService.class),
                service.get().onBind(null));
    }

    /** The host's part: delivers the start command that the app (or a notification) asked for. */
    private void deliverStartCommand(int startId) {
        List<Intent> all = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
        // Takes the newest started intent, since the intents of earlier starts stay in the list.
        Intent started = all.get(all.size() - 1);
        assertEquals(RadioService.class.getName(), started.getComponent().getClassName());
        // Each call in a test passes a new startId, counting 1, 2, 3 in order.
        service.withIntent(started).startCommand(0, startId);
    }

    /**
     * The system's part, which Robolectric leaves out: hands the command that the media session's
     * controller was given on to the session, as Android's media session service does.
     */
    private void forwardTransportControl() {
        RadioService radio = service.get();
        // Reaches the framework TransportControls held inside the service's compat controller
        // field controles, whose shadow records the action last performed on it.
        Object controls = ReflectionHelpers.getField(ReflectionHelpers.getField(radio, "controles"), "mControlsObj");
        long action = ((ShadowTransportControls) Shadow.extract(controls)).getLastPerformedAction();
        Object session = ((MediaSessionCompat) ReflectionHelpers.getField(radio, "mediaSession")).getMediaSession();
        // ACTION_STOP maps to dispatchStop and every other action to dispatchPlay, so only stop
        // and play are forwarded; RemoteUserInfo stands for the caller the session is told about.
        ReflectionHelpers.callInstanceMethod(session, action == PlaybackState.ACTION_STOP ? "dispatchStop" : "dispatchPlay",
                ReflectionHelpers.ClassParameter.from(MediaSessionManager.RemoteUserInfo.class,
                        new MediaSessionManager.RemoteUserInfo("android", 0, 0)));
    }

    private int icon() {
        // Gives the resource id the play/pause image's drawable came from, compared against the
        // play and pause drawables.
        return shadowOf(((ImageView) activity.findViewById(R.id.imagePlayPause)).getDrawable()).getCreatedFromResId();
    }

    private Notification.Action notificationAction() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the first action of notification 11, the id the first test asserts for the
        // service's foreground notification.
        return shadowOf(manager).getNotification(11).actions[0];
    }

    @Test
    public void theRadioButtonStartsAndStopsTheRadio() throws Exception {
        activity.findViewById(R.id.btnWebRadio).performClick();
        // The progress bar appears at the click itself, before any start command is delivered.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.prgRadio).getVisibility());
        deliverStartCommand(1);

        // Once the icon turns to pause, the progress bar must be gone, the player READY and the
        // notification offering stop.
        Host.idleUntil(() -> icon() == R.drawable.ic_pause_circle_outline_black_48dp);
        assertEquals(View.GONE, activity.findViewById(R.id.prgRadio).getVisibility());
        assertEquals(Player.STATE_READY, service.get().mediaPlayer.getPlaybackState());
        assertEquals(11, shadowOf(service.get()).getLastForegroundNotificationId());
        assertEquals("stop", notificationAction().title);

        // A second click stops: play icon, player IDLE, foreground stopped, notification offering
        // play, activity unbound with one connection recorded as unbound.
        activity.findViewById(R.id.btnWebRadio).performClick();
        Host.idleUntil(() -> icon() == R.drawable.ic_play_circle_outline_black_48dp);
        assertEquals(Player.STATE_IDLE, service.get().mediaPlayer.getPlaybackState());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertEquals("play", notificationAction().title);
        assertFalse(activity.ServiceBound);
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());

        // A third click restarts with startId 2; afterwards the stop request still has exactly one
        // receiver, not one per start.
        activity.findViewById(R.id.btnWebRadio).performClick();
        deliverStartCommand(2);
        Host.idleUntil(() -> icon() == R.drawable.ic_pause_circle_outline_black_48dp);
        assertEquals(View.GONE, activity.findViewById(R.id.prgRadio).getVisibility());
        assertEquals(Player.STATE_READY, service.get().mediaPlayer.getPlaybackState());
        assertEquals("stop", notificationAction().title);
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(STOP_REQUEST).size());
    }

    /**
     * Broadcast action whose receiver the tests count after a restart and expect gone after
     * destruction.
     */
    private static final Intent STOP_REQUEST = new Intent("br.com.melvemex.actmain.actionstopmainactivity");

    @Test
    public void aTapWhileStartingOnlyShowsAToast() throws Exception {
        activity.findViewById(R.id.btnWebRadio).performClick();
        int started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().size();
        // No start command was delivered, so the first start is still in progress; this tap must
        // show the toast and start no further service.
        activity.findViewById(R.id.btnWebRadio).performClick();

        assertEquals("Aguarde enquanto estamos iniciando a Rádio", ShadowToast.getTextOfLatestToast());
        assertEquals(started, shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().size());
    }

    @Test
    public void theNotificationActionsStopAndPlayTheRadio() throws Exception {
        activity.findViewById(R.id.btnWebRadio).performClick();
        deliverStartCommand(1);
        Host.idleUntil(() -> icon() == R.drawable.ic_pause_circle_outline_black_48dp);

        // The PendingIntent asks to start the service again; after its start command is delivered,
        // the action the service performed on its controller is forwarded to the session.
        notificationAction().actionIntent.send();
        deliverStartCommand(2);
        forwardTransportControl();
        Host.idleUntil(() -> icon() == R.drawable.ic_play_circle_outline_black_48dp);
        assertEquals(Player.STATE_IDLE, service.get().mediaPlayer.getPlaybackState());
        assertEquals("play", notificationAction().title);

        notificationAction().actionIntent.send();
        deliverStartCommand(3);
        forwardTransportControl();
        // A play that came first (a media button) is still buffering when the notification's arrives.
        service.get().iniciarRadio();
        SimpleExoPlayer buffering = service.get().mediaPlayer;
        Host.idleUntil(() -> icon() == R.drawable.ic_pause_circle_outline_black_48dp);
        // The notification's play must reuse the player already buffering rather than prepare a
        // new one.
        assertSame(buffering, service.get().mediaPlayer);
        assertEquals(Player.STATE_READY, service.get().mediaPlayer.getPlaybackState());
        assertEquals("stop", notificationAction().title);
    }

    @Test
    public void destroyingTheActivityWhileBoundStopsTheService() throws Exception {
        activity.findViewById(R.id.btnWebRadio).performClick();
        deliverStartCommand(1);
        Host.idleUntil(() -> activity.ServiceBound);

        // Destroying the activity while bound must make the service stop itself.
        controller.destroy();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // After the service is destroyed, neither the activity's stop-request receiver nor the
        // service's stop-radio receiver may remain registered.
        service.destroy();
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(shadowOf(app).hasReceiverForIntent(STOP_REQUEST));
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("br.com.melvemex.servicoradio.actionstopradio")));
    }

    /** RadioService as the app has it, but for keeping the metadata it is handed. */
    public static class ListeningRadioService extends RadioService {
        /**
         * Copy-on-write because metadata may be added from the stub player's loader thread while
         * idleUntil reads the list on the test thread.
         */
        final List<Metadata> metadata = new CopyOnWriteArrayList<>();

        @Override
        public void onMetadataReceived(Metadata meta) {
            metadata.add(meta);
        }
    }

    @Test
    public void streamMetadataReachesTheService() throws Exception {
        servers.shoutcast.setTitle("Hino 1", "http://r.example");
        // Started directly with a start command, without any activity, so only the service's own
        // playback can deliver the title set above.
        ListeningRadioService radio = Robolectric.buildService(ListeningRadioService.class).create().startCommand(0, 1).get();

        Host.idleUntil(() -> !radio.metadata.isEmpty());
        assertEquals("Hino 1", radio.metadata.get(0).getStreamTitle());
        assertEquals("http://r.example", radio.metadata.get(0).getStreamUrl());
    }
}
