package android.support.wearable.watchface;

// Stand-in (stubs/) for the Wear support library's WatchFaceService, which no registry here
// serves. It holds only what the watch face calls: the tap, interruption-filter and property
// constants, and an Engine that keeps its ambient state and its visibility as the host (the
// watch, or Robolectric here) reports them.

import android.app.NotificationManager;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class WatchFaceService extends WallpaperService {
    public static final int TAP_TYPE_TOUCH = 0;
    public static final int TAP_TYPE_TOUCH_CANCEL = 1;
    public static final int TAP_TYPE_TAP = 2;

    public static final int INTERRUPTION_FILTER_NONE = NotificationManager.INTERRUPTION_FILTER_NONE;

    public static final String PROPERTY_BURN_IN_PROTECTION = "burn_in_protection";
    public static final String PROPERTY_LOW_BIT_AMBIENT = "low_bit_ambient";

    @Retention(RetentionPolicy.SOURCE)
    public @interface TapType {
    }

    public class Engine extends WallpaperService.Engine {
        private boolean inAmbientMode;
        private boolean visible;

        public void setWatchFaceStyle(WatchFaceStyle watchFaceStyle) {
        }

        public boolean isInAmbientMode() {
            return inAmbientMode;
        }

        public void onAmbientModeChanged(boolean inAmbientMode) {
            this.inAmbientMode = inAmbientMode;
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            super.onVisibilityChanged(visible);
        }

        @Override
        public boolean isVisible() {
            return visible;
        }

        public void onTimeTick() {
        }

        public void onTapCommand(@TapType int tapType, int x, int y, long eventTime) {
        }

        public void onPropertiesChanged(Bundle properties) {
        }

        public void onInterruptionFilterChanged(int interruptionFilter) {
        }
    }
}
