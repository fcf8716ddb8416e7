/*
 * Keeps conversation lists and each conversation's messages as Gson JSON files in a private folder
 * that is created when the cache is built. Every load and save runs inside runCatching, so read,
 * write and parse errors are logged and become null or a skipped write. Loads return null alike
 * for a missing, blank, unparsable or empty file.
 */
package com.qualeno.messenger.data

import android.content.Context
import android.util.Log
import com.qualeno.messenger.data.api.ConversationDto
import com.qualeno.messenger.data.api.MessageDto
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.lang.reflect.Type

/**
 * Small disk cache of the conversation lists and the recent messages of each conversation.
 */
class MessengerDiskCache(context: Context) {
    private val dir = File(context.applicationContext.filesDir, "messenger_cache").apply { mkdirs() }
    private val gson = Gson()

    private val conversationListType: Type =
        object : TypeToken<List<ConversationDto>>() {}.type

    private val messageListType: Type =
        object : TypeToken<List<MessageDto>>() {}.type

    fun loadConversations(archived: Boolean): List<ConversationDto>? {
        val f = conversationsFile(archived)
        if (!f.exists()) return null
        return runCatching {
            val json = f.readText()
            // This return leaves loadConversations itself, because runCatching is inline. Gson
            // gives null for the JSON literal null, and takeIf then turns an empty list into null
            // as well.
            if (json.isBlank()) return null
            gson.fromJson<List<ConversationDto>>(json, conversationListType)
                ?.takeIf { it.isNotEmpty() }
        }.onFailure { Log.w(TAG, "loadConversations failed: ${it.message}") }.getOrNull()
    }

    fun saveConversations(archived: Boolean, list: List<ConversationDto>) {
        runCatching {
            conversationsFile(archived).writeText(gson.toJson(list))
        }.onFailure { Log.w(TAG, "saveConversations failed: ${it.message}") }
    }

    fun loadMessages(conversationUuid: String): List<MessageDto>? {
        if (conversationUuid.isBlank()) return null
        val f = messagesFile(conversationUuid)
        if (!f.exists()) return null
        return runCatching {
            val json = f.readText()
            if (json.isBlank()) return null
            gson.fromJson<List<MessageDto>>(json, messageListType)?.takeIf { it.isNotEmpty() }
        }.onFailure { Log.w(TAG, "loadMessages failed: ${it.message}") }.getOrNull()
    }

    fun saveMessages(conversationUuid: String, list: List<MessageDto>) {
        if (conversationUuid.isBlank()) return
        runCatching {
            // Only the first MAX_MESSAGES entries are kept, so a 150-item list is written as items
            // 0 to 99.
            val capped = if (list.size > MAX_MESSAGES) list.take(MAX_MESSAGES) else list
            messagesFile(conversationUuid).writeText(gson.toJson(capped))
        }.onFailure { Log.w(TAG, "saveMessages failed: ${it.message}") }
    }

    fun loadConversationMeta(conversationUuid: String): ConversationDto? {
        if (conversationUuid.isBlank()) return null
        // The inbox file is searched before the archived one, so a uuid that appears in both
        // resolves to the inbox copy. Each lookup reads and parses a whole file.
        loadConversations(archived = false)?.firstOrNull { it.uuid == conversationUuid }?.let { return it }
        return loadConversations(archived = true)?.firstOrNull { it.uuid == conversationUuid }
    }

    fun clearAll() {
        runCatching {
            // Only the folder's entries are deleted. The folder itself stays, because it is
            // created only in the constructor and later saves need it.
            if (dir.exists()) dir.listFiles()?.forEach { it.delete() }
        }.onFailure { Log.w(TAG, "clearAll failed: ${it.message}") }
    }

    private fun conversationsFile(archived: Boolean): File =
        File(dir, if (archived) "conversations_archived.json" else "conversations_inbox.json")

    private fun messagesFile(uuid: String): File {
        // Every character other than a letter, digit, dot, underscore or hyphen becomes an
        // underscore, so "a/b c" gives messages_a_b_c.json.
        val safe = uuid.replace(Regex("[^A-Za-z0-9._-]"), "_")
        return File(dir, "messages_$safe.json")
    }

    companion object {
        private const val MAX_MESSAGES = 100
        private const val TAG = "MessengerDiskCache"
    }
}
