/*
 * Keeps favorite GIFs on the device, newest first and at most 48, as one string under a single
 * SharedPreferences key. Every read decodes that whole string, and every change rebuilds the list
 * and writes it back whole through persist. Records are joined by one control character and their
 * four fields by another.
 */
package com.qualeno.messenger.data

import android.content.Context
import android.content.SharedPreferences

import com.qualeno.messenger.data.api.GifResultDto

/**
 * On-device GIF favorites kept in SharedPreferences. Only http(s) URLs are stored.
 */
class GifFavoritesStore(context: Context) {

    /**
     * The application context is used, so the store keeps no reference to the Context it was
     * given.
     */
    private val prefs: SharedPreferences = context.applicationContext
        .getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun favorites(): List<GifResultDto> =
        decode(prefs.getString(KEY, null))

    /**
     * Stored URLs are trimmed, so the lookup compares the trimmed argument exactly. Each call
     * decodes the full list.
     */
    fun isFavorite(url: String?): Boolean {
        val u = url?.trim().orEmpty()
        if (!u.isUsableUrl()) return false
        return favorites().any { it.url == u }
    }

    /** @return true if now favorited */
    fun toggle(gif: GifResultDto): Boolean {
        val u = gif.url?.trim().orEmpty()
        if (!u.isUsableUrl()) return false
        val list = favorites().toMutableList()
        // A URL that is already saved is removed, and toggle returns false.
        val idx = list.indexOfFirst { it.url == u }
        if (idx >= 0) {
            list.removeAt(idx)
            persist(list)
            return false
        }
        // Missing fields are filled in: id falls back to the URL, title to "GIF", and a non-http
        // preview to the URL itself.
        val saved = GifResultDto(
            id = gif.id ?: u,
            title = gif.title ?: "GIF",
            url = u,
            previewUrl = gif.previewUrl?.takeIf { it.isUsableUrl() } ?: u,
        )
        list.add(0, saved)
        // The new entry sits at index 0, so take(MAX) drops the oldest. With 48 saved, adding one
        // gives 49, and the last is cut.
        persist(list.take(MAX))
        return true
    }

    /**
     * The URL is not checked for http(s). A URL with no match rewrites the same list.
     */
    fun remove(url: String) {
        val u = url.trim()
        if (u.isEmpty()) return
        persist(favorites().filter { it.url != u })
    }

    fun clear() {
        prefs.edit().remove(KEY).apply()
    }

    private fun persist(list: List<GifResultDto>) {
        prefs.edit().putString(KEY, encode(list)).apply()
    }

    /**
     * Null fields are written as empty strings. decode turns an empty id back into the URL and an
     * empty title into "GIF".
     */
    private fun encode(list: List<GifResultDto>): String =
        list.joinToString(REC_SEP) { g ->
            arrayOf(g.id ?: "", g.title ?: "", g.url ?: "", g.previewUrl ?: "")
                .joinToString(FIELD_SEP)
        }

    private fun decode(raw: String?): List<GifResultDto> {
        if (raw.isNullOrBlank()) return emptyList()
        return raw.split(REC_SEP).mapNotNull { row ->
            val parts = row.split(FIELD_SEP)
            // A row needs at least id, title and url. A row with exactly three fields gets its URL
            // as the preview.
            if (parts.size < 3) return@mapNotNull null
            val url = parts.getOrNull(2)?.trim().orEmpty()
            if (!url.isUsableUrl()) return@mapNotNull null
            val preview = parts.getOrNull(3)?.trim().orEmpty()
            GifResultDto(
                id = parts.getOrNull(0)?.ifBlank { url },
                title = parts.getOrNull(1)?.ifBlank { "GIF" },
                url = url,
                previewUrl = preview.takeIf { it.isUsableUrl() } ?: url,
            )
        }
    }

    companion object {
        private const val PREFS = "messenger_gif_favorites"
        private const val KEY = "favorites"
        private const val MAX = 48
        private const val REC_SEP = "\u0002"
        private const val FIELD_SEP = "\u0001"

        /**
         * The JVM name keeps this function apart from the extension below, which would otherwise
         * compile to the same static signature.
         */
        @JvmName("isUsableUrlOf")
        fun isUsableUrl(url: String?): Boolean = url.isUsableUrl()

        fun String?.isUsableUrl(): Boolean {
            val s = this?.trim().orEmpty()
            return s.startsWith("http://") || s.startsWith("https://")
        }
    }
}
