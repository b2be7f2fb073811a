/*
 * Hosts the watch face in tests the way the watch does: the constructor creates the service and
 * its engine, applies round or square insets, makes the face visible and runs the main looper so
 * the work those calls posted has run. Tests then read the service's clockConfig, draw frames into
 * bitmaps, tap, and count colours in a drawn region. Static helpers read the stored config from
 * the in-process data layer, set the country through a file, and reset DigitalWatchFaceUtil's
 * static fields, which outlive any one host.
 */
package com.galletro.android.wearable.glossydigitalclock;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceService;
import android.view.WindowInsets;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/** Test helper: hosts the watch face as the watch does (see WatchFaceStart). */
final class WatchHost {
    final DigitalWatchFaceService service;
    final CanvasWatchFaceService.Engine engine;

    WatchHost(boolean round) {
        service = Robolectric.setupService(DigitalWatchFaceService.class);
        engine = (CanvasWatchFaceService.Engine) service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onApplyWindowInsets(new WindowInsets.Builder().setRound(round).build());
        engine.onVisibilityChanged(true);
        // Connections and result callbacks in this setup are posted to the main looper, so without
        // this idle they would not have run when the constructor returns.
        idle();
    }

    /**
     * Runs every task now queued on the main looper; nothing posted there reaches its callback
     * until this is called.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    FaceConfig config() {
        return service.clockConfig;
    }

    Item item(String name) {
        return service.clockConfig.getItem(name, false);
    }

    Bitmap draw(int size) {
        Bitmap frame = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        engine.onDraw(new Canvas(frame), new Rect(0, 0, size, size));
        return frame;
    }

    /** Taps at face units: a frame is drawn at 320 px first, so one unit is one pixel. */
    void tap(int x, int y) {
        draw(320);
        engine.onTapCommand(WatchFaceService.TAP_TYPE_TAP, x, y, 0);
        idle();
    }

    /** The config data item as stored on this device's data layer. */
    static DataMap storedConfig() {
        // A one-element array lets the lambda store its result, since a lambda can only capture
        // effectively final locals; it stays null if no callback runs before idle() returns.
        DataMap[] found = new DataMap[1];
        DigitalWatchFaceUtil.fetchConfigDataMap(client(), config -> found[0] = config);
        idle();
        return found[0];
    }

    static GoogleApiClient client() {
        // Each call builds a new client, but all are built on the application context, which is
        // what picks this device's data layer.
        return new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).addApi(Wearable.API).build();
    }

    /** Pixels of about that colour (antialiased text has few of the exact one). */
    static int countPixels(Bitmap frame, int color, int left, int top, int right, int bottom) {
        int count = 0;
        // right and bottom are exclusive, and the range must lie inside the bitmap or getPixel
        // throws.
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                int pixel = frame.getPixel(x, y);
                // Each channel must be within 23 of the target and alpha is ignored: against red
                // 0xffff0000, a pixel (240, 10, 5) counts, one with red 230 does not (255 - 230 =
                // 25).
                if (Math.abs(Color.red(pixel) - Color.red(color)) < 24 && Math.abs(Color.green(pixel) - Color.green(color)) < 24
                        && Math.abs(Color.blue(pixel) - Color.blue(color)) < 24) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Sets the country that the getprop stand-in reports (null: unset). */
    static void setCountry(String country) throws IOException {
        // If GETPROP_FILE is not set, getenv gives null and new File(null) throws a
        // NullPointerException.
        File file = new File(System.getenv("GETPROP_FILE"));
        if (country == null) {
            file.delete();
            return;
        }
        try (FileWriter out = new FileWriter(file)) {
            // FileWriter truncates the file, so this one line replaces whatever it held before.
            out.write("persist.sys.country=" + country + "\n");
        }
    }

    /** Puts the watch's shared state back as a fresh process has it. */
    static void resetWatchState() {
        // Tests that change these statics need this call, or the values carry into the next test
        // in the same JVM.
        DigitalWatchFaceUtil.pedometerPresents = true;
        DigitalWatchFaceUtil.stepDetectorPresents = true;
        DigitalWatchFaceUtil.compassPresents = true;
        DigitalWatchFaceUtil.heartRatePresents = true;
        DigitalWatchFaceUtil.weathercelsius = true;
        DigitalWatchFaceUtil.ignoreambientmode = false;
        DigitalWatchFaceUtil.missedcalls = 0;
        DigitalWatchFaceUtil.unreadsms = 0;
        DigitalWatchFaceUtil.stepunit = DigitalWatchFaceUtil.STEPSUNIT_KEY_DEFAULT;
        DigitalWatchFaceUtil.stepsPerDay = 10000;
        DigitalWatchFaceUtil.currentSteps = 0;
        DigitalWatchFaceUtil.compassAngle = 0;
        DigitalWatchFaceUtil.weathertemp = "n/a";
        DigitalWatchFaceUtil.wakeLockTime = 0;
    }
}
