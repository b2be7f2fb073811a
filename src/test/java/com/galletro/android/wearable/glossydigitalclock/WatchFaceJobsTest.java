/*
 * Drives the watch face engine and its data listener through WatchHost and checks what they draw,
 * show and store after taps, phone data keys, sensor events, broadcasts and lifecycle calls. Each
 * test builds a fresh WatchHost after setUp has reset the shared watch state, then asserts on item
 * texts, FaceConfig fields, static fields of DigitalWatchFaceUtil or pixels of a drawn frame.
 * Phone settings arrive through sendKeys, which writes the shared data item and idles the main
 * looper so listeners have run before any assertion. Sensor readings go through the Robolectric
 * sensor shadow, and private engine fields are read by reflection.
 */
package com.galletro.android.wearable.glossydigitalclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.wearable.watchface.WatchFaceService;
import android.view.WindowInsets;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

/** The watch face's jobs and its listener's, run as the watch runs them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchFaceJobsTest {
    /**
     * ARGB colours that the pixel checks expect: the two theme backgrounds, the white of
     * interactive text and the colour of the info tab.
     */
    static final int DAY_BG = 0xff1a237e;
    static final int NIGHT_BG = 0xff263238;
    static final int WHITE = 0xffffffff;
    static final int TAB_INFO = 0xffb0bec5;
    /** 2026-03-10 10:42:05 UTC, for the next alarm */
    static final long MORNING = 1773139325000L;

    /**
     * Robolectric application, used for system services, preferences, broadcasts and checks on
     * started activities.
     */
    Application app;

    @Before
    public void setUp() throws Exception {
        // Reset before each test because the tests share static state in WatchHost and
        // DigitalWatchFaceUtil.
        app = RuntimeEnvironment.getApplication();
        // With UTC as the default zone, the expected hours that tests take from
        // Calendar.getInstance() match the face's own clock, and the alarm set three hours past
        // MORNING reads as 13:42.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Robolectric's SystemClock does not follow wall time, so it is set to it here so that the
        // engine's timers and the timestamps the tests compare agree.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        WatchHost.resetWatchState();
        // A null country is the default; the US test sets its own country and restores null
        // afterwards.
        WatchHost.setCountry(null);
    }

    /**
     * Takes alternating key and value strings; an odd count makes the read of i + 1 fail with an
     * index error. Each pair goes in as a string, numbers included.
     */
    static void sendKeys(String... keysAndValues) {
        DataMap keys = new DataMap();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            keys.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        // Overwrites only the given keys in the stored config, leaving the other keys as they
        // were.
        DigitalWatchFaceUtil.overwriteKeysInConfigDataMap(WatchHost.client(), keys);
        // Runs the queued data-change callbacks so the face has applied the keys before the caller
        // asserts.
        WatchHost.idle();
    }

    /**
     * On a fresh watch the first theme is day, the hour and minute items show the current time as
     * two-digit 24-hour values, and more than 300 white pixels fall in the digit area.
     */
    @Test
    public void faceDrawsTheTimeOnTheFirstTheme() {
        WatchHost watch = new WatchHost(true);
        Bitmap frame = watch.draw(320);
        assertEquals("day", DigitalWatchFaceUtil.currentThemeName);
        assertEquals(DAY_BG, frame.getPixel(20, 160));
        Calendar now = Calendar.getInstance();
        assertEquals(String.format("%02d", now.get(Calendar.HOUR_OF_DAY)), watch.item("hours").getCurrentText());
        assertEquals(String.format("%02d", now.get(Calendar.MINUTE)), watch.item("minutes").getCurrentText());
        assertTrue(WatchHost.countPixels(frame, WHITE, 80, 100, 150, 147) > 300);
    }

    /**
     * A round screen leaves the corner pixel transparent (0), and a square one fills it with the
     * background. A 400-pixel frame scales the 320 layout by 1.25: the tab strip at x 84 to 112
     * and y 272 to 286 moves to cover (107, 342), and (86, 274) becomes plain background.
     */
    @Test
    public void faceFollowsThemeShapeAmbientAndScale() {
        WatchHost watch = new WatchHost(true);
        assertEquals(0, watch.draw(320).getPixel(3, 3));
        watch.engine.onApplyWindowInsets(new WindowInsets.Builder().setRound(false).build());
        assertEquals(DAY_BG, watch.draw(320).getPixel(3, 3));

        DigitalWatchFaceUtil.currentThemeName = "night";
        Bitmap night = watch.draw(320);
        assertEquals(NIGHT_BG, night.getPixel(20, 160));
        assertTrue(WatchHost.countPixels(night, 0xffe0e0e0, 0, 0, 320, 320) > 100);

        Bitmap scaled = watch.draw(400);
        assertEquals(TAB_INFO, scaled.getPixel(107, 342));
        assertEquals(NIGHT_BG, scaled.getPixel(86, 274));

        // In ambient mode the background is black, the info tab is not drawn and the digits turn
        // grey.
        watch.engine.onAmbientModeChanged(true);
        Bitmap ambient = watch.draw(320);
        assertEquals(0xff000000, ambient.getPixel(20, 160));
        assertEquals(0, WatchHost.countPixels(ambient, TAB_INFO, 84, 272, 112, 286));
        assertTrue(WatchHost.countPixels(ambient, 0xff9e9e9e, 80, 100, 150, 147) > 300);
    }

    /**
     * Tapping this tab shows the temp page and hides the battery item of the page shown before.
     */
    @Test
    public void tapOnATabShowsItsPage() {
        WatchHost watch = new WatchHost(true);
        watch.tap(120, 276);
        assertFalse(watch.item("temp").isHidden());
        assertTrue(watch.item("battery").isHidden());
    }

    /**
     * Taps at fixed points run each item's command. Three taps on the accent wrap its bitmap index
     * round to 0 (two taps give 2). After a fourth tap, the tap at (160, 52) sets it back to 0.
     */
    @Test
    public void tapCommandsChangeTheFace() {
        WatchHost watch = new WatchHost(true);
        watch.tap(218, 30);
        watch.tap(218, 30);
        assertEquals(2, watch.item("accent").bitmapindex);
        watch.tap(218, 30);
        assertEquals(0, watch.item("accent").bitmapindex);
        watch.tap(218, 30);
        watch.tap(160, 52);
        assertEquals(0, watch.item("accent").bitmapindex);

        watch.tap(160, 72);
        assertEquals("#ffffd54f", watch.item("minutes").color);
        watch.tap(247, 71);
        assertEquals("night", DigitalWatchFaceUtil.currentThemeName);
        watch.tap(247, 71);
        assertEquals("day", DigitalWatchFaceUtil.currentThemeName);

        // This tap swaps the two moon items: moonname hides and moonday shows.
        watch.tap(150, 33);
        assertTrue(watch.item("moonname").isHidden());
        assertFalse(watch.item("moonday").isHidden());

        // The note's own command sets its text to "Tapped". Replacing the command shows that
        // settext keeps every word after the item name, so the text becomes "Two words".
        watch.tap(100, 170);
        assertEquals("Tapped", watch.item("note").text);
        watch.item("note").command = "settext note Two words";
        watch.tap(100, 170);
        assertEquals("Two words", watch.item("note").text);

        // In 12-hour mode hour 0 shows as 12 and 13 as 01, with AM before noon. Switching back to
        // 24-hour mode restores the plain hour and clears the ampm text.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        watch.tap(170, 249);
        assertEquals(String.format("%02d", hour % 12 == 0 ? 12 : hour % 12), watch.item("hours").getCurrentText());
        assertEquals(hour < 12 ? "AM" : "PM", watch.item("ampm").getCurrentText());
        watch.tap(204, 249);
        assertEquals(String.format("%02d", hour), watch.item("hours").getCurrentText());
        assertEquals("", watch.item("ampm").getCurrentText());
    }

    /**
     * Each package gets a launcher ResolveInfo so that the package manager can resolve the launch
     * intent. The three taps must start the three apps in this order, read back one by one from
     * the started-activity queue.
     */
    @Test
    public void tapsOnTheAppItemsLaunchTheirApps() {
        for (String pkg : new String[] {"com.google.android.apps.maps", "com.google.android.keep", "com.google.android.deskclock"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = pkg;
            info.activityInfo.name = pkg + ".Main";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), info);
        }
        WatchHost watch = new WatchHost(true);
        watch.tap(85, 248);
        assertEquals("com.google.android.apps.maps", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        watch.tap(109, 248);
        assertEquals("com.google.android.keep", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        watch.tap(133, 248);
        assertEquals("com.google.android.deskclock", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    /**
     * With three missed calls, the tab and the row tap hide the table and show the first record,
     * Ann. Two forward taps reach Cid, the last record. There the forward button is drawn grey
     * (0xff616161), and a further forward tap leaves the record number at 3. Back goes to Bob, the
     * first-record tap to Ann, and at the first record the back button is grey and a back tap
     * keeps the number at 1.
     */
    @Test
    public void recordCommandsStepThroughTheMissedCalls() {
        WatchHost watch = new WatchHost(true);
        sendKeys("missedcalls", "3", "missedcallslist", "name;time\nAnn;09:10\nBob;09:30\nCid;10:05");
        watch.tap(162, 279);
        watch.tap(100, 230);
        assertTrue(watch.item("callstable").isHidden());
        assertEquals("Ann", watch.item("callname").getCurrentText());
        watch.tap(247, 229);
        watch.tap(247, 229);
        assertEquals("Cid", watch.item("callname").getCurrentText());
        assertEquals(0xff616161, watch.draw(320).getPixel(247, 229));
        watch.tap(247, 229);
        assertEquals("3", watch.item("callnumber").getCurrentText());
        watch.tap(71, 229);
        assertEquals("Bob", watch.item("callname").getCurrentText());
        watch.tap(120, 229);
        assertEquals("Ann", watch.item("callname").getCurrentText());
        assertEquals(0xff616161, watch.draw(320).getPixel(71, 229));
        watch.tap(71, 229);
        assertEquals("1", watch.item("callnumber").getCurrentText());
    }

    /**
     * The two taps start the stopwatch. After a draw and a 40 ms sleep, a lap tap stores one lap
     * row under the "lap;time" header, timed at 40 ms or more.
     */
    @Test
    public void stopwatchRunsLapsAndClears() throws Exception {
        WatchHost watch = new WatchHost(true);
        watch.tap(226, 279);
        watch.tap(110, 229);
        assertEquals(FaceConfig.TIMER_MODE.RUNNNING, watch.config().timer_state);
        watch.draw(320);
        Thread.sleep(40);
        watch.tap(160, 229);
        Source laps = watch.config().getSource("timerlaps");
        assertEquals(1, laps.getCount());
        assertTrue(watch.config().timer_lastlap_msecs >= 40);
        assertTrue(laps.getData(), laps.getData().matches("lap;time\n1;00:00\\.\\d{3}"));
        // A second tap on the start button pauses. Drawing after a further 20 ms must leave
        // timer_cur_msecs unchanged.
        watch.tap(110, 229);
        assertEquals(FaceConfig.TIMER_MODE.PAUSED, watch.config().timer_state);
        int stopped = watch.config().timer_cur_msecs;
        Thread.sleep(20);
        Bitmap frame = watch.draw(320);
        assertEquals(stopped, watch.config().timer_cur_msecs);
        assertTrue(WatchHost.countPixels(frame, WHITE, 100, 240, 220, 256) > 5);

        // Clear sets the time to 0, empties the lap text and the lap source, and removes the white
        // lap text from the frame.
        watch.tap(210, 229);
        assertEquals(0, watch.config().timer_cur_msecs);
        assertEquals("", watch.item("lapmins").getCurrentText());
        assertNull(laps.getData());
        assertEquals(0, WatchHost.countPixels(watch.draw(320), WHITE, 100, 240, 220, 256));

        // After a clear, lap numbering starts again at 1.
        watch.tap(110, 229);
        watch.tap(160, 229);
        assertTrue(laps.getData(), laps.getData().matches("lap;time\n1;00:00\\.\\d{3}"));
        assertTrue(WatchHost.countPixels(watch.draw(320), WHITE, 100, 240, 220, 256) > 5);
    }

    /**
     * Step length 80 with km as the unit turns 10000 steps into 10000 × 80 cm = 8.0 km. Against a
     * goal of 8000, 10000 steps show 125%. "setcolor time" reaches the minutes item.
     */
    @Test
    public void phoneSettingsInTheDataItemReachTheFace() {
        WatchHost watch = new WatchHost(true);
        sendKeys("theme", "night", "stepsgoal", "8000", "setcolor time", "#ff80d8ff",
                "stepsunit", "km", "steplen", "80");
        assertEquals("night", DigitalWatchFaceUtil.currentThemeName);
        DigitalWatchFaceUtil.currentSteps = 10000;
        assertEquals("8.0", watch.item("steps").getCurrentText());
        assertEquals("125%", watch.item("stepgoal").getCurrentText());
        assertEquals("#ff80d8ff", watch.item("minutes").color);
        assertEquals(NIGHT_BG, watch.draw(320).getPixel(20, 160));
    }

    /**
     * stepsPerDay is set to 1 first, so the assertion on 10000 shows that the stored default has
     * been applied. With no reading yet, steps show as five zeros and the temperature as "n/a°C".
     */
    @Test
    public void freshWatchStoresAndAppliesTheDefaults() {
        DigitalWatchFaceUtil.stepsPerDay = 1;
        WatchHost watch = new WatchHost(true);
        DataMap stored = WatchHost.storedConfig();
        assertEquals("10000", stored.getString("stepsgoal"));
        assertEquals("steps", stored.getString("stepsunit"));
        assertEquals("n/a", stored.getString("weathertemp"));
        assertEquals(10000, DigitalWatchFaceUtil.stepsPerDay);
        assertEquals("00000", watch.item("steps").getCurrentText());
        assertEquals("n/a\u00b0C", watch.item("temp").getCurrentText());
        assertEquals(DAY_BG, watch.draw(320).getPixel(20, 160));
    }

    /**
     * Temperatures arrive in kelvin: 293.15 K shows as 20.0°C, or 68.0°F once the unit is
     * fahrenheit, and 283.15 K as min shows as 50°F with no decimal. The pressure of 1013.25 hPa
     * shows as 760 in mmHg. The forecast has two rows below its header line.
     */
    @Test
    public void weatherKeysFillTheWeatherItems() {
        WatchHost watch = new WatchHost(true);
        sendKeys("weathertemp", "293.15", "weathertempmin", "283.15", "weathericon", "10n",
                "weathername", "Oslo", "weatherpressure", "1013.25", "weatherpressureunit", "mmHg",
                "weatherforecast", "day;temp;sky\nMon;12;rain\nTue;14;sun");
        assertEquals("20.0\u00b0C", watch.item("temp").getCurrentText());
        assertEquals("rain", watch.item("sky").getCurrentText());
        assertEquals("Oslo", watch.item("location").getCurrentText());
        assertEquals("760mmHg", watch.item("pressure").getCurrentText());
        assertEquals(2, watch.config().getSource("weatherforecast").getCount());
        sendKeys("temperatureunit", "fahrenheit");
        assertEquals("68.0\u00b0F", watch.item("temp").getCurrentText());
        assertEquals("50\u00b0F", watch.item("tempmin").getCurrentText());

        // Opening the weather page must draw white forecast text in this band.
        watch.tap(130, 279);
        Bitmap page = watch.draw(320);
        assertTrue(WatchHost.countPixels(page, WHITE, 64, 240, 250, 266) > 5);
    }

    /**
     * Each list counts its rows without the header line, and todayevents shows the row count of
     * its list. A missed-call count of 0 empties that list, and a list sent while the count is 0
     * still yields no rows.
     */
    @Test
    public void countKeysAndListsFillTheirSources() {
        WatchHost watch = new WatchHost(true);
        sendKeys("missedcalls", "1", "missedcallslist", "name;time\nAnn;09:10",
                "unreadsms", "2", "unreadsmslist", "from;text\nAnn;hi\nBob;yo",
                "todayeventslist", "time;title\n10:00;Standup\n12:00;Lunch\n15:00;Review", "unreadgmail", "4");
        assertEquals(1, watch.config().getSource("missedcallslist").getCount());
        assertEquals(2, watch.config().getSource("unreadsmslist").getCount());
        assertEquals("3", watch.item("todayevents").getCurrentText());
        assertEquals(4, DigitalWatchFaceUtil.unreadgmail);
        sendKeys("missedcalls", "0");
        assertEquals(0, watch.config().getSource("missedcallslist").getCount());
        assertEquals("0", watch.item("missedcalls").getCurrentText());
        sendKeys("missedcallslist", "name;time\nBob;11:00");
        assertEquals(0, watch.config().getSource("missedcallslist").getCount());
    }

    /**
     * One data item can carry many command keys. showhide takes hide: or show: with item names
     * separated by ";". showhidegroup hides the date together with the weekday. The second time
     * zone Asia/Tokyo gives an offset of 540 minutes, so in 12-hour mode tzhours shows (hour + 9)
     * mod 12, with 0 shown as 12.
     */
    @Test
    public void commandKeysChangeTheFace() {
        WatchHost watch = new WatchHost(true);
        sendKeys("setidx accent", "2", "settext note", "Back at five", "showhide", "hide:secs;colon",
                "showhidegroup", "hide:date", "hide", "true,AMPM", "call", "page_timer",
                "secondtz", "Asia/Tokyo", "ampm", "true", "wakelock", "5000",
                "showactive", "true", "ignoreambientmode", "true");
        assertEquals(2, watch.item("accent").bitmapindex);
        assertEquals("Back at five", watch.item("note").text);
        assertTrue(watch.item("secs").isHidden() && watch.item("colon").isHidden());
        assertTrue(watch.item("date").isHidden() && watch.item("weekday").isHidden());
        assertTrue(watch.item("ampm").isHidden());
        assertFalse(watch.item("timermins").isHidden());
        assertEquals(540, watch.config().secondtz_offset_mins);
        int tokyo = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 9) % 12;
        assertEquals(String.format("%02d", tokyo == 0 ? 12 : tokyo), watch.item("tzhours").getCurrentText());
        assertTrue(watch.config().mode_12h);
        assertEquals(5000, DigitalWatchFaceUtil.wakeLockTime);
        assertTrue(watch.config().showactive);
        assertTrue(DigitalWatchFaceUtil.ignoreambientmode);
        // Showing secs alone leaves colon hidden, so showhide changes only the items it names.
        sendKeys("showhide", "show:secs", "showactive", "false");
        assertFalse(watch.item("secs").isHidden());
        assertTrue(watch.item("colon").isHidden());
    }

    /**
     * The first counter reading, 15230, only sets the baseline, so the count stays 0. The next
     * reading, 15300, counts 70 steps. A reading below the baseline, 25, counts from zero as 25
     * steps.
     */
    @Test
    public void stepCounterCountsTheDayFromItsBaseline() {
        SensorManager sensors = app.getSystemService(SensorManager.class);
        Sensor counter = addSensor(Sensor.TYPE_STEP_COUNTER);
        WatchHost watch = new WatchHost(true);
        assertTrue(shadowOf(sensors).hasListener((SensorEventListener) watch.engine, counter));
        sense(counter, 15230);
        assertEquals(0, DigitalWatchFaceUtil.currentSteps);
        sense(counter, 15300);
        assertEquals("00070", watch.item("steps").getCurrentText());
        sense(counter, 25);
        assertEquals(25, DigitalWatchFaceUtil.currentSteps);

        // Builds today's 02:00:01, or yesterday's when that time is still ahead, and stores it as
        // the last step time with a previous value of 15000. The next reading then counts from
        // that value: 15100 − 15000 = 100.
        Calendar boundary = Calendar.getInstance();
        boundary.set(Calendar.HOUR_OF_DAY, 2);
        boundary.set(Calendar.MINUTE, 0);
        boundary.set(Calendar.SECOND, 1);
        if (boundary.after(Calendar.getInstance())) {
            boundary.add(Calendar.DATE, -1);
        }
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("prev_step_value", 15000).putLong("last_step_time", boundary.getTimeInMillis()).commit();
        sense(counter, 15100);
        assertEquals(100, DigitalWatchFaceUtil.currentSteps);
    }

    /**
     * Registers a shadow sensor of the given type; tests call it before creating WatchHost so that
     * the engine finds the sensor when it starts listening.
     */
    private Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(sensor);
        return sensor;
    }

    /**
     * Sends one event to every registered listener with a fixed timestamp; the values are the
     * sensor's raw readings.
     */
    private void sense(Sensor sensor, float... values) {
        shadowOf(app.getSystemService(SensorManager.class)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(1).build());
    }

    /**
     * Only detector events of 1 count a step, so the readings 1, 1, 0 give two steps. The
     * quaternion (0, 0, √0.5, √0.5) is a 90° turn about the vertical axis, so the compass angle is
     * about ±90 and the orange needle lies across the middle band rather than at the top.
     */
    @Test
    public void detectorCompassAndHeartRateFeedTheirItems() {
        Sensor detector = addSensor(Sensor.TYPE_STEP_DETECTOR);
        Sensor compass = addSensor(Sensor.TYPE_ROTATION_VECTOR);
        Sensor heart = addSensor(Sensor.TYPE_HEART_RATE);
        WatchHost watch = new WatchHost(true);
        sense(detector, 1);
        sense(detector, 1);
        sense(detector, 0);
        assertEquals("00002", watch.item("stepdetector").getCurrentText());
        sense(heart, 72);
        assertEquals("HR 72", watch.item("heartrate").getCurrentText());
        float half = (float) Math.sqrt(0.5);
        sense(compass, 0, 0, half, half);
        assertEquals(90, Math.abs(DigitalWatchFaceUtil.compassAngle), 0.5);
        Bitmap frame = watch.draw(320);
        assertEquals(0, WatchHost.countPixels(frame, 0xffff9800, 150, 0, 170, 16));
        assertTrue(WatchHost.countPixels(frame, 0xffff9800, 0, 150, 320, 170) > 50);
    }

    /**
     * The battery broadcast sets the watch level and the phonebattery key sets the phone level.
     * The alarm item shows "--" until an alarm clock is set and is read again on the next draw.
     */
    @Test
    public void batteryAlarmAndTimeZoneReachTheFace() throws Exception {
        WatchHost watch = new WatchHost(true);
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 64));
        WatchHost.idle();
        assertEquals("BAT 64%", watch.item("battery").getCurrentText());
        sendKeys("phonebattery", "35");
        assertEquals("PH 35%", watch.item("phonebattery").getCurrentText());

        assertEquals("--", watch.item("alarmhours").getCurrentText());
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        alarms.setAlarmClock(new AlarmManager.AlarmClockInfo(MORNING + 3 * 3600_000L, null),
                PendingIntent.getBroadcast(app, 0, new Intent("alarm"), PendingIntent.FLAG_IMMUTABLE));
        watch.draw(320);
        assertEquals("13", watch.item("alarmhours").getCurrentText());
        assertEquals("42", watch.item("alarmmins").getCurrentText());

        // After a time-zone broadcast, the engine's private mTime takes the new zone and the hours
        // follow the new default zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra("time-zone", "Asia/Tokyo"));
        WatchHost.idle();
        Field time = watch.engine.getClass().getDeclaredField("mTime");
        time.setAccessible(true);
        assertEquals("Asia/Tokyo", ((android.text.format.Time) time.get(watch.engine)).timezone);
        assertEquals(String.format("%02d", Calendar.getInstance().get(Calendar.HOUR_OF_DAY)), watch.item("hours").getCurrentText());
    }

    /**
     * Hidden items, a changed colour and 12-hour mode are saved when the engine is destroyed and
     * restored by the next one.
     */
    @Test
    public void hiddenItemsColoursAnd12HourTimeSurviveARestart() {
        WatchHost watch = new WatchHost(true);
        watch.tap(150, 33);
        watch.tap(160, 72);
        watch.tap(170, 249);
        watch.engine.onDestroy();

        WatchHost again = new WatchHost(true);
        assertTrue(again.item("moonname").isHidden());
        assertFalse(again.item("moonday").isHidden());
        assertEquals("#ffffd54f", again.item("minutes").color);
        assertTrue(again.config().mode_12h);
    }

    /**
     * Once the stored ClockVersion is changed to "0", the next engine starts from defaults and
     * does not restore the hidden moon item or 12-hour mode.
     */
    @Test
    public void savedStateOfAnotherFaceVersionIsIgnored() {
        WatchHost watch = new WatchHost(true);
        watch.tap(150, 33);
        watch.tap(170, 249);
        watch.engine.onDestroy();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ClockVersion", "0").commit();

        WatchHost again = new WatchHost(true);
        assertFalse(again.item("moonname").isHidden());
        assertFalse(again.config().mode_12h);
    }

    /**
     * With ignoreambientmode set, an ambient frame uses the day background but leaves the seconds
     * area free of white. Seconds come back only when ambient mode ends.
     */
    @Test
    public void ambientModeDrawsTheAmbientItemsWithoutSeconds() {
        WatchHost watch = new WatchHost(true);
        watch.engine.onAmbientModeChanged(true);
        Bitmap ambient = watch.draw(320);
        assertEquals(0xff000000, ambient.getPixel(20, 160));
        assertTrue(WatchHost.countPixels(ambient, 0xff9e9e9e, 80, 100, 150, 147) > 300);

        DigitalWatchFaceUtil.ignoreambientmode = true;
        Bitmap full = watch.draw(320);
        assertEquals(DAY_BG, full.getPixel(20, 160));
        assertEquals(0, WatchHost.countPixels(full, WHITE, 246, 128, 280, 147));
        watch.engine.onAmbientModeChanged(false);
        assertTrue(WatchHost.countPixels(watch.draw(320), WHITE, 246, 128, 280, 147) > 20);
    }

    /**
     * Hiding the heart-rate item removes the engine's sensor listener, and showing it registers
     * the listener again.
     */
    @Test
    public void hiddenFaceStopsItsSensorsAndReceivers() {
        SensorManager sensors = app.getSystemService(SensorManager.class);
        Sensor heart = addSensor(Sensor.TYPE_HEART_RATE);
        WatchHost watch = new WatchHost(true);
        SensorEventListener listener = (SensorEventListener) watch.engine;
        assertTrue(shadowOf(sensors).hasListener(listener, heart));
        sendKeys("showhide", "hide:heartrate");
        assertFalse(shadowOf(sensors).hasListener(listener, heart));
        sendKeys("showhide", "show:heartrate");
        assertTrue(shadowOf(sensors).hasListener(listener, heart));

        // Once the face is hidden, its sensors stop, battery broadcasts no longer change the item,
        // and no tick is left scheduled on the main looper.
        watch.engine.onVisibilityChanged(false);
        assertFalse(shadowOf(sensors).hasListener(listener, heart));
        String battery = watch.item("battery").getCurrentText();
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 12));
        WatchHost.idle();
        assertEquals(battery, watch.item("battery").getCurrentText());
        assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero());
    }

    /**
     * The interactive rate is 1000 ms by default, 100 ms with smooth seconds, 60000 ms with
     * interruption filter NONE and 1000 ms again with filter 1. A running stopwatch sets it to 10
     * ms. Ambient mode leaves no tick scheduled.
     */
    @Test
    public void updateRateFollowsMuteSmoothSecondsAndTheStopwatch() throws Exception {
        WatchHost watch = new WatchHost(true);
        assertEquals(1000, updateRate(watch));
        sendKeys("smoothsecond", "true");
        assertTrue(watch.config().smooth_second);
        assertEquals(100, updateRate(watch));
        assertTrue(nextTickIn() <= 100);
        watch.engine.onInterruptionFilterChanged(WatchFaceService.INTERRUPTION_FILTER_NONE);
        assertEquals(60000, updateRate(watch));
        watch.engine.onInterruptionFilterChanged(1);
        assertEquals(1000, updateRate(watch));
        watch.tap(226, 279);
        watch.tap(110, 229);
        assertEquals(10, updateRate(watch));
        assertTrue(nextTickIn() <= 10);
        watch.engine.onAmbientModeChanged(true);
        WatchHost.idle();
        assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero());
    }

    /**
     * Reads the engine's private update interval by reflection, so renaming that field breaks
     * these tests.
     */
    private static long updateRate(WatchHost watch) throws Exception {
        Field rate = watch.engine.getClass().getDeclaredField("mInteractiveUpdateRateMs");
        rate.setAccessible(true);
        return rate.getLong(watch.engine);
    }

    /**
     * Returns the delay until the main looper's next scheduled task after idling; this is the time
     * to the next tick.
     */
    private static long nextTickIn() {
        WatchHost.idle();
        return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
    }

    /**
     * Five seconds of ticks leave the stored config unchanged. With no phone answering the battery
     * request, the item keeps "PH 0%".
     */
    @Test
    public void eachTickAsksThePhoneForItsBatteryAndNothingAnswers() {
        WatchHost watch = new WatchHost(true);
        DataMap before = WatchHost.storedConfig();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(before.toString(), WatchHost.storedConfig().toString());
        assertEquals("PH 0%", watch.item("phonebattery").getCurrentText());
    }

    /**
     * The listener writes a message sent to /watchfacecfg/Simple into the data item, and the face
     * applies it. A message on any other path leaves the stored theme as it was.
     */
    @Test
    public void listenerWritesConfigMessagesIntoTheDataItem() {
        WatchHost watch = new WatchHost(true);
        DataMap message = new DataMap();
        message.putString("theme", "night");
        Wearable.MessageApi.sendMessage(WatchHost.client(), "local-node", "/watchfacecfg/Simple", message.toByteArray());
        WatchHost.idle();
        assertEquals("night", WatchHost.storedConfig().getString("theme"));
        assertEquals("night", DigitalWatchFaceUtil.currentThemeName);

        message.putString("theme", "day");
        Wearable.MessageApi.sendMessage(WatchHost.client(), "local-node", "/other", message.toByteArray());
        WatchHost.idle();
        assertEquals("night", WatchHost.storedConfig().getString("theme"));
    }

    // country
    @Test
    public void aUsWatchStartsIn12HourTimeAndFahrenheit() throws Exception {
        // The country is reset in finally so that the next test does not start as a US watch even
        // if an assertion fails.
        WatchHost.setCountry("US");
        try {
            WatchHost watch = new WatchHost(true);
            assertTrue(watch.config().mode_12h);
            assertFalse(DigitalWatchFaceUtil.weathercelsius);
        } finally {
            WatchHost.setCountry(null);
        }
    }
}
