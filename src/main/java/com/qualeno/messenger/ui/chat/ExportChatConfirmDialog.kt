/*
 * Shows a modal dialog for exporting a chat as plain text or as a media ZIP, and switches
 * wholesale on `exporting`. While exporting, it shows only progress, a disabled wait button and no
 * export buttons, and it cannot be dismissed. Otherwise it shows the description, an optional
 * empty-state notice, the two export buttons and an optional error block. The composable holds no
 * state: the caller owns every flag and callback, flips `exporting` around the work and feeds
 * progress values back in.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Clearing or retrying an error is wired only by passing the matching nullable callback; a null
 * callback hides its button rather than disabling it.
 */
@Composable
fun ExportChatConfirmDialog(
  exporting: Boolean,
  progressLabel: String?,
  progressFraction: Float?,
  onDismiss: () -> Unit,
  onExportText: () -> Unit,
  onExportZip: () -> Unit,
  /** `"txt"` or `"zip"` while [exporting]; picks the fallback label when [progressLabel] is null. */
  busyKind: String? = null,
  error: String? = null,
  /** One line shown below [error] when not blank. */
  softKeepHint: String? = null,
  /** Shows a non-error empty state above the export options. */
  softEmpty: Boolean = false,
  onClearError: (() -> Unit)? = null,
  onRetry: (() -> Unit)? = null,
) {
  AlertDialog(
    onDismissRequest = { if (!exporting) onDismiss() },
    confirmButton = {
      if (!exporting) {
        Row(
          horizontalArrangement = Arrangement.Start,
          verticalAlignment = Alignment.Top,
        ) {
          TextButton(
            onClick = onExportZip,
          ) { Text("Export Media (.zip)") }
          TextButton(
            onClick = onExportText,
          ) { Text("Export Chat (.txt)") }
        }
      }
    },
    dismissButton = {
      TextButton(onClick = onDismiss, enabled = !exporting) {
        // The button stays visible but disabled during an export, so the dismiss slot never
        // collapses and the dialog layout stays stable.
        Text(if (exporting) "Please wait…" else "Cancel")
      }
    },
    title = { Text("Export chat") },
    text = {
      Column(verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
        if (exporting) {
          Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
          ) {
            CircularProgressIndicator(modifier = Modifier.size(28.dp), strokeWidth = 3.dp)
            // weight(1f) gives the text column the width left beside the spinner, so long progress
            // labels wrap instead of pushing past the dialog.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
              // A caller-supplied label always wins; with no label, busyKind picks the fallback,
              // e.g. null label and "zip" gives the media text, while "txt" gives the text-export
              // wording; any other value, including null, gives the generic one.
              val label =
                progressLabel
                  ?: when (busyKind) {
                    "zip" -> "Preparing media ZIP…"
                    "txt" -> "Preparing text export…"
                    else -> "Preparing export…"
                  }
              Text(label, style = MaterialTheme.typography.bodyMedium)
              Text(
                "Keep this screen open until the share sheet appears.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
              )
            }
          }
          // A known fraction draws a determinate bar, clamped so out-of-range input such as 1.3
          // draws as full and -0.2 as empty; a null fraction draws an indeterminate bar.
          if (progressFraction != null) {
            LinearProgressIndicator(
              progress = { progressFraction.coerceIn(0f, 1f) },
              modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
            )
          } else {
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth().padding(top = 4.dp))
          }
        } else {
          // The empty-state notice sits inside the non-exporting branch, so it is hidden for the
          // whole export even if softEmpty stays true.
          if (softEmpty) {
            Text("Nothing to export yet", style = MaterialTheme.typography.titleSmall)
            Text(
              "This chat has no exportable messages, or the server returned an empty payload. Open the chat, send or receive a message, then try again.",
              color = MaterialTheme.colorScheme.onSurfaceVariant,
              style = MaterialTheme.typography.bodySmall,
            )
            Spacer(modifier = Modifier.height(4.dp))
          }
          Text(
            "Creates a local copy you share with another app (Drive, email, Files). This is not a full account backup. Media ZIP may skip unavailable files and can take longer on slow networks.",
            style = MaterialTheme.typography.bodyMedium,
          )
          Text(
            "Parcelly Export chat · Meta Cloud: not connected · inspired by WhatsApp export chat, not WhatsApp export sync.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
          )
          Text(
            "Without media · .txt · up to ~2,000 recent messages",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
          )
          Text(
            "With media · .zip (chat.txt + up to 40 media files, best-effort)",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
          )
          Text(
            "Account PIN may be required for media ZIP when PIN is enabled.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
          )
          // Errors are likewise shown only when not exporting. The hint line needs both a non-null
          // error and a non-blank hint.
          if (error != null) {
            Column(verticalArrangement = Arrangement.spacedBy(2.dp), horizontalAlignment = Alignment.Start) {
              Text(error, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
              if (!softKeepHint.isNullOrBlank()) {
                Text(
                  softKeepHint,
                  color = MaterialTheme.colorScheme.onSurfaceVariant,
                  style = MaterialTheme.typography.labelSmall,
                )
              }
              // If both callbacks are null, this row is still emitted but empty, so the error has
              // no action beside it.
              Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
                if (onClearError != null) {
                  TextButton(onClick = onClearError) { Text("Dismiss") }
                }
                if (onRetry != null) {
                  TextButton(onClick = onRetry) { Text("Try again") }
                }
              }
            }
          }
        }
      }
    },
  )
}
