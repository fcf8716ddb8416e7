/*
 * Stores each entered text value in the shared contact query state as it is, with no trimming or
 * filtering.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState

/** Updates the contact query with the entered text. */
private class ContactQueryChange(
    private val contactQuery: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        writeContactQuery(contactQuery, value)
    }
}

private fun writeContactQuery(contactQuery: MutableState<String>, value: String) { contactQuery.value = value }
