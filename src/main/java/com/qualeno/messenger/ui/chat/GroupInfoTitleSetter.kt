/*
 * Change callback that stores each new value in the shared title draft.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

internal class GroupInfoTitleSetter(
    private val titleDraft: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        titleDraft.value = value
    }
}
