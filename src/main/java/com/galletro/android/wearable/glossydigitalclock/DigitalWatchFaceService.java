/*
 * Runs a canvas watch face whose layout comes from an XML description inside a zip asset. onCreate
 * loads that zip, walks the XML into a FaceConfig of items, tables, rows, cells and scripts,
 * restores per-item state from SharedPreferences, and starts the sensors that visible items need.
 * onDraw advances the stopwatch and refreshes the next alarm, then asks each configured item to
 * draw itself at a scale derived from the canvas size. Taps are mapped to an item, whose type may
 * trigger a built-in action and whose command string runs through the small command language in
 * execCmdLine. Settings sent from the phone as DataMap keys arrive through the Wearable Data API
 * and are handled by the same helpers. Sensor readings and most settings are stored in static
 * fields of DigitalWatchFaceUtil, where drawing code reads them.
 */
package com.galletro.android.wearable.glossydigitalclock;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.text.format.Time;
import android.util.Log;
import android.util.SparseArray;
import android.util.Xml;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Creates the Engine and holds the wake lock and the parsed FaceConfig at service level, so both
 * belong to the service rather than to one engine and are read by every engine handler below.
 */
public class DigitalWatchFaceService extends CanvasWatchFaceService {
    private static final String TAG = "DigitalWatchFaceService";

