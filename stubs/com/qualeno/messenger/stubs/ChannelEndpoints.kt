/*
 * STAND-IN for the app's backend: channels (MessengerApi `channels/...`), written from the app's callers:
 * ChannelRepository and ui/channels (ChannelsListScreen, ChannelProfileScreen, ChannelJoinInviteDialog).
 * A channel has an owner, followers (with a mute each: for some hours or always), moderators (followers
 * the owner promotes; they may post), posts with reactions (one emoji per user, the same emoji again
 * takes it back) and views, a follow mode ("open" follows from the directory, "invite_only" only through
 * the invite link) and an invite link the owner creates, rotates or turns off. The feed is the posts of
 * the followed channels that are not muted, newest first. The state is public ([channels]) for the
 * Updates tab's tests.
 */
package com.qualeno.messenger.stubs

import com.qualeno.messenger.stubs.StandInServer.HttpError
import com.qualeno.messenger.stubs.StandInState.User
import java.time.Instant
import java.time.temporal.ChronoUnit

class Channels {
    class Channel(
        val id: Long,
        val uuid: String,
        var name: String,
        var description: String?,
        val ownerId: Long,
        val createdAt: String,
        var verified: Boolean = false,
        /** Follower user ids, in following order. */
        val followers: MutableList<Long> = mutableListOf(),
        /** Follower id to the end of the mute (ISO instant), or null for "always". */
        val mutes: MutableMap<Long, String?> = linkedMapOf(),
        val moderators: MutableSet<Long> = linkedSetOf(),
        var followMode: String = "open",
        var followersPrivacy: String = "staff",
        var inviteToken: String? = null,
        var inviteEnabled: Boolean = false,
    )

    class Post(
        val id: Long,
        val uuid: String,
        val channelUuid: String,
        val authorId: Long,
        val body: String,
        val type: String,
        val createdAt: String,
        /** User id to emoji. */
        val reactions: LinkedHashMap<Long, String> = linkedMapOf(),
        val viewers: MutableSet<Long> = linkedSetOf(),
    )

    val all = mutableListOf<Channel>()
    val posts = mutableListOf<Post>()

    fun byUuid(uuid: String): Channel = all.firstOrNull { it.uuid == uuid } ?: throw HttpError(404, "Channel not found.")
    fun post(uuid: String): Post = posts.firstOrNull { it.uuid == uuid } ?: throw HttpError(404, "Post not found.")
    fun postsOf(c: Channel): List<Post> = posts.filter { it.channelUuid == c.uuid }.sortedByDescending { it.id }

    /** Whether [userId] has [c] muted now. */
    fun isMuted(c: Channel, userId: Long): Boolean {
        if (!c.mutes.containsKey(userId)) return false
        val until = c.mutes[userId] ?: return true
        return Instant.parse(until).isAfter(Instant.now())
    }

    /** The posts of the channels [userId] follows and has not muted, newest first. */
    fun feedOf(userId: Long): List<Post> {
        val shown = all.filter { userId in it.followers && !isMuted(it, userId) }.map { it.uuid }.toSet()
        return posts.filter { it.channelUuid in shown }.sortedByDescending { it.id }
    }
}

fun StandInState.channels(): Channels = areaState.getOrPut("channels") { Channels() } as Channels

