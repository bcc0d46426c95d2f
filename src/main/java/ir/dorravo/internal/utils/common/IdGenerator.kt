/*
 * Makes random ids from lowercase letters and digits. The default length of 32 gives 36^32
 * possible ids, about 2^165.
 */
package ir.dorravo.internal.utils.common

import java.security.SecureRandom

object IdGenerator {
    private const val CHARS = "abcdefghijklmnopqrstuvwxyz0123456789"
    private val random = SecureRandom()

    fun generateId(length: Int = 32): String =
        String(CharArray(length) { CHARS[random.nextInt(CHARS.length)] })
}
