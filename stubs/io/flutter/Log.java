// Stand-in for Flutter's io.flutter.Log (the Flutter embedding is not served by any registry): the
// engine's log wrapper, writing to the Android log.
package io.flutter;

public final class Log {

    private Log() {
    }

    public static void i(String tag, String message) {
        android.util.Log.i(tag, message);
    }
}
