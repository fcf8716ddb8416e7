/*
 * Keeps copies of received media in a private folder, with one file per sanitized key. remember
 * copies a source in, and prune then keeps only the 120 newest files and drops any older than 30
 * days. localFileFor and localUriFor find a stored copy by the same sanitized key, and
 * fromAppCacheDir reaches the same folder from a cache path.
 */
package com.qualeno.messenger.data

import android.content.Context
import android.util.Log
import java.io.File

/** Persists downloaded peer media in `messenger_cache/received_media/` keyed by UUID. */
class LocalReceivedMediaCache private constructor(private val dir: File) {

    constructor(context: Context) : this(
        File(context.applicationContext.filesDir, "messenger_cache/received_media"),
    )

    init {
        dir.mkdirs()
    }

    /** Copies [source] into the registry and returns a `file://` URI on success. */
    fun remember(uuid: String, source: File): String? {
        val key = uuid.trim()
        // A blank key or a missing or empty source returns null without touching the folder.
        if (key.isBlank() || !source.exists() || source.length() <= 0L) return null
        return runCatching {
            dir.mkdirs()
            val ext = source.extension.ifBlank { "bin" }
            val dest = File(dir, "${sanitize(key)}.$ext")
            // Copying a file onto itself with overwrite would delete the target, which is the
            // source, before reading it, so a file already in place just returns its URI.
            if (dest.absolutePath == source.absolutePath) {
                return@runCatching dest.toURI().toString()
            }
            source.copyTo(dest, overwrite = true)
            prune()
            dest.toURI().toString()
        }.onFailure { Log.w(TAG, "remember failed: ${it.message}") }.getOrNull()
    }

    fun localUriFor(uuid: String?): String? {
        return localFileFor(uuid)?.toURI()?.toString()
    }

    fun localFileFor(uuid: String?): File? {
        val key = uuid?.trim()?.takeIf { it.isNotBlank() } ?: return null
        val safe = sanitize(key)
        val files = dir.listFiles() ?: return null
        val match = files.firstOrNull { f ->
            f.isFile && (f.nameWithoutExtension == safe || f.name.startsWith("$safe."))
        } ?: return null
        return match.takeIf { it.exists() && it.length() > 0L }
    }

    private fun prune() {
        val files = dir.listFiles() ?: return
        val ordered = files.filter { it.isFile }.sortedByDescending { it.lastModified() }
        // With 125 files, the five oldest are deleted, and then any remaining file older than
        // 2,592,000,000 ms (30 days) goes too.
        for (old in ordered.drop(MAX_FILES)) {
            runCatching { old.delete() }
        }
        val cutoff = System.currentTimeMillis() - MAX_AGE_MS
        for (f in ordered) {
            if (f.lastModified() < cutoff) runCatching { f.delete() }
        }
    }

    private fun sanitize(id: String): String =
        id.replace(Regex("[^A-Za-z0-9_-]"), "_").take(64)

    companion object {
        private const val TAG = "LocalReceivedMedia"
        private const val MAX_FILES = 120
        private const val MAX_AGE_MS = 30L * 24L * 60L * 60L * 1000L

        /** Resolves `cache/` → `files/messenger_cache/received_media/`. */
        fun fromAppCacheDir(cacheDir: File): LocalReceivedMediaCache? {
            // Walks up to the nearest ancestor named cache, so .../pkg/cache/img resolves to
            // .../pkg/files/messenger_cache/received_media. Returns null if no such ancestor
            // exists.
            val cacheRoot = generateSequence(cacheDir.absoluteFile) { it.parentFile }
                .firstOrNull { it.name == "cache" }
                ?: return null
            val packageDir = cacheRoot.parentFile ?: return null
            val filesDir = File(packageDir, "files")
            return LocalReceivedMediaCache(
                File(filesDir, "messenger_cache/received_media"),
            )
        }
    }
}
