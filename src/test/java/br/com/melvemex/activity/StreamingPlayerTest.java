/*
 * Robolectric tests of the StreamingPlayer activity, reached as a user reaches it: from a tap on
 * an Audios row, whose started intent builds the player. Robolectric's media player is told how
 * long the media at URL lasts and how long it takes to prepare. A create listener keeps the
 * MediaPlayer the activity makes, so tests can drive it and check its state. Tests cover playback
 * starting by itself, the time labels and seek bar, pause and resume, buffering, reaching the end,
 * a stream that fails, and release on destroy, including destroy before preparation ends.
 */
package br.com.melvemex.activity;

import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import br.com.melvemex.Host;
import br.com.melvemex.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Installs DeviceMediaPlayer as the shadow of every MediaPlayer in these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StreamingPlayerTest.DeviceMediaPlayer.class)
public class StreamingPlayerTest {

    /**
     * The host's MediaPlayer as a device has it: setDataSource out of its state throws
     * IllegalStateException and leaves the player as it was (Robolectric's would go on).
     */
    @Implements(MediaPlayer.class)
    public static class DeviceMediaPlayer extends ShadowMediaPlayer {
        @Implementation
        @Override
        protected void setDataSource(String path) throws IOException {
            if (getState() != State.IDLE) {
                throw new IllegalStateException("setDataSource in state " + getState());
            }
            super.setDataSource(path);
        }
    }

    private static final String URL = "http://ws.example/hino.mp3";

    @Rule
    public StubServers servers = new StubServers(new byte[1], 0);

    /**
     * Set by the create listener, so a test can reach the MediaPlayer the activity created.
     */
    private final AtomicReference<MediaPlayer> created = new AtomicReference<>();

    /** Opens the player as the app does, from a tap on an Audios row. */
    private ActivityController<StreamingPlayer> openPlayer(int preparationDelay) throws Exception {
        servers.webservice.serve("mp3.php", "[{'titulo': 'Hino da Graça', 'url': '" + URL + "'}]");
        // The host's part: the media at the URL lasts 2 min 5 s (a negative delay never prepares).
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(125000, preparationDelay));
        // Registered before launch so it catches the player made when the activity starts.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created.set(player));
        MainActivity main = Host.launch(null);
        Host.open(main, R.id.menu_audios);
        Host.row(main, 0).performClick();
        // Built from the very intent MainActivity started, so the extras arrive as the app sends
        // them.
        return Robolectric.buildActivity(StreamingPlayer.class, shadowOf(main).getNextStartedActivity())
                .create().start().resume().visible();
    }

    @Test
    public void playsByItselfAndTogglesSeeksAndBuffers() throws Exception {
        StreamingPlayer activity = openPlayer(1000).get();
        MediaPlayer player = created.get();
        ImageButton button = activity.findViewById(R.id.ButtonTestPlayPause);
        SeekBar seekBar = activity.findViewById(R.id.SeekBarTestPlay);
        assertEquals("Hino da Graça", ((TextView) activity.findViewById(R.id.txtTitulo)).getText());
        assertTrue(Host.hits().contains("screen:StreamingPlayer"));

        long start = SystemClock.uptimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("the screen isn't held while the stream prepares", start + 100, SystemClock.uptimeMillis());
        // 1.1 s have passed in all, so the 1000 ms preparation has ended and playback has started
        // with no tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(player.isPlaying());
        // 125000 ms is 125 s, shown as minutes and seconds: 02:05.
        assertEquals("02:05", ((TextView) activity.findViewById(R.id.txtDuracao)).getText());
        assertEquals(R.drawable.ic_pause_circle_outline_black_48dp, shadowOf(button.getDrawable()).getCreatedFromResId());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        assertEquals("00:25", ((TextView) activity.findViewById(R.id.txtReproduzido)).getText());
        // About 25.1 s played of 125 s is 20.08 %, and the bar shows 20: progress is a percentage
        // of the duration.
        assertEquals(20, seekBar.getProgress());

        seekBar.setProgress(40);
        seekBar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // 40 % of 125000 ms is 50000 ms; the seek is applied once the touch is handled and the
        // looper has run.
        assertEquals(50000, player.getCurrentPosition());

        // The host's part: the buffering update goes to the listener the player was given.
        ((MediaPlayer.OnBufferingUpdateListener) ReflectionHelpers.getField(player, "mOnBufferingUpdateListener"))
                .onBufferingUpdate(player, 60);
        // The buffered percentage goes straight to the bar's secondary progress.
        assertEquals(60, seekBar.getSecondaryProgress());

        button.performClick();
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.ic_play_circle_outline_black_48dp, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        assertTrue(player.isPlaying());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(80));
        // From the 50 s seek, 80 s more passes the 125 s end, so playback has stopped and the
        // button is back to play.
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.ic_play_circle_outline_black_48dp, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aStreamThatCannotBeReachedIsReported() throws Exception {
        // A negative delay never prepares, so the error below arrives while the player is still
        // preparing.
        openPlayer(-1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The host's part: the player reports that the stream could not be read.
        ((ShadowMediaPlayer) Shadow.extract(created.get())).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);

        assertFalse(created.get().isPlaying());
        assertEquals("Não foi possível tocar o áudio", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void releasesOnDestroy() throws Exception {
        // A delay of 0 prepares as soon as the looper runs; END after destroy means the player was
        // released.
        ActivityController<StreamingPlayer> controller = openPlayer(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        controller.destroy();
        assertEquals(ShadowMediaPlayer.State.END, ((ShadowMediaPlayer) Shadow.extract(created.get())).getState());
    }

    @Test
    public void closedBeforeItStartsItNeverPlays() throws Exception {
        // Destroyed before the looper has run the preparation; after a further second the player
        // is still END, so playback never started.
        openPlayer(0).destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(ShadowMediaPlayer.State.END, ((ShadowMediaPlayer) Shadow.extract(created.get())).getState());
    }
}
