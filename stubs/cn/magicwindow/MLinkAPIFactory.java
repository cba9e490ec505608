// Stand-in for MagicWindow's cn.magicwindow.MLinkAPIFactory (cn.magicwindow:magicwindow is not
// served by any registry).
package cn.magicwindow;

import android.content.Context;

public class MLinkAPIFactory {

    public static MLink createAPI(Context context) {
        return new MLink();
    }
}
