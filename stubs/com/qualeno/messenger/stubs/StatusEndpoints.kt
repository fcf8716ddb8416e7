/*
 * STAND-IN for the app's backend: status updates. POST statuses (text as JSON; image, video, voice
 * and music as multipart, their files kept in memory and served back by media/files/{id}), GET
 * statuses/feed (the statuses of one's contacts that have not expired and whose author's audience
 * lets one see them, grouped by author), GET statuses/mine, POST statuses/{uuid}/view (records the
 * viewer), GET statuses/{uuid}/viewers (the author only), DELETE statuses/{uuid} (the author only),
 * the status mutes (GET/PUT statuses/mutes, POST/DELETE statuses/mutes/{userId}) and the audience
 * (PATCH me/status-privacy with the names the privacy sheet sends, me/status-privacy-except, me/status-privacy-only). A contact is a user one
 * shares a direct chat with; the audience modes are "contacts" (the default), "except" (contacts but
 * the listed ones), "only" (the listed contacts) and "nobody".
 */
package com.qualeno.messenger.stubs

import com.qualeno.messenger.stubs.StandInServer.HttpError
import com.qualeno.messenger.stubs.StandInState.User
import java.time.Duration
import java.time.Instant

/** The app's audience names (and the stand-in's short ones) mapped to the kept mode. */
private val AUDIENCE_MODES = mapOf(
    "contacts" to "contacts",
    "everyone" to "contacts",
    "contacts_except" to "except",
    "except" to "except",
    "contacts_only" to "only",
    "only" to "only",
    "nobody" to "nobody",
)

/** One status of [authorId]; [viewers] maps viewer id to the view's time. */
class StandInStatus(
    val id: Long,
    val uuid: String,
    val authorId: Long,
    val type: String,
    val body: String?,
    var mediaUrl: String?,
    val createdAt: String,
    var expiresAt: String,
    val extra: MutableMap<String, Any?> = linkedMapOf(),
    val viewers: LinkedHashMap<Long, String> = linkedMapOf(),
)

/** A user's status audience. */
class StatusAudience(var mode: String = "contacts", var except: List<Long> = emptyList(), var only: List<Long> = emptyList())

class StatusArea {
    val statuses = mutableListOf<StandInStatus>()
    val audiences = linkedMapOf<Long, StatusAudience>()
    val mutes = linkedMapOf<Long, MutableSet<Long>>()
}

/** How long a status lives. */
val STATUS_LIFETIME: Duration = Duration.ofHours(24)

private val StandInState.statusArea: StatusArea
    get() = areaState.getOrPut("statuses") { StatusArea() } as StatusArea

/** Every status kept, expired ones too (a test may age one by setting its expiresAt). */
fun StandInState.statuses(): MutableList<StandInStatus> = synchronized(this) { statusArea.statuses }

/** The status audience of [userId]. */
fun StandInState.statusAudience(userId: Long): StatusAudience =
    synchronized(this) { statusArea.audiences.getOrPut(userId) { StatusAudience() } }

/** The users whose statuses [userId] has muted. */
fun StandInState.statusMutes(userId: Long): MutableSet<Long> =
    synchronized(this) { statusArea.mutes.getOrPut(userId) { linkedSetOf() } }

/** Users [me] shares a direct chat with. */
fun StandInState.contactIdsOf(me: Long): Set<Long> = synchronized(this) {
    conversations.filter { it.type == "direct" && me in it.memberIds }.flatMap { it.memberIds }.filter { it != me }.toSet()
}

/** A status, posted as [author] (what POST statuses does), for a test to set the scene. */
fun StandInState.postStatus(author: User, type: String, body: String?, mediaUrl: String? = null): StandInStatus = synchronized(this) {
    val created = Instant.now()
    StandInStatus(nextId(), uuid(), author.id, type, body, mediaUrl, created.toString(), created.plus(STATUS_LIFETIME).toString())
        .also { statusArea.statuses += it }
}

private fun StandInStatus.live(): Boolean = Instant.parse(expiresAt).isAfter(Instant.now())

