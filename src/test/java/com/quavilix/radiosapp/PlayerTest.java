/*
 * Tests the player screen end to end under Robolectric against a local StationsServer. setUp
 * registers the RadioService, caches the station list and starts the server over Host.STATIONS.
 * tearDown pauses the radio, stops the server and calls Host.reset. The radio reports its states
 * from a thread of its own, so tests that need sound go through awaitPlaying rather than idling
 * the looper once. Screens are read back through the drawable resource an image was created from,
 * the drawer's first adapter item, and the intents and toasts that the shadows record.
 */
package com.quavilix.radiosapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mosteknoloji.radiostreams.core.radio.HTTPRadio;
import com.quavilix.radiosapp.activity.MainActivity;
import com.quavilix.radiosapp.activity.PlayerActivity;
import com.quavilix.radiosapp.model.Station;
import com.quavilix.radiosapp.service.RadioService;
import com.quavilix.radiosapp.util.CacheManager;
import com.quavilix.radiosapp.util.PreferencesManager;
import com.software.shell.fab.ActionButton;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stationsserver.StationsServer;

/**
 * The player against the stand-in stations server: play and pause, stream errors, favorites,
 * sharing, volume, the now-playing bar and the interstitial.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * The Robolectric application, used here as the Context for intents, files, strings and the
     * audio service.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set in setUp and paused in tearDown. Tests read the current HTTPRadio through it, which is
     * why playing() checks getRadio() for null.
     */
    private RadioService service;
    private StationsServer server;
    /**
     * Read from the cache after Host.cacheStations, so tests pick stations by index from the same
     * list the app loads.
     */
    private List<Station> stations;

    @Before
    public void setUp() throws Exception {
        service = Host.registerRadioService();
        Host.cacheStations();
        stations = CacheManager.getInstance().getStationsCached().getStationList();
        server = Host.startServer(Host.STATIONS);
    }

    @After
    public void tearDown() throws Exception {
        // JUnit runs @After even when setUp threw, so service or server may still be null here.
        if (service != null) {
            service.pauseRadioState();
        }
        if (server != null) {
            server.stop();
        }
        Host.reset();
    }

    /**
     * Builds the player through Host.build with the station under EXTRA_STATION, the same key the
     * later tests read back from the intents the player and the main bar start.
     */
    private PlayerActivity player(Station station) throws Exception {
        return (PlayerActivity) Host.build(new Intent(app, PlayerActivity.class)
                .putExtra(PlayerActivity.EXTRA_STATION, station));
    }

    /**
     * setup() takes MainActivity through create, start, postCreate and resume, so its views and
     * drawer fragment exist when this returns.
     */
    private ActivityController<MainActivity> main() {
        return Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
    }

    /**
     * True only while the service holds a radio in the PLAYING state. The null check covers the
     * time before the service has created a radio.
     */
    private boolean playing() {
        return service.getRadio() != null && service.getRadio().isPlaying();
    }

    /** Waits for PLAYING, then lets the state's UI update that the radio thread posts run too. */
    private void awaitPlaying() throws Exception {
        assertTrue(Host.idleUntil(this::playing));
        // The radio thread sets its state before it calls the listener, so playing() can turn true
        // first. This pause gives the listener time to post its UI work before the looper is
        // drained again.
        Thread.sleep(100);
        Host.idleUntil(() -> true);
    }

    /**
     * Returns the drawable resource id that the view's image came from, so assertions compare
     * against R.drawable ids. ActionButton keeps its image apart from ImageView, hence the two
     * branches; any other view type fails the cast.
     */
    private static int icon(Activity activity, int id) {
        View view = activity.findViewById(id);
        return shadowOf(view instanceof ActionButton ? ((ActionButton) view).getImage()
                : ((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /**
     * The drawer fragment's view is the ListView itself, and the text of its first item carries
     * the favorites count, for example "Favorites (1)".
     */
    private static String favorites(MainActivity main) {
        ListView drawer = (ListView) main.getFragmentManager().findFragmentById(R.id.fragment_drawer).getView();
        return drawer.getAdapter().getItem(0).toString();
    }

    @Test
    public void playsPausesAndPlaysAgain() throws Exception {
        PlayerActivity player = player(stations.get(0));
        awaitPlaying();
        assertEquals(R.drawable.ic_av_pause, icon(player, R.id.play_button));

        // Kept so the checks after the click read the same radio object that the click paused.
        HTTPRadio radio = service.getRadio();
        player.findViewById(R.id.play_button).performClick();
        // No idling happens between the click and these checks, so the pause has to take effect
        // synchronously.
        assertTrue(radio.isPaused());
        assertFalse(service.isPlaying());
        assertEquals(R.drawable.ic_av_play_arrow, icon(player, R.id.play_button));

        // Confirms the button is still visible after pausing, so the second click follows a path a
        // user could take.
        assertTrue(player.findViewById(R.id.play_button).isShown());
        player.findViewById(R.id.play_button).performClick();
        awaitPlaying();
        assertEquals(R.drawable.ic_av_pause, icon(player, R.id.play_button));

        // A playRadioState call during playback must leave isPlaying() false, and this is checked
        // without idling.
        service.playRadioState();
        assertFalse(service.isPlaying());
    }

    @Test
    public void unreachableStreamShowsNetworkError() throws Exception {
        // A station built by hand whose only stream points at port 1 on localhost. The connection
        // there is expected to fail, which leads into the network error path. Gson parses this
        // single-quoted, unquoted-key JSON because fromJson reads leniently.
        Station station = new Gson().fromJson("{id:'999',name:'Nowhere',rn:'Jakarta',image:'999.png',"
                + "streaming1URL:'http://localhost:1/x'}", Station.class);
        PlayerActivity player = player(station);
        // The toast follows a failure on the radio thread, so the test waits for it instead of
        // idling once.
        assertTrue(Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals(app.getString(R.string.error3), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_av_play_arrow, icon(player, R.id.play_button));
        assertFalse(service.isPlaying());
    }

    @Test
    public void heartTogglesFavoriteKeptOnDiskAndCountedInDrawer() throws Exception {
        Station station = stations.get(0);
        // An empty favorites file and a freshly initialised cache make the drawer start at
        // "Favorites (0)" from disk rather than from earlier state.
        new File(app.getFilesDir(), CacheManager.CACHE_FILE_FAVORITES).createNewFile();
        CacheManager.getInstance().clearCache();
        CacheManager.initializeInstance(app);
        MainActivity main = main().get();
        assertEquals("Favorites (0)", favorites(main));
        main.onStationSelected(station);
        // Peeked rather than taken, so Host.next can still open it. receiveResult later needs this
        // same intent to deliver the player's result to main.
        Intent request = shadowOf(main).peekNextStartedActivity();
        PlayerActivity player = (PlayerActivity) Host.next(main);
        View heart = player.findViewById(R.id.favorite_action);

        // The three clicks add, remove and add again, so the station ends as a favorite. Each step
        // is checked in the cache and by the heart's icon.
        heart.performClick();
        assertNotNull(CacheManager.getInstance().getFavorite(station.getId()));
        assertEquals(R.drawable.ic_action_favorite_red, icon(player, R.id.favorite_action));
        heart.performClick();
        assertNull(CacheManager.getInstance().getFavorite(station.getId()));
        assertEquals(R.drawable.ic_action_favorite_outline, icon(player, R.id.favorite_action));
        heart.performClick();

        player.finish();
        // Even a RESULT_CANCELED return must make main refresh its drawer count, here from 0 to 1.
        shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals("Favorites (1)", favorites(main));

        // Clearing and re-initialising the cache reloads the favorites from the file, which shows
        // that the last click was written to disk.
        CacheManager.getInstance().clearCache();
        CacheManager.initializeInstance(app);
        assertNotNull(CacheManager.getInstance().getFavorite(station.getId()));
    }

    @Test
    public void shareSendsNameAndStream() throws Exception {
        Station station = stations.get(0);
        PlayerActivity player = player(station);
        player.findViewById(R.id.share_action).performClick();
        Intent sent = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertEquals(station.getName() + ": " + station.getStreaming1URL(), sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sliderSetsVolumeAndIconAndKeysMoveSlider() throws Exception {
        PlayerActivity player = player(stations.get(0));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        SeekBar slider = (SeekBar) player.findViewById(R.id.slider);
        // Each pair is a slider position and the volume icon expected for it: 11 shows volume up,
        // 10 shows volume down and 0 shows off, so the switch from down to up lies between 10 and
        // 11.
        int[][] cases = {{11, R.drawable.ic_av_volume_up_gray}, {10, R.drawable.ic_av_volume_down_gray},
                {0, R.drawable.ic_av_volume_off_gray}};
        for (int[] c : cases) {
            slider.setProgress(c[0]);
            // The slider sets the music stream volume to the same number, with no scaling.
            assertEquals(c[0], audio.getStreamVolume(AudioManager.STREAM_MUSIC));
            assertEquals(c[1], icon(player, R.id.volume));
        }

        // With the system volume set to 3 beforehand, key-up must copy that volume into the
        // slider, so it reads 3, and report the key as handled.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        assertTrue(player.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(3, slider.getProgress());
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void listsFiveOfTheRegionAndOpensTheChosenOne() throws Exception {
        Station station = stations.get(0);
        PlayerActivity player = player(station);
        // The region list is found as the first child of the container, so a change to that layout
        // breaks this lookup.
        ListView list = (ListView) ((ViewGroup) player.findViewById(R.id.container)).getChildAt(0);
        assertEquals(5, list.getAdapter().getCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(station.getRn(), ((Station) list.getAdapter().getItem(i)).getRn());
        }

        Station chosen = (Station) list.getAdapter().getItem(3);
        // A click on position 3 with a null view must open a new player for that item's station.
        // The player then finishes itself, as the last assertion checks.
        list.performItemClick(null, 3, 3);
        Intent next = shadowOf(player).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(chosen.getId(), ((Station) next.getParcelableExtra(PlayerActivity.EXTRA_STATION)).getId());
        assertTrue(player.isFinishing());
    }

    @Test
    public void mainShowsNowPlayingBarThatOpensThePlayer() throws Exception {
        Station station = stations.get(1);
        ActivityController<MainActivity> controller = main();
        MainActivity main = controller.get();
        assertEquals(View.GONE, main.findViewById(R.id.status_layout).getVisibility());
        main.onStationSelected(station);
        // Main is paused and stopped before the player opens, as happens when another activity
        // covers it, so the bar has to be rebuilt on restart.
        controller.pause().stop();
        PlayerActivity player = (PlayerActivity) Host.next(main);
        awaitPlaying();

        player.finish();
        controller.restart().resume();
        // The bar can turn visible only after a posted update, hence the idling until it is
        // VISIBLE before the assertions.
        Host.idleUntil(() -> main.findViewById(R.id.status_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.status_layout).getVisibility());
        assertEquals(station.getName(), ((TextView) main.findViewById(R.id.description)).getText().toString());

        // Tapping the bar must reopen the player for the station that was playing.
        main.findViewById(R.id.status_layout).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(station.getId(), ((Station) next.getParcelableExtra(PlayerActivity.EXTRA_STATION)).getId());
    }

    @Test
    public void thirdPlayShowsInterstitialAndRestoresVolume() throws Exception {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Volume 9 is the value the radio's volume must be back at once the interstitial has
        // closed.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
        // Plays stations 1 to 3 in turn. The play counter reads 1, then 2, then wraps to 0 on the
        // third play (i % 3 gives 1, 2, 0), which is the play that shows the interstitial.
        for (int i = 1; i <= 3; i++) {
            player(stations.get(i));
            // Copied into a local because the lambda needs an effectively final value, and i
            // changes on each pass.
            int count = i % 3;
            assertTrue(Host.idleUntil(() -> playing() && PreferencesManager.getInstance().getCount() == count));
        }
        // The radio has no volume getter here, so reflection reads its private volume field. The
        // field must hold 9f, the stream volume set above.
        Field volume = HTTPRadio.class.getDeclaredField("volume");
        volume.setAccessible(true);
        assertEquals(9f, volume.getFloat(service.getRadio()), 0f);
    }
}
