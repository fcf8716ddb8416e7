/*
 * Describes one message as Gson reads it from JSON or writes it to JSON. It covers content,
 * transcript state, encryption fields, sender, receipts, reactions, reply and forwarding flags,
 * permissions and a set of receipt hint strings. Every property is nullable and defaults to null,
 * so a key missing from the JSON leaves that property null instead of failing the parse, and
 * callers must null-check each value before using it. Nested objects map through their own DTO
 * types, and the receipts and reactions lists can be null as well as empty.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class MessageDto(
    val id: Long? = null,
    val uuid: String? = null,
    val type: String? = null,
    val body: String? = null,
    val transcript: String? = null,
    @SerializedName("transcript_status")
    val transcriptStatus: String? = null,
    @SerializedName("transcript_error")
    val transcriptError: String? = null,
    @SerializedName("is_encrypted")
    val isEncrypted: Boolean? = null,
    @SerializedName("media_url")
    val mediaUrl: String? = null,
    /** Structured catalog payload. */
    val payload: CatalogMessagePayload? = null,
    @SerializedName("sender_id")
    val senderId: Long? = null,
    val sender: MessengerUserDto? = null,
    @SerializedName("created_at")
    val createdAt: String? = null,
    @SerializedName("client_msg_id")
    val clientMsgId: String? = null,
    @SerializedName("conversation_uuid")
    val conversationUuid: String? = null,
    val receipts: List<MessageReceiptDto>? = null,
    @SerializedName("is_forwarded")
    val isForwarded: Boolean? = null,
    @SerializedName("reply_to")
    val replyTo: ReplyToDto? = null,
    @SerializedName("is_starred")
    val isStarred: Boolean? = null,
    @SerializedName("can_edit")
    val canEdit: Boolean? = null,
    @SerializedName("is_deleted")
    val isDeleted: Boolean? = null,
    @SerializedName("view_once")
    val viewOnce: Boolean? = null,

    @SerializedName("media_type")
    val mediaType: String? = null,

    val nonce: String? = null,
    @SerializedName("wire_version")
    val wireVersion: Int? = null,
    @SerializedName("dh_pub")
    val dhPub: String? = null,
    @SerializedName("session_id")
    val sessionId: String? = null,
    @SerializedName("edited_at")
    val editedAt: String? = null,
    @SerializedName("can_delete_for_everyone")
    val canDeleteForEveryone: Boolean? = null,
    @SerializedName("delete_for_everyone_remaining_seconds")
    val deleteForEveryoneRemainingSeconds: Long? = null,
    val reactions: List<MessageReactionDto>? = null,
    @SerializedName("booking_uuid")
    val bookingUuid: String? = null,
    @SerializedName("view_once_opened")
    val viewOnceOpened: Boolean? = null,
    @SerializedName("receipt_error_hint")
    val receiptErrorHint: String? = null,
    @SerializedName("receipt_soft_fail_hint")
    val receiptSoftFailHint: String? = null,
    @SerializedName("receipt_success_required_hint")
    val receiptSuccessRequiredHint: String? = null,
    @SerializedName("receipt_retry_hint")
    val receiptRetryHint: String? = null,
    @SerializedName("receipt_dismiss_hint")
    val receiptDismissHint: String? = null,
    @SerializedName("receipt_busy_hint")
    val receiptBusyHint: String? = null,
    @SerializedName("receipt_empty_hint")
    val receiptEmptyHint: String? = null,
    @SerializedName("receipt_empty_no_retry_hint")
    val receiptEmptyNoRetryHint: String? = null,
    @SerializedName("receipt_waiting_hint")
    val receiptWaitingHint: String? = null,
    @SerializedName("receipt_read_hint")
    val receiptReadHint: String? = null,
    @SerializedName("receipt_delivered_hint")
    val receiptDeliveredHint: String? = null,
    @SerializedName("receipt_footnote")
    val receiptFootnote: String? = null,
    @SerializedName("receipt_not_meta_hint")
    val receiptNotMetaHint: String? = null,
    @SerializedName("receipt_no_decrypt_proof_hint")
    val receiptNoDecryptProofHint: String? = null,
    @SerializedName("receipt_no_signal_sealed_parity_hint")
    val receiptNoSignalSealedParityHint: String? = null,
    @SerializedName("receipt_partial_live_hint")
    val receiptPartialLiveHint: String? = null,
    @SerializedName("sealed_receipt_honest_hint")
    val sealedReceiptHonestHint: String? = null,
)
