package com.galnono.android.galnono.fvprocess;

import callback.DataCallback;

/**
 * Types the text through the app's own input path once the edit field has focus (the service
 * clicked it 200 ms before), then tells the callback.
 */
public class InputMethodRunnable implements Runnable {
    private final FooAccessibilityService service;
    private final String text;
    private final DataCallback callback;

    public InputMethodRunnable(FooAccessibilityService service, String text, DataCallback callback) {
        this.service = service;
        this.text = text;
        this.callback = callback;
    }

    @Override
    public void run() {
        GalnoNoService host = GalnoNoService.getService();
        if (host != null) {
            host.inputHelper.inputText(text, callback);
        } else {
            GalnoNoService.typeIntoFocus(service, text, callback);
        }
    }
}
