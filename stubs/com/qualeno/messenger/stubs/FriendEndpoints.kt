/*
 * STAND-IN for the app's backend: friends, written from SocialRepository.friends/friendsWithQuota,
 * friendRequestQuota, requestFriend, respondFriend, setFavorite, browsePublicUsers, suggestedUsers and
 * searchPublicUsers and the Friends screen. Answers follow FriendsResponse, FriendRequestQuotaWrap,
 * FriendshipWrap, PublicUserBrowseResponse and PublicUserSearchResponse.
 * The directory is the stand-in's users with their profile fields, kept in User.extra: "city", "gender",
 * "looking_for", "social_purpose". Friendships have a requester and an addressee, a status ("pending",
 * "accepted"; a declined or removed one is deleted) and each side's favourite flag.
 * A non-premium user may send [DAILY_FRIEND_REQUESTS] requests a day; past that a request answers 402 with
 * the quota. Premium (User.extra["premium"] == true) is only ever set by a test's own call: the Premium
 * purchase answers unpaid.
 */
package com.qualeno.messenger.stubs

import com.qualeno.messenger.stubs.StandInServer.HttpError
import com.qualeno.messenger.stubs.StandInState.User
import java.time.LocalDate

const val DAILY_FRIEND_REQUESTS = 5

/** Friendships themselves are the earlier stand-in's (GroupEndpoints.kt: Friendship, friendships(), GET social/friends). */
typealias StandInFriendship = Friendship

class FriendArea(private val state: StandInState) {
    val friendships: MutableList<Friendship> get() = state.friendships()
    /** Requests sent per (user id, day). */
    val sentOn = linkedMapOf<Pair<Long, LocalDate>, Int>()
}

val StandInState.friendArea: FriendArea
    get() = synchronized(this) { areaState.getOrPut("friends") { FriendArea(this) } as FriendArea }

fun StandInState.friendshipBetween(a: Long, b: Long): Friendship? =
    friendships().firstOrNull {
        (it.requesterId == a && it.addresseeId == b) || (it.requesterId == b && it.addresseeId == a)
    }

private fun StandInState.requestQuota(me: User): Map<String, Any?> {
    val premium = me.extra["premium"] == true
    val used = friendArea.sentOn[me.id to LocalDate.now()] ?: 0
    return mapOf(
        "remaining" to if (premium) null else (DAILY_FRIEND_REQUESTS - used).coerceAtLeast(0),
        "is_premium" to premium,
        "used_today" to used,
        "daily_limit" to if (premium) null else DAILY_FRIEND_REQUESTS,
        "message" to if (!premium && used >= DAILY_FRIEND_REQUESTS) {
            "You've used today's $DAILY_FRIEND_REQUESTS friend requests. Premium raises the limit."
        } else {
            null
        },
    )
}

private fun peerJson(u: User): Map<String, Any?> = mapOf(
    "id" to u.id,
    "uuid" to "user-${u.id}",
    "name" to u.name,
    "nickname" to u.name,
    "username" to u.username,
    "city" to u.extra["city"],
    "gender" to u.extra["gender"],
    "social_purpose" to u.extra["social_purpose"],
)

private fun friendshipJsonUnused(me: User, f: Friendship, state: StandInState): Map<String, Any?> {
    val peerId = if (f.requesterId == me.id) f.addresseeId else f.requesterId
    return mapOf(
        "id" to f.id,
        "status" to f.status,
        "direction" to if (f.requesterId == me.id) "outgoing" else "incoming",
        "is_favorite" to (me.id in f.favoriteBy),
        "peer" to state.userById(peerId)?.let { peerJson(it) },
    )
}

private fun miniJson(me: User, f: Friendship): Map<String, Any?> =
    mapOf("id" to f.id, "status" to f.status, "is_favorite" to (me.id in f.favoriteBy))

private fun publicUserJson(me: User, u: User, state: StandInState): Map<String, Any?> {
    val f = state.friendshipBetween(me.id, u.id)
    return peerJson(u) + mapOf(
        "visibility" to "public",
        "looking_for" to u.extra["looking_for"],
        "friendship_status" to f?.status,
        "friendship_id" to f?.id,
        "friendship_direction" to f?.let { if (it.requesterId == me.id) "outgoing" else "incoming" },
    )
}

/** Everyone but [me], as the directory lists them. */
private fun StandInState.directory(me: User): List<User> = users.filter { it.id != me.id }

private fun StandInServer.Call.myFriendship(me: User): Friendship {
    val id = groups[0].toLongOrNull() ?: throw HttpError(404, "Friendship not found.")
    return state.friendships().firstOrNull { it.id == id && (it.requesterId == me.id || it.addresseeId == me.id) }
        ?: throw HttpError(404, "Friendship not found.")
}

