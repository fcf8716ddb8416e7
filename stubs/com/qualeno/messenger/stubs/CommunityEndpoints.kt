/*
 * STAND-IN for the app's backend: communities (MessengerApi `communities/...`), written from the app's
 * callers: FeaturesRepository's community wrappers and ui/features/Communities*.kt, CommunityDetail*.kt,
 * CommunityAdmin*.kt, CommunityInvite*.kt. A community has an owner and members with roles, linked
 * groups (group conversations of its admins), an announcements conversation (type "announcement", its
 * members the community's) where admins post announcements and events, an invite token, a membership
 * mode ("open" joins at once, "approval" files a join request) and join requests.
 */
package com.qualeno.messenger.stubs

import com.qualeno.messenger.stubs.StandInServer.HttpError
import com.qualeno.messenger.stubs.StandInState.Conversation
import com.qualeno.messenger.stubs.StandInState.Message
import com.qualeno.messenger.stubs.StandInState.User

class Communities {
    class Community(
        val id: Long,
        val uuid: String,
        var name: String,
        var description: String?,
        val announcementUuid: String,
        /** Member user id to role ("owner", "admin", "member"), in joining order. */
        val roles: LinkedHashMap<Long, String> = linkedMapOf(),
        val joinedAt: MutableMap<Long, String> = linkedMapOf(),
        val groupUuids: MutableList<String> = mutableListOf(),
        var membershipMode: String = "open",
        var inviteToken: String? = null,
        val events: MutableList<Map<String, Any?>> = mutableListOf(),
        val joinRequests: MutableList<JoinRequest> = mutableListOf(),
    )

    class JoinRequest(val id: Long, val userId: Long, var status: String, val createdAt: String)

    val all = mutableListOf<Community>()
}

fun StandInState.communities(): Communities = areaState.getOrPut("communities") { Communities() } as Communities

