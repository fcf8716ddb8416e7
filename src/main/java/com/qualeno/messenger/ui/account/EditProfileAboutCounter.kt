/*
 * Renders a counter of the about text's length against 140, reading the shared state on each
 * recomposition, so 37 characters show as 37/140.
 */
package com.qualeno.messenger.ui.account

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun EditProfileAboutCounter(aboutState: MutableState<String>) {
    Text(text = "${aboutState.value.length}/140")
}
