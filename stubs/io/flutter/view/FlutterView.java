// Stand-in for Flutter's old io.flutter.view.FlutterView (the Flutter embedding is not served by any
// registry). There is no Flutter engine: this is a plain View that draws nothing, so no first frame
// ever comes. It keeps the handlers set on its channels, by channel name, so that whoever plays the
// Flutter side can call the host's part.
package io.flutter.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

public class FlutterView extends View {

    private final Map<String, MethodChannel.MethodCallHandler> methodCallHandlers = new HashMap<>();
    private final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();

    public FlutterView(Context context) {
        super(context);
    }

    /** Told when Flutter has drawn its first frame; with no engine, that never happens. */
    public interface FirstFrameListener {
        void onFirstFrame();
    }

    public void addFirstFrameListener(FirstFrameListener listener) {
    }

    /**
     * Pops the current Flutter route. With no engine the initial route is the only one, and popping
     * the last route closes the host activity.
     */
    public void popRoute() {
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }

    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            methodCallHandlers.remove(channel);
        } else {
            methodCallHandlers.put(channel, handler);
        }
    }

    public void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        if (handler == null) {
            streamHandlers.remove(channel);
        } else {
            streamHandlers.put(channel, handler);
        }
    }

    /** The handler last set on the method channel of that name, or null. */
    public MethodChannel.MethodCallHandler getMethodCallHandler(String channel) {
        return methodCallHandlers.get(channel);
    }

    /** The handler last set on the event channel of that name, or null. */
    public EventChannel.StreamHandler getStreamHandler(String channel) {
        return streamHandlers.get(channel);
    }
}
