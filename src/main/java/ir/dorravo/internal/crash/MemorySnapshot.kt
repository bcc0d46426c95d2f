/*
 * Holds nullable memory readings; toString labels them MemoryInfo for logging.
 */
package ir.dorravo.internal.crash

data class MemorySnapshot(
        val totalMemory: Long?,
        val freeMemory: Long?,
        val lowMemory: Boolean?
) {
    override fun toString(): String =
            "MemoryInfo(total=$totalMemory, free=$freeMemory, lowMemory=$lowMemory)"
}
