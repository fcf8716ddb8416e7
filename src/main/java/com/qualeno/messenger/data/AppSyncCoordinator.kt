/*
 * Funnels every sync trigger (process foreground, connectivity coming back, push, admin push and
 * direct calls) through a wall-clock throttle, then runs either a light or a full sync. Both paths
 * kick the realtime hub, refresh the inbox with a bulk sync and a conversations() fallback, flush
 * the outbox when online, optionally fetch one open chat, and emit a SyncEvent on syncTicks.
 * Slower work such as key warm, push re-registration, archived list, media prune and ICE servers
 * is launched afterwards on the shared IO scope with fixed delays. start must be called to hook
 * the lifecycle and connectivity triggers. Push hydration keeps its own throttle timestamp and
 * emits no event.
 */
package com.qualeno.messenger.data

import android.content.Context
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.qualeno.messenger.OpenChatTracker
import com.qualeno.messenger.crypto.E2eeKeyAutoSync
import com.qualeno.messenger.data.api.MessengerApi
import com.qualeno.messenger.data.realtime.RealtimeHub
import com.qualeno.messenger.push.PushRegistrar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

/**
 * Single sync entry for foreground, push, network and WS.
 *
 * Coalesces burst syncs (≥2.5s gap, ≥8s for foreground/network, push hydrate ≥1.5s) unless forced.
 * Foreground and network_restored take the light path; heavier legs are deferred.
 */
