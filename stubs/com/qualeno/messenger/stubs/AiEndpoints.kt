/*
 * STAND-IN for the app's backend: the chat AI assistant (GET ai/status, POST ai/chat), written from the app's
 * callers: MessengerApi.aiStatus / aiChat, data/AiAssistantRepository.kt, the DTOs AiAssistantStatusResponse /
 * AiChatBody / AiChatResponse and ui/chat/AiAssistantScreen.kt. The real assistant is an external AI provider,
 * which cannot be had here; the stand-in answers as the server does without one, in its "stub" mode
 * (stub = true, no provider or model): it works only on the text of the chat the question names. It
 * summarises the chat, or finds the chat's messages that share words with the question. Questions are
 * rate-limited per user and hour; a question needs text, and a chat it names must exist and hold the user.
 */
package com.qualeno.messenger.stubs

import com.qualeno.messenger.stubs.StandInServer.HttpError
import com.qualeno.messenger.stubs.StandInState.Message
import java.time.Instant

/** Questions a user may ask per hour. */
const val AI_RATE_LIMIT_PER_HOUR = 20

private const val AI_MAX_MESSAGE_CHARS = 2000

private val aiStopWords = setOf(
    "the", "and", "for", "are", "was", "were", "what", "when", "where", "who", "why", "how", "did", "does",
    "about", "with", "that", "this", "from", "have", "has", "you", "your", "our", "any", "say", "said", "tell",
    "can", "could", "would", "should", "there", "their", "they", "them", "not", "but", "all", "chat", "messages",
)

fun StandInServer.aiEndpoints() {
    route("GET", "ai/status") { call ->
        val me = call.user()
        val remaining = AI_RATE_LIMIT_PER_HOUR - call.state.aiAskedWithinHour(me.id).size
        mapOf(
            "enabled" to true,
            "ready" to true,
            "provider" to null,
            "model" to null,
            "stub" to true,
            "rate_limit_per_hour" to AI_RATE_LIMIT_PER_HOUR,
            "rate_limit" to mapOf("remaining" to remaining, "limit" to AI_RATE_LIMIT_PER_HOUR),
            "message" to "No AI provider is configured; answers are worked out from the chat's own messages.",
        )
    }

    route("POST", "ai/chat") { call ->
        val me = call.user()
        val state = call.state
        val question = call.str("message")?.trim().orEmpty()
        if (question.isEmpty()) throw HttpError(422, "The message field is required.")
        if (question.length > AI_MAX_MESSAGE_CHARS) {
            throw HttpError(422, "The message may not be greater than $AI_MAX_MESSAGE_CHARS characters.")
        }
        val convUuid = call.str("conversation_uuid")?.takeIf { it.isNotBlank() }
        val conv = convUuid?.let { uuid ->
            state.conversations.firstOrNull { it.uuid == uuid } ?: throw HttpError(404, "Conversation not found.")
        }
        if (conv != null && me.id !in conv.memberIds) throw HttpError(403, "You are not a member of this conversation.")
        val asked = state.aiAskedWithinHour(me.id)
        if (asked.size >= AI_RATE_LIMIT_PER_HOUR) {
            throw HttpError(429, "You have reached the AI assistant limit of $AI_RATE_LIMIT_PER_HOUR questions per hour.")
        }
        asked += Instant.now()
        val texts = conv?.let { c ->
            state.messages.filter { it.conversationUuid == c.uuid && !it.body.isNullOrBlank() }.sortedBy { it.id }
        }
        val reply = when {
            texts == null ->
                "I can only answer about a chat: open me from a chat and ask me to summarise it or to find what was said about something."
            texts.isEmpty() -> "This chat has no messages yet, so there is nothing to go on."
            isSummaryRequest(question) -> summarise(state, texts)
            else -> findAbout(state, texts, question)
        }
        mapOf(
            "reply" to reply,
            "provider" to null,
            "model" to null,
            "stub" to true,
            "rate_limit" to mapOf("remaining" to AI_RATE_LIMIT_PER_HOUR - asked.size, "limit" to AI_RATE_LIMIT_PER_HOUR),
        )
    }
}

private fun isSummaryRequest(q: String): Boolean {
    val lower = q.lowercase()
    return listOf("summar", "recap", "tl;dr", "tldr", "overview").any { it in lower }
}

private fun senderName(state: StandInState, m: Message): String =
    state.userById(m.senderId)?.let { it.name ?: it.username ?: it.phone ?: it.email } ?: "Someone"

/** Who wrote how much, and the last three messages. */
private fun summarise(state: StandInState, texts: List<Message>): String {
    val bySender = texts.groupBy { senderName(state, it) }
        .entries.sortedByDescending { it.value.size }
        .joinToString(", ") { (name, ms) -> "$name (${ms.size})" }
    val last = texts.takeLast(3).joinToString("\n") { "• ${senderName(state, it)}: ${it.body!!.take(120)}" }
    return "${texts.size} message(s) from $bySender.\nLatest:\n$last"
}

/** Messages that share a word (3+ letters, no stop words) with the question, newest first, at most five. */
private fun findAbout(state: StandInState, texts: List<Message>, question: String): String {
    val words = Regex("[\\p{L}\\p{N}]{3,}").findAll(question.lowercase()).map { it.value }
        .filter { it !in aiStopWords }.toSet()
    if (words.isEmpty()) return "Ask about a topic or a word from the chat, or ask me to summarise it."
    val hits = texts.filter { m ->
        val lower = m.body!!.lowercase()
        words.any { it in lower }
    }
    if (hits.isEmpty()) return "Nothing in this chat mentions ${words.joinToString(", ")}."
    val shown = hits.takeLast(5).reversed()
    return "${hits.size} message(s) mention ${words.filter { w -> hits.any { w in it.body!!.lowercase() } }.joinToString(", ")}:\n" +
        shown.joinToString("\n") { "• ${senderName(state, it)}: ${it.body!!.take(160)}" }
}

/** Times of this user's questions within the last hour (older ones are dropped on read). */
@Suppress("UNCHECKED_CAST")
private fun StandInState.aiAskedWithinHour(userId: Long): MutableList<Instant> {
    val all = areaState.getOrPut("ai_questions") { linkedMapOf<Long, MutableList<Instant>>() }
        as MutableMap<Long, MutableList<Instant>>
    val list = all.getOrPut(userId) { mutableListOf() }
    val cutoff = Instant.now().minusSeconds(3600)
    list.removeAll { it.isBefore(cutoff) }
    return list
}
