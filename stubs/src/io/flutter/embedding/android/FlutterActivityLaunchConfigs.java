/* Stand-in for the unserved Flutter embedding (io.flutter): the background mode of a Flutter
   screen, as passed to FlutterBoostActivity's intent builder. */
package io.flutter.embedding.android;

public class FlutterActivityLaunchConfigs {
    public enum BackgroundMode {
        transparent
    }
}
