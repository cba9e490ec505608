// Stand-in for Flutter's old add-to-app entry point io.flutter.facade.Flutter (the Flutter
// embedding is not served by any registry, and io.flutter.facade left later engines). There is no
// Flutter engine here: the view it makes is a plain View.
package io.flutter.facade;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;

import io.flutter.view.FlutterView;

public final class Flutter {

    private Flutter() {
    }

    /** A view for the Flutter route initialRoute, living as long as lifecycle. */
    public static FlutterView createView(Activity activity, Lifecycle lifecycle, String initialRoute) {
        return new FlutterView(activity);
    }
}
