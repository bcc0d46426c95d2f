/*
 * Produces a value of type T on each get call, taking no input.
 */
package com.adivery.sdk;

public interface Supplier<T> {
  T get();
}
