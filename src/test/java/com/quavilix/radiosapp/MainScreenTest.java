/*
 * Tests MainActivity's drawer and station list, with the stub stations cached and RadioService
 * registered before the activity is built. Helpers read the drawer's and the station list's
 * ListViews from their fragments, list the rows as toString text and click rows by that text.
 * settle steps the looper and the drawer's scrolling so that its slide ends without drawing. The
 * assertions compare row text, the toolbar title, the drawer's state and the activities started.
 */
package com.quavilix.radiosapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ListView;

import com.quavilix.radiosapp.activity.ContactUsActivity;
import com.quavilix.radiosapp.activity.MainActivity;
import com.quavilix.radiosapp.activity.PlayerActivity;
import com.quavilix.radiosapp.model.Station;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The drawer, the station list and Contact us. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.registerRadioService();
        Host.cacheStations();
        main = (MainActivity) Host.build(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    @After
    public void tearDown() throws Exception {
        Host.reset();
    }

    private ListView drawerList() {
        // The drawer fragment's view is the ListView it builds itself.
        return (ListView) main.getFragmentManager().findFragmentById(R.id.fragment_drawer).getView();
    }

    private ListView stationList() {
        // Idles first so that a fragment transaction queued by the last selection is applied
        // before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) main.getFragmentManager().findFragmentByTag("StationListFragment").getView();
    }

    private static List<String> entries(ListView list) {
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            entries.add(list.getAdapter().getItem(i).toString());
        }
        return entries;
    }

    private static void click(ListView list, String entry) {
        // Finds the row by its text, so the entry must match the row exactly, count included.
        int position = entries(list).indexOf(entry);
        // No row view is passed; the fragments' click listeners use only the position.
        list.performItemClick(null, position, position);
    }

    /** Runs the drawer's slide to its end, which nothing draws here. */
    private DrawerLayout settle() {
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer);
        // 50 steps of 20 ms give one second of simulated time.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Advances the drawer's settling, as drawing a frame would.
            drawer.computeScroll();
        }
        return drawer;
    }

    @Test
    public void drawerListsFavoritesRegionsAndContactUsAndTheFirstRegionIsSelected() {
        // The counts come from the cached regions, and Favorites is 0 because nothing has been
        // favorited.
        assertEquals("[Favorites (0), Bali (3), Jakarta (7), Jawa Barat (2), Jawa Timur (1), Sumatera Utara (1), Contact us]",
                entries(drawerList()).toString());
        // setup selected Bali as the first region, so its three stations show, followed by the
        // more row.
        assertEquals("[Bali Dewata FM, Radio Denpasar, Kuta Wave, More stations]", entries(stationList()).toString());
    }

    @Test
    public void choosingARegionShowsItsStations() {
        click(drawerList(), "Jawa Barat (2)");
        assertEquals("Jawa Barat", ((Toolbar) main.findViewById(R.id.toolbar_actionbar)).getTitle());
        assertEquals("[Suara Bandung, Radio Priangan, More stations]", entries(stationList()).toString());
        // With no favorites, only the more row is left.
        click(drawerList(), "Favorites (0)");
        assertEquals("[More stations]", entries(stationList()).toString());
    }

    @Test
    public void moreStationsOpensTheDrawerWhichHidesTheKeyboardAndBackClosesIt() {
        InputMethodManager imm = (InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is shown first, so the test can see the open drawer hide it.
        imm.showSoftInput(stationList(), 0);
        click(stationList(), "More stations");
        assertTrue(settle().isDrawerOpen(drawerList()));
        assertFalse(shadowOf(imm).isSoftInputVisible());

        // Back closes the open drawer instead of finishing the activity.
        main.onBackPressed();
        assertFalse(settle().isDrawerOpen(drawerList()));
        assertFalse(main.isFinishing());

        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar_actionbar);
        // The toolbar's navigation button is its ImageButton child; clicking it opens the drawer
        // through the toggle.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(settle().isDrawerOpen(drawerList()));
    }

    @Test
    public void choosingAStationStartsItsPlayer() {
        click(stationList(), "Kuta Wave");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        // The chosen station reaches PlayerActivity as a Parcelable extra.
        assertEquals("Kuta Wave", ((Station) intent.getParcelableExtra(PlayerActivity.EXTRA_STATION)).getName());
    }

    @Test
    public void contactUsStartsContactUsActivity() {
        click(drawerList(), "Contact us");
        assertEquals(ContactUsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
