/*
 * STAND-IN for the app's backend: the realtime side (a Reverb/Pusher-protocol websocket) that the app's
 * RealtimeHub (pusher-java-client) connects to, plus the two HTTP endpoints it calls: GET realtime/config
 * and the broadcast auth endpoint. The socket listens on 127.0.0.1 and delivers what StandInState.publish
 * sends to the sockets subscribed to that channel.
 */
package com.qualeno.messenger.stubs

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer

/** A Pusher-protocol (protocol 7) websocket server on 127.0.0.1 with a key/secret pair for channel auth. */
class RealtimeStandIn(val key: String, private val secret: String) :
    WebSocketServer(InetSocketAddress("127.0.0.1", 0)) {

    private val started = CountDownLatch(1)
    private val socketSeq = AtomicLong(1000)
    private val socketIds = ConcurrentHashMap<WebSocket, String>()
    private val subscriptions = ConcurrentHashMap<WebSocket, MutableSet<String>>()

    /** Starts the server and waits until it is bound, so that [port] is the real one. */
    fun open(): RealtimeStandIn {
        isReuseAddr = true
        start()
        check(started.await(10, TimeUnit.SECONDS)) { "realtime stand-in did not start" }
        return this
    }

    override fun onStart() {
        started.countDown()
    }

    override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {
        // The client connects to /app/{key}?protocol=7&...
        val appKey = handshake.resourceDescriptor.substringAfter("/app/", "").substringBefore('?')
        if (appKey != key) {
            send(conn, "pusher:error", mapOf("code" to 4001, "message" to "App key $appKey not in this cluster."))
            conn.close(4001, "App key not known")
            return
        }
        val socketId = "${socketSeq.getAndIncrement()}.${(Math.random() * 1_000_000).toLong()}"
        socketIds[conn] = socketId
        subscriptions[conn] = ConcurrentHashMap.newKeySet()
        send(conn, "pusher:connection_established", mapOf("socket_id" to socketId, "activity_timeout" to ACTIVITY_TIMEOUT))
    }

    override fun onMessage(conn: WebSocket, message: String) {
        val msg = runCatching { JsonParser.parseString(message).asJsonObject }.getOrNull() ?: return
        val event = msg.get("event")?.takeUnless { it.isJsonNull }?.asString ?: return
        val data = dataObject(msg.get("data"))
        // Any event other than ping, subscribe and unsubscribe is dropped here, client events
        // (names starting with client-) included; Pusher, where the app enables client events,
        // passes them on to the channel's other subscribers.
        when (event) {
            "pusher:ping" -> send(conn, "pusher:pong", emptyMap<String, Any>())
            "pusher:subscribe" -> subscribe(conn, data)
            "pusher:unsubscribe" -> data.str("channel")?.let { subscriptions[conn]?.remove(it) }
        }
    }

    private fun subscribe(conn: WebSocket, data: JsonObject) {
        val channel = data.str("channel") ?: return
        val socketId = socketIds[conn] ?: return
        // A presence channel is checked here like a private one, on socket_id:channel alone.
        // Pusher signs socket_id:channel:channel_data for presence channels and answers their
        // subscription_succeeded with the member list, while this stub ignores channel_data and
        // sends empty data.
        if (channel.startsWith("private-") || channel.startsWith("presence-")) {
            if (data.str("auth") != authFor(socketId, channel)) {
                send(conn, "pusher:error", mapOf("code" to 4009, "message" to "Connection is unauthorized"))
                return
            }
        }
        subscriptions[conn]?.add(channel)
        send(conn, "pusher_internal:subscription_succeeded", emptyMap<String, Any>(), channel)
    }

    override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) {
        socketIds.remove(conn)
        subscriptions.remove(conn)
    }

    override fun onError(conn: WebSocket?, ex: Exception) {}

    /** Sends [event] with [data] (a JSON string) to every socket subscribed to [channel]. */
    fun deliver(channel: String, event: String, data: String) {
        val frame = JsonObject().apply {
            addProperty("event", event)
            addProperty("channel", channel)
            addProperty("data", data)
        }.toString()
        subscriptions.forEach { (conn, channels) ->
            if (channel in channels && conn.isOpen) runCatching { conn.send(frame) }
        }
    }

    /** Number of open sockets subscribed to [channel]. */
    fun subscriberCount(channel: String): Int = subscriptions.count { (conn, channels) -> conn.isOpen && channel in channels }

    /** The auth string for [socketId] on [channel]: "<key>:<hex HMAC-SHA256(secret, socket_id:channel)>". */
    fun authFor(socketId: String, channel: String): String {
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret.toByteArray(), "HmacSHA256")) }
        val sig = mac.doFinal("$socketId:$channel".toByteArray()).joinToString("") { "%02x".format(it) }
        return "$key:$sig"
    }

    private fun send(conn: WebSocket, event: String, data: Map<String, Any>, channel: String? = null) {
        val dataJson = JsonObject().apply {
            data.forEach { (k, v) -> if (v is Number) addProperty(k, v) else addProperty(k, v.toString()) }
        }
        val frame = JsonObject().apply {
            addProperty("event", event)
            if (channel != null) addProperty("channel", channel)
            addProperty("data", dataJson.toString())
        }
        if (conn.isOpen) runCatching { conn.send(frame.toString()) }
    }

    private fun dataObject(el: JsonElement?): JsonObject = when {
        el == null || el.isJsonNull -> JsonObject()
        el.isJsonObject -> el.asJsonObject
        el.isJsonPrimitive -> runCatching { JsonParser.parseString(el.asString).asJsonObject }.getOrElse { JsonObject() }
        else -> JsonObject()
    }

    private fun JsonObject.str(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString

    companion object {
        const val ACTIVITY_TIMEOUT = 30
        const val AREA = "realtime"

        /** Event names the config advertises; RealtimeHub binds these on every private channel. */
        const val EVENT_MESSAGE_SENT = "messenger.message.sent"
        const val EVENT_MESSAGE_RECEIPT = "messenger.message.receipt"
        const val EVENT_TYPING = "messenger.typing"
        const val EVENT_PRESENCE = "messenger.presence"
        const val EVENT_CALL_PREFIX = "messenger.call."
    }
}

