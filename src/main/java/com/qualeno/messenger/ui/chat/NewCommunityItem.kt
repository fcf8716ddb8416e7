/*
 * Renders a lazy-list action row with a groups icon and the "New community" title, handing taps
 * straight to onCommunities.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Groups
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.NewCommunityItem(
    onCommunities: () -> Unit,
) {
    SelectActionRow(
        icon = Icons.Filled.Groups,
        title = "New community",
        onClick = onCommunities,
    )
}
