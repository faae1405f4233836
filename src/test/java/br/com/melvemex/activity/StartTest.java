/*
 * Checks the first launch of MainActivity: Videos is the checked drawer item, and the toolbar
 * serves as the support action bar, so a title set on the bar shows on it. The launch also records
 * an ABERTURA APP event and a screen view named MainActivity.
 */
package br.com.melvemex.activity;

import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;

import br.com.melvemex.Host;
import br.com.melvemex.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public StubServers servers = new StubServers(new byte[1], 0);

    @Test
    public void firstLaunchShowsVideosWithTheToolbarAsActionBar() throws Exception {
        MainActivity activity = Host.launch(null);

        NavigationView drawer = activity.findViewById(R.id.nav_view);
        assertEquals(R.id.menu_videos, drawer.getCheckedItem().getItemId());
        activity.getSupportActionBar().setTitle("Título");
        assertEquals("Título", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        // The label is empty, so the hit ends in "=".
        assertTrue(Host.hits().contains("ABERTURA APP="));
        assertTrue(Host.hits().contains("screen:MainActivity"));
    }
}
