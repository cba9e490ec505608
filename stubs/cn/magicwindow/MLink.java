// Stand-in for MagicWindow's deep-link router that MLinkAPIFactory.createAPI returns
// (cn.magicwindow:magicwindow is not served by any registry). The app registers no link routes
// (no class carries MagicWindow's route annotations), so no link leads anywhere.
package cn.magicwindow;

import android.content.Context;
import android.net.Uri;

public class MLink {

    MLink() {
    }

    /** Registers the routes declared by annotation; the app declares none. */
    public void registerWithAnnotation(Context context) {
    }

    /** Opens the page registered for the link; with no routes registered, nothing opens. */
    public void router(Uri uri) {
    }
}
