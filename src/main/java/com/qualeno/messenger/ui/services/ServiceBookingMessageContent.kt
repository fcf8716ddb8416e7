/*
 * Renders two chat-message cards, one for a service booking and one for an order, from the fields
 * of a message's payload. Each card reads the optional payload and falls back field by field to
 * fixed defaults. It then lays out a narrow column of texts, adding an action button only when the
 * payload carries a non-blank business id and a matching callback was passed in. Booking times go
 * through formatBookingWhen and booking status codes through bookingCardStatusLabel. Neither card
 * holds state: a click only hands the business id and a display name to the caller's callback.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.data.api.MessageDto

import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter

@Composable
fun ServiceBookingMessageContent(
    message: MessageDto,
    onOpenStorefront: ((businessUuid: String, businessName: String) -> Unit)? = null,
    onOpenServicesStaff: ((businessUuid: String) -> Unit)? = null,
) {
    // The payload may be null and every read below is null-safe, so a message without one still
    // renders with the default title, status and currency.
    val p = message.payload
    val title = p?.title?.takeIf { it.isNotBlank() } ?: "Service booking"
    // Precedence is the payload's own statusLabel, then the mapped status code, then "Requested";
    // for example, status "in_progress" with no label shows "In progress".
    val statusLabel = p?.statusLabel
        ?: bookingCardStatusLabel(p?.status)
        ?: "Requested"
    // The booking card prefers amount over totalAmount over price, while the order card tries
    // totalAmount first.
    val price = p?.amount ?: p?.totalAmount ?: p?.price
    val currency = p?.currency ?: "AED"
    val startsAt = formatBookingWhen(p?.startsAt)
    val businessName = p?.businessName
    val bookingNumber = p?.bookingNumber?.takeIf { it.isNotBlank() }
    val paymentLabel = p?.paymentStatus
    val cardHonesty = p?.cardHonesty
        ?: "QualeNo service booking — not Meta / WhatsApp bookings."

    Column(
        modifier = Modifier
            .widthIn(max = 280.dp)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(
            text = "Service booking",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.SemiBold,
        )
        Text(title, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
        if (!businessName.isNullOrBlank()) {
            Text(businessName, style = MaterialTheme.typography.bodySmall)
        }
        if (!startsAt.isNullOrBlank()) {
            Text(startsAt, style = MaterialTheme.typography.bodySmall)
        }
        Text(
            statusLabel,
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.primary,
        )
        // The amount is shown with two decimals using the default locale's separator; 150 with
        // currency AED and paymentStatus "paid" gives "150.00 AED · paid", or "150.00 AED" when
        // there is no payment status.
        price?.let {
            Text(
                text = "${"%.2f".format(it)} $currency${paymentLabel?.let { pl -> " · $pl" } ?: ""}",
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.Medium,
            )
        }
        bookingNumber?.let {
            Text(
                it,
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        Text(
            cardHonesty,
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // If both callbacks are given, onOpenServicesStaff wins and the button reads "Book again";
        // with only the storefront callback it reads "View provider".
        if (
            !p?.businessUuid.isNullOrBlank() &&
            (onOpenServicesStaff != null || onOpenStorefront != null)
        ) {
            // The check above already ensures the id is non-blank, so orEmpty here only yields a
            // non-null String.
            val biz = p?.businessUuid.orEmpty()
            // A missing business name falls back to the card title for the storefront callback,
            // but an empty business name is passed through as it is.
            val bizName = businessName ?: title
            Spacer(Modifier.height(4.dp))
            OutlinedButton(
                onClick = {
                    if (onOpenServicesStaff != null) {
                        onOpenServicesStaff(biz)
                    } else {
                        onOpenStorefront?.invoke(biz, bizName)
                    }
                },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(if (onOpenServicesStaff != null) "Book again" else "View provider")
            }
        }
    }
}

@Composable
fun OrderMessageContent(
    message: MessageDto,
    onOpenStorefront: ((businessUuid: String, businessName: String) -> Unit)? = null,
) {
    val p = message.payload
    val title = p?.title?.takeIf { it.isNotBlank() } ?: "Order"
    // Unlike the booking card, the order status is not mapped through a table; only its first
    // character is uppercased at display time, so "pending" shows as "Pending".
    val statusLabel = p?.statusLabel
        ?: p?.status
        ?: "pending"
    val price = p?.totalAmount ?: p?.amount ?: p?.price
    val currency = p?.currency ?: "AED"
    val orderNumber = p?.orderNumber?.takeIf { it.isNotBlank() }
    val businessName = p?.businessName

    Column(
        modifier = Modifier
            .widthIn(max = 280.dp)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(
            text = "Order",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.SemiBold,
        )
        Text(title, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
        // A null or blank business name hides this line entirely.
        businessName?.takeIf { it.isNotBlank() }?.let {
            Text(it, style = MaterialTheme.typography.bodySmall)
        }
        Text(
            text = statusLabel.replaceFirstChar { it.uppercase() },
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.primary,
        )
        price?.let {
            Text(
                text = "${"%.2f".format(it)} $currency",
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.Medium,
            )
        }
        orderNumber?.let {
            Text(
                it,
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        Text(
            "QualeNo wallet escrow — not Meta Pay / WhatsApp Pay.",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // The "Track order" button needs both a non-blank business id and a storefront callback;
        // otherwise the card has no button.
        if (!p?.businessUuid.isNullOrBlank() && onOpenStorefront != null) {
            val biz = p?.businessUuid.orEmpty()
            val bizName = businessName ?: title
            Spacer(Modifier.height(4.dp))
            OutlinedButton(
                onClick = { onOpenStorefront(biz, bizName) },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text("Track order")
            }
        }
    }
}

/**
 * Parses an ISO-8601 date-time with offset and shows it as weekday, day, short month and 24-hour
 * time, in the offset's own clock time and with default-locale names. Null or blank input gives
 * null, which hides the line. Any parse failure returns the raw text unchanged, so a malformed
 * value is shown rather than breaking the card.
 */
private fun formatBookingWhen(raw: String?): String? {
    if (raw.isNullOrBlank()) return null
    return try {
        OffsetDateTime.parse(raw).format(DateTimeFormatter.ofPattern("EEE d MMM, HH:mm"))
    } catch (_: Throwable) {
        raw
    }
}

/**
 * Known status codes map to fixed labels. Null stays null so the caller's default applies. Any
 * other code has its underscores turned into spaces and its first character uppercased, so
 * "awaiting_payment" becomes "Awaiting payment".
 */
private fun bookingCardStatusLabel(status: String?): String? = when (status) {
    "requested" -> "Requested"
    "confirmed" -> "Confirmed"
    "in_progress" -> "In progress"
    "completed" -> "Completed"
    "cancelled" -> "Cancelled"
    "no_show" -> "No-show"
    "provider_en_route" -> "Provider en route"
    "reviewed" -> "Reviewed"
    "draft" -> "Draft"
    "disputed" -> "Disputed"
    // Handling null before else lets the else branch treat status as non-null.
    null -> null
    else -> status.replace('_', ' ').replaceFirstChar { it.uppercase() }
}
