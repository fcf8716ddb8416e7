/*
 * STAND-IN for the app's backend: chat settings and chat labels, written from the app's callers:
 * MessengerApi.chatLabels / createChatLabel / updateChatLabel / deleteChatLabel / syncConversationLabels
 * (GET/POST chat-labels, PATCH/DELETE chat-labels/{id}, POST conversations/{uuid}/labels), read by
 * ChatRepository and ui/settings/LabelsManageScreen.kt (ChatLabelDto: id, uuid, name, color, system_key);
 * socialPrefs / updateSocialPrefs (GET/PATCH social/prefs: SocialPrefsDto, only the fields the body sends
 * change); getBusinessAutomation / updateBusinessAutomation (GET/PATCH me/business-automation: away,
 * greeting, quick_replies; the fields a body sends replace the stored ones); clearConversation
 * (POST conversations/{uuid}/clear: the messages so far are hidden for the caller only).
 * Labels belong to one user; a blank name is refused (422), as is a second label of the same name.
 */
package com.qualeno.messenger.stubs

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.qualeno.messenger.stubs.StandInServer.HttpError
import com.qualeno.messenger.stubs.StandInState.User

/** One chat label of [ownerId], and the conversations it is put on. */
class StandInChatLabel(
    val id: Long,
    val uuid: String,
    val ownerId: Long,
    var name: String,
    var color: String?,
    val conversationUuids: MutableSet<String> = linkedSetOf(),
)

/** Per-user chat settings: the labels, social prefs and business automation. */
class StandInChatSettings {
    val labels = mutableListOf<StandInChatLabel>()
    val prefs = linkedMapOf<Long, MutableMap<String, Any?>>()
    val automation = linkedMapOf<Long, MutableMap<String, Any?>>()
}

fun StandInState.chatSettings(): StandInChatSettings =
    areaState.getOrPut("chat_settings") { StandInChatSettings() } as StandInChatSettings

/** [user]'s labels, for tests. */
fun StandInState.chatLabelsOf(user: User): List<StandInChatLabel> =
    synchronized(this) { chatSettings().labels.filter { it.ownerId == user.id } }

/** [user]'s social prefs as stored (snake_case keys), for tests. */
fun StandInState.socialPrefsOf(user: User): Map<String, Any?> =
    synchronized(this) { chatSettings().prefs[user.id].orEmpty().toMap() }

/** [user]'s business automation as stored: "away", "greeting" (maps) and "quick_replies", for tests. */
fun StandInState.businessAutomationOf(user: User): Map<String, Any?> =
    synchronized(this) { chatSettings().automation[user.id].orEmpty().toMap() }

/** Adds a label for [user] (a test's setup). */
fun StandInState.addChatLabel(user: User, name: String, color: String? = null): StandInChatLabel = synchronized(this) {
    StandInChatLabel(nextId(), uuid(), user.id, name, color).also { chatSettings().labels += it }
}

private val PREF_KEYS = listOf(
    "last_rooms_path", "last_market_path", "auto_join_lounge", "auto_join_market", "room_notify_mode",
    "friend_requests_from", "keep_chats_archived", "auto_archive_muted", "default_wallpaper_id",
    "default_bubble_color_id",
)

