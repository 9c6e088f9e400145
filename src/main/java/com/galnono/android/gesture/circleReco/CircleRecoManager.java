package com.galnono.android.gesture.circleReco;

/**
 * The circle-to-recognize session: from start to stop the app captures the screen, so the
 * accessibility service may answer the screen-capture prompt meanwhile.
 */
public class CircleRecoManager {
    private static final CircleRecoManager INSTANCE = new CircleRecoManager();
    private volatile boolean running;

    public static CircleRecoManager getInstance() {
        return INSTANCE;
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }
}
