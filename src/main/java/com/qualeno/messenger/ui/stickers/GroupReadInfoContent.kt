/*
 * Renders a scrollable details panel for one message: when it was sent and edited, facts about the
 * message and its payload, and each recipient's receipt status. GroupReadInfoContent sorts the
 * receipts into read, delivered and pending lists by which timestamps are non-blank. It passes the
 * read and delivered lists to ReceiptSection, each with a selector for the timestamp to show, and
 * lists pending recipients by name only. Names come from nameById, and every time string goes
 * through the caller's formatTime.
 */
package com.qualeno.messenger.ui.stickers

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.data.api.MessageDto
import com.qualeno.messenger.data.api.MessageReceiptDto
import com.qualeno.messenger.ui.chat.formatDocSize

@Composable
fun GroupReadInfoContent(
    message: MessageDto,
    nameById: Map<Long, String>,
    formatTime: (String?) -> String?,
) {
    val receipts = message.receipts.orEmpty()
    // Read takes precedence, so a receipt with both timestamps counts only as read and each
    // receipt lands in exactly one of the three lists.
    val read = receipts.filter { !it.readAt.isNullOrBlank() }
    val delivered = receipts.filter { it.readAt.isNullOrBlank() && !it.deliveredAt.isNullOrBlank() }
    val pending = receipts.filter { it.readAt.isNullOrBlank() && it.deliveredAt.isNullOrBlank() }
    val envelopeLines =
        buildList {
            // Each line is added only when its value is present and non-blank (positive for
            // duration); if none are, the block below is skipped.
            message.type?.takeIf { it.isNotBlank() }?.let { add("Type · $it") }
            message.payload?.fileName?.takeIf { it.isNotBlank() }?.let { add("File · $it") }
            message.payload?.mime?.takeIf { it.isNotBlank() }?.let { add("MIME · $it") }
            formatDocSize(message.payload?.size)?.let { add("Size · $it") }
            // Example: 95,400 ms gives 95.4 s, which is at least 60, so the label is "1m 35s";
            // 4,200 ms gives "4.2s", with the default locale's decimal separator.
            message.payload?.durationMs?.takeIf { it > 0L }?.let { ms ->
                val sec = ms / 1000.0
                val label =
                    if (sec >= 60) {
                        // toInt truncates, so fractional seconds are dropped rather than rounded.
                        val total = sec.toInt()
                        val m = total / 60
                        val s = total % 60
                        "${m}m ${s}s"
                    } else {
                        "${String.format("%.1f", sec)}s"
                    }
                add("Duration · $label")
            }
            // The flag may be set on the message itself or on its payload; either one is enough.
            val viewOnceOn =
                message.viewOnce == true ||
                    message.payload?.viewOnce == true
            if (viewOnceOn) {
                add(
                    if (message.viewOnceOpened == true) "View once · opened" else "View once",
                )
            }
        }

    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text("Sent · ${formatTime(message.createdAt)}")
        // The edited line appears only when editedAt is non-null; a blank value still shows the
        // line.
        message.editedAt?.let { edited ->
            Text("Edited · ${formatTime(edited)}")
        }
        if (envelopeLines.isNotEmpty()) {
            Spacer(Modifier.height(6.dp))
            envelopeLines.forEach { line ->
                Text(line, style = MaterialTheme.typography.bodySmall)
            }
        }
        Spacer(Modifier.height(8.dp))
        if (receipts.isEmpty()) {
            Text("No delivery details yet.")
        } else {
            // Called even when nobody has read the message yet; ReceiptSection draws nothing for
            // an empty list.
            ReceiptSection(
                title = "Read",
                rows = read,
                nameById = nameById,
                formatTime = formatTime,
                timeOf = { it.readAt },
            )
            if (delivered.isNotEmpty()) {
                Spacer(Modifier.height(6.dp))
                ReceiptSection(
                    title = "Delivered",
                    rows = delivered,
                    nameById = nameById,
                    formatTime = formatTime,
                    timeOf = { it.deliveredAt },
                )
            }
            if (pending.isNotEmpty()) {
                Spacer(Modifier.height(6.dp))
                Text(
                    "Pending",
                    style = MaterialTheme.typography.labelLarge,
                    fontWeight = FontWeight.SemiBold,
                )
                pending.forEach { row ->
                    val name = row.messengerUserId?.let { nameById[it] } ?: "User ${row.messengerUserId}"
                    Text(name, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}

@Composable
private fun ReceiptSection(
    title: String,
    rows: List<MessageReceiptDto>,
    nameById: Map<Long, String>,
    formatTime: (String?) -> String?,
    timeOf: (MessageReceiptDto) -> String?,
) {
    // Returning early means an empty list leaves no orphan heading.
    if (rows.isEmpty()) return
    Text(
        title,
        style = MaterialTheme.typography.labelLarge,
        fontWeight = FontWeight.SemiBold,
        color = if (title == "Read") MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
    )
    rows.forEach { row ->
        val name = row.messengerUserId?.let { nameById[it] } ?: "User ${row.messengerUserId}"
        // timeOf selects readAt or deliveredAt; the caller's filtering guarantees that value is
        // non-blank for these rows.
        val time = timeOf(row)
        Text("$name · ${formatTime(time)}", style = MaterialTheme.typography.bodySmall)
    }
}
