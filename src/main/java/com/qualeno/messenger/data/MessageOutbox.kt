/*
 * Keeps a durable queue of outgoing text and media messages and sends them through ChatRepository.
 * Enqueues that add an item, attempt marks, removals and clears change the in-memory
 * CopyOnWriteArrayList and then rewrite the whole list, either to Room through OutboxDao or,
 * without a DAO, to outbox.json. The constructor loads that store synchronously before the object
 * can be used. flush walks an oldest-first snapshot and sends each item by kind: text goes through
 * ChatE2eeText, and media prefers E2EE for 1:1 chats with a clear multipart fallback. A sent item
 * is removed; a failed one gets an attempt recorded, is left waiting for keys, or is dropped. The
 * companion classifies errors for those decisions and for display.
 */
package com.qualeno.messenger.data

import android.content.Context
import android.util.Log
import com.qualeno.messenger.crypto.ChatE2eeText
import com.qualeno.messenger.crypto.E2eeKeyStore
import com.qualeno.messenger.crypto.E2eeRatchetStore
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.MessageDto
import com.qualeno.messenger.data.local.room.OutboxDao
import com.qualeno.messenger.data.local.room.OutboxEntity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLPeerUnverifiedException
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import retrofit2.HttpException

/**
 * Durable queue for text + media sends.
 *
 * Backed by Room when a DAO is present; otherwise a JSON file is used.
 * Legacy `outbox.json` is imported once (`migrateLegacyJsonToRoom`) then removed.
 */
