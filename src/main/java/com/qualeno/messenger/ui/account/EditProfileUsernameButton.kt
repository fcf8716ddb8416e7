/*
 * Shows a Save text button that runs the given callback on each tap and holds no state of its own.
 */
package com.qualeno.messenger.ui.account

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

@Composable
private fun EditProfileUsernameButton(onUsernameAdvanced: () -> Unit) {
    TextButton(onClick = onUsernameAdvanced) { Text("Save") }
}