class AppSyncCoordinator(
    internal val context: Context,
    private val auth: AuthRepository,
    chatRepo: ChatRepository,
    realtimeHub: RealtimeHub,
    private val connectivity: ConnectivityObserver,
    internal val tokenStore: TokenStore,
    internal val api: MessengerApi,
    messageOutbox: MessageOutbox? = null,
) {
    /**
     * Exposed as internal so code in this module can reach the same repository, hub and outbox
     * instances this coordinator drives.
     */
    internal val chat: ChatRepository = chatRepo
    internal val realtime: RealtimeHub = realtimeHub
    internal val outbox: MessageOutbox? = messageOutbox

    /**
     * inboxOk is false only when both the bulk sync and the conversations() fallback failed;
     * fromWakePush is never set true anywhere in this class.
     */
    data class SyncEvent(
        val reason: String,
        val inboxOk: Boolean,
        val conversationUuid: String? = null,
        val outboxFlushed: Int = 0,
        val fromWakePush: Boolean = false,
    )

    /**
     * SupervisorJob keeps one failed launched job from cancelling its siblings; the IO dispatcher
     * suits the network and disk calls launched here.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * The extra buffer lets tryEmit succeed without suspending while slow collectors lag by fewer
     * than 8 events; past that tryEmit returns false and the event is dropped, and with no
     * subscribers it is lost because replay is zero.
     */
    internal val _syncTicks = MutableSharedFlow<SyncEvent>(extraBufferCapacity = 8)
    val syncTicks: SharedFlow<SyncEvent> = _syncTicks.asSharedFlow()

    /**
     * Set by start; later calls return early instead of registering the observer and collector
     * again.
     */
    @Volatile private var started = false
    /**
     * Wall-clock time of the last sync that passed the throttle; starting at 0 lets the first sync
     * always pass.
     */
    @Volatile private var lastSyncAt = 0L
    /**
     * Separate from lastSyncAt, so push hydration and syncNow throttle each other not at all.
     */
    @Volatile private var lastPushHydrateAt = 0L

    fun start() {
        if (started) return
        started = true
        connectivity.start()

        // ProcessLifecycleOwner reports onStart when the app as a whole comes to the foreground,
        // not per activity; the sync and the key warm run concurrently.
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                scope.launch { syncNow("app_foreground") }
                scope.launch { warmE2eeKeys("app_foreground") }
            }
        })

        scope.launch {
            // Only an offline-to-online change counts: false then true sets cameBack, while true
            // then true or true then false does not.
            var wasOnline = connectivity.online.value
            connectivity.online.collect { online ->
                val cameBack = !wasOnline && online
                wasOnline = online
                if (cameBack) {
                    Log.i(TAG, "network restored — light sync; WS warm only")
                    // Called inside collect, so later connectivity values wait until this sync
                    // returns.
                    syncNow("network_restored")
                }
            }
        }
    }

    /** Coalesced sync; login, e2ee_warm and admin_force_sync bypass the throttle. */
    suspend fun syncNow(reason: String, openConversationUuid: String? = null) {
        // When logged out, nothing happens: no event is emitted and no timestamp is updated.
        if (!auth.isLoggedIn()) return

        val now = System.currentTimeMillis()
        val lightPath = reason == "app_foreground" || reason == "network_restored"
        val force = reason == "login" || reason == "e2ee_warm" || reason == "admin_force_sync"
        // The gap depends on the incoming reason: foreground at 0 ms then foreground at 5,000 ms
        // is skipped (5,000 < 8,000), but a non-light reason at 3,000 ms passes (3,000 ≥ 2,500).
        val gap = if (lightPath) FOREGROUND_GAP_MS else MIN_GAP_MS
        // push is never throttled but still takes the full path and moves lastSyncAt; a throttled
        // call still launches a key warm when online.
        if (!force && reason != "push" && now - lastSyncAt < gap) {
            Log.d(TAG, "skip sync ($reason) — throttled")
            if (connectivity.isOnlineNow()) {
                scope.launch { warmE2eeKeys("throttled_$reason") }
            }
            return
        }
        // Recorded before any work, so a sync that is still running or later fails still counts
        // toward the gap.
        lastSyncAt = now

        // Forced reasons share the light path, so login, e2ee_warm and admin_force_sync also get
        // the deferred work.
        if (lightPath || force) {
            lightSync(reason, openConversationUuid)
            return
        }
        fullSnappySync(reason, openConversationUuid)
    }

    fun syncNowAsync(reason: String, openConversationUuid: String? = null) {
        // Checked here so nothing is launched when logged out; syncNow checks again.
        if (!auth.isLoggedIn()) return
        scope.launch { syncNow(reason, openConversationUuid) }
    }

    fun warmE2eeKeysAsync(source: String = "e2ee_warm") {
        if (!auth.isLoggedIn()) return
        scope.launch { warmE2eeKeys(source) }
    }

    /** Publishes own keys, caches peer keys and flushes the outbox. */
    internal suspend fun warmE2eeKeys(reason: String) {
        if (!connectivity.isOnlineNow()) {
            Log.d(TAG, "E2EE warm skipped offline reason=$reason")
            return
        }
        val res = E2eeKeyAutoSync.warm(context, chat, outbox, prefetchPeers = true)
        // The event always carries reason e2ee_warm, whatever the caller passed; the caller's
        // reason appears only in the log.
        if (res.outboxFlushed > 0) {
            _syncTicks.tryEmit(SyncEvent(reason = "e2ee_warm", inboxOk = true, outboxFlushed = res.outboxFlushed))
        }
        Log.i(
            TAG,
            "E2EE warm reason=$reason published=${res.published} peers=${res.peersCached} flushed=${res.outboxFlushed}",
        )
    }

    /** Minimal work for resume/network: WS kick, inbox, outbox and optional open chat. */
    private suspend fun lightSync(reason: String, openConversationUuid: String?) {
        Log.i(TAG, "light sync start reason=$reason open=$openConversationUuid")

        // Each leg is wrapped separately, so a failing kick, publish or flush does not stop the
        // later legs.
        runCatching { realtime.kick(reason) }

        if (connectivity.isOnlineNow()) {
            runCatching { E2eeKeyAutoSync.publishOwn(context, chat) }
        }

        val inboxOk = refreshInboxPreferSync()

        var flushed = 0
        // Online is checked again because connectivity can change during the inbox refresh.
        if (connectivity.isOnlineNow()) {
            runCatching { E2eeKeyAutoSync.prefetchInboxPeers(context, chat) }
            flushed =
                runCatching { outbox?.flush(chat) ?: 0 }
                    .getOrDefault(0)
        }

        val openId = openConversationUuid?.takeIf { it.isNotBlank() }
        // Same test as skipOpenChatHttp, without its log line: a blank or null id, or a live WS
        // with the chat open, skips the HTTP fetch.
        if (openId != null && !(realtime.connected.value && OpenChatTracker.isOpen(openId))) {
            runCatching { chat.conversation(openId) }
            runCatching { chat.messages(openId) }
        }

        // Emitted before the deferred work is scheduled, so collectors see this result before the
        // archived list, prune or key warm run.
        _syncTicks.tryEmit(
            SyncEvent(reason = reason, inboxOk = inboxOk, conversationUuid = openId, outboxFlushed = flushed),
        )
        Log.i(TAG, "light sync done reason=$reason inboxOk=$inboxOk flushed=$flushed")

        scheduleDeferredWork(reason)
    }

    /** Prefers the bulk /sync inbox; falls back to conversations() if it fails. */
    internal suspend fun refreshInboxPreferSync(): Boolean {
        val syncStarted = System.currentTimeMillis()
        // syncInbox returning false and syncInbox throwing both lead to the fallback; each leg's
        // timing is recorded only on success.
        if (runCatching { chat.syncInbox() }.getOrDefault(false)) {
            SpeedMetrics.markSync(context, System.currentTimeMillis() - syncStarted, "sync")
            Log.d(TAG, "inbox via /sync")
            return true
        }
        Log.d(TAG, "inbox fallback conversations()")
        val legStarted = System.currentTimeMillis()
        return runCatching { chat.conversations(false) }
            .onSuccess { SpeedMetrics.markSync(context, System.currentTimeMillis() - legStarted, "conversations") }
            .isSuccess
    }

    /** Full sync for push and other non-light reasons. */
    private suspend fun fullSnappySync(reason: String, openConversationUuid: String?) {
        Log.i(TAG, "sync start reason=$reason open=$openConversationUuid")

        // Unlike lightSync, no own-key publish or peer prefetch comes before the flush, and only
        // the key warm is deferred.
        runCatching { realtime.kick(reason) }

        val inboxOk = refreshInboxPreferSync()

        var flushed = 0
        if (connectivity.isOnlineNow()) {
            flushed = runCatching { outbox?.flush(chat) ?: 0 }.getOrDefault(0)
        }

        val openId = openConversationUuid?.takeIf { it.isNotBlank() }
        if (openId != null && !skipOpenChatHttp(openId)) {
            runCatching { chat.conversation(openId) }
            runCatching { chat.messages(openId) }
        }

        _syncTicks.tryEmit(
            SyncEvent(reason = reason, inboxOk = inboxOk, conversationUuid = openId, outboxFlushed = flushed),
        )
        Log.i(TAG, "sync done reason=$reason inboxOk=$inboxOk flushed=$flushed")

        // Key warm runs after the sync tick, off the critical path.
        scope.launch {
            delay(DEFER_E2EE_MS)
            warmE2eeKeys(reason)
        }
    }

    private fun scheduleDeferredWork(reason: String) {
        // Read before the delay, so the decision reflects the state at sync time.
        val needsReregister = PushRegistrar.needsReregister(tokenStore)
        // The jobs start together and finish by delay: key warm at 500 ms, push registration at 1
        // s, archived list and prune at 3 s, ICE at 4 s.
        scope.launch {
            delay(DEFER_FCM_MS)
            if (needsReregister) {
                runCatching { PushRegistrar.registerIfLoggedIn(context, api, tokenStore) }
            }
        }
        scope.launch {
            delay(DEFER_ARCHIVED_MS)
            runCatching { chat.conversations(true) }
            // Runs whether or not the archived list request succeeded.
            maybePruneMediaRetention()
        }
        scope.launch {
            delay(DEFER_E2EE_MS)
            warmE2eeKeys(reason)
        }
        scope.launch {
            delay(DEFER_ICE_WARM_MS)
            // The result is discarded; only the request is made.
            runCatching { api.iceServers() }
        }
    }

    /** Debounced hydrate after push; inbox-only bursts are throttled. */
    fun hydrateFromPush(conversationUuid: String?) {
        if (!auth.isLoggedIn()) return
        val convUuid = conversationUuid?.takeIf { it.isNotBlank() }
        val now = System.currentTimeMillis()
        // Only inbox-only bursts are throttled; a specific thread always hydrates.
        val bypassThrottle = convUuid != null
        // Inbox-only pushes at 0 and 1,000 ms: the second is dropped, one at 1,600 ms runs; a push
        // naming a thread at 1,000 ms runs and resets the timestamp.
        if (!bypassThrottle && now - lastPushHydrateAt < PUSH_HYDRATE_GAP_MS) {
            Log.d(TAG, "WF-T21 push hydrate throttled (inbox-only burst)")
            return
        }
        lastPushHydrateAt = now
        scope.launch {
            runCatching {
                // Both calls share one runCatching, so if syncInbox throws, the conversations()
                // fallback is skipped; no SyncEvent is emitted and lastSyncAt is untouched.
                if (!chat.syncInbox()) chat.conversations(false)
            }
            if (convUuid != null && !skipOpenChatHttp(convUuid)) {
                runCatching { chat.conversation(convUuid) }
                runCatching { chat.messages(convUuid) }
            }
        }
    }

    /** Background force-sync after an admin push. */
    fun forceSyncFromAdminPush() {
        if (!auth.isLoggedIn()) {
            Log.w(TAG, "admin_force_sync skipped — not logged in")
            return
        }
        // admin_force_sync is in the forced set, so it bypasses the throttle and takes the light
        // path.
        syncNowAsync("admin_force_sync")
    }

    /** Throttled local media prune; no work when the retention policy is off. */
    internal fun maybePruneMediaRetention() {
        val prefs = SettingsPrefs(context)
        val days = prefs.mediaRetentionDays
        // A value of zero or less turns pruning off.
        if (days <= 0) return
        val now = System.currentTimeMillis()
        // Example: a last prune 5 h ago is skipped, one 7 h ago runs.
        if (now - prefs.mediaRetentionLastPruneAtMs < RETENTION_PRUNE_GAP_MS) {
            Log.d(TAG, "WF-T24 retention prune throttled")
            return
        }
        runCatching {
            val freed = MediaStorageManager.applyRetentionPolicy(context, prefs)
            // Set only after applyRetentionPolicy returns, so a failed prune is retried on the
            // next deferred run.
            prefs.mediaRetentionLastPruneAtMs = now
            Log.i(TAG, "WF-T24 retention prune days=$days freed=$freed")
        }.onFailure { e ->
            Log.w(TAG, "WF-T24 retention prune soft-fail: ${e.message}")
        }
    }

    private fun skipOpenChatHttp(conversationUuid: String): Boolean {
        val skip = realtime.connected.value && OpenChatTracker.isOpen(conversationUuid)
        if (skip) {
            Log.d(TAG, "skip open-chat HTTP — WS live conv=$conversationUuid")
        }
        return skip
    }

    companion object {
        private const val TAG = "AppSync"
        private const val MIN_GAP_MS = 2_500L
        private const val FOREGROUND_GAP_MS = 8_000L
        private const val PUSH_HYDRATE_GAP_MS = 1_500L
        private const val DEFER_FCM_MS = 1_000L
        private const val DEFER_ARCHIVED_MS = 3_000L
        private const val DEFER_E2EE_MS = 500L
        private const val DEFER_ICE_WARM_MS = 4_000L
        // Retention sweep throttle (6h).
        private const val RETENTION_PRUNE_GAP_MS = 6L * 60L * 60L * 1000L
    }
}
