/*
 * Renders the "New contact" list row. A tap on the row itself calls onNewContact. A trailing
 * QR-scanner icon button instead sets the caller-owned showInviteQr flag to true, leaving the
 * caller to react to that change.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun LazyItemScope.NewContactItem(
    onNewContact: () -> Unit,
    showInviteQr: MutableState<Boolean>,
) {
    SelectActionRow(
        icon = Icons.Filled.PersonAdd,
        title = "New contact",
        onClick = onNewContact,
        trailing = {
            val onClick = remember {
                // The lambda is built once inside remember, so later recompositions reuse it along
                // with the state captured on first composition.
                val state = showInviteQr
                val f: () -> Unit = { state.value = true }
                f
            }
            IconButton(onClick = onClick) {
            Icon(Icons.Filled.QrCodeScanner, contentDescription = "Scan QR invite")
        }
        },
    )
}
