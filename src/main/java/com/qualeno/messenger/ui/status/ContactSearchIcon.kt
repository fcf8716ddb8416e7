/*
 * Draws a clear button only while the contact query holds non-whitespace text. Tapping it runs
 * ClearContactQuery to empty the query, and the button then disappears on the next recomposition.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.material3.IconButton

/** Clear button shown while the contact query is not blank. */
private class ContactSearchIcon(
    private val interactive: Boolean,
    private val contactQuery: MutableState<String>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Because of isNotBlank, text made only of spaces shows no button even though that text
        // stays in the query.
        if (readContactQuery(contactQuery).isNotBlank()) {
            // remember keeps one ClearContactQuery instance across recompositions instead of
            // building a new callback each time.
            val clear = remember { ClearContactQuery(contactQuery) }
            // When interactive is false the button stays visible but does not respond to taps.
            IconButton(
                onClick = clear,
                enabled = interactive,
            ) {
                Icon(Icons.Default.Close, contentDescription = "Clear search")
            }
        }
    }
}

private fun readContactQuery(contactQuery: MutableState<String>): String = contactQuery.value
