/*
 * Holds fixed composable content for the settings screen as shared lambdas, so callers reuse the
 * same instances instead of building new ones: a title, a back icon, a red-tinted clear label and
 * a white remove icon.
 */
package com.qualeno.messenger.ui.tvbox

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object ComposableSingletonsTvBoxSettingsScreen {
internal val lambda1: @Composable () -> Unit = { Text("Settings") }

internal val lambda2: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }

/**
 * The RowScope receiver means this can only be passed to slots that take row content, such as a
 * button's content slot.
 */
internal val lambda3: @Composable RowScope.() -> Unit = {
            Text(
                "Clear all downloads",
                color = Color(0xFFFF8A80)
            )
        }

internal val lambda4: @Composable () -> Unit = {
                    Icon(
                        imageVector = Icons.Filled.Delete,
                        contentDescription = "Remove",
                        tint = Color.White
                    )
                }
}