/** The running realtime stand-in of this server's state (set by realtimeEndpoints()). */
val StandInState.realtime: RealtimeStandIn? get() = areaState[RealtimeStandIn.AREA] as? RealtimeStandIn

fun StandInServer.realtimeEndpoints() {
    val socket = RealtimeStandIn(
        key = "standin-" + state.uuid().take(8),
        secret = MessageDigest.getInstance("SHA-256").digest(state.uuid().toByteArray()).joinToString("") { "%02x".format(it) },
    ).open()
    state.areaState[RealtimeStandIn.AREA] = socket
    // publish(channel, …) takes the channel as the socket knows it ("private-messenger.user.7") or its
    // logical name as realtime/config gives it ("messenger.user.7").
    val listener: (String, String, String) -> Unit = { channel, event, data ->
        socket.deliver(channel, event, data)
        if (!channel.startsWith("private-")) socket.deliver("private-$channel", event, data)
    }
    state.eventListeners += listener
    closeHooks += {
        state.eventListeners -= listener
        socket.stop(1000)
    }

    route("GET", "realtime/config") { call ->
        val user = call.user()
        mapOf(
            "broadcast" to mapOf(
                "driver" to "reverb",
                "key" to socket.key,
                "host" to "127.0.0.1",
                "port" to socket.port,
                "scheme" to "http",
                "enabled" to true,
            ),
            "channels" to mapOf(
                "user" to StandInState.userChannel(user.id).removePrefix("private-"),
                "conversation_prefix" to StandInState.CONVERSATION_CHANNEL_PREFIX.removePrefix("private-"),
            ),
            "events" to mapOf(
                "message_sent" to RealtimeStandIn.EVENT_MESSAGE_SENT,
                "message_receipt" to RealtimeStandIn.EVENT_MESSAGE_RECEIPT,
                "call_prefix" to RealtimeStandIn.EVENT_CALL_PREFIX,
                "typing" to RealtimeStandIn.EVENT_TYPING,
                "presence" to RealtimeStandIn.EVENT_PRESENCE,
            ),
            "auth_endpoint" to baseUrl + "broadcasting/auth",
        )
    }

    // Pusher's HttpAuthorizer posts the form fields socket_id and channel_name with the app's headers.
    route("POST", "broadcasting/auth") { call ->
        val user = call.user()
        val form = call.bodyText.split('&').filter { it.contains('=') }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }
        val socketId = form["socket_id"]?.takeIf { it.isNotBlank() } ?: throw StandInServer.HttpError(422, "The socket id field is required.")
        val channel = form["channel_name"]?.takeIf { it.isNotBlank() } ?: throw StandInServer.HttpError(422, "The channel name field is required.")
        val allowed = when {
            channel == StandInState.userChannel(user.id) -> true
            channel.startsWith(StandInState.CONVERSATION_CHANNEL_PREFIX) -> {
                val uuid = channel.removePrefix(StandInState.CONVERSATION_CHANNEL_PREFIX)
                state.conversations.any { it.uuid == uuid && user.id in it.memberIds }
            }
            else -> false
        }
        if (!allowed) throw StandInServer.HttpError(403, "This action is unauthorized.")
        // For a presence channel, Laravel's broadcast auth also answers channel_data with the
        // member's info; this stub answers only auth.
        mapOf("auth" to socket.authFor(socketId, channel))
    }
}
