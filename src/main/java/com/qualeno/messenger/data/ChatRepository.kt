/*
 * Fronts the messenger REST API for the chat screens, with optional caching on the read paths.
 * Most methods build a request body, call MessengerApi and return the unwrapped envelope field,
 * and API exceptions reach the caller unchanged. Conversation and message reads also write to two
 * optional caches: a MessengerLocalStore, which also holds the delta-sync cursor applied through
 * SyncApplyEngine, and a MessengerDiskCache. The cached* methods read those caches back without
 * any network call. Media sends pick either one multipart request or a ChunkedMediaUploader upload
 * referenced by its upload uuid, and encrypted media is sealed and ratchet-encrypted before either
 * path.
 */
package com.qualeno.messenger.data

import android.content.Context
import android.util.Log
import com.qualeno.messenger.crypto.CompanionSessionSync
import com.qualeno.messenger.crypto.E2eeCrypto
import com.qualeno.messenger.crypto.E2eeKeyStore
import com.qualeno.messenger.crypto.E2eeMedia
import com.qualeno.messenger.crypto.E2eeMediaUpload
import com.qualeno.messenger.crypto.E2eeRatchetStore
import com.qualeno.messenger.data.api.AccountPinBody
import com.qualeno.messenger.data.api.AccountPinChangeBody
import com.qualeno.messenger.data.api.AddMembersBody
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.ArchiveConversationBody
import com.qualeno.messenger.data.api.ArchiveConversationResponse
import com.qualeno.messenger.data.api.AutomationUpdateBody
import com.qualeno.messenger.data.api.AutomationWrap
import com.qualeno.messenger.data.api.AwayAutomationDto
import com.qualeno.messenger.data.api.BackupExportBody
import com.qualeno.messenger.data.api.BackupPrefsBody
import com.qualeno.messenger.data.api.BackupRestoreBody
import com.qualeno.messenger.data.api.BlockBody
import com.qualeno.messenger.data.api.BusinessAutomationDto
import com.qualeno.messenger.data.api.ChatLabelDto
import com.qualeno.messenger.data.api.ChatLocksBody
import com.qualeno.messenger.data.api.ClearConversationBody
import com.qualeno.messenger.data.api.ConversationDto
import com.qualeno.messenger.data.api.ConversationWrap
import com.qualeno.messenger.data.api.CreateChatLabelBody
import com.qualeno.messenger.data.api.CreateGroupBody
import com.qualeno.messenger.data.api.DeleteMessageBody
import com.qualeno.messenger.data.api.DeviceFanoutEnvelope
import com.qualeno.messenger.data.api.DisappearingBody
import com.qualeno.messenger.data.api.EditMessageBody
import com.qualeno.messenger.data.api.EncryptedPayloadBody
import com.qualeno.messenger.data.api.ExportConversationBody
import com.qualeno.messenger.data.api.ExportLimitBody
import com.qualeno.messenger.data.api.ForwardMessageBody
import com.qualeno.messenger.data.api.GreetingAutomationDto
import com.qualeno.messenger.data.api.GroupDescriptionBody
import com.qualeno.messenger.data.api.GroupJoinRequestDto
import com.qualeno.messenger.data.api.GroupPermissionsBody
import com.qualeno.messenger.data.api.HeartbeatBody
import com.qualeno.messenger.data.api.HeartbeatResponse
import com.qualeno.messenger.data.api.IdentityTrustBody
import com.qualeno.messenger.data.api.IdentityTrustWrap
import com.qualeno.messenger.data.api.InviteEnabledBody
import com.qualeno.messenger.data.api.InviteLinkBody
import com.qualeno.messenger.data.api.InviteLinkResponse
import com.qualeno.messenger.data.api.JoinInviteBody
import com.qualeno.messenger.data.api.JoinInviteResponse
import com.qualeno.messenger.data.api.JoinRequestActionResponse
import com.qualeno.messenger.data.api.KeysWrap
import com.qualeno.messenger.data.api.LinkPreviewBody
import com.qualeno.messenger.data.api.LinkPreviewDto
import com.qualeno.messenger.data.api.LiveLocationUpdateBody
import com.qualeno.messenger.data.api.LookupResponse
import com.qualeno.messenger.data.api.MarkReadResponse
import com.qualeno.messenger.data.api.MarkUnreadBody
import com.qualeno.messenger.data.api.MarkUnreadResponse
import com.qualeno.messenger.data.api.MeResponse
import com.qualeno.messenger.data.api.MembershipModeBody
import com.qualeno.messenger.data.api.MembershipModeResponse
import com.qualeno.messenger.data.api.MessageDto
import com.qualeno.messenger.data.api.MessageReactionDto
import com.qualeno.messenger.data.api.MessageResponse
import com.qualeno.messenger.data.api.MessageSearchHitDto
import com.qualeno.messenger.data.api.MessageWrap
import com.qualeno.messenger.data.api.MessagesForwardResponse
import com.qualeno.messenger.data.api.MessengerApi
import com.qualeno.messenger.data.api.MessengerUserDto
import com.qualeno.messenger.data.api.MuteConversationBody
import com.qualeno.messenger.data.api.MuteConversationResponse
import com.qualeno.messenger.data.api.NewDeviceNotifyBody
import com.qualeno.messenger.data.api.NewDeviceNotifyResponse
import com.qualeno.messenger.data.api.PasskeyAssertBody
import com.qualeno.messenger.data.api.PasskeyAssertResponse
import com.qualeno.messenger.data.api.PasskeyOptionsResponse
import com.qualeno.messenger.data.api.PasskeyRegisterBody
import com.qualeno.messenger.data.api.PasskeyRegisterResponse
import com.qualeno.messenger.data.api.PeerPaymentCreateBody
import com.qualeno.messenger.data.api.PeerPaymentDto
import com.qualeno.messenger.data.api.PhoneBody
import com.qualeno.messenger.data.api.PinConversationBody
import com.qualeno.messenger.data.api.PinConversationResponse
import com.qualeno.messenger.data.api.PrivacyDto
import com.qualeno.messenger.data.api.PrivacyUpdateBody
import com.qualeno.messenger.data.api.PrivacyWrap
import com.qualeno.messenger.data.api.ReactMessageBody
import com.qualeno.messenger.data.api.RecoverAccountPinBody
import com.qualeno.messenger.data.api.ReportBody
import com.qualeno.messenger.data.api.ReportReasonsResponse
import com.qualeno.messenger.data.api.ReportWrap
import com.qualeno.messenger.data.api.ResetPeerSessionResponse
import com.qualeno.messenger.data.api.RoomTopicsResponse
import com.qualeno.messenger.data.api.RsvpEventBody
import com.qualeno.messenger.data.api.ScheduleMessageBody
import com.qualeno.messenger.data.api.SendEncryptedBody
import com.qualeno.messenger.data.api.SendEventBody
import com.qualeno.messenger.data.api.SendPollBody
import com.qualeno.messenger.data.api.SendTextBody
import com.qualeno.messenger.data.api.ShareCatalogBody
import com.qualeno.messenger.data.api.StarConversationBody
import com.qualeno.messenger.data.api.StarConversationResponse
import com.qualeno.messenger.data.api.StatusPrivacyExceptBody
import com.qualeno.messenger.data.api.SyncConversationLabelsBody
import com.qualeno.messenger.data.api.SyncResponse
import com.qualeno.messenger.data.api.TopUpBody
import com.qualeno.messenger.data.api.TranscribeVoiceBody
import com.qualeno.messenger.data.api.TransferClaimBody
import com.qualeno.messenger.data.api.TransferClaimResponse
import com.qualeno.messenger.data.api.TransferCodeResponse
import com.qualeno.messenger.data.api.TranslateBody
import com.qualeno.messenger.data.api.TranslateResultDto
import com.qualeno.messenger.data.api.TwoStepDto
import com.qualeno.messenger.data.api.TwoStepUpdateBody
import com.qualeno.messenger.data.api.TwoStepWrap
import com.qualeno.messenger.data.api.TypingBody
import com.qualeno.messenger.data.api.TypingResponse
import com.qualeno.messenger.data.api.UpdateGroupBody
import com.qualeno.messenger.data.api.UpdateMemberRoleBody
import com.qualeno.messenger.data.api.UserKeyBundle
import com.qualeno.messenger.data.api.VoiceTranscriptResponse
import com.qualeno.messenger.data.api.VotePollBody
import com.qualeno.messenger.data.api.WalletDto
import com.qualeno.messenger.data.api.WalletTopUpCheckoutResponse
import com.qualeno.messenger.data.api.WalletTopUpConfirmBody
import com.qualeno.messenger.data.local.MessengerLocalStore
import com.qualeno.messenger.data.local.room.MessengerRoomStore
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.HttpException

/**
 * Both caches are optional. With neither, reads go straight to the network and every cache write
 * is skipped through a safe call. The class's own fields are all read-only references, so state
 * lives in the caches, the sync cursor and the ratchet stores that callers pass into the E2EE
 * methods.
 */
