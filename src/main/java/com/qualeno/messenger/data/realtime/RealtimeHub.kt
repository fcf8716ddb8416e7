/*
 * Keeps one Pusher-protocol websocket open for messenger events and republishes every event
 * received on its private channels through a shared flow. start, kick and the reconnect timer all
 * lead to ensureConnected, which fetches realtime config from the API, decides whether a live
 * driver is expected, and then calls connect. socketBusy gates each of these paths, so a second
 * socket is not opened while one is being set up or is live. Connection callbacks update the
 * connected, status and poll-fallback flows and schedule backoff reconnects. Conversation
 * subscriptions asked for before CONNECTED wait in a pending set and are flushed on each
 * CONNECTED.
 */
package com.qualeno.messenger.data.realtime

import android.util.Log
import com.qualeno.messenger.data.api.ApiBase
import com.qualeno.messenger.data.api.MessengerApi
import com.qualeno.messenger.data.api.RealtimeConfigResponse
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.pusher.client.Pusher
import com.pusher.client.PusherOptions
import com.pusher.client.channel.PrivateChannelEventListener
import com.pusher.client.channel.PusherEvent
import com.pusher.client.connection.ConnectionEventListener
import com.pusher.client.connection.ConnectionState
import com.pusher.client.connection.ConnectionStateChange
import com.pusher.client.util.HttpAuthorizer
import java.net.URI
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Pusher protocol (Reverb) client:
 * - single in-flight connect, stale socket replacement
 * - backoff reconnect (250→16000ms), kick/ensureConnected dedupe
 * - pollFallback after 8s grace while disconnected
 */
