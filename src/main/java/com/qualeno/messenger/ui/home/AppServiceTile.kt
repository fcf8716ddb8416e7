package com.qualeno.messenger.ui.home

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Equality covers every field, so tiles differing only in tint or flagKey are distinct.
 */
internal data class AppServiceTile(
    val action: AppServiceAction,
    val title: String,
    val subtitle: String,
    val icon: ImageVector,
    val tint: Color,
    /** Optional feature flag key associated with this tile. */
    val flagKey: String? = null,
)
