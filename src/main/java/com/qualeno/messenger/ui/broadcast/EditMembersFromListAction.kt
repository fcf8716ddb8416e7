/*
 * Click handler that sets editMembers to true, the same flag Manage sets.
 */
package com.qualeno.messenger.ui.broadcast

import androidx.compose.runtime.MutableState

internal class EditMembersFromListAction(
        private val editMembers: MutableState<Boolean>,
) : () -> Unit {
        override fun invoke() {
                editMembers.value = true
        }
}