class MessageOutbox(
    context: Context,
    private val outboxDao: OutboxDao? = null,
) {
    /**
     * Only the application context is kept; it backs the files, key stores, local caches and the
     * flush scheduler.
     */
    private val appContext = context.applicationContext
    /**
     * The JSON store: it is the only persistence without a DAO, and with a DAO only an import
     * source that migrateLegacyJsonToRoom and persistLocked delete.
     */
    private val legacyFile = File(appContext.filesDir, "messenger_cache/outbox.json")
    /**
     * Holds the outbox's own media copies, named "<id>_<safeName>"; they are deleted per item on
     * removal and all together by clearOrphanMediaLocked.
     */
    private val mediaDir = File(appContext.filesDir, "messenger_cache/outbox_media")
    /**
     * Shared by the JSON store and by the mentionedUserIds column encoding in toEntity and toItem.
     */
    private val gson = Gson()
    /**
     * Serialises changes to memory, and the persist that follows, in the suspending paths; reads
     * such as all() use memory without it and rely on CopyOnWriteArrayList snapshots.
     */
    private val mutex = Mutex()
    /**
     * Set while a flush call runs; compareAndSet in flush lets one caller in, and the finally
     * there clears the gate even when cancellation is rethrown.
     */
    private val flushGate = AtomicBoolean(false)
    /** A flush asked for while one runs: the running one goes again for what was queued meanwhile. */
    private val flushAgain = AtomicBoolean(false)

    /**
     * In-process copy of the queue and the source of every read; the mark methods replace an entry
     * at its index with a copy rather than mutating it.
     */
    private val memory = CopyOnWriteArrayList<OutboxItem>()
    /**
     * Unit-only change signal. With extraBufferCapacity 4, tryEmit never suspends, and a signal is
     * lost when no one collects or a collector lags, so subscribers should re-read all() rather
     * than count emissions.
     */
    private val _changes = MutableSharedFlow<Unit>(extraBufferCapacity = 4)
    val changes: SharedFlow<Unit> = _changes.asSharedFlow()

    /**
     * True while some flush call holds flushGate, including its repeat passes.
     */
    val isFlushing: Boolean get() = flushGate.get()
    /**
     * Returns a copy; later changes to memory do not show in the returned list.
     */
    fun all(): List<OutboxItem> = memory.toList()
    fun findByClientMsgId(clientMsgId: String): OutboxItem? =
        memory.firstOrNull { it.clientMsgId == clientMsgId }
    fun forConversation(conversationUuid: String): List<OutboxItem> =
        memory.filter { it.conversationUuid == conversationUuid }
    /**
     * A null or blank conversationUuid counts the whole queue, so pendingCount("") equals
     * pendingCount().
     */
    fun pendingCount(conversationUuid: String? = null): Int =
        if (conversationUuid.isNullOrBlank()) memory.size
        else memory.count { it.conversationUuid == conversationUuid }
    /**
     * Matches text items whose lastError contains "keys" in any case; that covers ERR_KEYS_WAITING
     * and any other stored error mentioning keys. A null conversationUuid checks every
     * conversation, while a blank one matches only items with that same blank uuid.
     */
    fun waitingForKeys(conversationUuid: String? = null): Boolean =
        all().any {
            (conversationUuid == null || it.conversationUuid == conversationUuid) &&
                it.resolvedKind() == "text" &&
                (it.lastError?.contains("keys", ignoreCase = true) == true)
        }

    /**
     * runBlocking on Dispatchers.IO blocks the constructing thread until migration and loading
     * finish, so memory is filled before the constructor returns.
     */
    init {
        // Migration runs first so that imported rows are part of the Room load that follows.
        runCatching {
            runBlocking(Dispatchers.IO) {
                migrateLegacyJsonToRoom()
                loadFromRoomOrLegacy()
            }
        }.onFailure {
            Log.w(TAG, "outbox load failed: ${it.message}")
            // In JSON mode a failed load leaves memory empty, and the next persistLocked would
            // overwrite outbox.json with that list, so the unreadable file is first copied to
            // outbox.json.bak.
            if (outboxDao == null) {
                runCatching { legacyFile.copyTo(File(legacyFile.parentFile, "outbox.json.bak"), overwrite = true) }
            }
        }
    }

    /**
     * Builds a text item and hands it to enqueueItem. The body is trimmed ("  hi " is queued as
     * "hi"). A blank replyToUuid, an empty mention list and a blank or "fallback-" topicUuid are
     * stored as null. Passing a clientMsgId that is already queued returns the existing item.
     */
    suspend fun enqueue(
        conversationUuid: String,
        body: String,
        replyToUuid: String? = null,
        mentionedUserIds: List<Long>? = null,
        peerUserId: Long? = null,
        isGroup: Boolean = false,
        clientMsgId: String = UUID.randomUUID().toString(),
        topicUuid: String? = null,
    ): OutboxItem {
        val item = OutboxItem(
            id = newId(),
            conversationUuid = conversationUuid,
            body = body.trim(),
            replyToUuid = replyToUuid?.takeIf { it.isNotBlank() },
            mentionedUserIds = mentionedUserIds?.takeIf { it.isNotEmpty() },
            peerUserId = peerUserId,
            isGroup = isGroup,
            clientMsgId = clientMsgId,
            kind = "text",
            topicUuid = topicUuid?.takeIf { it.isNotBlank() && !it.startsWith("fallback-") },
        )
        return enqueueItem(item)
    }

    /**
     * Validates the input, copies sourceFile into mediaDir and queues an item that points at that
     * copy, so later sends do not depend on the caller's file. A blank conversationUuid or a kind
     * outside MEDIA_KINDS throws IllegalArgumentException. A missing or empty source throws
     * IllegalStateException, and the copy can throw IOException.
     */
    @Throws(IOException::class)
    suspend fun enqueueMedia(
        conversationUuid: String,
        kind: String,
        sourceFile: File,
        caption: String? = null,
        replyToUuid: String? = null,
        durationMs: Long? = null,
        viewOnce: Boolean = false,
        fileName: String? = null,
        mime: String? = null,
        clientMsgId: String = UUID.randomUUID().toString(),
        peerUserId: Long? = null,
        isGroup: Boolean = false,
    ): OutboxItem {
        require(conversationUuid.isNotBlank()) { "conversationUuid blank" }
        require(kind in MEDIA_KINDS) { "unsupported media kind=$kind" }
        check(sourceFile.exists() && sourceFile.length() > 0L) { "Media file missing or empty" }

        // One id names both the item and its owned file, which is how deleteMediaFile later finds
        // the copy through localFilePath.
        val id = newId()
        // Every character other than letters, digits, dot, underscore and hyphen becomes an
        // underscore, and the result is cut to 80 characters: "my photo (1).jpg" becomes
        // "my_photo__1_.jpg". "media.bin" is used only for an empty name, since replacement keeps
        // the length.
        val safeName = (fileName ?: sourceFile.name)
            .replace(Regex("[^A-Za-z0-9._-]"), "_")
            .take(80)
            .ifBlank { "media.bin" }
        mediaDir.mkdirs()
        val owned = File(mediaDir, "${id}_$safeName")
        // overwrite = true replaces any leftover file with the same name.
        sourceFile.copyTo(owned, overwrite = true)

        // fileName keeps the unsanitised name for sending; only the on-disk copy uses safeName.
        // The caption becomes the body, or an empty string when absent.
        val item = OutboxItem(
            id = id,
            conversationUuid = conversationUuid,
            body = caption?.trim().orEmpty(),
            replyToUuid = replyToUuid?.takeIf { it.isNotBlank() },
            peerUserId = peerUserId,
            isGroup = isGroup,
            clientMsgId = clientMsgId,
            kind = kind,
            localFilePath = owned.absolutePath,
            durationMs = durationMs,
            viewOnce = viewOnce,
            fileName = fileName ?: sourceFile.name,
            mime = mime,
        )
        return enqueueItem(item)
    }

    /**
     * Adds an item under mutex unless it duplicates a queued one. Every path, including both
     * duplicate returns, calls OutboxFlushScheduler.enqueue. withLock is inline, so the returns
     * inside it leave enqueueItem directly and the lock is still released.
     */
    private suspend fun enqueueItem(item: OutboxItem): OutboxItem {
        return mutex.withLock {
            // Same clientMsgId: the queued item wins and is returned, and the new media copy at a
            // different path is deleted so it does not linger in mediaDir.
            memory.find { it.clientMsgId == item.clientMsgId }?.let { dup ->
                Log.i(TAG, "CALL87 dedupe clientMsgId=${item.clientMsgId} keep=${dup.id}")
                if (item.isMedia && item.localFilePath != dup.localFilePath) deleteMediaFile(item)
                OutboxFlushScheduler.enqueue(appContext)
                return dup
            }
            // Burst check for media: an earlier item absorbs the new one when it is in the same
            // conversation, has the same kind and the same non-zero byte size, and was created
            // less than 4,000 ms apart. Two 1,048,576-byte images queued 1,500 ms apart keep only
            // the first; at 4,200 ms apart both stay. Contents are not compared.
            if (item.isMedia) {
                // Null for a missing file, which rules out any burst match.
                val size = fileSize(item.localFilePath)
                memory.find { prev ->
                    prev.isMedia &&
                        prev.conversationUuid == item.conversationUuid &&
                        prev.resolvedKind() == item.resolvedKind() &&
                        size != null && size > 0 &&
                        fileSize(prev.localFilePath) == size &&
                        abs(item.createdAtMs - prev.createdAtMs) < 4_000
                }?.let { burst ->
                    Log.i(TAG, "CALL87 dedupe media burst keep=${burst.id} drop kind=${item.resolvedKind()}")
                    // Only the new copy is deleted; the kept item's file stays in place.
                    item.localFilePath?.let { runCatching { File(it).delete() } }
                    OutboxFlushScheduler.enqueue(appContext)
                    return burst
                }
            }
            // Only a non-duplicate gets here: it is added, the full list is persisted, and then
            // the change is signalled.
            memory.add(item)
            persistLocked()
            _changes.tryEmit(Unit)
            Log.i(TAG, "enqueued ${item.id} kind=${item.resolvedKind()} conv=${item.conversationUuid}")
            OutboxFlushScheduler.enqueue(appContext)
            item
        }
    }

    /**
     * Removes every item with this id and deletes their media copies. The items are collected
     * before removeAll because deleteMediaFile needs their paths. An unknown id neither persists
     * nor signals.
     */
    suspend fun remove(id: String) {
        mutex.withLock {
            val removed = memory.filter { it.id == id }
            if (memory.removeAll { it.id == id }) {
                removed.forEach { deleteMediaFile(it) }
                persistLocked()
                _changes.tryEmit(Unit)
            }
        }
    }

    /**
     * Empties the queue, deletes each item's media, then deletes every remaining file in mediaDir.
     * The returned Boolean is whatever tryEmit reported for the change signal.
     */
    suspend fun clearAll(): Boolean {
        return mutex.withLock {
            memory.forEach { deleteMediaFile(it) }
            memory.clear()
            persistLocked()
            clearOrphanMediaLocked()
            _changes.tryEmit(Unit)
        }
    }

    /**
     * Same steps as clearAll for callers that cannot suspend; it runs without acquiring mutex.
     */
    fun clearAllBlocking() {
        memory.forEach { deleteMediaFile(it) }
        memory.clear()
        persistLocked()
        clearOrphanMediaLocked()
        _changes.tryEmit(Unit)
    }

    /**
     * Single-flight entry point. A caller arriving while a flush runs returns 0 at once and sets
     * flushAgain. The running caller repeats flushLocked while flushAgain was set, so items queued
     * during a pass are tried before the gate opens. The result is the number sent across all
     * passes.
     */
    suspend fun flush(chat: ChatRepository): Int {
        if (!flushGate.compareAndSet(false, true)) {
            Log.i(TAG, "flush skip — already in flight")
            flushAgain.set(true)
            return 0
        }
        return try {
            var flushed = 0
            // Example: pass one sends 3 while another call sets flushAgain. getAndSet(false)
            // returns true, pass two sends 1, the next check returns false, and flush returns 4.
            do flushed += flushLocked(chat) while (flushAgain.getAndSet(false))
            flushed
        } finally { flushGate.set(false) }
    }

    /**
     * One pass over a snapshot, run without holding mutex; each remove or mark inside takes the
     * lock briefly. Outcomes are applied to memory by id, and items enqueued during the pass wait
     * for the next pass.
     */
    private suspend fun flushLocked(chat: ChatRepository): Int {
        val snapshot = all()
        if (snapshot.isEmpty()) return 0
        Log.i(TAG, "flush start count=${snapshot.size}")

        // Both key stores are built per pass and shared by every send in it.
        val keyStore = E2eeKeyStore(appContext)
        val ratchet = E2eeRatchetStore(appContext)
        // Key publish is best-effort only; it never blocks the flush.
        val pair = runCatching { keyStore.ensureKeyPair() }.getOrNull()
        // Key work happens only when a text item is already waiting for keys or a 1:1 text item
        // has a positive peer id; a queue of group items alone skips it.
        val needsKeys = waitingForKeys() ||
            snapshot.any {
                it.resolvedKind() == "text" &&
                    !it.isGroup && (it.peerUserId ?: 0L) > 0L
            }
        if (needsKeys) {
            // Publishing own keys and prefetching peer keys are both best-effort. Up to 6 distinct
            // positive peer ids of 1:1 text items have their identity key fetched and cached in
            // keyStore. The media path reads that cache before the network; flushText reads it
            // after.
            runCatching { chat.publishE2eeKeys(keyStore) }
            snapshot.asSequence()
                .filter { it.resolvedKind() == "text" && !it.isGroup }
                .mapNotNull { it.peerUserId }
                .filter { it > 0L }
                .distinct()
                .take(6)
                .forEach { uid ->
                    runCatching { chat.peerKeys(uid).identityKey }
                        .getOrNull()?.takeIf { it.isNotBlank() }
                        ?.let { keyStore.cachePeerIdentity(uid, it) }
                }
        }

        var flushed = 0
        var paused = false
        val batch = snapshot.sortedBy { it.createdAtMs }
        for (item in batch) {
            // Cloud quota (413): skip without burning another attempt.
            if (item.attempts > 0 && isCloudQuotaSoftFail(item.lastError)) {
                Log.w(TAG, "flush skip ${item.id} — cloud quota soft-fail (413)")
                continue
            }
            // pair?.second is passed as the local private key; it is null when ensureKeyPair
            // failed, which leaves each send path to obtain a key itself.
            runCatching { sendByKind(chat, item, keyStore, ratchet, pair?.second) }
                .onSuccess {
                    // remove also deletes the owned media copy, after sendByKind has finished with
                    // it.
                    remove(item.id)
                    flushed++
                }
                .onFailure { t ->
                    if (t is CancellationException || isCompositionCancel(t)) {
                        // runCatching also catches cancellation, so it is rethrown here to end the
                        // flush. A composition cancel recognised only by its message is wrapped as
                        // a CancellationException with the original as its cause. The finally in
                        // flush still clears flushGate.
                        throw if (t is CancellationException) t else CancellationException(t.message ?: "cancelled").also { it.initCause(t) }
                    }
                    when {
                        // A missing or empty owned copy cannot succeed later, so the item is
                        // dropped without counting an attempt.
                        t is MissingMediaException -> {
                            Log.e(TAG, "dropping ${item.id}: media file gone")
                            remove(item.id)
                        }
                        t is ChatE2eeText.E2eeKeysMissingException -> {
                            // Keeps the item and its attempt count; ERR_KEYS_WAITING makes
                            // waitingForKeys true, which forces key publishing on the next pass.
                            markKeysWaiting(item.id)
                            Log.w(TAG, "flush keep ${item.id} — keys_waiting (unexpected with clear fallback)")
                        }
                        t is ChatE2eeText.E2eeSendFailedException -> {
                            markAttempt(item.id, t.message ?: "e2ee_send_failed")
                            // item is the snapshot copy, so item.attempts is the count before
                            // markAttempt. At 7 the mark stores 8, 7 + 1 >= 8 holds, and the item
                            // is dropped after its eighth counted failure.
                            if (item.attempts + 1 >= MAX_ATTEMPTS) {
                                Log.e(TAG, "dropping ${item.id} after $MAX_ATTEMPTS e2ee failures")
                                remove(item.id)
                            }
                        }
                        // The attempt is counted but MAX_ATTEMPTS is never checked here, so a 413
                        // item is not dropped by this branch.
                        t is HttpException && t.code() == 413 -> {
                            // Server storage full: park the item without auto-retry.
                            markAttempt(item.id, ApiError.message(t))
                            Log.w(TAG, "flush soft-fail ${item.id} — HTTP 413 cloud quota (no auto-retry)")
                        }
                        // Route noise on image, voice or video (or TLS noise on items that are sent clear anyway): try one clear-only re-send.
                        (isRouteMethodNoise(t) ||
                            (isTlsHostnameNoise(t) && (item.isGroup || (item.peerUserId ?: 0L) <= 0L))) &&
                            item.resolvedKind() in setOf(
                                "image",
                                "voice",
                                "video",
                            ) -> {
                            // The clear-only retry reuses the item and its clientMsgId. A missing
                            // file here fails the retry rather than dropping the item. A failed
                            // retry is then classified by the original throwable t, not by the
                            // retry's error. Text and document items with route noise fall through
                            // to the branches below.
                            val retry = runCatching {
                                flushMediaClearOnly(chat, item, requireMediaFile(item))
                            }
                            if (retry.isSuccess) {
                                remove(item.id)
                                Log.w(TAG, "flush ${item.id} — transport noise cleared via clear-only retry")
                                flushed++
                            } else if (isHardOffline(t)) {
                                markAttempt(item.id, ApiError.message(t))
                                Log.w(TAG, "flush paused (hard offline) at ${item.id}")
                                paused = true
                            } else {
                                val reason = ApiError.message(t)
                                markAttempt(item.id, reason)
                                if (item.attempts + 1 >= MAX_ATTEMPTS) {
                                    Log.e(TAG, "dropping ${item.id} after $MAX_ATTEMPTS attempts: $reason")
                                    remove(item.id)
                                }
                            }
                        }
                        // Hard offline: this item counts one attempt and the loop stops, leaving
                        // later items in the batch untouched.
                        isHardOffline(t) -> {
                            markAttempt(item.id, ApiError.message(t))
                            Log.w(TAG, "flush paused (hard offline) at ${item.id}")
                            paused = true
                        }
                        else -> {
                            // Every other failure, including timeouts, counts an attempt and drops
                            // the item at MAX_ATTEMPTS; markAttempt cuts the stored reason to 160
                            // characters.
                            val reason = ApiError.message(t)
                            markAttempt(item.id, reason)
                            if (item.attempts + 1 >= MAX_ATTEMPTS) {
                                Log.e(TAG, "dropping ${item.id} after $MAX_ATTEMPTS attempts: $reason")
                                remove(item.id)
                            }
                        }
                    }
                }
            // Hard offline stops the whole flush.
            if (paused) break
        }
        // remaining is the live queue size, including anything enqueued during the pass.
        Log.i(TAG, "flush done ok=$flushed remaining=${pendingCount()}")
        return flushed
    }

    /**
     * Dispatches on resolvedKind. A normal return means the item counts as sent, and any throw
     * goes to flushLocked's failure handling. Only image and voice pin their file in local caches.
     */
    private suspend fun sendByKind(
        chat: ChatRepository,
        item: OutboxItem,
        keyStore: E2eeKeyStore,
        ratchet: E2eeRatchetStore,
        myPrivateKey: String?,
    ) {
        when (item.resolvedKind()) {
            "text" -> flushText(chat, item, keyStore, ratchet, myPrivateKey)
            "image" -> {
                // Throws MissingMediaException before any network call when the owned copy is
                // gone.
                val file = requireMediaFile(item)
                val sent = flushMediaPreferE2ee(chat, item, file, innerType = "image", keyStore, ratchet, myPrivateKey)
                // Pin the sent bytes under the client id and the server uuid.
                LocalSentMediaCache(appContext).remember(item.clientMsgId, file)
                // The server uuid may be null; in that case only the clientMsgId entry exists.
                sent.uuid?.let { LocalSentMediaCache(appContext).remember(it, file) }
            }
            "video" -> {
                val file = requireMediaFile(item)
                flushMediaPreferE2ee(chat, item, file, innerType = "video", keyStore, ratchet, myPrivateKey)
            }
            "voice" -> {
                val file = requireMediaFile(item)
                val sent = flushMediaPreferE2ee(chat, item, file, innerType = "voice", keyStore, ratchet, myPrivateKey)
                LocalSentMediaCache(appContext).remember(item.clientMsgId, file)
                sent.uuid?.let {
                    LocalSentMediaCache(appContext).remember(it, file)
                    // Voice is also recorded in LocalReceivedMediaCache under the server uuid;
                    // image is not.
                    LocalReceivedMediaCache(appContext).remember(it, file)
                }
            }
            "document" -> {
                val file = requireMediaFile(item)
                // Documents go straight to sendDocument with the original fileName. Without one,
                // the owned copy's name is used, which carries the id prefix.
                chat.sendDocument(item.conversationUuid, file, item.replyToUuid, item.clientMsgId, item.fileName ?: file.name)
            }
            else -> error("unknown outbox kind=${item.kind}")
        }
    }

    /**
     * Prefers E2EE for 1:1 media but never blocks the queue: when local or peer keys are
     * missing, or the encrypted upload hits transport noise, the item is sent as clear multipart.
     */
    private suspend fun flushMediaPreferE2ee(
        chat: ChatRepository,
        item: OutboxItem,
        file: File,
        innerType: String,
        keyStore: E2eeKeyStore,
        ratchet: E2eeRatchetStore,
        myPrivateKey: String?,
    ): MessageDto {
        // Zero or negative peer ids count as unknown and lead to a clear send.
        val peerId = item.peerUserId?.takeIf { it > 0 }
        // Groups and unknown peers are sent clear.
        if (item.isGroup || peerId == null) {
            return flushMediaClearOnly(chat, item, file)
        }
        // Small voice notes go clear first.
        if (innerType == "voice" && file.length() <= 900_000L) {
            // Example: an 850,000-byte voice note goes clear here, while a 1,200,000-byte one
            // continues to the key checks. Images and videos of any size continue.
            Log.i(TAG, "CF speed voice clear-first bytes=${file.length()}")
            return flushMediaClearOnly(chat, item, file)
        }
        // Best-effort key prep; any missing key means a clear send.
        val localPriv = myPrivateKey?.takeIf { it.isNotBlank() }
            ?: runCatching {
                // Reached only when flushLocked had no private key. Ensuring the pair and
                // publishing keys happen together, and any failure yields null and therefore a
                // clear send.
                val pair = keyStore.ensureKeyPair()
                chat.publishE2eeKeys(keyStore)
                pair.second
            }.getOrNull()?.takeIf { it.isNotBlank() }
        // The cached peer identity is read first here, unlike flushText, which asks the server
        // first; a freshly fetched key is cached for later sends.
        val peerIdentity = keyStore.cachedPeerIdentity(peerId)
            ?: runCatching { chat.peerKeys(peerId).identityKey }.getOrNull()?.takeIf { it.isNotBlank() }
                ?.also { keyStore.cachePeerIdentity(peerId, it) }

        // A missing or blank key on either side ends in a clear multipart send.
        if (localPriv.isNullOrBlank() || peerIdentity.isNullOrBlank()) {
            Log.i(
                TAG,
                "CF-T54m media clear-send (keys missing) kind=${item.resolvedKind()} — not silent E2EE claim",
            )
            return flushMediaClearOnly(chat, item, file)
        }

        Log.i(TAG, "CF-T54m encrypted media flush kind=${item.resolvedKind()} peer=$peerId")
        // Only route or method noise falls back to clear. Every other failure, including TLS and
        // offline errors, is rethrown for flushLocked to classify.
        return try {
            chat.sendEncryptedMedia(
                uuid = item.conversationUuid,
                plainFile = file,
                innerType = innerType,
                peerUserId = peerId,
                peerPublicKey = peerIdentity,
                myPrivateKey = localPriv,
                ratchet = ratchet,
                caption = item.body.takeIf { it.isNotBlank() },
                mime = item.mime,
                replyToUuid = item.replyToUuid,
                viewOnce = item.viewOnce,
            )
        } catch (t: Throwable) {
            // Route/method noise on the encrypted upload: fall back to a clear send.
            if (isRouteMethodNoise(t)) {
                Log.w(
                    TAG,
                    "CF-T54m encrypted media hit transport noise — clear fallback " +
                        "kind=${item.resolvedKind()}: ${t.message}",
                )
                Log.i(
                    TAG,
                    "CF-T54m media clear-send (keys missing) kind=${item.resolvedKind()} — not silent E2EE claim",
                )
                // The clear re-send carries the same clientMsgId as the encrypted attempt.
                flushMediaClearOnly(chat, item, file)
            } else {
                throw t
            }
        }
    }

    /** Non-E2EE multipart send (groups / fallback). */
    private suspend fun flushMediaClearOnly(
        chat: ChatRepository,
        item: OutboxItem,
        file: File,
    ): MessageDto {
        // The IllegalArgumentException from require reaches flushLocked as an ordinary counted
        // failure.
        require(item.conversationUuid.isNotBlank()) { "conversationUuid blank" }
        // Voice sends durationMs and no caption; video and image send a non-blank body as the
        // caption.
        return when (item.resolvedKind()) {
            "voice" -> chat.sendVoice(
                item.conversationUuid, file, item.durationMs, item.replyToUuid, item.viewOnce, item.clientMsgId,
            )
            "video" -> chat.sendVideo(
                item.conversationUuid, file, item.body.takeIf { it.isNotBlank() }, item.replyToUuid, item.viewOnce, item.clientMsgId,
            )
            "image" -> chat.sendImage(
                item.conversationUuid, file, item.body.takeIf { it.isNotBlank() }, item.replyToUuid, item.viewOnce, item.clientMsgId,
            )
            else -> error("flushMediaClearOnly unsupported kind=${item.kind}")
        }
    }

    /**
     * For 1:1 items with a positive peer id, asks the server for the peer identity first and uses
     * the keyStore cache only when that fails or is blank; groups pass null.
     * ChatE2eeText.sendPreferE2ee then chooses encrypted or clear with allowClearWhenKeysMissing =
     * true. Its two lambdas let it obtain a private key or refresh the peer key on demand.
     */
    private suspend fun flushText(
        chat: ChatRepository,
        item: OutboxItem,
        keyStore: E2eeKeyStore,
        ratchet: E2eeRatchetStore,
        myPrivateKey: String?,
    ) {
        val peerIdentityB64 =
            if (!item.isGroup && item.peerUserId != null && item.peerUserId > 0L) {
                runCatching { chat.peerKeys(item.peerUserId) }
                    .getOrNull()
                    ?.identityKey
                    ?.takeIf { it.isNotBlank() }
                    ?: keyStore.cachedPeerIdentity(item.peerUserId)
            } else {
                null
            }
        // Checked again so items loaded from storage, which skipped enqueue's filter, are covered
        // too; a "fallback-" topic sends no client payload.
        val topicUuid = item.topicUuid?.takeIf { it.isNotBlank() && !it.startsWith("fallback-") }
        val clientPayload = topicUuid?.let { mapOf("topic_uuid" to it) }
        // Topic DMs carry topic_uuid in the client payload.
        val result = ChatE2eeText.sendPreferE2ee(
            chat = chat,
            conversationUuid = item.conversationUuid,
            body = item.body,
            peerUserId = item.peerUserId,
            isGroup = item.isGroup,
            myPrivateKey = myPrivateKey,
            peerPublicKey = peerIdentityB64,
            ratchet = ratchet,
            replyToUuid = item.replyToUuid,
            mentionedUserIds = item.mentionedUserIds,
            extraPayload = clientPayload,
            clientMsgId = item.clientMsgId,
            ensureMyPrivateKey = { chat.publishE2eeKeys(keyStore); keyStore.ensureKeyPair().second },
            refreshPeerPublicKey = {
                item.peerUserId?.let { uid ->
                    chat.peerKeys(uid).also { b ->
                        if (!b.identityKey.isNullOrBlank()) keyStore.cachePeerIdentity(uid, b.identityKey)
                    }
                }?.identityKey
            },
            allowClearWhenKeysMissing = true,
        )
        // Pin the sent plaintext under the client id, the server uuid and the echoed client id.
        val cache = LocalSentTextCache(appContext)
        // Reached only after the send returned; a failed send throws before anything is cached.
        cache.remember(item.clientMsgId, item.body)
        cache.remember(result.message.uuid, item.body)
        cache.remember(result.message.clientMsgId, item.body)
    }

    /**
     * Throws MissingMediaException for a null or blank path or a missing or zero-length file;
     * flushLocked drops the item on that exception.
     */
    private fun requireMediaFile(item: OutboxItem): File {
        val path = item.localFilePath?.takeIf { it.isNotBlank() }
            ?: throw MissingMediaException("no path")
        val f = File(path)
        if (!f.exists() || f.length() <= 0L) throw MissingMediaException(path)
        return f
    }

    /**
     * Increments attempts and stores the error cut to 160 characters by replacing the entry at its
     * index. An id no longer queued, for example one removed meanwhile, is ignored without
     * persisting.
     */
    private suspend fun markAttempt(id: String, error: String) {
        mutex.withLock {
            val i = memory.indexOfFirst { it.id == id }
            if (i >= 0) {
                val cur = memory[i]
                memory[i] = cur.copy(attempts = cur.attempts + 1, lastError = error.take(160))
                persistLocked()
                _changes.tryEmit(Unit)
            }
        }
    }

    /**
     * Like markAttempt but leaves attempts unchanged, so waiting for keys never leads to a drop.
     */
    private suspend fun markKeysWaiting(id: String) {
        mutex.withLock {
            val i = memory.indexOfFirst { it.id == id }
            if (i >= 0) {
                val cur = memory[i]
                memory[i] = cur.copy(lastError = ERR_KEYS_WAITING)
                persistLocked()
                _changes.tryEmit(Unit)
            }
        }
    }

    /**
     * Room mode only: imports outbox.json rows through upsertAll, then deletes the file. A blank
     * file is deleted at once. Unparseable JSON yields an empty list, so nothing is imported and
     * the file is still deleted.
     */
    private suspend fun migrateLegacyJsonToRoom() {
        val dao = outboxDao ?: return
        if (!legacyFile.exists()) return
        val json = runCatching { legacyFile.readText() }.getOrNull().orEmpty()
        if (json.isBlank()) {
            legacyFile.delete()
            return
        }
        val type = object : TypeToken<List<OutboxItem>>() {}.type
        val legacy: List<OutboxItem> = runCatching { gson.fromJson<List<OutboxItem>>(json, type) }
            .getOrNull().orEmpty()
        if (legacy.isNotEmpty()) {
            dao.upsertAll(legacy.map { it.toEntity() })
            Log.i(TAG, "migrated ${legacy.size} outbox rows JSON → Room")
        }
        runCatching { legacyFile.delete() }
    }

    /**
     * Replaces memory with the stored rows. In JSON mode a missing or blank file leaves memory
     * empty. Read and parse errors are not caught here; they reach init's onFailure, which backs
     * the file up.
     */
    private suspend fun loadFromRoomOrLegacy() {
        val dao = outboxDao
        if (dao == null) {
            if (!legacyFile.exists()) return
            val json = legacyFile.readText()
            if (json.isBlank()) return
            val type = object : TypeToken<MutableList<OutboxItem>>() {}.type
            // Gson returns null for a literal null document, hence the empty-list fallback.
            val loaded: MutableList<OutboxItem> = gson.fromJson(json, type) ?: mutableListOf()
            memory.clear()
            memory.addAll(loaded)
            return
        }
        val loaded = dao.loadAll().map { it.toItem() }
        memory.clear()
        memory.addAll(loaded)
    }

    /**
     * Writes the whole current list, never a delta. With a DAO it blocks on persistOutboxSnapshot
     * and removes any outbox.json left behind; without one it rewrites outbox.json. Failures are
     * only logged, so memory stays authoritative for this process even when disk lags.
     */
    private fun persistLocked() {
        // Copied first so later changes to memory cannot alter what is written.
        val snapshot = memory.toList()
        val dao = outboxDao
        if (dao != null) {
            runCatching { runBlocking { persistOutboxSnapshot(dao, snapshot, this@MessageOutbox) } }
                .onFailure { Log.w(TAG, "Room persist failed: ${it.message}") }
            runCatching { if (legacyFile.exists()) legacyFile.delete() }
            return
        }
        runCatching {
            legacyFile.parentFile?.mkdirs()
            legacyFile.writeText(gson.toJson(snapshot))
        }.onFailure { Log.w(TAG, "persist failed: ${it.message}") }
    }

    /**
     * Maps an item to its Room row; a null or empty mention list becomes a null column. status is
     * PENDING for keys_waiting, zero attempts or no error, and FAILED otherwise: attempts 2 with
     * "timeout" is FAILED, attempts 0 is PENDING.
     */
    internal fun OutboxItem.toEntity(): OutboxEntity = OutboxEntity(
        id = id,
        conversationUuid = conversationUuid,
        body = body,
        replyToUuid = replyToUuid,
        mentionedUserIdsJson = mentionedUserIds?.takeIf { it.isNotEmpty() }?.let { ids ->
            gson.toJson(ids)
        },
        peerUserId = peerUserId,
        isGroup = isGroup,
        clientMsgId = clientMsgId,
        createdAtMs = createdAtMs,
        attempts = attempts,
        lastError = lastError,
        kind = kind,
        localFilePath = localFilePath,
        durationMs = durationMs,
        viewOnce = viewOnce,
        fileName = fileName,
        mime = mime,
        topicUuid = topicUuid,
        status = if (lastError == ERR_KEYS_WAITING || attempts <= 0 || lastError == null) "PENDING" else "FAILED",
    )

    /**
     * status is not read back; attempts and lastError carry the state. An unparseable mention
     * column becomes null instead of failing the load.
     */
    private fun OutboxEntity.toItem(): OutboxItem {
        val type = object : TypeToken<List<Long>>() {}.type
        val mentions = mentionedUserIdsJson?.let {
            runCatching { gson.fromJson<List<Long>>(it, type) }.getOrNull()
        }
        return OutboxItem(
            id = id,
            conversationUuid = conversationUuid,
            body = body,
            replyToUuid = replyToUuid,
            mentionedUserIds = mentions,
            peerUserId = peerUserId,
            isGroup = isGroup,
            clientMsgId = clientMsgId,
            createdAtMs = createdAtMs,
            attempts = attempts,
            lastError = lastError,
            kind = kind,
            localFilePath = localFilePath,
            durationMs = durationMs,
            viewOnce = viewOnce,
            fileName = fileName,
            mime = mime,
            topicUuid = topicUuid,
        )
    }

    /**
     * A null path is a no-op, and delete errors are swallowed.
     */
    private fun deleteMediaFile(item: OutboxItem) {
        val path = item.localFilePath ?: return
        runCatching { File(path).delete() }
    }

    /**
     * Deletes every file in mediaDir; because runCatching is inline, the return inside it leaves
     * the function.
     */
    private fun clearOrphanMediaLocked() {
        runCatching {
            if (!mediaDir.exists()) return
            mediaDir.listFiles()?.forEach { f -> runCatching { f.delete() } }
        }
    }

    /**
     * LOCAL_UUID_PREFIX plus the first 16 hex digits of a random UUID without dashes, 23
     * characters in all.
     */
    private fun newId(): String =
        LOCAL_UUID_PREFIX + UUID.randomUUID().toString().replace("-", "").take(16)

    /**
     * Null for a null path or a missing file; an existing empty file gives 0.
     */
    private fun fileSize(path: String?): Long? =
        path?.let { File(it).takeIf { f -> f.exists() }?.length() }

    /**
     * An IOException subtype, which isTransientNetwork would also match; flushLocked tests for it
     * before any network classification.
     */
    private class MissingMediaException(msg: String) : IOException(msg)

    companion object {
        private const val TAG = "MessageOutbox"
        /**
         * Counted failures before an item is dropped; the 413 and keys-waiting branches never
         * drop.
         */
        private const val MAX_ATTEMPTS = 8
        /**
         * Stored in lastError by markKeysWaiting; humanizeLastError hides it, and toEntity keeps
         * such rows PENDING.
         */
        const val ERR_KEYS_WAITING = "keys_waiting"
        /**
         * Prefix of every newId value.
         */
        const val LOCAL_UUID_PREFIX = "outbox_"

        /** True when the throwable chain looks like a TLS hostname / certificate failure. */
        fun isTlsHostnameNoise(t: Throwable?): Boolean {
            t ?: return false
            if (t is SSLPeerUnverifiedException) return true
            if (t is SSLHandshakeException) return true
            // Walks the whole cause chain, matching SSL exception types or lowercase message
            // fragments, so a handshake failure wrapped several causes deep still counts.
            var cur: Throwable? = t
            while (cur != null) {
                if (cur is SSLPeerUnverifiedException ||
                    cur is SSLHandshakeException
                ) return true
                val m = cur.message?.lowercase().orEmpty()
                if (m.contains("not verified") ||
                    (m.contains("hostname") && m.contains("verif")) ||
                    m.contains("certificat") ||
                    m.contains("sslhandshake") ||
                    m.contains("trust anchor")
                ) return true
                cur = cur.cause
            }
            return false
        }

        /** Human copy for a stored send error; null when nothing should be shown. */
        fun humanizeLastError(lastError: String?): String? {
            // Order matters: TLS phrases are tested before server-error phrases, so "server error:
            // certificate" shows the secure-connection text. Broad fragments like "ssl" and "cert"
            // match anywhere in the message. Unmatched text is cut to 72 characters.
            val r = lastError?.trim().orEmpty()
            // Blank text and keys_waiting give null, so nothing is shown while an item waits for
            // keys.
            if (r.isBlank() || r == ERR_KEYS_WAITING) return null
            val lower = r.lowercase()
            if (lower.contains("coroutine scope left") ||
                lower.contains("job was cancelled")
            ) return "Still sending… Retry in a moment."
            if (lower.contains("vpn/network blocked") ||
                lower.contains("secure connection") ||
                lower.contains("private dns") ||
                lower.contains("not verified") ||
                lower.contains("ssl") ||
                lower.contains("certificate") ||
                lower.contains("cert") ||
                lower.contains("registrar-servers") ||
                lower.contains("sslhandshake") ||
                lower.contains("trust anchor")
            ) return "Secure connection failed — turn off VPN/Private DNS, then Retry (kept in outbox)."
            if (lower.contains("http 500") || lower == "server error" || lower.contains("server error")) {
                return "Server error. Retry — message kept in outbox."
            }
            if (lower.contains("method is not supported") ||
                (lower.contains("get method") && lower.contains("conversations"))
            ) return "Send hiccup — tap Retry (voice kept)."
            return r.take(72)
        }

        fun isCompositionCancel(t: Throwable?): Boolean {
            if (t == null) return false
            if (t is CancellationException) return true
            // Besides the exception type, cancellation is recognised by message anywhere in the
            // cause chain, which is what lets flushLocked rethrow a wrapped cancel.
            var cur: Throwable? = t
            while (cur != null) {
                val m = cur.message?.lowercase().orEmpty()
                if (m.contains("coroutine scope left the composition") ||
                    m.contains("the job was cancelled") ||
                    m.contains("standalonecoroutine was cancelled")
                ) return true
                cur = cur.cause
            }
            return false
        }

        /** Server storage-full errors (HTTP 413). */
        fun isCloudQuotaSoftFail(lastError: String?): Boolean {
            // Looks only at the stored message text, not at an HTTP code; a null or empty error
            // gives false.
            val m = lastError?.lowercase().orEmpty()
            return m.contains("cloud storage full") ||
                m.contains("buy more acme cloud") ||
                m.contains("storage full")
        }

        /** HTTP 405 or wrong-method route errors anywhere in the cause chain. */
        fun isRouteMethodNoise(t: Throwable?): Boolean {
            if (t == null) return false
            // HTTP 405 decides at once. Otherwise the messages of the whole chain are joined, so
            // "get method" and "conversations" still match when they come from different causes.
            if (ApiError.httpCode(t) == 405) return true
            val combined = buildString {
                var cur: Throwable? = t
                while (cur != null) {
                    append(cur.message.orEmpty()).append(' ')
                    cur = cur.cause
                }
            }.lowercase()
            return combined.contains("method is not supported") ||
                combined.contains("method not allowed") ||
                (combined.contains("get method") && combined.contains("conversations"))
        }

        /** Same check against a persisted [lastError] string. */
        fun isRouteMethodNoiseMessage(lastError: String?): Boolean {
            // Also matches "send hiccup", the humanizeLastError text for route noise, so a
            // humanised string passes too. && binds tighter than ||, so the last term needs both
            // "405" and "conversations".
            val m = lastError?.lowercase().orEmpty()
            if (m.isBlank()) return false
            return m.contains("method is not supported") ||
                m.contains("method not allowed") ||
                m.contains("send hiccup") ||
                (m.contains("get method") && m.contains("conversations")) ||
                m.contains("405") && m.contains("conversations")
        }

        /**
         * True when either check below matches.
         */
        fun isLikelyOffline(t: Throwable?): Boolean = isHardOffline(t) || isTransientNetwork(t)

        fun isHardOffline(t: Throwable?): Boolean {
            if (t == null) return false
            // Only UnknownHostException or resolution and connection message fragments count. A
            // plain timeout does not, so flushLocked keeps going past it.
            var cur: Throwable? = t
            while (cur != null) {
                if (cur is UnknownHostException) return true
                val m = cur.message?.lowercase().orEmpty()
                if (m.contains("unable to resolve") ||
                    m.contains("failed to connect") ||
                    m.contains("unreachable") ||
                    m.contains("network is unreachable") ||
                    m.contains("no address associated")
                ) return true
                cur = cur.cause
            }
            return false
        }

        fun isTransientNetwork(t: Throwable?): Boolean {
            if (t == null) return false
            // Any IOException except UnknownHostException matches, including SSL handshake errors
            // and MissingMediaException, as does any message mentioning timeout or network.
            var cur: Throwable? = t
            while (cur != null) {
                if (cur is SocketTimeoutException) return true
                if (cur is IOException && cur !is UnknownHostException) return true
                val m = cur.message?.lowercase().orEmpty()
                if (m.contains("timeout") || m.contains("network")) return true
                cur = cur.cause
            }
            return false
        }
        /**
         * Kinds accepted by enqueueMedia. sendByKind sends image, voice and video through
         * flushMediaPreferE2ee, and sends document without it.
         */
        private val MEDIA_KINDS = setOf(
            "image",
            "voice",
            "video",
            "document",
        )
    }
}