fun StandInServer.channelEndpoints() {
    route("GET", "channels") { call ->
        val me = call.user()
        val all = call.state.channels().all
        val q = call.query("q")?.trim()?.lowercase().orEmpty()
        val found = all.filter {
            q.isEmpty() || it.name.lowercase().contains(q) || it.description.orEmpty().lowercase().contains(q)
        }
        mapOf(
            "channels" to found.map { call.state.channelJson(it, me) },
            "following" to all.filter { me.id in it.followers }.map { call.state.channelJson(it, me) },
            "mine" to all.filter { it.ownerId == me.id }.map { call.state.channelJson(it, me) },
        )
    }

    route("GET", "channels/feed") { call ->
        val me = call.user()
        mapOf("posts" to call.state.channels().feedOf(me.id).map { call.state.channelPostJson(it, me) })
    }

    route("GET", "channels/following") { call ->
        val me = call.user()
        mapOf("channels" to call.state.channels().all.filter { me.id in it.followers }.map { call.state.channelJson(it, me) })
    }

    route("GET", "channels/mine") { call ->
        val me = call.user()
        mapOf("channels" to call.state.channels().all.filter { it.ownerId == me.id }.map { call.state.channelJson(it, me) })
    }

    route("POST", "channels") { call ->
        val me = call.user()
        val state = call.state
        val name = call.str("name")?.trim().orEmpty()
        if (name.isEmpty()) throw HttpError(422, "The name field is required.")
        if (name.length > 120) throw HttpError(422, "The name may not be greater than 120 characters.")
        val c = Channels.Channel(state.nextId(), state.uuid(), name, call.str("description")?.trim()?.takeIf { it.isNotEmpty() }, me.id, state.now())
        state.channels().all += c
        mapOf("channel" to state.channelJson(c, me), "message" to "Channel created.")
    }

    route("POST", "channels/join-invite") { call ->
        val me = call.user()
        val state = call.state
        val token = call.str("token")?.trim().orEmpty()
        val c = state.channels().all.firstOrNull { token.isNotEmpty() && it.inviteToken == token && it.inviteEnabled }
            ?: throw HttpError(404, "This invite link is invalid or turned off.")
        if (c.ownerId != me.id && me.id !in c.followers) c.followers += me.id
        mapOf("channel" to state.channelJson(c, me), "message" to "You now follow ${c.name}.")
    }

    route("GET", "channels/{uuid}") { call ->
        val me = call.user()
        mapOf("channel" to call.state.channelJson(call.state.channels().byUuid(call.groups[0]), me))
    }

    route("DELETE", "channels/{uuid}") { call ->
        val me = call.user()
        val channels = call.state.channels()
        val c = channels.byUuid(call.groups[0])
        if (c.ownerId != me.id) throw HttpError(403, "Only the owner can delete the channel.")
        channels.all -= c
        channels.posts.removeAll { it.channelUuid == c.uuid }
        mapOf("message" to "Channel deleted.")
    }

    route("POST", "channels/{uuid}/follow") { call ->
        val me = call.user()
        val c = call.state.channels().byUuid(call.groups[0])
        if (c.ownerId == me.id) throw HttpError(422, "You own this channel.")
        if (me.id !in c.followers) {
            if (c.followMode == "invite_only") throw HttpError(403, "This channel is invite-only — ask for its invite link.")
            c.followers += me.id
        }
        mapOf("channel" to call.state.channelJson(c, me))
    }

    route("POST", "channels/{uuid}/unfollow") { call ->
        val me = call.user()
        val c = call.state.channels().byUuid(call.groups[0])
        c.followers -= me.id
        c.mutes -= me.id
        c.moderators -= me.id
        mapOf("channel" to call.state.channelJson(c, me))
    }

    route("POST", "channels/{uuid}/mute") { call ->
        val me = call.user()
        val c = call.state.channels().byUuid(call.groups[0])
        if (me.id !in c.followers) throw HttpError(422, "Follow the channel to mute it.")
        val hours = call.body.get("hours")?.takeUnless { it.isJsonNull }?.asInt
        when {
            hours == null -> c.mutes[me.id] = null
            hours <= 0 -> c.mutes -= me.id
            else -> c.mutes[me.id] = Instant.now().plus(hours.toLong(), ChronoUnit.HOURS).toString()
        }
        mapOf("channel" to call.state.channelJson(c, me))
    }

    route("GET", "channels/{uuid}/posts") { call ->
        val me = call.user()
        val channels = call.state.channels()
        val c = channels.byUuid(call.groups[0])
        mapOf("posts" to channels.postsOf(c).map { call.state.channelPostJson(it, me) })
    }

    route("POST", "channels/{uuid}/posts") { call ->
        val me = call.user()
        val state = call.state
        val c = state.channels().byUuid(call.groups[0])
        if (c.ownerId != me.id && me.id !in c.moderators) throw HttpError(403, "Only the channel's admins can post.")
        val body = call.str("body")?.trim().orEmpty()
        if (body.isEmpty()) throw HttpError(422, "The body field is required.")
        val post = Channels.Post(state.nextId(), state.uuid(), c.uuid, me.id, body, call.str("type") ?: "text", state.now())
        state.channels().posts += post
        mapOf("post" to state.channelPostJson(post, me), "channel" to state.channelJson(c, me))
    }

    route("POST", "channels/posts/{postUuid}/react") { call ->
        val me = call.user()
        val channels = call.state.channels()
        val post = channels.post(call.groups[0])
        val emoji = call.str("emoji")?.takeIf { it.isNotBlank() }
        if (emoji == null || post.reactions[me.id] == emoji) post.reactions -= me.id else post.reactions[me.id] = emoji
        mapOf("post" to call.state.channelPostJson(post, me))
    }

    route("POST", "channels/posts/{postUuid}/view") { call ->
        val me = call.user()
        val post = call.state.channels().post(call.groups[0])
        post.viewers += me.id
        mapOf("post" to call.state.channelPostJson(post, me))
    }

    route("GET", "channels/{uuid}/followers") { call ->
        val me = call.user()
        val c = call.state.channels().byUuid(call.groups[0])
        if (!call.state.canViewFollowers(c, me)) throw HttpError(403, "Followers of this channel are hidden.")
        mapOf("followers" to c.followers.map { call.state.channelMemberJson(c, it) }, "channel" to call.state.channelJson(c, me))
    }

    route("DELETE", "channels/{uuid}/followers/{userId}") { call ->
        val me = call.user()
        val c = call.state.channels().byUuid(call.groups[0])
        if (!c.isStaff(me.id)) throw HttpError(403, "Only the channel's admins can remove followers.")
        val id = call.groups[1].toLong()
        if (id == c.ownerId) throw HttpError(422, "The owner cannot be removed.")
        c.followers -= id
        c.mutes -= id
        c.moderators -= id
        mapOf("message" to "Follower removed.", "channel" to call.state.channelJson(c, me))
    }

    route("GET", "channels/{uuid}/moderators") { call ->
        val me = call.user()
        val c = call.state.channels().byUuid(call.groups[0])
        mapOf(
            "moderators" to (listOf(c.ownerId) + c.moderators).map { call.state.channelMemberJson(c, it) },
            "roles_hint" to "Moderators can post updates and remove followers; only the owner manages moderators.",
        )
    }

    route("POST", "channels/{uuid}/moderators") { call ->
        val me = call.user()
        val c = call.state.channels().byUuid(call.groups[0])
        if (c.ownerId != me.id) throw HttpError(403, "Only the owner can change moderators.")
        val id = call.body.get("user_id")?.takeUnless { it.isJsonNull }?.asLong ?: throw HttpError(422, "The user id field is required.")
        val moderator = call.body.get("moderator")?.takeUnless { it.isJsonNull }?.asBoolean ?: false
        if (id == c.ownerId) throw HttpError(422, "The owner is always an admin.")
        if (moderator) {
            if (id !in c.followers) throw HttpError(422, "Only followers can be made moderators.")
            c.moderators += id
        } else {
            c.moderators -= id
        }
        mapOf(
            "member" to call.state.channelMemberJson(c, id),
            "message" to if (moderator) "Moderator added." else "Moderator removed.",
        )
    }

    route("POST", "channels/{uuid}/invite-link") { call ->
        val me = call.user()
        val state = call.state
        val c = state.channels().byUuid(call.groups[0])
        if (!c.isStaff(me.id)) throw HttpError(403, "Only the channel's admins can share its invite link.")
        val rotate = call.body.get("rotate")?.takeUnless { it.isJsonNull }?.asBoolean == true
        if (c.inviteToken == null || rotate) {
            c.inviteToken = state.uuid().replace("-", "").take(16)
            c.inviteEnabled = true
        }
        state.inviteLinkJson(c, me)
    }

    route("POST", "channels/{uuid}/invite-enabled") { call ->
        val me = call.user()
        val state = call.state
        val c = state.channels().byUuid(call.groups[0])
        if (!c.isStaff(me.id)) throw HttpError(403, "Only the channel's admins can change its invite link.")
        val enabled = call.body.get("enabled")?.takeUnless { it.isJsonNull }?.asBoolean ?: throw HttpError(422, "The enabled field is required.")
        if (enabled && c.inviteToken == null) c.inviteToken = state.uuid().replace("-", "").take(16)
        c.inviteEnabled = enabled
        state.inviteLinkJson(c, me)
    }

    route("POST", "channels/{uuid}/follow-privacy") { call ->
        val me = call.user()
        val c = call.state.channels().byUuid(call.groups[0])
        if (c.ownerId != me.id) throw HttpError(403, "Only the owner can change who may follow.")
        call.str("follow_mode")?.let {
            if (it !in setOf("open", "invite_only")) throw HttpError(422, "The selected follow mode is invalid.")
            c.followMode = it
        }
        call.str("followers_privacy")?.let {
            if (it !in setOf("staff", "followers")) throw HttpError(422, "The selected followers privacy is invalid.")
            c.followersPrivacy = it
        }
        mapOf("channel" to call.state.channelJson(c, me), "message" to "Saved.")
    }
}

