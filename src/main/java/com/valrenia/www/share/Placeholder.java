/*
 * Declares an empty public class with no fields or methods.
 */
package com.valrenia.www.share;

public class Placeholder {
}
