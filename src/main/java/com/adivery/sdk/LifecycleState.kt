/*
 * Names four lifecycle stages in their declared order.
 */
package com.adivery.sdk

/**
 * Ordinals follow declaration order, so reordering entries changes any compared ordinal.
 */
enum class LifecycleState {
    CREATE,
    RESUME,
    PAUSE,
    DESTROY
}
