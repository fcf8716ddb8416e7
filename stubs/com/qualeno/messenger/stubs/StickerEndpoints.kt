/*
 * STAND-IN for the sticker pack endpoints of the app's backend (MessengerApi's sticker-packs endpoints, the
 * sticker tray and the pack store). The store's packs are seeded by a test
 * ([addStickerPack]); a user's own packs are made from photos (POST sticker-packs/from-photo, one image
 * part `image`; from-photos, parts `images[i]`; POST sticker-packs/{uuid}/stickers adds one to an own
 * pack), their images kept in memory and served by media/files/{id}, and seen by their maker only.
 * GET sticker-packs (`q` matches the name): all packs, the caller's installed ones and the rest to
 * discover; GET sticker-packs/installed; GET sticker-packs/{uuid}; POST and DELETE
 * sticker-packs/{uuid}/install; POST sticker-packs/{uuid}/favorite (`favorite`; an installed pack only,
 * else 422); recents: POST sticker-packs/recents records one use (sticker_id, emoji or media_url; 422
 * with none), PUT replaces them (`items`), GET sticker-packs/recents and frequent answer the caller's
 * recents (newest first, each sticker once) and frequent ones (most used first).
 */
package com.qualeno.messenger.stubs

import com.qualeno.messenger.stubs.StandInServer.HttpError
import com.qualeno.messenger.stubs.StandInState.User

class StickerArea {
    class Sticker(val id: Long, val uuid: String, val emoji: String?, val mediaUrl: String?, val animated: Boolean)

    /** A pack of the store ([ownerId] null) or a user's own. */
    class Pack(val uuid: String, var name: String, val trayEmoji: String?, val ownerId: Long?, val stickers: MutableList<Sticker> = mutableListOf())

    /** One use of a sticker by a user. */
    class Use(val stickerId: Long?, val emoji: String?, val mediaUrl: String?, val usedAt: String)

    val packs = mutableListOf<Pack>()
    /** Installed pack uuids per user, in install order. */
    val installed = linkedMapOf<Long, MutableList<String>>()
    val favorites = linkedMapOf<Long, MutableSet<String>>()
    /** Uses per user, newest last. */
    val uses = linkedMapOf<Long, MutableList<Use>>()
}

fun StandInState.stickers(): StickerArea = areaState.getOrPut("stickers") { StickerArea() } as StickerArea

/** A pack of the store named [name], with one sticker per emoji of [emojis] (no image). */
fun StandInState.addStickerPack(name: String, trayEmoji: String, emojis: List<String>): StickerArea.Pack = synchronized(this) {
    StickerArea.Pack(uuid(), name, trayEmoji, null).also { p ->
        emojis.forEach { p.stickers += StickerArea.Sticker(nextId(), uuid(), it, null, false) }
        stickers().packs += p
    }
}

/** The uuids of the packs [user] has installed, in install order. */
fun StandInState.installedStickerPacks(user: User): List<String> = synchronized(this) { stickers().installed[user.id].orEmpty().toList() }

/** The uuids of the packs [user] has marked favorite. */
fun StandInState.favoriteStickerPacks(user: User): Set<String> = synchronized(this) { stickers().favorites[user.id].orEmpty().toSet() }

/** [user]'s sticker uses, newest last. */
fun StandInState.stickerUses(user: User): List<StickerArea.Use> = synchronized(this) { stickers().uses[user.id].orEmpty().toList() }

private fun StickerArea.visible(p: StickerArea.Pack, me: User) = p.ownerId == null || p.ownerId == me.id

private fun StandInServer.Call.pack(me: User): StickerArea.Pack =
    state.stickers().packs.firstOrNull { it.uuid == groups[0] && state.stickers().visible(it, me) }
        ?: throw HttpError(404, "Sticker pack not found.")

