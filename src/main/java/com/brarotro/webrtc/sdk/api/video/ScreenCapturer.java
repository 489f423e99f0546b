package com.brarotro.webrtc.sdk.api.video;

import android.content.Intent;

/**
 * Holds the result of the screen capture permission request: the result code (-1 is
 * Activity.RESULT_OK) and the returned intent data.
 */
public class ScreenCapturer {

    private final int screenCaptureIntentResult;
    private final Intent screenCaptureIntentData;

    public ScreenCapturer(int screenCaptureIntentResult, Intent screenCaptureIntentData) {
        this.screenCaptureIntentResult = screenCaptureIntentResult;
        this.screenCaptureIntentData = screenCaptureIntentData;
    }

    public int getScreenCaptureIntentResult() {
        return screenCaptureIntentResult;
    }

    public Intent getScreenCaptureIntentData() {
        return screenCaptureIntentData;
    }
}
