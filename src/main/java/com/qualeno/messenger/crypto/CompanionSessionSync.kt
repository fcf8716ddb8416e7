/*
 * Pulls encrypted session blobs for linked devices from the server, merges them into the local
 * ratchet store and reports the outcome as a Result for the UI. pullAndApply may publish keys
 * first. It then fetches the session list with retries and a scoped-then-unscoped fallback, puts
 * local-device sessions first and hands the list to applySessions. applySessions applies at most
 * one blob per peer and counts missing, stale and skipped peers. It then reads the conversation
 * count and linked-device sync status and lets CompanionSyncHonesty pick a UiState and hint.
 * summaryBanner turns that Result into one line of text; the object itself holds no fields.
 */
package com.qualeno.messenger.crypto

import com.qualeno.messenger.data.api.MessengerApi
import com.qualeno.messenger.data.api.SessionDto
import com.qualeno.messenger.data.api.SessionListWrap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Pull E2EE session blobs for linked devices and merge into [E2eeRatchetStore].
 * Retries a failed pull up to maxRetries times (linked keys may lag). Peer public keys via [peerPublicResolver].
 */
object CompanionSessionSync {

    /**
     * Every field except applied and fetched has a default, so the error path in pullAndApply
     * fills only the counters and hints it knows.
     */
    data class Result(
        val applied: Int,
        val fetched: Int,
        val conversationCount: Int = 0,
        val skippedPeers: Int = 0,
        val missingBlobPeers: Int = 0,
        val staleBlobPeers: Int = 0,
        val retries: Int = 0,
        val recoveryNeeded: Boolean = false,
        val recoveryHint: String? = null,
        val syncStatusHint: String? = null,
        val sessionListHonesty: String? = null,
        val canRetry: Boolean = false,
        val retryHint: String? = null,
        val unlinkHint: String? = null,
        val role: String? = null,
        val nextSteps: List<String> = emptyList(),
        val error: String? = null,
        val honestyState: CompanionSyncHonesty.UiState = CompanionSyncHonesty.UiState.Idle,
        val honestyHint: String? = null,
        val errorKind: CompanionSyncHonesty.ErrorKind? = null,
    ) {
        /**
         * States are checked in order and the first match returns. For example, with state Ok,
         * applied=3, fetched=5, 2 chats, 1 skipped peer and no retries, the result is
         * okAppliedHint(3, 5) + " · 2 chats · 1 skipped (no peer keys)" followed by the two
         * closing hints.
         */
        fun summaryBanner(): String {
            if (honestyState == CompanionSyncHonesty.UiState.Error) {
                // The message comes from honestyHint first, then the raw error, then the generic
                // errorHint. " (retried)" is appended only when at least one retry happened.
                return "Sync issue: ${honestyHint ?: error ?: CompanionSyncHonesty.errorHint()}" +
                    if (retries > 0) " (retried)" else ""
            }
            if (honestyState == CompanionSyncHonesty.UiState.Empty) {
                return honestyHint ?: CompanionSyncHonesty.emptyHint()
            }
            if (honestyState == CompanionSyncHonesty.UiState.WaitingPrimary) {
                return honestyHint ?: CompanionSyncHonesty.waitingPrimaryHint()
            }
            if (honestyState == CompanionSyncHonesty.UiState.Busy) {
                // Busy always uses the fixed busy text and ignores honestyHint.
                return CompanionSyncHonesty.busyHint()
            }
            if (honestyState == CompanionSyncHonesty.UiState.Partial) {
                return buildString {
                    append(CompanionSyncHonesty.okAppliedHint(applied, fetched))
                    append(" · $conversationCount chats")
                    append(" — ${honestyHint ?: CompanionSyncHonesty.partialOkHint()}")
                }
            }
            // RecoveryNeeded shows no chat count, and its hint is dropped entirely when both
            // honestyHint and recoveryHint are null or blank.
            if (honestyState == CompanionSyncHonesty.UiState.RecoveryNeeded) {
                return buildString {
                    append(CompanionSyncHonesty.okAppliedHint(applied, fetched))
                    append(" · recovery needed")
                    val h = honestyHint ?: recoveryHint
                    if (!h.isNullOrBlank()) append(" — $h")
                }
            }
            if (honestyState == CompanionSyncHonesty.UiState.Ok) {
                return buildString {
                    append(CompanionSyncHonesty.okAppliedHint(applied, fetched))
                    append(" · $conversationCount chats")
                    if (skippedPeers > 0) append(" · $skippedPeers skipped (no peer keys)")
                    if (missingBlobPeers > 0) append(" · $missingBlobPeers missing blobs")
                    if (staleBlobPeers > 0) append(" · $staleBlobPeers stale")
                    if (retries > 0) append(" · retried×$retries")
                    append(" — ${CompanionSyncHonesty.notFullySyncedHint()}")
                    append(" — ${CompanionSyncHonesty.syncSuccessRequiredHint()}")
                }
            }
            // Any other state, including the default Idle, gets the same text as Ok.
            return buildString {
                append(CompanionSyncHonesty.okAppliedHint(applied, fetched))
                append(" · $conversationCount chats")
                if (skippedPeers > 0) append(" · $skippedPeers skipped (no peer keys)")
                if (missingBlobPeers > 0) append(" · $missingBlobPeers missing blobs")
                if (staleBlobPeers > 0) append(" · $staleBlobPeers stale")
                if (retries > 0) append(" · retried×$retries")
                append(" — ${CompanionSyncHonesty.notFullySyncedHint()}")
                append(" — ${CompanionSyncHonesty.syncSuccessRequiredHint()}")
            }
        }
    }

