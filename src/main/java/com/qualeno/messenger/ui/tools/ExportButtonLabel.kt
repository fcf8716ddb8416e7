/*
 * Supplies button row content that shows the export format as its label.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import java.util.Locale

private class ExportButtonLabel(
    private val fmt: String,
) : @Composable RowScope.() -> Unit {
    @Composable
    override fun invoke(buttonScope: RowScope) {
        // Locale.ROOT keeps the casing the same on every device language, so "pdf" shows as "PDF".
        Text(fmt.uppercase(Locale.ROOT))
    }
}
