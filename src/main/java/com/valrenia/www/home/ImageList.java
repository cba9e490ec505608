/*
 * Pairs an int code with a list of image strings.
 */
package com.valrenia.www.home;

import java.util.List;

public class ImageList {
        public int code;
        public List<String> img;
}