fun StandInServer.friendEndpoints() {
    route("GET", "social/friends/request-quota") { call ->
        mapOf("request_quota" to call.state.requestQuota(call.user()))
    }
    route("POST", "social/friends") { call ->
        val me = call.user()
        val state = call.state
        val peerId = call.body.get("peer_id")?.asLong ?: throw HttpError(422, "The peer id field is required.")
        val peer = state.userById(peerId) ?: throw HttpError(404, "User not found.")
        if (peer.id == me.id) throw HttpError(422, "You cannot add yourself.")
        state.friendshipBetween(me.id, peer.id)?.let { f ->
            return@route mapOf("message" to "Already requested.", "friendship" to miniJson(me, f), "request_quota" to state.requestQuota(me))
        }
        val area = state.friendArea
        val key = me.id to LocalDate.now()
        val used = area.sentOn[key] ?: 0
        if (me.extra["premium"] != true && used >= DAILY_FRIEND_REQUESTS) {
            throw HttpError(402, "Daily friend request limit reached. Upgrade to Premium for more.")
        }
        area.sentOn[key] = used + 1
        val f = Friendship(state.nextId(), me.id, peer.id, "pending").also { area.friendships += it }
        mapOf("message" to "Friend request sent.", "friendship" to miniJson(me, f), "request_quota" to state.requestQuota(me))
    }
    route("POST", "social/friends/{id}/respond") { call ->
        val me = call.user()
        val f = call.myFriendship(me)
        if (f.addresseeId != me.id || f.status != "pending") throw HttpError(422, "Only a pending request sent to you can be answered.")
        when (call.str("status")) {
            "accepted" -> f.status = "accepted"
            "rejected", "declined" -> {
                f.status = "rejected"
                call.state.friendships().remove(f)
            }
            else -> throw HttpError(422, "The status must be accepted or rejected.")
        }
        mapOf("message" to if (f.status == "accepted") "Friend request accepted." else "Friend request declined.", "friendship" to miniJson(me, f))
    }
    route("POST", "social/friends/{id}/favorite") { call ->
        val me = call.user()
        val f = call.myFriendship(me)
        if (f.status != "accepted") throw HttpError(422, "Only friends can be favourites.")
        val favorite = call.body.get("is_favorite")?.asBoolean ?: throw HttpError(422, "The is favorite field is required.")
        if (favorite) f.favoriteBy += me.id else f.favoriteBy -= me.id
        mapOf("message" to if (favorite) "Added to favourites." else "Removed from favourites.", "friendship" to miniJson(me, f))
    }
    route("GET", "social/users/browse") { call ->
        val me = call.user()
        val state = call.state
        val q = call.query("q")?.trim()?.lowercase()
        val gender = call.query("gender")
        val lookingFor = call.query("looking_for")
        val purpose = call.query("purpose")
        val city = call.query("city") ?: if (call.query("same_city") == "true") me.extra["city"] as? String ?: "" else null
        val all = state.directory(me).filter { u ->
            (q.isNullOrEmpty() || u.name.orEmpty().lowercase().contains(q) || u.username.orEmpty().lowercase().contains(q)) &&
                (gender == null || u.extra["gender"] == gender) &&
                (lookingFor == null || u.extra["looking_for"] == lookingFor) &&
                (purpose == null || u.extra["social_purpose"] == purpose) &&
                (city == null || (u.extra["city"] as? String)?.equals(city, ignoreCase = true) == true)
        }
        val page = call.query("page")?.toIntOrNull() ?: 1
        val perPage = call.query("per_page")?.toIntOrNull() ?: 40
        val slice = all.drop((page - 1) * perPage).take(perPage)
        mapOf(
            "users" to slice.map { publicUserJson(me, it, state) },
            "page" to page,
            "has_more" to (page * perPage < all.size),
            "total" to all.size,
            "request_quota" to state.requestQuota(me),
        )
    }
    route("GET", "social/users/suggestions") { call ->
        val me = call.user()
        val state = call.state
        val limit = call.query("limit")?.toIntOrNull() ?: 20
        val myCity = me.extra["city"]
        mapOf(
            "users" to state.directory(me)
                .filter { state.friendshipBetween(me.id, it.id) == null }
                .sortedByDescending { myCity != null && it.extra["city"] == myCity }
                .take(limit)
                .map { publicUserJson(me, it, state) + mapOf("reason" to if (myCity != null && it.extra["city"] == myCity) "Same city" else "Public") },
        )
    }
    route("GET", "social/users/search") { call ->
        val me = call.user()
        val q = call.query("q").orEmpty().trim().lowercase()
        mapOf(
            "users" to call.state.directory(me)
                .filter { q.isNotEmpty() && (it.name.orEmpty().lowercase().contains(q) || it.username.orEmpty().lowercase().contains(q)) }
                .map { publicUserJson(me, it, call.state) },
        )
    }
}
