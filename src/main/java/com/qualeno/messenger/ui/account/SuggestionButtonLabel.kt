/*
 * Labels a suggested-username button by prefixing the suggestion with "Try @", so "anna_1" shows
 * as "Try @anna_1".
 */
package com.qualeno.messenger.ui.account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

private class SuggestionButtonLabel(
    private val s: String,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        androidx.compose.material3.Text("Try @$s")
    }
}