/** Whether [viewerId] may see the statuses of [authorId] under the author's audience. */
fun StandInState.canSeeStatusOf(authorId: Long, viewerId: Long): Boolean {
    if (authorId == viewerId) return true
    if (viewerId !in contactIdsOf(authorId)) return false
    val audience = statusAudience(authorId)
    return when (audience.mode) {
        "nobody" -> false
        "only" -> viewerId in audience.only
        "except" -> viewerId !in audience.except
        else -> true
    }
}

private fun StandInState.statusJson(s: StandInStatus, viewer: User): Map<String, Any?> = mapOf(
    "uuid" to s.uuid,
    "type" to s.type,
    "body" to s.body,
    "media_url" to s.mediaUrl,
    "expires_at" to s.expiresAt,
    "created_at" to s.createdAt,
    "view_count" to s.viewers.size,
    "viewed_by_me" to (viewer.id in s.viewers),
    "author" to userById(s.authorId)?.let(::userJson),
    "title" to s.extra["title"],
    "artist" to s.extra["artist"],
    "cover_url" to s.extra["cover_url"],
    "link_url" to s.extra["link_url"],
    "bg_color" to s.extra["bg_color"],
    "font_style" to s.extra["font_style"],
)

private fun StandInState.statusOf(uuid: String): StandInStatus =
    statusArea.statuses.firstOrNull { it.uuid == uuid && it.live() } ?: throw HttpError(404, "Status not found.")

/** The user with the audience fields the app's MessengerUserDto reads. */
private fun StandInState.audienceUserJson(me: User): Map<String, Any?> {
    val a = statusAudience(me.id)
    return userJson(me) + mapOf("status_privacy" to a.mode, "status_privacy_except" to a.except, "status_privacy_only" to a.only)
}

private fun StandInServer.Call.storeStatusFile(part: String): String? {
    val file = files.firstOrNull { it.name == part } ?: return null
    if (file.bytes.size == 0) throw HttpError(422, "The $part failed to upload.")
    val id = state.uuid()
    state.mediaFiles().files[id] = file
    return server.baseUrl.replaceFirst("://localhost:", "://127.0.0.1:") + "media/files/$id"
}

private fun StandInServer.Call.ids(name: String): List<Long> =
    body.getAsJsonArray(name)?.map { it.asLong }.orEmpty()

