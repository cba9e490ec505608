/*
 * Empty class with no fields or methods; only its type carries meaning.
 */
package com.valrenia.www.event;

public class EmptyMarkerOne {
}
