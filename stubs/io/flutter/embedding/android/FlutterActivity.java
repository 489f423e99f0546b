// Stand-in for Flutter's FlutterActivity: an Activity whose onCreate creates the engine and
// lets the subclass configure it.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    private FlutterEngine engine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engine = new FlutterEngine();
        configureFlutterEngine(engine);
    }

    public void configureFlutterEngine(FlutterEngine engine) {
    }

    /** The Dart side (a test or example) reaches the channels through getFlutterEngine().getDartExecutor().getBinaryMessenger(). */
    public FlutterEngine getFlutterEngine() {
        return engine;
    }
}
