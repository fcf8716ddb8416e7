package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState

/** Resets the contact query to an empty string. */
internal class ClearContactQuery(
    private val contactQuery: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // An empty query hides the clear button in ContactSearchIcon.
        writeContactQuery(contactQuery, "")
    }
}

private fun writeContactQuery(contactQuery: MutableState<String>, value: String) { contactQuery.value = value }
