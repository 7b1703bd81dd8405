/*
 * Process-wide singleton that keeps favourite stations in memory and saves them, along with the
 * full station list, as Gson JSON files in the app's internal files directory. initializeInstance
 * must run before getInstance, and the constructor loads the favourites from disk straight away.
 * Each add or remove of a favourite rewrites the whole favourites file. A single-permit semaphore
 * serializes this instance's file reads, writes and deletes.
 */
package com.quavilix.radiosapp.util;

import android.content.Context;
import android.util.Log;

import com.quavilix.radiosapp.model.Station;
import com.quavilix.radiosapp.service.StationList;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Scanner;
import java.util.concurrent.Semaphore;

/**
 * This class handles caching and storing cache files for stations and favorites
 */
public class CacheManager {

    public static final String TAG = "CacheManager";

    public static final String CACHE_FILE_STATIONS = "cache_file_stations";
    public static final String CACHE_FILE_FAVORITES = "cache_file_favorites";


    private static CacheManager sInstance;
    private Context mContext;

    private Semaphore mFileLock;
    private Gson mGson;

    private StationList mFavorites;

    /**
     * Later calls are ignored, so the first Context passed is the one kept.
     */
    public static synchronized void initializeInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CacheManager(context);
        }
    }

    public static synchronized CacheManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException(CacheManager.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }

        return sInstance;
    }

    private static synchronized void clearInstance() {
        sInstance = null;
    }

    /**
     * The in-memory favourites list is loaded from disk here; after that, changes are made in
     * memory first and then written out.
     */
    private CacheManager(Context context) {
        mContext = context;
        mFileLock = new Semaphore(1);
        mGson = new Gson();
        mFavorites = getFavoritesCached();
    }
    
    
    /**
     * Only drops the singleton reference; no files are deleted, and getInstance throws until
     * initializeInstance is called again.
     */
    public void clearCache() {
        clearInstance();
    }

    public StationList getFavorites() {
        return mFavorites;
    }
    
    public String getFavoritesCount() {
        return String.valueOf(mFavorites.getStationList().size());
    }
    
    /**
     * Toggles by id. If a favourite with the same id exists, that stored object is removed;
     * otherwise the given station is added. The full list is then saved. Calling this twice with
     * the same station restores the original list.
     */
    public void addOrRemoveFavorites(Station stationData) {
        Station station = getFavorite(stationData.getId());
        if(station != null)
            mFavorites.getStationList().remove(station);
        else
            mFavorites.getStationList().add(stationData);
        storeFavoriteListData(mFavorites);
    }
    
    /**
     * Linear search by id. The id argument must not be null because equals is called on it; stored
     * stations with a null id simply never match.
     */
    public Station getFavorite(String id) {
        Iterator<Station> iterator = mFavorites.getStationList().iterator();
        while(iterator.hasNext()) {
            Station station = iterator.next();
            if(id.equals(station.getId()))
                return station;
        }
        return null;
    }
    
    private void storeFavoriteListData(StationList data){
        if(data != null) {
            String jsonData = mGson.toJson(data);
            File cacheFile = new File(mContext.getFilesDir(), CACHE_FILE_FAVORITES);
            storeString(jsonData, cacheFile);
        }
    }

    public void storeStationListData(StationList data){
        if(data != null) {
            String jsonData = mGson.toJson(data);
            File cacheFile = new File(mContext.getFilesDir(), CACHE_FILE_STATIONS);
            storeString(jsonData, cacheFile);
        }
    }

    /**
     * Returns an empty list when no file exists or it holds nothing, for which Gson gives null.
     */
    public StationList getFavoritesCached(){
        File file = new File(mContext.getFilesDir(), CACHE_FILE_FAVORITES);
        StationList data = new StationList();
        data.initStationList();
        if(file.exists()) {
            String jsonValue = readDataFromFile(file);
            StationList cached = jsonValue == null ? null : mGson.fromJson(jsonValue, StationList.class);
            if(cached != null)
                data = cached;
        }
        return data;
    }

    /**
     * Unlike the favourites, this returns null when no file exists, the read fails or the file
     * holds nothing, so callers must handle null.
     */
    public StationList getStationsCached(){
        File file = new File(mContext.getFilesDir(), CACHE_FILE_STATIONS);
        StationList data = null;
        if(file.exists()) {
            String jsonValue = readDataFromFile(file);
            if(jsonValue != null)
                data = mGson.fromJson(jsonValue, StationList.class);
        }
        return data;
    }
    
    /**
     * Overwrites the file with the string's UTF-8 bytes. Errors are printed and swallowed, so
     * callers get no signal that a write failed.
     */
    private void storeString(String str, File file){
        try {
            mFileLock.acquire();
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(str.getBytes(Charset.forName("UTF-8")));
            } finally {
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            mFileLock.release();
        }
    }

    /**
     * Joins the lines without separators, which suits single-line JSON. Returns null if the file
     * cannot be opened or the wait for the lock is interrupted.
     */
    private String readDataFromFile(File file){
        String data = null;
        try {

            mFileLock.acquire();

            Scanner scanner = null;
            try {
                scanner = new Scanner(file, "UTF-8");
                StringBuffer buffer = new StringBuffer();
                while(scanner.hasNextLine()) {
                    buffer.append(scanner.nextLine());
                }

                data = buffer.toString();
            } finally {
                if(scanner != null)
                    scanner.close();
                mFileLock.release();
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Deletes the file under the same lock and logs whether the delete succeeded.
     */
    private void removeFile(File file){
        try {
            mFileLock.acquire();

            boolean deleted = file.delete();
            Log.d(TAG, "File deleted " + deleted);

            mFileLock.release();

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
