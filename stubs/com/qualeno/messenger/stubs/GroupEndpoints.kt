/*
 * STAND-IN for the app's backend: group administration (title, members, roles, permissions, invite
 * link, join by invite, membership mode and join requests) and the contact look-ups of the new-chat
 * flow (friend list, contact match). Written from the app's callers: MessengerApi.updateGroup /
 * addMembers / removeMember / updateMemberRole / updateGroupPermissions / inviteLink / joinInvite /
 * setMembershipMode / listJoinRequests / approveJoinRequest / rejectJoinRequest / friends /
 * matchContacts, ChatRepository's and SocialRepository's wrappers, ui/chat/GroupInfoScreen and its
 * sections and ui/chat/NewChatScreen. Group flags live in Conversation.extra and are sent with every
 * conversation (groupFlagsJson, added to ChatEndpoints' conversationJson).
 */
package com.qualeno.messenger.stubs

import com.qualeno.messenger.stubs.StandInServer.HttpError
import com.qualeno.messenger.stubs.StandInState.Conversation
import com.qualeno.messenger.stubs.StandInState.User

/** A pending request to join a group in "approval" mode. */
class JoinRequest(val id: Long, val userId: Long, val createdAt: String)

/** A friendship between two users, as social/friends lists it. */
class Friendship(
    val id: Long,
    val requesterId: Long,
    val addresseeId: Long,
    var status: String,
    val favoriteBy: MutableSet<Long> = linkedSetOf(),
)

@Suppress("UNCHECKED_CAST")
internal fun StandInState.friendships(): MutableList<Friendship> =
    areaState.getOrPut("friendships") { mutableListOf<Friendship>() } as MutableList<Friendship>

/** Records a friendship of [a] and [b] (what the friend-request endpoints would leave behind). */
fun StandInState.addFriendship(a: User, b: User, status: String = "accepted"): Friendship =
    synchronized(this) { Friendship(nextId(), a.id, b.id, status).also { friendships() += it } }

@Suppress("UNCHECKED_CAST")
internal fun StandInState.joinRequestsOf(conv: Conversation): MutableList<JoinRequest> =
    conv.extra.getOrPut("join_requests") { mutableListOf<JoinRequest>() } as MutableList<JoinRequest>

private fun Conversation.flag(name: String): Boolean = extra[name] == true

private fun Conversation.membershipMode(): String = extra["membership_mode"] as String? ?: "open"

/** The group fields of a conversation as ConversationDto reads them; none for a direct chat. */
internal fun StandInState.groupFlagsJson(conv: Conversation): Map<String, Any?> {
    if (conv.type != "group") return emptyMap()
    return mapOf(
        "membership_mode" to conv.membershipMode(),
        "pending_join_request_count" to joinRequestsOf(conv).size,
        "only_admins_can_message" to conv.flag("only_admins_can_message"),
        "only_admins_can_edit_info" to conv.flag("only_admins_can_edit_info"),
        "only_admins_can_add_members" to conv.flag("only_admins_can_add_members"),
        "invite_url" to conv.extra["invite_url"],
    )
}

private fun digitsOf(phone: String) = phone.filter { it.isDigit() }

private fun StandInState.userWithPhone(phone: String): User? =
    digitsOf(phone).takeIf { it.isNotEmpty() }?.let { d -> users.firstOrNull { u -> u.phone?.let(::digitsOf) == d } }

/** The group [uuid] of which [me] is a member; 422 when it is not a group. */
private fun StandInState.memberGroup(uuid: String, me: User): Conversation {
    val conv = memberConversation(uuid, me)
    if (conv.type != "group") throw HttpError(422, "This conversation is not a group.")
    return conv
}

private fun StandInState.isAdmin(conv: Conversation, user: User) = rolesOf(conv)[user.id] == "admin"

private fun StandInState.requireAdmin(conv: Conversation, me: User, action: String) {
    if (!isAdmin(conv, me)) throw HttpError(403, "Only group admins can $action.")
}

private fun StandInState.wrap(conv: Conversation, me: User, message: String? = null): Map<String, Any?> =
    mapOf("conversation" to conversationJson(conv, me), "message" to message)

private fun StandInServer.Call.flagOrNull(name: String): Boolean? =
    body.get(name)?.takeUnless { it.isJsonNull }?.asBoolean

