/*
 * Closes the add sheet, then calls onOpenContacts.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState

internal class FriendsScreenContactsLambda(
    private val onOpenContacts: () -> Unit,
    private val showAddSheet: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The sheet flag is cleared before the callback runs.
        showAddSheet.value = false
        onOpenContacts()
    }
}
