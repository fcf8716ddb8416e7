/*
 * Keeps one shared row-content lambda that labels a button with semibold "Book" text, and being a
 * var it can be replaced.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal object FreelancerBookButtonLabel {
    internal var content: @Composable RowScope.() -> Unit = {
        Text("Book", fontWeight = FontWeight.SemiBold)
    }
}
