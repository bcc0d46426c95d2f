package ir.dorravo.providers

import android.content.Context
import ir.dorravo.internal.utils.common.LifecycleState

/**
 * Holds a single LifecycleState created along with this holder.
 */
internal class LifecycleHolder(context: Context) {
  val lifecycleState: LifecycleState = LifecycleState()

  /**
   * The user id relay is the ready signal that the attribution request waits for.
   */
  val userIdRelay get() = lifecycleState
  val readySignal get() = lifecycleState
}
