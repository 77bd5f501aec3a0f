/*
 * Single-method function interface that maps an input of type T to a result of type R.
 */
package com.fyber.a.c.callback;

public interface Transformer<T, R> {
    R transform(final T input);
}