    private static final Typeface BOLD_TYPEFACE =
            Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
    private static final Typeface NORMAL_TYPEFACE =
            Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);

    /**
     * Update rate in milliseconds for interactive mode. We update once a second since seconds are
     * displayed in interactive mode.
     */
    private static final long NORMAL_UPDATE_RATE_MS = 1000;
    /**
     * Tick period used while the "smoothsecond" setting is true: ten redraws a second, so
     * second-based items can move between whole seconds.
     */
    private static final long SMOOTH_UPDATE_RATE_MS = 100;

    /**
     * Tick period while the stopwatch runs. At 10 ms the handler can redraw up to 100 times a
     * second, so the millisecond digits computed in onDraw visibly advance.
     */
    private static final long TIMER_UPDATE_RATE_MS = 10;
    /**
     * Update rate in milliseconds for mute mode. We update every minute, like in ambient mode.
     */
    private static final long MUTE_UPDATE_RATE_MS = TimeUnit.MINUTES.toMillis(1);

    // Key for building comm channel message
    public static final String REQ_PHONEBATTERY_INFO = "reqBatInfo";
    /**
     * Created in onCreate and acquired with a timeout of DigitalWatchFaceUtil.wakeLockTime
     * whenever the face becomes visible or leaves ambient mode; onDestroy releases it only if it
     * is still held.
     */
    PowerManager.WakeLock wakeLock;
    /**
     * Stays null until the XML "config" element is closed during parsing. onTapCommand,
     * onApplyWindowInsets and several command helpers read it directly, so they depend on onCreate
     * having parsed a config element.
     */
    FaceConfig clockConfig = null;
    @Override
    public Engine onCreateEngine() {
        // Each Engine reads and writes the service-level clockConfig and wakeLock rather than
        // fields of its own, so any engines created here share them.
        return new Engine();
    }
    /**
     * Reads the persist.sys.country system property through getprop. Returns the first output
     * line, or "" when the command fails or prints nothing.
     */
    String currentCountry() {
        String country = null;
        try {

            // Runs getprop as a child process and reads one line of its output. The result is not
            // cached: each call starts a new process, and the config parser below can call this up
            // to six times in one condition.
            Process proc = Runtime.getRuntime().exec(new String[] { "getprop", "persist.sys.country" });
            BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            country = reader.readLine();
            proc.destroy();
        } catch (IOException e) {
            e.printStackTrace(); }


        return country != null ? country : ""; }

    void Buzz() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // The array follows the vibrate(long[], int) layout: wait 0 ms, vibrate 500 ms, pause 50
        // ms, vibrate 300 ms, played once because the repeat index is -1.
        long[] vibrationPattern = {0, 500, 50, 300};
        //-1 - don't repeat
        final int indexInPatternToRepeat = -1;
        vibrator.vibrate(vibrationPattern, indexInPatternToRepeat); }

    /**
     * Records a lap as "lap;mm:ss.ms". For example, at 2 min 5 s 432 ms with two laps stored, it
     * adds "3;02:05.432". The "timerlaps" source starts afresh with the text "lap;time" on first use
     * and after a clear, which leaves it with no data.
     */
    void timer_lap() {
        Source src = clockConfig.getSource("timerlaps");
        if (src == null || src.getData() == null){
            clockConfig.setSource("timerlaps","lap;time");
            src = clockConfig.getSource("timerlaps");
        }
        // Save last rec time
        clockConfig.timer_lastlap_msecs = clockConfig.timer_msecs;
        clockConfig.timer_lastlap_secs = clockConfig.timer_secs;
        clockConfig.timer_lastlap_mins = clockConfig.timer_mins;
        // Minutes are not wrapped into hours here, because onDraw computes timer_mins as total
        // seconds divided by 60. For example, 3,723,000 elapsed ms gives 3723 s, so 62 minutes and
        // 3 seconds, and the record reads "3;62:03.000" for a third lap.
        String srcrec = String.format("%d;%02d:%02d.%03d",src.count+1,clockConfig.timer_mins,clockConfig.timer_secs,clockConfig.timer_msecs);
        src.addRecord(srcrec);
    }

    /**
     * Implements the Data API listener, both connection callbacks and the sensor listener in one
     * class, so it can pass itself to GoogleApiClient, Wearable.DataApi and SensorManager.
     */
    private class Engine extends CanvasWatchFaceService.Engine implements
            DataApi.DataListener, GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener,SensorEventListener {
        /**
         * The only message mUpdateTimeHandler handles. updateTimer removes pending copies before
         * posting a new one, so one chain of delayed ticks runs at a time.
         */
        static final int MSG_UPDATE_TIME = 0;

        Paint mBackgroundPaint;

        /**
         * Read from the properties bundle in onPropertiesChanged and forced to false when
         * DigitalWatchFaceUtil.ignoreambientmode is set.
         */
        boolean mLowBitAmbient;
        /**
         * Tracks whether the interruption filter is INTERRUPTION_FILTER_NONE; a change of this
         * flag triggers a redraw.
         */
        boolean mMute;
        /**
         * Changed only through setInteractiveUpdateRateMs, by mute mode, the smooth-second setting
         * and the stopwatch, so whichever caller set it last wins. For example, pausing the
         * stopwatch returns it to 1000 ms even if smooth seconds had set 100 ms.
         */
        long mInteractiveUpdateRateMs = NORMAL_UPDATE_RATE_MS;
        /**
         * Time of the last phone battery request sent while the tick rate is faster than
         * NORMAL_UPDATE_RATE_MS; the handler uses it to space those requests at least 2000 ms
         * apart.
         */
        long lastUpdateMs = 0;
        /**
         * Set on every frame to the larger canvas side, and mHeight is copied from it, so the face
         * is always laid out as a square.
         */
        float mWidth;
        float mHeight;
        /**
         * Recomputed on every frame in onDraw from mWidth and mHeight.
         */
        final PointF mWatchCenter =new PointF();
        /**
         * Created in onCreate. The tick handler and the time-zone receiver refresh it, and the
         * step-detector branch of onSensorChanged compares its yearDay with the stored step date.
         */
        Time mTime;

        /**
         * These sensor lookups run again in onCreate. A null result means the device lacks that
         * sensor type; onCreate records it in a DigitalWatchFaceUtil presence flag, which
         * startStopLinkedSensors checks before registering.
         */
        private SensorManager mSensorManager = (SensorManager) getApplicationContext().getSystemService(SENSOR_SERVICE);
        private Sensor mStepCounter = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        private Sensor mStepDetector = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        private Sensor mCompass = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        private Sensor mHeartRate = mSensorManager.getDefaultSensor(Sensor.TYPE_HEART_RATE);
        /**
         * Loaded from the zip asset in onCreate. It supplies the XML bytes and is handed to the
         * constructor of every Table and Item built from that XML.
         */
        IImageClockLoader ClockImageloader;
        /**
         * Queried on every frame in onDraw for the next scheduled alarm clock.
         */
        private AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);


        /* Handler to update the time periodically in interactive mode. */
        final Handler mUpdateTimeHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // Each MSG_UPDATE_TIME message refreshes the time, checks for a new day, possibly
                // asks the phone for its battery level, redraws, and then schedules the next tick
                // while the face is visible and not ambient.
                switch (message.what) {
                    case MSG_UPDATE_TIME:
                        if (Log.isLoggable(TAG, Log.VERBOSE)) {
                            Log.v(TAG, "updating time");
                        }
                        // Holds the time savecurrentsteps last ran, read from the "laststepupdate"
                        // preference; getLastUpdateMs returns 0 before any save.
                        Time laststepupdateTime = new Time();
                        mTime.setToNow();

                        laststepupdateTime.set(getLastUpdateMs());
                        // Only the day of the year is compared. For example, a last save on day 45
                        // and a tick on day 46 stores the current step count and a new timestamp,
                        // so the next tick on day 46 no longer matches.
                        if(laststepupdateTime.yearDay != mTime.yearDay) {
                            if (Log.isLoggable(TAG, Log.DEBUG))
                                Log.d(TAG, "TYPE_STEP_COUNTER New day "+laststepupdateTime.yearDay + " " + mTime.yearDay);
                            savecurrentsteps(DigitalWatchFaceUtil.currentStepsCount);
                        }
                        // Ask the phone for its battery level, throttled at fast update rates
                        if (mInteractiveUpdateRateMs == NORMAL_UPDATE_RATE_MS || (System.currentTimeMillis()- lastUpdateMs>2000)){
                            sendMsgFromWear(REQ_PHONEBATTERY_INFO,true);
                            // The timestamp is recorded only at fast rates. At 1000 ms every tick
                            // sends a request; at the 10 ms stopwatch rate a request goes out at
                            // most once every 2000 ms instead of about 100 times a second.
                            if (mInteractiveUpdateRateMs != NORMAL_UPDATE_RATE_MS) { lastUpdateMs = System.currentTimeMillis(); }
                        }

                        // Requests a frame on every tick, so onDraw, which also advances the
                        // stopwatch, runs at the current tick rate.
                        invalidate();
                        if (shouldTimerBeRunning()) {
                            long timeMs = System.currentTimeMillis();
                            // Aligns the next tick to a whole multiple of the rate. At 1000 ms and
                            // a clock ending in 1234 ms, the delay is 1000 - 234 = 766 ms, so the
                            // tick lands on the next whole second.
                            long delayMs = mInteractiveUpdateRateMs- (timeMs % mInteractiveUpdateRateMs) ;

                            mUpdateTimeHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, delayMs);
                        }
                        break;
                }
            }
        };

        /**
         * Built with the engine, connected when the face becomes visible and disconnected when it
         * is hidden; onConnected attaches the data listener and fetches the startup config.
         */
        GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(DigitalWatchFaceService.this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Wearable.API)
                .build();

        /**
         * Registered only while the face is visible. It resets mTime to the zone id carried in the
         * broadcast's "time-zone" extra and then reloads the current time.
         */
        final BroadcastReceiver mTimeZoneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mTime.clear(intent.getStringExtra("time-zone"));
                mTime.setToNow();
            }
        };

        /**
         * Stores the raw EXTRA_LEVEL value (0 when the extra is missing) without dividing by
         * EXTRA_SCALE. ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the
         * current level right away.
         */
        final BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DigitalWatchFaceUtil.batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                if (Log.isLoggable(TAG, Log.DEBUG)){
                    Log.d(TAG, String.format("Watch Battery %d",DigitalWatchFaceUtil.batteryLevel));
                }
            }
        };





        /**
         * These flags keep register and unregister calls paired, since unregistering a receiver
         * that is not registered makes Context throw IllegalArgumentException.
         */
        boolean mRegisteredTimeZoneReceiver = false;
        boolean mRegisteredBatInfoReceiver = false;

        /**
         * Status text overwritten at each loading stage, so after onCreate it holds the last
         * outcome, such as "config ok" or "E:Xml parse error ...".
         */
        String errMessage = null;

        @Override
        public void onCreate(SurfaceHolder holder) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onCreate");
            }

            super.onCreate(holder);
            // A "US" country property switches the weather unit to Fahrenheit; any other value
            // leaves DigitalWatchFaceUtil's default. A later "temperatureunit" key from the phone
            // overrides either choice.
            if (currentCountry().equalsIgnoreCase("US")) {
                DigitalWatchFaceUtil.weathercelsius = false;
            }

            // -----------Battery Management
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            // Only created here; onVisibilityChanged and onAmbientModeChanged acquire it with a
            // timeout, so it releases itself after DigitalWatchFaceUtil.wakeLockTime ms.
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "WatchFaceWakelockTag");

            //------------- Read app version

            PackageManager manager = DigitalWatchFaceService.this.getPackageManager();
            PackageInfo info = null;
            try {
                // The version name is kept in curAppVersion, which saveStates stores and
                // loadStates compares, so state saved by a different app version is not restored.
                info = manager.getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (info != null) {
                curAppVersion = info.versionName;
            }
            //------------- Read app version

            //-------Sensors control

            mSensorManager = (SensorManager)getApplicationContext().getSystemService(SENSOR_SERVICE);
            mStepCounter = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
            mStepDetector = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
            mCompass = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR); // Sensor.TYPE_ROTATION_VECTOR
            Log.d(TAG, "mCompass " + mCompass);
            mHeartRate = mSensorManager.getDefaultSensor(Sensor.TYPE_HEART_RATE);
            Log.d(TAG, "mSensorManager " + mSensorManager);
            Log.d(TAG, "mHeartRate " + mHeartRate);
            // Logs every sensor the device reports, with its name, string type and numeric type.
            List<Sensor> list = mSensorManager.getSensorList(Sensor.TYPE_ALL);
            for (Sensor sensor : list) {
                Log.d(TAG, sensor.getName()+" type:"+sensor.getStringType()+" ("+sensor.getType()+")");
            }

            //------ Sensors control

            // Configure WatchFaceStyle
            setWatchFaceStyle(new WatchFaceStyle.Builder(DigitalWatchFaceService.this)
                    .setAcceptsTapEvents(true)
                    .setCardPeekMode(WatchFaceStyle.PEEK_MODE_VARIABLE)
                    .setBackgroundVisibility(WatchFaceStyle.BACKGROUND_VISIBILITY_INTERRUPTIVE)
                    .setStatusBarGravity(Gravity.CENTER)
                    .setHotwordIndicatorGravity(Gravity.TOP ^ Gravity.LEFT)
                    .setShowSystemUiTime(false)
                    .build());

            // Check which sensors are present
            if (mStepCounter ==null) {
                // These presence flags are only ever cleared here, never set; their initial values
                // come from DigitalWatchFaceUtil.
                DigitalWatchFaceUtil.pedometerPresents = false;
            }
            if (mStepDetector ==null) {
                DigitalWatchFaceUtil.stepDetectorPresents = false;
            }
            if (mCompass ==null) {
                DigitalWatchFaceUtil.compassPresents = false;
            }
            if (mHeartRate ==null) {
                DigitalWatchFaceUtil.heartRatePresents = false;
            }
            // mTime must exist before the handler, the time-zone receiver or onSensorChanged touch
            // it; all of them read it after onCreate.
            mTime = new Time();


            // Stays null until the config element has been closed. Item elements whose end tag
            // comes before that are dropped, so the XML must close config before any item.
            SparseArray<Item>  clockConfigItems = null;
            AssetManager assetManager = getApplicationContext().getAssets();
            // The layout always comes from this one asset path inside the app's assets.
            String curClockFile =  "clocks/clock.zip";

            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "curClockFile " + curClockFile);
            }
            try {
             // The zip loader returns the object that holds the XML config bytes read below.
             ClockImageloader = ZipDataLoader.load(assetManager.open(curClockFile));
            }
            catch (IOException e) {
                errMessage = "E:Xml new";
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, errMessage);
                }

                e.printStackTrace();
            }

            // Without XML bytes the else branch below runs: no config is built and neither
            // loadStates nor updateSensorsState is called.
            byte[] xmlCode = ClockImageloader.getXMLConfig();
            if (xmlCode!=null) {
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, String.format("xmlCode len %d",xmlCode.length));
                }
                // Android's built-in pull parser. Passing null as the encoding lets the parser
                // work out the encoding from the document itself.
                XmlPullParser parser = Xml.newPullParser();

                try {
                    parser.setInput(new ByteArrayInputStream(xmlCode), null);
                } catch (XmlPullParserException e) {
                    errMessage = "Invalid Xml";
                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                        Log.d(TAG, errMessage);
                    }
                    e.printStackTrace();
                }

                try {

                    // Single forward pass over parser events. text keeps the most recent TEXT
                    // event and is not cleared, so a script end tag takes whatever text came last
                    // before it.
                    int eventType = parser.getEventType();
                    String text = null;
                    while (eventType != XmlPullParser.END_DOCUMENT){
                        String name = parser.getName();
                        switch (eventType){
                            case XmlPullParser.START_TAG:
                                name = parser.getName();
                                // A table element starts a new Table linked to clockConfig; later
                                // row and cell elements attach to the last table added. A table
                                // that appears before config is closed is skipped.
                                if (name.equals("table")) {
                                    if (clockConfig != null) {
                                        String t_name = parser.getAttributeValue(null, "name");
                                        String t_sname = parser.getAttributeValue(null, "source");
                                        Table newTable = new Table(t_name,t_sname,ClockImageloader,getApplicationContext().getCacheDir());

                                        newTable.config = clockConfig;
                                        if (Log.isLoggable(TAG, Log.DEBUG)) {
                                            Log.d(TAG, String.format("XML table %s source=%s", t_name,t_sname));
                                        }
                                        // Every attribute, including name and source, must match a
                                        // public field of Table, or NoSuchFieldException ends the
                                        // whole parse in the outer catch.
                                        parseArgsToClass(newTable,parser);
                                        // save new table
                                        if (clockConfig.Tables == null) {
                                            clockConfig.Tables = new SparseArray<>();
                                        }
                                        // Using size() as the key keeps keys at 0..n-1 while
                                        // entries are only appended, which is what get(size() - 1)
                                        // here and in the row and cell code relies on.
                                        clockConfig.Tables.append(clockConfig.Tables.size(), newTable);

                                    }
                                    break;
                                 }


                                 // A row attaches to the most recent table; with no table yet it
                                 // is ignored. Missing height defaults to 0 and missing header to
                                 // false, so <row height="40" header="true"> gives a 40-high
                                 // header row.
                                 if (name.equalsIgnoreCase("row")) {
                                    if (clockConfig != null) {
                                        if (clockConfig.Tables !=null) {

                                            Table table  = clockConfig.Tables.get(clockConfig.Tables.size() - 1);
                                            if (Log.isLoggable(TAG, Log.DEBUG)) {
                                                Log.d(TAG, "XML row: table " + table);
                                            }
                                            String t_height = parser.getAttributeValue(null, "height");
                                            String t_header = parser.getAttributeValue(null, "header");
                                            int height =0;
                                            if (t_height != null) {
                                                height = Integer.parseInt(t_height);
                                            }
                                            boolean header =false;
                                            if (t_header != null) {
                                                header = Boolean.parseBoolean(t_header);
                                            }
                                            Row row = new Row(height, header);
                                            // All attributes, including height and header, also
                                            // pass through parseArgsToClass, so each one must name
                                            // a public field of Row or the parse stops with
                                            // NoSuchFieldException.
                                            parseArgsToClass(row,parser);
                                            row.parent = table;

                                            if (Log.isLoggable(TAG, Log.DEBUG)) {
                                                Log.d(TAG, String.format("XML row %d ", height));
                                            }
                                            if (Log.isLoggable(TAG, Log.DEBUG)) {
                                                Log.d(TAG, "XML rows " + table.rows);
                                            }


                                            if (table.rows == null) {
                                                table.rows = new SparseArray<>();
                                            }
                                            if (Log.isLoggable(TAG, Log.DEBUG)) {
                                                Log.d(TAG, "XML rows 2 "+table.rows + " " + table.rows.size());
                                            }
                                            table.rows.append(table.rows.size(), row);
                                            if (Log.isLoggable(TAG, Log.DEBUG)) {
                                                Log.d(TAG, "OK");
                                            }
                                        }
                                    }
                                    break;
                                }

                                // Name and args are stored at the start tag, and the body is
                                // stored at the end tag. callScript pairs Script_names and Scripts
                                // by position, so each script element needs both a name and body
                                // text to keep the two lists aligned.
                                if (name.equalsIgnoreCase("script")) {
                                    String s_name = parser.getAttributeValue(null, "name");
                                    String s_args = parser.getAttributeValue(null, "args");
                                    if (clockConfig.Scripts == null) {
                                        clockConfig.Scripts = new SparseArray<>();
                                    }
                                    if (clockConfig.Script_names == null) {
                                        clockConfig.Script_names = new SparseArray<>();
                                    }
                                    if (s_name != null) {
                                        clockConfig.Script_names.append(clockConfig.Script_names.size(), s_name);
                                    }
                                    if (s_args != null) {
                                        clockConfig.Script_args.append(clockConfig.Script_args.size(), s_args);
                                    }
                                    break;
                                }

                                break;

                            case XmlPullParser.TEXT:
                                text = parser.getText();
                                break;

                            // Item, config, cell, set and script elements are all handled at their
                            // end tag, reading attributes through the same parser calls used for
                            // start tags.
                            case XmlPullParser.END_TAG:
                                if (Log.isLoggable(TAG, Log.DEBUG)) {
                                    Log.d(TAG, "XML End Tag -->");
                                }
                                name = parser.getName();
                                if (Log.isLoggable(TAG, Log.DEBUG)) {
                                    Log.d(TAG, String.format("XML End Tag <%s>", name));
                                }
                                // An item is built only when both content and faceshape are
                                // present; itemtype may be absent. It is added only once config
                                // has been parsed, otherwise errMessage becomes "clockConfig
                                // null".
                                if (name.equals("item")) {
                                    Item newItem =null;
                                    if (clockConfig != null) {
                                        // Creating Item
                                        String item_type = parser.getAttributeValue(null, "itemtype");

                                        Log.d(TAG, String.format("XML item_type %s", item_type));
                                        String item_shape = parser.getAttributeValue(null, "faceshape");
                                        String item_content = parser.getAttributeValue(null, "content");
                                        if (item_content != null) {
                                            if (item_shape != null) {
                                                // The type, shape and content attributes go to the
                                                // constructor, together with the zip loader and the
                                                // app cache directory.
                                                newItem = new Item(item_type, item_shape, item_content, ClockImageloader, getApplicationContext().getCacheDir());
                                                Class cls = newItem.getClass();
                                                for (int i = 0; i < parser.getAttributeCount(); i++) {

                                                    String attr = parser.getAttributeName(i);

                                                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                                                        Log.d(TAG, "attr " + attr);
                                                    }
                                                    String val;
                                                    // These three attributes were already passed to the
                                                    // constructor, so the reflection loop skips them.
                                                    if (attr.equalsIgnoreCase("faceshape") || attr.equalsIgnoreCase("content") || attr.equalsIgnoreCase("itemtype")) {
                                                        if (Log.isLoggable(TAG, Log.DEBUG)) {
                                                            Log.d(TAG, "---> shape content or type");
                                                        }
                                                    } else {
                                                        // Any other attribute must name a public field of
                                                        // Item exactly, case included. Field.getField throws
                                                        // NoSuchFieldException when it does not, which ends
                                                        // the parse in the outer catch.
                                                        Field curfld = cls.getField(attr);
                                                        if (curfld != null) {
                                                            String varType;
                                                            val = parser.getAttributeValue(i);
                                                            varType = curfld.getType().toString();
                                                            if (Log.isLoggable(TAG, Log.DEBUG)) {
                                                                Log.d(TAG, varType + " " + attr + "=" + val);
                                                            }
                                                            // Get type of current field
                                                            if (varType.equalsIgnoreCase("class java.lang.String")) {
                                                                curfld.set(newItem, val);
                                                            } else {
                                                                if (varType.equalsIgnoreCase("int")) {
                                                                    curfld.setInt(newItem, Integer.parseInt(val));
                                                                } else {
                                                                    if (varType.equalsIgnoreCase("boolean")) {
                                                                        curfld.setBoolean(newItem, Boolean.parseBoolean(val));
                                                                    } else {
                                                                        Log.d(TAG, "unsupported type= " + varType);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }

                                                }
                                            }
                                        }
                                        if (clockConfigItems != null && newItem !=  null) {
                                            newItem.config = clockConfig;
                                            // The position in this array is also the index i that
                                            // saveStates and loadStates use for the "CItem<i>"
                                            // preference keys, so reordering items in the XML
                                            // changes which saved state maps to which item.
                                            clockConfigItems.append(clockConfigItems.size(), newItem);
                                            errMessage = "Item added.";
                                        }

                                    } else {
                                        errMessage = "clockConfig null";
                                        Log.d(TAG, errMessage);
                                    }

                                    break;
                                }
                                // The config element creates the FaceConfig. Its themes attribute
                                // is split on commas and the first entry becomes the current
                                // theme; for example, themes="day,night" gives two Theme objects
                                // with "day" current.
                                if (name.equals("config")) {
                                    //Creating base config
                                    String clocktype =parser.getAttributeValue(null, "clocktype");
                                    String themes =parser.getAttributeValue(null, "themes");
                                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                                        Log.d(TAG, "themes="+themes);
                                    }
                                    String[] thems = themes.split(",");
                                    Theme[] themelist = null;
                                    if  (thems.length > 0 ) {
                                        themelist = new Theme[thems.length];
                                        for (int i = 0; i < thems.length; i++) {
                                            themelist[i] = new Theme();
                                            themelist[i].name = thems[i];
                                        }
                                        DigitalWatchFaceUtil.currentThemeName = thems[0];
                                        DigitalWatchFaceUtil.currentTheme = themelist[0];
                                    }
                                    String  options =parser.getAttributeValue(null, "options");
                                    String  showactive = parser.getAttributeValue(null, "showactive");
                                    String  sideWidth = parser.getAttributeValue(null, "sidewidth");
                                    // Built from clocktype, options and the theme list; sidewidth,
                                    // showactive and version are applied afterwards only when they
                                    // are present.
                                    clockConfig = new FaceConfig(clocktype,options,themelist);
                                    if (sideWidth != null) {
                                        clockConfig.sideWidth = Integer.parseInt(sideWidth);
                                    }
                                    if (showactive != null) {
                                        clockConfig.showactive = Boolean.parseBoolean(showactive);
                                    }
                                    clockConfig.version = parser.getAttributeValue(null, "version");
                                    // The items array is taken from the new config here and
                                    // written back with setItems after the loop, so items parsed
                                    // later land in this array.
                                    clockConfigItems = clockConfig.getItems();
                                    // These country codes turn 12-hour mode on by default.
                                    // loadStates, run after parsing, may overwrite it from the
                                    // saved "apPmState" preference. Each currentCountry call
                                    // starts another getprop process.
                                    if (currentCountry().equalsIgnoreCase("US") || currentCountry().equalsIgnoreCase("GB") || currentCountry().equalsIgnoreCase("AU") || currentCountry().equalsIgnoreCase("NZ") || currentCountry().equalsIgnoreCase("IN") || currentCountry().equalsIgnoreCase("CA")) {
                                        clockConfig.mode_12h = true;
                                    }

                                    Log.d(TAG, "onCreate clockConfig.mode_12h =" + clockConfig.mode_12h);
                                    break;
                                }

                                // A cell attaches to the last row of the last table. It is still
                                // built, and its attributes applied, when no table or row exists,
                                // but then it is not stored anywhere.
                                if (name.equalsIgnoreCase("cell")) {
                                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                                        Log.d(TAG, "XML cell tag");
                                    }
                                    Cell cell = new Cell();
                                    parseArgsToClass(cell,parser);
                                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                                        Log.d(TAG, "XML cell "+cell.width + " " + cell.name);
                                    }
                                    if (clockConfig != null) {
                                        if (clockConfig.Tables != null) {
                                            Table lastTable = clockConfig.Tables.get(clockConfig.Tables.size() - 1);
                                            if (lastTable.rows != null) {
                                                Row lastRow = lastTable.rows.get(lastTable.rows.size()-1);
                                                cell.parent = lastRow;
                                                if (lastRow.cells ==null) {
                                                    lastRow.cells = new SparseArray<>();
                                                }
                                                if (Log.isLoggable(TAG, Log.DEBUG)) {
                                                    Log.d(TAG, "XML cells "+lastRow.cells);
                                                }
                                                lastRow.cells.append(lastRow.cells.size(), cell);
                                                if (Log.isLoggable(TAG, Log.DEBUG)) {
                                                    Log.d(TAG, "XML cell added");
                                                }

                                            }

                                        }

                                    }

                                    break;
                                }
                                if (name.equals("set")) {
                                    if (clockConfig != null) {
                                        new ItemsSet();
                                    }
                                    break;
                                }
                                // The body text is appended to Scripts at the next index. Scripts
                                // was created by this element's start tag, so it exists by the
                                // time the end tag arrives.
                                if (name.equalsIgnoreCase("script")) {

                                    if (text != null) {
                                        clockConfig.Scripts.append(clockConfig.Scripts.size(), text);

                                    }
                                    break;
                                }
                        }
                        // The loop stops at END_DOCUMENT; any exception before that leaves through
                        // the catch below.
                        eventType = parser.next();
                    }
                    errMessage = "xml parsed ok";
                    if (clockConfig != null) {
                        if (clockConfigItems != null) {
                            // The items array collected since the config element is written back
                            // to the config only after a complete pass with no exception.
                            clockConfig.setItems(clockConfigItems);
                            errMessage = "config ok";
                            Log.d(TAG, errMessage);
                        }
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                    errMessage = "E:Xml parse error "+e.getLocalizedMessage();
                    Log.d(TAG, errMessage);
                }

                //Recover last state
                loadStates();
                updateSensorsState(false);
           }else{
               errMessage  = "No XML Config";
               Log.d(TAG, errMessage);
            }
        }
        /**
         * Copies each attribute of the current tag into the public field of obj with the same
         * name, converting the text by the field's type: String, int, boolean, long, double,
         * float, byte or short; any other type is logged and skipped. For example, width="120"
         * sets an int width to 120 via setInt. An attribute with no matching public field throws
         * NoSuchFieldException to the caller, and a value that does not parse throws
         * NumberFormatException.
         */
        void parseArgsToClass( Object obj,XmlPullParser parser) throws IllegalAccessException, NoSuchFieldException {
            Class cls = obj.getClass();


            for (int i = 0; i < parser.getAttributeCount(); i++) {

                String attr = parser.getAttributeName(i);
                Field curfld = cls.getField(attr);
                if (curfld != null) {
                    String varType;
                    String val = parser.getAttributeValue(i);
                    varType = curfld.getType().toString();
                    if (varType.equalsIgnoreCase("class java.lang.String")) {
                        curfld.set(obj, val);
                    } else {
                        if (varType.equalsIgnoreCase("int")) {
                            curfld.setInt(obj, Integer.parseInt(val));
                        } else {
                            if (varType.equalsIgnoreCase("boolean")) {
                                curfld.setBoolean(obj, Boolean.parseBoolean(val));
                            } else {
                                if (varType.equalsIgnoreCase("long")) {
                                    curfld.setLong(obj, Long.parseLong(val));
                                } else {
                                    if (varType.equalsIgnoreCase("double")) {
                                        curfld.setDouble(obj, Double.parseDouble(val));
                                    } else {
                                        if (varType.equalsIgnoreCase("float")) {
                                            curfld.setFloat(obj, Float.parseFloat(val));
                                        } else {
                                            if (varType.equalsIgnoreCase("byte")) {
                                                curfld.setByte(obj, Byte.parseByte(val));
                                            } else {
                                                if (varType.equalsIgnoreCase("short")) {
                                                    curfld.setShort(obj, Short.parseShort(val));
                                                } else {
                                                    Log.d(TAG, "unsupported type= " + varType);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }

        /**
         * A tap's pixel coordinates are divided by scaleCoeff to get layout units. With a 400 px
         * canvas and sidewidth 320, scaleCoeff is 1.25, so a tap at x = 200 checks items at x =
         * 160.
         */
        @Override
        public void onTapCommand(@TapType int tapType, int x, int y, long eventTime) {
            Log.d(TAG,"Real tap " + x + " " + y );

            Item c_item;
            switch (tapType) {
                case WatchFaceService.TAP_TYPE_TAP:
                    Log.d(TAG,"Computed tap " + x / clockConfig.scaleCoeff + " " + y / clockConfig.scaleCoeff );
                    c_item = clockConfig.itemByPoint((int)(x/clockConfig.scaleCoeff), (int)(y/clockConfig.scaleCoeff));
                    if (c_item!=null) {

                        Log.d(TAG,"Tap  at " + c_item.typeToString() + " " + c_item.group + " "  + c_item.name);
                        RunCommand(c_item);
                    }
                    else
                    {
                        Log.d(TAG,"Tap " + x + " " + y);

                    }

                // TAP has no break of its own, so it continues into this case and stops at the
                // break below; only the default branch reaches super.onTapCommand.
                case WatchFaceService.TAP_TYPE_TOUCH:
                // The user has started a different gesture or otherwise cancelled the tap.
                case WatchFaceService.TAP_TYPE_TOUCH_CANCEL:
                    break;
                default:
                    Log.d(TAG,"default " + x + " " + y);

                    super.onTapCommand(tapType, x, y, eventTime);
                    break;
            }

        }

        /**
         * Runs the built-in action for the item's type first, then the item's command string
         * through execCmdLine, whatever the type; items with no command string skip the second
         * step.
         */
        void RunCommand(Item c_item) {
            Log.d(TAG,"map keep alarm TIMER_STARTSTOP TIMER_CLEAR");
            switch (c_item.type) {
                case MAP:
                    openMap();
                    break;
                case KEEP:
                    openKeep();
                    break;
                case ALARM:
                    openAlarm();
                    break;
                case TIMER_STARTSTOP:
                    if (clockConfig.timer_state ==  FaceConfig.TIMER_MODE.PAUSED){
                        clockConfig.timer_state =  FaceConfig.TIMER_MODE.RUNNNING;
                        // Zero tells onDraw to take a fresh start time on its next frame, so time
                        // spent paused is not added to the elapsed total.
                        clockConfig.timer_prev_msecs = 0;
                        setInteractiveUpdateRateMs(TIMER_UPDATE_RATE_MS);
                    } else {
                        clockConfig.timer_state = FaceConfig.TIMER_MODE.PAUSED;
                        setInteractiveUpdateRateMs(NORMAL_UPDATE_RATE_MS);
                    }
                    break;

                // Resets every stopwatch counter, returns to the normal tick rate and empties the
                // lap list. timer_lap then starts the list afresh with its header on the next lap.
                case TIMER_CLEAR:
                    clockConfig.timer_state = FaceConfig.TIMER_MODE.PAUSED;
                    clockConfig.timer_prev_msecs = 0;
                    clockConfig.timer_cur_msecs = 0;
                    clockConfig.timer_secs = 0;
                    clockConfig.timer_msecs = 0;
                    clockConfig.timer_mins = 0;
                    clockConfig.timer_hours = 0;
                    clockConfig.timer_lastlap_msecs = 0;
                    clockConfig.timer_lastlap_secs = 0;
                    clockConfig.timer_lastlap_mins = 0;
                    clockConfig.timer_lastlap_hours = 0;
                    setInteractiveUpdateRateMs(NORMAL_UPDATE_RATE_MS);
                    clockConfig.clearSource("timerlaps");
                    break;

            }
            execCmdLine(c_item.command);

        }

        /**
         * Runs a command line made of statements separated by ";", each a command word followed by
         * its arguments, for example "showhide hide:a,b; theme night". Command words are matched
         * case-insensitively, and unknown ones are ignored.
         */
        private void execCmdLine(String cmdline) {
            if (cmdline != null ) {
                Log.d(TAG,"command  " + cmdline);
                // The pattern also removes spaces around each ";", so "a x ; b" splits into "a x"
                // and "b".
                String[] operators = cmdline.trim().split("\\s*;\\s*");
                for (int i = 0; i < operators.length; i++) {
                    String[] toks = operators[i].trim().split(" ");
                    String cmd = toks[0];
                    String args;
                    // arguments follow the command token
                    if (operators[i].contains(" ")) {
                        args = operators[i].substring(cmd.length() + 1);
                    } else {
                        args = "";
                    }
                    switch (cmd.toLowerCase()) {
                        case "showhidegroup":
                            Log.w(TAG, "command " + cmd + " : " + args);
                            showHideGroup(args,",");
                            invalidate();
                            break;

                        case "showhide":
                            showHideManyItems(args,",");
                            invalidate();
                            break;
                        // "setidx names idx" becomes setItemsIndex("setidx names", idx), because
                        // setItemsIndex takes the second space-separated word as its comma list.
                        // For example, "setidx h1,h2 3" sets both items to image 3.
                        case "setidx":
                            String[] cmdtoks = args.split(" ");
                            if (cmdtoks.length>1) {
                                setItemsIndex(cmd + " " + cmdtoks[0], cmdtoks[1]);
                                invalidate();
                            } else {
                                Log.w(TAG, "invalid args: " + args);
                            }
                            break;
                        case "incidx":
                            incItemsIndex(args);
                            invalidate();
                            break;
                        // The != test compares string references, so a theme name equal in content
                        // but held in a different String object is still assigned again and the
                        // face is redrawn.
                        case "theme":
                            if (clockConfig.isValidTheme(args)) {
                                if (DigitalWatchFaceUtil.currentThemeName != args) {
                                    DigitalWatchFaceUtil.currentThemeName = args;
                                    Log.w(DigitalWatchFaceService.TAG, "current Theme : " + args);
                                    invalidate();
                                }
                            }
                            break;
                        // Expects "setcolor names color". The args are split on single spaces, so
                        // the color must not contain spaces, and the names use "," here rather
                        // than the ";" used for Data API keys.
                        case "setcolor":
                            Log.w(TAG, "command setcolor : " + args);

                            String[] cmdtoks2 = args.split(" ");
                            if (cmdtoks2.length>1) {
                                setColor(cmdtoks2[0], cmdtoks2[1],",");
                                invalidate();
                            }
                            break;
                        case "settext":
                            Log.w(TAG, "command settext : " + args);

                            // The limit of 2 keeps spaces in the text: "settext title Hello world"
                            // sets the items named title to "Hello world".
                            String[] cmdtoks3 = args.split(" ", 2);
                            if (cmdtoks3.length>1) {
                                setText(cmdtoks3[0], cmdtoks3[1],",");
                                invalidate();
                            }
                            break;
                        // No invalidate here; the recorded lap shows on the next tick's redraw.
                        case "timerlap":
                            Log.w(TAG, "command timer_lap");
                            timer_lap();
                            break;
                        case "nextrec":
                            Log.w(TAG, "command nextrec : " + args);
                            sourceNextRec(args);
                            invalidate();
                            break;
                        case "prevrec":
                            Log.w(TAG, "command prevrec : " + args);
                            sourcePrevRec(args);
                            invalidate();
                            break;
                        // Unlike nextrec and prevrec, this calls no invalidate, so the move shows
                        // on the next redraw.
                        case "firstrec":
                            Log.w(TAG, "command 1strec : " + args);
                            source1stRec(args);
                            break;
                        case "ampm":


                            // Any value other than "true" (case-insensitive) turns 12-hour mode
                            // off.
                            if (args.equalsIgnoreCase("true")) {
                                clockConfig.mode_12h = true;
                            } else {
                                clockConfig.mode_12h = false;
                            }

                            Log.d(TAG, "execCmdLine clockConfig.mode_12h =" + clockConfig.mode_12h);
                            break;
                        case "call":
                            // cmdtoks is the variable declared under the setidx case; all cases of
                            // a switch share one scope, so it is reassigned here. A bare "call
                            // name" passes null as the second argument.
                            cmdtoks = args.split(" ");
                            if (cmdtoks.length>1) {
                                callScript(cmdtoks[0],cmdtoks[1]);

                            } else {
                                callScript(cmdtoks[0],null);
                            }
                            invalidate(); // redraw clock face
                            break;
                        default:

                            break;

                    }
                }
            }
        }
        /**
         * Starts the launch intent of the package named in the call. getLaunchIntentForPackage
         * adds FLAG_ACTIVITY_NEW_TASK, which a start from a service context needs. If the package
         * is not installed, the intent is null and startActivity throws into the catch.
         */
        private void openMap() { try { Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage("com.google.android.apps.maps");
            startActivity(LaunchIntent);
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Open Google Map activity");
            }
        }
        catch (Exception e) {
       Log.e(TAG, e.getMessage());
        }
    }
        /**
         * Same launch as openMap for another package. Here any failure is swallowed without a log.
         */
        private void openKeep() { try { Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage("com.google.android.keep");
            startActivity(LaunchIntent);
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Open Google Keep activity");
            }
        }
        catch (Exception e) {
        }
    }
        /**
         * Same launch pattern; a failure prints its stack trace.
         */
        private void openAlarm() { try { Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage("com.google.android.deskclock");
            startActivity(LaunchIntent);
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Open Alarm activity");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

        /**
         * Set from the package's versionName in onCreate, and stays null if the package lookup
         * failed.
         */
        String curAppVersion=null;
        /**
         * Saves one preference string per item under "CItem<i>". The first character is "1" for
         * hidden and "0" for visible; a filtered item adds "1" and its color. A hidden item
         * filtered to "#ff0000" stores "11#ff0000", and a visible unfiltered one stores "0". It
         * also saves the app version, clock version, item count and 12-hour flag, which loadStates
         * checks.
         */
        void saveStates() {
            Item curItem;
            SharedPreferences localSharedPreferences=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor localEditor2 = localSharedPreferences.edit();
            if (clockConfig == null) { return; }
            if (clockConfig.getItems() == null){ return;}
            localEditor2.putString("CItemVersion", curAppVersion);
            localEditor2.putString("ClockVersion", clockConfig.version);
            SparseArray<Item> items = clockConfig.getItems();
            localEditor2.putInt("CItemCount", items.size());
            // Reads items by key 0..size()-1, matching the keys the parser used when it appended
            // them.
            for (int i=0; i<items.size(); i++){

                curItem =  items.get(i);
                String itemInfo ;
                if (curItem.hidden) {itemInfo="1"; } else {itemInfo="0";}

                if (curItem.filtered!=0) {
                    itemInfo = itemInfo + "1"  + curItem.color ;

                }
                localEditor2.putString("CItem"+i, itemInfo);
                // commit() writes synchronously; it runs once per item and once more after the
                // loop.
                localEditor2.commit();
            }

            localEditor2.putBoolean("apPmState", clockConfig.mode_12h);
            localEditor2.commit();
            Log.d(TAG, "execCmdLine clockConfig.mode_12h =" + clockConfig.mode_12h);
            }




        /**
         * Restores item state only when the saved app version, clock version and item count all
         * match the current ones. The 12-hour flag needs only the two versions to match, so a
         * layout whose item count changed still keeps its saved 12/24-hour choice.
         */
        void loadStates(){
            Item curItem;
            SharedPreferences localSharedPreferences=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            if (clockConfig == null) {
                return;
            }
            if (clockConfig.getItems() == null) {
                return;
            }
            SparseArray<Item> items = clockConfig.getItems();
            String forVersion = localSharedPreferences.getString("CItemVersion", "");
            String clockVersion = localSharedPreferences.getString("ClockVersion", "");

            Log.d(TAG, "Prefs for Version:" + forVersion + " current Version:" + curAppVersion);
            // equalsIgnoreCase returns false for a null argument, so when curAppVersion is null
            // nothing is restored.
            if (forVersion.equalsIgnoreCase(curAppVersion)) {
                Log.d(TAG, "OK. Prefs for current version");
                if (clockVersion.equalsIgnoreCase(clockConfig.version)) {
                    Log.d(TAG, "OK. current watch version");
                    int cnt = localSharedPreferences.getInt("CItemCount", 0);
                    if (cnt == items.size()) {
                        for (int i = 0; i < items.size(); i++) {
                            curItem = items.get(i);
                            String itemInfo = localSharedPreferences.getString("CItem" + i, "0");
                            // A missing entry defaults to "0", which makes that item visible.
                            if (itemInfo.substring(0, 1).equalsIgnoreCase("1")) {
                                curItem.hidden = true;
                            } else {
                                curItem.hidden = false;
                            }
                            if (itemInfo.length()>1) {
                                if (itemInfo.substring(1, 2).equalsIgnoreCase("1")) {
                                    // The color is everything after the two flag characters, so
                                    // "11#ff0000" restores a hidden item filtered to "#ff0000".
                                    String color = itemInfo.substring(2);
                                    //Now containt filter color
                                    curItem.filtered = 1;
                                    curItem.color = color;
                                }
                            }

                        }
                    }
                    clockConfig.mode_12h = localSharedPreferences.getBoolean("apPmState", false);


                    Log.d(TAG, "loadStates clockConfig.mode_12h =" + clockConfig.mode_12h);
                    }
            }


        }
        /**
         * For each of the four sensor-backed item types, stops the sensor when every item of that
         * type is hidden or forcestop is true, and starts it otherwise. isItemsHidden returns true
         * for an empty set, so a type with no items keeps its sensor stopped.
         */
        void updateSensorsState(boolean forcestop){
            if (clockConfig == null) { return;}
            if (clockConfig.getItems() == null){ return;}
            Log.d(TAG, "updateSensorsState");
            SparseArray<Item> pedItems = clockConfig.getItemsById(Item.ITEM_TYPE.PEDOMETER,false);
            // The non-short-circuit | evaluates both operands; on booleans it gives the same
            // result as ||.
            startStopLinkedSensors(Item.ITEM_TYPE.PEDOMETER,isItemsHidden(pedItems) | forcestop);
            SparseArray<Item> heartItems = clockConfig.getItemsById(Item.ITEM_TYPE.HEARTRATE,false);
            Log.d(TAG, "updateSensorsState  heartItems " + heartItems.size() + "isItemsHidden " + isItemsHidden(heartItems));
            startStopLinkedSensors(Item.ITEM_TYPE.HEARTRATE,isItemsHidden(heartItems) | forcestop);
            SparseArray<Item> stepItems = clockConfig.getItemsById(Item.ITEM_TYPE.STEPDETECTOR,false);
            startStopLinkedSensors(Item.ITEM_TYPE.STEPDETECTOR,isItemsHidden(stepItems) | forcestop);

            SparseArray<Item> compassItems = clockConfig.getItemsById(Item.ITEM_TYPE.COMPASS,false);
            startStopLinkedSensors(Item.ITEM_TYPE.COMPASS,isItemsHidden(compassItems) | forcestop);
        }
        /**
         * Returns false at the first visible item, and true when all items are hidden or the array
         * is empty.
         */
        boolean isItemsHidden(SparseArray <Item> items) {
            Item curItem;
            for (int i=0; i<items.size(); i++) {
                curItem = items.get(i);
                if (!curItem.hidden) {
                    return  false;
                }
            }
            return true;
        }
        @Override
        public void onDestroy() {
            // Stops the tick chain first, so no tick runs while the engine is being torn down.
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
            if (wakeLock!=null){
                // The wake lock is released and cleared only when it is still held; a timed
                // acquire that has already expired leaves it in place.
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                    wakeLock = null;
                }
            }
            super.onDestroy();
            // Sensors are unregistered and item state is saved after super.onDestroy.
            updateSensorsState(true);
            saveStates();


        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onVisibilityChanged: " + visible);
            }

            super.onVisibilityChanged(visible);

            // On becoming visible: connect to the Data API, hold the screen for the configured
            // time, listen for time-zone and battery changes, reload the time in the current zone,
            // ask the phone for its battery, reload saved state and start the needed sensors. On
            // hiding, the receivers, connection and sensors are released.
            if (visible) {
                mGoogleApiClient.connect();
                wakeLock.acquire(DigitalWatchFaceUtil.wakeLockTime);
                registerReceiver();
                registerBatteryReceiver();
                // Update time zone in case it changed while we weren't visible.
                mTime.clear(TimeZone.getDefault().getID());
                mTime.setToNow();
                sendMsgFromWear(REQ_PHONEBATTERY_INFO,true);
                loadStates();
                updateSensorsState(false);

            } else {
                unregisterReceiver();
                unregisterBatteryReceiver();
                // The data listener is removed only while still connected, pairing with the
                // addListener in onConnected.
                if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                    Wearable.DataApi.removeListener(mGoogleApiClient, this);
                    mGoogleApiClient.disconnect();
                }

                updateSensorsState(true);


            }

            // Starts the tick chain when now visible and not ambient, and stops it otherwise.
            updateTimer();
        }
        private void registerBatteryReceiver()
        {
            // The flag is set before registering, so a second call while registered does nothing.
            if (!mRegisteredBatInfoReceiver) {
                mRegisteredBatInfoReceiver = true;
                if (Log.isLoggable(TAG, Log.DEBUG)){Log.d(TAG,"registerBatteryReceiver");}
                IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                DigitalWatchFaceService.this.registerReceiver(mBatInfoReceiver, filter);
            }
        }
        private void unregisterBatteryReceiver()
        {
            if (mRegisteredBatInfoReceiver) {
                if (Log.isLoggable(TAG, Log.DEBUG)){Log.d(TAG,"UNregisterBatteryReceiver");}
                mRegisteredBatInfoReceiver = false;
                DigitalWatchFaceService.this.unregisterReceiver(mBatInfoReceiver);
            }
        }
            private void registerReceiver() {
            if (mRegisteredTimeZoneReceiver) {
                return;
            }
            mRegisteredTimeZoneReceiver = true;
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
            DigitalWatchFaceService.this.registerReceiver(mTimeZoneReceiver, filter);
        }

        private void unregisterReceiver() {
            if (!mRegisteredTimeZoneReceiver) {
                return;
            }
            mRegisteredTimeZoneReceiver = false;
            DigitalWatchFaceService.this.unregisterReceiver(mTimeZoneReceiver);
        }

        @Override
        public void onApplyWindowInsets(WindowInsets insets) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onApplyWindowInsets: " + (insets.isRound() ? "round" : "square"));
            }
            super.onApplyWindowInsets(insets);
            // Records the screen shape in the config. This dereferences clockConfig directly, so
            // insets must arrive after a successful parse.
            clockConfig.clockShape = insets.isRound() ? FaceConfig.CLOCK_SHAPE.ROUND_CLOCK : FaceConfig.CLOCK_SHAPE.SQUARE_CLOCK;
        }

        @Override
        public void onPropertiesChanged(Bundle properties) {
            super.onPropertiesChanged(properties);

            // Burn-in protection is read only for the log line below; only the low-bit flag is
            // kept.
            boolean burnInProtection = properties.getBoolean(PROPERTY_BURN_IN_PROTECTION, false);
            mLowBitAmbient = properties.getBoolean(PROPERTY_LOW_BIT_AMBIENT, false);
            if (DigitalWatchFaceUtil.ignoreambientmode) {
                mLowBitAmbient = false;
            }
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onPropertiesChanged: burn-in protection = " + burnInProtection
                        + ", low-bit ambient = " + mLowBitAmbient);
            }
        }

        @Override
        public void onTimeTick() {
            // The framework calls onTimeTick about once a minute, which in ambient mode is the
            // only regular redraw, since the tick handler runs only when not ambient.
            super.onTimeTick();

            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onTimeTick: ambient = " + isInAmbientMode());
            }
            sendMsgFromWear(REQ_PHONEBATTERY_INFO,true);

            invalidate();
        }

        @Override
        public void onAmbientModeChanged(boolean inAmbientMode) {
            super.onAmbientModeChanged(inAmbientMode);

            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onAmbientModeChanged: " + inAmbientMode);
            }

            if (mLowBitAmbient && !inAmbientMode) {
            }

            /* Whether the timers should be running depends on whether we're in ambient mode (as well
             * as whether we're visible), so we may need to start or stop the timers.
             */

            invalidate();
            // On leaving ambient mode the wake lock is taken again for its timed period and a
            // fresh phone battery level is requested.
            if (!isInAmbientMode()) {
                wakeLock.acquire(DigitalWatchFaceUtil.wakeLockTime);                sendMsgFromWear(REQ_PHONEBATTERY_INFO,true);
            }
            // Ambient mode starts or stops the tick chain through shouldTimerBeRunning.
            updateTimer();
        }

        @Override
        public void onInterruptionFilterChanged(int interruptionFilter) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onInterruptionFilterChanged: " + interruptionFilter);
            }
            super.onInterruptionFilterChanged(interruptionFilter);

            // Only INTERRUPTION_FILTER_NONE counts as mute; every other filter sets 1000 ms. A
            // filter change while the stopwatch or smooth seconds run therefore returns the rate
            // to 1000 ms.
            boolean inMuteMode = (interruptionFilter == WatchFaceService.INTERRUPTION_FILTER_NONE);

            /* Update less often in mute mode. */
            setInteractiveUpdateRateMs(inMuteMode ? MUTE_UPDATE_RATE_MS :NORMAL_UPDATE_RATE_MS);

            if (mMute != inMuteMode) {
                mMute = inMuteMode;
                invalidate();
            }
        }

        /**
         * @param updateRateMs Allows the update rate to be adjusted by subclasses.
         */
        public void setInteractiveUpdateRateMs(long updateRateMs) {
            // An unchanged rate returns here, leaving the pending tick where it is.
            if (updateRateMs == mInteractiveUpdateRateMs) {
                return;
            }
            mInteractiveUpdateRateMs = updateRateMs;

            /* Update timer so that new update rate takes effect immediately. */
            if (shouldTimerBeRunning()) {
                // updateTimer drops the pending delayed tick and posts one at once, so the new
                // period applies from the next tick.
                updateTimer();
            }
        }
        private void updatePaintIfInteractive(Paint paint, int interactiveColor) {
            if (!isInAmbientMode() && paint != null) {
                paint.setColor(interactiveColor);
            }
        }




    @Override
    public void onDraw(Canvas canvas, Rect bounds) {
        // The time is refreshed at the start of every frame, independent of the tick handler.
        mTime.setToNow();
        mWidth = Math.max(canvas.getWidth(), canvas.getHeight());
        mHeight=mWidth;

        mWatchCenter.set(mWidth / 2f, mHeight / 2f);

        //-----------------
        Item cur_item=null;

        // When ignoreambientmode is set, items draw in their interactive form even in ambient
        // mode.
        boolean forAmbient = (isInAmbientMode() && !DigitalWatchFaceUtil.ignoreambientmode);
        if (clockConfig !=null) {
            // Adds the time since the previous frame to the elapsed total, then splits it. For
            // example, 125,432 ms gives 125 s and 432 ms, then 2 minutes and 5 seconds.
            if (clockConfig.timer_state == FaceConfig.TIMER_MODE.RUNNNING) {
                if (clockConfig.timer_prev_msecs == 0){
                    // timer just started
                    clockConfig.timer_prev_msecs =  System.currentTimeMillis();
                }
                clockConfig.timer_cur_msecs += (int)( System.currentTimeMillis() - clockConfig.timer_prev_msecs);
                clockConfig.timer_secs = clockConfig.timer_cur_msecs/1000;
                clockConfig.timer_msecs = clockConfig.timer_cur_msecs%1000;
                clockConfig.timer_mins = clockConfig.timer_secs/60;
                clockConfig.timer_secs = clockConfig.timer_secs%60;
                clockConfig.timer_prev_msecs = System.currentTimeMillis();
            }


            // Refreshed on every frame. An alarm with a non-positive trigger time, or no alarm at
            // all, is stored as 0.
            AlarmManager.AlarmClockInfo alarmInfo = alarmManager.getNextAlarmClock();
            Log.d(TAG, "alarminfo " + alarmInfo );

            if (alarmInfo !=null ) {
                if (alarmInfo.getTriggerTime()>0) {
                    clockConfig.setAlarm(alarmInfo.getTriggerTime());

                }else {
                    clockConfig.setAlarm(0);
                }
            } else {
                    clockConfig.setAlarm(0);
            }



            //Calculate scale coefficient
            clockConfig.scaleCoeff = mWidth / clockConfig.sideWidth;
            // The coefficient computed above maps layout units to pixels: with a 400 px canvas and
            // sidewidth 320 in the XML it is 1.25, and onTapCommand divides by the same value.
            clockConfig.canvasSideWidth = (int)mWidth;
            // getItem with the ambient flag can return null for an item that does not apply to the
            // current mode; those are skipped.
            for (int i = 0; i < clockConfig.Items.size(); i++) {
                cur_item = clockConfig.getItem(i, forAmbient);
                if (cur_item != null) {

                    // Second hands and second digits are drawn only outside ambient mode, even
                    // when ignoreambientmode keeps every other item in interactive style.
                    if (cur_item.type == Item.ITEM_TYPE.SEC_HAND || cur_item.type == Item.ITEM_TYPE.SECONDS || cur_item.type == Item.ITEM_TYPE.SEC_MAJOR || cur_item.type == Item.ITEM_TYPE.SEC_MINOR) {
                        if (!isInAmbientMode()) {
                            cur_item.drawOnCanvas(canvas, !forAmbient);
                        }
                    } else {
                        cur_item.drawOnCanvas(canvas, !forAmbient);
                    }
                }
            }
        }

    }
    /**
     * Removes any pending tick and posts one immediately when the chain should run; the handler
     * then reschedules itself until shouldTimerBeRunning turns false.
     */
    private void updateTimer() {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "updateTimer");
            }
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
            if (shouldTimerBeRunning()) {
                mUpdateTimeHandler.sendEmptyMessage(MSG_UPDATE_TIME);
            }
        }

        /**
         * ignoreambientmode does not affect this, so ticks stop in ambient mode even when items
         * draw interactively.
         */
        private boolean shouldTimerBeRunning() {
            return isVisible() && !isInAmbientMode();
        }


        /**
         * Fetches the stored config DataMap, fills any missing keys with defaults, writes the
         * completed map back through the Data API, and only then applies it to the face.
         */
        private void updateConfigDataItemAndUiOnStartup() {
            Log.d(TAG, "updateConfigDataItemAndUiOnStartup");
            DigitalWatchFaceUtil.fetchConfigDataMap(mGoogleApiClient,
                    new DigitalWatchFaceUtil.FetchConfigDataMapCallback() {
                        @Override
                        public void onConfigDataMapFetched(DataMap startupConfig) {
                            // If the DataItem hasn't been created yet or some keys are missing,
                            // use the default values.
                            setDefaultValuesForMissingConfigKeys(startupConfig);
                            DigitalWatchFaceUtil.putConfigDataItem(mGoogleApiClient, startupConfig);

                            updateUiForConfigDataMap(startupConfig);
                        }
                    }
            );
        }

        /**
         * Adds a default only for keys absent from the map; values already set, such as a theme
         * chosen on the phone, are kept.
         */
        private void setDefaultValuesForMissingConfigKeys(DataMap config) {
            addStringKeyIfMissing(config, DigitalWatchFaceUtil.THEME_KEY_NAME, DigitalWatchFaceUtil.THEME_KEY_DEFAULT);
            addStringKeyIfMissing(config, DigitalWatchFaceUtil.STEPSGOAL_KEY_NAME, DigitalWatchFaceUtil.STEPSGOAL_KEY_DEFAULT);
            addStringKeyIfMissing(config, DigitalWatchFaceUtil.STEPLEN_KEY_NAME, DigitalWatchFaceUtil.STEPLEN_KEY_DEFAULT);
            addStringKeyIfMissing(config, DigitalWatchFaceUtil.STEPSWEIGHT_KEY_NAME, DigitalWatchFaceUtil.STEPSWEIGHT_KEY_DEFAULT);
            addStringKeyIfMissing(config, DigitalWatchFaceUtil.STEPSHEIGHT_KEY_NAME, DigitalWatchFaceUtil.STEPSHEIGHT_KEY_DEFAULT);
            addStringKeyIfMissing(config, DigitalWatchFaceUtil.STEPSUNIT_KEY_NAME, DigitalWatchFaceUtil.STEPSUNIT_KEY_DEFAULT);
            addStringKeyIfMissing(config, DigitalWatchFaceUtil.STEPLENUNIT_KEY_NAME, DigitalWatchFaceUtil.STEPLENUNIT_KEY_DEFAULT);
            addStringKeyIfMissing(config, DigitalWatchFaceUtil.STEPSHEIGHTUNIT_KEY_NAME, DigitalWatchFaceUtil.STEPSHEIGHTUNIT_KEY_DEFAULT);
            addStringKeyIfMissing(config, DigitalWatchFaceUtil.STEPSWEIGHTUNIT_KEY_NAME, DigitalWatchFaceUtil.STEPSWEIGHTUNIT_KEY_DEFAULT);
            addStringKeyIfMissing(config, DigitalWatchFaceUtil.STEPSSENSORTYPE_KEY_NAME, DigitalWatchFaceUtil.STEPSSENSORTYPE_KEY_DEFAULT);
            addStringKeyIfMissing(config, DigitalWatchFaceUtil.PHONEBATTERY_KEY_NAME, DigitalWatchFaceUtil.PHONEBATTERY_KEY_DEFAULT);
            addStringKeyIfMissing(config, DigitalWatchFaceUtil.WEATHERPERIOD_KEY_NAME, DigitalWatchFaceUtil.WEATHERPERIOD_KEY_DEFAULT);
            addStringKeyIfMissing(config, DigitalWatchFaceUtil.WEATHERPROVIDER_KEY_NAME, DigitalWatchFaceUtil.WEATHERPROVIDER_KEY_DEFAULT);
            addStringKeyIfMissing(config, DigitalWatchFaceUtil.WEATHERCELSIUS_KEY_NAME, DigitalWatchFaceUtil.WEATHERCELSIUS_KEY_DEFAULT);
            addStringKeyIfMissing(config, DigitalWatchFaceUtil.AMPM24_KEY_NAME, DigitalWatchFaceUtil.AMPM24_KEY_DEFAULT);
            addStringKeyIfMissing(config, DigitalWatchFaceUtil.WEATHERICON_KEY_NAME, DigitalWatchFaceUtil.WEATHERICON_KEY_DEFAULT);
            addStringKeyIfMissing(config, DigitalWatchFaceUtil.WEATHERTEMP_KEY_NAME, DigitalWatchFaceUtil.WEATHERTEMP_KEY_DEFAULT);
            addStringKeyIfMissing(config, DigitalWatchFaceUtil.WEATHERWINDSPEED_KEY_NAME, DigitalWatchFaceUtil.WEATHERWINDSPEED_KEY_DEFAULT);
            addStringKeyIfMissing(config, DigitalWatchFaceUtil.WEATHERWINDDIRECTION_KEY_NAME, DigitalWatchFaceUtil.WEATHERWINDDIRECTION_DEFAULT);
            addStringKeyIfMissing(config, DigitalWatchFaceUtil.WEATHERPRESSURE_KEY_NAME, DigitalWatchFaceUtil.WEATHERPRESSURE_KEY_DEFAULT);
            addStringKeyIfMissing(config, DigitalWatchFaceUtil.WEATHERSUNRISE_KEY_NAME, DigitalWatchFaceUtil.WEATHERSUNRISE_KEY_DEFAULT);
            addStringKeyIfMissing(config, DigitalWatchFaceUtil.WEATHERSUNSET_KEY_NAME, DigitalWatchFaceUtil.WEATHERSUNSET_KEY_DEFAULT);
            addStringKeyIfMissing(config, DigitalWatchFaceUtil.WEATHERHUMIDITY_KEY_NAME, DigitalWatchFaceUtil.WEATHERHUMIDITY_KEY_DEFAULT);
        }


        private void addIntKeyIfMissing(DataMap config, String key, int color) {
            if (!config.containsKey(key)) {
                config.putInt(key, color);
            }
        }

        /**
         * Leaves an existing value untouched, whatever its type.
         */
        private void addStringKeyIfMissing(DataMap config, String key, String value) {
            if (!config.containsKey(key)) {
                config.putString(key, value);
            }
        }
        /**
         * Encodes a single boolean key as DataMap bytes, for example {"reqBatInfo": true}, and
         * sends it to every connected node.
         */
        private void sendMsgFromWear(String configKey,boolean sendBatLevel) {
            DataMap config = new DataMap();
            config.putBoolean(configKey, sendBatLevel);
            sendMsgToConnectedNodes(config.toByteArray());
        }

        private void sendMsgFromWear(String configKey,String data) {
            Log.v(TAG, "sendMsgFromWear key="+configKey+" data="+data);
            DataMap config = new DataMap();
            config.putString(configKey, data);
            sendMsgToConnectedNodes(config.toByteArray());
        }

        /** Sends the message to each node connected to the watch, that is to the phone. */
        private void sendMsgToConnectedNodes(final byte[] rawData) {
            // The node lookup is asynchronous, so the messages go out later from the callback.
            // When no node is connected the loop has nothing to send.
            Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).setResultCallback(
                    new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                        @Override
                        public void onResult(NodeApi.GetConnectedNodesResult result) {
                            for (Node node : result.getNodes()) {
                                Wearable.MessageApi.sendMessage(mGoogleApiClient, node.getId(), DigitalWatchFaceUtil.PATH_WITH_FEATURE, rawData);
                            }
                        }
                    });
        }

        @Override  // GoogleApiClient.ConnectionCallbacks
        public void onConnected(Bundle connectionHint) {

            Log.d(TAG, "onConnected: " + connectionHint);

            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onConnected: " + connectionHint);
            }

            // The listener is attached only after the connection succeeds, and onVisibilityChanged
            // removes it before disconnecting.
            Wearable.DataApi.addListener(mGoogleApiClient, Engine.this);
            updateConfigDataItemAndUiOnStartup();
        }

        @Override  // GoogleApiClient.ConnectionCallbacks
        public void onConnectionSuspended(int cause) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onConnectionSuspended: " + cause);
            }
        }

        @Override  // GoogleApiClient.OnConnectionFailedListener
        public void onConnectionFailed(ConnectionResult result) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onConnectionFailed: " + result);
            }
        }

        @Override  // DataApi.DataListener
        public void onDataChanged(DataEventBuffer dataEvents) {
            try {
                // Handles only changed items whose path is PATH_WITH_FEATURE; deleted items and
                // other paths are skipped.
                for (DataEvent dataEvent : dataEvents) {
                    if (dataEvent.getType() != DataEvent.TYPE_CHANGED) {
                        continue;
                    }

                    DataItem dataItem = dataEvent.getDataItem();
                    if (!dataItem.getUri().getPath().equals(
                            DigitalWatchFaceUtil.PATH_WITH_FEATURE)) {
                        continue;
                    }

                    DataMapItem dataMapItem = DataMapItem.fromDataItem(dataItem);
                    DataMap config = dataMapItem.getDataMap();

                    updateUiForConfigDataMap(config);
                }
            } finally {
                // The buffer is closed even if a handler throws, releasing the data it holds.
                dataEvents.close();
            }
        }

        /**
         * Applies every key in the map through updateUiForKey and redraws once at the end when any
         * key reported a change. Each value is read with getString, so handled keys are expected
         * to hold String values.
         */
        private void updateUiForConfigDataMap(final DataMap config) {
            boolean uiUpdated = false;
            Log.d(TAG, "updateUiForConfigDataMap");
            for (String configKey : config.keySet()) {
                if (!config.containsKey(configKey)) {
                    continue;
                }
                String keyValue = config.getString(configKey);
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Found watch face config key: " + configKey + " -> "
                            + keyValue);
                }

                if (updateUiForKey(config,configKey, keyValue)) {
                    uiUpdated = true;
                }
            }
            if (uiUpdated) {
                invalidate();
            }
        }

        /**
         * Returns true for any recognised plain key, including an unknown theme name, and false
         * for unrecognised keys and for keys that contain a space. Those compound keys carry a
         * command and item names in the key itself, such as "setcolor hands;face" with value
         * "#ffffff".
         */
        private boolean updateUiForKey(DataMap config,String configKey, String keyVal) {
            boolean updated = false;
            Log.w(TAG, "config key to update : " + configKey + "="+keyVal);
            if (configKey.equals("theme")) {
                if (clockConfig.isValidTheme(keyVal)) {
                    if (DigitalWatchFaceUtil.currentThemeName != keyVal) {
                        DigitalWatchFaceUtil.currentThemeName = keyVal;
                        Log.w(TAG, "current Theme : " + keyVal);
                    }
                } else {
                    Log.w(TAG, "unknown Theme: " + keyVal);
                }
            } else if (configKey.equals("phonebattery")) {
                // The value must be a decimal integer; parseInt throws NumberFormatException
                // otherwise, and onDataChanged does not catch it.
                if (DigitalWatchFaceUtil.phoneBatteryLevel != Integer.parseInt(keyVal)) {
                    DigitalWatchFaceUtil.phoneBatteryLevel = Integer.parseInt(keyVal);
                }
            } else if (configKey.equals("hide")) {
                    // The value is a comma list whose first entry is "true" to hide or anything
                    // else to show, followed by item types or item names, handled by
                    // showHideItems.
                    showHideItems(keyVal);
            } else if (configKey.equals("showhide")) {
                // Same "show:names hide:names" format as the showhide command, with names
                // separated by ";" instead of ",".
                showHideManyItems(keyVal,";");

            } else if (configKey.equals("showhidegroup")) {
                showHideGroup(keyVal,";");
            } else  if (configKey.equals("stepssensortype")) {
                // accepted, no action
            } else if (configKey.equals("stepsgoal")) {
                DigitalWatchFaceUtil.stepsPerDay =Integer.parseInt(keyVal);
            } else if (configKey.equals("steplen")) {
                DigitalWatchFaceUtil.steplen =Integer.parseInt(keyVal);
            }else if (configKey.equals("steplenunit")) {
                DigitalWatchFaceUtil.steplenunit =keyVal;
            } else if (configKey.equals("stepsunit")) {
                DigitalWatchFaceUtil.stepunit =keyVal;
            } else if (configKey.equals("temperatureunit")) {
                if (keyVal.equalsIgnoreCase("celsius")) {
                    DigitalWatchFaceUtil.weathercelsius = true;
                } else {
                    DigitalWatchFaceUtil.weathercelsius = false;
                }
            } else if (configKey.equals("weathertemp")) {
                DigitalWatchFaceUtil.weathertemp = keyVal;
            } else if (configKey.equals("weathertempmin")) {
                DigitalWatchFaceUtil.weathertempmin = keyVal;
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "weathertempmin " + DigitalWatchFaceUtil.weathertempmin);
                }
            } else if (configKey.equals("weathertempmax")) {
                DigitalWatchFaceUtil.weathertempmax = keyVal;
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "weathertempmax " + DigitalWatchFaceUtil.weathertempmax);
                }
            } else if (configKey.equals("weatherhumidity")) {
                if (DigitalWatchFaceUtil.weatherhumidity != keyVal) {
                    DigitalWatchFaceUtil.weatherhumidity = keyVal;
                }
            } else if (configKey.equals("weatherwinddirection")) {
                if (DigitalWatchFaceUtil.weatherwinddirection != keyVal) {
                    DigitalWatchFaceUtil.weatherwinddirection = keyVal;
                }
            } else if (configKey.equals("weatherwindspeed")) {
                if (DigitalWatchFaceUtil.weatherwindspeed != keyVal) {
                    DigitalWatchFaceUtil.weatherwindspeed = keyVal;
                }
            } else if (configKey.equals("weathericon")) {
                if (DigitalWatchFaceUtil.weathericon != keyVal) {
                    DigitalWatchFaceUtil.weathericon = keyVal;
                }
            } else if (configKey.equals("weatherpressure")) {
                if (DigitalWatchFaceUtil.weatherpressure != keyVal) {
                    DigitalWatchFaceUtil.weatherpressure = keyVal;
                }
            } else if (configKey.equals("weatherpressureunit")) {
                if (DigitalWatchFaceUtil.weatherpressureunit != keyVal) {
                    DigitalWatchFaceUtil.weatherpressureunit = keyVal;
                }
            } else if (configKey.equals("weathersunrise")) {
                if (DigitalWatchFaceUtil.weathersunrise != keyVal) {
                    DigitalWatchFaceUtil.weathersunrise = keyVal;
                }
            } else if (configKey.equals("weathername")) {
                if (DigitalWatchFaceUtil.weathername != keyVal) {
                    DigitalWatchFaceUtil.weathername = keyVal;
                }
            } else if (configKey.equals("weathersunset")) {
                if (DigitalWatchFaceUtil.weathersunset != keyVal) {
                    DigitalWatchFaceUtil.weathersunset = keyVal;
                }
            } else if (configKey.equals("weatherperiod")) {
                // accepted, no action
            } else if (configKey.equals("weatherforecast")) {
                // The forecast text is also loaded into a source of the same name, which tables
                // can bind to.
                DigitalWatchFaceUtil.weatherforecast = keyVal;
                if (clockConfig != null) {
                    clockConfig.setSource(configKey, keyVal);
                }
            } else if (configKey.equals("ampm")) {
                if(keyVal.equalsIgnoreCase("true")) {
                    clockConfig.mode_12h = true;
                } else {
                    clockConfig.mode_12h = false;
                }
                Log.d(TAG, "updateUiForKey clockConfig.mode_12h =" + clockConfig.mode_12h);
            } else if (configKey.equals("missedcalls")) {
                DigitalWatchFaceUtil.missedcalls = Integer.parseInt(keyVal);
                // A count of 0 empties the list source. The list key is accepted only while the
                // stored count is above zero, so within one map the result depends on which of the
                // two keys is visited first.
                if (DigitalWatchFaceUtil.missedcalls == 0 && clockConfig != null) {
                    clockConfig.setSource("missedcallslist","");
                }
            } else if (configKey.equals("missedcallslist")) {
                if (DigitalWatchFaceUtil.missedcalls>0) {
                    DigitalWatchFaceUtil.missedcallslist = keyVal;
                    if (clockConfig != null) {
                        clockConfig.setSource(configKey, keyVal);
                    }
                }
            } else if (configKey.equals("unreadsms")) {
                DigitalWatchFaceUtil.unreadsms = Integer.parseInt(keyVal);
                if (DigitalWatchFaceUtil.unreadsms == 0 && clockConfig != null) {
                    clockConfig.setSource("unreadsmslist","");
                }
            } else if (configKey.equals("unreadsmslist")) {
                if (DigitalWatchFaceUtil.unreadsms>0) {
                    DigitalWatchFaceUtil.unreadsmslist = keyVal;
                    if (clockConfig != null) {
                        clockConfig.setSource(configKey, keyVal);
                    }
                }
            } else if (configKey.equals("todayeventslist")) {
                if (clockConfig != null) {

                    clockConfig.setSource(configKey, keyVal);
                    // The count of today's events is taken from the record count of the source
                    // just loaded.
                    DigitalWatchFaceUtil.todayevents = clockConfig.getSource(configKey).count;
                }
            } else if (configKey.equals("unreadgmail")) {
                DigitalWatchFaceUtil.unreadgmail = Integer.parseInt(keyVal);
            } else if (configKey.equals("wakelock")) {
                // Milliseconds used as the timeout for later wake-lock acquisitions.
                DigitalWatchFaceUtil.wakeLockTime = Integer.parseInt(keyVal);
            } else if (configKey.equals("secondtz")) {
                // Stores the difference between the two zones' current offsets in minutes. Local
                // UTC+1 (3,600,000 ms) and a second zone at UTC+5:30 (19,800,000 ms) give
                // 16,200,000 / 60,000 = 270. TimeZone.getTimeZone returns GMT for an unknown id.
                TimeZone tz = TimeZone.getDefault();
                long currentTime = System.currentTimeMillis();
                int curtzOffset = tz.getOffset(currentTime);
                int secondtzOffset = TimeZone.getTimeZone(keyVal).getOffset(currentTime);
                clockConfig.secondtz_offset_mins = (secondtzOffset-curtzOffset) / (1000*60);

                Log.d(TAG, "secondtz_offset_mins " + clockConfig.secondtz_offset_mins);
            } else if (configKey.equals("smoothsecond")) {
                // Smooth seconds use the 100 ms tick; turning them off returns to 1000 ms, even if
                // the stopwatch had set 10 ms.
                if (keyVal.equalsIgnoreCase("true")) {
                    clockConfig.smooth_second =true;
                    setInteractiveUpdateRateMs(SMOOTH_UPDATE_RATE_MS);
                } else {
                    clockConfig.smooth_second =false;
                    setInteractiveUpdateRateMs(NORMAL_UPDATE_RATE_MS);
                }

            } else if (configKey.equals("ignoreambientmode")) {

                DigitalWatchFaceUtil.ignoreambientmode = Boolean.parseBoolean(keyVal);


            } else if (configKey.equals("call")) {
                callScript(keyVal,null);
                // Overwrites the value only in this in-memory map; at startup the map has already
                // been written back before it is applied.
                config.putString("call","??");
            } else if (configKey.equals("showactive")) {
                if (clockConfig != null) {
                    clockConfig.showactive = Boolean.parseBoolean(keyVal);
                }
            } else if (configKey.contains(" ")) {
                String[] toksStr = configKey.split(" ");
                switch (toksStr[0].toLowerCase()) {
                        // "setidx names" passes the whole key, whose second word setItemsIndex
                        // reads as the names; setcolor splits the names on ";". Both return false,
                        // so they trigger no redraw from updateUiForConfigDataMap.
                        case "setidx":
                            setItemsIndex(configKey,keyVal);
                            return updated;
                        case "setcolor":
                            setColor(toksStr[1], keyVal ,";");
                            return updated;
                        case "settext":
                            // settext falls out of the switch to the "unknown config key" log and
                            // returns false, so its change shows only on the next redraw.
                            setText(toksStr[1], keyVal ,",");
                            break;


                }
                Log.w(TAG, "Ignoring unknown config key: " + configKey);
                return updated;
            }else {

                Log.w(TAG, "Ignoring unknown config key: " + configKey);
                return updated;

            }
            return true;
        }
        /**
         * Takes the second space-separated word of items as a comma list of item names and sets
         * each one's image index. A non-numeric index becomes 0, and only variants for the current
         * theme are changed.
         */
        void setItemsIndex(String items,String strIdx) {
            String[] toksStr = items.split(" ")[1].split(",");
            Item curItem;
           int Idx = 0;
           if (isNumeric(strIdx)){
               Idx = Integer.valueOf(strIdx);
           }


            for (int i=0; i<toksStr.length; i++){
                curItem =  clockConfig.getItem(toksStr[i],false);
                // Skip other theme variants
                if (clockConfig.isItemForTheme(curItem,DigitalWatchFaceUtil.currentThemeName)) {
                    curItem.bitmapindex = Idx;
                }
            }

        }
        /**
         * Steps each named item's image index by one and wraps to 0 after the last image. With
         * filenum 4, index 3 becomes 0.
         */
        void incItemsIndex(String items) {
            String[] toksStr = items.split(",");
            Item curItem;

            for (int i=0; i<toksStr.length; i++){
                curItem =  clockConfig.getItem(toksStr[i] ,false);
                // Skip other theme variants
                if (clockConfig.isItemForTheme(curItem,DigitalWatchFaceUtil.currentThemeName)) {
                    if (curItem.bitmapindex < curItem.filenum-1 ) {
                        curItem.bitmapindex ++;
                    }else{
                        curItem.bitmapindex =0;
                    }

                }
            }

        }
        /**
         * Accepts an optional sign, digits, an optional decimal point and at least one final
         * digit: "12", "-3", ".5" and "2.5" match, while "" and "1." do not.
         */
        public boolean isNumeric(String s) {
            return s.matches("[-+]?\\d*\\.?\\d+");
        }
        /**
         * Takes groups separated by spaces, each of the form "verb:names", such as "show:a,b
         * hide:c". Each group needs a ":", and a verb other than show or hide shows its items.
         * Only variants for the current theme change; afterwards sensors are updated and state is
         * saved.
         */
        void showHideManyItems(String itemTypes,String delimiter) {
             String[] groups = itemTypes.split(" ");

            for (int i=0; i<groups.length; i++){
                String[] tokens = groups[i].split(":");
                Item c_item;
                 String[] layers = tokens[1].split(delimiter);
                 boolean hideLayers = false;
                 if (tokens[0].equalsIgnoreCase("show")) { hideLayers = false;}
                 else { if (tokens[0].equalsIgnoreCase("hide")) { hideLayers = true;}}
                for (int j=0; j < layers.length; j++) {

                    c_item = clockConfig.getItem(layers[j],false);
                    if (c_item != null) {
                        if (clockConfig.isItemForTheme(c_item,DigitalWatchFaceUtil.currentThemeName)) {
                            Log.d(TAG, "showHideManyItems " + (hideLayers ? "hide " : "show ") + c_item.name);
                            c_item.setHidden(hideLayers);
                        }
                    }
                }
            }
            updateSensorsState(false);
            saveStates();
        }
    /**
     * Same group format as showHideManyItems, but the names are group names, and every item in a
     * group changes with no theme check. Groups without a ":" are skipped.
     */
    void showHideGroup(String itemTypes,String delimiter) {
        String[] groups = itemTypes.split(" ");
        SparseArray<Item> c_group;

        for (int i=0; i<groups.length; i++){
            String[] tokens = groups[i].split(":");
            if (tokens.length>1) {
                String[] layers = tokens[1].split(delimiter);
                boolean hideLayers = false;
                if (tokens[0].equalsIgnoreCase("show")) {
                    hideLayers = false;
                } else {
                    if (tokens[0].equalsIgnoreCase("hide")) {
                        hideLayers = true;
                    }
                }
                for (int j = 0; j < layers.length; j++) {

                    c_group = clockConfig.getGroup(layers[j],false);
                    if (c_group.size()>0) {
                        for (int k = 0; k < c_group.size(); k++) {
                            Item curItem = c_group.get(k);
                            curItem.setHidden(hideLayers);
                        }
                    }
                }
            }
        }
        updateSensorsState(false);
        saveStates();
    }

        /**
         * Sets the text of every TEXT-description item whose name matches one of the names,
         * case-insensitively, across all themes.
         */
        void setText(String cmd,String text,String delimiter) {

            String[] tokens = cmd.split(delimiter);
            SparseArray<Item> items;
            for (int j=0;j<tokens.length;j++){

                items = clockConfig.getItems();
                for (int i=0; i<items.size(); i++ ){
                    Item curItem = items.get(i);
                    if (curItem.name.equalsIgnoreCase(tokens[j]) && curItem.descr_type == Item.DESCR_TYPE.TEXT) {
                        curItem.text = text;
                    }
                }
            }

        }

        /**
         * Each name is matched both as a group name and as an item name. Matching items get the
         * color and filtered = 1, which saveStates stores as "1" plus the color.
         */
        void setColor(String cmd,String color,String delimiter) {

            String[] tokens = cmd.split(delimiter);
            SparseArray<Item> items;
            SparseArray<Item> c_group;
            for (int j=0;j<tokens.length;j++){
                c_group = clockConfig.getGroup(tokens[j],false);
                if (c_group.size()>0) {
                    for (int k = 0; k < c_group.size(); k++) {
                        Item curItem = c_group.get(k);
                        curItem.color = color;
                        curItem.filtered = 1;
                    }
                }
                items = clockConfig.getItems();
                for (int i=0; i<items.size(); i++ ){
                    Item curItem = items.get(i);
                    if (curItem.name.equalsIgnoreCase(tokens[j])) {
                        curItem.color = color;
                        curItem.filtered = 1;
                    }
                }
            }

        }


    /**
     * Finds the first script whose name matches, case-insensitively, and runs the body stored at
     * the same index through execCmdLine. Nothing runs unless Scripts, Script_args and
     * Script_names all exist.
     */
    void callScript(String scriptname,String args) {
        if (clockConfig !=null) {
            if (clockConfig.Scripts !=null && clockConfig.Script_args != null && clockConfig.Script_names != null) {
                for (int i=0; i<clockConfig.Script_names.size(); i++) {
                    String s = clockConfig.Script_names.get(i);
                    if (s.equalsIgnoreCase(scriptname)) {
                        String script = clockConfig.Scripts.get(i);
                        execCmdLine(script);
                        break;
                    }
                }
            }
        }
    }
        /**
         * Moves each named source to its first record; names with no source are skipped.
         */
        void source1stRec(String sources){
        String[] tokens = sources.split(",");
            Source curSrc;
            for (int j=0;j<tokens.length;j++){

                curSrc = clockConfig.getSource(tokens[j]);
                if (curSrc!=null) {
                        curSrc.moveToFirst();
                }
            }
        }
        /**
         * Moves back only while the position is above 1 and the source has records, so 1 is the
         * lowest position this command reaches.
         */
        void sourcePrevRec(String sources){
            String[] tokens = sources.split(",");
            Source curSrc;
            for (int j=0;j<tokens.length;j++){

                curSrc = clockConfig.getSource(tokens[j]);
                if (curSrc!=null&& curSrc.position>1 && curSrc.count>0) {
                    curSrc.moveToPrev();
                }
            }
        }
        /**
         * Moves forward only while the position is below the record count; with 3 records at
         * position 3, nothing moves.
         */
        void sourceNextRec(String sources){
            String[] tokens = sources.split(",");
            Source curSrc;
            for (int j=0;j<tokens.length;j++){

                curSrc = clockConfig.getSource(tokens[j]);
                if (curSrc!=null&& curSrc.position < curSrc.count && curSrc.count>0) {
                    curSrc.moveToNext();
                }
            }
        }


        /**
         * The value is "flag,tokens...": the first token is "true" to hide or anything else to
         * show. Each later token is an item type, or an item name when it maps to UNKNOWNTYPE, so
         * "true,COMPASS,logo" hides compass items and the item named logo. Afterwards sensors are
         * updated and state is saved.
         */
        void showHideItems(String itemTypes) {
            String[] typesStr = itemTypes.split(",");
            boolean hide = false;
            if (typesStr[0].equalsIgnoreCase("true")){
                hide = true;
            }

            // Types are stored at index i - 1, so slots for tokens that were names stay null.
            Item.ITEM_TYPE[] types = new Item.ITEM_TYPE[typesStr.length];
            SparseArray<String> names = new SparseArray<>();
            for (int i=1; i<typesStr.length; i++){
                Item.ITEM_TYPE i_type  = clockConfig.itemStringToType(typesStr[i]);

                if (i_type != Item.ITEM_TYPE.UNKNOWNTYPE) {
                    types[i-1] = i_type;
                }  else {
                    names.append(names.size(),typesStr[i]);
                }
            }


            SparseArray<Item> items = clockConfig.getItems();
            for (int i=0; i<items.size(); i++ ){

                Item curItem = items.get(i);

                for (int j = 0; j < types.length; j++) {
                    if (curItem.type== types[j]) {
                        curItem.setHidden(hide);
                        break;
                    }
                }
                if(names.size()>0 && curItem.name != "") {
                    for (int k=0; k<names.size(); k++) {
                        String c_name = names.get(k);
                        if (c_name.equalsIgnoreCase(curItem.name)) {
                            curItem.setHidden(hide);
                        }
                    }
                }

            }
            updateSensorsState(false);
            saveStates();
        }


        /**
         * Registers or unregisters this engine for the sensor behind one item type, if the device
         * has that sensor. Step and heart-rate sensors use SENSOR_DELAY_FASTEST and the compass
         * SENSOR_DELAY_UI. Any other type is ignored.
         */
        void startStopLinkedSensors(Item.ITEM_TYPE layer, boolean stopSensor){
            switch (layer) {
                // Process pedometer time
                case PEDOMETER:
                    if (DigitalWatchFaceUtil.pedometerPresents){
                        if (stopSensor) {
                            mSensorManager.unregisterListener(this, mStepCounter);
                        } else {
                            mSensorManager.registerListener(this, mStepCounter, SensorManager.SENSOR_DELAY_FASTEST);
                        }
                    }
                break;

                case STEPDETECTOR:
                    if (DigitalWatchFaceUtil.stepDetectorPresents){
                        if (stopSensor) {
                            mSensorManager.unregisterListener(this, mStepDetector);
                        } else {
                            mSensorManager.registerListener(this, mStepDetector, SensorManager.SENSOR_DELAY_FASTEST);
                        }
                    }
                break;

                case COMPASS:
                    if (DigitalWatchFaceUtil.compassPresents){
                        if (stopSensor) {
                            Log.d(TAG, "Compass: stop");

                            mSensorManager.unregisterListener(this, mCompass);
                        } else {
                            Log.d(TAG, "Compass: start");
                            mSensorManager.registerListener(this, mCompass, SensorManager.SENSOR_DELAY_UI);
                        }
                    }
                    break;
                case HEARTRATE:
                if (DigitalWatchFaceUtil.heartRatePresents){
                    if (stopSensor) {
                        mSensorManager.unregisterListener(this, mHeartRate);
                    } else {
                        mSensorManager.registerListener(this, mHeartRate, SensorManager.SENSOR_DELAY_FASTEST);
                    }
                } else {
                    Log.d(TAG, "HEARTRATE Sensor not found");
                }
                break;
        }
    }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

        @Override
        public void onSensorChanged(SensorEvent event) {
            SharedPreferences localSharedPreferences=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor localEditor1;
            SharedPreferences.Editor localEditor2;
            switch(event.sensor.getType()){
                case Sensor.TYPE_ROTATION_VECTOR:
                    float[] mRotationMatrix= new float[9];
                    float[] mValues = new float[3];
                    Log.d(TAG, "Compass: data received");
                    SensorManager.getRotationMatrixFromVector(mRotationMatrix, event.values);
                    SensorManager.getOrientation(mRotationMatrix, mValues);
                    // getOrientation gives the azimuth in radians; it is negated and converted to
                    // degrees. A redraw happens only when the angle moves by more than 3 degrees,
                    // so 100 to 102 keeps the old value and 100 to 104 updates it.
                    float curangle = (float)Math.toDegrees(-mValues[0]);
                    Log.d(TAG, "compassAngle="+curangle);
                    if (Math.abs(DigitalWatchFaceUtil.compassAngle - curangle) > 3 ) {
                        DigitalWatchFaceUtil.compassAngle = curangle;
                        invalidate();
                    }
                break;
                case Sensor.TYPE_STEP_COUNTER: // type 19
                    // The step counter reports the total steps since the device last booted, so
                    // daily steps are that total minus a stored baseline.
                    int curSteps = (int) event.values[0];
                    lastUpdateTime.setTimeInMillis(localSharedPreferences.getLong("last_step_time", 0));
                    updateTime.setTimeInMillis(System.currentTimeMillis());
                    // The daily reset boundary is 02:00 today. If that moment is still ahead,
                    // yesterday's boundary is used instead. For example, at 01:30:15 the boundary
                    // 02:00:00 today is still in the future, so it moves back to 02:00:00 yesterday.
                    updateTime.set(Calendar.HOUR_OF_DAY, 2);
                    updateTime.set(Calendar.MINUTE, 0);
                    updateTime.set(Calendar.SECOND, 0);
                    updateTime.set(Calendar.MILLISECOND, 0);
                    if (updateTime.after(Calendar.getInstance())) {
                        updateTime.add(Calendar.DATE, -1);
                    }
                    // When the baseline was saved before the last 02:00 boundary, the current
                    // total becomes the new baseline and today's count restarts at 0. For example,
                    // a baseline saved yesterday at 23:00 is replaced by the first reading after
                    // 02:00 today.
                    if (lastUpdateTime.before(updateTime)){
                        localEditor1 = localSharedPreferences.edit();
                        localEditor1.putInt("prev_step_value", curSteps);
                        localEditor1.putLong("last_step_time", System.currentTimeMillis());
                        localEditor1.commit();
                    }
                    int prevSteps = localSharedPreferences.getInt("prev_step_value", 0);

                    // A total below the baseline, such as 120 after a reboot against a baseline of
                    // 5000, resets the baseline to 0, so the count becomes 120.
                    if (curSteps - prevSteps < 0) {
                        localEditor2 = localSharedPreferences.edit();
                        localEditor2.putInt("prev_step_value", 0);
                        localEditor2 .putLong("last_step_time", System.currentTimeMillis());
                        localEditor2.commit();
                        prevSteps = 0;
                    }
                    DigitalWatchFaceUtil.currentStepsCount =  curSteps - prevSteps;
                    DigitalWatchFaceUtil.currentSteps = DigitalWatchFaceUtil.currentStepsCount;
                    invalidate();
                break;
                case Sensor.TYPE_STEP_DETECTOR: // type 18
                    int detectStep = (int) event.values[0];
                    // The step detector reports 1.0 for each step. The stored "stepsdate" is
                    // compared by day of the year with mTime to restart the count on a new day.
                    if (detectStep == 1){
                        long stepdate = localSharedPreferences.getLong("stepsdate", 0);
                        Time stepdateTime = new Time();
                        stepdateTime.set(stepdate);
                        if (stepdateTime.yearDay != mTime.yearDay) {
                            localEditor1 = localSharedPreferences.edit();
                            localEditor1.putLong("stepsdate", System.currentTimeMillis());
                            if (Log.isLoggable(TAG, Log.DEBUG)) {
                                Log.d(TAG, "stepsdate changed today_steps="+today_steps);
                            }
                            // today_steps lives only in memory, so it starts again at 0 whenever a
                            // new Engine is created, regardless of the stored date.
                            today_steps = 0;
                            localEditor1.commit();
                        }
                        today_steps++;
                        DigitalWatchFaceUtil.currentStepDetected=today_steps;
                        invalidate();
                    }
                    break;
                case Sensor.TYPE_HEART_RATE: // type 21
                             // Compares whole beats per minute, so a redraw happens only when the
                             // integer value changes.
                             if (DigitalWatchFaceUtil.currentHeartRate != (int)event.values[0]) {
                                 DigitalWatchFaceUtil.currentHeartRate = (int)event.values[0];
                                 invalidate();
                           }
                break;
            }
        }


        /**
         * Returns when savecurrentsteps last ran, or 0 before the first save; the tick handler
         * compares its day with today's.
         */
        long getLastUpdateMs() {
            SharedPreferences localSharedPreferences=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            return localSharedPreferences.getLong("laststepupdate", 0);
        }
        /**
         * Reused Calendars for the step counter branch; every field that matters is set again on
         * each event.
         */
        Calendar lastUpdateTime = Calendar.getInstance();
        Calendar updateTime = Calendar.getInstance();
        int cur_secs = 0;
        /**
         * Daily step-detector count, reset when the stored step date falls on a different day.
         */
        int today_steps = 0;

        /**
         * Stores the given count under "prevSteps", a different key from the "prev_step_value"
         * baseline used in onSensorChanged, together with the save time, which stops the tick
         * handler saving again until the day changes.
         */
        void savecurrentsteps( int lastSteps ) {
            SharedPreferences localSharedPreferences=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor localEditor2;
            localEditor2 = localSharedPreferences.edit();
            localEditor2.putInt("prevSteps", lastSteps);
            localEditor2.putLong("laststepupdate", System.currentTimeMillis());
            localEditor2.commit();
        }
    }
}
