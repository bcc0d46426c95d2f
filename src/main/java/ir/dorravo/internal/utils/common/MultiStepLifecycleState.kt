/*
 * Combines named LifecycleStates with one extra state that completes after every step has
 * completed, in any order. An unknown step name throws NoSuchElementException from getValue.
 */
package ir.dorravo.internal.utils.common

/**
 * One LifecycleState per step; waiting with no step waits for all of them.
 */
class MultiStepLifecycleState(steps: List<String>) {
    private val states = steps.associateWith { LifecycleState() }
    private val allSteps = LifecycleState()

    fun complete(step: String) {
        states.getValue(step).complete()
        if (states.values.all { it.isCompleted }) allSteps.complete()
    }

    fun wait(step: String?, todo: () -> Unit) {
        (if (step == null) allSteps else states.getValue(step)).wait(todo)
    }
}
