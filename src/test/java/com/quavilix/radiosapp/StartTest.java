/*
 * Starts the app from its launch activity under Robolectric to check the splash screen's paths.
 * With the server up, the splash downloads and caches the station list, clears the first-run flag
 * and moves on to MainActivity. Without the server, it shows the check_network alert and stays.
 * Leaving the splash early must cancel both its timed wait and its download. Two further tests
 * call helpers directly: the XML converter, with and without a UTF-8 byte order mark, and
 * StationList's region counting and lookup.
 */
package com.quavilix.radiosapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.quavilix.radiosapp.activity.MainActivity;
import com.quavilix.radiosapp.activity.SplashScreenActivity;
import com.quavilix.radiosapp.model.Station;
import com.quavilix.radiosapp.service.StationList;
import com.quavilix.radiosapp.util.CacheManager;
import com.quavilix.radiosapp.util.MySimpleXmlConverter;
import com.quavilix.radiosapp.util.PreferencesManager;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import retrofit.mime.TypedByteArray;
import stationsserver.StationsServer;

/** The splash's first-run download, a later start, and a start without server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        Host.registerRadioService();
    }

    @After
    public void tearDown() throws Exception {
        Host.reset();
    }

    /**
     * Host.launch must yield the splash, and runScreen then drives it before the caller checks
     * what it started or showed.
     */
    private static Activity startSplash() throws Exception {
        Activity splash = Host.launch();
        assertTrue(splash instanceof SplashScreenActivity);
        Host.runScreen(splash);
        return splash;
    }

    @Test
    public void firstStartDownloadsTheListAndLaterStartsDoNot() throws Exception {
        // The server is stopped in finally so that a failing splash run does not leave it bound.
        // The cache is checked only after the server has stopped.
        StationsServer server = Host.startServer(Host.STATIONS);
        Activity splash;
        try {
            splash = startSplash();
        } finally {
            server.stop();
        }
        assertTrue(Host.next(splash) instanceof MainActivity);
        assertTrue(splash.isFinishing());
        // 14 is the number of stations the server returns for this first request over
        // Host.STATIONS.
        assertEquals(14, CacheManager.getInstance().getStationsCached().getStationList().size());
        assertEquals(false, PreferencesManager.getInstance().isFirstTime());

        // The second start runs with the server already stopped, so reaching MainActivity shows
        // that the cached list is used without a download.
        assertTrue(Host.next(startSplash()) instanceof MainActivity);
    }

    @Test
    public void withoutServerTheSplashAlertsAndStays() throws Exception {
        // No server is started in this test, so the download fails.
        Activity splash = startSplash();
        assertEquals(splash.getString(R.string.check_network),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        // The first-run flag stays set after the failure.
        assertTrue(PreferencesManager.getInstance().isFirstTime());
    }

    @Test
    public void leavingTheSplashCancelsItsWaitAndItsDownload() throws Exception {
        // When it is not the first run, the splash only waits before moving on. Leaving it and
        // then letting a second of looper time pass must start nothing.
        PreferencesManager.getInstance().setFirstTime(false);
        Activity left = Robolectric.buildActivity(SplashScreenActivity.class).setup().pause().stop().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(null, shadowOf(left).getNextStartedActivity());

        PreferencesManager.getInstance().setFirstTime(true);
        // A server that takes the request and answers nothing until the splash is gone.
        try (ServerSocket silent = new ServerSocket(Host.serverPort())) {
            ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
            // This second of looper time lets the splash send its request to the socket, which
            // never answers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            splash.pause().stop().destroy();
        }
        // After destroy the socket closes and the download fails on its own thread. Half a second
        // and a looper idle let any failure callback run, yet no alert may appear.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void converterSkipsAByteOrderMark() throws Exception {
        // One station with cc ID and rn Bali; the test reads only its name.
        String xml = "<data><station id=\"1\" name=\"A\" dial=\"\" type=\"\" image=\"\" status=\"\" cc=\"ID\" cn=\"\""
                + " rn=\"Bali\" streaming1URL=\"\" streaming1Type=\"\" streaming2URL=\"\" streaming2Type=\"\" lastUpdate=\"\"/></data>";
        byte[] plain = xml.getBytes(StandardCharsets.UTF_8);
        // The same bytes prefixed with EF BB BF, the UTF-8 byte order mark. Both arrays must parse
        // to a station named A.
        byte[] bom = new byte[plain.length + 3];
        bom[0] = (byte) 0xEF;
        bom[1] = (byte) 0xBB;
        bom[2] = (byte) 0xBF;
        System.arraycopy(plain, 0, bom, 3, plain.length);
        for (byte[] body : Arrays.asList(plain, bom)) {
            StationList list = (StationList) new MySimpleXmlConverter()
                    .fromBody(new TypedByteArray("text/xml", body), StationList.class);
            assertEquals("A", list.getStationList().get(0).getName());
        }
    }

    @Test
    public void regionsAreCountedSortedAndMatchedExactly() {
        StationList list = new StationList();
        list.initStationList();
        for (String region : new String[] {"Jawa", "Bali", "Jawa", "jawa"}) {
            Station station = new Station();
            station.setRn(region);
            list.getStationList().add(station);
        }
        // Regions are counted as written, so "Jawa" and "jawa" stay separate. The order Bali,
        // Jawa, jawa follows plain string comparison, where uppercase letters sort before
        // lowercase ones.
        assertEquals("[Bali (1), Jawa (2), jawa (1)]", list.getRegions().toString());
        // The lookup matches case-sensitively, which gives 2 stations rather than 3.
        assertEquals(2, list.getStationListByRegion("Jawa").size());
    }
}