fun StandInServer.statusEndpoints() {
    route("POST", "statuses") { call ->
        val me = call.user()
        val state = call.state
        val type = call.str("type")?.trim().orEmpty().ifEmpty { "text" }
        val body = call.str("body")?.trim()?.takeIf { it.isNotEmpty() }
        val media = when (type) {
            "text" -> {
                if (body == null) throw HttpError(422, "The body field is required.")
                null
            }
            "image", "video", "voice" -> call.storeStatusFile(type) ?: throw HttpError(422, "The $type field is required.")
            "music" -> call.storeStatusFile("audio")
            else -> throw HttpError(422, "The selected type is invalid.")
        }
        if (type == "music" && media == null && call.str("link_url").isNullOrBlank()) {
            throw HttpError(422, "Add an audio file or a music link.")
        }
        val status = state.postStatus(me, type, body, media)
        if (type == "text") {
            call.str("bg_color")?.let { status.extra["bg_color"] = it }
            call.body.get("font_style")?.takeUnless { it.isJsonNull }?.asInt?.let { status.extra["font_style"] = it }
        }
        if (type == "music") {
            status.extra["title"] = call.str("title")
            status.extra["artist"] = call.str("artist")
            status.extra["link_url"] = call.str("link_url")
            status.extra["cover_url"] = call.storeStatusFile("cover")
        }
        mapOf("status" to state.statusJson(status, me), "message" to "Status posted.")
    }

    route("GET", "statuses/feed") { call ->
        val me = call.user()
        val state = call.state
        val visible = state.statusArea.statuses.filter { it.live() && it.authorId != me.id && state.canSeeStatusOf(it.authorId, me.id) }
        val feed = visible.groupBy { it.authorId }.mapNotNull { (authorId, list) ->
            val author = state.userById(authorId) ?: return@mapNotNull null
            mapOf(
                "user" to userJson(author),
                "has_unseen" to list.any { me.id !in it.viewers },
                "statuses" to list.map { state.statusJson(it, me) },
            )
        }
        mapOf("feed" to feed)
    }

    route("GET", "statuses/mine") { call ->
        val me = call.user()
        val state = call.state
        mapOf("statuses" to state.statusArea.statuses.filter { it.authorId == me.id && it.live() }.map { state.statusJson(it, me) })
    }

    route("GET", "statuses/mutes") { call ->
        mapOf("muted_user_ids" to call.state.statusMutes(call.user().id).toList())
    }

    route("PUT", "statuses/mutes") { call ->
        val mutes = call.state.statusMutes(call.user().id)
        mutes.clear()
        mutes += call.ids("muted_user_ids")
        mapOf("muted_user_ids" to mutes.toList())
    }

    route("POST", "statuses/mutes/{userId}") { call ->
        val me = call.user()
        val id = call.groups[0].toLongOrNull()?.takeIf { call.state.userById(it) != null } ?: throw HttpError(404, "User not found.")
        if (id == me.id) throw HttpError(422, "You cannot mute your own status.")
        val mutes = call.state.statusMutes(me.id)
        mutes += id
        mapOf("muted_user_ids" to mutes.toList(), "message" to "Muted.")
    }

    route("DELETE", "statuses/mutes/{userId}") { call ->
        val mutes = call.state.statusMutes(call.user().id)
        call.groups[0].toLongOrNull()?.let { mutes -= it }
        mapOf("muted_user_ids" to mutes.toList(), "message" to "Unmuted.")
    }

    route("POST", "statuses/{uuid}/view") { call ->
        val me = call.user()
        val state = call.state
        val status = state.statusOf(call.groups[0])
        if (!state.canSeeStatusOf(status.authorId, me.id)) throw HttpError(403, "You cannot view this status.")
        if (status.authorId != me.id) status.viewers.putIfAbsent(me.id, state.now())
        mapOf("status" to state.statusJson(status, me))
    }

    route("GET", "statuses/{uuid}/viewers") { call ->
        val me = call.user()
        val state = call.state
        val status = state.statusOf(call.groups[0])
        if (status.authorId != me.id) throw HttpError(403, "Only the author sees who viewed a status.")
        mapOf(
            "viewers" to status.viewers.mapNotNull { (id, at) ->
                state.userById(id)?.let { mapOf("user" to userJson(it), "viewed_at" to at) }
            },
        )
    }

    route("DELETE", "statuses/{uuid}") { call ->
        val me = call.user()
        val state = call.state
        val status = state.statusOf(call.groups[0])
        if (status.authorId != me.id) throw HttpError(403, "You can only delete your own status.")
        state.statusArea.statuses -= status
        mapOf("message" to "Status deleted.")
    }

    route("PATCH", "me/status-privacy") { call ->
        val me = call.user()
        val sent = call.str("status_privacy")?.trim().orEmpty()
        val mode = AUDIENCE_MODES[sent] ?: throw HttpError(422, "The selected status privacy is invalid.")
        val except = call.body.getAsJsonArray("except_user_ids")?.map { it.asLong }.orEmpty().distinct()
        val only = call.body.getAsJsonArray("only_user_ids")?.map { it.asLong }.orEmpty().distinct()
        if (mode == "except" && except.isEmpty()) throw HttpError(422, "Pick at least one contact to hide from.")
        if (mode == "only" && only.isEmpty()) throw HttpError(422, "Pick at least one contact to share with.")
        val audience = call.state.statusAudience(me.id)
        audience.mode = mode
        audience.except = except
        audience.only = only
        me.extra["status_privacy"] = sent
        mapOf(
            "user" to userJson(me) + mapOf(
                "status_privacy" to sent,
                "status_privacy_except" to except,
                "status_privacy_only" to only,
            ),
            "message" to "Status privacy updated.",
        )
    }

    route("PATCH", "me/status-privacy-except") { call ->
        val me = call.user()
        val audience = call.state.statusAudience(me.id)
        audience.mode = "except"
        audience.except = call.ids("user_ids").distinct()
        mapOf("user" to call.state.audienceUserJson(me))
    }

    route("PATCH", "me/status-privacy-only") { call ->
        val me = call.user()
        val audience = call.state.statusAudience(me.id)
        audience.mode = "only"
        audience.only = call.ids("user_ids").distinct()
        mapOf("user" to call.state.audienceUserJson(me))
    }
}
