package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Structured metadata carried by chat messages: catalog shares, attachments,
 * encryption headers, replies, forwards, bookings and payments.
 */
data class CatalogMessagePayload(
    @SerializedName("catalog_uuid") val catalogUuid: String? = null,
    val title: String? = null,
    val type: String? = null,
    val price: Double? = null,
    val currency: String? = null,
    @SerializedName("business_uuid") val businessUuid: String? = null,
    @SerializedName("business_name") val businessName: String? = null,
    @SerializedName("image_url") val imageUrl: String? = null,
    @SerializedName("order_uuid") val orderUuid: String? = null,
    val status: String? = null,
    // ── Attachment metadata ──
    val kind: String? = null,
    @SerializedName("file_name") val fileName: String? = null,
    val mime: String? = null,
    val size: Long? = null,
    @SerializedName("duration_ms") val durationMs: Long? = null,
    val alg: String? = null,
    val nonce: String? = null,
    @SerializedName("recipient_user_id") val recipientUserId: Long? = null,
    // ── Ratchet header ──
    @SerializedName("wire_version") val wireVersion: Int? = null,
    @SerializedName("dh_pub") val dhPub: String? = null,
    val n: Int? = null,
    val pn: Int? = null,
    @SerializedName("session_id") val sessionId: String? = null,
    @SerializedName("list_uuid") val listUuid: String? = null,
    @SerializedName("can_stop") val canStop: Boolean? = null,
    // Broadcast sender, serialized as sender_id.
    @SerializedName("sender_id") val broadcastSenderId: Long? = null,
    // Forward provenance.
    val forwarded: Boolean? = null,
    @SerializedName("forwarded_from_uuid") val forwardedFromUuid: String? = null,
    @SerializedName("forwarded_from_name") val forwardedFromName: String? = null,
    // Reply context.
    @SerializedName("reply_to_uuid") val replyToUuid: String? = null,
    @SerializedName("reply_to_body") val replyToBody: String? = null,
    @SerializedName("reply_to_type") val replyToType: String? = null,
    @SerializedName("reply_to_sender") val replyToSender: String? = null,
    // Voice-note transcript.
    val transcript: String? = null,
    @SerializedName("transcript_status") val transcriptStatus: String? = null,
    @SerializedName("transcript_error") val transcriptError: String? = null,
    @SerializedName("link_preview") val linkPreview: LinkPreviewDto? = null,
    @SerializedName("booking_uuid") val bookingUuid: String? = null,
    val amount: Double? = null,
    @SerializedName("view_once") val viewOnce: Boolean? = null,
    @SerializedName("mentioned_user_ids") val mentionedUserIds: List<Long>? = null,
    @SerializedName("status_label") val statusLabel: String? = null,
    @SerializedName("total_amount") val totalAmount: Double? = null,
    @SerializedName("starts_at") val startsAt: String? = null,
    @SerializedName("booking_number") val bookingNumber: String? = null,
    @SerializedName("payment_status") val paymentStatus: String? = null,
    @SerializedName("card_honesty") val cardHonesty: String? = null,
    @SerializedName("order_number") val orderNumber: String? = null,
    // Payment request fields.
    @SerializedName("payment_uuid") val paymentUuid: String? = null,
    @SerializedName("payer_id") val payerId: Long? = null,
    @SerializedName("requester_id") val requesterId: Long? = null,
    @SerializedName("payment_note") val paymentNote: String? = null,
    val note: String? = null,
    // Location and live-location coordinates.
    val lat: Double? = null,
    val lng: Double? = null,
)
