/*
 * STAND-IN for the app's backend: the in-memory state behind StandInServer (users, passwords, tokens,
 * devices, conversations, members, messages, read and typing state) and the outbox of codes that the real
 * server would send by mail or SMS. Later areas keep their own state in [areaState].
 */
package com.qualeno.messenger.stubs

import java.time.Instant
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong

class StandInState {
    private val ids = AtomicLong(1)
    fun nextId(): Long = ids.getAndIncrement()
    fun uuid(): String = UUID.randomUUID().toString()
    fun now(): String = Instant.now().toString()

    class User(
        val id: Long,
        var email: String?,
        var phone: String?,
        var name: String?,
        var password: String?,
        var username: String? = null,
        var verified: Boolean = false,
        val extra: MutableMap<String, Any?> = linkedMapOf(),
    )

    class Conversation(
        val id: Long,
        val uuid: String,
        val type: String,
        var title: String?,
        val memberIds: MutableList<Long>,
        val createdAt: String,
        val extra: MutableMap<String, Any?> = linkedMapOf(),
    )

    class Message(
        val id: Long,
        val uuid: String,
        val conversationUuid: String,
        val senderId: Long,
        val type: String,
        var body: String?,
        val createdAt: String,
        val extra: MutableMap<String, Any?> = linkedMapOf(),
    )

    val users = mutableListOf<User>()
    val tokens = linkedMapOf<String, Long>()
    val devices = linkedMapOf<String, Long>()
    val conversations = mutableListOf<Conversation>()
    val messages = mutableListOf<Message>()
    /** Last read message id per (conversation uuid, user id). */
    val readUpTo = linkedMapOf<Pair<String, Long>, Long>()
    /** Codes the real server would send by mail or SMS: address (email or phone) to the codes sent, newest last. */
    val codeOutbox = linkedMapOf<String, MutableList<String>>()
    /** Per-area state of later endpoint files, by area name. */
    val areaState = linkedMapOf<String, Any>()

    fun userByToken(token: String?): User? = token?.let { tokens[it] }?.let { id -> users.firstOrNull { it.id == id } }
    fun userById(id: Long): User? = users.firstOrNull { it.id == id }
    fun issueToken(user: User): String = ("t-" + uuid()).also { tokens[it] = user.id }

    /** Records a code as sent to [address] and returns it. */
    fun sendCode(address: String): String =
        (100000 + (Math.random() * 900000).toInt()).toString().also { codeOutbox.getOrPut(address) { mutableListOf() } += it }

    /** The newest code sent to [address], as a test or run reads it from the outbox. */
    fun lastCode(address: String): String? = synchronized(this) { codeOutbox[address]?.lastOrNull() }

    /** Server events for the realtime stand-in: (channel, event name, JSON data). */
    val eventListeners = mutableListOf<(String, String, String) -> Unit>()
    fun publish(channel: String, event: String, data: String) = eventListeners.toList().forEach { it(channel, event, data) }

    companion object {
        /** Channels as RealtimeHub subscribes them ("private-" + what realtime/config gives); pass these to publish(), with event names RealtimeStandIn.EVENT_*. */
        const val CONVERSATION_CHANNEL_PREFIX = "private-messenger.conversation."
        fun userChannel(userId: Long): String = "private-messenger.user.$userId"
        fun conversationChannel(uuid: String): String = CONVERSATION_CHANNEL_PREFIX + uuid
    }
}
