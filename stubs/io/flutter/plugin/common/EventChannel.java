// Stand-in for Flutter's io.flutter.plugin.common.EventChannel (the Flutter embedding is not served
// by any registry). There is no Flutter side: the stream handler set here is kept by the FlutterView
// under the channel name (FlutterView.getStreamHandler) for whoever plays the Flutter side.
package io.flutter.plugin.common;

import io.flutter.view.FlutterView;

public final class EventChannel {

    private final FlutterView view;
    private final String name;

    public EventChannel(FlutterView view, String name) {
        this.view = view;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        view.setStreamHandler(name, handler);
    }

    /** Starts and stops the stream of events to the Flutter side. */
    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    /** Where the host sends events. */
    public interface EventSink {
        void success(Object event);
    }
}
