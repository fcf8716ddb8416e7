/*
 * Builds the Compose UI for reporting and blocking from a chat. ChatSafetyActionsRow shows a
 * disclaimer line and report and block buttons, whose clicks only reach caller callbacks.
 * SafetyReportDialog turns a tapped reason into onSubmit with that reason's code and the checkbox
 * choice. The caller owns the busy flag. While it is true, the dialog's buttons, its checkbox and
 * its back or outside-tap dismissal are all disabled, and so are the row's buttons. Nothing here
 * performs a report or block itself.
 */
package com.qualeno.messenger.ui.safety

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.ui.theme.GlColors

/**
 * Each pair holds a reason code and its label. The code goes to onSubmit and the label is shown,
 * so list order is button order in the dialog.
 */
val SafetyReportReasons = listOf(
    "spam" to "Spam",
    "harassment" to "Harassment",
    "adult" to "Inappropriate / adult",
    "scam" to "Scam",
    "other" to "Other",
)

@Composable
fun SafetyReportDialog(
    title: String,
    body: String,
    busy: Boolean,
    allowAlsoBlock: Boolean = false,
    onDismiss: () -> Unit,
    onSubmit: (reason: String, alsoBlock: Boolean) -> Unit,
) {
    // This state lives as long as the dialog stays in composition, so it starts unchecked each
    // time the dialog appears. When allowAlsoBlock is false the box is never shown, so onSubmit
    // always receives false.
    var alsoBlock by remember { mutableStateOf(false) }
    // Back and outside taps are ignored while busy, matching the disabled Cancel button, so the
    // dialog can't be closed while busy is true.
    AlertDialog(
        onDismissRequest = { if (!busy) onDismiss() },
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(body, style = MaterialTheme.typography.bodySmall)
                Text(
                    "QualeNo Safety — not Meta / WhatsApp Safety Center.",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                if (allowAlsoBlock) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(
                            checked = alsoBlock,
                            onCheckedChange = { alsoBlock = it },
                            enabled = !busy,
                        )
                        Text(
                            "Also block this contact",
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                }
                // The spinner is only visual; the controls are disabled through their own enabled
                // flags.
                if (busy) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(22.dp),
                        strokeWidth = 2.dp,
                    )
                }
            }
        },
        confirmButton = {
            Column {
                // Each reason is its own submit button, so one tap both picks and submits. For
                // example, tapping "Scam" with the box ticked calls onSubmit("scam", true).
                SafetyReportReasons.forEach { (code, label) ->
                    TextButton(
                        onClick = { onSubmit(code, alsoBlock) },
                        enabled = !busy,
                    ) {
                        Text(label)
                    }
                }
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !busy) {
                Text("Cancel")
            }
        },
    )
}

@Composable
fun SafetyHonestyLine(modifier: Modifier = Modifier) {
    Text(
        "Report · Block · Mute are QualeNo-only — Meta Cloud: not connected.",
        style = MaterialTheme.typography.labelSmall,
        color = GlColors.OnSurfaceVariant,
        modifier = modifier.padding(vertical = 2.dp),
    )
}

@Composable
fun ChatSafetyActionsRow(
    showReport: Boolean,
    showBlock: Boolean,
    busy: Boolean,
    onReport: () -> Unit,
    onBlock: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier.fillMaxWidth()) {
        // The disclaimer is always shown, even when both show flags are false, so the Column is
        // never empty.
        SafetyHonestyLine()
        if (showReport) {
            OutlinedButton(
                onClick = onReport,
                modifier = Modifier.fillMaxWidth(),
                enabled = !busy,
            ) { Text("Report chat") }
        }
        // Only the block button gets top padding. If the report button is hidden, this still
        // leaves an 8dp gap under the disclaimer.
        if (showBlock) {
            OutlinedButton(
                onClick = onBlock,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp),
                enabled = !busy,
            ) { Text("Block contact") }
        }
    }
}
