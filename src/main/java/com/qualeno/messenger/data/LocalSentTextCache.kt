/*
 * Stores sent plaintext as one UTF-8 file per key in app-private storage, so that lookup can
 * return it later. remember writes the file and then prunes old files. lookup reads the file back.
 * Both methods map the trimmed key through sanitize, so keys that differ only in replaced
 * characters share the same file.
 */
package com.qualeno.messenger.data

import android.content.Context
import android.util.Log
import java.io.File
import kotlin.text.Charsets
import kotlin.text.Regex

/**
 * Сохраняет отправленный текст на этом телефоне.
 */
class LocalSentTextCache(context: Context) {

    private val dir = File(context.applicationContext.filesDir, "messenger_cache/sent_text").apply { mkdirs() }

    fun remember(key: String?, plaintext: String?) {
        val id = key?.trim() ?: return
        if (id.isBlank()) return
        val text = plaintext ?: return
        if (text.isBlank()) return
        runCatching {
            dir.mkdirs()
            // Any failure here, including one during pruning, is logged and then swallowed.
            File(dir, sanitize(id) + ".txt").writeText(text, Charsets.UTF_8)
            prune()
        }.onFailure { err ->
            Log.w(TAG, "remember failed: ${err.message}")
        }
    }

    fun lookup(key: String?): String? {
        val id = key?.trim() ?: return null
        if (id.isBlank()) return null
        val f = File(dir, sanitize(id) + ".txt")
        if (!f.isFile || f.length() <= 0L) return null
        return runCatching { f.readText(Charsets.UTF_8) }.getOrNull()?.takeIf { it.isNotBlank() }
    }

    private fun prune() {
        val files = dir.listFiles()?.filter { it.isFile }?.sortedByDescending { it.lastModified() } ?: return
        // Files are sorted newest first, so this keeps the 200 most recent. The age pass below can
        // still delete kept files older than 30 days.
        files.drop(MAX_FILES).forEach { runCatching { it.delete() } }
        val cutoff = System.currentTimeMillis() - MAX_AGE_MS
        files.forEach { f ->
            if (f.lastModified() < cutoff) runCatching { f.delete() }
        }
    }

    /**
     * For example, "a.b@c" becomes "a_b_c". Cutting keys to 64 characters can make long keys
     * collide.
     */
    private fun sanitize(id: String): String =
        id.replace(Regex("[^A-Za-z0-9_-]"), "_").take(64)

    companion object {
        private const val TAG = "LocalSentText"
        private const val MAX_FILES = 200
        private const val MAX_AGE_MS = 30L * 24L * 60L * 60L * 1000L
    }
}
