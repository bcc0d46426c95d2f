package com.adivery.sdk

import java.io.Closeable
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/**
 * Stream helpers: copyStream pumps an input into an output in 16 KB chunks until end of stream,
 * neither flushing nor closing either one, and throws IOException for a null stream. closeQuietly
 * closes any Closeable and only logs a failure.
 */
object StreamUtils {

    @Throws(IOException::class)
    fun copyStream(input: InputStream?, output: OutputStream?) {
        if (input == null || output == null) {
            throw IOException("Unable to copy from or to a null stream.")
        }
        val buffer = ByteArray(16 * 1024)
        while (true) {
            val length = input.read(buffer)
            if (length == -1) {
                break
            }
            output.write(buffer, 0, length)
        }
    }

    fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (exception: Exception) {
            AdLogger.logDebug("close stream failed")
        }

    }

}
