/* Stand-in for the unserved Flutter engine (io.flutter): plain. The app only names the type (the
   engine handed to the setup callback of FlutterBoost); no Flutter code runs here. */
package io.flutter.embedding.engine;

public class FlutterEngine {
}