    fun onRemoteUnlink(ratchet: E2eeRatchetStore) {
        // Any exception from the rotation is swallowed, so the caller continues even if rotation
        // fails.
        runCatching { ratchet.rotateForNewDeviceLink() }
    }

    /** Full sync cycle: publish keys → pull blobs → recovery status. */
    suspend fun pullAndApply(
        api: MessengerApi,
        ratchet: E2eeRatchetStore,
        myPrivateKeyBase64: String,
        peerPublicResolver: suspend (Long) -> String?,
        limit: Int = 100,
        refreshConversations: Boolean = true,
        localDeviceId: String? = null,
        preferRemote: Boolean = false,
        publishKeys: (suspend () -> Unit)? = null,
        maxRetries: Int = 1,
    ): Result = withContext(Dispatchers.IO) {
        // Key publishing runs before the pull, and its failure is ignored so the pull still
        // happens.
        publishKeys?.let { runCatching { it() } }

        // lastError keeps the most recent non-null failure message; a successful fetch returns a
        // null message and leaves the earlier one in place.
        var lastError: String? = null
        var wrap: SessionListWrap? = null
        var attempt = 0
        // The first fetch is not counted, so attempt (and later Result.retries) counts only the
        // retries that follow.
        var pullResult = fetchSessions(api, limit, localDeviceId)
        wrap = pullResult.first
        lastError = pullResult.second ?: lastError
        // Backoff grows linearly: the first retry waits 400 ms and the second 800 ms. With
        // maxRetries of 0 or less, no retry runs.
        while (wrap == null && attempt < maxRetries) {
            attempt++
            delay(attempt * 400L)
            pullResult = fetchSessions(api, limit, localDeviceId)
            wrap = pullResult.first
            lastError = pullResult.second ?: lastError
        }
        // The unscoped fallback is one extra fetch that is not added to attempt.
        if (wrap == null) {
            // Fallback: no device scope (shared sync)
            pullResult = fetchSessions(api, limit, null)
            wrap = pullResult.first
            lastError = pullResult.second ?: lastError
        }
        if (wrap == null) {
            // "sessions_pull_failed" is used when no failed fetch produced an exception message.
            val msg = lastError ?: "sessions_pull_failed"
            val kind = CompanionSyncHonesty.classifyError(msg)
            // A failed pull always reports canRetry = true, with the error kind derived from the
            // message.
            return@withContext Result(
                applied = 0,
                fetched = 0,
                retries = attempt,
                canRetry = true,
                retryHint = CompanionSyncHonesty.retryHint(),
                error = msg,
                honestyState = CompanionSyncHonesty.UiState.Error,
                honestyHint = CompanionSyncHonesty.hintForError(kind),
                errorKind = kind,
            )
        }

        val sessions = prioritizeSessions(wrap.sessions, localDeviceId)
        // The scoped pull succeeded but returned nothing; the shared list is tried only when a
        // local device id is known.
        if (sessions.isEmpty() && !localDeviceId.isNullOrBlank()) {
            // Scoped pull empty — try shared sync list too
            val shared = fetchSessions(api, limit, null).first
            // The shared list replaces the scoped one only if it is non-empty. Otherwise the empty
            // scoped list still goes to applySessions below.
            if (!shared?.sessions.isNullOrEmpty()) {
                // The isNullOrEmpty check above guarantees shared is non-null here.
                val merged = prioritizeSessions(shared!!.sessions, localDeviceId)
                return@withContext applySessions(
                    api = api,
                    ratchet = ratchet,
                    myPrivateKeyBase64 = myPrivateKeyBase64,
                    peerPublicResolver = peerPublicResolver,
                    wrap = shared,
                    sessions = merged,
                    refreshConversations = refreshConversations,
                    retries = attempt,
                    localDeviceId = localDeviceId,
                    preferRemote = preferRemote,
                )
            }
        }

        applySessions(
            api = api,
            ratchet = ratchet,
            myPrivateKeyBase64 = myPrivateKeyBase64,
            peerPublicResolver = peerPublicResolver,
            wrap = wrap,
            sessions = sessions,
            refreshConversations = refreshConversations,
            retries = attempt,
            localDeviceId = localDeviceId,
            preferRemote = preferRemote,
        )
    }

