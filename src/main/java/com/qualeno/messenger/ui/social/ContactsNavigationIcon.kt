/*
 * Back arrow for the contacts top bar that first dismisses an open search before leaving the
 * screen, using the same search-open and query state that the title and actions composables read
 * and toggle.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun ContactsNavigationIcon(
    onBack: () -> Unit,
    searchOpenState: MutableState<Boolean>,
    queryState: MutableState<String>,
) {
    IconButton(
        onClick = {
            if (searchOpenState.value) {
                // Clearing the query along with closing means search reopens with an empty field.
                searchOpenState.value = false
                queryState.value = ""
            } else {
                onBack()
            }
        },
    ) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back")
    }
}
