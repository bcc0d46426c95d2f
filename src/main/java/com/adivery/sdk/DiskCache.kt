/*
 * get returns a Snapshot only when all of an entry's files exist, and it touches their
 * modification times, which flush uses as the recency order. An Editor writes to .tmp files;
 * commit renames them over the entry's files and then flushes, both under the cache's lock.
 */
package com.adivery.sdk

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/**
 * A disk cache of entries with valueCount files each, stored as <key>.<index> in the directory.
 * Edits are written to <key>.<index>.tmp and take effect on commit; once the files pass maxSize,
 * the least recently used ones are deleted.
 */
internal class DiskCache private constructor(private val directory: File, private val valueCount: Int, private val maxSize: Long) {

    fun directory(): File = directory

    @Synchronized
    @Throws(IOException::class)
    fun get(key: String): Snapshot? {
        val files = (0 until valueCount).map { File(directory, "$key.$it") }
        // A partly present entry, such as one that lost a file to flush, reads as a miss.
        if (files.any { !it.exists() }) return null
        files.forEach { it.setLastModified(System.currentTimeMillis()) }
        return Snapshot(files)
    }

    /**
     * Always returns a new Editor, never null.
     */
    @Synchronized
    fun edit(key: String): Editor? = Editor(key)

    @Synchronized
    fun flush() {
        // The total counts .tmp files too, but only committed files are deleted.
        var size = directory.listFiles()?.sumOf { it.length() } ?: 0
        directory.listFiles()?.filter { !it.name.endsWith(".tmp") }?.sortedBy { it.lastModified() }?.forEach {
            // With maxSize 100, files of 40 (oldest), 50 and 30 total 120, so the 40 is deleted
            // and 80 remains.
            if (size <= maxSize) return
            size -= it.length()
            it.delete()
        }
    }

    class Snapshot(private val files: List<File>) {
        @Throws(IOException::class)
        fun getInputStream(index: Int): InputStream = FileInputStream(files[index])
    }

    inner class Editor(private val key: String) {
        private fun tmp(index: Int) = File(directory, "$key.$index.tmp")

        @Throws(IOException::class)
        fun newOutputStream(index: Int): OutputStream {
            // The folder may have been removed since the cache was opened.
            directory.mkdirs()
            return FileOutputStream(tmp(index))
        }

        @Throws(IOException::class)
        fun commit() {
            synchronized(this@DiskCache) {
                for (i in 0 until valueCount) {
                    if (!tmp(i).renameTo(File(directory, "$key.$i"))) throw IOException("cannot commit $key.$i")
                }
                flush()
            }
        }

        fun abort() {
            // Deletes only the .tmp files; the key's committed files stay.
            for (i in 0 until valueCount) tmp(i).delete()
        }
    }

    companion object {
        /**
         * appVersion is kept for callers; entries of any version are read.
         */
        @Throws(IOException::class)
        fun open(directory: File, appVersion: Int, valueCount: Int, maxSize: Long): DiskCache {
            // An existing directory is used as is; IOException only when it is missing and cannot
            // be created.
            if (!directory.isDirectory && !directory.mkdirs()) throw IOException("cannot create $directory")
            return DiskCache(directory, valueCount, maxSize)
        }
    }
}
