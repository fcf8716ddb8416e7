/*
 * Formats chat bubble metadata (document sizes, message times and delivery state) and renders the
 * time and tick in one compact row. chatMessageDeliveryTick reduces a message's receipts to one of
 * the strings "failed", "pending", "read", "delivered" or "sent". ChatBubbleMetaRow maps those
 * strings to icons. formatChatBubbleTime supplies the time text that the row shows.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Done
import androidx.compose.material.icons.filled.DoneAll
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.qualeno.messenger.data.api.MessageDto
import com.qualeno.messenger.ui.theme.GlColors
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

internal fun formatDocSize(bytes: Long?): String? {
    // Null, zero and negative sizes give null, so callers can drop the size label entirely.
    if (bytes == null || bytes <= 0) return null
    if (bytes < 1024) return "$bytes B"
    // Uses binary units: 2048 gives "2 KB" and 3145728 gives kb 3072, printed as "3.0 MB".
    val kb = bytes / 1024.0
    if (kb < 1024) return String.format(Locale.US, "%.0f KB", kb)
    return String.format(Locale.US, "%.1f MB", kb / 1024.0)
}

/**
 * Returns "" for blank input, and also for any string that Instant.parse rejects, such as a
 * timestamp without a zone offset.
 */
internal fun formatChatBubbleTime(iso: String?): String {
    if (iso.isNullOrBlank()) return ""
    return runCatching {
        val inst = Instant.parse(iso)
        val zdt = inst.atZone(ZoneId.systemDefault())
        // Today is taken in the system default zone, the same zone zdt was converted to, so the
        // same-day check compares like with like.
        val today = LocalDate.now()
        // Messages from today show only the time, and older ones show day and abbreviated month in
        // the default locale.
        if (zdt.toLocalDate() == today) {
            zdt.format(DateTimeFormatter.ofPattern("HH:mm"))
        } else {
            zdt.format(DateTimeFormatter.ofPattern("dd MMM"))
        }
    }.getOrDefault("")
}

/** Returns tick state for outgoing message bubbles. */
internal fun chatMessageDeliveryTick(
    message: MessageDto,
    mine: Boolean,
    isGroup: Boolean,
    peerUserId: Long?,
    readReceiptsEnabled: Boolean = true,
    sendFailed: Boolean = false,
): String? {
    // The order of checks sets priority: incoming messages get no tick, a send failure outranks a
    // queued outbox entry, and both outrank any receipt.
    if (!mine) return null
    if (sendFailed) return "failed"
    if (message.uuid?.startsWith("outbox_") == true) return "pending"

    if (isGroup) {
        // Groups never report "read"; a single recipient with a delivery time is enough for
        // "delivered".
        val hasAnyDelivery = message.receipts?.any { !it.deliveredAt.isNullOrBlank() } ?: false
        return if (hasAnyDelivery) "delivered" else "sent"
    }

    // Prefers the peer's own receipt, and falls back to the first receipt when peerUserId is null
    // or has no matching receipt.
    val peerReceipt =
        peerUserId?.let { pid ->
            message.receipts?.find { it.messengerUserId == pid }
        } ?: message.receipts?.firstOrNull()

    val readHidden = peerReceipt?.readAtPrivacyHidden == true
    // A read time counts only when the local setting allows it and the peer has not hidden theirs;
    // otherwise the result drops to delivered or sent.
    if (readReceiptsEnabled && !readHidden) {
        if (!peerReceipt?.readAt.isNullOrBlank()) return "read"
    }
    // With no receipt at all, peerReceipt is null and the result is "sent".
    return if (!peerReceipt?.deliveredAt.isNullOrBlank()) "delivered" else "sent"
}

@Composable
internal fun ChatBubbleMetaRow(
    time: String,
    tick: String?,
    mine: Boolean,
    modifier: Modifier = Modifier,
    lightOnDark: Boolean = false,
    encrypted: Boolean = false,
    edited: Boolean = false,
) {
    // Skips the whole row when time is blank, no tick would be drawn, and neither flag is set.
    if (time.isBlank() && (!mine || tick == null) && !encrypted && !edited) return
    // On dark bubbles, text and muted icons share the same translucent white.
    val textColor = if (lightOnDark) Color.White.copy(alpha = 0.85f) else Color(0xFF667781)
    val muted = if (lightOnDark) Color.White.copy(alpha = 0.85f) else GlColors.OnBubbleMuted
    Row(
        modifier = modifier.padding(top = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(3.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (edited) {
            Text(
                text = "edited",
                color = textColor,
                fontSize = 11.sp,
                lineHeight = 14.sp,
            )
        }
        if (time.isNotBlank()) {
            Text(
                text = time,
                color = textColor,
                fontSize = 11.sp,
                lineHeight = 14.sp,
            )
        }
        if (mine && tick != null) {
            // "delivered" and "read" share the double check and differ only in tint; "sent" and
            // any unrecognised string fall to the single check.
            when (tick) {
                "failed" ->
                    Icon(
                        Icons.Filled.ErrorOutline,
                        contentDescription = "Not sent",
                        modifier = Modifier.size(15.dp),
                        tint = Color(0xFFE53935),
                    )
                "pending" ->
                    Icon(
                        Icons.Filled.Schedule,
                        contentDescription = "Queued",
                        modifier = Modifier.size(15.dp),
                        tint = muted,
                    )
                "delivered" ->
                    Icon(
                        Icons.Filled.DoneAll,
                        contentDescription = "Delivered",
                        modifier = Modifier.size(15.dp),
                        tint = muted,
                    )
                "read" ->
                    Icon(
                        Icons.Filled.DoneAll,
                        contentDescription = "Read",
                        modifier = Modifier.size(15.dp),
                        tint = GlColors.TickRead,
                    )
                else ->
                    Icon(
                        Icons.Filled.Done,
                        contentDescription = "Sent",
                        modifier = Modifier.size(15.dp),
                        tint = muted,
                    )
            }
        }
    }
}
