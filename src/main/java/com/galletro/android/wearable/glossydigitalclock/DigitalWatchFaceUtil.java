/*
 * Holds the watch face's process-wide state as public static fields, and reads and writes the
 * face's config as a Wearable data item at PATH_WITH_FEATURE. Reading takes two asynchronous
 * steps: fetchConfigDataMap first asks for the local node's id, then fetches the item addressed to
 * that node, and answers through FetchConfigDataMapCallback with either the stored map or an empty
 * one. overwriteKeysInConfigDataMap builds on that fetch: it merges new keys over the stored map,
 * and putConfigDataItem then writes the whole map back.
 */
package com.galletro.android.wearable.glossydigitalclock;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

/**
 * The watch side of DigitalWatchUtil: the face's shared state, and the config data item at
 * "/watchfacecfg/Simple" on the watch's own node.
 */
public class DigitalWatchFaceUtil extends DigitalWatchUtil {
    /**
     * This is a path only. Reads add the local node id as the URI authority, so they fetch only
     * this node's copy; writes through PutDataMapRequest.create are made from this node.
     */
    public static final String PATH_WITH_FEATURE = "/watchfacecfg/Simple";

    /**
     * The static fields below start from the defaults declared in DigitalWatchUtil, and are shared
     * by every part of the process that reads or assigns them.
     */
    public static String currentThemeName = THEME_KEY_DEFAULT;
    /**
     * Stays null until a theme object is assigned, so readers must allow for null.
     */
    public static Theme currentTheme = null;
    public static ItemsSet currentThemeSet = null;

    public static float compassAngle = 0;
    public static int batteryLevel = 0;
    /**
     * Parsed when the class first loads, so these defaults must be whole-number strings; otherwise
     * class initialisation fails with NumberFormatException.
     */
    public static int phoneBatteryLevel = Integer.parseInt(PHONEBATTERY_KEY_DEFAULT);

    public static int currentSteps = 0;
    public static int currentStepsCount = 0;
    public static int currentStepDetected = 0;
    public static int stepsPerDay = Integer.parseInt(STEPSGOAL_KEY_DEFAULT);
    public static int steplen = Integer.parseInt(STEPLEN_KEY_DEFAULT);
    public static String steplenunit = STEPLENUNIT_KEY_DEFAULT;
    public static String stepunit = STEPSUNIT_KEY_DEFAULT;
    public static int currentHeartRate = 0;

    public static boolean pedometerPresents = true;
    public static boolean stepDetectorPresents = true;
    public static boolean compassPresents = true;
    public static boolean heartRatePresents = true;

    public static String weathericon = WEATHERICON_KEY_DEFAULT;
    public static String weathertemp = WEATHERTEMP_KEY_DEFAULT;
    public static String weathertempmin = "n/a";
    public static String weathertempmax = "n/a";
    public static String weatherhumidity = WEATHERHUMIDITY_KEY_DEFAULT;
    public static String weatherwinddirection = WEATHERWINDDIRECTION_DEFAULT;
    public static String weatherwindspeed = WEATHERWINDSPEED_KEY_DEFAULT;
    public static String weatherpressure = WEATHERPRESSURE_KEY_DEFAULT;
    public static String weatherpressureunit = "hPa";
    public static String weathersunrise = WEATHERSUNRISE_KEY_DEFAULT;
    public static String weathersunset = WEATHERSUNSET_KEY_DEFAULT;
    public static String weathername = "n/a";
    public static String weatherforecast = "";
    /**
     * True only when the default reads "yes" in any letter case; any other default starts the face
     * with weathercelsius false.
     */
    public static boolean weathercelsius = WEATHERCELSIUS_KEY_DEFAULT.equalsIgnoreCase("yes");

    public static int missedcalls = 0;
    public static int unreadsms = 0;
    public static int todayevents = 0;
    public static int unreadgmail = 0;

    public static boolean ignoreambientmode = false;
    /** Wake lock timeout in milliseconds, taken when the face becomes visible. */
    public static int wakeLockTime = 0;

    /**
     * Receives the result of fetchConfigDataMap once both asynchronous calls have completed.
     */
    public interface FetchConfigDataMapCallback {
        void onConfigDataMapFetched(DataMap config);
    }

    /**
     * Hands the stored config to the callback, or an empty DataMap when none is stored yet.
     */
    public static void fetchConfigDataMap(final GoogleApiClient client,
                                          final FetchConfigDataMapCallback callback) {
        Wearable.NodeApi.getLocalNode(client).setResultCallback(
                new ResultCallback<NodeApi.GetLocalNodeResult>() {
                    @Override
                    public void onResult(NodeApi.GetLocalNodeResult result) {
                        Uri uri = new Uri.Builder().scheme("wear").path(PATH_WITH_FEATURE)
                                .authority(result.getNode().getId()).build();
                        Wearable.DataApi.getDataItem(client, uri).setResultCallback(
                                new ResultCallback<DataApi.DataItemResult>() {
                                    @Override
                                    public void onResult(DataApi.DataItemResult dataItemResult) {
                                        DataItem item = dataItemResult.getDataItem();
                                        // A failed status and a missing item are treated alike:
                                        // the callback gets an empty DataMap. Callers therefore
                                        // see "nothing stored" in both cases and must supply their
                                        // own defaults.
                                        if (dataItemResult.getStatus().isSuccess() && item != null) {
                                            callback.onConfigDataMapFetched(DataMapItem.fromDataItem(item).getDataMap());
                                        } else {
                                            callback.onConfigDataMapFetched(new DataMap());
                                        }
                                    }
                                });
                    }
                });
    }

    /**
     * Puts the given keys over the stored config and stores it again.
     */
    public static void overwriteKeysInConfigDataMap(final GoogleApiClient client,
                                                    final DataMap configKeysToOverwrite) {
        fetchConfigDataMap(client, new FetchConfigDataMapCallback() {
            @Override
            public void onConfigDataMapFetched(DataMap currentConfig) {
                // Copies into a fresh map so the fetched one is left unchanged. Putting the
                // overrides second makes each of their keys win; for example, stored {a:1,b:2}
                // with overrides {b:3} is written as {a:1,b:3}.
                DataMap overwrittenConfig = new DataMap();
                overwrittenConfig.putAll(currentConfig);
                overwrittenConfig.putAll(configKeysToOverwrite);
                putConfigDataItem(client, overwrittenConfig);
            }
        });
    }

    /**
     * Writes newConfig as the whole item, so any key missing from it is gone from the stored
     * config; use overwriteKeysInConfigDataMap to change only some keys. The returned result is
     * not awaited.
     */
    public static void putConfigDataItem(GoogleApiClient client, DataMap newConfig) {
        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(PATH_WITH_FEATURE);
        putDataMapRequest.getDataMap().putAll(newConfig);
        Wearable.DataApi.putDataItem(client, putDataMapRequest.asPutDataRequest());
    }
}
