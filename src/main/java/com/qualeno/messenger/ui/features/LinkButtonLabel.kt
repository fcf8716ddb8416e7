/*
 * Draws the link button's content, which is a QR icon and a label that reads as progress text
 * while linking is true.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class LinkButtonLabel(private val linking: MutableState<Boolean>) {
    @Composable
    fun RowScope.invoke() {
        // The icon needs no description because the text beside it names the action.
        Icon(Icons.Default.QrCode2, contentDescription = null); Text(if (linking.value) "  Creating…" else "  Link a device")
    }
}
