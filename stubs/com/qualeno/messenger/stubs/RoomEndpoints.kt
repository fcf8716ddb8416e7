/*
 * STAND-IN for the app's backend: public rooms. A catalogue of rooms in
 * categories (GET social/public-rooms, social/rooms/categories, social/rooms/sync), joining a room
 * (POST social/public-rooms/{uuid}/join, social/rooms/join/{slug}: the room's group conversation is
 * made on the first join and the user becomes a member, so the app opens its chat), the room gates
 * (a room that requires the rules is refused until POST social/public-rooms/{uuid}/rules-ack; an
 * adult room is refused until POST social/confirm-age), favourites with positions
 * (social/rooms/favorites...), room creator requests (kept), seats (GET social/rooms/memberships,
 * membership-quote, DELETE social/rooms/memberships/{seatUuid}), the market hub group (POST
 * social/market-hub/join) and the app's feature flags that lead to it (GET apps/flags, as kept in the
 * state). The catalogue's "premium-pass" room is the Premium Page Pass, sent as premium_pass beside the
 * public rooms. Paid flows answer unpaid: POST social/public-rooms/{uuid}/purchase is refused with 402
 * and marks nothing, unless a test's own call ([markRoomSeatPaid]) paid for it; then it gives one seat.
 */
package com.qualeno.messenger.stubs

import com.qualeno.messenger.stubs.StandInServer.HttpError
import com.qualeno.messenger.stubs.StandInState.User

/** One public room of the catalogue; [conversationUuid] is its group chat, made on the first join. */
class StandInRoom(
    val uuid: String,
    val slug: String,
    val title: String,
    val category: String,
    val subtitle: String? = null,
    val requiresAdult: Boolean = false,
    val requiresRulesAck: Boolean = false,
    var conversationUuid: String? = null,
)

/** A seat [userId] bought in the room [roomUuid] for [duration] (a plan of its quote). */
class StandInRoomSeat(val uuid: String, val userId: Long, val roomUuid: String, val duration: String?)

/** A room creator request as sent. */
class StandInRoomCreatorRequest(val userId: Long, val title: String, val category: String, val reason: String?)

class RoomArea {
    val categories = mutableListOf<Map<String, Any?>>()
    val rooms = mutableListOf<StandInRoom>()
    /** userId -> room uuid -> position (null: no position). */
    val favorites = linkedMapOf<Long, LinkedHashMap<String, Int?>>()
    /** userId -> room uuids whose rules the user acknowledged. */
    val rulesAcked = linkedMapOf<Long, MutableSet<String>>()
    val ageConfirmed = mutableSetOf<Long>()
    val creatorRequests = mutableListOf<StandInRoomCreatorRequest>()
    var marketHubUuid: String? = null
    val seats = mutableListOf<StandInRoomSeat>()
    /** Users whose next seat purchase is paid (a test's own call). */
    val paidUsers = mutableSetOf<Long>()
    /** The app's feature flags (GET apps/flags): key -> on. The market hub is reached with "apps.market" on. */
    val appFlags = linkedMapOf<String, Boolean>()
}

private val StandInState.roomArea: RoomArea
    get() = areaState.getOrPut("rooms") { RoomArea().also { seedRooms(it) } } as RoomArea

private fun StandInState.seedRooms(area: RoomArea) {
    fun cat(key: String, title: String, subtitle: String, icon: String) =
        mapOf("key" to key, "title" to title, "subtitle" to subtitle, "slug" to key, "icon_key" to icon)
    area.categories += cat("social", "Social", "Friends · hangouts · free to read", "people")
    area.categories += cat("dating", "Dating", "18+ · respectful · free to read", "local_cafe")
    area.categories += cat("jobs", "Jobs", "Hiring · remote · careers", "work")
    area.categories += cat("gaming", "Gaming", "Esports · PC · mobile", "sports_esports")
    fun room(slug: String, title: String, category: String, adult: Boolean = false, rules: Boolean = false) =
        StandInRoom(uuid(), slug, title, category, "Public room", adult, rules)
    area.rooms += room("friends-zone", "Friends Zone", "social")
    area.rooms += room("night-owls", "Night Owls", "social", rules = true)
    area.rooms += room("serious-dating", "Serious Dating", "dating", adult = true, rules = true)
    area.rooms += room("jobs-remote-work", "Remote Work", "jobs")
    area.rooms += room("gaming-lounge", "Gaming Lounge", "gaming")
    area.rooms += room("premium-pass", "Premium Page Pass", "premium")
}

