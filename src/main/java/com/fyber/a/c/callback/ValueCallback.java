/*
 * Single-method callback that receives one value of type T and returns nothing.
 */
package com.fyber.a.c.callback;

public interface ValueCallback<T> {
    void accept(final T value);
}
