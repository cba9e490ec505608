/*
 * Abstract RecyclerView holder base whose subclasses fill their views from a list position and
 * data item in onBind.
 */
package com.valrenia.www.cell.order;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 所有holder的基类
 */
public abstract class BaseCellHolder<T> extends RecyclerView.ViewHolder {

  public BaseCellHolder(View itemView) {
    super(itemView);
  }

  public abstract void onBind(int pos, T data);
}
