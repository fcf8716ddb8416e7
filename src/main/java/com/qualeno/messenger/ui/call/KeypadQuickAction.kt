/*
 * Adds a Keypad item to the calls quick-action list; tapping it sets showKeypadHonesty to true.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Dialpad
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun LazyItemScope.KeypadQuickAction(showKeypadHonesty: MutableState<Boolean>) {
    // Because remember has no keys, the handler is built once and keeps the first state object
    // passed in.
    CallsQuickAction("Keypad", Icons.Default.Dialpad, remember { ShowKeypadHonestyAction(showKeypadHonesty) })
}
