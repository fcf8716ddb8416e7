/*
 * Adds a Call item to the calls quick-action list whose click runs onOpenContacts unchanged.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.OpenContactsCallItem(onOpenContacts: () -> Unit) {
    CallsQuickAction("Call", Icons.Default.Call, onOpenContacts)
}
