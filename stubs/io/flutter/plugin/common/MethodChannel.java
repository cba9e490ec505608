// Stand-in for Flutter's io.flutter.plugin.common.MethodChannel (the Flutter embedding is not served
// by any registry). There is no Flutter side: the handler set here is kept by the FlutterView under
// the channel name (FlutterView.getMethodCallHandler) for whoever plays the Flutter side, and a call
// made to the Flutter side is answered notImplemented, as an unanswered call is.
package io.flutter.plugin.common;

import io.flutter.view.FlutterView;

public final class MethodChannel {

    private final FlutterView view;
    private final String name;

    public MethodChannel(FlutterView view, String name) {
        this.view = view;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        view.setMethodCallHandler(name, handler);
    }

    /** A call to the Flutter side that wants no answer; nothing receives it. */
    public void invokeMethod(String method, Object arguments) {
    }

    public void invokeMethod(String method, Object arguments, Result callback) {
        if (callback != null) {
            callback.notImplemented();
        }
    }

    /** Answers calls coming from the Flutter side. */
    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /** The answer to one call. */
    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
