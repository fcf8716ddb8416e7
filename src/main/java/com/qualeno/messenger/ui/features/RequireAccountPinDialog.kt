/*
 * Asks for a six-character account PIN and checks it with ChatRepository.verifyAccountPin in a
 * coroutine tied to the dialog. The PIN, error text and busy flag are local remembered state, so
 * the dialog keeps its own progress and calls onVerified only after the server accepts the PIN.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

import com.qualeno.messenger.data.ChatRepository

import kotlinx.coroutines.launch

/** Asks for the account PIN and calls [onVerified] once the server accepts it. */
@Composable
fun RequireAccountPinDialog(
    repository: ChatRepository,
    title: String,
    onDismiss: () -> Unit,
    onVerified: () -> Unit,
) {
    // These values survive recomposition but start over when the dialog leaves composition and is
    // shown again.
    var pin by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    // The verify call runs in this scope, so it is cancelled if the dialog leaves composition
    // before the answer arrives.
    val scope = rememberCoroutineScope()

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column {
                OutlinedTextField(
                    value = pin,
                    onValueChange = { pin = it },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    label = { Text("PIN") },
                )
                // Holds "Wrong PIN" or the exception message; a failure whose message is null
                // leaves error null, so no text is shown for it.
                error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    scope.launch {
                        // Continue is enabled only when not busy and the PIN has exactly six
                        // characters, so setting busy first disables it and a second tap cannot
                        // start a parallel check.
                        busy = true
                        error = null
                        // A false answer becomes "Wrong PIN" and a thrown exception becomes its
                        // message; onVerified runs while busy is still true.
                        runCatching { repository.verifyAccountPin(pin) }
                            .onSuccess { valid -> if (valid) onVerified() else error = "Wrong PIN" }
                            .onFailure { error = it.message }
                        // Runs after success and failure alike, enabling Continue again; the typed
                        // PIN is not cleared, so the user can edit it and retry.
                        busy = false
                    }
                },
                enabled = !busy && pin.length == 6,
            ) { Text(if (busy) "Checking…" else "Continue") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}
