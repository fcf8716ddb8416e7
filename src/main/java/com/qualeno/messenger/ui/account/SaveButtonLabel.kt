/*
 * Picks the save button's text from the loading flag and the dirty flag, and ignores the RowScope
 * argument.
 */
package com.qualeno.messenger.ui.account

import com.qualeno.messenger.ui.auth.isLoading
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class SaveButtonLabel(
    private val dirty: Boolean,
    private val loading: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        Text(
            when {
                isLoading(loading) -> "Busy · Saving…"
                !dirty -> "Saved"
                else -> "Save"
            },
        )
    }

}
