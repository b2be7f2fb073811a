package android.support.wearable.watchface;

// Stand-in (stubs/) for the Wear support library's CanvasWatchFaceService: invalidate() asks for
// one frame, which is drawn with onDraw onto the canvas of the surface that the host gave the
// engine. Robolectric attaches no surface, so there the host draws the frame itself by calling
// onDraw with a canvas of its own.

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

public abstract class CanvasWatchFaceService extends WatchFaceService {

    public class Engine extends WatchFaceService.Engine {
        private final Handler drawHandler = new Handler(Looper.getMainLooper());
        private boolean drawRequested;

        public void invalidate() {
            if (drawRequested) {
                return;
            }
            drawRequested = true;
            drawHandler.post(new Runnable() {
                @Override
                public void run() {
                    drawRequested = false;
                    drawFrame();
                }
            });
        }

        private void drawFrame() {
            SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = holder.lockCanvas();
            if (canvas == null) {
                return;
            }
            try {
                onDraw(canvas, holder.getSurfaceFrame());
            } finally {
                holder.unlockCanvasAndPost(canvas);
            }
        }

        public void onDraw(Canvas canvas, Rect bounds) {
        }
    }
}