fun StandInServer.chatSettingsEndpoints() {
    route("GET", "chat-labels") { call ->
        val me = call.user()
        mapOf("labels" to call.state.chatLabelsOf(me).map { it.json() })
    }

    route("POST", "chat-labels") { call ->
        val me = call.user()
        val state = call.state
        synchronized(state) {
            val name = call.validLabelName(me, null)
            val label = StandInChatLabel(state.nextId(), state.uuid(), me.id, name, call.str("color"))
            state.chatSettings().labels += label
            mapOf("label" to label.json(), "message" to "Label created.")
        }
    }

    route("PATCH", "chat-labels/{id}") { call ->
        val me = call.user()
        synchronized(call.state) {
            val label = call.ownLabel(me)
            label.name = call.validLabelName(me, label)
            label.color = call.str("color")
            mapOf("label" to label.json(), "message" to "Label updated.")
        }
    }

    route("DELETE", "chat-labels/{id}") { call ->
        val me = call.user()
        synchronized(call.state) {
            call.state.chatSettings().labels -= call.ownLabel(me)
            mapOf("message" to "Label deleted.")
        }
    }

    route("POST", "conversations/{uuid}/labels") { call ->
        val me = call.user()
        val state = call.state
        synchronized(state) {
            val conv = state.conversations.firstOrNull { it.uuid == call.groups[0] && me.id in it.memberIds }
                ?: throw HttpError(404, "Conversation not found.")
            val ids = call.body.get("label_ids")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asLong }
                ?: throw HttpError(422, "The label ids field is required.")
            val mine = state.chatLabelsOf(me)
            if (ids.any { id -> mine.none { it.id == id } }) throw HttpError(422, "The selected label is invalid.")
            mine.forEach { if (it.id in ids) it.conversationUuids += conv.uuid else it.conversationUuids -= conv.uuid }
            mapOf("labels" to mine.filter { conv.uuid in it.conversationUuids }.map { it.json() })
        }
    }

    route("GET", "social/prefs") { call ->
        val me = call.user()
        mapOf("prefs" to call.state.socialPrefsOf(me))
    }

    route("PATCH", "social/prefs") { call ->
        val me = call.user()
        synchronized(call.state) {
            val prefs = call.state.chatSettings().prefs.getOrPut(me.id) { linkedMapOf() }
            PREF_KEYS.forEach { key -> call.body.get(key)?.takeUnless { it.isJsonNull }?.let { prefs[key] = plain(it) } }
            mapOf("prefs" to prefs.toMap(), "message" to "Preferences saved.")
        }
    }

    route("GET", "me/business-automation") { call ->
        val me = call.user()
        mapOf("automation" to call.state.businessAutomationOf(me))
    }

    route("PATCH", "me/business-automation") { call ->
        val me = call.user()
        synchronized(call.state) {
            val auto = call.state.chatSettings().automation.getOrPut(me.id) { linkedMapOf() }
            listOf("away", "greeting").forEach { part ->
                val sent = call.body.get(part)?.takeIf { it.isJsonObject }?.asJsonObject ?: return@forEach
                @Suppress("UNCHECKED_CAST")
                val stored = (auto[part] as MutableMap<String, Any?>?) ?: linkedMapOf<String, Any?>().also { auto[part] = it }
                sent.entrySet().filter { !it.value.isJsonNull }.forEach { (k, v) -> stored[k] = plain(v) }
            }
            call.body.get("quick_replies")?.takeIf { it.isJsonArray }?.let { auto["quick_replies"] = plain(it) }
            mapOf("automation" to auto.toMap(), "message" to "Automation saved.")
        }
    }

    route("POST", "conversations/{uuid}/clear") { call ->
        val me = call.user()
        val state = call.state
        synchronized(state) {
            val conv = state.conversations.firstOrNull { it.uuid == call.groups[0] && me.id in it.memberIds }
                ?: throw HttpError(404, "Conversation not found.")
            val mine = state.messages.filter { it.conversationUuid == conv.uuid }
            mine.forEach { state.hiddenFor(it) += me.id }
            mapOf(
                "message" to "Chat cleared.",
                "cleared_before_id" to mine.maxOfOrNull { it.id },
                "cleared_for_me" to true,
            )
        }
    }
}

private fun StandInChatLabel.json(): Map<String, Any?> =
    mapOf("id" to id, "uuid" to uuid, "name" to name, "color" to color, "system_key" to null)

private fun StandInServer.Call.ownLabel(me: User): StandInChatLabel =
    state.chatSettings().labels.firstOrNull { it.id.toString() == groups[0] && it.ownerId == me.id }
        ?: throw HttpError(404, "Label not found.")

/** The trimmed name of the body: required, and unique among [me]'s labels other than [self]. */
private fun StandInServer.Call.validLabelName(me: User, self: StandInChatLabel?): String {
    val name = str("name")?.trim()?.takeIf { it.isNotEmpty() } ?: throw HttpError(422, "The name field is required.")
    if (state.chatLabelsOf(me).any { it !== self && it.name.equals(name, ignoreCase = true) }) {
        throw HttpError(422, "A label with that name already exists.")
    }
    return name
}

/** A JSON value as plain Kotlin (String, Boolean, Number, List, Map) for storing and answering. */
private fun plain(e: JsonElement): Any? = when {
    e.isJsonNull -> null
    e.isJsonArray -> e.asJsonArray.map { plain(it) }
    e.isJsonObject -> (e as JsonObject).entrySet().associate { it.key to plain(it.value) }
    e.asJsonPrimitive.isBoolean -> e.asBoolean
    e.asJsonPrimitive.isNumber -> e.asNumber.let { n -> if (n.toDouble() % 1.0 == 0.0) n.toLong() else n.toDouble() }
    else -> e.asString
}
