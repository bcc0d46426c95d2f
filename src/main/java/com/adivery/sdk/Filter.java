/*
 * Predicate over T that decides through accept whether an item passes.
 */
package com.adivery.sdk;

public interface Filter<T> {
  boolean accept(T item);
}
