/*
 * Adds nothing to FileProvider; all behavior is inherited unchanged.
 */
package com.valrenia.www.customerview;

import android.support.v4.content.FileProvider;

public class CamareFileProvider extends FileProvider {
}
