/*
 * Keeps copies of outgoing media in a private folder named by sanitized key. prune runs after each
 * copy and keeps only the 80 newest files, and only those younger than 14 days. remember stores a
 * copy and returns its file URI, localUriFor finds it again, and absoluteOrLocal chooses between a
 * remote address and that copy.
 */
package com.qualeno.messenger.data

import android.content.Context
import android.util.Log
import java.io.File

/** Persists outbound media in app-private storage. */
class LocalSentMediaCache(context: Context) {

    private val dir = File(context.applicationContext.filesDir, "messenger_cache/sent_media")

    init {
        dir.mkdirs()
    }

    fun remember(key: String, source: File): String? {
        val id = key.trim()
        if (id.isBlank() || !source.exists() || source.length() <= 0L) return null
        return runCatching {
            dir.mkdirs()
            // A source without an extension is stored as .jpg.
            val ext = source.extension.ifBlank { "jpg" }
            // sanitize turns each character other than a letter, digit, underscore or hyphen into
            // an underscore and keeps at most 64 characters. For example, key "a b/c" with source
            // "x.png" is stored as "a_b_c.png".
            val dest = File(dir, "${sanitize(id)}.$ext")
            source.copyTo(dest, overwrite = true)
            prune()
            dest.toURI().toString()
        }.onFailure { Log.w(TAG, "remember failed: ${it.message}") }.getOrNull()
    }

    fun localUriFor(key: String?): String? {
        val id = key?.trim()?.takeIf { it.isNotBlank() } ?: return null
        val safe = sanitize(id)
        val match = dir.listFiles()?.firstOrNull { f ->
            f.isFile && (f.nameWithoutExtension == safe || f.name.startsWith("$safe."))
        } ?: return null
        return match.takeIf { it.exists() && it.length() > 0L }?.toURI()?.toString()
    }

    fun absoluteOrLocal(remoteUrl: String?, key: String?): String? {
        val remote = MediaUrlHelper.absolute(remoteUrl)
        // A remote address that is not a file: URI wins. Otherwise the local copy is used, falling
        // back to the remote value, which may be null or a file: URI.
        if (!remote.isNullOrBlank() && !remote.startsWith("file:", ignoreCase = true)) {
            return remote
        }
        return localUriFor(key) ?: remote
    }

    private fun prune() {
        val files = dir.listFiles() ?: return
        val ordered = files.filter { it.isFile }.sortedByDescending { it.lastModified() }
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
        private const val TAG = "LocalSentMedia"
        private const val MAX_FILES = 80
        private const val MAX_AGE_MS = 14L * 24L * 60L * 60L * 1000L
    }
}