fun StandInServer.communityEndpoints() {
    route("GET", "communities") { call ->
        val me = call.user()
        mapOf("communities" to call.state.communities().all.filter { me.id in it.roles }.map { call.state.communityJson(it, me) })
    }

    route("POST", "communities") { call ->
        val me = call.user()
        val state = call.state
        val name = call.str("name")?.trim().orEmpty()
        if (name.isEmpty()) throw HttpError(422, "The name field is required.")
        val groups = call.body.getAsJsonArray("group_uuids")?.map { it.asString }.orEmpty()
        groups.forEach { state.linkableGroup(it, me) }
        val announcements = Conversation(state.nextId(), state.uuid(), "announcement", "$name · Announcements", mutableListOf(me.id), state.now())
        state.conversations += announcements
        val c = Communities.Community(state.nextId(), state.uuid(), name, call.str("description"), announcements.uuid)
        c.roles[me.id] = "owner"
        c.joinedAt[me.id] = state.now()
        c.groupUuids += groups.distinct()
        state.communities().all += c
        mapOf("community" to state.communityJson(c, me), "message" to "Community created.")
    }

    route("POST", "communities/join-invite") { call ->
        val me = call.user()
        val state = call.state
        val token = call.str("token")?.trim().orEmpty()
        val c = state.communities().all.firstOrNull { token.isNotEmpty() && it.inviteToken == token }
            ?: throw HttpError(404, "This invite link is invalid or has been reset.")
        when {
            me.id in c.roles -> mapOf("status" to "member", "message" to "You are already a member.", "community" to state.communityJson(c, me))
            c.membershipMode == "approval" -> {
                if (c.joinRequests.none { it.userId == me.id && it.status == "pending" }) {
                    c.joinRequests += Communities.JoinRequest(state.nextId(), me.id, "pending", state.now())
                }
                mapOf("status" to "pending", "message" to "Join request sent — waiting for an admin to approve.")
            }
            else -> {
                state.addCommunityMember(c, me.id)
                mapOf("status" to "joined", "message" to "Joined ${c.name}.", "community" to state.communityJson(c, me))
            }
        }
    }

    route("GET", "communities/{uuid}") { call ->
        val me = call.user()
        mapOf("community" to call.state.communityJson(call.state.memberCommunity(call.groups[0], me), me))
    }

    route("PATCH", "communities/{uuid}") { call ->
        val me = call.user()
        val c = call.state.adminCommunity(call.groups[0], me)
        call.str("name")?.trim()?.takeIf { it.isNotEmpty() }?.let { c.name = it }
        if (call.body.has("description")) c.description = call.str("description")
        call.str("membership_mode")?.let {
            if (it !in setOf("open", "approval")) throw HttpError(422, "The selected membership mode is invalid.")
            c.membershipMode = it
        }
        mapOf("community" to call.state.communityJson(c, me), "message" to "Community updated.")
    }

    route("DELETE", "communities/{uuid}") { call ->
        val me = call.user()
        val state = call.state
        val c = state.memberCommunity(call.groups[0], me)
        if (c.roles[me.id] != "owner") throw HttpError(403, "Only the owner can delete the community.")
        state.communities().all -= c
        state.conversations.removeAll { it.uuid == c.announcementUuid }
        mapOf("message" to "Community deleted.")
    }

    route("POST", "communities/{uuid}/leave") { call ->
        val me = call.user()
        val state = call.state
        val c = state.memberCommunity(call.groups[0], me)
        if (c.roles[me.id] == "owner") throw HttpError(422, "The owner cannot leave; delete the community instead.")
        state.removeCommunityMember(c, me.id)
        mapOf("message" to "You left ${c.name}.")
    }

    route("POST", "communities/{uuid}/groups") { call ->
        val me = call.user()
        val state = call.state
        val c = state.adminCommunity(call.groups[0], me)
        val groups = call.body.getAsJsonArray("group_uuids")?.map { it.asString }.orEmpty().distinct()
        groups.filter { it !in c.groupUuids }.forEach { state.linkableGroup(it, me) }
        c.groupUuids.clear()
        c.groupUuids += groups
        mapOf("community" to state.communityJson(c, me), "message" to "Groups updated.")
    }

    route("GET", "communities/{uuid}/members") { call ->
        val me = call.user()
        val state = call.state
        val c = state.memberCommunity(call.groups[0], me)
        mapOf(
            "members" to c.roles.map { (id, role) ->
                mapOf("role" to role, "joined_at" to c.joinedAt[id], "user" to state.userById(id)?.let(::userJson))
            },
        )
    }

    route("DELETE", "communities/{uuid}/members/{memberId}") { call ->
        val me = call.user()
        val state = call.state
        val c = state.adminCommunity(call.groups[0], me)
        val id = call.groups[1].toLongOrNull()?.takeIf { it in c.roles } ?: throw HttpError(404, "Member not found.")
        if (c.roles[id] == "owner") throw HttpError(422, "The owner cannot be removed.")
        state.removeCommunityMember(c, id)
        mapOf("message" to "Member removed.")
    }

    route("PATCH", "communities/{uuid}/members/{memberId}/role") { call ->
        val me = call.user()
        val c = call.state.adminCommunity(call.groups[0], me)
        val id = call.groups[1].toLongOrNull()?.takeIf { it in c.roles } ?: throw HttpError(404, "Member not found.")
        val role = call.str("role")
        if (role !in setOf("admin", "member")) throw HttpError(422, "The selected role is invalid.")
        if (c.roles[id] == "owner") throw HttpError(422, "The owner's role cannot be changed.")
        c.roles[id] = role!!
        mapOf("message" to "Role updated.")
    }

    route("POST", "communities/{uuid}/invite-link") { call ->
        val me = call.user()
        val c = call.state.adminCommunity(call.groups[0], me)
        if (c.inviteToken == null || call.body.get("rotate")?.takeUnless { it.isJsonNull }?.asBoolean == true) {
            c.inviteToken = call.state.uuid().replace("-", "").take(12)
        }
        inviteJson(c)
    }

    route("POST", "communities/{uuid}/invite-link/revoke") { call ->
        val me = call.user()
        val c = call.state.adminCommunity(call.groups[0], me)
        c.inviteToken = null
        inviteJson(c) + ("message" to "Invite link revoked.")
    }

    route("GET", "communities/{uuid}/join-requests") { call ->
        val me = call.user()
        val state = call.state
        val c = state.adminCommunity(call.groups[0], me)
        mapOf(
            "join_requests" to c.joinRequests.filter { it.status == "pending" }.map {
                mapOf("id" to it.id, "status" to it.status, "created_at" to it.createdAt, "user" to state.userById(it.userId)?.let(::userJson))
            },
        )
    }

    for (action in listOf("approve", "reject")) {
        route("POST", "communities/{uuid}/join-requests/{requestId}/$action") { call ->
            val me = call.user()
            val state = call.state
            val c = state.adminCommunity(call.groups[0], me)
            val request = c.joinRequests.firstOrNull { it.id == call.groups[1].toLongOrNull() && it.status == "pending" }
                ?: throw HttpError(404, "Join request not found.")
            if (action == "approve") {
                request.status = "approved"
                state.addCommunityMember(c, request.userId)
            } else {
                request.status = "rejected"
            }
            mapOf("message" to if (action == "approve") "Request approved." else "Request rejected.")
        }
    }

    route("GET", "communities/{uuid}/announcements") { call ->
        val me = call.user()
        val state = call.state
        val c = state.memberCommunity(call.groups[0], me)
        mapOf(
            "conversation_uuid" to c.announcementUuid,
            "data" to state.messages.filter { it.conversationUuid == c.announcementUuid }.sortedByDescending { it.id }
                .map { state.messageJson(it, me) },
        )
    }

    route("POST", "communities/{uuid}/announcements") { call ->
        val me = call.user()
        val state = call.state
        val c = state.adminCommunity(call.groups[0], me)
        val body = call.str("body")?.trim().orEmpty()
        if (body.isEmpty()) throw HttpError(422, "The body field is required.")
        val m = state.announce(c, me, body)
        mapOf("message" to "Announcement posted.", "announcement" to state.messageJson(m, me), "conversation_uuid" to c.announcementUuid)
    }

    route("GET", "communities/{uuid}/events") { call ->
        val me = call.user()
        val c = call.state.memberCommunity(call.groups[0], me)
        mapOf("conversation_uuid" to c.announcementUuid, "data" to c.events)
    }

    route("POST", "communities/{uuid}/events") { call ->
        val me = call.user()
        val state = call.state
        val c = state.adminCommunity(call.groups[0], me)
        val title = call.str("title")?.trim().orEmpty()
        if (title.isEmpty()) throw HttpError(422, "The title field is required.")
        val event = mapOf(
            "uuid" to state.uuid(),
            "title" to title,
            "description" to call.str("description"),
            "starts_at" to call.str("starts_at"),
            "location" to call.str("location"),
            "created_at" to state.now(),
        )
        c.events += event
        val m = state.announce(c, me, "Event: $title" + (event["location"]?.let { " · $it" } ?: ""))
        mapOf(
            "message" to "Event posted.",
            "event" to event,
            "announcement" to state.messageJson(m, me),
            "conversation_uuid" to c.announcementUuid,
        )
    }
}