private fun Channels.Channel.isStaff(userId: Long) = ownerId == userId || userId in moderators

private fun StandInState.canViewFollowers(c: Channels.Channel, me: User) =
    c.isStaff(me.id) || (c.followersPrivacy == "followers" && me.id in c.followers)

fun StandInState.channelJson(c: Channels.Channel, me: User): Map<String, Any?> {
    val channels = channels()
    val owner = c.ownerId == me.id
    return mapOf(
        "uuid" to c.uuid,
        "name" to c.name,
        "description" to c.description,
        "is_verified" to c.verified,
        "followers_count" to c.followers.size,
        "posts_count" to channels.posts.count { it.channelUuid == c.uuid },
        "is_muted" to channels.isMuted(c, me.id),
        "muted_until" to c.mutes[me.id],
        "is_following" to (me.id in c.followers),
        "can_follow_from_discover" to (c.followMode == "open"),
        "owner_user_id" to c.ownerId,
        "is_owner" to owner,
        "is_moderator" to (me.id in c.moderators),
        "follow_mode" to c.followMode,
        "followers_privacy" to c.followersPrivacy,
        "invite_enabled" to if (c.isStaff(me.id)) c.inviteEnabled else null,
        "can_view_subscribers" to canViewFollowers(c, me),
        "moderators_count" to c.moderators.size,
    )
}

