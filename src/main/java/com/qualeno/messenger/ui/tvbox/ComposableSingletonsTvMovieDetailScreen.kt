/*
 * Keeps the movie detail screen's back icon as one shared composable lambda; the auto-mirrored
 * arrow flips in right-to-left layouts, and accessibility services read its description.
 */
package com.qualeno.messenger.ui.tvbox

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object ComposableSingletonsTvMovieDetailScreen {
internal val lambda1: @Composable () -> Unit = {
                Icon(
                    Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "Back"
                )
            }
}