/** The public rooms of the catalogue, for a test to look at or add to. */
fun StandInState.publicRooms(): MutableList<StandInRoom> = synchronized(this) { roomArea.rooms }

/** The favourite rooms of [userId]: room uuid -> position. */
fun StandInState.roomFavoritesOf(userId: Long): Map<String, Int?> =
    synchronized(this) { LinkedHashMap(roomArea.favorites[userId].orEmpty()) }

/** Room uuids whose rules [userId] acknowledged. */
fun StandInState.roomRulesAckedBy(userId: Long): Set<String> =
    synchronized(this) { roomArea.rulesAcked[userId]?.toSet().orEmpty() }

/** Whether [userId] confirmed being 18+. */
fun StandInState.ageConfirmedBy(userId: Long): Boolean = synchronized(this) { userId in roomArea.ageConfirmed }

fun StandInState.roomCreatorRequests(): List<StandInRoomCreatorRequest> = synchronized(this) { roomArea.creatorRequests.toList() }

/** Marks the next room seat purchase of [user] paid, as the payment provider would: for a test's own call only. */
fun StandInState.markRoomSeatPaid(user: User) = synchronized(this) { roomArea.paidUsers += user.id }

/** The room seats [userId] holds. */
fun StandInState.roomSeatsOf(userId: Long): List<StandInRoomSeat> =
    synchronized(this) { roomArea.seats.filter { it.userId == userId } }

/** Sets one of the app's feature flags that GET apps/flags answers. */
fun StandInState.setAppFlag(key: String, on: Boolean) = synchronized(this) { roomArea.appFlags[key] = on }

/** The market hub group, once someone joined it. */
fun StandInState.marketHubConversation(): StandInState.Conversation? =
    synchronized(this) { roomArea.marketHubUuid?.let { id -> conversations.firstOrNull { it.uuid == id } } }

private fun StandInState.roomJson(room: StandInRoom, me: User): Map<String, Any?> {
    val area = roomArea
    val favs = area.favorites[me.id]
    val conv = room.conversationUuid?.let { id -> conversations.firstOrNull { it.uuid == id } }
    val joined = conv != null && me.id in conv.memberIds
    return mapOf(
        "uuid" to room.uuid,
        "slug" to room.slug,
        "kind" to "public",
        "title" to room.title,
        "subtitle" to room.subtitle,
        "category" to room.category,
        // The chat is only handed out to members: others go through the join (and its gates).
        "conversation_uuid" to if (joined) room.conversationUuid else null,
        "joined" to joined,
        "favorited" to (favs?.containsKey(room.uuid) == true),
        "favorite_position" to favs?.get(room.uuid),
        "members_count" to (conv?.memberIds?.size ?: 0),
        "requires_adult" to room.requiresAdult,
        "requires_rules_ack" to room.requiresRulesAck,
        "age_confirmed" to (me.id in area.ageConfirmed),
        "rules_acked" to (area.rulesAcked[me.id]?.contains(room.uuid) == true),
        "is_frozen" to false,
    )
}

private fun StandInState.favoritesJson(me: User): List<Map<String, Any?>> {
    val favs = roomArea.favorites[me.id].orEmpty()
    return favs.entries
        .sortedBy { it.value ?: Int.MAX_VALUE }
        .mapNotNull { (uuid, _) -> roomArea.rooms.firstOrNull { it.uuid == uuid }?.let { roomJson(it, me) } }
}

private fun StandInState.isRoomPremium(me: User): Boolean = roomArea.seats.any { it.userId == me.id }

private fun StandInState.membershipJson(me: User): Map<String, Any?> {
    val seats = roomArea.seats.filter { it.userId == me.id }
    return mapOf(
        "is_premium" to seats.isNotEmpty(),
        "seats_used" to seats.size,
        "seats_limit" to seats.size,
        "count" to seats.size,
        "seats" to seats.map { mapOf("uuid" to it.uuid, "title" to roomByUuid(it.roomUuid).title, "status" to "active") },
    )
}

