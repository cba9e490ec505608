/*
 * Binds the date-row holder the same way: the single date TextView is looked up in the row and
 * stored, and unbind clears it.
 */
package com.valrenia.www.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valrenia.www.R;

public class ConvertDetailAdapter$ViewHolders_ViewBinding implements Unbinder {
  private ConvertDetailAdapter.ViewHolders target;

  public ConvertDetailAdapter$ViewHolders_ViewBinding(ConvertDetailAdapter.ViewHolders target,
      View source) {
    this.target = target;

    target.convertDate = Utils.findRequiredViewAsType(source, R.id.convert_date, "field 'convertDate'", TextView.class);
  }

  @Override
  public void unbind() {
    ConvertDetailAdapter.ViewHolders target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target here makes a second unbind throw at the check above.
    this.target = null;

    target.convertDate = null;
  }
}
