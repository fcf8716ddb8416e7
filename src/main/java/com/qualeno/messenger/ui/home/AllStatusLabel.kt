/*
 * Holds one reusable composable lambda, with a RowScope receiver, that shows the text label "All
 * status".
 */
package com.qualeno.messenger.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object AllStatusLabel {
    val content: @Composable RowScope.() -> Unit = {
        Text(text = "All status")
    }
}
