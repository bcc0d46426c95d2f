/*
 * Single-method callback that receives a result of type T through onResult.
 */
package com.adivery.sdk;

public interface Callback<T> {
  void onResult(T result);
}
