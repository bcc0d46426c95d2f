/*
 * The single get method through which the SDK's provider objects hand out shared instances.
 */
package ir.dorravo.internal.utils.common.di

interface Provider<T> {
    fun get(): T
}
