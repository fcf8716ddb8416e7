/*
 * Copies each edit of the quick-reply draft into the shared draft state unchanged.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

internal class QuickDraftUpdateAction(
    private val quickDraft: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        quickDraft.value = it
    }
}
