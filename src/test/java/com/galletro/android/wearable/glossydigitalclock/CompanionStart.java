package com.galletro.android.wearable.glossydigitalclock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The phone companion's start (not a test): opens the settings screen the way the phone's Wear
 * app does, on a 360x760 screen, with the peer id of this device's node and the watch face component, and writes a
 * screenshot of its window to target/companion.png.
 * Run: mvn -q test -Dtest=CompanionStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp")
public class CompanionStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GoogleApiClient client = new GoogleApiClient.Builder(app).addApi(Wearable.API).build();
        String[] peerId = new String[1];
        Wearable.NodeApi.getLocalNode(client).setResultCallback(result -> peerId[0] = result.getNode().getId());
        shadowOf(Looper.getMainLooper()).idle();

        Intent intent = new Intent(app, WatchFaceCompanionConfigActivity.class)
                .putExtra("android.support.wearable.watchface.extra.PEER_ID", peerId[0])
                .putExtra("android.support.wearable.watchface.extra.WATCH_FACE_COMPONENT",
                        new ComponentName(app, DigitalWatchFaceService.class));
        WatchFaceCompanionConfigActivity activity =
                Robolectric.buildActivity(WatchFaceCompanionConfigActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View window = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/companion.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Companion opened for peer " + peerId[0] + " with "
                + activity.ConfigItems.size() + " options; screenshot written to target/companion.png");
    }
}
