/*
 * Pairs a lifecycle state with a runnable; both start as null.
 */
package com.adivery.sdk

class LifecycleTask {
    var state: LifecycleState? = null
    var task: Runnable? = null
}
