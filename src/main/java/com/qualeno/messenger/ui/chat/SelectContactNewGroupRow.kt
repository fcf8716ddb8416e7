/*
 * Adds a fixed "New group" row to a lazy list by passing a group icon and the caller's onNewGroup
 * callback to SelectActionRow.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Group
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.SelectContactNewGroupRow(
    onNewGroup: () -> Unit,
) {
    SelectActionRow(
        icon = Icons.Filled.Group,
        title = "New group",
        onClick = onNewGroup,
    )
}
