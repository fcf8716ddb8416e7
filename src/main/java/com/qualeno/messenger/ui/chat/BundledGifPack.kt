/*
 * Offers a fixed in-memory list of GIF entries as search results. filter normalises the query,
 * keeps entries whose tag string or title matches it, falls back to the full list when nothing
 * matches, then caps the count and converts each kept entry to GifResultDto.
 */
package com.qualeno.messenger.ui.chat

import com.qualeno.messenger.data.api.GifResultDto

object BundledGifPack {
    /**
     * Returns at most limit results in pack order; a negative limit makes take throw.
     */
    fun filter(q: String, limit: Int = 20): List<GifResultDto> {
        val s = q.trim().lowercase()
        // Matching is by substring, not whole word: tags is one space-separated string, so a query
        // like "ha" hits both "haha" and "happy". A blank query or exactly "happy" keeps every
        // entry. Multi-word queries also match per token, e.g. "sad wow" keeps Cry and Wow.
        val pool = pack.filter { m -> s.isBlank() || s == "happy" || m.tags.contains(s) || m.title.lowercase().contains(s) || s.split(Regex("\\s+")).any { it.isNotBlank() && m.tags.contains(it) } }
        // With no match, the whole pack is offered instead
        val filtered = if (pool.isEmpty()) pack else pool
        // Tags are dropped; only id, title, url and previewUrl reach the result.
        return filtered.take(limit).map { m ->
            GifResultDto(m.id, m.title, m.url, m.previewUrl)
        }
    }

    private data class Entry(val id: String, val title: String, val tags: String, val url: String, val previewUrl: String)

    /**
     * List order sets result order and decides which entries survive the limit.
     */
    private val pack = listOf(
        Entry("pack-hi", "Hi wave", "hi hello wave greeting happy", "https://media.giphy.com/media/3o7aCTPPm4OHfRLSH6/giphy.gif", "https://media.giphy.com/media/3o7aCTPPm4OHfRLSH6/200.gif"),
        Entry("pack-lol", "LOL", "lol laugh funny haha comedy", "https://media.giphy.com/media/10JhviFuU2bUx9LHjE/giphy.gif", "https://media.giphy.com/media/10JhviFuU2bUx9LHjE/200.gif"),
        Entry("pack-love", "Heart", "love heart cute romance kiss", "https://media.giphy.com/media/l0MYt5jPR6QX5pnqM/giphy.gif", "https://media.giphy.com/media/l0MYt5jPR6QX5pnqM/200.gif"),
        Entry("pack-thumbs", "Thumbs up", "yes ok thumbs agree cool", "https://media.giphy.com/media/111ebonMs90YLu/giphy.gif", "https://media.giphy.com/media/111ebonMs90YLu/200.gif"),
        Entry("pack-clap", "Clap", "clap applause bravo congrats", "https://media.giphy.com/media/7rj2ZgEhXbq7C/giphy.gif", "https://media.giphy.com/media/7rj2ZgEhXbq7C/200.gif"),
        Entry("pack-cry", "Cry", "cry sad tears upset", "https://media.giphy.com/media/ROF8OQvDgtXsI/giphy.gif", "https://media.giphy.com/media/ROF8OQvDgtXsI/200.gif"),
        Entry("pack-wow", "Wow", "wow omg shocked surprise", "https://media.giphy.com/media/xT0xeJpnrWC4XWblEk/giphy.gif", "https://media.giphy.com/media/xT0xeJpnrWC4XWblEk/200.gif"),
        Entry("pack-fire", "Fire", "fire lit hot awesome", "https://media.giphy.com/media/3oEjI6SIIHBdRxXI40/giphy.gif", "https://media.giphy.com/media/3oEjI6SIIHBdRxXI40/200.gif"),
        Entry("pack-bye", "Bye", "bye goodbye later wave", "https://media.giphy.com/media/zaqClGWD9BXgs/giphy.gif", "https://media.giphy.com/media/zaqClGWD9BXgs/200.gif"),
        Entry("pack-facepalm", "Facepalm", "facepalm fail oops dumb", "https://media.giphy.com/media/3o6Zt6ML6BklcajjsA/giphy.gif", "https://media.giphy.com/media/3o6Zt6ML6BklcajjsA/200.gif")
    )
}
