/*
 * Binds GoldIconsDetailActivity's views: the constructor finds each required id under the source
 * view, casts it and assigns the matching activity field, and gives the back view a debounced
 * click listener that calls goBack. unbind clears the fields and the listener.
 */
package com.valrenia.www.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valrenia.www.R;
import com.valrenia.www.customerview.ListViewForScrollView;

public class GoldIconsDetailActivity_ViewBinding implements Unbinder {
    private GoldIconsDetailActivity target;

    private View backView;

    /**
     * The one-argument form uses the activity's decor view as the lookup root.
     */
    public GoldIconsDetailActivity_ViewBinding(GoldIconsDetailActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public GoldIconsDetailActivity_ViewBinding(final GoldIconsDetailActivity target, View source) {
        this.target = target;

        View view;
        // The description string is used only in the error raised when the id is missing.
        view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'goBack'");
        target.back = Utils.castView(view, R.id.back, "field 'back'", ImageView.class);
        // The back view is kept so unbind can detach its listener.
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.goBack();
            }
        });
        target.ttgwmTitle = Utils.findRequiredViewAsType(source, R.id.ttgwm_title, "field 'ttgwmTitle'", TextView.class);
        target.share = Utils.findRequiredViewAsType(source, R.id.share, "field 'share'", ImageView.class);
        target.ttgwmRight = Utils.findRequiredViewAsType(source, R.id.ttgwm_right, "field 'ttgwmRight'", TextView.class);
        target.svGoldIconDetail = Utils.findRequiredViewAsType(source, R.id.sv_gold_icon_detail, "field 'svGoldIconDetail'", ListViewForScrollView.class);
    }

    @Override
    public void unbind() {
        GoldIconsDetailActivity target = this.target;
        // target becomes null after the first unbind, so a second call throws instead of clearing
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.back = null;
        target.ttgwmTitle = null;
        target.share = null;
        target.ttgwmRight = null;
        target.svGoldIconDetail = null;

        backView.setOnClickListener(null);
        backView = null;
    }
}