class RealtimeHub(
    private val api: MessengerApi,
    private val tokenProvider: () -> String?,
) {
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the others. The IO dispatcher
     * suits the network call made inside ensureConnected.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val gson = Gson()

    /**
     * Current client. Connection callbacks compare themselves against it by identity and ignore
     * events from any client that has since been replaced.
     */
    private var pusher: Pusher? = null
    /**
     * Last successfully fetched config, null until the first fetch succeeds. The subscribe helpers
     * read channel names, event names and the conversation prefix from it.
     */
    private var config: RealtimeConfigResponse? = null

    /**
     * Set by stop and cleared by start and kick. Grace timers, reconnect timers and callbacks
     * check it before acting, so nothing restarts the socket after stop.
     */
    @Volatile
    private var intentionalStop = false
    private var reconnectJob: Job? = null
    /**
     * Count of consecutive scheduled reconnects, which picks the backoff delay. It is reset to 0
     * on CONNECTED and by kick.
     */
    private var reconnectAttempt = 0
    /**
     * Logical channel names, without the "private-" prefix, that are subscribed or being
     * subscribed. subscribePrivate uses the set to skip duplicates, and it is cleared whenever the
     * client is replaced.
     */
    private val subscribed = ConcurrentHashMap.newKeySet<String>()
    /**
     * Conversation UUIDs the caller wants to follow. They survive reconnects and are resubscribed
     * on every CONNECTED; only unsubscribeConversation and stop remove them.
     */
    private val pendingConversationUuids = ConcurrentHashMap.newKeySet<String>()
    /**
     * Auth failures per logical channel. The count sets the retry delay and stops retries at
     * three; it is cleared on a successful subscription or a new client.
     */
    private val authFailTries = ConcurrentHashMap<String, Int>()
    /**
     * True from the start of connect until the first CONNECTED, DISCONNECTED or error callback, or
     * until an early return in connect. While true, socketBusy reports busy even before the client
     * shows any state.
     */
    @Volatile
    private var connectInFlight = false
    /**
     * The ensureConnected coroutine launched by start or kick. kick checks isActive on it so that
     * no second one is launched.
     */
    private var startJob: Job? = null
    /**
     * Pending grace timer. Each arm cancels the previous one, so only one timer is ever waiting.
     */
    private var pollGraceJob: Job? = null

    private val _connected = MutableStateFlow(false)
    val connected: StateFlow<Boolean> = _connected.asStateFlow()

    /** Live socket status line; poll fallback arms after an 8s grace. */
    private val _statusLine = MutableStateFlow("Realtime: disconnected")
    val statusLine: StateFlow<String> = _statusLine.asStateFlow()

    private val _pollFallback = MutableStateFlow(false)
    val pollFallback: StateFlow<Boolean> = _pollFallback.asStateFlow()

    /** Human-readable note on why realtime is degraded, if any. */
    private val _driverHonesty = MutableStateFlow<String?>(null)
    val driverHonesty: StateFlow<String?> = _driverHonesty.asStateFlow()

    /**
     * True only when the config names a live driver and broadcasting is not explicitly disabled.
     */
    private val _wsExpected = MutableStateFlow(false)
    val wsExpected: StateFlow<Boolean> = _wsExpected.asStateFlow()

    /**
     * Becomes true after the first config attempt, whether it succeeded or failed.
     */
    private val _configResolved = MutableStateFlow(false)
    val configResolved: StateFlow<Boolean> = _configResolved.asStateFlow()

    /**
     * Collectors are fed with tryEmit from library callbacks. Once the 64-slot buffer is full
     * behind a slow collector, new events are dropped rather than blocking the socket thread.
     */
    private val _events = MutableSharedFlow<RealtimeEvent>(extraBufferCapacity = 64)
    val events: SharedFlow<RealtimeEvent> = _events.asSharedFlow()

    /**
     * If the socket is busy, start only makes sure the channels are subscribed. Otherwise it
     * replaces any earlier start job with a fresh ensureConnected. Unlike kick, it does not reset
     * backoff or touch poll fallback.
     */
    fun start() {
        intentionalStop = false
        if (socketBusy()) {
            flushPendingConversationSubs()
            subscribeUserChannel()
            return
        }
        startJob?.cancel()
        startJob = scope.launch { ensureConnected("start") }
    }

    /** Idempotent resume / reconnect — never spawn parallel connect loops. */
    fun kick(reason: String = "kick") {
        intentionalStop = false
        // Cancels any waiting reconnect and resets backoff, so the next failure starts again from
        // 250ms.
        synchronized(this) {
            reconnectJob?.cancel()
            reconnectJob = null
            reconnectAttempt = 0
        }
        // Never flap poll off for a merely CONNECTING socket — only when CONNECTED.
        if (_connected.value) {
            pollGraceJob?.cancel()
            _pollFallback.value = false
        } else {
            // When not connected, poll is cleared and a new 8s grace timer starts. Polling resumes
            // only if the socket is still down when that timer ends.
            _pollFallback.value = false
            armPollFallback(immediate = false)
        }
        if (socketBusy()) {
            Log.i(TAG, "kick reason=$reason — socket busy (${socketState()}), flush only")
            flushPendingConversationSubs()
            subscribeUserChannel()
            return
        }
        // A running ensureConnected is left alone; kick only launches one when none is active.
        val job = startJob
        if (job != null && job.isActive) {
            Log.i(TAG, "kick reason=$reason — ensureConnected already in flight")
            return
        }
        startJob = scope.launch { ensureConnected(reason) }
    }

    fun stop() {
        // Set first, so timers and callbacks racing with the teardown below see the stop and
        // return.
        intentionalStop = true
        synchronized(this) {
            reconnectJob?.cancel()
            reconnectJob = null
        }
        startJob?.cancel()
        startJob = null
        pollGraceJob?.cancel()
        pollGraceJob = null
        // pusher is nulled only after disconnect, so a late callback from this client fails the
        // identity check and is ignored.
        runCatching { pusher?.disconnect() }
        pusher = null
        connectInFlight = false
        subscribed.clear()
        // Pending conversations are forgotten, so callers must subscribe them again after the next
        // start.
        pendingConversationUuids.clear()
        authFailTries.clear()
        _connected.value = false
        _wsExpected.value = false
        _statusLine.value = "Realtime: stopped"
    }

    fun subscribeUserChannel() {
        // Does nothing until the config supplies a user channel. subscribePrivate then defers
        // further until the socket is CONNECTED.
        val user = config?.channels?.user ?: return
        subscribePrivate(user)
    }

    fun subscribeConversation(uuid: String) {
        val trimmed = uuid.trim()
        if (trimmed.isEmpty()) return
        // Recorded before anything else, so the conversation is subscribed on the next CONNECTED
        // even when the socket is down now.
        pendingConversationUuids.add(trimmed)
        if (!socketBusy()) {
            Log.i(TAG, "Queue conversation subscribe until connected: $trimmed")
            // With no socket busy, this starts a connect instead of subscribing. The pending set
            // carries the subscription until CONNECTED.
            kick("subscribe_$trimmed")
            return
        }
        // While the socket is still CONNECTING, subscribePrivate returns without subscribing, and
        // the flush on CONNECTED picks the UUID up.
        val conversationPrefix = config?.channels?.conversationPrefix ?: "messenger.conversation."
        subscribePrivate(conversationPrefix + trimmed)
    }

    fun unsubscribeConversation(uuid: String) {
        val trimmed = uuid.trim()
        pendingConversationUuids.remove(trimmed)
        // Uses the same prefix and default as subscribeConversation, so the logical names match.
        val conversationPrefix = config?.channels?.conversationPrefix ?: "messenger.conversation."
        val logical = conversationPrefix + trimmed
        // The client is only asked to unsubscribe if the channel was recorded in subscribed.
        if (subscribed.remove(logical)) {
            authFailTries.remove(logical)
            runCatching { pusher?.unsubscribe("private-$logical") }
        }
    }

    private fun socketState(): ConnectionState? =
        runCatching { pusher?.connection?.state }.getOrNull()

    private fun isLiveDriver(driver: String): Boolean =
        driver == "reverb" ||
            driver == "pusher" ||
            driver == "soketi"

    /**
     * Busy means a connect is in flight, the hub thinks it is connected with a client present, or
     * the client reports CONNECTED or CONNECTING. Every other state counts as not busy, which lets
     * a new connect start.
     */
    private fun socketBusy(): Boolean {
        if (connectInFlight) return true
        if (_connected.value && pusher != null) return true
        return when (socketState()) {
            ConnectionState.CONNECTED, ConnectionState.CONNECTING -> true
            else -> false
        }
    }

    private suspend fun ensureConnected(reason: String) {
        // An already busy socket only gets its user and pending channels flushed. No config is
        // fetched.
        if (intentionalStop) return
        if (socketBusy()) {
            Log.i(TAG, "ensureConnected skip reason=$reason — already ${socketState()}")
            flushPendingConversationSubs()
            subscribeUserChannel()
            return
        }
        Log.i(TAG, "CALLFIX C-T07 ensureConnected reason=$reason attempt=$reconnectAttempt")
        // Fetches config on every attempt, so a server that turns broadcasting on or off is seen
        // on the next reconnect.
        runCatching { api.realtimeConfig() }
            .onSuccess { cfg ->
                config = cfg
                _configResolved.value = true
                val broadcast = cfg.broadcast
                val driver = broadcast?.driver?.lowercase().orEmpty()
                // A missing enabled flag counts as enabled; only an explicit false disables.
                val intendedLive = broadcast?.enabled != false
                // Example: driver "Reverb" becomes "reverb" and passes; a blank driver, "sync" or
                // any driver outside the three live names disables realtime.
                val realtimeEnabled = driver.isNotBlank() &&
                    driver != "sync" &&
                    isLiveDriver(driver) &&
                    intendedLive
                _wsExpected.value = realtimeEnabled
                // Text supplied by the server wins, then the server message. A default note is
                // used only when realtime is disabled.
                _driverHonesty.value =
                    broadcast?.honesty
                        ?: broadcast?.message
                        ?: if (!realtimeEnabled) "Realtime off — using HTTP poll backup" else null
                // When disabled, polling starts at once and config is checked again on the slow
                // backoff.
                if (!realtimeEnabled) {
                    Log.w(TAG, "Realtime disabled (driver=$driver) — poll fallback. ${_driverHonesty.value.orEmpty()}")
                    _connected.value = false
                    pollGraceJob?.cancel()
                    _pollFallback.value = true
                    scheduleReconnect(slow = true)
                    return@onSuccess
                }
                _pollFallback.value = false
                // When enabled, poll is cleared and the 8s grace starts before connect, so a
                // connect that never succeeds still ends in polling.
                armPollFallback(immediate = false)
                connect(cfg)
            }
            .onFailure { error ->
                if (error is CancellationException) throw error
                Log.w(TAG, "Realtime config failed: ${error.message}")
                _configResolved.value = true
                _connected.value = false
                _wsExpected.value = false
                _driverHonesty.value = "Realtime config failed — poll backup"
                // If config fails, polling starts at once and the fast backoff retries.
                armPollFallback(immediate = true)
                scheduleReconnect(slow = false)
            }
    }

    /**
     * The immediate form turns polling on at once. The delayed form waits the grace period and
     * turns it on only if the socket is still not connected.
     */
    private fun armPollFallback(immediate: Boolean) {
        pollGraceJob?.cancel()
        if (immediate) {
            _pollFallback.value = true
            return
        }
        pollGraceJob = scope.launch {
            delay(POLL_GRACE_MS)
            if (intentionalStop) return@launch
            // Only flip poll fallback if we are NOT connected after grace.
            if (!_connected.value) {
                _pollFallback.value = true
                if (_driverHonesty.value.isNullOrBlank()) {
                    // A server-supplied note is kept; this default is set only when no note
                    // exists.
                    _driverHonesty.value = "Live socket down — backup poll (not WhatsApp)"
                }
                Log.w(TAG, "pollFallback armed after ${POLL_GRACE_MS}ms grace")
            }
        }
    }

    @Synchronized
    private fun scheduleReconnect(slow: Boolean = false) {
        // Returns without scheduling if stopped or if a socket is already busy.
        if (intentionalStop) return
        if (socketBusy()) return
        reconnectJob?.cancel()
        val delayMs = if (slow) {
            val backoff = 3000L * (1 shl reconnectAttempt.coerceAtMost(3))
            backoff.coerceAtMost(20_000L)
        } else {
            when (reconnectAttempt) {
                0 -> 250L
                1 -> 500L
                2 -> 1000L
                3 -> 2000L
                else -> 4000L * (1 shl (reconnectAttempt - 4).coerceAtMost(2))
            }.coerceAtMost(20_000L)
        }
        // Incremented after the delay is chosen, so the first reconnect uses attempt 0.
        reconnectAttempt++
        Log.i(TAG, "CALLFIX C-T07 schedule reconnect in ${delayMs}ms (attempt=$reconnectAttempt slow=$slow)")
        reconnectJob = scope.launch {
            delay(delayMs)
            // Checked again after the delay, since the socket may have connected or stop may have
            // run in the meantime.
            if (!intentionalStop && !socketBusy()) {
                ensureConnected("reconnect")
            }
        }
    }

    private fun flushPendingConversationSubs() {
        val conversationPrefix = config?.channels?.conversationPrefix ?: "messenger.conversation."
        // Iterates a snapshot of the concurrent set. subscribePrivate skips channels already in
        // subscribed, so repeated flushes do not resubscribe.
        for (uuid in pendingConversationUuids.toList()) {
            subscribePrivate(conversationPrefix + uuid)
        }
    }

    /**
     * Starts the socket and only returns; the outcome arrives through the listener below. Each
     * early return clears connectInFlight, so socketBusy does not stay stuck.
     */
    private fun connect(cfg: RealtimeConfigResponse) {
        if (intentionalStop) return
        if (connectInFlight || socketBusy()) {
            Log.i(TAG, "connect skip — already ${socketState()} inFlight=$connectInFlight")
            return
        }
        connectInFlight = true
        val old = pusher
        // Drops the old reference before disconnecting it, so the old client's callbacks fail the
        // identity check and are ignored. The new socket carries no channels, which is why the
        // sets are cleared.
        pusher = null
        subscribed.clear()
        authFailTries.clear()
        runCatching { old?.disconnect() }

        // With no broadcast block, it returns without scheduling a reconnect; the socket stays
        // down until the next start or kick.
        val broadcast = cfg.broadcast ?: run {
            connectInFlight = false
            return
        }
        val key = broadcast.key?.takeIf { it.isNotBlank() } ?: run {
            Log.w(TAG, "Realtime key missing — poll fallback")
            connectInFlight = false
            armPollFallback(immediate = true)
            _connected.value = false
            scheduleReconnect(slow = true)
            return
        }

        val token = tokenProvider().orEmpty()
        // A missing token retries on the fast backoff, in case a token appears shortly.
        if (token.isBlank()) {
            Log.w(TAG, "No auth token — defer realtime connect")
            connectInFlight = false
            scheduleReconnect(slow = false)
            return
        }

        // The top-level auth endpoint is preferred over the one inside the broadcast block.
        val endpoint = cfg.authEndpoint ?: broadcast.authEndpoint ?: run {
            Log.w(TAG, "No auth endpoint")
            connectInFlight = false
            scheduleReconnect(slow = true)
            return
        }

        val resolvedEndpoint = rewriteAuthEndpointForApiBase(endpoint)
        // The client uses this authorizer for each private channel subscription, sending the
        // bearer token with every request.
        val authorizer = HttpAuthorizer(resolvedEndpoint).apply {
            setHeaders(
                mapOf(
                    "Authorization" to "Bearer $token",
                    "Accept" to "application/json",
                ),
            )
        }

        val driver = broadcast.driver?.lowercase().orEmpty()
        val advertisedHost = broadcast.host?.trim().orEmpty()
        val apiHost = reachableRealtimeHost(advertisedHost)
        // Reverb and soketi always use a custom host. Other drivers use one only when the host is
        // non-blank and not a pusher.com host; otherwise cluster mode is used.
        val useCustomHost = driver == "reverb" ||
            driver == "soketi" ||
            (apiHost.isNotBlank() && !apiHost.contains("pusher.com", ignoreCase = true))

        val options = PusherOptions().apply {
            setAuthorizer(authorizer)
            if (useCustomHost) {
                val resolvedHost = apiHost.ifBlank { "127.0.0.1" }
                setHost(resolvedHost)
                // The same port serves both ws and wss. The scheme defaults to "http", so TLS is
                // on only when the config says "https".
                val port = broadcast.port ?: if (driver == "soketi") 6001 else 8080
                setWsPort(port)
                setWssPort(port)
                val scheme = broadcast.scheme ?: "http"
                setEncrypted(scheme == "https")
            } else {
                // Cluster mode defaults to "mt1" and is always encrypted.
                setCluster(broadcast.cluster ?: "mt1")
                setEncrypted(true)
            }
        }

        val client = Pusher(key, options)
        // Assigned before connect, so the identity check in callbacks passes for this client.
        pusher = client
        client.connect(object : ConnectionEventListener {
            override fun onConnectionStateChange(change: ConnectionStateChange) {
                // Ignore callbacks from a replaced client (stale socket).
                if (pusher !== client) {
                    Log.d(TAG, "stale connection callback ${change.currentState}")
                    return
                }
                val isUp = change.currentState == ConnectionState.CONNECTED
                // Only CONNECTED sets the flow true; every other state, CONNECTING included, sets
                // it false.
                _connected.value = isUp
                _statusLine.value = "Realtime: ${change.currentState}"
                when (change.currentState) {
                    ConnectionState.CONNECTED -> {
                        // Resets backoff, cancels the grace timer, clears polling and then
                        // subscribes channels. Subscribing has to happen here because
                        // subscribePrivate refuses anything before CONNECTED.
                        connectInFlight = false
                        synchronized(this@RealtimeHub) {
                            reconnectAttempt = 0
                            reconnectJob?.cancel()
                            reconnectJob = null
                        }
                        pollGraceJob?.cancel()
                        _pollFallback.value = false
                        Log.i(TAG, "CALLFIX C-T07 CONNECTED driver=$driver")
                        subscribeUserChannel()
                        flushPendingConversationSubs()
                    }
                    ConnectionState.DISCONNECTED -> {
                        connectInFlight = false
                        _connected.value = false
                        // A disconnect caused by stop is not retried.
                        if (!intentionalStop) {
                            Log.w(TAG, "Realtime DISCONNECTED — scheduling reconnect")
                            armPollFallback(immediate = false)
                            scheduleReconnect(slow = false)
                        }
                    }
                    else -> {}
                }
            }

            override fun onError(message: String?, code: String?, e: Exception?) {
                if (pusher !== client) return
                // Errors take the same recovery path as a disconnect: a grace timer plus a fast
                // reconnect.
                connectInFlight = false
                Log.w(TAG, "Realtime connection error: $message / $code")
                _connected.value = false
                // trim drops the trailing space when message and code are both null, giving
                // "Realtime: error".
                _statusLine.value = "Realtime: error ${message ?: code.orEmpty()}".trim()
                if (!intentionalStop) {
                    armPollFallback(immediate = false)
                    scheduleReconnect(slow = false)
                }
            }
        })
    }

    /**
     * Strips "private-" only at the start; a null name gives an empty string.
     */
    private fun logicalName(channel: String?): String = (channel ?: "").removePrefix("private-")

    private fun subscribePrivate(channelName: String) {
        val client = pusher ?: return
        val state = socketState()
        // Non-CONNECTED states return here without recording the channel, so a later flush can
        // still subscribe it.
        if (state != ConnectionState.CONNECTED) {
            Log.i(TAG, "defer subscribe $channelName until CONNECTED (state=$state)")
            return
        }
        // add returns false for a duplicate, which makes repeated flushes no-ops.
        if (!subscribed.add(channelName)) return

        val events = config?.events
        val callPrefix = events?.callPrefix
        // Config-supplied names plus fixed defaults. Nulls are dropped and duplicates removed, so
        // a config typing name of "messenger.typing" is bound once. A call prefix p adds
        // "pincoming" and "psignal".
        val eventNames = listOf(
            events?.messageSent,
            events?.messageReceipt,
            events?.statusCreated,
            events?.statusDeleted,
            events?.typing,
            "messenger.typing",
            events?.presence,
            "messenger.presence",
            "messenger.call.incoming",
            "messenger.call.ringing",
            "messenger.call.accepted",
            "messenger.call.rejected",
            "messenger.call.ended",
            "messenger.call.missed",
            "messenger.call.failed",
            "messenger.call.signal",
            callPrefix?.plus("incoming"),
            callPrefix?.plus("signal"),
        ).filterNotNull().distinct().toTypedArray()

        client.subscribePrivate(
            "private-$channelName",
            object : PrivateChannelEventListener {
                override fun onSubscriptionSucceeded(channelName: String) {
                    // The library passes the full "private-…" name; stripping it gives the key
                    // used by subscribed and authFailTries.
                    val logical = logicalName(channelName).ifBlank { channelName }
                    if (logical.isNotBlank()) {
                        subscribed.add(logical)
                        authFailTries.remove(logical)
                    }
                    Log.i(TAG, "Subscribed $channelName")
                }

                override fun onAuthenticationFailure(message: String?, e: Exception?) {
                    // Here channelName is the logical name given to subscribePrivate. Removing it
                    // from subscribed lets a retry pass the duplicate check.
                    val logical = logicalName(channelName).ifBlank { channelName }
                    if (logical.isNotBlank()) {
                        subscribed.remove(logical)
                        subscribed.remove(channelName)
                    }
                    Log.w(TAG, "Auth failed for $channelName: $message")
                    // merge returns the new count: 1, 2, 3 and so on.
                    val tries = authFailTries.merge(logical, 1, Int::plus) ?: 1
                    if (intentionalStop) return
                    val token = tokenProvider().orEmpty()
                    if (token.isBlank()) {
                        // Without a token, a socket reconnect is scheduled instead of a channel
                        // retry.
                        if (!socketBusy()) scheduleReconnect(slow = false)
                        return
                    }
                    // Never tear down the socket for a channel auth failure.
                    if (tries >= 3) {
                        Log.w(TAG, "Auth failed $tries times for $logical — keep socket, arm poll backup")
                        // On the third failure the socket stays open, polling starts, and no more
                        // retries are scheduled for this channel.
                        armPollFallback(immediate = true)
                        return
                    }
                    scope.launch {
                        // Retries wait 400ms after the first failure and 800ms after the second,
                        // and only run while still connected.
                        delay(400L * tries)
                        if (!intentionalStop && _connected.value && logical.isNotBlank()) {
                            subscribePrivate(logical)
                        }
                    }
                }

                override fun onEvent(event: PusherEvent?) {
                    if (event == null) return
                    // payload is null when the data is not a JSON object; the event is still
                    // emitted with null data.
                    val payload = runCatching {
                        gson.fromJson(event.data, JsonObject::class.java)
                    }.getOrNull()
                    // Normalize leading dot.
                    val eventName = event.eventName.orEmpty().removePrefix(".")
                    if (eventName.contains("message.sent", ignoreCase = true)) {
                        val msgUuid = runCatching {
                            payload?.getAsJsonObject("message")?.get("uuid")?.asString
                        }.getOrNull()
                        Log.i(TAG, "CALLFIX C-T17 event message.sent channel=${event.channelName} msg=$msgUuid")
                    }
                    // Non-suspending, because this runs on the library's callback thread.
                    _events.tryEmit(
                        RealtimeEvent(
                            channel = event.channelName.orEmpty(),
                            name = eventName,
                            data = payload,
                        ),
                    )
                }
            },
            *eventNames,
        )
    }

    /**
     * Reverb config often advertises a loopback or dev host that a device cannot reach;
     * in that case the API base host is used instead.
     */
    private fun reachableRealtimeHost(advertised: String): String {
        // Host of the API base URL. When it cannot be parsed or is blank, the advertised host is
        // kept.
        val apiHost = runCatching { URI(ApiBase.url("https://app.example/api/v1/messenger/")) }
            .getOrNull()?.host?.trim().orEmpty()
        if (apiHost.isBlank()) return advertised
        val adv = advertised
        val needsRewrite = adv.isBlank() ||
            adv == "127.0.0.1" ||
            adv.equals("localhost", ignoreCase = true) ||
            adv == "::1" ||
            adv == "0.0.0.0" ||
            adv == "10.0.2.2" ||
            adv.equals("devbox.example", ignoreCase = true)
        if (needsRewrite && !apiHost.equals(adv, ignoreCase = true)) {
            Log.i(TAG, "Rewrite Reverb host $adv → $apiHost (API base)")
            return apiHost
        }
        return adv
    }

    /**
     * The broadcast auth URL may carry a host that only works on the API server.
     * When it points at a dev/loopback host and the API base host is an IP address,
     * swap in the API base scheme and host, keeping path, query and port.
     */
    private fun rewriteAuthEndpointForApiBase(authUrl: String): String {
        // If either URL fails to parse, the auth URL is returned unchanged.
        val apiBase = runCatching { URI(ApiBase.url("https://app.example/api/v1/messenger/")) }
            .getOrNull() ?: return authUrl
        val auth = runCatching { URI(authUrl) }.getOrNull() ?: return authUrl
        val apiHost = apiBase.host?.trim().orEmpty()
        val authHost = auth.host?.trim().orEmpty()
        // No rewrite when either host is blank or both hosts already match.
        if (apiHost.isBlank() || authHost.isBlank() || apiHost.equals(authHost, ignoreCase = true)) {
            return authUrl
        }
        val useApiHost = authHost.equals("devbox.example", ignoreCase = true)
            || authHost == "127.0.0.1"
            || authHost.equals("localhost", ignoreCase = true)
        // Only rewrite when still pointing at a dev/loopback host — never clobber a correct public API host.
        if (!useApiHost) return authUrl
        if (apiHost != "10.0.2.2" && !apiHost.matches(Regex("^\\d{1,3}(\\.\\d{1,3}){3}$"))) return authUrl
        // The auth URL's port wins, then the API base port; with neither, no port is written.
        val port = when {
            auth.port > 0 -> ":${auth.port}"
            apiBase.port > 0 -> ":${apiBase.port}"
            else -> ""
        }
        val query = auth.query?.let { "?$it" }.orEmpty()
        val rewritten = "${apiBase.scheme}://$apiHost$port${auth.path}$query"
        Log.i(TAG, "Rewrite auth endpoint host $authHost → $apiHost")
        return rewritten
    }

    companion object {
        private const val TAG = "MessengerRealtime"
        /**
         * Grace before polling starts while the socket is down.
         */
        private const val POLL_GRACE_MS = 8_000L
    }
}
