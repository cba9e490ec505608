// Stand-in for youth Banner 1.x's com.youth.banner.listener.OnBannerClickListener
// (com.youth.banner:banner is not served by any registry).
package com.youth.banner.listener;

public interface OnBannerClickListener {

    /** position is the index of the tapped image in the list given to setImages. */
    void OnBannerClick(int position);
}
