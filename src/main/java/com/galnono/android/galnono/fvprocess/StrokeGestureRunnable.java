package com.galnono.android.galnono.fvprocess;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.GestureDescription;
import android.annotation.TargetApi;
import android.graphics.Path;
import android.graphics.Point;

import com.galnono.android.App;

import callback.DataCallback;

/**
 * Runs one stroke through the x,y pairs of the points, over the given duration, on the service
 * instance (a single pair is a tap). Unless absPos is set, points past the screen edges are moved
 * inside, as the system rejects strokes outside the screen. The callback gets whether the gesture
 * completed.
 */
@TargetApi(24)
public class StrokeGestureRunnable implements Runnable {
    private final int[] points;
    private final long duration;
    private final boolean absPos;
    private final DataCallback callback;

    public StrokeGestureRunnable(int[] points, long duration, boolean absPos, DataCallback callback) {
        this.points = points;
        this.duration = duration;
        this.absPos = absPos;
        this.callback = callback;
    }

    @Override
    public void run() {
        FooAccessibilityService service = FooAccessibilityService.getInstance();
        if (service == null) {
            done(false);
            return;
        }
        int maxX = Integer.MAX_VALUE;
        int maxY = Integer.MAX_VALUE;
        if (!absPos && App.context != null) {
            Point size = GalnoNoService.getScreenSize(App.context);
            maxX = size.x - 1;
            maxY = size.y - 1;
        }
        Path path = new Path();
        for (int i = 0; i + 1 < points.length; i += 2) {
            float x = absPos ? points[i] : Math.max(0, Math.min(maxX, points[i]));
            float y = absPos ? points[i + 1] : Math.max(0, Math.min(maxY, points[i + 1]));
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        try {
            GestureDescription gesture = new GestureDescription.Builder()
                    .addStroke(new GestureDescription.StrokeDescription(path, 0, Math.max(1, duration)))
                    .build();
            boolean sent = service.dispatchGesture(gesture, new AccessibilityService.GestureResultCallback() {
                @Override
                public void onCompleted(GestureDescription gestureDescription) {
                    done(true);
                }

                @Override
                public void onCancelled(GestureDescription gestureDescription) {
                    done(false);
                }
            }, null);
            if (!sent) {
                done(false);
            }
        } catch (IllegalArgumentException e) {
            done(false);
        }
    }

    private void done(boolean ok) {
        if (callback != null) {
            callback.onData(ok, null);
        }
    }
}
