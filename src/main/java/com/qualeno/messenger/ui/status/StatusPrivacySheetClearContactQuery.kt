/*
 * Wraps a contact-search query state as a no-argument callback that resets the query to the empty
 * string on each invoke.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState

internal class StatusPrivacySheetClearContactQuery(
    private val contactQuery: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        writeContactQuery(contactQuery, "")
    }
}

private fun writeContactQuery(contactQuery: MutableState<String>, value: String) { contactQuery.value = value }
