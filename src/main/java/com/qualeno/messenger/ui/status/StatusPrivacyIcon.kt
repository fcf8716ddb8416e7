/*
 * Composable lock icon button placed inside a row that opens status privacy through
 * OpenPrivacyAction when clicked.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class StatusPrivacyIcon(
    private val privacyOpen: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
            // The action is built once and reused, so a later, different privacyOpen is not
            // picked up.
            val block = remember { OpenPrivacyAction(privacyOpen) }
            // A click sets privacyOpen to true; the button itself never sets it back to false.
            IconButton(block) {
                Icon(Icons.Default.Lock, contentDescription = "Status privacy")
            }
    }
}
