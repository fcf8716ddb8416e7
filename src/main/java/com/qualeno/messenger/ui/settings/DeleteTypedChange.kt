/*
 * Stores the typed confirmation text capped at 12 characters; a 15-character paste keeps only its
 * first 12.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

private class DeleteTypedChange(
        private val deleteTyped: MutableState<String>,
    ) : (String) -> Unit {
        override fun invoke(it: String) {
            deleteTyped.setAccountSettingsUi(it.take(12))
        }
    }
