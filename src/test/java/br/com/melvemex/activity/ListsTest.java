/*
 * Robolectric tests of MainActivity's list sections (videos, audios, churches, events) and of its
 * search, against answers loaded into the stub servers before each test. Tests switch sections
 * from the drawer, read the rows as joined texts, tap rows and check the intents started, the
 * analytics hits and the messages shown in the window. Several tests launch a second MainActivity
 * with an ACTION_SEARCH intent, which filters the section last opened, and check that each screen
 * keeps its own lists. The last test calls Webservice.get directly against a socket that never
 * replies.
 */
package br.com.melvemex.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import br.com.melvemex.Host;
import br.com.melvemex.R;
import br.com.melvemex.bean.WsResponse;
import br.com.melvemex.util.Webservice;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    @Rule
    public StubServers servers = new StubServers(new byte[1], 0);

    /**
     * Runs before every test. A test may serve a path again afterwards, and later requests then
     * get the new answer, as reopeningASectionReusesItsListUntilASearch relies on.
     */
    @Before
    public void serveData() throws Exception {
        servers.webservice.serve("mp3.php", "[{'titulo': 'Hino da Graça', 'url': 'http://ws.example/hino.mp3'},"
                + "{'titulo': 'Oração da Manhã', 'url': 'http://ws.example/oracao.mp3'}]");
        // 'Rua AB' has 6 characters and 'Rua A' 5, one on each side of the more-than-five rule
        // tested below.
        servers.webservice.serve("igrejas.php", "[{'nome': 'Central', 'endereco': 'Rua AB'},"
                + "{'nome': 'Sem endereço', 'endereco': 'Rua A'}]");
        servers.webservice.serve("eventos.php", "[{'titulo': 'Congresso', 'descricao': 'Jovens', 'local': 'Central',"
                + " 'data_hora': '2027-01-15 19:30', 'url': 'http://a.bc'},"
                + "{'titulo': 'Vigília', 'descricao': 'Oração', 'local': 'Central', 'data_hora': '2027-02-05 22:00',"
                + " 'url': 'http://abc'}]");
        // 55 videos and a playlist, newest first: more than the 50 of one page
        StringBuilder items = new StringBuilder("[{'id': {'kind': 'youtube#playlist', 'playlistId': 'pl'}, 'snippet':"
                + " {'channelId': 'YOUR_CHANNEL_ID', 'publishedAt': '2026-12-16T11:00:00Z', 'title': 'Lista'}}");
        // Builds v00 to v54, published 10:00 to 10:54, so v54 has the latest time and is expected
        // as row 0; the playlist item comes first in the array but must not become a row.
        for (int i = 0; i < 55; i++) {
            items.append(String.format(",{'id': {'kind': 'youtube#video', 'videoId': 'v%02d'}, 'snippet': {'channelId':"
                    + " 'YOUR_CHANNEL_ID', 'publishedAt': '2026-12-16T10:%02d:00Z', 'title': 'Vídeo %02d', 'description':"
                    + " 'Culto', 'thumbnails': {'default': {'url': 'https://i.example/%02d.jpg'}}}}", i, i, i, i));
        }
        // All 56 items go into one answer; the test then expects 55 rows, every video and no
        // playlist.
        servers.youtube.serve(items.append("]").toString());
    }

    @Test
    public void videosReadEveryPageAndATapOpensYoutube() throws Exception {
        MainActivity activity = Host.launch(null);
        Host.open(activity, R.id.menu_videos);

        assertEquals(55, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        // A row joins title, description and publishedAt, the date shown exactly as served.
        assertEquals("Vídeo 54 | Culto | 2026-12-16T10:54:00Z", Host.rows(activity).get(0));
        Host.row(activity, 0).performClick();
        Intent youtube = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, youtube.getAction());
        assertEquals("https://www.youtube.com/watch?v=v54", youtube.getDataString());
        // A video tap also vibrates the device for 50 ms.
        assertEquals(50, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertTrue(Host.hits().contains("VISUALIZAÇÃO VIDEO=v54"));
    }

    @Test
    public void anAudioTapOpensTheStreamingPlayer() throws Exception {
        MainActivity activity = Host.launch(null);
        Host.open(activity, R.id.menu_audios);

        // Audio rows show only the title.
        assertEquals(Arrays.asList("Hino da Graça", "Oração da Manhã"), Host.rows(activity));
        Host.row(activity, 1).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(StreamingPlayer.class.getName(), player.getComponent().getClassName());
        // The player gets the title and URL through the extras mp3_titulo and mp3_url.
        assertEquals("Oração da Manhã", player.getStringExtra("mp3_titulo"));
        assertEquals("http://ws.example/oracao.mp3", player.getStringExtra("mp3_url"));
    }

    @Test
    public void anIgrejaOpensMapsOnlyWithAnAddressOfMoreThanFiveCharacters() throws Exception {
        MainActivity activity = Host.launch(null);
        Host.open(activity, R.id.menu_igrejas);

        assertEquals(Arrays.asList("Central | Rua AB", "Sem endereço | Rua A"), Host.rows(activity));
        Host.row(activity, 0).performClick();
        // The address goes into the maps URL as given, with no encoding of its space.
        assertEquals("http://maps.google.com/maps?daddr=Rua AB", shadowOf(activity).getNextStartedActivity().getDataString());
        Host.row(activity, 1).performClick();
        // The message can appear after more main-looper work, so the test idles until the window's
        // texts contain it.
        Host.idleUntil(() -> Host.texts(activity.getWindow().getDecorView())
                .contains(activity.getString(R.string.igreja_sem_url)));
        // The first tap's intent was already taken, so null here means the second tap started
        // nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anEventoOpensTheBrowserOnlyWithAUrlOfMoreThanTenCharacters() throws Exception {
        MainActivity activity = Host.launch(null);
        Host.open(activity, R.id.menu_eventos);

        assertEquals("Congresso | Jovens | Central | 2027-01-15 19:30", Host.rows(activity).get(0));
        Host.row(activity, 0).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://a.bc", browser.getDataString());
        Host.row(activity, 1).performClick();
        Host.idleUntil(() -> Host.texts(activity.getWindow().getDecorView())
                .contains(activity.getString(R.string.evento_sem_url)));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aSearchFiltersTheRememberedSectionIgnoringCaseAndAccents() throws Exception {
        MainActivity activity = Host.launch(null);
        Host.open(activity, R.id.menu_eventos);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.search).isVisible());

        // Called directly instead of through Host.open, so the search item can be checked before
        // loading finishes.
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view))
                .getMenu().findItem(R.id.menu_audios));
        assertFalse("hidden while loading", toolbar.getMenu().findItem(R.id.search).isVisible());
        Host.idleUntil(() -> toolbar.getMenu().findItem(R.id.search).isVisible());

        // The search screen filters Audios, the section last opened, and "ORACAO" matches "Oração
        // da Manhã" despite case and accents.
        MainActivity search = Host.launch(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "ORACAO"));
        assertEquals(Collections.singletonList("Oração da Manhã"), Host.rows(search));
        assertTrue(Host.hits().contains("BUSCA AUDIOS=ORACAO"));
    }

    @Test
    public void backFromASearchTheEarlierScreenShowsItsOwnSections() throws Exception {
        MainActivity activity = Host.launch(null);
        Host.open(activity, R.id.menu_audios);
        MainActivity search = Host.launch(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "hino"));

        // The earlier screen still switches among its own sections, while the search screen keeps
        // only its filtered row.
        Host.open(activity, R.id.menu_igrejas);
        assertEquals(Arrays.asList("Central | Rua AB", "Sem endereço | Rua A"), Host.rows(activity));
        assertEquals(Collections.singletonList("Hino da Graça"), Host.rows(search));
        Host.open(activity, R.id.menu_audios);
        assertEquals(Arrays.asList("Hino da Graça", "Oração da Manhã"), Host.rows(activity));
    }

    @Test
    public void reopeningASectionReusesItsListUntilASearch() throws Exception {
        MainActivity activity = Host.launch(null);
        Host.open(activity, R.id.menu_audios);
        // Replaces the answer after Audios was loaded once, to tell a cached list from a fresh
        // fetch.
        servers.webservice.serve("mp3.php", "[{'titulo': 'Novo Hino', 'url': 'http://ws.example/novo.mp3'},"
                + "{'titulo': 'Novo Louvor', 'url': 'http://ws.example/louvor.mp3'}]");

        Host.open(activity, R.id.menu_audios);
        // Reopening the section shows the first list, so it was not fetched again.
        assertEquals(Arrays.asList("Hino da Graça", "Oração da Manhã"), Host.rows(activity));

        MainActivity search = Host.launch(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "hino"));
        // The search does fetch again, so it finds "Novo Hino" from the replaced answer, and
        // reopening Audios on that screen shows the full new list.
        assertEquals(Collections.singletonList("Novo Hino"), Host.rows(search));
        Host.open(search, R.id.menu_audios);
        assertEquals(Arrays.asList("Novo Hino", "Novo Louvor"), Host.rows(search));
    }

    @Test
    public void aServerAnswerThatIsNotJsonLeavesAnEmptyList() throws Exception {
        servers.webservice.serve("eventos.php", "not json");
        MainActivity activity = Host.launch(null);
        Host.open(activity, R.id.menu_eventos);

        // An answer that is not JSON gives zero rows rather than an error.
        assertEquals(Collections.emptyList(), Host.rows(activity));
    }

    @Test
    public void aServerThatNeverAnswersIsGivenUpAfterTheTimeout() throws Exception {
        // Port 0 takes any free port. Connections are queued but nothing is ever written back, so
        // Webservice.get waits until its own timeout.
        try (ServerSocket silent = new ServerSocket(0)) {
            // Run on another thread so the wait is bounded: if Webservice.get took longer than 40
            // s, get would throw and the test would fail.
            Future<WsResponse> answer = Executors.newSingleThreadExecutor()
                    .submit(() -> Webservice.get("http://localhost:" + silent.getLocalPort() + "/"));
            assertNull(answer.get(40, TimeUnit.SECONDS).getJsonObject());
        }
    }
}
