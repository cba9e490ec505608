// Stand-in for MagicWindow's cn.magicwindow.Session (cn.magicwindow:magicwindow is not served by any
// registry). The MagicWindow service cannot be reached here, so sessions are not reported anywhere.
package cn.magicwindow;

import android.app.Activity;

public class Session {

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
