/*
 * Declares PhotoUtils as an empty public class with no fields or methods.
 */
package com.valrenia.www.photo;

public class PhotoUtils {
}