private fun StandInState.roomByUuid(uuid: String): StandInRoom =
    roomArea.rooms.firstOrNull { it.uuid == uuid } ?: throw HttpError(404, "Room not found.")

private fun StandInState.categoryCounts(): List<Map<String, Any?>> =
    roomArea.categories.map { c -> c + ("room_count" to roomArea.rooms.count { it.category == c["key"] }) }

/** Joins [room] for [me] after its gates; makes its group conversation on the first join. */
private fun StandInState.joinRoom(room: StandInRoom, me: User): Map<String, Any?> {
    val area = roomArea
    if (room.requiresAdult && me.id !in area.ageConfirmed) {
        throw HttpError(403, "Confirm you are 18+ to join this room (requires_age_confirm).")
    }
    if ((room.requiresRulesAck || room.requiresAdult) && area.rulesAcked[me.id]?.contains(room.uuid) != true) {
        throw HttpError(403, "Accept the room rules first (requires_rules).")
    }
    val conv = room.conversationUuid?.let { id -> conversations.firstOrNull { it.uuid == id } }
        ?: StandInState.Conversation(nextId(), uuid(), "group", room.title, mutableListOf(), now())
            .also { conversations += it; room.conversationUuid = it.uuid }
    if (me.id !in conv.memberIds) conv.memberIds += me.id
    return mapOf("conversation" to conversationJson(conv, me), "message" to "Joined.")
}

private fun StandInServer.Call.position(): Int? =
    body.get("position")?.takeUnless { it.isJsonNull }?.asInt