    /** Returns the session list (null on failure) paired with the failure message, if any. */
    internal suspend fun fetchSessions(
        api: MessengerApi,
        limit: Int,
        deviceId: String?,
    ): Pair<SessionListWrap?, String?> {
        // runCatching turns any throwable from listSessions into a null list; the message is null
        // when the exception has none.
        val result = runCatching { api.listSessions(limit = limit, deviceId = deviceId) }
        return result.getOrNull() to result.exceptionOrNull()?.message
    }

    /** Sessions of the local device first. */
    internal fun prioritizeSessions(sessions: List<SessionDto>, localDeviceId: String?): List<SessionDto> =
        sessions.sortedByDescending { s ->
            localDeviceId != null && s.deviceId == localDeviceId
        }

    private suspend fun applySessions(
        api: MessengerApi,
        ratchet: E2eeRatchetStore,
        myPrivateKeyBase64: String,
        peerPublicResolver: suspend (Long) -> String?,
        wrap: SessionListWrap,
        sessions: List<SessionDto>,
        refreshConversations: Boolean,
        retries: Int,
        localDeviceId: String?,
        preferRemote: Boolean,
    ): Result {
        // seen holds peers that were either applied or found without a blob. Peers that failed or
        // lacked a public key are left out, so a later row for the same peer in the prioritized
        // list still gets a try.
        val seen = mutableSetOf<Long>()
        var applied = 0
        var skipped = 0
        var missingBlob = 0
        var staleBlob = 0
        for (s in sessions) {
            // Rows without a peer id are dropped without touching any counter.
            val pid = s.peerId ?: continue
            if (pid in seen) continue
            val blob = s.blob
            // A missing blob marks the peer as seen, so later rows for that peer are ignored even
            // if they carry a blob.
            if (blob.isNullOrBlank() || s.hasBlob == false || s.blobState == "missing") {
                missingBlob++
                seen.add(pid)
                continue
            }
            // Stale blobs are counted but still applied.
            if (s.stale == true || s.blobState == "stale") staleBlob++
            val peerPublic = peerPublicResolver(pid)
            if (peerPublic.isNullOrBlank()) {
                // Because the peer is not marked seen, each further row for this peer can
                // increment skipped again.
                skipped++
                continue
            }
            // An exception from applySyncBlob becomes null and falls into the skipped branch, the
            // same as any non-Ok result.
            val result = runCatching {
                ratchet.applySyncBlob(
                    peerId = pid,
                    blobB64 = blob,
                    myPrivateKeyBase64 = myPrivateKeyBase64,
                    peerPublicKeyBase64 = peerPublic,
                    preferRemote = preferRemote,
                )
            }.getOrNull()
            if (result is E2eeRatchetStore.BlobApplyResult.Ok) {
                applied++
                seen.add(pid)
            } else {
                skipped++
            }
        }
        val conversationCount = if (refreshConversations) {
            // A failing conversations call counts as 0 instead of failing the sync.
            runCatching { api.conversations().conversations.size }.getOrElse { 0 }
        } else 0

        // If the status call fails, sync is null and every sync-derived value below falls back to
        // the list wrap or a default.
        val status = runCatching { api.linkedDevicesSyncStatus(deviceId = localDeviceId) }.getOrNull()
        val sync = status?.sync

        val s = wrap.summary
        // The server marks the sync incomplete when its recovery flag is set or the list wrap says
        // a retry is possible.
        val serverIncomplete = sync?.recovery?.needed == true || wrap.canRetry == true
        // && binds tighter than ||. For example, with missingBlob=2 and applied=0 the result is
        // true; with applied=1 it becomes true only if the list is empty. The second term prefers
        // the server summary's missingBlob count over the local one.
        val localIncomplete =
            missingBlob > 0 && applied == 0 ||
                (s?.missingBlob ?: missingBlob) > 0 && applied == 0 ||
                sessions.isEmpty()
        val recoveryNeeded = serverIncomplete || localIncomplete
        // The hint comes from sync status first, then the list wrap, and finally a generic hint
        // only when recovery is needed.
        val recoveryHint = sync?.recovery?.hint
            ?: wrap.recoveryHint
            ?: if (recoveryNeeded) CompanionSyncHonesty.emptyDeviceHint() else null

        val localDeviceEmpty = !localDeviceId.isNullOrBlank() && sessions.isEmpty()
        // A companion whose server reports zero blobs and whose list is empty is waiting on the
        // primary device. In that case the state shows WaitingPrimary instead of recovery, but
        // Result.recoveryNeeded still reports the unsuppressed value.
        val companionNeedsPair = sync?.isCompanion == true &&
            (sync.e2eeSessionBlobCount ?: 0) == 0 && sessions.isEmpty()
        // A companionCount of -1 stands in when the status call gave no value.
        val state = CompanionSyncHonesty.resolveAfterPull(
            error = null,
            fetched = sessions.size,
            applied = applied,
            recoveryNeeded = recoveryNeeded && !companionNeedsPair,
            skippedPeers = skipped,
            missingBlobPeers = missingBlob,
            deviceFilterActive = localDeviceEmpty,
            companionCount = sync?.companionCount ?: -1,
            waitingPrimary = companionNeedsPair,
        )
        // Each state takes a server-provided hint when one exists, otherwise a local default; the
        // remaining states get the footnote.
        val honestyHint = when (state) {
            CompanionSyncHonesty.UiState.Empty -> CompanionSyncHonesty.hintForEmpty(
                CompanionSyncHonesty.resolveEmptyKind(
                    fetched = sessions.size,
                    applied = applied,
                    deviceFilterActive = localDeviceEmpty,
                    companionCount = sync?.companionCount ?: -1,
                    everSynced = sync?.e2eeSessionsUpdatedAt != null,
                )
            )
            CompanionSyncHonesty.UiState.WaitingPrimary ->
                sync?.syncWaitingPrimaryHint ?: CompanionSyncHonesty.waitingPrimaryHint()
            CompanionSyncHonesty.UiState.Partial ->
                sync?.syncPartialHint ?: CompanionSyncHonesty.partialOkHint()
            CompanionSyncHonesty.UiState.RecoveryNeeded ->
                recoveryHint ?: CompanionSyncHonesty.recoveryHint()
            else -> CompanionSyncHonesty.footnote()
        }

        // staleBlobPeers takes the larger of the local stale count and the server summary's count.
        // canRetry is true if the wrap, the status or the local recovery flag allows it. retryHint
        // prefers the wrap's sync hint, then the status's, then the plain retry hints.
        return Result(
            applied = applied,
            fetched = sessions.size,
            conversationCount = conversationCount,
            skippedPeers = skipped,
            missingBlobPeers = missingBlob,
            staleBlobPeers = maxOf(staleBlob, s?.stale ?: 0),
            retries = retries,
            recoveryNeeded = recoveryNeeded,
            recoveryHint = recoveryHint,
            syncStatusHint = sync?.syncHint ?: wrap.recoveryHint,
            sessionListHonesty = SessionListHonesty.fromListWrap(wrap),
            canRetry = wrap.canRetry == true || sync?.canRetry == true || recoveryNeeded,
            retryHint = wrap.syncRetryHint ?: sync?.syncRetryHint ?: wrap.retryHint ?: sync?.retryHint
                ?: CompanionSyncHonesty.retryHint(),
            unlinkHint = sync?.unlinkHint,
            role = sync?.role ?: if (sync?.isCompanion == true) "companion" else null,
            nextSteps = sync?.nextSteps ?: sync?.recovery?.nextSteps ?: emptyList(),
            honestyState = state,
            honestyHint = honestyHint,
            errorKind = null,
        )
    }
}