fun StandInServer.groupEndpoints() {
    route("PATCH", "conversations/{uuid}/group") { call ->
        val me = call.user()
        val state = call.state
        val conv = state.memberGroup(call.groups[0], me)
        if (conv.flag("only_admins_can_edit_info") && !state.isAdmin(conv, me)) {
            throw HttpError(403, "Only group admins can edit group info.")
        }
        val title = call.str("title")?.trim().orEmpty()
        if (title.isEmpty()) throw HttpError(422, "The title field is required.")
        conv.title = title
        state.wrap(conv, me, "Group name updated.")
    }

    route("POST", "conversations/{uuid}/members") { call ->
        val me = call.user()
        val state = call.state
        val conv = state.memberGroup(call.groups[0], me)
        if (conv.flag("only_admins_can_add_members") && !state.isAdmin(conv, me)) {
            throw HttpError(403, "Only group admins can add members.")
        }
        val phones = call.body.getAsJsonArray("member_phones")?.mapNotNull {
            it.takeUnless { el -> el.isJsonNull }?.asString?.trim()?.takeIf { p -> p.isNotEmpty() }
        }.orEmpty()
        if (phones.isEmpty()) throw HttpError(422, "Give at least one phone number.")
        val found = phones.map { p -> state.userWithPhone(p) ?: throw HttpError(422, "No user found for $p.") }
        val added = found.filter { it.id !in conv.memberIds }.distinctBy { it.id }
        conv.memberIds += added.map { it.id }
        state.wrap(conv, me, if (added.isEmpty()) "Already members." else "Members added.") +
            mapOf("rotate_sender_keys" to added.isNotEmpty())
    }

    route("DELETE", "conversations/{uuid}/members/{memberId}") { call ->
        val me = call.user()
        val state = call.state
        val conv = state.memberGroup(call.groups[0], me)
        state.requireAdmin(conv, me, "remove members")
        val memberId = call.groups[1].toLongOrNull() ?: throw HttpError(404, "Member not found.")
        if (memberId !in conv.memberIds) throw HttpError(404, "Member not found.")
        if (memberId == me.id) throw HttpError(422, "Use leave group to remove yourself.")
        conv.memberIds -= memberId
        state.rolesOf(conv).remove(memberId)
        state.wrap(conv, me, "Member removed.")
    }

    route("PATCH", "conversations/{uuid}/members/{memberId}/role") { call ->
        val me = call.user()
        val state = call.state
        val conv = state.memberGroup(call.groups[0], me)
        state.requireAdmin(conv, me, "change member roles")
        val memberId = call.groups[1].toLongOrNull() ?: throw HttpError(404, "Member not found.")
        if (memberId !in conv.memberIds) throw HttpError(404, "Member not found.")
        val role = call.str("role")?.trim()
        if (role != "admin" && role != "member") throw HttpError(422, "The role must be admin or member.")
        val roles = state.rolesOf(conv)
        if (role == "member" && roles[memberId] == "admin" && roles.values.count { it == "admin" } <= 1) {
            throw HttpError(422, "You cannot dismiss the last admin.")
        }
        if (role == "admin") roles[memberId] = "admin" else roles.remove(memberId)
        state.wrap(conv, me, if (role == "admin") "Member promoted." else "Admin dismissed.")
    }

    route("PATCH", "conversations/{uuid}/permissions") { call ->
        val me = call.user()
        val state = call.state
        val conv = state.memberGroup(call.groups[0], me)
        state.requireAdmin(conv, me, "change group permissions")
        listOf("only_admins_can_message", "only_admins_can_edit_info", "only_admins_can_add_members").forEach { name ->
            call.flagOrNull(name)?.let { conv.extra[name] = it }
        }
        state.wrap(conv, me, "Permissions updated.")
    }

    route("POST", "conversations/{uuid}/invite-link") { call ->
        val me = call.user()
        val state = call.state
        val conv = state.memberGroup(call.groups[0], me)
        if (conv.flag("only_admins_can_add_members") && !state.isAdmin(conv, me)) {
            throw HttpError(403, "Only group admins can share the invite link.")
        }
        val rotate = call.flagOrNull("rotate") == true
        if (rotate && !state.isAdmin(conv, me)) throw HttpError(403, "Only group admins can reset the invite link.")
        if (rotate || conv.extra["invite_token"] == null) {
            val token = state.uuid().replace("-", "")
            val base = call.request.requestUrl?.let { "${it.scheme}://${it.host}:${it.port}" } ?: "http://127.0.0.1"
            conv.extra["invite_token"] = token
            conv.extra["invite_url"] = "$base/join/$token"
        }
        mapOf(
            "invite_token" to conv.extra["invite_token"],
            "invite_url" to conv.extra["invite_url"],
            "message" to if (rotate) "Invite link reset." else null,
        )
    }

    route("POST", "groups/join-invite") { call ->
        val me = call.user()
        val state = call.state
        val token = call.str("token")?.trim().orEmpty()
        if (token.isEmpty()) throw HttpError(422, "The token field is required.")
        val conv = state.conversations.firstOrNull { it.type == "group" && it.extra["invite_token"] == token }
            ?: throw HttpError(404, "This invite link is invalid or was reset.")
        when {
            me.id in conv.memberIds ->
                mapOf("status" to "joined", "message" to "You are already in this group.", "conversation" to state.conversationJson(conv, me))
            conv.membershipMode() == "approval" -> {
                val requests = state.joinRequestsOf(conv)
                if (requests.none { it.userId == me.id }) requests += JoinRequest(state.nextId(), me.id, state.now())
                mapOf("status" to "pending", "message" to "Join request sent — waiting for an admin to approve.")
            }
            else -> {
                conv.memberIds += me.id
                mapOf("status" to "joined", "message" to "Joined the group.", "conversation" to state.conversationJson(conv, me))
            }
        }
    }

    route("PATCH", "conversations/{uuid}/membership-mode") { call ->
        val me = call.user()
        val state = call.state
        val conv = state.memberGroup(call.groups[0], me)
        state.requireAdmin(conv, me, "change who can join")
        val mode = call.str("mode")?.trim()
        if (mode != "open" && mode != "approval") throw HttpError(422, "The mode must be open or approval.")
        conv.extra["membership_mode"] = mode
        mapOf("message" to if (mode == "approval") "New members now need admin approval." else "Anyone with the link can join.")
    }

    route("GET", "conversations/{uuid}/join-requests") { call ->
        val me = call.user()
        val state = call.state
        val conv = state.memberGroup(call.groups[0], me)
        state.requireAdmin(conv, me, "manage join requests")
        mapOf(
            "join_requests" to state.joinRequestsOf(conv).map { r ->
                mapOf("id" to r.id, "user" to state.userById(r.userId)?.let(::userJson), "created_at" to r.createdAt)
            },
        )
    }

    for (action in listOf("approve", "reject")) {
        route("POST", "conversations/{uuid}/join-requests/{requestId}/$action") { call ->
            val me = call.user()
            val state = call.state
            val conv = state.memberGroup(call.groups[0], me)
            state.requireAdmin(conv, me, "manage join requests")
            val requests = state.joinRequestsOf(conv)
            val req = requests.firstOrNull { it.id == call.groups[1].toLongOrNull() }
                ?: throw HttpError(404, "Join request not found.")
            requests -= req
            if (action == "approve") {
                if (req.userId !in conv.memberIds) conv.memberIds += req.userId
                mapOf("message" to "Request approved.")
            } else {
                mapOf("message" to "Request rejected.")
            }
        }
    }

    route("GET", "social/friends") { call ->
        val me = call.user()
        val state = call.state
        val list = state.friendships()
            .filter { it.requesterId == me.id || it.addresseeId == me.id }
            .mapNotNull { f ->
                val peer = state.userById(if (f.requesterId == me.id) f.addresseeId else f.requesterId) ?: return@mapNotNull null
                mapOf(
                    "id" to f.id,
                    "status" to f.status,
                    "direction" to if (f.requesterId == me.id) "outgoing" else "incoming",
                    "is_favorite" to (me.id in f.favoriteBy),
                    "peer" to mapOf(
                        "id" to peer.id,
                        "name" to peer.name,
                        "nickname" to peer.extra["nickname"],
                        "username" to peer.username,
                    ),
                )
            }
        mapOf("friends" to list)
    }
}
