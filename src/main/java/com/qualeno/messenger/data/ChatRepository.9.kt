package com.qualeno.messenger.data

import android.content.Context
import com.qualeno.messenger.data.api.BackupExportBody
import com.qualeno.messenger.data.api.BackupPrefsBody
import com.qualeno.messenger.data.api.BackupRestoreBody
import com.qualeno.messenger.data.api.ChatLocksBody
import com.qualeno.messenger.data.api.ClearConversationBody
import com.qualeno.messenger.data.api.DisappearingBody
import com.qualeno.messenger.data.api.ExportConversationBody
import com.qualeno.messenger.data.api.LinkPreviewBody
import com.qualeno.messenger.data.api.LinkPreviewDto
import com.qualeno.messenger.data.api.LookupResponse
import com.qualeno.messenger.data.api.MessageDto
import com.qualeno.messenger.data.api.MessengerApi
import com.qualeno.messenger.data.api.PeerPaymentCreateBody
import com.qualeno.messenger.data.api.PhoneBody
import com.qualeno.messenger.data.api.ReportReasonsResponse
import com.qualeno.messenger.data.api.ScheduleMessageBody
import com.qualeno.messenger.data.api.TranslateBody
import com.qualeno.messenger.data.api.TranslateResultDto
import java.io.File

/**
 * Every method here is a direct pass-through, so any exception thrown by the api call reaches the
 * caller unchanged.
 */
class ChatRepository(private val api: MessengerApi) {

    suspend fun reportReasons(): ReportReasonsResponse = api.reportReasons()

    /**
     * Surrounding whitespace is stripped before the lookup; inner spaces or dashes are kept.
     */
    suspend fun lookup(phone: String): LookupResponse = api.lookup(PhoneBody(phone.trim()))

    suspend fun setDisappearing(uuid: String, timerSeconds: Int) =
        api.setDisappearing(uuid, DisappearingBody(timerSeconds))

    suspend fun clearChat(uuid: String, deleteMedia: Boolean = false) =
        api.clearConversation(uuid, ClearConversationBody(deleteMedia = deleteMedia, confirm = true))

    suspend fun lockChatRemote(uuid: String) = api.lockChat(uuid)
    suspend fun unlockChatRemote(uuid: String) = api.unlockChat(uuid)
    /**
     * The whole collection goes in one request. An empty collection sends an empty list.
     */
    suspend fun syncChatLocksRemote(uuids: Collection<String>) = api.replaceChatLocks(ChatLocksBody(uuids.toList()))

    suspend fun scheduleMessage(uuid: String, body: String, sendAtIso: String, replyToUuid: String? = null) =
        api.scheduleMessage(uuid, ScheduleMessageBody(body.trim(), sendAtIso, replyToUuid)).scheduled

    suspend fun listScheduled(uuid: String) = api.listScheduled(uuid).scheduled

    suspend fun cancelScheduled(scheduledUuid: String) = api.cancelScheduled(scheduledUuid).scheduled

    suspend fun exportChat(uuid: String, limit: Int = 2000) = api.exportConversation(uuid, ExportConversationBody(limit))

    suspend fun openViewOnce(messageUuid: String) = api.openViewOnce(messageUuid)

    suspend fun reportViewOnceScreenshot(messageUuid: String) = api.reportViewOnceScreenshot(messageUuid)

    suspend fun linkPreview(url: String): LinkPreviewDto = api.linkPreview(LinkPreviewBody(url)).preview

    suspend fun translate(text: String, targetLang: String, sourceLang: String? = null): TranslateResultDto =
        api.translate(TranslateBody(text, targetLang, sourceLang)).translation

    suspend fun backupStatus() = api.backupStatus()

    /**
     * Either argument left null is sent as null rather than filled with a default.
     */
    suspend fun backupUpdatePrefs(frequency: String? = null, includeVideos: Boolean? = null) =
        api.backupUpdatePrefs(BackupPrefsBody(frequency = frequency, includeVideos = includeVideos))

    suspend fun backupExport(store: Boolean = true, includeVideos: Boolean? = null) =
        api.backupExport(BackupExportBody(store = store, includeVideos = includeVideos))

    // Downloads the backup into the cache directory and returns the written file.
    suspend fun backupDownloadToCache(context: Context): File {
        val body = api.backupDownload()
        // mkdirs() returns false when the directory already exists. Its result is ignored so that
        // repeat downloads reuse the folder.
        val dir = File(context.cacheDir, "backups").apply { mkdirs() }
        // The file name is fixed, so each download overwrites the file written by the previous
        // one.
        val file = File(dir, "qualeno-chat-restore.bin")
        // Both streams are closed even if the copy throws. The exception then reaches the caller,
        // and the file may hold only part of the backup.
        body.byteStream().use { input ->
            file.outputStream().use { output -> input.copyTo(output) }
        }
        return file
    }

    suspend fun backupRestore(backupId: Long? = null, backupUuid: String? = null) =
        api.backupRestore(BackupRestoreBody(backupId = backupId, backupUuid = backupUuid))

    suspend fun requestPeerPayment(conversationUuid: String, amount: Double, note: String? = null): MessageDto =
        api.requestPeerPayment(conversationUuid, PeerPaymentCreateBody(amount, note)).chatMessage

    suspend fun sendPeerPayment(conversationUuid: String, amount: Double, note: String? = null): MessageDto =
        api.sendPeerPayment(conversationUuid, PeerPaymentCreateBody(amount, note)).chatMessage

    suspend fun payPeerPayment(paymentUuid: String) = api.payPeerPayment(paymentUuid)

    suspend fun declinePeerPayment(paymentUuid: String) = api.declinePeerPayment(paymentUuid)

    suspend fun cancelPeerPayment(paymentUuid: String) = api.cancelPeerPayment(paymentUuid)

    suspend fun paymentHistory(filter: String = "all", limit: Int = 50) = api.paymentHistory(filter = filter, limit = limit)

}
