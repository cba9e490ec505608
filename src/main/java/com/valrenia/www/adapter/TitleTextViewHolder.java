/*
 * Package-private holder storing one TextView, tvTitle, for a row's title.
 */
package com.valrenia.www.adapter;

import android.widget.TextView;

class TitleTextViewHolder {
    TextView tvTitle;
}
