/*
 * Maps one item of type T to a result of type R.
 */
package com.adivery.sdk;

public interface Transformer<T, R> {
  R transform(T item);
}
