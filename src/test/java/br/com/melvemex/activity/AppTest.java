/*
 * Robolectric tests of MainActivity outside its lists: the contact cards, drawer navigation and
 * the back key with the drawer open. Each test launches a fresh activity through Host, which waits
 * for the loading view to hide. Each test then checks the views, the intents started and the
 * analytics hits the app's tracker recorded.
 */
package br.com.melvemex.activity;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import br.com.melvemex.Host;
import br.com.melvemex.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * JUnit makes a new test instance per test, so each test runs against its own StubServers.
     */
    @Rule
    public StubServers servers = new StubServers(new byte[1], 0);

    @Test
    public void contatoCardsSendEmailAndOpenTheSites() throws Exception {
        MainActivity activity = Host.launch(null);
        Host.open(activity, R.id.menu_contato);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutContato).getVisibility());
        assertFalse(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).isVisible());
        activity.findViewById(R.id.cardEmail).performClick();
        // getNextStartedActivity takes the started intents in order, so each click's intent is
        // read right after that click.
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:" + activity.getString(R.string.contato_email_val), email.getDataString());
        activity.findViewById(R.id.cardSite).performClick();
        assertEquals("http://" + activity.getString(R.string.contato_site_val),
                shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.cardExtra).performClick();
        assertEquals("http://" + activity.getString(R.string.contato_extra_val),
                shadowOf(activity).getNextStartedActivity().getDataString());
        // This event carries no label, so the hit reads "=null".
        assertTrue(Host.hits().contains("TAP CONTATO EXTRA=null"));
    }

    @Test
    public void aDrawerItemShowsItsSectionAndClosesTheDrawer() throws Exception {
        MainActivity activity = Host.launch(null);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opened without animation, so the drawer is fully open before the item is tapped.
        drawer.openDrawer(GravityCompat.START, false);

        Host.open(activity, R.id.menu_sobre);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutSobre).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recycler_view).getVisibility());
        assertFalse(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).isVisible());
        // Closing is animated: animateUntil steps 16 ms frames, up to 100, until the drawer
        // reports closed.
        Host.animateUntil(activity, () -> !drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(Host.hits().contains("TAP MENU=SOBRE"));
    }

    @Test
    public void backClosesAnOpenDrawerBeforeLeaving() throws Exception {
        MainActivity activity = Host.launch(null);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);

        // The first back only closes the drawer; the second, with the drawer shut, finishes the
        // activity.
        activity.onBackPressed();
        Host.animateUntil(activity, () -> !drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
