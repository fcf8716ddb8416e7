package com.qualeno.messenger.ui.common

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/**
 * Explains why a permission is asked before the system prompt. Confirm runs the caller's request,
 * dismiss only closes, and the settings action is offered only when the caller passes one (for a
 * permission already refused for good).
 */
@Composable
fun PermissionRationaleDialog(
    title: String,
    body: String,
    confirmLabel: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    onOpenSettings: (() -> Unit)? = null,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { Text(body) },
        confirmButton = {
            TextButton(onClick = onConfirm) { Text(confirmLabel) }
        },
        dismissButton = {
            Row {
                if (onOpenSettings != null) {
                    TextButton(onClick = onOpenSettings) { Text("Open settings") }
                }
                TextButton(onClick = onDismiss) { Text("Not now") }
            }
        },
    )
}