private fun StickerArea.packJson(p: StickerArea.Pack, me: User): Map<String, Any?> {
    val animated = p.stickers.any { it.animated }
    return mapOf(
        "uuid" to p.uuid, "name" to p.name, "title" to p.name,
        "stickers" to p.stickers.map {
            mapOf("id" to it.id, "uuid" to it.uuid, "emoji" to it.emoji, "media_url" to it.mediaUrl, "is_animated" to it.animated)
        },
        "installed" to (p.uuid in installed[me.id].orEmpty()),
        "is_favorite" to (p.uuid in favorites[me.id].orEmpty()),
        "cover_url" to p.stickers.firstNotNullOfOrNull { it.mediaUrl },
        "is_animated" to (animated && p.stickers.all { it.animated }),
        "has_animated" to animated,
        "is_official" to (p.ownerId == null),
        "tray_emoji" to (p.trayEmoji ?: p.stickers.firstNotNullOfOrNull { it.emoji }),
        "sticker_count" to p.stickers.size,
    )
}

private fun StickerArea.recentsJson(me: User): Map<String, Any?> {
    val mine = uses[me.id].orEmpty()
    fun key(u: StickerArea.Use) = Triple(u.stickerId, u.emoji, u.mediaUrl)
    fun json(u: StickerArea.Use) = mapOf(
        "id" to (u.stickerId ?: 0L), "sticker_id" to u.stickerId, "emoji" to u.emoji, "media_url" to u.mediaUrl,
        "used_at" to u.usedAt,
        "is_animated" to (u.stickerId != null && packs.any { p -> p.stickers.any { it.id == u.stickerId && it.animated } }),
    )
    val recents = mine.asReversed().distinctBy(::key).map(::json)
    val frequent = mine.groupBy(::key).values.sortedByDescending { it.size }.map { json(it.last()) }
    return mapOf("recents" to recents, "frequent" to frequent)
}

/** A sticker of [me]'s from the file part [part] of [call]; its image kept and served by media/files/{id}. */
private fun StandInServer.Call.stickerFrom(part: StandInServer.Call.Part, animated: Boolean): StickerArea.Sticker {
    if (part.bytes.size == 0) throw HttpError(422, "The image failed to upload.")
    val id = state.uuid()
    state.mediaFiles().files[id] = part
    val url = server.baseUrl.replaceFirst("://localhost:", "://127.0.0.1:") + "media/files/$id"
    return StickerArea.Sticker(state.nextId(), state.uuid(), str("emoji")?.trim()?.ifBlank { null }, url, animated)
}

/** A new pack of [me]'s named by the part `name`, of the stickers made from [images]; installed for its maker. */
private fun StandInServer.Call.createPack(me: User, images: List<StandInServer.Call.Part>): Map<String, Any?> {
    val name = str("name")?.trim().orEmpty()
    if (name.isEmpty()) throw HttpError(422, "The name field is required.")
    if (images.isEmpty()) throw HttpError(422, "The image field is required.")
    val animated = str("is_animated") in setOf("1", "true")
    val area = state.stickers()
    val p = StickerArea.Pack(state.uuid(), name, null, me.id)
    images.forEach { p.stickers += stickerFrom(it, animated || it.contentType == "image/gif") }
    area.packs += p
    area.installed.getOrPut(me.id) { mutableListOf() } += p.uuid
    return mapOf("pack" to area.packJson(p, me), "message" to "Sticker pack created")
}

