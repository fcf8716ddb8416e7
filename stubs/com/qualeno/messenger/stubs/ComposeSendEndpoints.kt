/*
 * STAND-IN for the app's backend: the conversation's structured sends, written from the app's callers
 * (MessengerApi.sendPoll / sendEvent with SendPollBody / SendEventBody, MessengerApi.searchGifs with
 * GifSearchResponse / GifResultDto; ChatRepository.sendPoll / sendEvent / searchGifs; ui/chat: the composer's
 * poll dialog, EventWhenPickerDialog, GifSearchDialog, whose picked GIF the app downloads through
 * MediaGallerySaver.cacheForPlayback before ChatRepository.sendGif uploads it).
 * ChatEndpoints' POST conversations/{uuid}/messages reads poll and event bodies (which carry no type and no
 * body) through structuredMessage(). No outside GIF provider is rebuilt: GIF search answers from the stand-in's
 * own GIF library (gifLibrary(), filled like its users) and serves each GIF's file, unauthenticated as a CDN.
 */
package com.qualeno.messenger.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.qualeno.messenger.stubs.StandInServer.HttpError
import okhttp3.mockwebserver.MockResponse
import okio.Buffer

/** A poll or event send: its message type, the text the message shows, its payload. */
internal class StructuredMessage(val type: String, val body: String, val payload: JsonObject)

/** One GIF of the stand-in's library; search matches [title]. */
class StandInGif(val id: String, val title: String, val bytes: ByteArray)

@Suppress("UNCHECKED_CAST")
fun StandInState.gifLibrary(): MutableList<StandInGif> =
    areaState.getOrPut("gifs") { mutableListOf<StandInGif>() } as MutableList<StandInGif>

/**
 * The poll (question and options, under SendPollBody's plain or poll_ names) or the event (title and
 * starts_at, plain or event_ names, as SendEventBody gives them) of a send without a type; null otherwise.
 */
internal fun structuredMessage(call: StandInServer.Call): StructuredMessage? {
    call.state.catalogShareMessage(call)?.let { return it } // a catalog share, type catalog_item (ListingEndpoints.kt)
    if (call.str("type") != null) return null
    fun text(vararg names: String) = names.firstNotNullOfOrNull { call.str(it)?.trim()?.takeIf(String::isNotEmpty) }
    val payload = JsonObject()
    if (call.body.has("question") || call.body.has("poll_question")) {
        val question = text("question", "poll_question") ?: throw HttpError(422, "The question field is required.")
        val options = listOf("options", "poll_options").flatMap { name ->
            call.body.get(name)?.takeIf { it.isJsonArray }?.asJsonArray?.mapNotNull { el ->
                el.takeUnless { it.isJsonNull }?.asString?.trim()?.takeIf(String::isNotEmpty)
            }.orEmpty()
        }.distinct()
        if (options.size < 2) throw HttpError(422, "A poll needs at least two options.")
        payload.addProperty("question", question)
        payload.add("options", JsonArray().apply {
            options.forEachIndexed { i, o -> add(JsonObject().apply { addProperty("id", "${i + 1}"); addProperty("text", o) }) }
        })
        payload.addProperty("allow_multiple", call.body.get("poll_allow_multiple")?.takeUnless { it.isJsonNull }?.asBoolean ?: false)
        return StructuredMessage("poll", question, payload)
    }
    if (call.body.has("title") || call.body.has("event_title")) {
        val title = text("title", "event_title") ?: throw HttpError(422, "The title field is required.")
        payload.addProperty("title", title)
        text("event_description")?.let { payload.addProperty("description", it) }
        text("starts_at", "event_starts_at")?.let { payload.addProperty("starts_at", it) }
        text("event_location")?.let { payload.addProperty("location", it) }
        return StructuredMessage("event", title, payload)
    }
    return null
}

fun StandInServer.composeSendEndpoints() {
    // GIFs of the library whose title holds q (any case), at most limit (default 20).
    route("GET", "gifs/search") { call ->
        call.user()
        val q = call.query("q")?.trim().orEmpty()
        if (q.isEmpty()) throw HttpError(422, "The q field is required.")
        val limit = call.query("limit")?.toIntOrNull()?.coerceIn(1, 50) ?: 20
        val hits = call.state.gifLibrary().filter { it.title.contains(q, ignoreCase = true) }.take(limit).map {
            val url = "${call.server.baseUrl}gifs/media/${it.id}.gif"
            mapOf("id" to it.id, "title" to it.title, "url" to url, "preview_url" to url)
        }
        // The stand-in has no outside provider configured: its own library stands for the curated pack.
        mapOf("results" to hits, "source" to "bundled", "configured" to false)
    }

    route("GET", "gifs/media/{file}") { call ->
        val gif = call.state.gifLibrary().firstOrNull { "${it.id}.gif" == call.groups[0] }
            ?: throw HttpError(404, "GIF not found.")
        MockResponse().setHeader("Content-Type", "image/gif").setBody(Buffer().write(gif.bytes))
    }
}
