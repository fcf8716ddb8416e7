/*
 * Click handler that sets editMembers to true to open member editing.
 */
package com.qualeno.messenger.ui.broadcast

import androidx.compose.runtime.MutableState

private class EditMembersAction(
        private val editMembers: MutableState<Boolean>,
) : () -> Unit {
        override fun invoke() {
                editMembers.value = true
        }
}
