package com.quavilix.radiosapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.quavilix.radiosapp.service.ApiClient;
import com.quavilix.radiosapp.service.RadioService;
import com.quavilix.radiosapp.util.CacheManager;
import com.quavilix.radiosapp.util.PreferencesManager;

import java.lang.reflect.Field;
import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stationsserver.StationsServer;

/**
 * Does the host's part under Robolectric, for AppStart and the tests: registers RadioService for
 * binding, starts activities as Android would and runs the main looper.
 */
public final class Host {

    public static final Path STATIONS = Paths.get("stubs/server/stations.xml");

    private Host() {
    }

    public static RadioService registerRadioService() {
        Application app = RuntimeEnvironment.getApplication();
        RadioService service = Robolectric.setupService(RadioService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RadioService.class), service.onBind(null));
        return service;
    }

    /** Builds the manifest's launcher activity. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return build(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Builds the activity that the given one started last, or gives null. */
    public static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : build(intent);
    }

    public static Activity build(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    public static boolean idleUntil(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper for a second, then until the activity starts another or an alert shows. */
    public static void runScreen(final Activity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null
                || ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    /** The port of the server_url setting. */
    public static int serverPort() {
        return URI.create(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort();
    }

    public static StationsServer startServer(Path data) throws Exception {
        return StationsServer.start(serverPort(), data);
    }

    /** Caches the country's stations as the first start does, from the stations server. */
    public static void cacheStations() throws Exception {
        StationsServer server = startServer(STATIONS);
        try {
            CacheManager.getInstance().storeStationListData(new ApiClient(RuntimeEnvironment.getApplication())
                    .getStations("ID", "2010-01-01").toBlocking().first());
        } finally {
            server.stop();
        }
    }

    /** Drops the app's singletons, so that the next test's RadioApp sets them up anew. */
    public static void reset() throws Exception {
        CacheManager.getInstance().clearCache();
        Field field = PreferencesManager.class.getDeclaredField("sInstance");
        field.setAccessible(true);
        field.set(null, null);
    }
}