private fun inviteJson(c: Communities.Community): Map<String, Any?> {
    val token = c.inviteToken
    return mapOf(
        "invite_token" to token,
        "invite_code" to token,
        "invite_enabled" to (token != null),
        "invite_url" to token?.let { "https://qualeno.app/c/$it" },
        "deep_link" to token?.let { "qualeno-community:$it" },
        "share_text" to token?.let { "Join ${c.name} on QualeNo: https://qualeno.app/c/$it" },
        "membership_mode" to c.membershipMode,
    )
}

private fun StandInState.memberCommunity(uuid: String, me: User): Communities.Community {
    val c = communities().all.firstOrNull { it.uuid == uuid } ?: throw HttpError(404, "Community not found.")
    if (me.id !in c.roles) throw HttpError(403, "You are not a member of this community.")
    return c
}

private fun StandInState.adminCommunity(uuid: String, me: User): Communities.Community {
    val c = memberCommunity(uuid, me)
    if (c.roles[me.id] !in setOf("owner", "admin")) throw HttpError(403, "Only community admins can do this.")
    return c
}

/** A group [me] is in: only those can be linked. */
private fun StandInState.linkableGroup(uuid: String, me: User): Conversation =
    conversations.firstOrNull { it.uuid == uuid && it.type == "group" && me.id in it.memberIds }
        ?: throw HttpError(422, "Only groups you are in can be linked.")

private fun StandInState.addCommunityMember(c: Communities.Community, userId: Long) {
    c.roles.getOrPut(userId) { "member" }
    c.joinedAt.getOrPut(userId) { now() }
    conversations.firstOrNull { it.uuid == c.announcementUuid }?.memberIds?.let { if (userId !in it) it += userId }
}

private fun StandInState.removeCommunityMember(c: Communities.Community, userId: Long) {
    c.roles.remove(userId)
    c.joinedAt.remove(userId)
    conversations.firstOrNull { it.uuid == c.announcementUuid }?.memberIds?.remove(userId)
}

private fun StandInState.announce(c: Communities.Community, me: User, body: String): Message =
    Message(nextId(), uuid(), c.announcementUuid, me.id, "text", body, now()).also { messages += it }

private fun StandInState.communityJson(c: Communities.Community, me: User): Map<String, Any?> {
    val groups = c.groupUuids.mapNotNull { g -> conversations.firstOrNull { it.uuid == g } }
    val announcements = conversations.firstOrNull { it.uuid == c.announcementUuid }
    return mapOf(
        "uuid" to c.uuid,
        "name" to c.name,
        "description" to c.description,
        "membership_mode" to c.membershipMode,
        "my_role" to c.roles[me.id],
        "members_count" to c.roles.size,
        "pending_join_request_count" to c.joinRequests.count { it.status == "pending" },
        "groups_count" to groups.size,
        "invite_enabled" to (c.inviteToken != null),
        "has_invite_link" to (c.inviteToken != null),
        "announcement_channel" to announcements?.let {
            mapOf("uuid" to it.uuid, "title" to it.title, "type" to it.type, "is_announcement" to true)
        },
        "groups" to groups.map { mapOf("uuid" to it.uuid, "title" to it.title, "type" to it.type) },
    )
}
