package com.galnono.android.galnono.fvprocess;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.graphics.RectF;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAccessibilityService.GestureDispatch;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The service with gestures: taps and swipes go out as dispatched strokes. */
@RunWith(RobolectricTestRunner.class)
public class FooAccessibilityServiceGestureTest {
    private ServiceController<FooAccessibilityServiceAdv> controller;
    private FooAccessibilityServiceAdv service;

    @Before
    public void setUp() {
        controller = Robolectric.buildService(FooAccessibilityServiceAdv.class).create();
        service = controller.get();
        shadowOf(service).setCanDispatchGestures(true);
        shadowOf(service).setWindows(new ArrayList<>());
    }

    @After
    public void tearDown() {
        // clears the static instance so other tests see no gesture service
        controller.destroy();
        FooAccessibilityService.resetGestureCache();
    }

    private GestureDispatch onlyGesture() {
        List<GestureDispatch> gestures = shadowOf(service).getGesturesDispatched();
        assertEquals(1, gestures.size());
        return gestures.get(0);
    }

    @Test
    public void tapsAPointWithAGesture() {
        final Object[] result = new Object[1];
        service.findAndClickNode(null, 100, 200, 0, null, (status, data) -> result[0] = data);
        ShadowLooper.idleMainLooper();
        GestureDispatch tap = onlyGesture();
        RectF bounds = new RectF();
        tap.description().getStroke(0).getPath().computeBounds(bounds, true);
        assertEquals(new RectF(100, 200, 100, 200), bounds);
        tap.callback().onCompleted(tap.description());
        assertEquals(Boolean.TRUE, result[0]);
    }

    @Test
    public void swipesUpwardsInsideTheRect() {
        final Object[] result = new Object[1];
        FooAccessibilityService.dispatchSwipe(new Rect(0, 0, 200, 400), (status, data) -> result[0] = status, 300);
        ShadowLooper.idleMainLooper();
        GestureDispatch swipe = onlyGesture();
        assertEquals(300, swipe.description().getStroke(0).getDuration());
        RectF bounds = new RectF();
        swipe.description().getStroke(0).getPath().computeBounds(bounds, true);
        // a vertical stroke at 3/4 of the width, over the middle two fifths of the height
        assertEquals(new RectF(150, 121, 150, 280), bounds);
        swipe.callback().onCompleted(swipe.description());
        assertEquals(Boolean.TRUE, result[0]);
    }
}
