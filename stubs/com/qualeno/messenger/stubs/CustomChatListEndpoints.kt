/*
 * STAND-IN for the app's backend: the user's custom chat lists (folders), written from the app's callers:
 * MessengerApi.chatLists / createChatList / chatList / updateChatList / deleteChatList / syncChatListMembers
 * (GET/POST chat-lists, GET/PATCH/DELETE chat-lists/{uuid}, PUT chat-lists/{uuid}/members), read by
 * FeaturesRepository and ui/features/ChatListsScreen.kt: ChatListDto (uuid, name, kind, items_count),
 * ChatListDetailDto (uuid, name, kind, conversations: uuid, title, type, is_announcement). A list belongs to
 * one user and holds conversations that user is a member of; a blank name is refused (422).
 */
package com.qualeno.messenger.stubs

import com.qualeno.messenger.stubs.StandInServer.HttpError
import com.qualeno.messenger.stubs.StandInState.Conversation
import com.qualeno.messenger.stubs.StandInState.User

/** One custom chat list of [ownerId]: its name and the uuids of its conversations, in order. */
class StandInChatList(
    val id: Long,
    val uuid: String,
    val ownerId: Long,
    var name: String,
    val conversationUuids: MutableList<String>,
)

/** Every user's custom chat lists. */
@Suppress("UNCHECKED_CAST")
val StandInState.chatLists: MutableList<StandInChatList>
    get() = areaState.getOrPut("chat_lists") { mutableListOf<StandInChatList>() } as MutableList<StandInChatList>

fun StandInServer.customChatListEndpoints() {
    route("GET", "chat-lists") { call ->
        val me = call.user()
        mapOf("lists" to call.state.chatLists.filter { it.ownerId == me.id }.map { it.summaryJson() })
    }

    route("POST", "chat-lists") { call ->
        val me = call.user()
        val state = call.state
        val name = validName(call.str("name"))
        val uuids = call.conversationUuids(me).orEmpty()
        val list = StandInChatList(state.nextId(), state.uuid(), me.id, name, uuids.toMutableList())
        state.chatLists += list
        mapOf("list" to list.summaryJson(), "message" to "List created.")
    }

    route("GET", "chat-lists/{uuid}") { call ->
        val me = call.user()
        mapOf("list" to call.state.detailJson(call.ownList(me), me))
    }

    route("PATCH", "chat-lists/{uuid}") { call ->
        val me = call.user()
        val list = call.ownList(me)
        list.name = validName(call.str("name"))
        mapOf("list" to list.summaryJson(), "message" to "List updated.")
    }

    route("DELETE", "chat-lists/{uuid}") { call ->
        val me = call.user()
        call.state.chatLists -= call.ownList(me)
        mapOf("message" to "List deleted.")
    }

    route("PUT", "chat-lists/{uuid}/members") { call ->
        val me = call.user()
        val list = call.ownList(me)
        val uuids = call.conversationUuids(me) ?: throw HttpError(422, "The conversation uuids field is required.")
        list.conversationUuids.clear()
        list.conversationUuids += uuids
        mapOf("list" to call.state.detailJson(list, me))
    }
}

private fun validName(raw: String?): String =
    raw?.trim()?.takeIf { it.isNotEmpty() } ?: throw HttpError(422, "The name field is required.")

private fun StandInServer.Call.ownList(me: User): StandInChatList =
    state.chatLists.firstOrNull { it.uuid == groups[0] && it.ownerId == me.id }
        ?: throw HttpError(404, "List not found.")

/** conversation_uuids of the body (null when absent), each a conversation [me] is a member of. */
private fun StandInServer.Call.conversationUuids(me: User): List<String>? {
    val arr = body.get("conversation_uuids")?.takeIf { it.isJsonArray }?.asJsonArray ?: return null
    return arr.map { it.asString }.distinct().onEach { uuid ->
        val conv = state.conversations.firstOrNull { it.uuid == uuid }
        if (conv == null || me.id !in conv.memberIds) throw HttpError(422, "The selected conversation is invalid.")
    }
}

private fun StandInChatList.summaryJson(): Map<String, Any?> =
    mapOf("uuid" to uuid, "name" to name, "kind" to "custom", "items_count" to conversationUuids.size)

private fun StandInState.detailJson(list: StandInChatList, me: User): Map<String, Any?> = mapOf(
    "uuid" to list.uuid,
    "name" to list.name,
    "kind" to "custom",
    "conversations" to list.conversationUuids.mapNotNull { uuid ->
        // A chat the user has left drops out of the list.
        val conv = conversations.firstOrNull { it.uuid == uuid }?.takeIf { me.id in it.memberIds } ?: return@mapNotNull null
        mapOf("uuid" to conv.uuid, "title" to titleFor(conv, me), "type" to conv.type, "is_announcement" to false)
    },
)

private fun StandInState.titleFor(conv: Conversation, me: User): String? =
    conv.title ?: conv.memberIds.firstOrNull { it != me.id }?.let { userById(it) }?.let { it.name ?: it.phone }
