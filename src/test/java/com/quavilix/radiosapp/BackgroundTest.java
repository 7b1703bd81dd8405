/*
 * Tests AlarmReceiver and RateThisApp under Robolectric. Each test starts with the stations cached
 * from the stub server through Host, and tearDown clears the cache and the PreferencesManager
 * singleton so that no state carries into the next test. The receiver tests serve chosen data on
 * the server_url port and compare the cached list's toString before and after. The rate tests fake
 * elapsed days by moving the stored install time back, then count the dialogs shown.
 */
package com.quavilix.radiosapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.quavilix.radiosapp.activity.MainActivity;
import com.quavilix.radiosapp.service.AlarmReceiver;
import com.quavilix.radiosapp.util.CacheManager;
import com.quavilix.radiosapp.util.PreferencesManager;
import com.quavilix.radiosapp.util.RateThisApp;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import stationsserver.StationsServer;

/** The background update and the rate dialog. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Every cached() call below relies on this list being present.
        Host.cacheStations();
    }

    @After
    public void tearDown() throws Exception {
        Host.reset();
    }

    /** Sends the receiver and gives its request the time it takes. */
    private void receive() throws Exception {
        // onReceive returns once it has subscribed on the io scheduler; the two-second sleep lets
        // the request and the merge finish in the background before the test reads the cache.
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
        Thread.sleep(2000);
    }

    private String cached() {
        return CacheManager.getInstance().getStationsCached().getStationList().toString();
    }

    @Test
    public void theAlarmIsSetWhileMainActivityIsInTheBackground() {
        // MainActivity binds to RadioService, so the service is registered before setup.
        Host.registerRadioService();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // No alarm is set while the activity is in the foreground.
        assertEquals(null, shadowOf(alarmManager).getNextScheduledAlarm());
        main.pause();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        // A daily repeat whose first trigger is about one minute after pause, give or take a
        // second.
        assertEquals(24 * 60 * 60 * 1000L, alarm.getIntervalMs());
        assertEquals(60 * 1000, alarm.getTriggerAtMs() - System.currentTimeMillis(), 1000);
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // Resuming cancels the alarm again.
        main.resume();
        assertEquals(null, shadowOf(alarmManager).getNextScheduledAlarm());
    }

    @Test
    public void theReceiverMergesChangedAndNewStations() throws Exception {
        // The receiver sends this date; the edited file below dates the renamed station and the
        // new one after it.
        PreferencesManager.getInstance().setLastUpdate("2020-01-01");
        // Renames one station, moves its date to 2021 and appends a new Bali station, so the
        // answer holds one changed station and one new one.
        String data = new String(Files.readAllBytes(Host.STATIONS), StandardCharsets.UTF_8)
                .replace("\"Suara Jakarta\"", "\"Suara Jakarta Baru\"")
                .replace("lastUpdate=\"2016-01-10 10:00:00\"", "lastUpdate=\"2021-01-01 10:00:00\"")
                .replace("</data>", "<station id=\"601\" name=\"Radio Baru\" dial=\"\" type=\"\" image=\"\" status=\"\""
                        + " cc=\"ID\" cn=\"\" rn=\"Bali\" streaming1URL=\"\" streaming1Type=\"\" streaming2URL=\"\""
                        + " streaming2Type=\"\" lastUpdate=\"2021-01-02 10:00:00\"/></data>");
        Path changed = Files.createTempFile("stations", ".xml");
        Files.write(changed, data.getBytes(StandardCharsets.UTF_8));
        String before = cached();
        StationsServer server = Host.startServer(changed);
        try {
            receive();
        } finally {
            server.stop();
        }
        // The changed station is replaced where it stood, here first in the list, and the new one
        // goes last; today's date is stored as the last update.
        assertEquals(before.replace("[Suara Jakarta,", "[Suara Jakarta Baru,").replace("]", ", Radio Baru]"), cached());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()),
                PreferencesManager.getInstance().getLastUpdate());
    }

    @Test
    public void anErrorOrAnEmptyAnswerChangesNothing() throws Exception {
        String before = cached();
        // No server is on the port yet, so this request fails.
        receive();
        PreferencesManager.getInstance().setLastUpdate("2020-01-01");
        // The test expects an empty answer for this date from the unedited file.
        StationsServer server = Host.startServer(Host.STATIONS);
        try {
            receive();
        } finally {
            server.stop();
        }
        assertEquals(before, cached());
        // The unchanged date shows that neither the failed request nor the empty answer stored
        // anything.
        assertEquals("2020-01-01", PreferencesManager.getInstance().getLastUpdate());
    }

    /**
     * Counts only dialogs, and the shown-dialog list keeps growing through a test, so the result
     * is the total shown so far.
     */
    private int dialogsAfterStarts(Activity activity, int starts, int days) {
        for (int i = 0; i < starts; i++) {
            RateThisApp.onStart(activity);
        }
        // Moves the first start back by the days given.
        SharedPreferences pref = activity.getSharedPreferences("com.radios.app.RATE_THIS_APP", Context.MODE_PRIVATE);
        // Shifts add up across calls: 6 days, then 0, then 1 puts the install 7 days back.
        pref.edit().putLong("install_date", pref.getLong("install_date", 0) - days * 24 * 60 * 60 * 1000L).commit();
        RateThisApp.showRateDialogIfNeeded(activity);
        return ShadowDialog.getShownDialogs().size();
    }

    private static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idles the looper so that the button's click handler has run before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theRateDialogWaitsAndNoThanksEndsIt() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        assertEquals(0, dialogsAfterStarts(activity, 10, 6));
        assertEquals(0, dialogsAfterStarts(activity, 0, 0));
        // 10 starts from before and now 7 days, so the dialog appears.
        assertEquals(1, dialogsAfterStarts(activity, 0, 1));
        click(AlertDialog.BUTTON_NEUTRAL);
        // Later has reset the count to 0, so 9 starts stay below 10 and nothing new is shown.
        assertEquals(1, dialogsAfterStarts(activity, 9, 7));
        // The tenth start, with the 7 days already set, brings the second dialog.
        assertEquals(2, dialogsAfterStarts(activity, 1, 0));
        click(AlertDialog.BUTTON_NEGATIVE);
        // After No thanks, no number of starts or days shows it again.
        assertEquals(2, dialogsAfterStarts(activity, 20, 30));
    }

    @Test
    public void rateOpensTheStorePage() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        assertEquals(1, dialogsAfterStarts(activity, 10, 7));
        click(AlertDialog.BUTTON_POSITIVE);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getData().toString().endsWith("id=" + BuildConfig.APPLICATION_ID));
    }
}
