// Stand-in for Flutter's FlutterEngine: i() is its DartExecutor, whose l() gives the binary messenger.
package io.flutter.embedding.engine;

import common.BinaryMessenger;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    public DartExecutor i() {
        return dartExecutor;
    }

    public static class DartExecutor {
        private final BinaryMessenger messenger = new BinaryMessenger();

        public BinaryMessenger l() {
            return messenger;
        }
    }
}
