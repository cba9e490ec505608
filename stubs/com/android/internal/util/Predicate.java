/*
 * Stand-in for the framework's hidden interface com.android.internal.util.Predicate, which
 * Fresco 0.14.1 (a served library) calls and which Android 15, the Robolectric host here,
 * no longer ships.
 */
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
