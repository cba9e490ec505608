/*
 * Empty class with no fields or methods, so instances carry no data.
 */
package com.valrenia.www.home;

public class PlaceholderBeanF {
}
