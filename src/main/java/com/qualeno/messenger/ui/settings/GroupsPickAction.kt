/*
 * Sets the shared picker state to "groups" with no busy check, unlike LastSeenPickAction.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

internal class GroupsPickAction(private val picker: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        picker.value = "groups"
    }
}