class ChatRepository(
    private val api: MessengerApi,
    private val diskCache: MessengerDiskCache? = null,
    private val localStore: MessengerLocalStore? = null,
) {
    /**
     * Created only when a local store is supplied, so syncInbox and applySync return early without
     * one. The engine writes sync pages into that same store.
     */
    private val syncApply: SyncApplyEngine? = localStore?.let { SyncApplyEngine(it) }

    /**
     * Non-null only when the supplied store is the Room implementation. Its only use is the
     * migration attempt in syncInbox, which is skipped for any other store.
     */
    private val roomStore: MessengerRoomStore? = localStore as? MessengerRoomStore

    /**
     * Uses the same api instance. Every send path whose file passes
     * ChunkedMediaUploader.shouldChunk calls this first, then sends the result's uploadUuid
     * instead of the file bytes.
     */
    private val chunkUploader = ChunkedMediaUploader(api)

    /**
     * Network first. On success the fresh list overwrites the local store and the disk cache for
     * the same archived flag, so a later cachedConversations call returns it.
     */
    suspend fun conversations(archived: Boolean = false): List<ConversationDto> {
        return try {
            // takeIf { it } sends true or null, never false, so the unarchived list is requested
            // by leaving the parameter out.
            val response = api.conversations(archived = archived.takeIf { it })
            val list = response.conversations
            localStore?.upsertConversations(list)
            diskCache?.saveConversations(archived, list)
            list
        } catch (t: Throwable) {
            val msg = ApiError.message(t)
            // Only an error whose message contains one of these phrases counts as route noise. For
            // example, "GET method not allowed for conversations" matches. Any other failure,
            // including network errors with unrelated text, is rethrown at the else branch.
            val routeNoise = msg.contains("method is not supported", ignoreCase = true) ||
                (msg.contains("GET method", ignoreCase = true) &&
                    msg.contains("conversations", ignoreCase = true))
            if (routeNoise) {
                Log.w(TAG, "conversations() route noise — using cache: $msg")
                // The fallback order is disk cache, then local store, then an empty list, so this
                // case returns a list instead of throwing. The order is the reverse of
                // cachedConversations, which tries the local store first.
                diskCache?.loadConversations(archived)
                    ?: localStore?.loadConversations(archived)
                    ?: emptyList()
            } else {
                throw t
            }
        }
    }

    /**
     * Cache-only read on the IO dispatcher. A non-empty list from the local store wins. An empty
     * list, null or an exception from the store falls through to the disk cache, which may itself
     * return null.
     */
    suspend fun cachedConversations(archived: Boolean = false): List<ConversationDto>? =
        withContext(Dispatchers.IO) {
            // runCatching on the store receiver turns any store exception into null, so the disk
            // cache is still consulted.
            localStore?.runCatching {
                loadConversations(archived)?.takeIf { it.isNotEmpty() }
            }?.getOrNull() ?: diskCache?.loadConversations(archived)
        }

    suspend fun cachedMessages(conversationUuid: String): List<MessageDto>? =
        withContext(Dispatchers.IO) {
            // Same preference as cachedConversations, per conversation: a non-empty local list
            // first, otherwise whatever the disk cache holds.
            localStore?.runCatching {
                loadMessages(conversationUuid)?.takeIf { it.isNotEmpty() }
            }?.getOrNull() ?: diskCache?.loadMessages(conversationUuid)
        }

    /** Rychlá metadata z cache — bez síťového fetchu. */
    suspend fun cachedConversation(conversationUuid: String): ConversationDto? {
        // A blank uuid returns null without touching either cache.
        if (conversationUuid.isBlank()) return null
        return withContext(Dispatchers.IO) {
            // Searches the unarchived list first, then the archived one. A match returns straight
            // out of withContext, which skips the disk-cache metadata lookup.
            localStore?.runCatching {
                loadConversations(false)?.find { it.uuid == conversationUuid }
                    ?: loadConversations(true)?.find { it.uuid == conversationUuid }
            }?.getOrNull()?.let { return@withContext it }
            // Reached when nothing matched, when there is no local store, or when the store threw.
            diskCache?.loadConversationMeta(conversationUuid)
        }
    }

    suspend fun saveMessagesCache(conversationUuid: String, list: List<MessageDto>) =
        withContext(Dispatchers.IO) {
            // Exceptions from the local store are swallowed here, so a failing store never stops
            // the disk write that follows. Exceptions from the disk cache do propagate.
            runCatching { localStore?.upsertMessages(conversationUuid, list) }
            diskCache?.saveMessages(conversationUuid, list)
        }

    /**
     * Drop the disk cache and clear the local store. Failures while clearing the local store
     * are ignored.
     */
    suspend fun clearDiskCache() {
        withContext(Dispatchers.IO) {
            // Runs first. If it throws, the local store below is not cleared; only exceptions from
            // the local store are ignored.
            diskCache?.clearAll()
            localStore?.let { store -> runCatching { store.clearAll() } }
        }
    }

    /**
     * Pull the inbox delta. [MessengerApi.sync] returns what changed since
     * [MessengerLocalStore.getSyncCursor]; each page is applied through [applySync], which also
     * persists the new cursor.
     *
     * Pages while `meta.truncated` is set and a next cursor is present, up to [maxPages].
     * Returns `true` once the pages are applied. Returns `false` when there is no local store
     * or apply engine, or when the sync fails.
     */
    suspend fun syncInbox(maxPages: Int = 20): Boolean {
        // The local store is required because it holds the sync cursor that drives paging.
        val store = localStore ?: return false
        if (syncApply == null) return false
        // Best-effort migration into Room; a failure here does not stop the sync.
        runCatching { roomStore?.migrateFromDiskCacheIfEmpty() }
        return try {
            var pages = 0
            while (true) {
                // The cursor is read again on every pass. applySync stores page.nextCursor, so the
                // second pass requests the page after the first. A blank stored cursor is sent as
                // null.
                val cursor = store.getSyncCursor()?.takeIf { it.isNotBlank() }
                // Fixed page size of 100. Paging continues only through the cursor, never through
                // an offset.
                val page = api.sync(cursor = cursor, limit = 100)
                // The page is applied, and its cursor stored, before the loop checks whether to
                // stop. If a later request throws, the pages already applied and their cursor stay
                // persisted.
                applySync(page)
                pages++
                val truncated = page.meta?.truncated == true
                val next = page.nextCursor?.takeIf { it.isNotBlank() }
                // Stops on the first page that is not truncated, has no usable next cursor, or
                // brings the count to maxPages. Example with maxPages = 20: after 20 truncated
                // pages that each carry a cursor, the loop stops after the 20th apply, and the
                // stored cursor lets the next call continue from there.
                if (!truncated || next == null || pages >= maxPages) {
                    // The warning is logged whenever the page count reaches maxPages.
                    if (pages >= maxPages) Log.w("ChatRepository", "syncInbox hit maxPages=$maxPages (still truncated?)")
                    break
                }
            }
            // Rebuild the disk-cached conversation list from the local store.
            val all = store.loadConversations(archived = false)
            // Only the unarchived list is mirrored into the disk cache. If the store returns null,
            // the disk cache keeps its old contents.
            if (all != null) diskCache?.saveConversations(archived = false, list = all)
            // true means every fetched page was applied. When maxPages cuts the loop short, the
            // server may still hold more changes.
            true
        } catch (e: HttpException) {
            // HTTP errors are logged with their status code. Both catch branches return false
            // instead of throwing, so callers must check the result to know whether to fall back.
            Log.i("ChatRepository", "syncInbox unavailable http=${e.code()} — coordinator may fall back")
            false
        } catch (e: Throwable) {
            Log.w("ChatRepository", "syncInbox failed: ${e.message}")
            false
        }
    }

    /**
     * Apply a single sync page through [SyncApplyEngine.applyPage] and persist its next cursor.
     *
     * No-op when [localStore] or [syncApply] is absent.
     */
    suspend fun applySync(page: SyncResponse) {
        val store = localStore ?: return
        val engine = syncApply ?: return
        // The engine applies the page before the cursor moves. If applyPage throws, the old cursor
        // stays and the same page is requested on the next sync.
        engine.applyPage(page)
        // page.nextCursor is passed as-is, null included. syncInbox reads a null or blank cursor
        // back as "no cursor".
        store.setSyncCursor(page.nextCursor)
    }

    /**
     * Fetch the messages of conversation [uuid] after [afterUuid] (page size clamped to 1..100),
     * store them locally and merge them into the disk-cached message list.
     */
    suspend fun messagesAfter(
        uuid: String,
        afterUuid: String,
        perPage: Int = 30,
    ): List<MessageDto> {
        // Examples: 0 becomes 1, 30 stays 30, 500 becomes 100.
        val bounded = perPage.coerceIn(1, 100)
        // A blank anchor is sent as no afterUuid at all rather than as an empty string.
        val after = afterUuid.takeIf { it.isNotBlank() }
        val response = api.messages(
            uuid = uuid,
            perPage = bounded,
            afterUuid = after,
        )
        val page = response.messages
        // An empty page returns before any cache write, so an empty response never disturbs cached
        // data.
        if (page.isEmpty()) return page
        localStore?.upsertMessages(uuid, page)
        // With no disk cache, or nothing cached yet, previous is empty and the merge result is
        // just this page in sorted order.
        val previous = diskCache?.loadMessages(uuid) ?: emptyList()
        // Merging instead of overwriting keeps rows from earlier pages. A fetched row replaces a
        // cached row with the same uuid or client id, as mergeMessagesNewestFirst describes.
        diskCache?.saveMessages(
            uuid,
            mergeMessagesNewestFirst(previous, page),
        )
        return page
    }

    /** Pin or unpin a conversation. */
    suspend fun pinConversation(uuid: String, pinned: Boolean): PinConversationResponse =
        api.pinConversation(uuid, PinConversationBody(pinned = pinned))

    /** Archive or restore a conversation. */
    suspend fun archiveConversation(uuid: String, archived: Boolean): ArchiveConversationResponse =
        api.archiveConversation(uuid, ArchiveConversationBody(archived = archived))

    /** Star or unstar a conversation. */
    suspend fun starConversation(uuid: String, starred: Boolean): StarConversationResponse =
        api.starConversation(uuid, StarConversationBody(starred = starred))

    /** List all chat labels for the current user. */
    suspend fun chatLabels(): List<ChatLabelDto> =
        api.chatLabels().labels

    /**
     * color may be null. Only the label from the response envelope is returned.
     */
    suspend fun createChatLabel(name: String, color: String?) =
        api.createChatLabel(CreateChatLabelBody(name, color)).label

    /**
     * Reuses CreateChatLabelBody. Because color defaults to null, a rename that omits color sends
     * a null color.
     */
    suspend fun updateChatLabel(id: Long, name: String, color: String? = null) =
        api.updateChatLabel(id, CreateChatLabelBody(name, color)).label

    suspend fun deleteChatLabel(id: Long) = api.deleteChatLabel(id)

    /**
     * Sends the full set of label ids for the conversation, and an empty list is sent as it is.
     * Returns the labels from the response.
     */
    suspend fun syncConversationLabels(uuid: String, labelIds: List<Long>) =
        api.syncConversationLabels(uuid, SyncConversationLabelsBody(labelIds)).labels

    suspend fun chatLists() = api.chatLists().lists

    suspend fun chatListDetail(uuid: String) = api.chatList(uuid).list

    suspend fun conversation(uuid: String) = api.conversation(uuid).conversation

    suspend fun startDirect(
        phone: String? = null,
        email: String? = null,
        peerId: Long? = null,
        username: String? = null
    ): ConversationDto {
        // Blank identifiers are sent as null; a leading "@" is stripped from the username.
        val p = phone?.trim()?.takeIf { value -> value.isNotBlank() }
        val e = email?.trim()?.takeIf { value -> value.isNotBlank() }
        // Trimmed first, then the "@" is removed, then the blank check runs. Example: " @alice "
        // becomes "alice", while "@" alone becomes null.
        val u = username?.trim()?.removePrefix("@")?.takeIf { value -> value.isNotBlank() }
        // No identifier is required here. All four may be null in the same request.
        return api.startDirect(PhoneBody(phone = p, email = e, peerId = peerId, username = u)).conversation
    }

    suspend fun createGroup(
        title: String,
        phones: List<String>,
        peerIds: List<Long> = emptyList()
    ): ConversationDto =
        api.createGroup(CreateGroupBody(title.trim(), phones.map { it.trim() }, peerIds)).conversation

    /**
     * Only the title is trimmed and sent; the updated conversation is returned.
     */
    suspend fun updateGroupTitle(uuid: String, title: String): ConversationDto =
        api.updateGroup(uuid, UpdateGroupBody(title.trim())).conversation

    /**
     * Phones are trimmed. The whole ConversationWrap is returned rather than just the
     * conversation.
     */
    suspend fun addMembers(uuid: String, phones: List<String>): ConversationWrap =
        api.addMembers(uuid, AddMembersBody(phones.map { it.trim() }))

    suspend fun removeMember(uuid: String, memberId: Long) =
        api.removeMember(uuid, memberId)

    /**
     * The role string is passed exactly as given, with no local check against a list of roles.
     */
    suspend fun updateMemberRole(uuid: String, memberId: Long, role: String) =
        api.updateMemberRole(uuid, memberId, UpdateMemberRoleBody(role)).conversation

    suspend fun leaveGroup(uuid: String) = api.leaveGroup(uuid)

    suspend fun groupE2eeStatus(uuid: String) = api.groupE2eeStatus(uuid)

    /**
     * Every flag defaults to null. A caller sets only the flags it passes, and the rest go out as
     * null in the body.
     */
    suspend fun updateGroupPermissions(
        uuid: String,
        onlyAdminsCanMessage: Boolean? = null,
        onlyAdminsCanEditInfo: Boolean? = null,
        onlyAdminsCanAddMembers: Boolean? = null
    ) = api.updateGroupPermissions(
        uuid,
        GroupPermissionsBody(onlyAdminsCanMessage, onlyAdminsCanEditInfo, onlyAdminsCanAddMembers)
    ).conversation

    suspend fun dissolveGroup(uuid: String) = api.dissolveGroup(uuid)

    suspend fun messages(
        uuid: String,
        perPage: Int = 30,
        topicUuid: String? = null,
        beforeId: Long? = null,
    ): List<MessageDto> {
        // Same clamp as messagesAfter: the page size always ends up within 1..100.
        val safeLimit = perPage.coerceIn(1, 100)
        return api.messages(
            uuid = uuid,
            perPage = safeLimit,
            beforeId = beforeId?.takeIf { it > 0 },
            topicUuid = topicUuid?.takeIf { it.isNotBlank() && !it.startsWith("fallback-") },
        ).messages.also { fresh ->
            // Solo la vista general de la sala se guarda en local y en disco.
            if (topicUuid.isNullOrBlank()) {
                // Older pages are also upserted, so the local store grows as the user scrolls
                // back.
                localStore?.upsertMessages(uuid, fresh)
                // The disk cache is replaced only for the first page, and then holds just that
                // page. beforeId is tested before the takeIf filter: a value of 0 is left out of
                // the request but still skips this save.
                if (beforeId == null) {
                    diskCache?.saveMessages(uuid, fresh)
                }
            }
        }
    }

    /**
     * Página anterior a `beforeId`, pedida al servidor.
     */
    suspend fun olderMessages(
        uuid: String,
        beforeId: Long,
        perPage: Int = 30,
        topicUuid: String? = null,
    ): List<MessageDto> = messages(uuid, perPage, topicUuid, beforeId)

    /**
     * Local paging with no network: reads rows older than beforeCreatedAt from the local store.
     * Without a store the result is an empty list.
     */
    suspend fun olderMessagesFromRoom(
        conversationUuid: String,
        beforeCreatedAt: String,
        perPage: Int = 30,
    ): List<MessageDto> = withContext(Dispatchers.IO) {
        // perPage is passed without the 1..100 clamp that the network variants apply.
        localStore?.loadOlderMessages(conversationUuid, beforeCreatedAt, perPage) ?: emptyList()
    }

    suspend fun roomTopics(conversationUuid: String): RoomTopicsResponse =
        api.roomTopics(conversationUuid)

    suspend fun sendText(
        uuid: String,
        body: String,
        replyToUuid: String? = null,
        linkPreview: Map<String, Any?>? = null,
        mentionedUserIds: List<Long>? = null,
        extraPayload: Map<String, Any?>? = null,
        clientMsgId: String? = null,
    ): MessageDto = api.sendText(
        uuid,
        SendTextBody(
            body.trim(),
            clientMsgId = clientMsgId?.takeIf { it.isNotBlank() } ?: UUID.randomUUID().toString(),
            replyToUuid = replyToUuid,
            payload = buildMap {
                // Entries are added in order and extraPayload goes last, so its keys override
                // link_preview or mentioned_user_ids of the same name. With nothing added, takeIf
                // turns the empty map into a null payload.
                if (linkPreview != null) put("link_preview", linkPreview)
                // An empty mention list is treated like null and adds no key.
                if (!mentionedUserIds.isNullOrEmpty()) put("mentioned_user_ids", mentionedUserIds)
                extraPayload?.let { putAll(it) }
            }.takeIf { it.isNotEmpty() },
        ),
    ).message

    /**
     * Respuesta a una historia: texto + `payload.kind="status_reply"`.
     */
    suspend fun sendStatusReply(
        uuid: String,
        text: String,
        statusUuid: String?,
        statusType: String?,
        statusBody: String?,
        statusMediaUrl: String?,
        statusAuthor: String?,
    ): MessageDto = sendText(
        uuid,
        text,
        linkPreview = null,
        mentionedUserIds = null,
        extraPayload = mapOf(
            "kind" to "status_reply",
            "status_uuid" to statusUuid,
            "status_type" to statusType,
            "status_body" to statusBody,
            "status_media_url" to statusMediaUrl,
            "status_author" to statusAuthor,
        ),
    )

    /**
     * Reacción con emoji a una historia: mensaje con `body=emoji` +
     * `payload.kind="status_reaction"` y el snapshot de la historia.
     */
    suspend fun sendStatusReaction(
        uuid: String,
        emoji: String,
        statusUuid: String?,
        statusType: String?,
        statusBody: String?,
        statusMediaUrl: String?,
        statusAuthor: String?,
    ): MessageDto = sendText(
        uuid,
        emoji.trim(),
        linkPreview = null,
        mentionedUserIds = null,
        extraPayload = mapOf(
            "kind" to "status_reaction",
            "status_uuid" to statusUuid,
            "status_type" to statusType,
            "status_body" to statusBody,
            "status_media_url" to statusMediaUrl,
            "status_author" to statusAuthor,
        ),
    )

    /**
     * Envia un mensaje de tipo "ubicación" usando el modelo `kind=location`.
     * El body lleva el nombre del lugar y el payload las coordenadas.
     */
    suspend fun sendLocation(
        uuid: String,
        lat: Double,
        lng: Double,
        name: String,
        address: String? = null,
        replyToUuid: String? = null,
    ): MessageDto = api.sendText(
        uuid,
        SendTextBody(
            body = name,
            type = "location",
            clientMsgId = UUID.randomUUID().toString(),
            replyToUuid = replyToUuid,
            payload = buildMap {
                // The coordinates go only in the payload. The body carries the place name, which
                // is also repeated in the payload.
                put("lat", lat)
                put("lng", lng)
                put("name", name)
                // A null or blank address is left out of the payload.
                if (!address.isNullOrBlank()) put("address", address)
            },
        ),
    ).message

    /** "Compartir contacto" — contacto = nombre + teléfono opcional + correo opcional. */
    suspend fun sendContact(
        uuid: String,
        name: String,
        phone: String? = null,
        email: String? = null,
        replyToUuid: String? = null,
    ): MessageDto = api.sendText(
        uuid,
        SendTextBody(
            body = name,
            type = "contact",
            clientMsgId = UUID.randomUUID().toString(),
            replyToUuid = replyToUuid,
            payload = buildMap {
                // The name is not trimmed, unlike sendText. Each call creates a fresh clientMsgId,
                // so retrying after a failure produces a new client id.
                put("name", name)
                // A blank phone or email is left out rather than sent empty.
                if (!phone.isNullOrBlank()) put("phone", phone)
                if (!email.isNullOrBlank()) put("email", email)
            },
        ),
    ).message

    /**
     * Packaging only: the caller has already encrypted the text, and ciphertext becomes the
     * message body. The ratchet flag is always true. A blank or missing clientMsgId is replaced
     * with a random UUID, while a caller-supplied one is reused as given.
     */
    suspend fun sendEncrypted(
        uuid: String,
        ciphertext: String,
        nonce: String,
        recipientUserId: Long?,
        wireVersion: Int = 1,
        dhPub: String? = null,
        n: Int? = null,
        pn: Int? = null,
        sessionId: String? = null,
        replyToUuid: String? = null,
        recipientDeviceId: String? = null,
        deviceFanout: List<DeviceFanoutEnvelope>? = null,
        clientMsgId: String? = null,
    ): MessageDto = api.sendEncrypted(
        uuid,
        SendEncryptedBody(
            body = ciphertext,
            payload = EncryptedPayloadBody(
                nonce = nonce,
                recipientUserId = recipientUserId,
                recipientDeviceId = recipientDeviceId,
                wireVersion = wireVersion,
                dhPub = dhPub,
                n = n,
                pn = pn,
                sessionId = sessionId,
                deviceFanout = deviceFanout,
                ratchet = true,
            ),
            clientMsgId = clientMsgId?.takeIf { it.isNotBlank() } ?: UUID.randomUUID().toString(),
            replyToUuid = replyToUuid,
        ),
    ).message

    /**
     * The steps run in this order: the peer-key check, SEALING, reading and sealing the file,
     * building the JSON body, ratchet-encrypting that JSON for the peer, writing the sealed bytes
     * to a temp file, UPLOADING, and finally a chunked or single-request send. The ratchet
     * envelope protects the JSON that carries the seal, while the server receives only sealed
     * bytes.
     */
    suspend fun sendEncryptedMedia(
        uuid: String,
        plainFile: File,
        innerType: String,
        peerUserId: Long?,
        peerPublicKey: String?,
        myPrivateKey: String,
        ratchet: E2eeRatchetStore,
        caption: String?,
        mime: String?,
        replyToUuid: String?,
        viewOnce: Boolean,
        onPhase: ((E2eeMediaUpload.Phase) -> Unit)? = null,
    ): MessageDto {
        // Both a peer id and a non-blank public key are needed. error() throws
        // IllegalStateException before the file is read or the ratchet store is touched.
        if (peerUserId == null || peerPublicKey.isNullOrBlank()) {
            error(E2eeMediaUpload.missingPeerKeysMessage())
        }
        // Callbacks run synchronously on the calling coroutine. A null callback skips every phase
        // report.
        onPhase?.invoke(E2eeMediaUpload.Phase.SEALING)
        // The whole file is read into memory. The size sent later comes from this array, not from
        // File.length().
        val plainBytes = plainFile.readBytes()
        // Seal failures are rethrown with the user-facing message from E2eeMediaUpload, keeping
        // the original exception as the cause.
        val sealed = runCatching { E2eeMedia.sealBytes(plainBytes) }.getOrElse {
            throw IllegalStateException(E2eeMediaUpload.sealFailedMessage(), it)
        }
        // The JSON holds the seal together with the plain metadata (type, caption, mime, name,
        // size). This JSON, not the file bytes, is what encryptRatchet encrypts.
        val bodyJson = E2eeMedia.buildBodyJson(
            innerType = innerType,
            caption = caption,
            seal = sealed,
            mime = mime,
            fileName = plainFile.name,
            size = plainBytes.size.toLong(),
        )
        // The counter, session id and previous-chain value come from the ratchet store for this
        // peer before encryption, and the envelope carries them. Their n, pn and sessionId are
        // copied into the form fields below.
        val n = ratchet.nextSendN(peerUserId)
        val sessionId = ratchet.sessionId(peerUserId)
        val envelope = E2eeCrypto.encryptRatchet(
            plaintext = bodyJson,
            myPrivateKeyBase64 = myPrivateKey,
            peerPublicKeyBase64 = peerPublicKey,
            n = n,
            pn = ratchet.lastPn(peerUserId),
            sessionId = sessionId,
        )
        // The temp file is created beside the plain file, so that directory must be writable. If
        // parentFile is null, File.createTempFile uses the default temp directory.
        val encryptedFile = File.createTempFile("e2ee_media_", ".bin", plainFile.parentFile)
        // Only the sealed ciphertext is written, so the upload never contains the plaintext bytes.
        encryptedFile.writeBytes(sealed.ciphertext)

        // Every form field below is a text/plain part built through textBody.
        val textPlain = "text/plain".toMediaTypeOrNull()
        onPhase?.invoke(E2eeMediaUpload.Phase.UPLOADING)

        fun textBody(value: String) = value.toRequestBody(textPlain)

        try {
            // Large attachments are uploaded in chunks first and then referenced by their upload uuid.
            return if (ChunkedMediaUploader.shouldChunk(encryptedFile)) {
                // Chunks the encrypted temp file with a generic octet-stream type. It sits inside
                // try, so chunk failures are wrapped the same way and the temp file is still
                // deleted.
                val upload = chunkUploader.upload(
                    "encrypted",
                    encryptedFile,
                    "application/octet-stream",
                )
                // The form fields match the single-request branch except for the attachment
                // reference, so both lists must change together. clientMsgId is a fresh random
                // UUID on every call. Optional fields are passed as null when absent.
                api.sendEncryptedMediaWithUpload(
                    uuid = uuid,
                    type = textBody("encrypted"),
                    body = textBody(envelope.ciphertextBase64),
                    clientMsgId = textBody(UUID.randomUUID().toString()),
                    replyToUuid = replyToUuid?.let(::textBody),
                    alg = textBody("aes-256-gcm"),
                    nonce = textBody(envelope.nonceBase64),
                    recipientUserId = textBody(peerUserId.toString()),
                    recipientDeviceId = textBody("primary"),
                    wireVersion = textBody(envelope.version.toString()),
                    dhPub = envelope.dhPub?.let(::textBody),
                    n = envelope.n?.let { textBody(it.toString()) },
                    pn = envelope.pn?.let { textBody(it.toString()) },
                    sessionId = envelope.sessionId?.let(::textBody),
                    sealedSender = textBody("1"),
                    encryptedMedia = textBody("1"),
                    innerType = textBody(innerType),
                    fileName = textBody(plainFile.name),
                    mime = mime?.let(::textBody),
                    size = textBody(plainBytes.size.toString()),
                    viewOnce = if (viewOnce) textBody("1") else null,
                    mediaUploadUuid = textBody(upload.uploadUuid),
                ).message
            } else {
                // The part name is encrypted_blob and the part file name is fixed as media.bin.
                // The real name travels only in the fileName field.
                val ciphertextPart = MultipartBody.Part.createFormData(
                    "encrypted_blob",
                    "media.bin",
                    encryptedFile.asRequestBody("application/octet-stream".toMediaTypeOrNull()),
                )
                // recipientDeviceId is always "primary" in both branches. viewOnce is sent only
                // when true, and optional envelope fields are sent only when the envelope has
                // them.
                api.sendEncryptedMedia(
                    uuid = uuid,
                    type = textBody("encrypted"),
                    body = textBody(envelope.ciphertextBase64),
                    clientMsgId = textBody(UUID.randomUUID().toString()),
                    replyToUuid = replyToUuid?.let(::textBody),
                    alg = textBody("aes-256-gcm"),
                    nonce = textBody(envelope.nonceBase64),
                    recipientUserId = textBody(peerUserId.toString()),
                    recipientDeviceId = textBody("primary"),
                    wireVersion = textBody(envelope.version.toString()),
                    dhPub = envelope.dhPub?.let(::textBody),
                    n = envelope.n?.let { textBody(it.toString()) },
                    pn = envelope.pn?.let { textBody(it.toString()) },
                    sessionId = envelope.sessionId?.let(::textBody),
                    sealedSender = textBody("1"),
                    encryptedMedia = textBody("1"),
                    innerType = textBody(innerType),
                    fileName = textBody(plainFile.name),
                    mime = mime?.let(::textBody),
                    size = textBody(plainBytes.size.toString()),
                    viewOnce = if (viewOnce) textBody("1") else null,
                    encryptedBlob = ciphertextPart,
                ).message
            }
        } catch (e: Throwable) {
            // Any failure here, including HTTP errors, reaches the caller as an
            // IllegalStateException carrying E2eeMediaUpload.userMessage, with the original as its
            // cause.
            throw IllegalStateException(E2eeMediaUpload.userMessage(e), e)
        } finally {
            // Deletes the temp file after success and after failure alike.
            encryptedFile.delete()
        }
    }

    /**
     * Throws IllegalStateException("No keys published") when the response carries no keys.
     * peerKeyBundle returns the whole response, nulls included.
     */
    suspend fun peerKeys(userId: Long) =
        api.peerKeys(userId).keys ?: error("No keys published")

    suspend fun peerKeyBundle(userId: Long) = api.peerKeys(userId)

    suspend fun getIdentityTrust(userId: Long) = api.getIdentityTrust(userId)

    /**
     * safetyNumberDigits is optional and is passed through as null when absent.
     */
    suspend fun markIdentityTrusted(
        userId: Long,
        identityKey: String,
        safetyNumberDigits: String? = null,
    ) = api.putIdentityTrust(
        userId,
        IdentityTrustBody(identityKey, safetyNumberDigits),
    )

    suspend fun clearIdentityTrust(userId: Long) = api.deleteIdentityTrust(userId)

    suspend fun publishE2eeKeys(store: E2eeKeyStore) {
        // Whether anything is uploaded is decided inside the key store; this method only supplies
        // the api.
        store.publishIfNeeded(api)
    }

    /** Sync the ratchet session with this peer to the server. */
    suspend fun syncE2eeSession(
        ratchet: E2eeRatchetStore,
        peerId: Long,
        myPrivateKeyBase64: String,
        peerPublicKeyBase64: String,
        deviceId: String = "primary",
    ): Boolean = ratchet.syncToServer(
        api = api,
        peerId = peerId,
        myPrivateKeyBase64 = myPrivateKeyBase64,
        peerPublicKeyBase64 = peerPublicKeyBase64,
        deviceId = deviceId,
    )

    /** Clear the local ratchet for this peer, then reset the session on the server. */
    suspend fun resetE2eePeerSession(
        ratchet: E2eeRatchetStore,
        peerId: Long,
    ): ResetPeerSessionResponse {
        // The local ratchet is cleared before the server call. If resetPeerSession throws, the
        // local state is already gone.
        ratchet.recoverPeerLocally(peerId)
        return api.resetPeerSession(peerId)
    }

    /** Pull remote session copies from server and apply to local E2EE store. */
    suspend fun companionPullSessions(
        ratchet: E2eeRatchetStore,
        myPrivateKeyBase64: String,
        preferRemote: Boolean = false,
        localDeviceId: String? = null,
    ): CompanionSessionSync.Result = CompanionSessionSync.pullAndApply(
        api = api,
        ratchet = ratchet,
        myPrivateKeyBase64 = myPrivateKeyBase64,
        peerPublicResolver = { peerId ->
            runCatching { api.peerKeys(peerId).keys?.identityKey }.getOrNull()
        },
        preferRemote = preferRemote,
        localDeviceId = localDeviceId,
    )

    /**
     * Each share gets a fresh random clientMsgId.
     */
    suspend fun shareCatalog(uuid: String, catalogUuid: String): MessageDto =
        api.shareCatalog(
            uuid,
            ShareCatalogBody(catalogUuid = catalogUuid, clientMsgId = UUID.randomUUID().toString()),
        ).message

    suspend fun sendImage(
        uuid: String,
        file: File,
        caption: String?,
        replyToUuid: String? = null,
        viewOnce: Boolean = false,
        clientMsgId: String = UUID.randomUUID().toString(),
    ): MessageDto {
        // Takes the mime from the file, with image/webp as the fallback.
        val mime = UriFileHelper.mimeForFile(file, "image/webp")
        // The caption is trimmed, and a blank caption sends no body part.
        val captionBody = caption?.trim()?.takeIf { it.isNotEmpty() }?.toRequestBody("text/plain".toMediaType())
        val clientIdBody = clientMsgId.toRequestBody("text/plain".toMediaType())
        val replyBody = replyToUuid?.toRequestBody("text/plain".toMediaType())
        // The view-once flag is sent as "1" only when true; otherwise the part is left out.
        val viewOnceBody = if (viewOnce) "1".toRequestBody("text/plain".toMediaType()) else null

        // Small files go in one multipart request under the "image" field.
        if (!ChunkedMediaUploader.shouldChunk(file)) {
            val typeBody = "image".toRequestBody("text/plain".toMediaType())
            val part = MultipartBody.Part.createFormData(
                "image",
                file.name.ifBlank { "image.webp" },
                file.asRequestBody(mime.toMediaType()),
            )
            return api.sendImage(
                uuid,
                type = typeBody,
                body = captionBody,
                clientMsgId = clientIdBody,
                replyToUuid = replyBody,
                viewOnce = viewOnceBody,
                image = part,
            ).message
        }

        // Large files are uploaded in chunks first, then sent by upload id.
        Log.i(
            "ChatRepository",
            "CF-T53m sendImage chunked bytes=${file.length()} threshold=${ChunkedMediaUploader.thresholdBytes()}",
        )
        // Large files are uploaded first, and the message then points at them through
        // mediaUploadUuid.
        val upload = chunkUploader.upload(kind = "image", file = file, mime = mime)
        val typeBody = "image".toRequestBody("text/plain".toMediaType())
        val uploadBody = upload.uploadUuid.toRequestBody("text/plain".toMediaType())

        // Sends the same caption, client id, reply and view-once parts as the direct branch. The
        // clientMsgId is the caller's value when one is passed, so both branches reuse the same
        // id.
        return api.sendMessageWithUpload(
            uuid = uuid,
            type = typeBody,
            mediaUploadUuid = uploadBody,
            body = captionBody,
            clientMsgId = clientIdBody,
            replyToUuid = replyBody,
            viewOnce = viewOnceBody,
        ).message
    }

    suspend fun sendStickerEmoji(
        uuid: String,
        emoji: String,
        replyToUuid: String? = null,
    ): MessageDto {
        // The emoji is the message body with type "sticker" and is not trimmed. No file is
        // involved.
        val body = SendTextBody(
            body = emoji,
            type = "sticker",
            clientMsgId = UUID.randomUUID().toString(),
            replyToUuid = replyToUuid,
        )
        return api.sendText(uuid, body).message
    }

    suspend fun sendStickerImage(
        uuid: String,
        file: File,
        replyToUuid: String? = null,
        isAnimated: Boolean = false,
    ): MessageDto {
        // Sticker images always use one multipart request, whatever the file size, and never
        // view-once.
        val typeBody = "sticker".toRequestBody("text/plain".toMediaType())
        val clientIdBody = UUID.randomUUID().toString().toRequestBody("text/plain".toMediaType())
        val replyBody = replyToUuid?.toRequestBody("text/plain".toMediaType())
        // The animated flag is sent as "1" only when true.
        val animatedBody = if (isAnimated) "1".toRequestBody("text/plain".toMediaType()) else null
        val mime = UriFileHelper.mimeForFile(file, "image/webp")
        val part = MultipartBody.Part.createFormData(
            "image",
            file.name.ifBlank { "sticker.webp" },
            file.asRequestBody(mime.toMediaType()),
        )
        return api.sendImage(
            uuid,
            type = typeBody,
            body = null,
            clientMsgId = clientIdBody,
            replyToUuid = replyBody,
            viewOnce = null,
            isAnimated = animatedBody,
            image = part,
        ).message
    }

    suspend fun sendGif(
        uuid: String,
        file: File,
        replyToUuid: String?
    ): MessageDto {
        // GIFs are sent with type "image" plus the animated flag and an image/gif part type,
        // whatever the file's real content.
        val resp = api.sendImage(
            uuid = uuid,
            type = "image".toRequestBody("text/plain".toMediaTypeOrNull()),
            clientMsgId = UUID.randomUUID().toString().toRequestBody("text/plain".toMediaTypeOrNull()),
            replyToUuid = replyToUuid?.toRequestBody("text/plain".toMediaTypeOrNull()),
            body = null,
            isAnimated = "1".toRequestBody("text/plain".toMediaTypeOrNull()),
            image = MultipartBody.Part.createFormData(
                "image",
                file.name.ifBlank { "clip.gif" }.let { if (it.endsWith(".gif", true)) it else "$it.gif" },
                file.asRequestBody("image/gif".toMediaTypeOrNull())
            )
        )
        return resp.message
    }

    suspend fun sendVoice(
        uuid: String,
        file: File,
        durationMs: Long? = null,
        replyToUuid: String? = null,
        viewOnce: Boolean = false,
        clientMsgId: String = UUID.randomUUID().toString()
    ): MessageDto {
        // Use the file's own mime, falling back to audio/mp4.
        val voiceMime = UriFileHelper.mimeForFile(file, "audio/mp4")
        // Large recordings go through the chunked upload and are then sent by upload uuid with the
        // same duration, reply and view-once fields.
        if (ChunkedMediaUploader.shouldChunk(file)) {
            android.util.Log.i(
                "ChatRepository",
                "CF-T53m sendVoice chunked bytes=${file.length()} threshold=${ChunkedMediaUploader.thresholdBytes()}"
            )
            val mediaUuid = chunkUploader.upload("voice", file, voiceMime)
            val resp = api.sendMessageWithUpload(
                uuid = uuid,
                type = "voice".toRequestBody("text/plain".toMediaTypeOrNull()),
                mediaUploadUuid = mediaUuid.uploadUuid.toRequestBody("text/plain".toMediaTypeOrNull()),
                clientMsgId = clientMsgId.toRequestBody("text/plain".toMediaTypeOrNull()),
                replyToUuid = replyToUuid?.toRequestBody("text/plain".toMediaTypeOrNull()),
                durationMs = durationMs?.toString()?.toRequestBody("text/plain".toMediaTypeOrNull()),
                viewOnce = if (viewOnce) "1".toRequestBody("text/plain".toMediaTypeOrNull()) else null
            )
            return resp.message
        }
        // The direct branch posts the file under the "voice" field.
        val resp = api.sendVoice(
            uuid = uuid,
            type = "voice".toRequestBody("text/plain".toMediaTypeOrNull()),
            clientMsgId = clientMsgId.toRequestBody("text/plain".toMediaTypeOrNull()),
            durationMs = durationMs?.toString()?.toRequestBody("text/plain".toMediaTypeOrNull()),
            replyToUuid = replyToUuid?.toRequestBody("text/plain".toMediaTypeOrNull()),
            viewOnce = if (viewOnce) "1".toRequestBody("text/plain".toMediaTypeOrNull()) else null,
            // Send with the file's mime and an .m4a file name.
            voice = MultipartBody.Part.createFormData(
                "voice",
                if (file.name.endsWith(".m4a", true)) file.name
                else if (file.name.endsWith(".mp4", true)) file.nameWithoutExtension + ".m4a"
                else file.nameWithoutExtension + ".m4a",
                file.asRequestBody(voiceMime.toMediaTypeOrNull())
            )
        )
        return resp.message
    }

    /**
     * Mirrors sendVoice but with the `video` multipart key and an optional caption.
     */
    suspend fun sendVideo(
        uuid: String,
        file: File,
        caption: String? = null,
        replyToUuid: String? = null,
        viewOnce: Boolean = false,
        clientMsgId: String = UUID.randomUUID().toString()
    ): MessageDto {
        // Use the file's own mime, falling back to video/mp4.
        val videoMime = UriFileHelper.mimeForFile(file, "video/mp4")
        // Same size switch as sendVoice, with type "video" and an optional caption in place of a
        // duration.
        if (ChunkedMediaUploader.shouldChunk(file)) {
            android.util.Log.i(
                "ChatRepository",
                "CF-T53m sendVideo chunked bytes=${file.length()} threshold=${ChunkedMediaUploader.thresholdBytes()}"
            )
            val mediaUuid = chunkUploader.upload("video", file, videoMime)
            val resp = api.sendMessageWithUpload(
                uuid = uuid,
                type = "video".toRequestBody("text/plain".toMediaTypeOrNull()),
                mediaUploadUuid = mediaUuid.uploadUuid.toRequestBody("text/plain".toMediaTypeOrNull()),
                body = caption?.trim()
                    ?.takeIf { it.isNotEmpty() }
                    ?.toRequestBody("text/plain".toMediaTypeOrNull()),
                clientMsgId = clientMsgId.toRequestBody("text/plain".toMediaTypeOrNull()),
                replyToUuid = replyToUuid?.toRequestBody("text/plain".toMediaTypeOrNull()),
                viewOnce = if (viewOnce) "1".toRequestBody("text/plain".toMediaTypeOrNull()) else null
            )
            return resp.message
        }
        val resp = api.sendVideo(
            uuid = uuid,
            type = "video".toRequestBody("text/plain".toMediaTypeOrNull()),
            body = caption
                ?.trim()
                ?.takeIf { it.isNotEmpty() }
                ?.toRequestBody("text/plain".toMediaTypeOrNull()),
            clientMsgId = clientMsgId.toRequestBody("text/plain".toMediaTypeOrNull()),
            replyToUuid = replyToUuid?.toRequestBody("text/plain".toMediaTypeOrNull()),
            viewOnce = if (viewOnce) "1".toRequestBody("text/plain".toMediaTypeOrNull()) else null,
            video = MultipartBody.Part.createFormData(
                "video",
                file.name,
                file.asRequestBody(videoMime.toMediaTypeOrNull())
            )
        )
        return resp.message
    }

    /**
     * Round video note: same multipart shape as sendVideo, sent with type `video_note`.
     */
    suspend fun sendVideoNote(
        uuid: String,
        file: File,
        durationMs: Long? = null,
        replyToUuid: String? = null
    ): MessageDto {
        // Video notes are never chunked and never view-once. They carry no caption but may carry a
        // duration, and a blank name becomes video_note.mp4.
        val resp = api.sendVideo(
            uuid = uuid,
            type = "video_note".toRequestBody("text/plain".toMediaTypeOrNull()),
            body = null,
            clientMsgId = UUID.randomUUID().toString().toRequestBody("text/plain".toMediaTypeOrNull()),
            replyToUuid = replyToUuid?.toRequestBody("text/plain".toMediaTypeOrNull()),
            durationMs = durationMs
                ?.toString()
                ?.toRequestBody("text/plain".toMediaTypeOrNull()),
            viewOnce = null,
            video = MultipartBody.Part.createFormData(
                "video",
                file.name.ifBlank { "video_note.mp4" },
                file.asRequestBody(
                    UriFileHelper
                        .mimeForFile(file, "video/mp4")
                        .toMediaTypeOrNull()
                )
            )
        )
        return resp.message
    }

    /**
     * Sends any file as a document.
     */
    suspend fun sendDocument(
        uuid: String,
        file: File,
        replyToUuid: String? = null,
        clientMsgId: String = UUID.randomUUID().toString(),
        fileName: String = file.name,
    ): MessageDto {
        // Always one multipart request, with no chunked path and no caption. fileName overrides
        // the name the server receives, while the bytes still come from file. The mime falls back
        // to application/octet-stream.
        val resp = api.sendDocument(
            uuid = uuid,
            type = "document".toRequestBody("text/plain".toMediaTypeOrNull()),
            clientMsgId = clientMsgId.toRequestBody("text/plain".toMediaTypeOrNull()),
            replyToUuid = replyToUuid?.toRequestBody("text/plain".toMediaTypeOrNull()),
            document = MultipartBody.Part.createFormData(
                "document",
                fileName,
                file.asRequestBody(
                    UriFileHelper.mimeForFile(file, "application/octet-stream").toMediaTypeOrNull()
                )
            )
        )
        return resp.message
    }

    /*
     * Remote messaging calls: messages, polls, events, invites, join requests
     * and conversation actions, passed through to [MessengerApi].
     */
    suspend fun deleteMessage(messageUuid: String, scope: String = "everyone"): MessageResponse =
        api.deleteMessage(messageUuid, DeleteMessageBody(scope))

    /**
     * A single call forwards the message to every conversation in the list.
     */
    suspend fun forwardMessage(
        messageUuid: String,
        conversationUuids: List<String>,
    ): MessagesForwardResponse =
        api.forwardMessage(messageUuid, ForwardMessageBody(conversationUuids))

    /**
     * Returns the message's reaction list from the response, not the whole message.
     */
    suspend fun reactMessage(
        messageUuid: String,
        emoji: String,
    ): List<MessageReactionDto> =
        api.reactMessage(messageUuid, ReactMessageBody(emoji = emoji)).reactions

    /** Transcribe a voice note; [force] is only sent when true. */
    suspend fun transcribeVoice(messageUuid: String, force: Boolean = false): VoiceTranscriptResponse =
        api.transcribeVoice(messageUuid, TranscribeVoiceBody(force = if (force) true else null))

    /** Fetch the transcript of a voice note. */
    suspend fun voiceTranscript(messageUuid: String): VoiceTranscriptResponse =
        api.voiceTranscript(messageUuid)

    /** Edit a message and return the updated [MessageDto]. */
    suspend fun editMessage(messageUuid: String, body: String): MessageDto =
        api.editMessage(messageUuid, EditMessageBody(body = body)).message

    /** Send a poll into a conversation. Returns the created message DTO. */
    suspend fun sendPoll(
        uuid: String,
        question: String,
        options: List<String>,
        allowMultiple: Boolean = false,
    ): MessageDto =
        api.sendPoll(
            uuid,
            SendPollBody(
                question = question,
                options = options,
                pollAllowMultiple = allowMultiple,
                clientMsgId = UUID.randomUUID().toString(),
            ),
        ).message

    /** Send an event into a conversation. Returns the created message DTO. */
    suspend fun sendEvent(
        uuid: String,
        title: String,
        description: String? = null,
        startsAt: String? = null,
        location: String? = null,
    ): MessageDto =
        api.sendEvent(
            uuid,
            SendEventBody(
                title = title,
                eventDescription = description,
                startsAt = startsAt,
                eventLocation = location,
                clientMsgId = UUID.randomUUID().toString(),
            ),
        ).message

    /** Vote on a poll message. Returns the updated message DTO. */
    suspend fun votePoll(messageUuid: String, optionId: String): MessageDto =
        api.votePoll(messageUuid, VotePollBody(optionId)).message

    /** Set or clear the caller's RSVP on an event message. */
    suspend fun rsvpEvent(messageUuid: String, response: String?): MessageDto =
        api.rsvpEvent(messageUuid, RsvpEventBody(response)).message

    // ── Invites ──────────────────────────────────────────────────────────────

    /** Get (or rotate) a group chat-link invite. */
    suspend fun inviteLink(uuid: String, rotate: Boolean = false): InviteLinkResponse =
        api.inviteLink(uuid, InviteLinkBody(if (rotate) true else null))

    /** Enable/disable the chat-link invite. */
    suspend fun setInviteEnabled(uuid: String, enabled: Boolean): InviteLinkResponse =
        api.setInviteEnabled(uuid, InviteEnabledBody(enabled))

    /** Join a group by its chat-link token. */
    suspend fun joinInvite(token: String): JoinInviteResponse =
        api.joinInvite(JoinInviteBody(token = token))

    // ── Membership approvals ─────────────────────────────────────────────────

    /** Set a group's membership mode. */
    suspend fun setMembershipMode(uuid: String, mode: String): MembershipModeResponse =
        api.setMembershipMode(uuid, MembershipModeBody(mode = mode))

    /** List join requests for a group. */
    suspend fun listJoinRequests(uuid: String): List<GroupJoinRequestDto> =
        api.listJoinRequests(uuid).joinRequests

    /**
     * Approves join request requestId for group uuid, returning the action response as-is.
     */
    suspend fun approveJoinRequest(uuid: String, requestId: Long): JoinRequestActionResponse =
        api.approveJoinRequest(uuid, requestId)

    suspend fun rejectJoinRequest(uuid: String, requestId: Long): JoinRequestActionResponse =
        api.rejectJoinRequest(uuid, requestId)

    /**
     * Marks the whole conversation read; no per-message list is sent.
     */
    suspend fun markRead(uuid: String): MarkReadResponse = api.markRead(uuid)

    /** Presence heartbeat, optionally for the open [conversationUuid]. */
    suspend fun heartbeat(conversationUuid: String? = null): HeartbeatResponse =
        api.heartbeat(HeartbeatBody(conversationUuid))

    /** Confirm delivery of a message to the server. */
    suspend fun markDelivered(messageUuid: String): MessageWrap =
        api.markDelivered(messageUuid)

    /** Fetch a single message by uuid as the server holds it. */
    suspend fun getMessage(messageUuid: String): MessageDto =
        api.getMessage(messageUuid).message

    /**
     * Sends the typing state flag as given, with no local throttling.
     */
    suspend fun typing(uuid: String, isTyping: Boolean): TypingResponse =
        api.typing(uuid, TypingBody(isTyping))

    /**
     * Mute or unmute a conversation. [duration] or [mutedUntil] may limit
     * how long the mute lasts.
     */
    suspend fun muteConversation(
        uuid: String,
        muted: Boolean,
        duration: String? = null,
        mutedUntil: String? = null,
    ): MuteConversationResponse =
        api.muteConversation(uuid, MuteConversationBody(muted, duration, mutedUntil))

    /** Mark a conversation read (false) or unread (true). */
    suspend fun markConversationUnread(uuid: String, unread: Boolean): MarkUnreadResponse =
        api.markConversationUnread(uuid, MarkUnreadBody(unread))

    // ── Moderation ───────────────────────────────────────────────────────────

    /** Block the other participant of a conversation. */
    suspend fun blockByConversation(conversationUuid: String): MessengerUserDto? =
        api.blockUser(BlockBody(conversationUuid = conversationUuid)).user

    /** File a report; [alsoBlock] is only sent when true. */
    suspend fun report(
        reason: String,
        reportedUserId: Long? = null,
        conversationUuid: String? = null,
        messageUuid: String? = null,
        roomUuid: String? = null,
        details: String? = null,
        alsoBlock: Boolean = false,
    ): ReportWrap =
        api.report(
            ReportBody(
                reason = reason,
                details = details,
                reportedUserId = reportedUserId,
                messageUuid = messageUuid,
                conversationUuid = conversationUuid,
                roomUuid = roomUuid,
                alsoBlock = if (alsoBlock) true else null,
            ),
        )

    suspend fun reportReasons(): ReportReasonsResponse = api.reportReasons()

    /**
     * The phone is trimmed before lookup. The other PhoneBody fields keep their defaults.
     */
    suspend fun lookup(phone: String): LookupResponse = api.lookup(PhoneBody(phone.trim()))

    /**
     * timerSeconds is passed as-is, with no local range check.
     */
    suspend fun setDisappearing(uuid: String, timerSeconds: Int) =
        api.setDisappearing(uuid, DisappearingBody(timerSeconds))

    /**
     * confirm is always sent as true, so any user confirmation must happen before this is called.
     */
    suspend fun clearChat(uuid: String, deleteMedia: Boolean = false) =
        api.clearConversation(uuid, ClearConversationBody(deleteMedia = deleteMedia, confirm = true))

    suspend fun lockChatRemote(uuid: String) = api.lockChat(uuid)
    suspend fun unlockChatRemote(uuid: String) = api.unlockChat(uuid)
    /**
     * Sends the full set of locked uuids, copied into a list, as one replacement.
     */
    suspend fun syncChatLocksRemote(uuids: Collection<String>) = api.replaceChatLocks(ChatLocksBody(uuids.toList()))

    /**
     * The body is trimmed and sendAtIso is passed unchanged. Returns the scheduled item.
     */
    suspend fun scheduleMessage(uuid: String, body: String, sendAtIso: String, replyToUuid: String? = null) =
        api.scheduleMessage(uuid, ScheduleMessageBody(body.trim(), sendAtIso, replyToUuid)).scheduled

    suspend fun listScheduled(uuid: String) = api.listScheduled(uuid).scheduled

    suspend fun cancelScheduled(scheduledUuid: String) = api.cancelScheduled(scheduledUuid).scheduled

    /**
     * At most limit messages are requested, 2000 by default.
     */
    suspend fun exportChat(uuid: String, limit: Int = 2000) = api.exportConversation(uuid, ExportConversationBody(limit))

    suspend fun openViewOnce(messageUuid: String) = api.openViewOnce(messageUuid)

    suspend fun reportViewOnceScreenshot(messageUuid: String) = api.reportViewOnceScreenshot(messageUuid)

    /**
     * Returns null when the response carries no preview.
     */
    suspend fun linkPreview(url: String): LinkPreviewDto? = api.linkPreview(LinkPreviewBody(url)).preview

    suspend fun translate(text: String, targetLang: String, sourceLang: String? = null): TranslateResultDto? =
        api.translate(TranslateBody(text, targetLang, sourceLang)).translation

    suspend fun backupStatus() = api.backupStatus()

    suspend fun backupUpdatePrefs(frequency: String? = null, includeVideos: Boolean? = null) =
        api.backupUpdatePrefs(BackupPrefsBody(frequency = frequency, includeVideos = includeVideos))

    suspend fun backupExport(store: Boolean = true, includeVideos: Boolean? = null) =
        api.backupExport(BackupExportBody(store = store, includeVideos = includeVideos))

    // Downloads the backup into the cache directory and returns the written file.
    suspend fun backupDownloadToCache(context: Context): File {
        // Downloads the backup body from the API.
        val body = api.backupDownload()
        // mkdirs' result is ignored; if the directory cannot be created, opening the output stream
        // fails instead.
        val dir = File(context.cacheDir, "backups").apply { mkdirs() }
        // A fixed file name, so each download overwrites the previous one.
        val file = File(dir, "qualeno-chat-restore.bin")
        // Both use blocks close their streams even when the copy throws.
        body.byteStream().use { input ->
            file.outputStream().use { output -> input.copyTo(output) }
        }
        return file
    }

    /**
     * The backup can be chosen by numeric id or by uuid. Both default to null.
     */
    suspend fun backupRestore(backupId: Long? = null, backupUuid: String? = null) =
        api.backupRestore(BackupRestoreBody(backupId = backupId, backupUuid = backupUuid))

    /**
     * Returns the chat message created for the payment request, which may be null.
     */
    suspend fun requestPeerPayment(conversationUuid: String, amount: Double, note: String? = null): MessageDto? =
        api.requestPeerPayment(conversationUuid, PeerPaymentCreateBody(amount, note)).chatMessage

    suspend fun sendPeerPayment(conversationUuid: String, amount: Double, note: String? = null): MessageDto? =
        api.sendPeerPayment(conversationUuid, PeerPaymentCreateBody(amount, note)).chatMessage

    suspend fun payPeerPayment(paymentUuid: String) = api.payPeerPayment(paymentUuid)

    suspend fun declinePeerPayment(paymentUuid: String) = api.declinePeerPayment(paymentUuid)

    suspend fun cancelPeerPayment(paymentUuid: String) = api.cancelPeerPayment(paymentUuid)

    /**
     * filter defaults to "all" and limit to 50.
     */
    suspend fun paymentHistory(filter: String = "all", limit: Int = 50) = api.paymentHistory(filter = filter, limit = limit)

    /*
     * Thin pass-through over MessengerApi that unwraps response envelopes. No retries, validation or
     * caching happen here, and API exceptions reach the caller unchanged.
     */
    // ── Wallet & payments ───────────────────────────────

    suspend fun paymentReceipt(paymentUuid: String): PeerPaymentDto? =
        api.paymentReceipt(paymentUuid).payment

    /**
     * The wallet may be null in the response.
     */
    suspend fun wallet(): WalletDto? = api.wallet().wallet

    suspend fun walletTopUpCheckout(amount: Double): WalletTopUpCheckoutResponse =
        api.walletTopUpCheckout(TopUpBody(amount))

    /**
     * Every identifier except topupUuid is optional and is sent as null when absent.
     */
    suspend fun walletTopUpConfirm(
        topupUuid: String,
        sandboxToken: String? = null,
        checkoutSessionId: String? = null,
        paymentIntentId: String? = null,
    ): WalletTopUpCheckoutResponse = api.walletTopUpConfirm(
        WalletTopUpConfirmBody(
            topupUuid = topupUuid,
            sandboxToken = sandboxToken,
            checkoutSessionId = checkoutSessionId,
            paymentIntentId = paymentIntentId,
        ),
    )

    // Falls back from results to hits to messages, whichever is non-empty first.
    suspend fun searchMessages(
        q: String,
        limit: Int = 40,
        filter: String? = null,
        conversationUuid: String? = null,
    ): List<MessageSearchHitDto> {
        // The three lists are tried in order. Example: results empty and hits holding 3 returns
        // those 3; all three empty returns the empty messages list.
        val res = api.searchMessages(q, limit, filter, conversationUuid)
        return res.results.ifEmpty { res.hits }.ifEmpty { res.messages }
    }

    /**
     * type defaults to "all" and limit to 120.
     */
    suspend fun conversationMedia(uuid: String, type: String = "all", limit: Int = 120) =
        api.conversationMedia(uuid, type, limit)

    suspend fun searchGifs(q: String, limit: Int = 20) = api.searchGifs(q, limit)

    suspend fun pinMessage(conversationUuid: String, messageUuid: String): ConversationDto =
        api.pinMessage(conversationUuid, messageUuid).conversation

    /**
     * messageUuid defaults to null.
     */
    suspend fun unpinMessage(conversationUuid: String, messageUuid: String? = null): ConversationDto =
        api.unpinMessage(conversationUuid, messageUuid).conversation

    suspend fun updateGroupDescription(conversationUuid: String, description: String): ConversationDto =
        api.updateGroupDescription(conversationUuid, GroupDescriptionBody(description)).conversation

    suspend fun exportWithMedia(conversationUuid: String, limit: Int = 2000) =
        api.exportWithMedia(conversationUuid, ExportLimitBody(limit))

    suspend fun createTransferCode(): TransferCodeResponse = api.createTransferCode()

    suspend fun claimTransferCode(code: String): TransferClaimResponse =
        api.claimTransferCode(TransferClaimBody(code))

    suspend fun setAccountPin(pin: String, recoveryCode: String? = null, recoveryHint: String? = null) =
        api.setAccountPin(AccountPinBody(pin, recoveryCode, recoveryHint))

    suspend fun changeAccountPin(
        currentPin: String,
        pin: String,
        recoveryCode: String? = null,
        recoveryHint: String? = null,
    ): TwoStepWrap =
        api.changeAccountPin(
            AccountPinChangeBody(
                currentPin = currentPin,
                pin = pin,
                recoveryCode = recoveryCode,
                recoveryHint = recoveryHint,
            ),
        )

    /**
     * Only an explicit true counts as valid, so a null valid field returns false.
     */
    suspend fun verifyAccountPin(pin: String): Boolean =
        api.verifyAccountPin(AccountPinBody(pin)).valid == true

    suspend fun removeAccountPin(pin: String) = api.clearAccountPin(AccountPinBody(pin))

    /**
     * The recovery code and the new PIN are sent together in one request.
     */
    suspend fun recoverAccountPin(recoveryCode: String, newPin: String) =
        api.recoverAccountPin(RecoverAccountPinBody(recoveryCode, newPin))

    suspend fun getTwoStep(): TwoStepDto? = api.getTwoStep().twoStep

    /**
     * Only the login-alerts flag is sent; the updated two-step settings come back and may be null.
     */
    suspend fun updateLoginAlerts(enabled: Boolean): TwoStepDto? =
        api.updateTwoStep(TwoStepUpdateBody(enabled)).twoStep

    suspend fun securitySessions() = api.securitySessions()

    suspend fun revokeSecuritySession(id: Long) = api.revokeSecuritySession(id)

    suspend fun beginPasskeyRegistration(): PasskeyOptionsResponse = api.beginPasskeyRegistration()

    suspend fun beginPasskeyAssertion(): PasskeyOptionsResponse = api.beginPasskeyAssertion()

    /** Registers a passkey under [label] alone (PasskeyRegisterDialog), the other fields left to the server. */
    suspend fun registerPasskey(label: String?): PasskeyRegisterResponse =
        api.registerPasskey(PasskeyRegisterBody(label = label))

    /**
     * The constructor arguments are positional, so they depend on PasskeyRegisterBody's parameter
     * order. Any change to that class's shape must be mirrored here.
     */
    suspend fun registerPasskey(
        label: String?,
        credentialId: String,
        publicKey: String,
        attestationFormat: String?,
        transports: List<String>,
        rpId: String,
        userHandle: String?,
        deviceModel: String?,
        aaguid: String?,
        clientDataJson: String?,
        attestationObject: String?,
        registrationResponseJson: String?,
    ): PasskeyRegisterResponse {
        return api.registerPasskey(
            PasskeyRegisterBody(
                label,
                credentialId,
                publicKey,
                attestationFormat,
                attestationFormat,
                transports,
                rpId,
                userHandle,
                deviceModel,
                aaguid,
                0,
                clientDataJson,
                attestationObject,
                registrationResponseJson,
            ),
        )
    }

    suspend fun assertPasskey(
        credentialId: String,
        clientDataJson: String? = null,
        authenticatorData: String? = null,
        signature: String? = null,
        assertionResponseJson: String? = null,
    ): PasskeyAssertResponse {
        // Positional arguments again, so the order must follow PasskeyAssertBody's constructor.
        return api.assertPasskey(
            PasskeyAssertBody(
                credentialId,
                credentialId,
                clientDataJson,
                authenticatorData,
                signature,
                assertionResponseJson,
            ),
        )
    }

    suspend fun deletePasskey(id: String): PasskeyRegisterResponse = api.deletePasskey(id)

    suspend fun notifyNewDevice(deviceLabel: String, excludeToken: String?): NewDeviceNotifyResponse =
        api.notifyNewDevice(NewDeviceNotifyBody(deviceLabel, excludeToken))

    suspend fun getPrivacy(): PrivacyDto? = api.getPrivacy().privacy


    /**
     * Each new name wins over its alias: lastSeenAudience over lastSeen, appearOffline over
     * hideOnlineStatus, and defaultDisappearingSeconds over defaultTtlSecs. Example: lastSeen =
     * "contacts" with lastSeenAudience = null sends "contacts". hideOnlineStatus and
     * defaultTtlSecs exist only as these fallbacks.
     */
    suspend fun updatePrivacy(
        readReceipts: Boolean? = null,
        lastSeenAudience: String? = null,
        lastSeenExcept: List<Long>? = null,
        appearOffline: Boolean? = null,
        profilePhotoAudience: String? = null,
        aboutAudience: String? = null,
        groupsAudience: String? = null,
        defaultDisappearingSeconds: Int? = null,
        hideOnlineStatus: Boolean? = null,
        defaultTtlSecs: Int? = null,
        lastSeen: String? = null,
    ): PrivacyDto? = api.updatePrivacy(
        PrivacyUpdateBody(
            readReceipts,
            lastSeenAudience ?: lastSeen,
            lastSeenExcept,
            appearOffline ?: hideOnlineStatus,
            profilePhotoAudience,
            aboutAudience,
            groupsAudience,
            defaultDisappearingSeconds ?: defaultTtlSecs,
        ),
    ).privacy

    suspend fun getBusinessAutomation(): BusinessAutomationDto? = api.getBusinessAutomation().automation

    suspend fun updateBusinessAutomation(
        away: AwayAutomationDto? = null,
        greeting: GreetingAutomationDto? = null,
        quickReplies: List<String>? = null,
    ): BusinessAutomationDto? = api.updateBusinessAutomation(
        AutomationUpdateBody(away, greeting, quickReplies),
    ).automation

    /**
     * Sends every part of dto through the three-field overload, so any null part in dto is sent as
     * null.
     */
    suspend fun updateBusinessAutomation(dto: BusinessAutomationDto): BusinessAutomationDto? =
        updateBusinessAutomation(dto.away, dto.greeting, dto.quickReplies)

    /**
     * Only quickReplies is set here; away and greeting go out as null.
     */
    suspend fun updateQuickReplies(items: List<String>): BusinessAutomationDto? =
        updateBusinessAutomation(quickReplies = items)

    /** Clears every conversation (archived ones too) on this device. */
    suspend fun clearAllChats() {
        (conversations(false) + conversations(true)).mapNotNull { it.uuid }.distinct().forEach { clearChat(it) }
    }

    /**
     * Both status-privacy methods send the same body type with a list of user ids and return the
     * updated user.
     */
    suspend fun updateStatusPrivacyExcept(userIds: List<Long>): MessengerUserDto =
        api.updateStatusPrivacyExcept(StatusPrivacyExceptBody(userIds)).user

    suspend fun updateStatusPrivacyOnly(userIds: List<Long>): MessengerUserDto =
        api.updateStatusPrivacyOnly(StatusPrivacyExceptBody(userIds)).user

    /**
     * Send a live-location message; its position can later be changed with [updateLiveLocation].
     * [durationMinutes] is sent to the server in seconds.
     */
    suspend fun sendLiveLocation(
        conversationUuid: String,
        lat: Double,
        lng: Double,
        durationMinutes: Int = 15,
        replyToUuid: String? = null,
    ): MessageDto {
        // Minutes are converted to seconds here. Example: 15 becomes 900. No range check is
        // applied.
        val payload = mapOf(
            "lat" to lat,
            "lng" to lng,
            "duration_seconds" to durationMinutes * 60,
        )
        // SendTextBody is built positionally (body, type, client id, reply, payload). The body is
        // the fixed text "Live location" and the type is "live_location".
        return api.sendText(
            conversationUuid,
            SendTextBody(
                "Live location",
                "live_location",
                UUID.randomUUID().toString(),
                replyToUuid,
                payload,
            ),
        ).message
    }

    /** Update the lat/lng of a live-location message. */
    suspend fun updateLiveLocation(messageUuid: String, lat: Double, lng: Double): MessageDto =
        api.updateLiveLocation(
            messageUuid,
            LiveLocationUpdateBody(lat, lng),
        ).message

    /**
     * Fetches the full profile just for this flag. A null flag counts as false.
     */
    suspend fun accountHasPin(): Boolean =
        api.me().user.hasAccountPin == true

    companion object {
        private const val TAG = "ChatRepository"

        /**
         * Merges a REST thread page into [existing] (newest-first order).
         * - Prefers server [MessageDto.uuid] when present; otherwise keys by [MessageDto.clientMsgId].
         *   When an incoming row carries both, the entry stored under its client id is dropped,
         *   so a pending send does not stay duplicated after the row gets a server id.
         * - Incoming rows replace existing rows with the same key; rows without any key are skipped.
         */
        internal fun mergeMessagesNewestFirst(
            existing: List<MessageDto>,
            incoming: List<MessageDto>,
        ): List<MessageDto> {
            // An empty incoming page returns existing exactly as given: not re-sorted, and with
            // keyless rows kept.
            if (incoming.isEmpty()) return existing

            // Key choice: a non-blank uuid first, then a non-blank clientMsgId, otherwise no key.
            fun indexKey(dto: MessageDto): String? = dto.uuid?.takeIf { it.isNotBlank() }
                ?: dto.clientMsgId?.takeIf { it.isNotBlank() }

            // Insertion order matters only for ties: the sort below is stable, so rows with equal
            // createdAt and id keep this order.
            val byKey = linkedMapOf<String, MessageDto>()
            // An existing row with both ids is indexed by uuid only. Keyless existing rows are
            // dropped from the result here.
            existing.forEach { item -> indexKey(item)?.let { byKey[it] = item } }

            fun upsertRoot(dto: MessageDto) {
                val stable = dto.uuid?.takeIf { it.isNotBlank() }
                val cid = dto.clientMsgId?.takeIf { it.isNotBlank() }
                when {
                    stable != null -> {
                        // Removing the client-id entry collapses a pending row into its confirmed
                        // copy. Example: existing [P(cid=c9)] with incoming [M(uuid=u2, cid=c9)]
                        // leaves only M under u2.
                        if (cid != null) byKey.remove(cid)
                        byKey[stable] = dto
                    }
                    // A row with only a client id replaces the entry under that client id.
                    // Example: existing X(uuid=u5, cid=c1) is stored under u5, so incoming
                    // Y(cid=c1) is added beside it.
                    cid != null -> byKey[cid] = dto
                }
            }

            // Incoming rows are applied after existing ones, so a fetched row always wins over a
            // cached row with the same key.
            incoming.forEach { message -> upsertRoot(message) }

            // Sorted newest first by createdAt, with ties broken by id, both descending.
            return byKey.values.sortedWith(
                compareByDescending<MessageDto> { it.createdAt }.thenByDescending { it.id },
            )
        }
    }
}
