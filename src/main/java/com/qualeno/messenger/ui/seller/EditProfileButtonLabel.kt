/*
 * Supplies the text inside a button's row, reading the editor-visibility flag every time it
 * composes so the wording follows that flag.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class EditProfileButtonLabel(
    private val showProfileEditor: MutableState<Boolean>,
) {
    // Label content of the OutlinedButton that toggles the business profile editor.
    @Composable
    operator fun invoke(
        outlinedButton: RowScope,
    ) {
        // Reading the state here ties this text to it: true gives Hide business profile, false
        // gives Edit business profile.
        Text(
            if (getShowProfileEditor(showProfileEditor)) "Hide business profile" else "Edit business profile",
        )
    }
}

private fun <T> getShowProfileEditor(state: androidx.compose.runtime.MutableState<T>): T = state.value
