/*
 * Generic single-method callback that is handed a value of type T.
 */
package com.elravel.sapphire.util;

public interface Callback<T> {

    void run(T data);
}
