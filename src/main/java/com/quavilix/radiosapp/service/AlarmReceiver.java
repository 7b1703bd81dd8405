package com.quavilix.radiosapp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quavilix.radiosapp.RadioApp;
import com.quavilix.radiosapp.model.Station;
import com.quavilix.radiosapp.util.CacheManager;
import com.quavilix.radiosapp.util.PreferencesManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Sent by MainActivity's alarm while the app is in the background. Merges the stations changed
 * since the last update into the cached list; an error or an empty answer changes nothing.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        RadioApp app = (RadioApp) context.getApplicationContext();
        new ApiClient(context)
                .getStations(app.getAppCountryId(), PreferencesManager.getInstance().getLastUpdate())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<StationList>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(StationList updates) {
                        StationList cached = CacheManager.getInstance().getStationsCached();
                        if (cached == null) {
                            cached = updates;
                        } else {
                            merge(cached.getStationList(), updates.getStationList());
                        }
                        CacheManager.getInstance().storeStationListData(cached);
                        PreferencesManager.getInstance().setLastUpdate(
                                new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
                    }
                });
    }

    /**
     * A station with the same id is replaced in place; a new one is added at the end.
     */
    private static void merge(List<Station> stations, List<Station> updates) {
        next:
        for (Station update : updates) {
            for (int i = 0; i < stations.size(); i++) {
                if (stations.get(i).getId().equals(update.getId())) {
                    stations.set(i, update);
                    continue next;
                }
            }
            stations.add(update);
        }
    }
}