fun StandInState.channelPostJson(p: Channels.Post, me: User): Map<String, Any?> = mapOf(
    "uuid" to p.uuid,
    "body" to p.body,
    "my_reaction" to p.reactions[me.id],
    "channel" to channelJson(channels().byUuid(p.channelUuid), me),
    "created_at" to p.createdAt,
    "views_count" to p.viewers.size,
    "is_pinned" to false,
    "reactions" to p.reactions.values.groupingBy { it }.eachCount(),
    "reactions_count" to p.reactions.size,
)

private fun StandInState.channelMemberJson(c: Channels.Channel, userId: Long): Map<String, Any?> {
    val u = userById(userId)
    return mapOf(
        "name" to u?.name,
        "role" to when {
            userId == c.ownerId -> "owner"
            userId in c.moderators -> "moderator"
            else -> "follower"
        },
        "user" to u?.let(::userJson),
        "user_id" to userId,
        "is_owner" to (userId == c.ownerId),
        "is_moderator" to (userId in c.moderators),
    )
}

private fun StandInState.inviteLinkJson(c: Channels.Channel, me: User): Map<String, Any?> = mapOf(
    "invite_token" to c.inviteToken,
    "invite_url" to c.inviteToken?.let { "https://messenger.example/channel/$it" },
    "invite_enabled" to c.inviteEnabled,
    "channel" to channelJson(c, me),
)