fun StandInServer.stickerEndpoints() {
    route("GET", "sticker-packs") { call ->
        val me = call.user()
        val area = call.state.stickers()
        val q = call.query("q")?.trim().orEmpty()
        val shown = area.packs.filter { area.visible(it, me) && (q.isEmpty() || it.name.contains(q, ignoreCase = true)) }
        val mine = area.installed[me.id].orEmpty()
        mapOf(
            "packs" to shown.map { area.packJson(it, me) },
            "installed" to mine.mapNotNull { u -> shown.firstOrNull { it.uuid == u } }.map { area.packJson(it, me) },
            "discover" to shown.filter { it.uuid !in mine }.map { area.packJson(it, me) },
        )
    }

    route("GET", "sticker-packs/installed") { call ->
        val me = call.user()
        val area = call.state.stickers()
        mapOf("packs" to area.installed[me.id].orEmpty().mapNotNull { u -> area.packs.firstOrNull { it.uuid == u } }.map { area.packJson(it, me) })
    }

    route("GET", "sticker-packs/recents") { call -> call.state.stickers().recentsJson(call.user()) }

    route("GET", "sticker-packs/frequent") { call -> call.state.stickers().recentsJson(call.user()) }

    route("POST", "sticker-packs/recents") { call ->
        val me = call.user()
        val stickerId = call.body.get("sticker_id")?.takeUnless { it.isJsonNull }?.asLong
        val emoji = call.str("emoji")?.trim()?.ifBlank { null }
        val mediaUrl = call.str("media_url")?.trim()?.ifBlank { null }
        if (stickerId == null && emoji == null && mediaUrl == null) throw HttpError(422, "A sticker, emoji or media URL is required.")
        val area = call.state.stickers()
        area.uses.getOrPut(me.id) { mutableListOf() } += StickerArea.Use(stickerId, emoji, mediaUrl, call.state.now())
        area.recentsJson(me)
    }

    route("PUT", "sticker-packs/recents") { call ->
        val me = call.user()
        val items = call.body.getAsJsonArray("items")?.map { it.asJsonObject }.orEmpty()
        val now = call.state.now()
        val area = call.state.stickers()
        // The items come newest first; they replace the recents.
        area.uses[me.id] = items.asReversed().map { o ->
            fun s(k: String) = o.get(k)?.takeUnless { it.isJsonNull }?.asString?.ifBlank { null }
            StickerArea.Use(o.get("sticker_id")?.takeUnless { it.isJsonNull }?.asLong, s("emoji"), s("media_url"), now)
        }.filter { it.stickerId != null || it.emoji != null || it.mediaUrl != null }.toMutableList()
        area.recentsJson(me)
    }

    route("POST", "sticker-packs/from-photo") { call ->
        val me = call.user()
        call.createPack(me, call.files.filter { it.name == "image" })
    }

    route("POST", "sticker-packs/from-photos") { call ->
        val me = call.user()
        call.createPack(me, call.files.filter { it.name.startsWith("images[") })
    }

    route("GET", "sticker-packs/{uuid}") { call ->
        val me = call.user()
        mapOf("pack" to call.state.stickers().packJson(call.pack(me), me))
    }

    route("POST", "sticker-packs/{uuid}/install") { call ->
        val me = call.user()
        val p = call.pack(me)
        val area = call.state.stickers()
        val mine = area.installed.getOrPut(me.id) { mutableListOf() }
        if (p.uuid !in mine) mine += p.uuid
        mapOf("pack" to area.packJson(p, me), "message" to "Sticker pack installed")
    }

    route("DELETE", "sticker-packs/{uuid}/install") { call ->
        val me = call.user()
        val p = call.pack(me)
        val area = call.state.stickers()
        if (area.installed[me.id]?.remove(p.uuid) != true) throw HttpError(422, "This sticker pack is not installed.")
        area.favorites[me.id]?.remove(p.uuid)
        mapOf("message" to "Sticker pack removed")
    }

    route("POST", "sticker-packs/{uuid}/favorite") { call ->
        val me = call.user()
        val p = call.pack(me)
        val area = call.state.stickers()
        if (p.uuid !in area.installed[me.id].orEmpty()) throw HttpError(422, "Install the sticker pack first.")
        val favs = area.favorites.getOrPut(me.id) { linkedSetOf() }
        if (call.body.get("favorite")?.asBoolean == true) favs += p.uuid else favs -= p.uuid
        mapOf("pack" to area.packJson(p, me))
    }

    route("POST", "sticker-packs/{uuid}/stickers") { call ->
        val me = call.user()
        val p = call.pack(me)
        if (p.ownerId != me.id) throw HttpError(403, "Only the pack's maker can add stickers.")
        val image = call.files.firstOrNull { it.name == "image" } ?: throw HttpError(422, "The image field is required.")
        p.stickers += call.stickerFrom(image, call.str("is_animated") in setOf("1", "true") || image.contentType == "image/gif")
        mapOf("pack" to call.state.stickers().packJson(p, me))
    }
}