fun StandInServer.roomEndpoints() {
    route("GET", "social/rooms/categories") { call ->
        mapOf("categories" to state.categoryCounts(), "is_premium" to state.isRoomPremium(call.user()))
    }
    route("GET", "social/public-rooms") { call ->
        val me = call.user()
        val category = call.query("category")?.trim()?.lowercase()?.takeIf { it.isNotEmpty() && it != "all" }
        val q = call.query("q")?.trim()?.lowercase()?.takeIf { it.isNotEmpty() }
        val rooms = state.roomArea.rooms
            .filter { category == null || it.category == category }
            .filter { q == null || it.title.lowercase().contains(q) || it.slug.contains(q) }
        mapOf(
            "rooms" to rooms.map { state.roomJson(it, me) },
            "favorites" to state.favoritesJson(me),
            "categories" to state.categoryCounts(),
            "premium_pass" to state.roomArea.rooms.firstOrNull { it.slug == "premium-pass" }?.let { state.roomJson(it, me) },
            "has_more" to false,
            "next_cursor" to null,
            "is_premium" to state.isRoomPremium(me),
        )
    }
    route("GET", "social/rooms/sync") { call ->
        val me = call.user()
        mapOf(
            "upserts" to state.roomArea.rooms.map { state.roomJson(it, me) },
            "catalog_version" to "1",
            "next_since" to state.now(),
            "unchanged" to false,
            "has_more" to false,
            "hub_meta" to mapOf(
                "categories" to state.categoryCounts(),
                "favorites" to state.favoritesJson(me),
                "room_count" to state.roomArea.rooms.size,
                "is_premium" to state.isRoomPremium(me),
            ),
        )
    }
    route("POST", "social/public-rooms/{uuid}/join") { call ->
        val me = call.user()
        state.joinRoom(state.roomByUuid(call.groups[0]), me)
    }
    route("POST", "social/rooms/join/{slug}") { call ->
        val me = call.user()
        val room = state.roomArea.rooms.firstOrNull { it.slug == call.groups[0] } ?: throw HttpError(404, "Room not found.")
        state.joinRoom(room, me)
    }
    route("POST", "social/public-rooms/{uuid}/rules-ack") { call ->
        val me = call.user()
        val room = state.roomByUuid(call.groups[0])
        state.roomArea.rulesAcked.getOrPut(me.id) { linkedSetOf() } += room.uuid
        mapOf("message" to "Rules acknowledged.")
    }
    route("POST", "social/confirm-age") { call ->
        val me = call.user()
        if (call.body.get("confirmed")?.takeUnless { it.isJsonNull }?.asBoolean == false) {
            throw HttpError(422, "Age confirmation is required.")
        }
        state.roomArea.ageConfirmed += me.id
        mapOf("message" to "Age confirmed.")
    }
    route("GET", "social/rooms/favorites") { call ->
        mapOf("favorites" to state.favoritesJson(call.user()))
    }
    route("POST", "social/rooms/favorites") { call ->
        val me = call.user()
        val room = state.roomByUuid(call.str("room_uuid") ?: throw HttpError(422, "The room uuid field is required."))
        state.roomArea.favorites.getOrPut(me.id) { linkedMapOf() }[room.uuid] = call.position()
        mapOf("room" to state.roomJson(room, me), "favorites" to state.favoritesJson(me))
    }
    route("POST", "social/rooms/favorites/position") { call ->
        val me = call.user()
        val room = state.roomByUuid(call.str("room_uuid") ?: throw HttpError(422, "The room uuid field is required."))
        val favs = state.roomArea.favorites.getOrPut(me.id) { linkedMapOf() }
        if (!favs.containsKey(room.uuid)) throw HttpError(404, "Room is not a favorite.")
        favs[room.uuid] = call.position()
        mapOf("room" to state.roomJson(room, me), "favorites" to state.favoritesJson(me))
    }
    route("DELETE", "social/rooms/favorites/{uuid}") { call ->
        val me = call.user()
        state.roomArea.favorites[me.id]?.remove(call.groups[0])
        mapOf("favorites" to state.favoritesJson(me))
    }
    route("POST", "social/room-creator-requests") { call ->
        val me = call.user()
        val title = call.str("title")?.trim().orEmpty()
        val category = call.str("category")?.trim().orEmpty()
        if (title.length < 3) throw HttpError(422, "The title must be at least 3 characters.")
        state.roomArea.creatorRequests += StandInRoomCreatorRequest(me.id, title, category, call.str("reason"))
        mapOf("message" to "Request submitted for review.")
    }
    route("GET", "social/rooms/memberships") { call ->
        // Seats come only from a paid purchase.
        state.membershipJson(call.user())
    }
    route("GET", "social/public-rooms/{uuid}/membership-quote") { call ->
        call.user()
        state.roomByUuid(call.groups[0])
        mapOf(
            "plans" to listOf(
                mapOf("duration" to "monthly", "label" to "1 month", "price_aed" to 19.0),
                mapOf("duration" to "yearly", "label" to "12 months", "price_aed" to 149.0),
            ),
            "honesty" to "Reading stays free; a seat lets you send in premium rooms.",
        )
    }
    route("POST", "social/public-rooms/{uuid}/purchase") { call ->
        val me = call.user()
        val room = state.roomByUuid(call.groups[0])
        // One payment is one seat.
        if (!state.roomArea.paidUsers.remove(me.id)) throw HttpError(402, "Purchase failed: payment not completed (unpaid).")
        state.roomArea.seats += StandInRoomSeat(state.uuid(), me.id, room.uuid, call.str("duration"))
        mapOf("message" to "Seat purchased.")
    }
    route("DELETE", "social/rooms/memberships/{seatUuid}") { call ->
        val me = call.user()
        if (!state.roomArea.seats.removeIf { it.uuid == call.groups[0] && it.userId == me.id }) throw HttpError(404, "Seat not found.")
        mapOf("membership" to state.membershipJson(me), "message" to "Seat canceled.")
    }
    route("GET", "apps/flags") { call ->
        call.user()
        mapOf("flags" to state.roomArea.appFlags.map { (k, on) -> mapOf("key" to k, "enabled" to on, "state" to if (on) "on" else "off") })
    }
    route("POST", "social/market-hub/join") { call ->
        val me = call.user()
        val area = state.roomArea
        val conv = area.marketHubUuid?.let { id -> state.conversations.firstOrNull { it.uuid == id } }
            ?: StandInState.Conversation(state.nextId(), state.uuid(), "group", "Market Hub", mutableListOf(), state.now())
                .also { state.conversations += it; area.marketHubUuid = it.uuid }
        if (me.id !in conv.memberIds) conv.memberIds += me.id
        mapOf("conversation" to state.conversationJson(conv, me), "message" to "Joined.")
    }
}
