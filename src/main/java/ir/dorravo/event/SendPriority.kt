/*
 * EventProcessor reads this to choose between no delay and the throttle time.
 */
package ir.dorravo.event

/**
 * IMMEDIATE events are posted at once; WHENEVER events wait for the next post.
 */
enum class SendPriority {
    IMMEDIATE,
    WHENEVER
}
