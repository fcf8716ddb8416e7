/*
 * STAND-IN for the app's backend: the contacts hub and the user profile sheet, written
 * from the app's callers in data/api/MessengerApi.kt, data/SocialRepository.kt and ui/social (ContactsScreen,
 * UserProfileSheet). The phone-book match finds the stand-in's users by phone (digits) or email; quick add
 * sends a friend request to each matched user that can be added; the public profile answers
 * UserProfileResponse with the friendship between the caller and the user.
 *
 * Friendships and friend requests (POST social/friends, .../respond) are the friends area's (FriendEndpoints.kt):
 * quick add records its requests there, under the same daily request limit.
 */
package com.qualeno.messenger.stubs

import com.qualeno.messenger.stubs.StandInServer.HttpError
import com.qualeno.messenger.stubs.StandInState.User
import java.time.LocalDate

/** A user who set discoverable off is matched but cannot be added. */
private fun User.acceptsFriendRequests(): Boolean = extra["discoverable"] != false

private fun digitsOf(phone: String?) = phone.orEmpty().filter { it.isDigit() }

private fun StandInFriendship.directionFor(me: Long) = if (requesterId == me) "outgoing" else "incoming"

/** The users matching the phones (by digits) and emails, without the caller, each once. */
private fun StandInState.matchUsers(me: User, call: StandInServer.Call): List<User> {
    val phones = call.body.getAsJsonArray("phones")?.mapNotNull { el -> el.takeUnless { it.isJsonNull }?.asString }
        .orEmpty().map { digitsOf(it) }.filter { it.isNotEmpty() }.toSet()
    val emails = call.body.getAsJsonArray("emails")?.mapNotNull { el -> el.takeUnless { it.isJsonNull }?.asString }
        .orEmpty().map { it.trim().lowercase() }.toSet()
    return users.filter { u ->
        u.id != me.id && (digitsOf(u.phone).let { it.isNotEmpty() && it in phones } || u.email?.lowercase() in emails)
    }
}

/** One row as MatchedContactDto reads it, with the friendship between [me] and the user. */
private fun StandInState.matchedJson(me: User, u: User): Map<String, Any?> {
    val f = friendshipBetween(me.id, u.id)
    return mapOf(
        "id" to u.id,
        "uuid" to "user-${u.id}",
        "name" to u.name,
        "nickname" to u.extra["nickname"],
        "username" to u.username,
        "visibility" to u.extra["visibility"],
        "avatar_url" to null,
        "friendship_status" to f?.status,
        "friendship_id" to f?.id,
        "friendship_direction" to f?.directionFor(me.id),
        "discoverable" to u.acceptsFriendRequests(),
        "can_add_friend" to (f == null && u.acceptsFriendRequests()),
    )
}

/** The invite text: without a username the user is asked to claim one first (the app then will not share it). */
private fun User.inviteJson(): Map<String, Any?> = username?.let { handle ->
    mapOf(
        "invite_url" to "https://qualeno.example/@$handle",
        "invite_message" to "Join me on QualeNo Messenger: https://qualeno.example/@$handle",
    )
} ?: mapOf("invite_message" to "Join me on QualeNo Messenger — claim @username then share your invite link.")

fun StandInServer.contactEndpoints() {
    route("POST", "social/contacts/match") { call ->
        val me = call.user()
        val state = call.state
        mapOf("matched" to state.matchUsers(me, call).map { state.matchedJson(me, it) }) + me.inviteJson()
    }

    // Quick add: a friend request to every matched user that can be added; the answer lists the users
    // requested now (the app marks them pending), with the counts of added and skipped.
    route("POST", "social/contacts/quick-add") { call ->
        val me = call.user()
        val state = call.state
        val found = state.matchUsers(me, call)
        val area = state.friendArea
        val key = me.id to LocalDate.now()
        val left = if (me.extra["premium"] == true) Int.MAX_VALUE else DAILY_FRIEND_REQUESTS - (area.sentOn[key] ?: 0)
        val added = found.filter { u -> state.friendshipBetween(me.id, u.id) == null && u.acceptsFriendRequests() }
            .take(left.coerceAtLeast(0))
        added.forEach { u -> area.friendships += StandInFriendship(state.nextId(), me.id, u.id, "pending") }
        area.sentOn[key] = (area.sentOn[key] ?: 0) + added.size
        mapOf(
            "matched" to added.map { state.matchedJson(me, it) },
            "added_count" to added.size,
            "skipped_count" to found.size - added.size,
            "message" to "Friend requests sent to ${added.size}.",
        ) + me.inviteJson()
    }

    route("GET", "social/users/{id}/profile") { call ->
        val me = call.user()
        val state = call.state
        val u = call.groups[0].toLongOrNull()?.let { state.userById(it) } ?: throw HttpError(404, "User not found.")
        val f = state.friendshipBetween(me.id, u.id)
        mapOf(
            "user" to mapOf(
                "id" to u.id,
                "uuid" to "user-${u.id}",
                "name" to u.name,
                "nickname" to u.extra["nickname"],
                "about" to u.extra["about"],
                "city" to u.extra["city"],
                "area" to u.extra["area"],
                "profile_link" to u.username?.let { "https://qualeno.example/@$it" },
                "business_uuid" to u.extra["business_uuid"],
                "business_name" to u.extra["business_name"],
                "accepts_friend_requests" to u.acceptsFriendRequests(),
            ),
            "friendship" to f?.let { mapOf("id" to it.id, "status" to it.status, "direction" to it.directionFor(me.id)) },
        )
    }
}
