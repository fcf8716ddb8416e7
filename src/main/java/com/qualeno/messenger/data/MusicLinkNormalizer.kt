package com.qualeno.messenger.data

import java.util.Locale

/**
 * Normalizes music URLs so message bodies are real links (YouTube watch, youtu.be, etc.).
 */
object MusicLinkNormalizer {

    private val bareId = Regex("""^([A-Za-z0-9_-]{11})(\?.*)?$""")

    fun normalize(raw: String?): String? {
        val t = raw?.trim().orEmpty()
        if (t.isEmpty()) return null

        val u = when {
            t.startsWith("http://", ignoreCase = true) ||
                t.startsWith("https://", ignoreCase = true) -> t
            bareId.matchEntire(t) != null -> {
                val id = bareId.matchEntire(t)!!.groupValues[1]
                "https://youtu.be/$id"
            }
            t.lowercase(Locale.ROOT).let { l ->
                l.startsWith("youtu.be/") || l.startsWith("youtube.com/") ||
                    l.startsWith("www.youtube.com/") || l.startsWith("m.youtube.com/")
            } -> "https://$t"
            t.lowercase(Locale.ROOT).startsWith("watch?v=") || t.lowercase(Locale.ROOT).startsWith("watch?v=") ->
                "https://www.youtube.com/$t"
            else -> {
                // Extract ?v= from youtube query fragments
                val vMatch = Regex("""(?:^|[?&])v=([A-Za-z0-9_-]{11})""").find(t)
                when {
                    vMatch != null -> "https://www.youtube.com/watch?v=${vMatch.groupValues[1]}"
                    else -> t
                }
            }
        }
        return u
    }

    fun isHttpUrl(raw: String?): Boolean {
        // This is true only when normalize produced a scheme, so unmatched plain text returns
        // false.
        val n = normalize(raw) ?: return false
        return n.startsWith("http://", ignoreCase = true) || n.startsWith("https://", ignoreCase = true)
    }
}
