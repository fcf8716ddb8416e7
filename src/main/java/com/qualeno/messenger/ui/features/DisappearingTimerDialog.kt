/*
 * Shows the disappearing-message timer presets from DisappearingTimers as a radio list, with the
 * choice marked by matching seconds against currentSeconds. Choosing a row or its radio button
 * hands that preset's seconds to onPick, and the Cancel button or an outside dismiss calls
 * onDismiss.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Picks a disappearing-message timer from the presets in DisappearingTimers.
@Composable
fun DisappearingTimerDialog(
    currentSeconds: Int,
    onDismiss: () -> Unit,
    onPick: (Int) -> Unit,
    title: String,
    body: String,
) {
    // The only button is Cancel, placed in the confirm slot. A pick calls onPick and not
    // onDismiss, so whether the dialog closes after a choice is up to the caller.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) { Text("Cancel") }
        },
        title = { Text(title) },
        text = {
            Column {
                Text(body, style = MaterialTheme.typography.bodySmall)
                // Rows appear in the order of DisappearingTimers.options.
                for (option in DisappearingTimers.options) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onPick(option.seconds) }
                            .padding(vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // At most one radio is marked per preset value, and none if currentSeconds
                        // matches no preset. The row click and the radio click both send the same
                        // option.seconds, so either target picks the preset.
                        RadioButton(selected = option.seconds == currentSeconds, onClick = { onPick(option.seconds) })
                        Text(option.label)
                    }
                }
            }
        },
    )
}
